/*
 * Covers the money screens of recommender and company accounts: balance and rewards, recharge,
 * withdrawal, hires, contact records and the agreement pages. Each test first builds server state
 * through post, which sends signed requests as a given account, and through Outside calls that act
 * on the server directly. It then logs in through the UI with enter and walks screens with fromMe
 * and started, which pops started intents until one of the wanted class appears. Balances are
 * checked both on screen and with server().getBalance, so steps that should or should not move
 * money are confirmed on both sides.
 */
package com.example.secretchat.jobs;

import stubserver.Outside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.http.SignHelper;
import com.example.secretchat.ui.ChongzhiActivity;
import com.example.secretchat.ui.ChongzhiSuccessActivity;
import com.example.secretchat.ui.ContactRecordActivity;
import com.example.secretchat.ui.IncomeActivity;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.NewAccountActivity;
import com.example.secretchat.ui.NewRegisterFirstActivity;
import com.example.secretchat.ui.NewSettingPayPasswordAtivity;
import com.example.secretchat.ui.PayDialogActivity;
import com.example.secretchat.ui.RegisterChooseActivity;
import com.example.secretchat.ui.TixianAccreditActivity;
import com.example.secretchat.ui.TixianActivity;
import com.example.secretchat.ui.TixianPwdActivity;
import com.example.secretchat.ui.TixianSuccessActivity;
import com.example.secretchat.ui.WebActivity;
import com.example.secretchat.ui.publish.PCPublishActivity;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.wxapi.WXEntryActivity;
import com.example.secretchat.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.Store;

/** The account, recharge, withdrawal, hires, contact records and the agreements. */
public class MoneyTest extends AppTest {

	/**
	 * Shared by user and enter, so the account made on the server and the UI login use the same
	 * password.
	 */
	private static final String PASSWORD = "secret1";

	/** Balance and the reward lists; a reward is claimed from its row, once; a company sees its paid resumes. */
	@Test
	public void account() {
		// rec, made with role 0, publishes; com, made with role 1, pays.
		String rec = user(0);
		String com = user(1);
		String pid = publish(rec, "2", "resume_price", "10").get("id").getAsString();
		Outside.creditBalance(server(), com, 30);
		// Of the 30 credited, 10 goes on the resume, which is why the company later shows 20.00.
		payForResume(com, pid);
		// Ten clicks on the job are posted before any screen opens; the share list later offers a
		// 1-yuan row.
		for (int i = 0; i < 10; i++) {
			post(com, "app/info/jobclick.php", "id", pid);
		}

		NewAccountActivity acc = fromMe(enter(rec), R.id.my_account_tv, NewAccountActivity.class);
		// The recommender starts at zero; the reward is added only when claimed.
		waitForText(acc, R.id.accountNum_tv, "0.00元");
		View recom = row(acc, R.id.gongx_lv);
		assertEquals("￥10", text(recom, R.id.amount_tv));
		recom.findViewById(R.id.receive_btn).performClick();
		waitForToast("领取成功");
		assertEquals("10.00元", text(acc.findViewById(android.R.id.content), R.id.accountNum_tv));
		// The claim changes the tapped row in place to show its tip, while a freshly fetched row
		// no longer offers the button.
		assertEquals(View.VISIBLE, recom.findViewById(R.id.tip_tv).getVisibility());
		assertEquals(View.GONE, row(acc, R.id.gongx_lv).findViewById(R.id.receive_btn).getVisibility());
		assertEquals(10, server().getBalance(rec));

		// the share reward, already claimed elsewhere, is not paid twice
		acc.findViewById(R.id.fenxiang_rb).performClick();
		assertEquals(View.VISIBLE, acc.findViewById(R.id.fenx_lv).getVisibility());
		View share = row(acc, R.id.fenx_lv);
		assertEquals("￥1", text(share, R.id.amount_tv));
		// The share reward's id is read from the first entry of the type 1 list so it can be
		// claimed directly through the endpoint.
		String mid = post(rec, "app/my/getCount.php", "type", "1").getAsJsonObject("data")
				.getAsJsonArray("accountinfos").get(0).getAsJsonObject().get("id").getAsString();
		assertEquals(0, post(rec, "app/my/getBenefitMoney.php", "mid", mid, "money", "1").get("code").getAsInt());
		// Claiming the same reward in the app must fail and leave the balance at 10 + 1 = 11.
		share.findViewById(R.id.receive_btn).performClick();
		waitForToast("领取失败");
		assertEquals(11, server().getBalance(rec));

		NewAccountActivity company = fromMe(enter(com), R.id.my_account_tv, NewAccountActivity.class);
		waitForText(company, R.id.accountNum_tv, "20.00元");
		company.findViewById(R.id.pay_rb).performClick();
		assertEquals(View.VISIBLE, company.findViewById(R.id.contact_lv).getVisibility());
		View paid = row(company, R.id.contact_lv);
		// The paid resume row names the same talent as the recommender's reward row.
		assertEquals(text(recom, R.id.talent_tv), text(paid, R.id.talent_tv));
		assertEquals("￥10", text(paid, R.id.amount_tv));
	}

