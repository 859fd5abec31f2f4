package com.example.secretchat.jobs;

import stubserver.Outside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.entity.Job;
import com.example.secretchat.fragment.FragmentFree;
import com.example.secretchat.fragment.FragmentPersonel;
import com.example.secretchat.http.SignHelper;
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.NewPersonalInfoActivity;
import com.example.secretchat.ui.chat.IMReceiver;
import com.example.secretchat.ui.chat.ui.ChatAllHistoryFragment;
import com.example.secretchat.ui.chatting.ChattingActivity;
import com.example.secretchat.ui.chatting.ChattingListAdapter;
import com.example.secretchat.ui.chatting.model.ChattingRowType;
import com.example.secretchat.ui.plaza.PlazaFragment;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECTextMessageBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.Store;

public class ChatTest extends AppTest {

	private static final String PW = "secret1";

	/** A company chats with a resume's publisher from a plaza row; an incomplete profile is stopped first. */
	@Test
	public void chatWithPublisher() throws Exception {
		String p = newTel(), c = newTel();
		newPerson(p, "王芳");
		String pid = publish(p, "1").get("id").getAsString();
		server().addUser(c, PW, 1);
		Outside.approveCertification(server(), c);
		MainActivity main = logIn(c).get();
		plazaRow(main, FragmentFree.class, pid).findViewById(R.id.tvChat).performClick();
		waitForToast("企业名称未填写,请先填写完整!");
		assertNull(shadowOf(main).getNextStartedActivity());

		completeCompany(c, "星辰科技");
		main = logIn(c).get();
		waitUntil("a complete company profile", new Callable<Boolean>() {
			public Boolean call() {
				return SecretChatApplication.isCanConnectAndComment().first;
			}
		});
		plazaRow(main, FragmentFree.class, pid).findViewById(R.id.tvChat).performClick();
		ChattingActivity chat = launch(waitForStarted(main));
		assertEquals("王芳", ((TextView) chat.findViewById(R.id.chatting_title_tv)).getText().toString());
		send(chat, "你好，简历还在吗？");

		ChattingActivity pchat = openConversation(logIn(p).get(), 0);
		assertEquals("星辰科技", ((TextView) pchat.findViewById(R.id.chatting_title_tv)).getText().toString());
		assertEquals(Arrays.asList("R:你好，简历还在吗？"), rows(pchat));
		send(pchat, "在的");

		ChattingActivity cchat = openConversation(logIn(c).get(), 0);
		assertEquals(Arrays.asList("T:你好，简历还在吗？", "R:在的"), rows(cchat));
	}

