/*
 * Shared constants: image size fields, an image display option, a local file directory, and string
 * arrays that fill pickers for years of work, salary, pricing, listing time and job categories.
 */
package com.example.secretchat.constant;

import android.os.Environment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;

/**
 * 应用常量
 */
public class AppConstants {

	/**
	 * 图片显示的宽高, 在主界面按屏幕宽度设置
	 */
	public static int IMAGE_WIDTH;
	/**
	 * Both stay 0 until set at run time.
	 */
	public static int IMAGE_HIGH;

	/**
	 * 网络图片的显示配置: 缓存到内存和磁盘
	 */
	public static DisplayImageOptions cacheImage() {
		// A new options object is built on each call.
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	/**
	 * BASE_FILE_PATH is worked out once, when Config loads; an external storage root of
	 * "/storage/x" gives "/storage/x/SecretChat/".
	 */
	public static class Config {
		/**
		 * 本地文件目录, 以分隔符结尾, 文件名直接拼在后面
		 */
		public static final String BASE_FILE_PATH = Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator + "SecretChat" + File.separator;
	}

	/**
	 * Arrays are read by index, so reordering them changes what a saved index means.
	 */
	public static class WorkAge {
		/**
		 * 工作年限
		 */
		public static final String[] year = { "应届", "1年以下", "1-3年", "3-5年",
				"5-10年", "10年以上" };
		/**
		 * 月薪, 数字加单位k, 最后一项带"以上"
		 */
		public static final String[] salary = { "1k", "2k", "3k", "4k", "5k",
				"6k", "8k", "10k", "12k", "15k", "20k", "25k", "30k", "40k",
				"50k以上" };
		/**
		 * 工作经历的月薪
		 */
		public static final String[] salary2 = { "面议", "1k-2k", "2k-3k",
				"3k-5k", "5k-8k", "8k-10k", "10k-15k", "15k-20k", "20k以上" };
		/**
		 * 查看简历定价, 与 1,3,5,10,15,20,30,50 一一对应
		 */
		public static final String[] dingJia = { "1元", "3元", "5元", "10元",
				"15元", "20元", "30元", "50元" };
		/**
		 * 上架时间
		 */
		public static final String[] uptime = { "7天", "10天", "15天", "30天" };
		/**
		 * 入职定价(元)
		 */
		public static final String[] inPayMoney = { "100", "200", "300", "500",
				"800", "1000", "1500", "2000", "3000", "5000" };
		/**
		 * 薪资范围的起止(k)
		 */
		public static final String[] payStart = { "1", "2", "3", "4", "5", "6",
				"7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17",
				"18", "19", "20", "21", "22", "23", "24", "25", "26", "27",
				"28", "29", "30" };
		/**
		 * payEnd starts at 2 and payStart at 1, so the same index gives end = start + 1 (index 0
		 * is 1 to 2k); payEnd has 29 entries and payStart has 30.
		 */
		public static String[] payEnd = { "2", "3", "4", "5", "6", "7", "8",
				"9", "10", "11", "12", "13", "14", "15", "16", "17", "18",
				"19", "20", "21", "22", "23", "24", "25", "26", "27", "28",
				"29", "30" };
	}

	/**
	 * Index i in job matches contentArray(i+1); index 1 lists contentArray2.
	 */
	public static class Jobs {
		/**
		 * 职位类别, 依次对应 contentArray1 到 contentArray7
		 */
		public static final String[] job = { "设计", "技术", "产品", "运营",
				"市场与销售", "职能", "金融" };
		// 设计
		public static final String[] contentArray1 = { "UI设计师", "交互设计师",
				"视觉设计师", "平面设计师", "网页设计师", "设计经理", "设计总监" };
		// 技术
		public static final String[] contentArray2 = { "Java", "PHP", "C++",
				"C", "Android", "iOS", "前端开发", "测试工程师", "运维工程师",
				"技术经理", "技术总监", "架构师", "CTO" };
		// 产品
		public static final String[] contentArray3 = { "产品助理", "产品经理",
				"游戏策划", "产品总监" };
		// 运营
		public static final String[] contentArray4 = { "内容运营", "数据运营",
				"用户运营", "活动运营", "运营经理", "运营总监", "COO" };
		// 市场与销售
		public static final String[] contentArray5 = { "市场策划", "市场推广",
				"商务拓展", "销售代表", "市场总监", "销售总监", "采购经理" };
		// 职能
		public static final String[] contentArray6 = { "人事", "行政", "财务",
				"出纳", "法务", "前台" };
		// 金融
		public static final String[] contentArray7 = { "投资经理", "融资", "并购",
				"风控", "分析师", "理财顾问" };
	}

}