	/**
	 * Recharge through the WeChat pay stand-in (an empty or eleven-digit amount is refused): the
	 * order is made, the answer says unpaid on the recharge screen, the balance does not grow; a paid
	 * answer shows the server's order.
	 */
	@Test
	public void recharge() {
		String com = user(1);
		NewAccountActivity acc = fromMe(enter(com), R.id.my_account_tv, NewAccountActivity.class);
		click(acc, R.id.congzhi_cb);
		ChongzhiActivity pay = launch(started(acc, ChongzhiActivity.class));
		click(pay, R.id.next_tv);
		waitForToast("请输入充值金额");
		type(pay, R.id.money_num_et, "10000000000");
		click(pay, R.id.next_tv);
		waitForToast("请输入正确的充值金额");

		// 50 is shown with two decimals on the popup's pay button.
		type(pay, R.id.money_num_et, "50");
		click(pay, R.id.next_tv);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		TextView payTv = (TextView) popup.getContentView().findViewById(R.id.pay_tv);
		assertEquals("立即支付50.00元", payTv.getText().toString());
		payTv.performClick();
		waitForToast("订单已生成");
		assertFalse(popup.isShowing());
		// The pay entry screen finishes at once when launched without a paid result, and the
		// recharge screen stays open with an unpaid toast.
		Intent answer = started(pay, WXPayEntryActivity.class);
		assertTrue(launch(answer).isFinishing());
		waitForToast("支付未完成");
		assertFalse(pay.isFinishing());
		// The order number was saved in shared preferences when the order was made; the server
		// also reports it unpaid and the balance stays at 0.
		String order = (String) SPUtils.get(pay, "out_trade_no", "");
		JsonObject done = post(com, "app/my/chongzhiwancheng.php", "out_trade_no", order);
		assertEquals("支付未完成", done.get("message").getAsString());
		assertEquals(0, server().getBalance(com));

		// as only a real payment would: WeChat answers paid and tells the server
		Outside.payOrder(server(), order);
		// The paid answer is rebuilt from the extras of the earlier intent with only the error
		// code set to ok, then written into a new bundle for the relaunch.
		PayResp paid = new PayResp();
		paid.fromBundle(answer.getExtras());
		paid.errCode = BaseResp.ErrCode.ERR_OK;
		Bundle extras = new Bundle();
		paid.toBundle(extras);
		WXPayEntryActivity entry = launch(new Intent(answer).putExtras(extras));
		ChongzhiSuccessActivity ok = launch(started(entry, ChongzhiSuccessActivity.class));
		// The success screen shows the server's order number and the amount, and the balance now
		// holds the 50.
		waitForText(ok, R.id.trade_tv, order);
		assertEquals("¥50.00", text(ok.findViewById(android.R.id.content), R.id.share_out_bonus_num_tv));
		assertEquals(50, server().getBalance(com));
	}

