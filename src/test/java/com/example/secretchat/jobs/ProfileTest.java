/*
 * Drives the Me tab, the personal and company profile editors and the profile pages through
 * Robolectric, against a stub server that the tests also post to directly. A test logs in, often
 * seeds a profile with post(tel, ...), opens a screen by clicking, then polls with waitUntil for
 * text, toasts or started screens, since the app's requests answer asynchronously. The shared
 * steps at the end depend on order: me() reads views from NewMyFragment.instance, so the Me tab
 * must have been opened. post(tel, ...) uses the token the server last issued for that tel, so
 * that account must already have logged in. profile() returns the server's raw reply, which the
 * tests search as JSON text.
 */
package com.example.secretchat.jobs;

import stubserver.Outside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.http.SignHelper;
import com.example.secretchat.ui.CompanyIntroduceActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.NewCompanyInfoActivity;
import com.example.secretchat.ui.NewCompanySettingDataActivity;
import com.example.secretchat.ui.NewPersonalDataActivity;
import com.example.secretchat.ui.NewPersonalInfoActivity;
import com.example.secretchat.ui.chat.IMReceiver;
import com.example.secretchat.ui.my.CompanyProveActivity;
import com.example.secretchat.ui.my.NewMyFragment;
import com.example.secretchat.ui.net.HttpIsFull;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import stubserver.Store;

/** The Me tab, the profile editors and the profile pages. */
public class ProfileTest extends AppTest {

	/** The Me tab shows the server's name; gate, recommender mode, name and avatar change. */
	@Test
	public void meOverview() {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 1);
		// The company's profile is written straight to the server before the Me tab opens, so the
		// name the tab shows can only have come from the server.
		post(tel, "app/info/updateCompanyInfo2.php", "name", "远景科技", "address", "北京", "job", "人事",
				"username", "张三", "gender", "1", "email", "");
		click(main, R.id.id_main_my);
		waitForText(me(R.id.personal_name_tv), "远景科技");

