package com.example.secretchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.secretchat.R;
import com.example.secretchat.fragment.FragmentFree;
import com.example.secretchat.fragment.FragmentPay;
import com.example.secretchat.fragment.FragmentPersonel;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.my.MyPhotoResumeActivity;
import com.example.secretchat.ui.my.PCGoAwayActivity;
import com.example.secretchat.ui.plaza.NewSearchActivity;
import com.example.secretchat.ui.plaza.NewSearchResultActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class PlazaTest extends PlazaAppTest {

	/** The three plaza lists show what was published, newest first; pull to refresh; long-press copy. */
	@Test
	public void browsePlaza() {
		String[] pub = account(0, "李推荐");
		String free = publish(pub, 1, "Java工程师", "0");
		String paid = publish(pub, 2, "产品经理", "20");
		String entry = publish(pub, 3, "设计总监", "500");
		MainActivity main = loginAs(newTel(), PW, 1);

		ListView freeList = list(page(main, FragmentFree.class));
		View r = row(freeList, free);
		assertEquals(0, index(freeList, free));
		assertEquals("Java工程师", text(r, R.id.tvJob));
		assertEquals("李推荐推荐", text(r, R.id.tvSomeone));
		assertEquals("剩余29天", text(r, R.id.tv_deadtime));
		assertEquals(" ￥20 ", text(row(list(page(main, FragmentPay.class)), paid), R.id.tv_pay_money));
		assertEquals("500 ", text(row(list(page(main, FragmentPersonel.class)), entry), R.id.tv_in_pay));

		String newer = publish(pub, 1, "PHP工程师", "0");
		pull(page(main, FragmentFree.class).getView(), R.id.swipe);
		row(freeList, newer);
		assertEquals(0, index(freeList, newer));
		assertEquals(1, index(freeList, free));

		View desc = row(freeList, free).findViewById(R.id.tvDesc);
		assertTrue(desc.performLongClick());
		((android.view.ViewGroup) popup().getContentView()).getChildAt(0).performClick();
		ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Java工程师，熟悉团队管理", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}

	/** Search from the plaza's search button by keyword; an empty box and a keyword with no hits. */
	@Test
	public void searchResumes() {
		String[] pub = account(0, "李推荐");
		String word = "搜" + newTel().substring(6);
		String a = publish(pub, 1, word + "Java", "0");
		String b = publish(pub, 2, word + "PHP", "10");
		MainActivity main = loginAs(newTel(), PW, 1);
		click(main, R.id.id_actionbar_search);
		NewSearchActivity search = launch(started(main, NewSearchActivity.class));

		EditText box = (EditText) search.findViewById(R.id.new_search_edit);
		pressEnter(box);
		waitForToast("请选择或输入职位关键词");
		box.setText(word);
		pressEnter(box);
		NewSearchResultActivity result = launch(started(search, NewSearchResultActivity.class));
		final ListView found = (ListView) result.findViewById(R.id.search_result_listview);
		waitForRows(found, 2);
		assertEquals(b, jobs(found).get(0).getId());
		assertEquals(a, jobs(found).get(1).getId());
		assertEquals("搜索结果", text(result.getWindow().getDecorView(), R.id.search_result_title_tv));

		box.setText("没有这个" + word);
		pressEnter(box);
		final NewSearchResultActivity none = launch(started(search, NewSearchResultActivity.class));
		waitUntil("empty text", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text(none.getWindow().getDecorView(), R.id.search_empty).contains("没有这个");
			}
		});
		assertEquals(0, jobs((ListView) none.findViewById(R.id.search_result_listview)).size());
	}

	/** Forwarding a paid result that has no price asks at no price; a failed picture request closes its dialog. */
	@Test
	public void forwardFromSearch() {
		String word = "转" + newTel().substring(6);
		String id = publish(account(0, "李推荐"), 2, word, "10");
		MainActivity main = enter(account(1, "甲科技")[0]);
		NewSearchResultActivity result = launch(new Intent(main, NewSearchResultActivity.class).putExtra("keyword", word));
		ListView lv = (ListView) result.findViewById(R.id.search_result_listview);
		View row = row(lv, id);
		with(jobs(lv).get(0), "resume_price", "");
		tap(row, R.id.tvShare);
		assertEquals(result.getString(R.string.switch_prompt, 0), text(popup().getContentView(), R.id.tv1));
		offline(true);
		tap(popup().getContentView(), R.id.btn_ok);
		waitForDialogClosed();
	}

	/** Me → 我联系的人 lists the resumes this company contacted, newest first; none yet gets the code's message. */
	@Test
	public void contactedResumes() {
		String[] pub = account(0, "李推荐");
		String first = publish(pub, 1, "运营总监", "0");
		String second = publish(pub, 3, "市场总监", "300");
		String tel = newTel();
		MainActivity main = loginAs(tel, PW, 1);
		click(main, R.id.id_main_my);
		click(main, R.id.contact_tv);
		NewSearchResultActivity empty = launch(started(main, NewSearchResultActivity.class));
		waitForToast("您还没有联系过其他人");
		assertEquals("我联系的人", text(empty.getWindow().getDecorView(), R.id.search_result_title_tv));

		post("app/square/contact.php", "tel", tel, "token", server().getToken(tel), "pid", first, "type", "3", "is_request", "0");
		post("app/square/contact.php", "tel", tel, "token", server().getToken(tel), "pid", second, "type", "2", "is_request", "1");
		click(main, R.id.contact_tv);
		NewSearchResultActivity result = launch(started(main, NewSearchResultActivity.class));
		ListView lv = (ListView) result.findViewById(R.id.search_result_listview);
		waitForRows(lv, 2);
		assertEquals(second, jobs(lv).get(0).getId());
		assertEquals(first, jobs(lv).get(1).getId());
	}

	/** The paging rules: pages of 10, the next page appended, the end of the list, refresh from page 0. */
	@Test
	public void pagingRules() {
		String[] pub = account(0, "李推荐");
		String word = "页" + newTel().substring(6);
		for (int i = 0; i < 12; i++) {
			publish(pub, 1, word + i, "0");
		}
		MainActivity main = loginAs(newTel(), PW, 1);

		// the plaza: a full first page moves on to the next, which is appended
		ListView plaza = list(page(main, FragmentFree.class));
		waitForRows(plaza, 10);
		assertEquals(word + 11, jobs(plaza).get(0).getJob());
		scrollToEnd(plaza);
		waitUntil("second page", rows(plaza, 11, false));
		assertEquals(word + 1, jobs(plaza).get(10).getJob());

		// the search: 10, then the 2 left, then the end is told and nothing is asked
		NewSearchResultActivity result = launch(new Intent(main, NewSearchResultActivity.class).putExtra("keyword", word));
		ListView lv = (ListView) result.findViewById(R.id.search_result_listview);
		waitForRows(lv, 10);
		scrollToEnd(lv);
		waitForRows(lv, 12);
		assertEquals(word + 0, jobs(lv).get(11).getJob());
		ShadowToast.reset();
		scrollToEnd(lv);
		waitForToast("没有更多数据了");
		pull(result.getWindow().getDecorView(), R.id.swipe_search);
		waitForRows(lv, 10);
		assertEquals(word + 11, jobs(lv).get(0).getJob());
	}

	/** A refused 我联系的人 request shows the server's message, not a parse error. */
	@Test
	public void contactedListRefusedShowsServerMessage() {
		MainActivity main = loginAs(newTel(), PW, 0);
		launch(new Intent(main, NewSearchResultActivity.class).putExtra("isSearch", false));
		waitForToast("仅企业用户可查看");
		assertFalse(ShadowToast.showedToast("解析出错!"));
	}

	/** A free resume taken off the shelf in 我的简历 still shows as off shelf when its row is drawn again. */
	@Test
	public void takenOffShelfRowStaysOff() {
		String[] pub = account(0, "李推荐");
		String id = publish(pub, 1, "架构师", "0");
		MainActivity main = enter(pub[0]);
		click(main, R.id.id_main_my);
		click(main, R.id.my_go_away_tv);
		MyPhotoResumeActivity mine = launch(started(main, MyPhotoResumeActivity.class));
		ListView lv = (ListView) mine.findViewById(R.id.my_go_away_listview);
		final View r = row(lv, id);
		assertEquals("下架", text(r, R.id.drop_btn));
		tap(r, R.id.drop_btn);
		waitUntil("off shelf", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "上架".equals(text(r, R.id.drop_btn));
			}
		});
		View redrawn = lv.getAdapter().getView(index(lv, id), null, lv);
		assertEquals("上架", text(redrawn, R.id.drop_btn));
		assertEquals(View.VISIBLE, redrawn.findViewById(R.id.yinzhang_iv).getVisibility());
		assertEquals(View.INVISIBLE, redrawn.findViewById(R.id.tv_deadtime).getVisibility());
	}

	/** Coming to rest twice at the end of 我的简历, and of its twin, before the next page arrives asks for it once. */
	@Test
	public void myResumesAskEachPageOnce() throws Exception {
		String[] pub = account(0, "李推荐");
		for (int i = 0; i < 11; i++) {
			publish(pub, 1, "岗位" + i, "0");
		}
		MainActivity main = enter(pub[0]);
		click(main, R.id.id_main_my);
		click(main, R.id.my_go_away_tv);
		MyPhotoResumeActivity mine = launch(started(main, MyPhotoResumeActivity.class));
		restTwiceAtEnd((ListView) mine.findViewById(R.id.my_go_away_listview));
		PCGoAwayActivity pc = launch(PCGoAwayActivity.class);
		restTwiceAtEnd((ListView) pc.findViewById(R.id.my_go_away_listview));
	}

	/** The first page of ten, the list at rest twice at its end: the second page's one row comes once. */
	private static void restTwiceAtEnd(ListView lv) throws Exception {
		waitForRows(lv, 10);
		scrollToEnd(lv);
		rest(lv);
		waitUntil("the next page", rows(lv, 11, false));
		quiet();
		assertEquals(11, jobs(lv).size());
	}

	/** The end of the list reached twice before the next page arrives asks for that page once. */
	@Test
	public void nextPageAskedOnce() throws Exception {
		String[] pub = account(0, "李推荐");
		for (int i = 0; i < 12; i++) {
			publish(pub, 3, "入职" + i, "300");
		}
		MainActivity main = loginAs(newTel(), PW, 1);
		ListView entry = list(page(main, FragmentPersonel.class));
		waitForRows(entry, 10);
		scrollToEnd(entry);
		rest(entry);
		waitUntil("second page", rows(entry, 11, false));
		quiet();
		java.util.Set<String> ids = new java.util.HashSet<String>();
		for (com.example.secretchat.entity.Job job : jobs(entry)) {
			assertTrue("listed twice: " + job.getJob(), ids.add(job.getId()));
		}
	}

	private static void pressEnter(EditText box) {
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	private static Callable<Boolean> rows(final ListView list, final int n, final boolean exactly) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				int size = jobs(list) == null ? 0 : jobs(list).size();
				return exactly ? size == n : size >= n;
			}
		};
	}

	private static void waitForRows(ListView list, int n) {
		waitUntil(n + " rows", rows(list, n, true));
	}
}