	/** Withdraw after the WeChat authorisation, with the pay password; a wrong one is refused. */
	@Test
	public void withdraw() {
		String rec = user(0);
		Outside.creditBalance(server(), rec, 150);
		post(rec, "app/my/setPayCode.php", "old_paycode", "", "paycode", "123456");
		MainActivity main = enter(rec);
		NewAccountActivity acc = fromMe(main, R.id.my_account_tv, NewAccountActivity.class);
		waitForText(acc, R.id.accountNum_tv, "150.00元");
		click(acc, R.id.tixian_cb);
		Intent accredit = started(acc, TixianAccreditActivity.class);
		// Built with a controller rather than launch so that the same screen can receive the later
		// intent through newIntent.
		ActivityController<TixianAccreditActivity> auth = Robolectric.buildActivity(TixianAccreditActivity.class,
				accredit).setup();
		click(auth.get(), R.id.tixian_accredit_tv);
		Intent wx = started(auth.get(), WXEntryActivity.class);
		SendAuth.Resp resp = new SendAuth.Resp();
		// The authorisation request's code is read from the intent's extras and registered on the
		// server with an open id for this account.
		resp.fromBundle(wx.getExtras());
		server().authoriseWeChat(resp.code, "o-" + rec);
		// The entry screen returns to the authorisation screen, whose intent goes to the existing
		// instance; that instance then starts the withdrawal form with the open id.
		auth.newIntent(started(launch(wx), TixianAccreditActivity.class));
		Intent tixian = started(auth.get(), TixianActivity.class);
		assertEquals("o-" + rec, tixian.getStringExtra("openid"));

		TixianActivity form = launch(tixian);
		assertEquals("150.00元", text(form.findViewById(android.R.id.content), R.id.balance_num_tv));
		type(form, R.id.money_num_et, "120");
		click(form, R.id.next_tv);
		TixianPwdActivity pwd = launch(started(form, TixianPwdActivity.class));
		type(pwd, R.id.tixian_pwd_et, "654321");
		// A wrong password leaves the balance at 150; the correct one then withdraws 120, leaving
		// 30.
		click(pwd, R.id.tixian_pwd_confirm_tv);
		waitForToast("支付密码错误");
		assertEquals(150, server().getBalance(rec));
		type(pwd, R.id.tixian_pwd_et, "123456");
		click(pwd, R.id.tixian_pwd_confirm_tv);
		TixianSuccessActivity ok = launch(started(pwd, TixianSuccessActivity.class));
		assertEquals("¥120.00", text(ok.findViewById(android.R.id.content), R.id.share_out_bonus_num_tv));
		// The withdrawal's trade number starts with TX.
		assertTrue(text(ok.findViewById(android.R.id.content), R.id.trade_tv).startsWith("TX"));
		assertEquals(30, server().getBalance(rec));

		// the open id is kept: the next withdrawal goes straight to the amount
		click(acc, R.id.tixian_cb);
		assertEquals("o-" + rec, started(acc, TixianActivity.class).getStringExtra("openid"));
	}