	/** A company sends call requests from entry-fee rows; the publisher accepts one and rejects the other. */
	@Test
	public void callRequests() throws Exception {
		final String p = newTel(), c = newTel();
		newPerson(p, "王芳");
		JsonObject r1 = publish(p, "3"), r2 = publish(p, "3");
		final String pid1 = r1.get("id").getAsString(), pid2 = r2.get("id").getAsString();
		server().addUser(c, PW, 1);
		completeCompany(c, "星辰科技");
		Outside.approveCertification(server(), c);
		MainActivity main = logIn(c).get();

		plazaRow(main, FragmentPersonel.class, pid1).findViewById(R.id.tvTouch).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		waitForToast("请先同意协议!");
		((CheckBox) popup.getContentView().findViewById(R.id.cb_ok)).setChecked(true);
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		waitForMessages(p, 1);
		plazaRow(main, FragmentPersonel.class, pid2).findViewById(R.id.tvTouch).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((CheckBox) popup.getContentView().findViewById(R.id.cb_ok)).setChecked(true);
		popup.getContentView().findViewById(R.id.btn_ok).performClick();
		waitForMessages(p, 2);

		ChattingActivity pchat = openConversation(logIn(p).get(), 0);
		String asked = main.getString(R.string.call_request_from_text, "星辰科技", r1.get("resume_code").getAsString());
		assertEquals("C:" + asked, rows(pchat).get(0));
		View first = row(pchat, 0);
		first.findViewById(R.id.chatting_accept_btn).performClick();
		waitUntil("the consent on the server", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(1).equals(server().getCallConsent(c, p, pid1));
			}
		});
		// the answered row, not yet drawn again, sends no second answer
		first.findViewById(R.id.chatting_accept_btn).performClick();
		first.findViewById(R.id.chatting_reject_btn).performClick();
		assertEquals(3, IMessageSqlManager.queryMessages(c).size());
		assertFalse(row(pchat, 0).findViewById(R.id.chatting_reject_btn).isEnabled());
		row(pchat, 1).findViewById(R.id.chatting_reject_btn).performClick();
		waitUntil("the refusal on the server", new Callable<Boolean>() {
			public Boolean call() {
				return Integer.valueOf(0).equals(server().getCallConsent(c, p, pid2));
			}
		});
		assertEquals(4, rows(pchat).size());
		assertEquals("J:王芳已拒绝对方的通话请求。", rows(pchat).get(3));
		assertEquals(ChattingRowType.REJECT_CALL_REQUEST_ROW_TRANSMIT.ordinal(),
				((ListView) pchat.findViewById(R.id.chatting_history_lv)).getAdapter().getItemViewType(3));

		ChattingActivity cchat = openConversation(logIn(c).get(), 0);
		List<String> rows = rows(cchat);
		assertEquals("A:" + main.getString(R.string.accept_call_request_from_text, "王芳"), rows.get(2));
		assertEquals("J:" + main.getString(R.string.reject_call_request_from_text, "王芳"), rows.get(3));
		View accepted = row(cchat, 2).findViewById(R.id.chatting_call_btn);
		assertTrue(accepted.isEnabled());
		accepted.performClick();
		waitUntil("the candidate's number", new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), "13712345678");
			}
		});
		// one call per acceptance: a second tap calls no more, and the row drawn again is off
		accepted.performClick();
		assertEquals(1, calls(cchat));
		assertFalse(row(cchat, 2).findViewById(R.id.chatting_call_btn).isEnabled());
		row(cchat, 2).findViewById(R.id.chatting_avatar_iv).performClick();
		Intent profile = waitForStarted(cchat);
		assertEquals(NewPersonalInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(p, profile.getStringExtra("tel"));
	}

	/** The messages tab lists each conversation with its unread count, and the main badge sums them. */
	@Test
	public void conversationsAndUnreadCounts() throws Exception {
		String p = newTel(), c1 = newTel(), c2 = newTel();
		newPerson(p, "王芳");
		say(c1, "星辰科技", p, "你好", "方便聊聊吗？");
		say(c2, "蓝海传媒", p, "您好");

		MainActivity main = logIn(p).get();
		TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		assertEquals("3", badge.getText().toString());
		click(main, R.id.id_main_chat);
		ListView list = conversations(main);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals(Arrays.asList("蓝海传媒", "您好", "1"), conversation(list, 0));
		assertEquals(Arrays.asList("星辰科技", "方便聊聊吗？", "2"), conversation(list, 1));

		ChattingActivity chat = openConversation(main, 1);
		assertEquals(Arrays.asList("R:你好", "R:方便聊聊吗？"), rows(chat));
		assertEquals("1", badge.getText().toString());
		assertEquals(Arrays.asList("星辰科技", "方便聊聊吗？", ""), conversation(list, 1));
	}

	/** The call-request protocol: "text*#json#json" userData picks the row by its action, and the rows read the json. */
	@Test
	public void callRequestMessageProtocol() {
		String mark = CCPAppManager.USER_DATA_JSON_MARK;
		assertEquals("*#json#", mark);
		assertEquals(ChattingRowType.CALL_REQUEST_ROW_RECEIVED, ChattingListAdapter.getRowType(
				message(true, "x" + mark + "{\"action\":\"callrequest\"}")));
		assertEquals(ChattingRowType.ACCEPT_CALL_REQUEST_ROW_RECEIVED, ChattingListAdapter.getRowType(
				message(true, "x" + mark + "{\"action\":\"acceptcallrequest\"}")));
		assertEquals(ChattingRowType.REJECT_CALL_REQUEST_ROW_RECEIVED, ChattingListAdapter.getRowType(
				message(true, "x" + mark + "{\"action\":\"rejectcallrequest\"}")));
		assertEquals(ChattingRowType.REJECT_CALL_REQUEST_ROW_TRANSMIT, ChattingListAdapter.getRowType(
				message(false, "x" + mark + "{\"action\":\"rejectcallrequest\"}")));
		assertEquals(ChattingRowType.TEXT_ROW_TRANSMIT, ChattingListAdapter.getRowType(
				message(false, "x" + mark + "{\"action\":\"callrequest\"}")));
		assertEquals(ChattingRowType.TEXT_ROW_RECEIVED, ChattingListAdapter.getRowType(message(true, "x" + mark + "{")));
		assertEquals(ChattingRowType.TEXT_ROW_RECEIVED, ChattingListAdapter.getRowType(
				message(true, "{\"action\":\"callrequest\"}")));

		// an answered request keeps both buttons off; empty names fall back to the default words
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ECMessage answered = message(true, "问" + mark + "{\"action\":\"callrequest\",\"fromUsername\":\"\","
				+ "\"resumeCode\":\"TJ1\",\"hasNoClicked\":true}");
		// a request without the callee's keys is not answered
		ECMessage incomplete = message(true, "问" + mark + "{\"action\":\"callrequest\",\"resumeCode\":\"TJ2\"}");
		// an accepted request older than ten minutes may no longer be called back
		ECMessage late = message(true, "好" + mark + "{\"action\":\"acceptcallrequest\",\"callUser\":\"王芳\","
				+ "\"callVoIP\":\"13712345678\"}");
		late.setMsgTime(System.currentTimeMillis() - 11 * 60 * 1000);
		ECMessage fresh = message(true, late.getUserData());
		ChattingListAdapter adapter = new ChattingListAdapter(host);
		adapter.setMessages(new ArrayList<ECMessage>(Arrays.asList(answered, incomplete, late, fresh)));
		FrameLayout parent = new FrameLayout(host);

		View row = adapter.getView(0, null, parent);
		assertEquals(host.getString(R.string.call_request_from_text, "企业", "TJ1"), textOf(row, R.id.chatting_desc_tv));
		assertFalse(row.findViewById(R.id.chatting_accept_btn).isEnabled());
		assertFalse(row.findViewById(R.id.chatting_reject_btn).isEnabled());
		row = adapter.getView(1, null, parent);
		assertTrue(row.findViewById(R.id.chatting_accept_btn).isEnabled());
		String before = incomplete.getUserData();
		row.findViewById(R.id.chatting_accept_btn).performClick();
		assertEquals(before, incomplete.getUserData());
		assertFalse(adapter.getView(2, null, parent).findViewById(R.id.chatting_call_btn).isEnabled());
		assertTrue(adapter.getView(3, null, parent).findViewById(R.id.chatting_call_btn).isEnabled());
	}

	/** The local store counts unread received messages per account and conversation, and clears them when read. */
	@Test
	public void localStoreUnreadCounts() {
		CCPAppManager.setClientUser(null);
		String me = newTel(), other = newTel(), x = newTel(), y = newTel();
		IMessageSqlManager.insertMessage(me, received(x, "1", false));
		IMessageSqlManager.insertMessage(me, received(x, "2", false));
		IMessageSqlManager.insertMessage(me, received(y, "3", false));
		IMessageSqlManager.insertMessage(me, received(y, "4", true));
		ECMessage sent = message(false, null);
		sent.setSessionId(x);
		IMessageSqlManager.insertMessage(me, sent);
		IMessageSqlManager.insertMessage(other, received(x, "5", false));

		CCPAppManager.setCurrentUserId(me);
		assertEquals(3, IMessageSqlManager.qureyAllSessionUnreadCount());
		assertEquals(0, IMessageSqlManager.getUnNotifyUnreadCount());
		List<IMessageSqlManager.Session> sessions = IMessageSqlManager.querySessions();
		assertEquals(2, sessions.size());
		for (IMessageSqlManager.Session s : sessions) {
			assertEquals(s.sessionId.equals(x) ? 2 : 1, s.unreadCount);
		}
		assertEquals(2, IMessageSqlManager.setChattingSessionRead(x));
		assertEquals(0, IMessageSqlManager.setChattingSessionRead(x));
		assertEquals(1, IMessageSqlManager.qureyAllSessionUnreadCount());
		assertTrue(IMessageSqlManager.queryMessages(x).get(0).isRead());

		CCPAppManager.setCurrentUserId(other);
		assertEquals(1, IMessageSqlManager.qureyAllSessionUnreadCount());
	}

	// ---- steps ----

	/** Logs in from the launcher as a registered user; returns the main screen's controller, hints set aside. */
	private static ActivityController<MainActivity> logIn(String tel) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, PW);
		click(login, R.id.login_tv);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, waitForStarted(login)).setup();
		while (shadowOf(main.get()).getNextStartedActivity() != null) {
			// the first-run hint
		}
		return main;
	}

	/** A company logs in and sends these texts to tel from the chat screen the app opens. */
	private static void say(String company, String name, String tel, String... texts) throws Exception {
		server().addUser(company, PW, 1);
		completeCompany(company, name);
		MainActivity main = logIn(company).get();
		CCPAppManager.startChattingAction(main, tel, "王芳", true);
		ActivityController<ChattingActivity> chat = Robolectric.buildActivity(ChattingActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		for (String text : texts) {
			send(chat.get(), text);
		}
		chat.pause().stop().destroy();
	}

	private static void send(ChattingActivity chat, String text) {
		int before = rows(chat).size();
		type(chat, R.id.chatting_content_et, text);
		click(chat, R.id.chatting_send_btn);
		assertEquals(before + 1, rows(chat).size());
	}

	/** Opens the messages tab and the conversation at this position. */
	private static ChattingActivity openConversation(MainActivity main, int position) {
		click(main, R.id.id_main_chat);
		ListView list = conversations(main);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return launch(waitForStarted(main));
	}

	private static ListView conversations(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof ChatAllHistoryFragment) {
				return (ListView) f.getView().findViewById(R.id.conversation_lv);
			}
		}
		throw new AssertionError("no messages tab");
	}

	/** Name, last text and unread count ("" when hidden) of a conversation row. */
	private static List<String> conversation(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		TextView unread = (TextView) row.findViewById(R.id.conversation_unread_tv);
		return Arrays.asList(textOf(row, R.id.conversation_name_tv), textOf(row, R.id.conversation_content_tv),
				unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "");
	}

	private static View row(Activity chat, int position) {
		ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
		return list.getAdapter().getView(position, null, list);
	}

	/** The chat's rows: R/T text received/sent, C call request, A accepted, J rejected, with their text. */
	private static List<String> rows(Activity chat) {
		ListView list = (ListView) chat.findViewById(R.id.chatting_history_lv);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ChattingRowType t = ChattingRowType.values()[list.getAdapter().getItemViewType(i)];
			View v = row(chat, i);
			switch (t) {
			case TEXT_ROW_RECEIVED:
				out.add("R:" + textOf(v, R.id.chatting_content_tv));
				break;
			case TEXT_ROW_TRANSMIT:
				out.add("T:" + textOf(v, R.id.chatting_content_tv));
				break;
			case CALL_REQUEST_ROW_RECEIVED:
				out.add("C:" + textOf(v, R.id.chatting_desc_tv));
				break;
			case ACCEPT_CALL_REQUEST_ROW_RECEIVED:
				out.add("A:" + textOf(v, R.id.chatting_desc_tv));
				break;
			default:
				out.add("J:" + textOf(v, R.id.chatting_desc_tv));
			}
		}
		return out;
	}

	/** The plaza row of this resume in the page of this type. */
	private static View plazaRow(final MainActivity main, final Class<?> page, final String pid) {
		final View[] row = new View[1];
		waitUntil("resume " + pid + " on the plaza", new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : main.getSupportFragmentManager().getFragments()) {
					if (f instanceof PlazaFragment) {
						for (Fragment g : f.getChildFragmentManager().getFragments()) {
							if (page.isInstance(g) && g.getView() != null) {
								ListView list = (ListView) g.getView().findViewById(R.id.lst_plaza);
								Adapter a = list.getAdapter();
								for (int i = 0; a != null && i < a.getCount(); i++) {
									if (a.getItem(i) instanceof Job && pid.equals(((Job) a.getItem(i)).getId())) {
										row[0] = a.getView(i, null, list);
										return true;
									}
								}
							}
						}
					}
				}
				return false;
			}
		});
		return row[0];
	}

	private void waitForMessages(final String peer, final int n) {
		waitUntil(n + " call requests sent", new Callable<Boolean>() {
			public Boolean call() {
				return IMessageSqlManager.queryMessages(peer).size() == n;
			}
		});
	}

	private static int calls(Activity chat) {
		int n = 0;
		for (Intent i : shadowOf(chat).getBroadcastIntents()) {
			n += IMReceiver.ACTION_CALL_VOIP.equals(i.getAction()) ? 1 : 0;
		}
		return n;
	}

	private static String textOf(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (hasText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static ECMessage message(boolean received, String userData) {
		ECMessage m = ECMessage.createECMessage(ECMessage.Type.TXT);
		m.setDirection(received ? ECMessage.Direction.RECEIVE : ECMessage.Direction.SEND);
		m.setBody(new ECTextMessageBody("x"));
		m.setUserData(userData);
		return m;
	}

	private static ECMessage received(String from, String text, boolean read) {
		ECMessage m = message(true, null);
		m.setForm(from);
		m.setSessionId(from);
		m.setBody(new ECTextMessageBody(text));
		m.setRead(read);
		return m;
	}

	// ---- the other side's own calls, as its app makes them ----

	private static void newPerson(String tel, String name) throws Exception {
		server().addUser(tel, PW, 0);
		postAs(tel, 0, "app/info/updatePersonInfo2.php", "name", name, "gender", "0");
	}

	/** A resume the person publishes (type 1 free, 3 entry fee): its id and resume_code. */
	private static JsonObject publish(String tel, String type) throws Exception {
		return postAs(tel, 0, "app/publish2/publish.php", "pub_job_id", "0", "type", type, "job", "Android工程师",
				"city", "北京", "wage", "15000", "years", "3", "about", "五年安卓开发经验", "sex", "1",
				"username", "李雷", "image", "", "contact_info", "13712345678", "resume_price", "0",
				"entry_price", "500", "time_onlion", "30").getAsJsonObject("data");
	}

	private static void completeCompany(String tel, String name) throws Exception {
		postAs(tel, 1, "app/info/updateCompanyInfo2.php", "name", name, "email", "hr@example.com",
				"address", "北京市海淀区", "job", "人事经理", "username", "赵敏", "gender", "0");
		postAs(tel, 1, "app/info/updateCompanyAbout.php", "about", "一家互联网公司");
	}

	private static JsonObject postAs(String tel, int role, String path, String... kv) throws Exception {
		if (server().getToken(tel) == null) {
			post("app/login/login2.php", "tel", tel, "password", Store.md5(PW));
		}
		List<String> all = new ArrayList<String>(Arrays.asList("tel", tel, "token", server().getToken(tel),
				"role", String.valueOf(role), "time", String.valueOf(System.currentTimeMillis())));
		all.addAll(Arrays.asList(kv));
		return post(path, all.toArray(new String[all.size()]));
	}

	private static JsonObject post(String path, String... kv) throws Exception {
		JsonObject reply = new Gson().fromJson(send(path, SignHelper.attachSign(new RequestParams((Object[]) kv))), JsonObject.class);
		assertEquals(path + " " + reply, 0, reply.get("code").getAsInt());
		return reply;
	}
}
