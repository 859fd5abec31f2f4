package com.example.secretchat.jobs;

import stubserver.Outside;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.PlazaAdapter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.http.SignHelper;
import com.example.secretchat.ui.LoginActivity;
import com.example.secretchat.ui.MainActivity;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

/** Steps shared by the plaza and resume job tests: accounts, resumes and the rows of a list. */
public abstract class PlazaAppTest extends AppTest {

	protected static final String PW = "secret1";

	/** Posts form fields to the server as the app does and returns the reply's data. */
	@SuppressWarnings("unchecked")
	protected static Object post(String path, String... kv) {
		try {
			Map<String, Object> reply = new Gson().fromJson(send(path, SignHelper.attachSign(new RequestParams((Object[]) kv))), Map.class);
			if (((Number) reply.get("code")).intValue() != 0) {
				throw new AssertionError(path + ": " + reply.get("message"));
			}
			return reply.get("data");
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A new account with its profile filled (a company also certified); returns {tel, token}. */
	@SuppressWarnings("unchecked")
	protected static String[] account(int role, String name) {
		String tel = newTel();
		server().addUser(tel, PW, role);
		String token = (String) ((Map<String, Object>) post("app/login/login2.php", "tel", tel, "password", Store.md5(PW))).get("token");
		if (role == 1) {
			post("app/info/updateCompanyInfo2.php", "tel", tel, "token", token, "name", name, "email", "hr@example.com",
					"address", "北京", "job", "HR", "username", "王经理", "gender", "1");
			post("app/info/updateCompanyAbout.php", "tel", tel, "token", token, "about", "招人");
			Outside.approveCertification(server(), tel);
		} else {
			post("app/info/updatePsersonName2.php", "tel", tel, "token", token, "name", name);
		}
		return new String[] { tel, token };
	}

	/** Publishes a resume of this type (1 free, 2 paid, 3 entry fee) for the publisher; returns its id. */
	@SuppressWarnings("unchecked")
	protected static String publish(String[] publisher, int type, String job, String price) {
		return (String) ((Map<String, Object>) post("app/publish2/publish.php", "tel", publisher[0], "token", publisher[1],
				"type", "" + type, "job", job, "city", "上海", "wage", "20K", "years", "3年", "about", job + "，熟悉团队管理",
				"sex", "1", "username", "张三", "image", "", "contact_info", "13900001111", "resume_price", price,
				"entry_price", price, "time_onlion", "30", "project_link", "[]", "project_experience", "[]",
				"work_experience", "[{\"company\":\"甲公司\",\"job\":\"" + job + "\",\"start\":\"2015-3\",\"end\":\"2018-5\",\"details\":\"开发\",\"income\":\"15K\"},"
						+ "{\"company\":\"乙公司\",\"job\":\"组长\",\"start\":\"2018-6\",\"end\":\"2020-1\",\"details\":\"带队\",\"income\":\"25K\"}]",
				"educate_experience", "[{\"school\":\"复旦大学\",\"major\":\"计算机\",\"degree\":\"本科\",\"start\":\"2011-9\",\"end\":\"2015-6\"}]"))
				.get("id");
	}

	/** Logs in from the launcher as an existing account; a company waits for its profile and certification. */
	protected static MainActivity enter(final String tel) {
		LoginActivity login = launch(LoginActivity.class);
		type(login, R.id.input_phone_et, tel);
		type(login, R.id.input_password_et, PW);
		click(login, R.id.login_tv);
		MainActivity main = launch(next(login));
		if (SecretChatApplication.sUser.getRole() == 1) {
			waitUntil("profile", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					return SecretChatApplication.info != null && tel.equals(SecretChatApplication.info.getTel())
							&& SecretChatApplication.sUser.isProve();
				}
			});
		}
		return main;
	}

	/** The plaza page of this class (FragmentFree, FragmentPay, FragmentPersonel) on the main screen. */
	@SuppressWarnings("unchecked")
	protected static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.getView() != null && f.getChildFragmentManager().getFragments() != null) {
				for (Fragment p : f.getChildFragmentManager().getFragments()) {
					if (type.isInstance(p)) {
						return (T) p;
					}
				}
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	protected static ListView list(Fragment page) {
		return (ListView) page.getView().findViewById(R.id.lst_plaza);
	}

	protected static List<Job> jobs(ListView list) {
		return ((PlazaAdapter) list.getAdapter()).getList();
	}

	/** Waits until the list holds the resume, and returns its row as the list would draw it. */
	protected static View row(final ListView list, final String jobId) {
		final int[] at = { -1 };
		waitUntil("row " + jobId, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				List<Job> jobs = jobs(list);
				for (int i = 0; jobs != null && i < jobs.size(); i++) {
					if (jobs.get(i).getId().equals(jobId)) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}
		});
		View child = list.getChildAt(at[0] - list.getFirstVisiblePosition());
		if (child != null && jobs(list).get(at[0]).getResume_code().equals(text(child, R.id.tvName))) {
			return child;
		}
		return list.getAdapter().getView(at[0], null, list);
	}

	/** Pulls the list down as a user does to refresh it. */
	protected static void pull(View root, int swipeId) {
		try {
			java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			((SwipeRefreshLayout.OnRefreshListener) f.get(root.findViewById(swipeId))).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Scrolls the list to its last row and lets it come to rest there, as a user does to load more. */
	protected static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		View last = list.getChildAt(list.getChildCount() - 1);
		list.scrollListBy(last.getBottom() - list.getHeight() + list.getPaddingBottom());
		shadowOf(Looper.getMainLooper()).idle();
		rest(list);
	}

	/** The list comes to rest where it is, as when a scroll ends. */
	protected static void rest(ListView list) {
		try {
			java.lang.reflect.Field f = AbsListView.class.getDeclaredField("mOnScrollListener");
			f.setAccessible(true);
			((AbsListView.OnScrollListener) f.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Waits until the latest dialog, the waiting dialog of a request, is closed. */
	protected static void waitForDialogClosed() {
		waitUntil("the waiting dialog closed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
	}

	protected static int index(ListView list, String jobId) {
		List<Job> jobs = jobs(list);
		for (int i = 0; i < jobs.size(); i++) {
			if (jobs.get(i).getId().equals(jobId)) {
				return i;
			}
		}
		return -1;
	}

	protected static void tap(View root, int id) {
		if (!root.findViewById(id).performClick()) {
			throw new AssertionError("not clickable: " + root.getResources().getResourceEntryName(id));
		}
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The popup last shown. */
	protected static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The next screen the activity starts, passing over the first-run hints the main screen shows. */
	protected static Intent next(android.app.Activity from) {
		while (true) {
			Intent next = waitForStarted(from);
			if (next.getComponent() == null || !next.getComponent().getClassName().endsWith("HintActivity")) {
				return next;
			}
		}
	}

	/** Waits until the activity starts one of this class. */
	protected static Intent started(android.app.Activity from, Class<?> type) {
		Intent next = next(from);
		org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}
}