	/**
	 * A code the sign-in service never granted stores no open id, so the next tap asks again; the
	 * withdrawal form's checks: empty, under 100, an eleven-digit amount, over the balance, and no
	 * pay password yet.
	 */
	@Test
	public void withdrawChecks() {
		String com = user(1);
		NewAccountActivity acc = fromMe(enter(com), R.id.my_account_tv, NewAccountActivity.class);
		click(acc, R.id.tixian_cb);
		ActivityController<TixianAccreditActivity> auth = Robolectric.buildActivity(TixianAccreditActivity.class,
				started(acc, TixianAccreditActivity.class)).setup();
		click(auth.get(), R.id.tixian_accredit_tv);
		// Here the code is never registered with authoriseWeChat, so the app reports failure and
		// keeps no open id.
		auth.newIntent(started(launch(started(auth.get(), WXEntryActivity.class)), TixianAccreditActivity.class));
		waitForToast("微信授权失败");
		assertEquals("", SPUtils.get(acc, "wx_authorise_open_id", ""));
		click(acc, R.id.tixian_cb);
		// started would time out if the form opened instead, so this shows the next tap asks for
		// authorisation again.
		started(acc, TixianAccreditActivity.class);

		// The form is launched only after the application's profile is set.
		waitUntil("the profile", new Callable<Boolean>() {
			public Boolean call() {
				return SecretChatApplication.info != null;
			}
		});
		// The form is opened directly with an open id and a balance of 150, skipping
		// authorisation.
		TixianActivity form = launch(new Intent(acc, TixianActivity.class)
				.putExtra("openid", "o-" + com).putExtra("balance", "150"));
		click(form, R.id.next_tv);
		waitForToast("请填写提现金额");
		// The amounts run in order: 99 is under the minimum of 100, eleven digits are refused, 151
		// exceeds 150, and 150 passes the amount checks but this account has no pay password.
		type(form, R.id.money_num_et, "99");
		click(form, R.id.next_tv);
		waitForToast("最低提现金额为100元");
		type(form, R.id.money_num_et, "10000000000");
		click(form, R.id.next_tv);
		waitForToast("请填写正确的提现金额");
		type(form, R.id.money_num_et, "151");
		click(form, R.id.next_tv);
		waitForToast("您的余额不足!");
		type(form, R.id.money_num_et, "150");
		click(form, R.id.next_tv);
		waitForToast("请先设置支付密码!");
		// The form must then start the pay password setup.
		started(form, NewSettingPayPasswordAtivity.class);
	}

