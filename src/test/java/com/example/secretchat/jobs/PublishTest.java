package com.example.secretchat.jobs;

import static com.example.secretchat.jobs.ProfileTest.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afun.zxinglib.QrScanActivity;
import com.example.secretchat.R;
import com.example.secretchat.entity.Job;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.UpResumeActivity;
import com.example.secretchat.ui.hint.PublishAfterHintActivity;
import com.example.secretchat.ui.my.MyPhotoResumeActivity;
import com.example.secretchat.ui.my.PCGoAwayActivity;
import com.example.secretchat.ui.publish.PCPublishActivity;
import com.example.secretchat.ui.publish.PublishDetailActivity;
import com.example.secretchat.ui.view.ContextMenu;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import com.example.secretchat.http.SecretChatImagePost;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PublishTest extends ResumeSteps {

	/**
	 * Publish tab (the profile gate first) → form with two photos from the picker (with no
	 * pricing tapped, the free default asks for its listing period) → preview → upload.pic.php for
	 * each photo, then publish.php; the new resume is on the plaza with both pictures, and the
	 * restarted main screen shows the after-publish hint.
	 */
	@Test
	public void publishResume() {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 0);
		PCPublishActivity form = openPublishForm(main, "李雷");
		GridView photos = (GridView) form.findViewById(R.id.gridview);
		addPhotos(form, photos);
		assertEquals(3, photos.getAdapter().getCount());
		assertTrue(((String) photos.getAdapter().getItem(0)).endsWith("/a.png"));
		assertTrue(((String) photos.getAdapter().getItem(1)).endsWith("/b.png"));

		type(form, R.id.tel_et, "12345");
		click(form, R.id.btn_preview);
		waitForToast("请填写正确的手机号");
		ShadowToast.reset();
		type(form, R.id.tel_et, "1|123456789");
		click(form, R.id.btn_preview);
		waitForToast("请填写正确的手机号");
		fill(form, "高级Android工程师");
		type(form, R.id.tel_et, "14712345678");
		click(form, R.id.btn_preview);
		waitForToast("上架时间必须填写!");
		PublishDetailActivity detail = paidPreview(form);
		assertEquals("高级Android工程师", text(detail, R.id.tvJob));
		assertEquals("8k", text(detail, R.id.tvMoney));
		assertEquals("￥10", text(detail, R.id.tv_pay_money));
		assertEquals("剩余6天", text(detail, R.id.tv_deadtime));
		assertEquals(2, ((GridView) detail.findViewById(R.id.gridview)).getAdapter().getCount());

		MainActivity restarted = confirmPublish(detail);
		waitForToast("发布成功");
		assertTrue(form.isFinishing());
		waitForStarted(restarted, PublishAfterHintActivity.class);
		click(restarted, R.id.plaza_tab_pay_tv);
		Job job = waitForRow(restarted, R.id.lst_plaza, "高级Android工程师");
		assertEquals("2", job.getType());
		assertEquals("10", job.getResume_price());
		String[] images = job.getImage().split(",");
		assertEquals(2, images.length);
		assertTrue(images[0].startsWith("/UploadCache/Image/") && images[1].startsWith("/UploadCache/Image/"));
		waitForThreadsOut(SecretChatImagePost.class.getName() + "$1.parseResponse");
		waitForThreadsOut(PublishDetailActivity.class.getName() + "$");
	}

	/** Two pictures in the gallery, added through the form's last tile, its menu and the picker. */
	private static void addPhotos(PCPublishActivity form, GridView photos) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		assertTrue(dir.mkdirs() || dir.isDirectory());
		String[] names = { "a.png", "b.png" };
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			try {
				FileOutputStream out = new FileOutputStream(f);
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			// the picker lists the newest first
			assertTrue(f.setLastModified(1000000L * (2 - i)));
		}
		View add = photos.getAdapter().getView(0, null, photos);
		assertTrue(add.findViewById(R.id.iv_photo).performClick());
		Intent started = waitForStarted(form, ContextMenu.class);
		ContextMenu menu = launch(started);
		click(menu, R.id.gallery_tv);
		returnResult(form, started, menu);

		started = waitForStarted(form, MultiImageSelectorActivity.class);
		Activity picker = launch(started);
		ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
		ListView list = (ListView) root.getChildAt(1);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		assertTrue(root.getChildAt(2).performClick());
		returnResult(form, started, picker);
	}

	/**
	 * Me → my posted resumes lists both of the user's resumes (the second published again
	 * after a failed attempt, whose waiting dialog closes); one is taken off shelf and shows as
	 * such; modify opens the form filled with the resume and its photos, and publishes the new
	 * title; a resume saved without a type opens too. PCGoAwayActivity lists them too.
	 */
	@Test
	public void myPostedResumes() throws Exception {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 0);
		PCPublishActivity form = openPublishForm(main, "韩梅梅");
		addPhotos(form, (GridView) form.findViewById(R.id.gridview));
		main = confirmPublish(fillAndPreview(form, "产品经理"));
		waitForToast("发布成功");
		PublishDetailActivity detail = fillAndPreview(publishTab(main), "测试工程师");
		offline(true);
		click(detail, R.id.btn_save);
		Intent started = waitForStarted(detail, com.example.secretchat.ui.chat.ui.AlertDialog.class);
		Activity alert = launch(started);
		click(alert, R.id.alert_dialog_ok_btn);
		returnResult(detail, started, alert);
		waitForToast("程序出错!");
		quiet();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		offline(false);
		main = confirmPublish(detail);

		click(main, R.id.id_main_my);
		click(main, R.id.my_go_away_tv);
		MyPhotoResumeActivity mine = open(main, MyPhotoResumeActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.my_go_away_listview);
		waitForCount(list, 2);
		assertEquals("测试工程师", ((Job) list.getAdapter().getItem(0)).getJob());
		assertEquals("产品经理", ((Job) list.getAdapter().getItem(1)).getJob());

		final View row = list.getAdapter().getView(1, null, list);
		final TextView drop = (TextView) row.findViewById(R.id.drop_btn);
		assertEquals("下架", drop.getText().toString());
		assertTrue(drop.performClick());
		waitUntil("the row off shelf", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "上架".equals(drop.getText().toString());
			}
		});
		View redrawn = list.getAdapter().getView(1, null, list);
		assertEquals("上架", ((TextView) redrawn.findViewById(R.id.drop_btn)).getText().toString());
		assertEquals("0", ((Job) list.getAdapter().getItem(1)).getRemind_time());

		assertTrue(row.findViewById(R.id.modify_btn).performClick());
		PCPublishActivity modify = open(mine, PCPublishActivity.class);
		assertEquals("产品经理", text(modify, R.id.job_et));
		assertEquals("10元", text(modify, R.id.resume_price_tv));
		assertEquals(1, PCPublishActivity.mExperiences.size());
		type(modify, R.id.job_et, "产品总监");
		pick(modify, R.id.up_time_ll2, 0);
		click(modify, R.id.btn_preview);
		confirmPublish(open(modify, PublishDetailActivity.class));
		assertTrue(post(tel, "app/my/getAllQiuDaiZou2.php").contains("产品总监"));
		Job untyped = with((Job) list.getAdapter().getItem(0), "type", null);
		PCPublishActivity typeless = launch(new Intent(mine, PCPublishActivity.class).putExtra("modify", true).putExtra(PCPublishActivity.JOB, untyped));
		assertEquals(untyped.getJob(), text(typeless, R.id.job_et));

		PCGoAwayActivity pc = launch(PCGoAwayActivity.class);
		waitForCount((ListView) pc.findViewById(R.id.my_go_away_listview), 2);
	}

	/**
	 * Form → 上传简历 → scanner → the scanned PC page address gets the user's post; a
	 * cancelled scan says so, and so does a code that is not an address of the app's server.
	 */
	@Test
	public void uploadFromPc() {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 0);
		PCPublishActivity form = launch(new Intent(main, PCPublishActivity.class));
		click(form, R.id.up_resume_tv);
		UpResumeActivity up = open(form, UpResumeActivity.class);

		click(up, R.id.go_pc_btn);
		Intent scan = waitForStarted(up, QrScanActivity.class);
		shadowOf(up).receiveResult(scan, Activity.RESULT_CANCELED, null);
		waitForToast("扫描失败");

		click(up, R.id.go_pc_btn);
		scan = waitForStarted(up, QrScanActivity.class);
		final String url = server().newPcSession();
		shadowOf(up).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", url));
		assertEquals("扫描结果是:" + url, text(up, R.id.content_tv));
		waitUntil("the PC page to get the scan", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return tel.equals(server().getPcSessionTel(url));
			}
		});

		ShadowToast.reset();
		click(up, R.id.go_pc_btn);
		scan = waitForStarted(up, QrScanActivity.class);
		shadowOf(up).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "会议室 3 楼"));
		waitForToast("扫描失败");
	}

	/**
	 * Price rules of the preview: a paid resume needs a price, not above 0.2% of the monthly
	 * pay and not 0元; an entry-fee resume not above three months' pay, with the agreement ticked.
	 */
	@Test
	public void priceChecks() {
		MainActivity main = loginAs(newTel(), "secret1", 0);
		PCPublishActivity form = launch(new Intent(main, PCPublishActivity.class));
		fillAndPreview(form, "运维工程师");

		type(form, R.id.resume_price_tv, "");
		click(form, R.id.btn_preview);
		waitForToast("简历定价必须填写!");
		// the price of a resume posted when the pay was higher stays in the field on modify
		type(form, R.id.resume_price_tv, "20元");
		click(form, R.id.btn_preview);
		waitForToast("入职定价不能大于月薪的0.2%!");
		type(form, R.id.resume_price_tv, "0元");
		click(form, R.id.btn_preview);
		waitForToast("请填写简历定价>0!");
		assertNotStarted(form, PublishDetailActivity.class);

		pick(row(form, R.id.option_view, 2), 0);
		check(form, R.id.enter_rb);
		click(form, R.id.btn_preview);
		waitForToast("入职定价必须填写!");
		pick(form, R.id.join_price_ll, 9);
		click(form, R.id.btn_preview);
		waitForToast("入职定价不能大于三个月薪资!");
		pick(form, R.id.join_price_ll, 0);
		click(form, R.id.btn_preview);
		waitForToast("请先同意推荐人合作协议");
		assertNotStarted(form, PublishDetailActivity.class);
		check(form, R.id.cb_ok);
		click(form, R.id.btn_preview);
		assertEquals("100.00", text(open(form, PublishDetailActivity.class), R.id.tv_in_pay));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitForCount(final ListView list, final int count) {
		waitUntil(count + " rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/** Waits until one of the screen's lists with this id holds a resume for this position. */
	private static Job waitForRow(final Activity a, final int listId, final String jobName) {
		final Job[] found = new Job[1];
		waitUntil("a row for " + jobName, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = findRow(a.getWindow().getDecorView(), listId, jobName);
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static Job findRow(View v, int listId, String jobName) {
		if (v instanceof ListView && v.getId() == listId) {
			ListAdapter adapter = ((ListView) v).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Job j = (Job) adapter.getItem(i);
				if (jobName.equals(j.getJob())) {
					return j;
				}
			}
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Job j = findRow(((ViewGroup) v).getChildAt(i), listId, jobName);
			if (j != null) {
				return j;
			}
		}
		return null;
	}

	/** Drains the started activities: none of them is of this class. */
	private static void assertNotStarted(Activity a, Class<?> type) {
		Intent i;
		while ((i = shadowOf(a).getNextStartedActivity()) != null) {
			assertFalse(type.getSimpleName() + " started", i.getComponent().getClassName().equals(type.getName()));
		}
	}
}
