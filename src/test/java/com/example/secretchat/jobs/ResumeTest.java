/*
 * Robolectric tests of a published resume as seen by a second account in the plaza lists. They
 * cover opening its detail screen, commenting, rating, sharing, buying or requesting contact,
 * collecting and praising. Each test creates accounts and a resume with the inherited helpers,
 * enters MainActivity as the other account, and finds the resume's row by id in a list fragment.
 * Activities the code starts are captured from the starting activity and launched by hand, so each
 * screen is driven step by step. Results that depend on requests are polled through waitUntil,
 * toast waits and count waits. Server state is read back through the search endpoint.
 */
package com.example.secretchat.jobs;

import stubserver.Outside;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Job;
import com.example.secretchat.fragment.FragmentFree;
import com.example.secretchat.fragment.FragmentPay;
import com.example.secretchat.fragment.FragmentPersonel;
import com.example.secretchat.storage.IMessageSqlManager;
import com.example.secretchat.ui.ChongzhiActivity;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.plaza.CommentActivity;
import com.example.secretchat.ui.plaza.InfoActivity;
import com.example.secretchat.ui.plaza.ViewPagerActivity;
import com.yuntongxun.ecsdk.ECMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public class ResumeTest extends PlazaAppTest {

	/**
	 * Two image paths joined by a comma and sent as the resume's image field. The picture pager is
	 * expected to split them into two pictures, so position 1 is the last one.
	 */
	private static final String IMAGES = "/UploadCache/Image/1.png,/UploadCache/Image/2.png";

	/** A row opens the resume with its experience, counts the view, and shows its pictures. */
	@Test
	public void viewResume() {
		String[] pub = account(0, "李推荐");
		// The resume is published plainly first and then filled in with city, pictures, contact
		// and experience through a second publish call.
		String id = publishWithImages(pub);
		String[] company = account(1, "甲科技");
		MainActivity main = enter(company[0]);
		ListView free = list(page(main, FragmentFree.class));
		((AdapterView<?>) row(free, id).findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		assertEquals(index(free, id), started(main, InfoActivity.class).getIntExtra("position", -1));
		tap(row(free, id), R.id.item_root_view);
		InfoActivity info = launch(started(main, InfoActivity.class));

		View screen = info.getWindow().getDecorView();
		assertEquals("Java工程师", text(screen, R.id.tvJob));
		assertEquals("上海", text(screen, R.id.tvLocation));
		// Each of the four counters must carry a left compound drawable, which is index 0 of
		// getCompoundDrawables.
		for (int countId : new int[] { R.id.tvSun, R.id.tvComments, R.id.tvChat, R.id.tvShare })
			assertTrue(((TextView) screen.findViewById(countId)).getCompoundDrawables()[0] != null);
		// Two work entries and one education entry, matching the JSON arrays sent by
		// publishWithImages.
		waitForCount((ListView) info.findViewById(R.id.lv_work_exp), 2);
		waitForCount((ListView) info.findViewById(R.id.lv_edu), 1);
		// Opening the detail screen must raise the server's click count. It is polled through
		// search until clicknum reads "1".
		waitUntil("view counted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(search(company, "Java工程师").get("clicknum"));
			}
		});

		AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.gridview);
		// Position 1 is the second of the two IMAGES paths, so the pager's index text reads 2/2.
		grid.performItemClick(null, 1, 1);
		ViewPagerActivity pictures = launch(started(info, ViewPagerActivity.class));
		assertEquals("2/2", text(pictures.getWindow().getDecorView(), R.id.view_pager_index_tv));
	}

	/**
	 * Comment from a row's comment count; an empty comment gets the code's message; the count
	 * grows; the resume's count opens its comments, where one gets a reply.
	 */
	@Test
	public void commentOnResume() {
		String[] pub = account(0, "李推荐");
		String id = publish(pub, 1, "Java工程师", "0");
		MainActivity main = enter(account(1, "甲科技")[0]);
		ListView free = list(page(main, FragmentFree.class));

		// An empty comment must be refused with its toast before the real comment is sent.
		comment(main, row(free, id), "");
		waitForToast("请输入评论内容");
		comment(main, row(free, id), "经验很匹配");
		waitForToast("评论成功");

		// A pull-to-refresh reloads the list, so the row's comment count can catch up with the
		// server. The row is looked up again on each poll instead of being held.
		pull(page(main, FragmentFree.class).getView(), R.id.swipe);
		waitUntil("comment count", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "1".equals(text(row(free, id), R.id.tvComments));
			}
		});
		// The Job model behind the row carries the comment's text as well as its count.
		assertEquals("经验很匹配", jobs(free).get(index(free, id)).getComment().get(0).getContent());

		tap(row(free, id), R.id.item_root_view);
		InfoActivity info = launch(started(main, InfoActivity.class));
		click(info, R.id.tvComments);
		CommentActivity thread = launch(started(info, CommentActivity.class));
		ListView comments = (ListView) thread.findViewById(R.id.id_comment_list_lv);
		// Tapping the only comment's item picks it as the one to answer before the reply is typed.
		assertTrue(comments.getAdapter().getView(0, null, comments).findViewById(R.id.item).performClick());
		type(thread, R.id.id_comment_content_et, "谢谢推荐");
		click(thread, R.id.id_comment_sumbit);
		waitForCount(comments, 2);
		View reply = comments.getAdapter().getView(1, null, comments);
		// The reply row names the replier and the answered commenter. Both are the company
		// account, because it also wrote the first comment.
		assertEquals("甲科技回复甲科技", text(reply, R.id.id_comment_name));
		assertEquals("谢谢推荐", text(reply, R.id.id_comment_content));
	}

	/** A comment row drawn again for a commenter with no avatar drops the avatar it showed before. */
	@Test
	public void commentRowDropsFormerAvatar() {
		String[] pub = account(0, "李推荐");
		String id = publish(pub, 1, "Java工程师", "0");
		// The publisher gets a photo and writes the first comment, so comment row 0 has an avatar.
		// The company, whose photo is never set here, writes the second comment.
		post("app/square/getresumepic.php", "tel", pub[0], "role", "0", "pid", id);
		post("app/more/updatePhotoLogo.php", "tel", pub[0], "token", pub[1], "newPhoto", "/UploadCache/Resume/" + id + ".png");
		post("app/comment/addComment.php", "tel", pub[0], "token", pub[1], "articleId", id, "articleType", "1", "content", "欢迎联系");
		String[] company = account(1, "甲科技");
		post("app/comment/addComment.php", "tel", company[0], "token", company[1], "articleId", id, "articleType", "1", "content", "经验很匹配");
		MainActivity main = enter(company[0]);
		tap(row(list(page(main, FragmentFree.class)), id), R.id.item_root_view);
		InfoActivity info = launch(started(main, InfoActivity.class));
		click(info, R.id.tvComments);
		ListView comments = (ListView) launch(started(info, CommentActivity.class)).findViewById(R.id.id_comment_list_lv);
		waitForCount(comments, 2);
		View row = comments.getAdapter().getView(0, null, comments);
		// The avatar is fetched asynchronously, so the ImageView of row 0 is polled until it holds
		// a drawable.
		final ImageView avatar = (ImageView) row.findViewById(R.id.id_comment_head);
		waitUntil("the avatar", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return avatar.getDrawable() != null;
			}
		});
		// Row 0's view is passed back as convertView to draw position 1. The adapter must clear
		// the reused ImageView instead of keeping the publisher's picture.
		comments.getAdapter().getView(1, row, comments);
		assertEquals(null, avatar.getDrawable());
	}

	/** Rate the recommender: stars are required, then the evaluation is listed and the form closes. */
	@Test
	public void rateRecommender() {
		String id = publish(account(0, "李推荐"), 1, "Java工程师", "0");
		MainActivity main = enter(account(1, "甲科技")[0]);
		tap(row(list(page(main, FragmentFree.class)), id), R.id.item_root_view);
		final InfoActivity info = launch(started(main, InfoActivity.class));
		// With no evaluations yet, the screen's empty-state text shows before anything is
		// submitted.
		waitForText(info, R.id.tv_ishave, "暂无评论");

		// Submitting before any star rating is set must be refused.
		click(info, R.id.btn_sure);
		waitForToast("请评价星级");
		((RatingBar) info.findViewById(R.id.rb1)).setRating(4);
		((RatingBar) info.findViewById(R.id.rb2)).setRating(5);
		type(info, R.id.et_content, "回复及时");
		click(info, R.id.btn_sure);
		waitForToast("评论成功");
		waitForCount((ListView) info.findViewById(R.id.lv_comment), 1);
		// After a successful evaluation, the input layout is hidden and the new entry is listed.
		assertEquals(View.GONE, info.findViewById(R.id.ln_comment_layout).getVisibility());
		ListView lv = (ListView) info.findViewById(R.id.lv_comment);
		assertEquals("回复及时", text(lv.getAdapter().getView(0, null, lv), R.id.tv_comment));
	}

	/** Share a free resume: the server's picture is saved and handed to the share sheet. */
	@Test
	public void shareResume() {
		String id = publish(account(0, "李推荐"), 1, "Java工程师", "0");
		MainActivity main = enter(account(1, "甲科技")[0]);
		tap(row(list(page(main, FragmentFree.class)), id), R.id.tvShare);
		// Sharing starts a chooser; the actual send intent is wrapped in its EXTRA_INTENT.
		Intent chooser = next(main);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Java工程师"));
		// The EXTRA_STREAM file must exist and be non-empty, so the picture was written to disk
		// before the share sheet was started.
		assertTrue(new File(((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
	}

	/** Free: a free resume's contact is shown after 拨打. */
	@Test
	public void contactFreeResume() {
		String id = publish(account(0, "李推荐"), 1, "Java工程师", "0");
		MainActivity main = enter(account(1, "甲科技")[0]);
		tap(row(list(page(main, FragmentFree.class)), id), R.id.tvTouch);
		// For a free resume, the popup shows only the privacy notice, and its ok button goes
		// straight to the contact dialog.
		assertEquals("可直接拨打，请保护好求职者隐私，谢谢。", text(popup().getContentView(), R.id.tv1));
		tap(popup().getContentView(), R.id.btn_ok);
		assertEquals("13900001111", waitForContactDialog());
	}

	/** Paid: too little balance leads to recharge; enough balance pays, is debited, and shows the contact. */
	@Test
	public void contactPaidResume() {
		String id = publish(account(0, "李推荐"), 2, "产品经理", "20");
		MainActivity poor = enter(account(1, "穷科技")[0]);
		// This account has no credit, so the popup for the price-20 resume offers to buy. Its ok
		// button must lead to the recharge screen.
		tap(row(list(page(poor, FragmentPay.class)), id), R.id.tvTouch);
		waitForPopupButton("立即购买");
		tap(popup().getContentView(), R.id.btn_ok);
		started(poor, ChongzhiActivity.class);

		String[] rich = account(1, "富科技");
		// 50 is credited on the server before entering, so the price of 20 can be paid.
		Outside.creditBalance(server(), rich[0], 50);
		MainActivity main = enter(rich[0]);
		tap(row(list(page(main, FragmentPay.class)), id), R.id.tvTouch);
		waitForPopupButton("立即拨打");
		assertEquals("￥20/电话沟通一次", text(popup().getContentView(), R.id.tv_price));
		tap(popup().getContentView(), R.id.btn_ok);
		waitForToast("付费成功,您现在可以直接拨打!");
		// A balance of 50 minus the price of 20 leaves 30.
		assertEquals(30, server().getBalance(rich[0]));
		// After payment, the same popup's ok button now opens the contact dialog.
		tap(popup().getContentView(), R.id.btn_ok);
		assertEquals("13900001111", waitForContactDialog());
	}

	/**
	 * A paid resume that comes with no price and no publisher: forwarding asks at no
	 * price and a failed picture request closes its dialog; chat and contact say there is no number.
	 */
	@Test
	public void resumeWithoutPriceOrPublisher() {
		String id = publish(account(0, "李推荐"), 2, "产品经理", "10");
		MainActivity main = enter(account(1, "甲科技")[0]);
		tap(row(list(page(main, FragmentPay.class)), id), R.id.item_root_view);
		Intent open = started(main, InfoActivity.class);
		// The Job from the list's intent is altered with a blank resume_price and a null publisher
		// before launch. The screen then gets a resume lacking both.
		Job job = with(with((Job) open.getSerializableExtra("job"), "resume_price", ""), "publisher", null);
		InfoActivity info = launch(open.putExtra("job", job));
		click(info, R.id.tvShare);
		// With an empty price, the forwarding prompt is formatted with 0.
		assertEquals(info.getString(R.string.switch_prompt, 0), text(popup().getContentView(), R.id.tv1));
		// Going offline makes the picture request fail. The waiting dialog must still close, and
		// the connection is restored afterwards.
		offline(true);
		tap(popup().getContentView(), R.id.btn_ok);
		waitForDialogClosed();
		offline(false);
		click(info, R.id.tvChat);
		waitForToast("联系人没号码");
		// Toasts are reset so the second wait cannot be met by the toast already shown for chat.
		ShadowToast.reset();
		click(info, R.id.tvTouch);
		waitForToast("联系人没号码");
	}

	/** Entry fee: the agreement must be ticked; then a call request goes to the publisher. */
	@Test
	public void requestCallForEntryResume() {
		String[] pub = account(0, "李推荐");
		String id = publish(pub, 3, "设计总监", "500");
		MainActivity main = enter(account(1, "甲科技")[0]);
		// The price-500 resume of type 3 is listed in FragmentPersonel.
		tap(row(list(page(main, FragmentPersonel.class)), id), R.id.tvTouch);
		View pop = popup().getContentView();
		tap(pop, R.id.btn_ok);
		// The ok button does nothing but toast until the agreement box is ticked.
		waitForToast("请先同意协议!");
		((CheckBox) pop.findViewById(R.id.cb_ok)).setChecked(true);
		tap(pop, R.id.btn_ok);
		final String to = pub[0];
		waitUntil("call request", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The call request is a message to the publisher's phone number, found in the
				// local message store.
				return IMessageSqlManager.queryMessages(to).size() == 1;
			}
		});
		ECMessage sent = IMessageSqlManager.queryMessages(to).get(0);
		// The message's user data is JSON naming the callrequest action and this resume's id.
		assertTrue(sent.getUserData().contains("\"action\":\"callrequest\""));
		assertTrue(sent.getUserData().contains("\"resumeId\":\"" + id + "\""));
	}

	/** Collect and praise: the detail page collects and praises once; reopened, it shows both and cancels the collection. */
	@Test
	public void collectAndPraiseResume() {
		String id = publish(account(0, "李推荐"), 1, "运维工程师", "0");
		String[] company = account(1, "甲科技");
		MainActivity main = enter(company[0]);
		ListView free = list(page(main, FragmentFree.class));
		tap(row(free, id), R.id.item_root_view);
		InfoActivity info = launch(started(main, InfoActivity.class));
		// Icons are compared by the resource id they were created from. Before any click, the
		// collect state shows on the view's background.
		assertEquals(R.drawable.ic_collect_common, drawn(info.findViewById(R.id.id_info_collect).getBackground()));
		click(info, R.id.id_info_collect);
		waitForToast("收藏成功");
		click(info, R.id.id_info_praise_ll);
		waitForToast("点赞成功");
		// The main looper is advanced 300 ms so delayed UI updates run before the icons are
		// checked.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(R.drawable.ic_collect_pressed, drawn(((ImageView) info.findViewById(R.id.id_info_collect)).getDrawable()));
		assertEquals(R.drawable.ic_praise_pressed, drawn(((ImageView) info.findViewById(R.id.id_info_praise)).getDrawable()));
		Map<String, Object> held = search(company, "运维工程师");
		// is_collect comes back as a JSON number parsed to Double, while praise_cnt comes back as
		// a string.
		assertEquals(1.0, held.get("is_collect"));
		assertEquals("1", held.get("praise_cnt"));

		pull(page(main, FragmentFree.class).getView(), R.id.swipe);
		waitUntil("collected in the list", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The refreshed list's Job holds is_collect as an Integer, so it is compared to
				// Integer 1.
				return Integer.valueOf(1).equals(jobs(free).get(index(free, id)).getIs_collect());
			}
		});
		tap(row(free, id), R.id.item_root_view);
		info = launch(started(main, InfoActivity.class));
		// On reopening, the collected state is read from the view's background. After a click, it
		// is read from the ImageView drawable.
		assertEquals(R.drawable.ic_collect_pressed, drawn(info.findViewById(R.id.id_info_collect).getBackground()));
		assertEquals(R.drawable.ic_praise_pressed, drawn(((ImageView) info.findViewById(R.id.id_info_praise)).getDrawable()));
		click(info, R.id.id_info_praise_ll);
		// A second praise from the same account is refused with the cannot_praise text.
		waitForToast(info.getString(R.string.cannot_praise));
		click(info, R.id.id_info_collect);
		waitForToast("已取消收藏");
		assertEquals(R.drawable.ic_collect_common, drawn(((ImageView) info.findViewById(R.id.id_info_collect)).getDrawable()));
		held = search(company, "运维工程师");
		assertEquals(0.0, held.get("is_collect"));
		// Cancelling the collection leaves the praise in place.
		assertEquals(1.0, held.get("is_praise"));
	}

	/**
	 * Returns the resource id the drawable was inflated from, read through its Robolectric shadow.
	 */
	private static int drawn(Drawable d) {
		return shadowOf(d).getCreatedFromResId();
	}

	private static String publishWithImages(String[] pub) {
		String id = publish(pub, 1, "Java工程师", "0");
		// Sends pub_job_id with the new id, so these fields go to the resume just published. The
		// contact number sent here is the one the contact tests expect.
		post("app/publish2/publish.php", "tel", pub[0], "token", pub[1], "pub_job_id", id, "type", "1", "job", "Java工程师",
				"city", "上海", "wage", "20K", "years", "3年", "about", "Java工程师，熟悉团队管理", "sex", "1", "image", IMAGES,
				"contact_info", "13900001111", "time_onlion", "30",
				"work_experience", "[{\"company\":\"甲公司\",\"job\":\"开发\"},{\"company\":\"乙公司\",\"job\":\"组长\"}]",
				"educate_experience", "[{\"school\":\"复旦大学\",\"major\":\"计算机\",\"degree\":\"本科\"}]");
		return id;
	}

	/** The resume as the server now lists it, found by its job title through search. */
	@SuppressWarnings("unchecked")
	private static Map<String, Object> search(String[] who, String word) {
		// Asks for one result with the job title as the search word and returns the first match.
		// Titles must therefore be unique among the resumes a test publishes. The token is read
		// from server() instead of the account array.
		Map<String, Object> data = (Map<String, Object>) post("app/square/searchSquare2.php", "tel", who[0], "token",
				server().getToken(who[0]), "page", "0", "size", "1", "search", word);
		return ((List<Map<String, Object>>) data.get("jobs")).get(0);
	}

	/** Taps the row's comment count and submits this text in the comment dialog that opens with the resume. */
	private static void comment(MainActivity main, View row, String text) {
		tap(row, R.id.tvComments);
		// The comment dialog opens with the launched InfoActivity and is taken as the latest
		// dialog shown.
		launch(started(main, InfoActivity.class));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.comment)).setText(text);
		dialog.findViewById(R.id.sumbit).performClick();
	}

	private static String waitForContactDialog() {
		waitUntil("contact dialog", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Other dialogs can be the latest for a while, so the wait needs a showing dialog
				// that has the edit field.
				return d != null && d.isShowing() && d.findViewById(R.id.edit) != null;
			}
		});
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.edit)).getText().toString();
	}

	private static void waitForPopupButton(final String label) {
		waitUntil("popup " + label, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The popup can show before its button label is set, so the label itself is
				// awaited, not just the popup.
				return popup() != null && popup().isShowing() && label.equals(text(popup().getContentView(), R.id.btn_ok));
			}
		});
	}

	private static void waitForCount(final ListView list, final int n) {
		waitUntil(n + " items", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The adapter count is polled because list contents arrive from the server after
				// the screen opens.
				return list.getAdapter().getCount() == n;
			}
		});
	}

	private static void waitForText(final android.app.Activity a, final int id, final String expected) {
		waitUntil(expected, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return expected.equals(((TextView) a.findViewById(id)).getText().toString());
			}
		});
	}
}