	/** The company sees the hires recommenders confirmed for it, every one drawn. */
	@Test
	public void hires() {
		String rec = user(0);
		String com = user(1);
		post(rec, "app/info/updatePsersonName2.php", "name", "王荐");
		String[] codes = new String[2];
		for (int i = 0; i < 2; i++) {
			// Each of the two resumes goes through contact, entry confirmation and sold-out, and
			// its resume code is kept for the title check.
			JsonObject job = publish(rec, "3", "entry_price", "500");
			codes[i] = job.get("resume_code").getAsString();
			String pid = job.get("id").getAsString();
			post(com, "app/square/contact.php", "contact_tel", rec, "pid", pid, "type", "2", "is_request", "1");
			post(com, "app/square/entry_contact.php", "contact_tel", rec, "pid", pid);
			post(rec, "app/publish2/soldout_resume.php", "pid", pid);
		}

		IncomeActivity income = fromMe(enter(com), R.id.income_tv, IncomeActivity.class);
		final ListView list = (ListView) income.findViewById(R.id.more_lv);
		waitUntil("the hires", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 2;
			}
		});
		// every hire is drawn on the screen, not only the first row
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, list.getChildCount());
		for (int i = 0; i < 2; i++) {
			// Titles follow publishing order and combine the recommender's name set above with
			// each resume code.
			assertEquals("推荐人王荐确认" + codes[i] + "已入职到你的公司", text(list.getChildAt(i), R.id.title_tv));
		}
	}

	/** The recommender's contact records; confirming an entry-fee contact records the hire. */
	@Test
	public void contactRecords() {
		String rec = user(0);
		String com = user(1);
		String free = publish(rec, "1").get("id").getAsString();
		JsonObject entry = publish(rec, "3", "entry_price", "500");
		String pid = entry.get("id").getAsString();
		// The free resume gets a type 3 contact with no request, the priced one a type 2 request
		// followed by an entry contact.
		post(com, "app/square/contact.php", "contact_tel", rec, "pid", free, "type", "3", "is_request", "0");
		post(com, "app/square/contact.php", "contact_tel", rec, "pid", pid, "type", "2", "is_request", "1");
		post(com, "app/square/entry_contact.php", "contact_tel", rec, "pid", pid);

		ContactRecordActivity records = fromMe(enter(rec), R.id.my_contact_tv, ContactRecordActivity.class);
		final ListView list = (ListView) records.findViewById(R.id.lv_index);
		waitUntil("the records", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() == 2;
			}
		});
		// Row 0 is expected to be the priced contact and row 1 the free one.
		View paidRow = list.getAdapter().getView(0, null, list);
		View freeRow = list.getAdapter().getView(1, null, list);
		assertEquals("联系了" + entry.get("resume_code").getAsString(), text(paidRow, R.id.tv_code));
		assertEquals(View.GONE, freeRow.findViewById(R.id.pay_rl).getVisibility());
		assertEquals(View.VISIBLE, paidRow.findViewById(R.id.record_btn).getVisibility());

		// The tapped row is a detached view from getView, and the assertions below read that same
		// view, so the click must update it directly.
		paidRow.findViewById(R.id.record_btn).performClick();
		waitForToast("确认成功");
		started(records, PayDialogActivity.class);
		assertEquals(View.VISIBLE, paidRow.findViewById(R.id.request_tv).getVisibility());
		assertEquals(View.GONE, paidRow.findViewById(R.id.record_btn).getVisibility());
		// The company's entry list on the server now starts with this resume's code.
		assertEquals(entry.get("resume_code").getAsString(), post(com, "app/my/getQiyeEntry.php")
				.getAsJsonArray("data").get(0).getAsJsonObject().get("resume_code").getAsString());
	}

	/** The privacy statement from registration and the recommender agreement from publishing, from assets. */
	@Test
	public void agreements() throws Exception {
		LoginActivity login = launch(LoginActivity.class);
		click(login, R.id.login_register_tv);
		RegisterChooseActivity choose = launch(started(login, RegisterChooseActivity.class));
		click(choose, R.id.register_choose_person_tv);
		NewRegisterFirstActivity first = launch(started(choose, NewRegisterFirstActivity.class));
		click(first, R.id.tv_tips);
		WebActivity privacy = launch(started(first, WebActivity.class));
		assertEquals("隐私声明", text(privacy.findViewById(android.R.id.content), R.id.setting_title_tv));
		// The privacy page hides its top bar.
		assertEquals(View.GONE, privacy.findViewById(R.id.ln_tops).getVisibility());
		assertPage(privacy, "privacystatement.html");

		String rec = user(0);
		post(rec, "app/info/updatePsersonName2.php", "name", "王荐");
		MainActivity main = enter(rec);
		// Discards starts queued on entering the main screen so that started sees only the publish
		// screen.
		drain(main);
		click(main, R.id.id_main_publish);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.publish_view).performClick();
		PCPublishActivity publish = launch(started(main, PCPublishActivity.class));
		click(publish, R.id.tv_tips);
		WebActivity contract = launch(started(publish, WebActivity.class));
		View page = contract.findViewById(android.R.id.content);
		assertEquals("推荐人合作协议", text(page, R.id.tv_name));
		assertEquals("推荐人：王荐", text(page, R.id.tv_content1));
		// An eleven-digit number keeps its first three and last four digits with four stars
		// between, since substring(7) starts at the eighth digit.
		assertEquals("联系方式：" + rec.substring(0, 3) + "****" + rec.substring(7), text(page, R.id.tv_content2));
		assertPage(contract, "contract.html");
	}

	// ---- steps ----

	/** The page is loaded from the app's assets, and that asset is an html page. */
	private static void assertPage(Activity web, String asset) throws Exception {
		WebView view = (WebView) web.findViewById(R.id.web_view);
		// Robolectric records the last URL the WebView was asked to load.
		assertEquals("file:///android_asset/" + asset, shadowOf(view).getLastLoadedUrl());
		InputStream in = web.getAssets().open(asset);
		// The \A delimiter matches only at the start of input, so next returns the whole stream as
		// one token.
		String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		assertTrue(html.toLowerCase().contains("<html"));
	}

	/** A new account on the server, logged in there so that the test can call endpoints as it. */
	private static String user(int role) {
		String tel = newTel();
		// The account is created directly on the server and logged in with the md5 of the
		// password.
		server().addUser(tel, PASSWORD, role);
		post(tel, "app/login/login2.php", "password", Store.md5(PASSWORD));
		return tel;
	}

	/** Logs an existing account in from the launcher: returns the main screen. */
	private static MainActivity enter(String tel) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, PASSWORD);
		click(login, R.id.login_tv);
		// The main screen is reached only through the login screen's start of MainActivity.
		return launch(started(login, MainActivity.class));
	}

	/** Opens the Me tab and taps one of its rows: returns the screen the row opens. */
	private static <T extends Activity> T fromMe(MainActivity main, int row, Class<T> type) {
		click(main, R.id.id_main_my);
		// Discards starts that opening the Me tab queued, so started below finds only the row's
		// screen.
		drain(main);
		click(main, row);
		return launch(started(main, type));
	}

	/**
	 * Pops started intents until none is left; the loop body is empty because
	 * getNextStartedActivity removes each intent it returns.
	 */
	private static void drain(Activity a) {
		while (shadowOf(a).getNextStartedActivity() != null) {
		}
	}

	/** Waits until the activity starts one of this type (skipping others) and returns its intent. */
	private static Intent started(final Activity from, final Class<?> type) {
		// A one-element array lets the anonymous callable store the match, since it can capture
		// only final locals.
		final Intent[] next = new Intent[1];
		waitUntil("start of " + type.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				// Each poll pops one intent; intents of other classes are dropped for good, and
				// once a match is stored later polls keep returning true.
				Intent i = shadowOf(from).getNextStartedActivity();
				if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					next[0] = i;
				}
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static void waitForText(final Activity a, final int id, final String text) {
		waitUntil(text, new Callable<Boolean>() {
			public Boolean call() {
				// Looks the view up again on every poll and compares its whole text.
				return text.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}

	/** The first row of a list once it has one. */
	private static View row(Activity a, int id) {
		final ListView list = (ListView) a.findViewById(id);
		waitUntil("a row", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		ListAdapter adapter = list.getAdapter();
		// Exactly one row is required, so a duplicate reward or record fails here; the returned
		// view is built fresh and does not follow later list changes.
		assertEquals(1, adapter.getCount());
		return adapter.getView(0, null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** A resume published by tel through publish.php; returns its id and resume_code. */
	private static JsonObject publish(String tel, String type, String... price) {
		String[] kv = { "type", type, "job", "Java", "city", "深圳", "wage", "10k", "years", "3年", "about", "熟悉后端",
				"sex", "1", "username", "张三", "contact_info", "13900000000", "time_onlion", "7", "pub_job_id", "0" };
		// price holds extra key-value pairs such as resume_price and 10; with none the 22 fixed
		// entries are sent alone, with one pair 24.
		String[] all = new String[kv.length + price.length];
		System.arraycopy(kv, 0, all, 0, kv.length);
		System.arraycopy(price, 0, all, kv.length, price.length);
		return post(tel, "app/publish2/publish.php", all).getAsJsonObject("data");
	}

	/** Pays a type-2 resume from the balance, as the contact popup does (index2 steps 1 and 3). */
	private static void payForResume(String tel, String pid) {
		// The first call makes an order and returns its number; the second pays that order, and
		// code 0 means it went through.
		String order = post(tel, "app/balance/index2.php", "postaction", "1", "type", "1", "jobid", pid)
				.getAsJsonObject("data").get("out_trade_no").getAsString();
		assertEquals(0, post(tel, "app/balance/index2.php", "postaction", "3", "type", "1", "jobid", pid,
				"out_trade_no", order, "is_share", "0").get("code").getAsInt());
	}

	/** Posts a form as the app does, with tel and the account's token, and returns the reply. */
	private static JsonObject post(String tel, String path, String... kv) {
		try {
			// kv alternates keys and values; tel and the account's token are added after it.
			RequestParams params = new RequestParams((Object[]) kv);
			params.put("tel", tel);
			params.put("token", server().getToken(tel));
			// attachSign runs after tel and token are put, so they are part of the params it
			// receives.
			return new JsonParser().parse(send(path, SignHelper.attachSign(params))).getAsJsonObject();
		} catch (Exception e) {
			// Checked failures are wrapped so tests can call post without a throws clause.
			throw new RuntimeException(e);
		}
	}
}