		// The certification gate: with no introduction yet, the tap gives a toast and starts the
		// settings screen; once the introduction is posted, the same tap starts
		// CompanyProveActivity instead.
		me(R.id.prove).performClick();
		waitForToast("请先完善资料！");
		waitForStart(main, NewCompanySettingDataActivity.class);
		post(tel, "app/info/updateCompanyAbout.php", "about", "专注招聘");
		me(R.id.prove).performClick();
		waitForStart(main, CompanyProveActivity.class);
		// the gate answers on the main thread, where its listeners start screens
		final Thread[] answered = new Thread[1];
		// A fresh gate request whose listener records the thread it ran on; the assertion then
		// requires that thread to be the main looper's thread, because listeners start screens.
		new HttpIsFull(main).setListener(new HttpIsFull.IsFullListener() {
			@Override
			public void onSuccess() {
				answered[0] = Thread.currentThread();
			}
		});
		waitUntil("the gate's answer", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return answered[0] != null;
			}
		});
		assertSame(main.getMainLooper().getThread(), answered[0]);

		// Switching to recommender mode relabels the button and shows the rename entry, which the
		// steps below use.
		me(R.id.recommend_tv).performClick();
		waitForText(me(R.id.recommend_tv), "切换到企业状态");
		assertEquals(View.VISIBLE, me(R.id.update_name_tv).getVisibility());
		me(R.id.update_name_tv).performClick();
		// An empty name is refused with a toast; the second attempt is checked both on screen and
		// in the server's stored profile.
		answerDialog("");
		waitForToast("姓名不能为空");
		me(R.id.update_name_tv).performClick();
		answerDialog("李四");
		waitForToast("修改成功");
		assertEquals("李四", ((TextView) me(R.id.personal_name_tv)).getText().toString());
		assertTrue(profile(tel).contains("\"username\":\"李四\""));

		me(R.id.my_head_ci).performClick();
		// Picks the gallery option, answers the gallery request with a file URI, and then answers
		// the crop request that follows with a 40x40 bitmap in the "data" extra. The test then
		// polls the server until the logo points under /UploadCache/Image/.
		ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.gallery_tv).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("/sdcard/DCIM/me.jpg"))));
		Intent crop = shadowOf(main).getNextStartedActivity();
		shadowOf(main).receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)));
		waitUntil("the new logo on the server", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return profile(tel).contains("\"logo\":\"/UploadCache/Image/");
			}
		});
	}

	/** A main screen that is destroyed takes its Me tab and the tab's name view with it. */
	@Test
	public void meTabGoesWithMainScreen() {
		MainActivity main = loginAs(newTel(), "secret1", 0);
		// A second main screen is built from the same intent; while it is set up the tab's static
		// name view is set, and destroying it must clear both statics.
		ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class, main.getIntent()).setup();
		assertNotNull(NewMyFragment.myName);
		again.pause().stop().destroy();
		assertNull(NewMyFragment.instance);
		assertNull(NewMyFragment.myName);
	}

	/** The personal profile saves name, gender, city, job, salary and work age and reads them back; incomplete is refused. */
	@Test
	public void editPersonalProfile() {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 0);
		click(main, R.id.id_main_my);
		me(R.id.my_background_tv).performClick();
		NewPersonalDataActivity data = launch(waitForStarted(main));
		// The sex field reading "女" shows that the screen has filled itself; submitting with the
		// other fields still empty is refused.
		waitForText((TextView) data.findViewById(R.id.id_my_setting_data_sex_tv), "女");
		click(data, R.id.personal_submit_tv);
		waitForToast("请填写完整资料");

		click(data, R.id.id_my_setting_data_name);
		answerDialog("赵六");
		click(data, R.id.id_my_setting_data_sex);
		// Item 0 of the gender list is the choice later read back as "男".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		int[] rows = { R.id.id_my_setting_data_city, R.id.id_my_setting_data_job,
				R.id.id_my_setting_data_money, R.id.id_my_setting_data_work_time };
		int[] picked = { R.id.id_my_setting_data_city_tv, R.id.id_my_setting_data_job_tv,
				R.id.id_my_setting_data_money_tv, R.id.id_my_setting_data_work_time_tv };
		String[] chosen = new String[picked.length];
		// Each of these rows opens a popup picker that is confirmed with its default choice; the
		// shown text is recorded and must be non-empty, so the reopened screen can be compared
		// field by field.
		for (int i = 0; i < picked.length; i++) {
			click(data, rows[i]);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.btn_confirm).performClick();
			chosen[i] = text(data, picked[i]);
			assertTrue(chosen[i].length() > 0);
		}
		click(data, R.id.personal_submit_tv);
		waitForToast("保存成功");
		// A successful save finishes the screen and updates the Me tab's name.
		assertTrue(data.isFinishing());
		assertEquals("赵六", ((TextView) me(R.id.personal_name_tv)).getText().toString());

		me(R.id.my_background_tv).performClick();
		NewPersonalDataActivity again = launch(waitForStarted(main));
		waitForText((TextView) again.findViewById(R.id.id_my_setting_data_name_tv), "赵六");
		assertEquals("男", ((TextView) again.findViewById(R.id.id_my_setting_data_sex_tv)).getText().toString());
		assertEquals(tel, ((TextView) again.findViewById(R.id.id_my_setting_data_tel_tv)).getText().toString());
		for (int i = 0; i < picked.length; i++) {
			assertEquals(chosen[i], text(again, picked[i]));
		}
	}

	/**
	 * The company profile and its introduction are saved; the returned introduction is kept.
	 * Saving before the profile arrived is refused.
	 */
	@Test
	public void editCompanyProfile() {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 1);
		click(main, R.id.id_main_my);
		me(R.id.my_background_tv).performClick();
		// This instance is only created, not resumed, so its submit runs before any profile has
		// arrived and must be refused. Toasts are reset afterwards so that the next wait cannot
		// match this toast.
		click(Robolectric.buildActivity(NewCompanySettingDataActivity.class, waitForStarted(main)).create().get(),
				R.id.company_submit_tv);
		waitForToast("必须填完整资料！");
		ShadowToast.reset();
		NewCompanySettingDataActivity settings = openSettings(main);
		click(settings, R.id.company_submit_tv);
		waitForToast("必须填完整资料！");

		// Row indices follow the order given on row(): 0 name, 1 address, 4 job, 5 real name, 6
		// gender.
		row(settings, 0).performClick();
		answerDialog("远景科技");
		row(settings, 1).performClick();
		answerDialog("北京海淀");
		row(settings, 4).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_confirm).performClick();
		row(settings, 5).performClick();
		answerDialog("张三");
		row(settings, 6).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

		// The introduction screen is started for a result. After it saves and finishes, its result
		// is handed back by hand, and the saved about text must equal what was typed there.
		row(settings, 2).performClick();
		Intent request = waitForStarted(settings);
		CompanyIntroduceActivity intro = launch(request);
		type(intro, R.id.company_industry_edittext, "专注互联网招聘");
		click(intro, R.id.company_industry_keep_tv);
		waitUntil("the introduction saved", finished(intro));
		answer(settings, request, intro);

		click(settings, R.id.company_submit_tv);
		waitForToast("保存成功");
		assertEquals("专注互联网招聘", SecretChatApplication.info.getAbout());
		String held = profile(tel);
		// The job must not be empty, so the default confirmed in the job picker was sent as well.
		assertTrue(held, held.contains("\"name\":\"远景科技\"") && held.contains("\"address\":\"北京海淀\"")
				&& held.contains("\"username\":\"张三\"") && held.contains("\"gender\":\"1\"")
				&& held.contains("\"about\":\"专注互联网招聘\"") && !held.contains("\"job\":\"\""));
	}

	/** The company page shows the saved profile, and the V mark once certification is approved. */
	@Test
	public void viewCompanyProfile() {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 1);
		post(tel, "app/info/updateCompanyInfo2.php", "name", "远景科技", "address", "北京海淀", "job", "人事经理",
				"username", "张三", "gender", "1", "email", "");
		post(tel, "app/info/updateCompanyAbout.php", "about", "专注互联网招聘");
		click(main, R.id.id_main_my);
		me(R.id.my_company_info).performClick();
		Intent page = waitForStarted(main);
		NewCompanyInfoActivity info = launch(page);
		waitForText((TextView) info.findViewById(R.id.company_name_tv), "远景科技");
		assertEquals("张三", text(info, R.id.publisher_name_tv));
		assertEquals("人事经理", text(info, R.id.company_domain_tv));
		assertEquals("北京海淀", text(info, R.id.company_address_tv));
		assertEquals("专注互联网招聘", text(info, R.id.company_about_tv));
		// Before certification the V mark is hidden. Relaunching the same intent after approval
		// shows the name with a tab and "V" and makes the mark visible.
		assertEquals(View.GONE, info.findViewById(R.id.prove).getVisibility());

		Outside.approveCertification(server(), tel);
		NewCompanyInfoActivity proven = launch(page);
		waitForText((TextView) proven.findViewById(R.id.company_name_tv), "远景科技\tV");
		assertEquals(View.VISIBLE, proven.findViewById(R.id.prove).getVisibility());
	}

	/** A chat avatar tap opens the person's page; a person without a head gets the default avatar. */
	@Test
	public void viewPersonProfile() {
		String peer = newTel();
		server().addUser(peer, "secret2", 0);
		// The peer logs in through the server so that it holds a token, which the following
		// post(peer, ...) reads.
		post(peer, "app/login/login2.php", "password", Store.md5("secret2"));
		post(peer, "app/info/updatePersonInfo2.php", "name", "王五", "gender", "1");
		String tel = newTel();
		loginAs(tel, "secret1", 1);
		// Drains every screen the main screen started by itself, so the checks below see only what
		// the broadcasts cause.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
			// what the main screen started on its own
		}

		// A chat-avatar broadcast for the user's own tel must start nothing; the main looper is
		// idled so the receiver has run before the check.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IMReceiver.ACTION_CHAT_PHOTO_CLICKED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(IMReceiver.EXTRA_MOBILE, tel));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The same broadcast for the peer must start NewPersonalInfoActivity for that person.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IMReceiver.ACTION_CHAT_PHOTO_CLICKED)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName()).putExtra(IMReceiver.EXTRA_MOBILE, peer));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewPersonalInfoActivity.class.getName(), page.getComponent().getClassName());
		NewPersonalInfoActivity info = launch(page);
		waitForText((TextView) info.findViewById(R.id.personal_name_tv), "王五");
		// A person with no activity shows zero counts and scores.
		assertEquals("0个", text(info, R.id.tv_count));
		assertEquals("0分", text(info, R.id.tv_intime));
		assertEquals("0分", text(info, R.id.tv_truely));
		// The peer never set a head image, so the background present here is the default avatar.
		assertNotNull(info.findViewById(R.id.personal_head_ci).getBackground());
	}

	// ---- steps shared with CompanyTest ----

	/** A view of the Me tab. */
	protected static <T extends View> T me(int id) {
		// Throws a NullPointerException if the Me tab was never created; the cast to T is
		// unchecked.
		return (T) NewMyFragment.instance.getView().findViewById(id);
	}

	/** Waits until the activity starts one of this class, passing over others it started. */
	protected static void waitForStart(final Activity from, final Class<?> type) {
		waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll consumes one started intent, so non-matching intents are dropped and
				// later waits will not see them.
				Intent next = shadowOf(from).getNextStartedActivity();
				return next != null && next.getComponent().getClassName().equals(type.getName());
			}
		});
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void waitForText(final TextView view, final String text) {
		waitUntil("text " + text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	protected static Callable<Boolean> finished(final Activity a) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}

	/** Types into the latest SecretChatDialog and confirms it. */
	protected static void answerDialog(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(text);
		assertTrue(d.findViewById(R.id.ok).performClick());
	}

	/** Hands the finished child's result back to the activity that started it for a result. */
	protected static void answer(Activity parent, Intent request, Activity child) {
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** From the Me tab, the company settings screen with its rows filled from the server. */
	protected static NewCompanySettingDataActivity openSettings(MainActivity main) {
		me(R.id.my_background_tv).performClick();
		final NewCompanySettingDataActivity settings = launch(waitForStarted(main));
		waitUntil("the company rows", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits for ten rows, one for each entry listed on row(), which appear only once
				// the settings are filled from the server.
				return ((ViewGroup) settings.findViewById(R.id.company_setting)).getChildCount() >= 10;
			}
		});
		return settings;
	}

	/** Row i of the company settings (name, address, intro, phone, job, real name, gender, prove, album, email). */
	protected static View row(NewCompanySettingDataActivity settings, int i) {
		// getChildAt returns null when i is outside the rows that exist.
		return ((ViewGroup) settings.findViewById(R.id.company_setting)).getChildAt(i);
	}

	/** The profile the server holds for this tel (getUserInfo1's reply). */
	protected static String profile(String tel) {
		// Returns the raw reply text; the tests look for "key":"value" fragments in it.
		return post(tel, "app/info/getUserInfo1.php", "role", "1");
	}

	/** Posts to the server as the user of this tel with the token it was last given. */
	protected static String post(String tel, String path, String... kv) {
		try {
			// The token is the last one the server issued for this tel, or an empty string if none
			// was ever issued.
			String token = server().getToken(tel);
			RequestParams params = new RequestParams((Object[]) kv);
			params.put("tel", tel);
			params.put("token", token == null ? "" : token);
			// Signing happens last, after tel and token have joined the given fields; any failure
			// is rethrown unchecked so it fails the test.
			return send(path, SignHelper.attachSign(params));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
