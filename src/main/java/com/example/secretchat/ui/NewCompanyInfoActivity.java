/*
 * Shows one company's profile, found by the phone number passed in the "tel" extra. Two requests
 * run in a chain: getProve fetches the certification record, and only on success getCompanyInfo
 * fetches the profile and passes both results to initValueView, which fills the views. The
 * certification type decides whether a verified mark and the certificate image appear. Album
 * pictures go into a grid, and tapping one opens the full-screen viewer at that picture.
 */
package com.example.secretchat.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.Upload;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.plaza.ViewPagerActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.CircleImageView;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NewCompanyInfoActivity extends SwipeBackActivity {

	private CircleImageView headIv;
	private TextView companyNameTv;
	private TextView publisherNameTv;
	private TextView domainTv;
	private TextView addressTv;
	private TextView aboutTv;
	ExpandableHeightGridView mGridView;
	private ImageView mPhoneIv;
	/**
	 * Certification type, set before initValueView runs; "1" means the verified layout is shown.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_company_info);
		init();
		String tel = getIntent().getStringExtra("tel");
		// If getProve fails, only a toast appears and the views keep their layout contents.
		httpGetProve(tel);
	}

	/**
	 * 初始化空间
	 */
	private void init() {
		headIv = (CircleImageView) findViewById(R.id.company_head_ci);
		companyNameTv = (TextView) findViewById(R.id.company_name_tv);
		publisherNameTv = (TextView) findViewById(R.id.publisher_name_tv);
		domainTv = (TextView) findViewById(R.id.company_domain_tv);
		addressTv = (TextView) findViewById(R.id.company_address_tv);
		aboutTv = (TextView) findViewById(R.id.company_about_tv);
		mGridView = (ExpandableHeightGridView) findViewById(R.id.company_photo_gv);
		mGridView.setExpanded(true);
		mPhoneIv = (ImageView) findViewById(R.id.imageView);

		TextView proveTitleTv = (TextView) findViewById(R.id.prove);
		TextView infoTitleTv = (TextView) findViewById(R.id.TextView);
		TextView photoTitleTv = (TextView) findViewById(R.id.photo);
		TextView aboutTitleTv = (TextView) findViewById(R.id.about);
		TextView titleTv = (TextView) findViewById(com.afun.zxinglib.R.id.title);
		FontUtils.setTextFont(this, proveTitleTv, infoTitleTv, photoTitleTv, aboutTitleTv, titleTv, companyNameTv, domainTv, addressTv, aboutTv);
	}

	/**
	 * 填充数据
	 * 
	 * @param info
	 */
	protected void initValueView(MyInfo info, Upload data) {
		String logoUrl = info.getLogo();
		if (logoUrl != null && !logoUrl.isEmpty()) {
			// A logo path is turned into a full URL by putting the base URL and "app" before it;
			// with no logo the launcher icon is shown.
			ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + logoUrl, headIv, AppConstants.cacheImage());
		} else {
			headIv.setBackgroundResource(com.afun.zxinglib.R.drawable.ic_launcher);
		}
		// With type "1" the name gets an orange "V" through Html.fromHtml, and the certificate
		// section is shown; any other value hides both certificate views.
		if ("1".equals(type)) {
			companyNameTv.setText(Html.fromHtml(info.getName() + "\t<font color='#ff7f00'>V</font>"));
			findViewById(R.id.prove).setVisibility(View.VISIBLE);
			findViewById(R.id.papers).setVisibility(View.VISIBLE);
			// The certificate image URL is the base URL plus certimg, without the "app" part used
			// for the logo.
			ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + data.getCertimg(), mPhoneIv, AppConstants.cacheImage());
		} else {
			companyNameTv.setText(info.getName());
			findViewById(R.id.papers).setVisibility(View.GONE);
			findViewById(R.id.prove).setVisibility(View.GONE);
		}
		publisherNameTv.setText(info.getUsername());
		domainTv.setText(info.getJob());
		addressTv.setText(info.getAddress());
		aboutTv.setText(info.getAbout());
		// Each entry of this list is one grid cell's image URL; the same list goes to the viewer,
		// so a tapped position matches a viewer page.
		final List<String> datas = info.getXiengce();
		mGridView.setAdapter(new CommonAdapter<String>(this, datas, R.layout.item_imageview) {
			@Override
			public void convert(ViewHolder holder, String info) {
				holder.setImageURL(R.id.iv_show, info);
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(NewCompanyInfoActivity.this, ViewPagerActivity.class);
				intent.putStringArrayListExtra("list", (ArrayList<String>) datas);
				intent.putExtra("position", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * 验证设置
	 * 
	 * @param tel
	 */
	private void httpGetProve(final String tel) {
		// 1 验证设置
		getProve(tel);
	}

	/**
	 * 获取认证
	 * 
	 * @param tel
	 */
	public void getProve(final String tel) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("time", System.currentTimeMillis());
		params.put("token", user.getToken());
		// Role 1 is sent in both requests, whatever role the signed-in user has; only the token
		// comes from that user.
		params.put("role", 1);
		SecretChatRestClient.post("app/info/getAuthentication.php", params,
				new SecretChatBaseJsonHttpResponseHandler<Upload, String>() {

					@Override
					public void onSuccess(JsonRet<Upload> ret) {
						// The certification record is passed along instead of being shown here, so
						// the views are filled only after both requests succeed.
						getCompanyInfo(tel, ret.getData());
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.toast("数据传输失败！");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<Upload>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}

	/**
	 * 获取公司信息
	 * 
	 * @param tel
	 *            人事电话
	 * @param data
	 *            验证是否通过
	 */
	private void getCompanyInfo(String tel, final Upload data) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", 1);
		SecretChatRestClient.post("app/info/getUserInfo1.php", params,
				new SecretChatBaseJsonHttpResponseHandler<MyInfo, String>() {

					@Override
					public void onSuccess(JsonRet<MyInfo> ret) {
						// A missing certification type counts as "0", which selects the plain
						// layout.
						type = data.getCerttype() == null ? "0" : data.getCerttype();
						initValueView(ret.getData(), data);
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						if (ret != null && ret.getMessage() != null) {
							Toaster.toast(ret.getMessage());
						}
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<MyInfo>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}
}
