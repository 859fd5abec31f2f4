/*
 * Checks the main screen an account sees after another account has messaged it while the server
 * offers a newer version. The peer logs in first and sends two texts, then the test account logs
 * in and is walked through the first-run hint, the update dialog, the unread badge, tab switching,
 * search and the publish gate. Each step is read from started intents, dialogs or fragment
 * visibility; shown decides whether a tab is visible from the fragment manager rather than from
 * views.
 */
package com.example.secretchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.NewPersonalDataActivity;
import com.example.secretchat.ui.chat.ui.ChatAllHistoryFragment;
import com.example.secretchat.ui.hint.PiazzaHintActivity;
import com.example.secretchat.ui.my.NewMyFragment;
import com.example.secretchat.ui.plaza.NewSearchActivity;
import com.example.secretchat.ui.plaza.PlazaFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

public class MainScreenTest extends AppTest {

	/**
	 * The main screen of a person with two unread messages and an update waiting: first-run
	 * hint, update dialog, badge, tabs, search, and the publish gate for an empty profile.
	 */
	@Test
	public void mainScreen() {
		String peer = newTel();
		String me = newTel();
		MainActivity peerMain = loginAs(peer, "secret1", 1);
		// Sent while the peer is logged in, these two messages become the count of 2 on the test
		// account's badge.
		CCPAppManager.sendTextMessage(me, "你好", null);
		CCPAppManager.sendTextMessage(me, "在吗", null);
		// Discards the peer's pending starts so they do not mix with the test account's.
		AccountTest.drainStarted(peerMain);

		// Set before login so that the update check made after login sees a newer version; the
		// finally block clears it even if a wait fails, so later tests see no update.
		server().setLatestVersion("99.0", "http://localhost/secretchat-99.apk");
		final MainActivity main;
		try {
			main = loginAs(me, "secret1", 0);
			// The first start expected after this login is the plaza hint screen.
			assertEquals(PiazzaHintActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			waitUntil("the update dialog", new Callable<Boolean>() {
				@Override
				public Boolean call() {
					Dialog d = ShadowDialog.getLatestDialog();
					// Requiring a cancelBt tells the update dialog apart from any other dialog
					// shown earlier.
					return d != null && d.isShowing() && d.findViewById(R.id.cancelBt) != null;
				}
			});
		} finally {
			server().setLatestVersion(null, null);
		}
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("发现新版本", ((TextView) update.findViewById(R.id.tv_title)).getText().toString());
		// The test expects this button to open the download address in a view intent and to close
		// the dialog.
		update.findViewById(R.id.cancelBt).performClick();
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(Uri.parse("http://localhost/secretchat-99.apk"), download.getData());
		assertFalse(update.isShowing());

		TextView badge = (TextView) main.findViewById(R.id.unread_msg_number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("2", badge.getText().toString());

		assertTrue(shown(main, PlazaFragment.class));
		click(main, R.id.id_main_my);
		assertTrue(shown(main, NewMyFragment.class));
		assertFalse(shown(main, PlazaFragment.class));
		click(main, R.id.id_main_chat);
		assertTrue(shown(main, ChatAllHistoryFragment.class));
		assertFalse(shown(main, NewMyFragment.class));

		click(main, R.id.id_actionbar_search);
		assertEquals(NewSearchActivity.class.getName(), waitForStarted(main).getComponent().getClassName());

		click(main, R.id.id_main_publish);
		waitForToast("请先完善个人资料!");
		assertEquals(NewPersonalDataActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
	}

	private static boolean shown(MainActivity main, Class<? extends Fragment> type) {
		// Pending transactions run first so that a tab switch just committed is already reflected
		// by isHidden.
		main.getSupportFragmentManager().executePendingTransactions();
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				// The first fragment of the type decides; a type never added counts as not shown.
				return !f.isHidden();
			}
		}
		return false;
	}
}
