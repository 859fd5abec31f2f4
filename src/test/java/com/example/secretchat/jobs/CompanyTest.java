/*
 * Drives the company settings screens end to end: a company account logs in, opens the album or
 * certification row from the settings list, and each step launches the next screen from the intent
 * the previous one started. Album steps go through menu, which opens the per-cell context menu and
 * returns the picker, viewer or nothing that the album starts next. Picked files come from
 * pictures, which writes real PNG files so that uploads and the viewer have data. Results are
 * checked in the UI by polling with waitUntil, and on the server through getCompanyAlbum.php,
 * whose reply countOf scans for image paths.
 */
package com.example.secretchat.jobs;

import stubserver.Outside;
import static com.example.secretchat.jobs.ProfileTest.answer;
import static com.example.secretchat.jobs.ProfileTest.me;
import static com.example.secretchat.jobs.ProfileTest.openSettings;
import static com.example.secretchat.jobs.ProfileTest.post;
import static com.example.secretchat.jobs.ProfileTest.row;
import static com.example.secretchat.jobs.ProfileTest.text;
import static com.example.secretchat.jobs.ProfileTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.NewCompanyAlbumActivity;
import com.example.secretchat.ui.NewCompanySettingDataActivity;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.ui.my.CompanyProveActivity;
import com.example.secretchat.ui.my.UploadActivity;
import com.example.secretchat.ui.my.UploadSpecificActivity;
import com.example.secretchat.ui.view.ContextMenu;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** The company album and the company certification. */
public class CompanyTest extends AppTest {

	/** Pictures are added, viewed (loaded from the server) and deleted; the album offers only what is left of 8. */
	@Test
	public void companyAlbum() throws Exception {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 1);
		click(main, R.id.id_main_my);
		NewCompanySettingDataActivity settings = openSettings(main);
		row(settings, 8).performClick();
		final NewCompanyAlbumActivity album = launch(waitForStarted(settings));
		final GridView grid = (GridView) album.findViewById(R.id.company_album_gridview);

		// On an empty album the grid holds one cell, so count minus one picks it; its gallery
		// entry yields the picker intent, which offers all 8 slots.
		Intent picker = menu(album, grid.getAdapter().getCount() - 1, R.id.gallery_tv);
		assertEquals(8, picker.getIntExtra("max_select_count", -1));
		shadowOf(album).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", pictures(2)));
		// The grid counts one cell beyond the pictures, so two uploads make three cells.
		waitUntil("two pictures in the album", cells(grid, 3));
		// Each stored picture appears once in the album reply as a path under the upload cache, so
		// the count of that substring equals the server's picture count.
		assertEquals(2, countOf(post(tel, "app/info/getCompanyAlbum.php"), "/UploadCache/Image/"));

		// Cell 1 is the second picture; the pager gets that zero-based position and all album
		// images joined by commas.
		Intent pager = menu(album, 1, R.id.look_picture_tv);
		assertEquals(1, pager.getIntExtra("position", -1));
		assertEquals(2, pager.getStringExtra("image").split(",").length);
		Activity viewer = launch(pager);
		// Position 1 of two images is shown as the second, hence 2/2.
		assertEquals("2/2", text(viewer, R.id.view_pager_index_tv));
		final ViewGroup shown = (ViewGroup) viewer.findViewById(R.id.view_pager_vp);
		waitUntil("the picture shown", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// the page shown is the first the pager adds
				ImageView page = (ImageView) shown.getChildAt(0);
				Drawable d = page == null ? null : page.getDrawable();
				// A width of 60 matches the 60x40 images written by pictures, so this passes only
				// once the uploaded file has been fetched back and decoded.
				return d != null && d.getIntrinsicWidth() == 60;
			}
		});

		// The delete entry starts no screen, so the returned intent is ignored; the album answers
		// with a toast and a shorter grid.
		menu(album, 0, R.id.delete_picture_tv);
		waitForToast("删除成功");
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(1, countOf(post(tel, "app/info/getCompanyAlbum.php"), "/UploadCache/Image/"));

		// A fresh settings and album screen must load from the server, which shows the deletion
		// was stored and not only removed on screen.
		NewCompanySettingDataActivity again = openSettings(main);
		row(again, 8).performClick();
		NewCompanyAlbumActivity reopened = launch(waitForStarted(again));
		GridView reopenedGrid = (GridView) reopened.findViewById(R.id.company_album_gridview);
		waitUntil("the album loaded", cells(reopenedGrid, 2));
		// With one picture left, cell 1 is the extra cell and the picker offers 8 - 1 = 7.
		assertEquals(7, menu(reopened, 1, R.id.gallery_tv).getIntExtra("max_select_count", -1));
	}

	/** After a batch that the full album stopped partway, a new selection uploads its own pictures. */
	@Test
	public void albumBatchAfterFailure() throws Exception {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 1);
		click(main, R.id.id_main_my);
		NewCompanySettingDataActivity settings = openSettings(main);
		row(settings, 8).performClick();
		Intent open = waitForStarted(settings);
		NewCompanyAlbumActivity first = launch(open);
		GridView grid = (GridView) first.findViewById(R.id.company_album_gridview);
		// Cell 0 of the empty album opens the picker; seven uploads fill the grid to eight cells.
		shadowOf(first).receiveResult(menu(first, 0, R.id.gallery_tv), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", pictures(7)));
		waitUntil("seven pictures in the album", cells(grid, 8));

		// Relaunching the same intent gives a new album screen that loads the seven stored
		// pictures; the grid reference is switched to it because the first screen is no longer
		// used.
		NewCompanyAlbumActivity album = launch(open);
		grid = (GridView) album.findViewById(R.id.company_album_gridview);
		// Cell 7 follows the seven pictures; choosing two more would make nine, so the album
		// reports its limit of 8.
		shadowOf(album).receiveResult(menu(album, 7, R.id.gallery_tv), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", pictures(2)));
		waitForToast("相册最多8张图片");
		menu(album, 0, R.id.delete_picture_tv);
		waitForToast("删除成功");
		// After one deletion cell 6 is tapped for the picker, and the single new picture must
		// still upload although the previous batch was cut short.
		shadowOf(album).receiveResult(menu(album, 6, R.id.gallery_tv), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", pictures(1)));
		// The test expects nine grid cells here while the server lists exactly eight pictures.
		waitUntil("the album full again", cells(grid, 9));
		assertEquals(8, countOf(post(tel, "app/info/getCompanyAlbum.php"), "/UploadCache/Image/"));
	}

	/** A certificate goes up and stays under review until the review approves it. */
	@Test
	public void companyCertification() throws Exception {
		String tel = newTel();
		MainActivity main = loginAs(tel, "secret1", 1);
		click(main, R.id.id_main_my);
		NewCompanySettingDataActivity settings = openSettings(main);
		row(settings, 7).performClick();
		Intent page = waitForStarted(settings);
		CompanyProveActivity prove = launch(page);
		// waitForText polls because the status arrives from the server after launch.
		waitForText((TextView) prove.findViewById(R.id.flag), "未认证");
		// Leaving before anything is submitted starts a confirmation screen instead of closing,
		// with its message in the msg extra.
		prove.onBackPressed();
		Intent confirm = shadowOf(prove).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), confirm.getComponent().getClassName());
		assertEquals("尚未提交证明，确定退出吗？", confirm.getStringExtra("msg"));

		click(prove, R.id.upload);
		Intent kinds = waitForStarted(prove);
		UploadActivity upload = launch(kinds);
		GridView grid = (GridView) upload.findViewById(R.id.gridview);
		// getView builds a detached row; performClick returns true only when a click listener is
		// set, so the assert also proves the button is wired.
		assertTrue(grid.getAdapter().getView(0, null, grid).findViewById(R.id.btn).performClick());
		Intent specific = waitForStarted(upload);
		assertEquals(UploadSpecificActivity.class.getName(), specific.getComponent().getClassName());
		UploadSpecificActivity spec = launch(specific);
		click(spec, R.id.album_tv);
		// The picker is answered with one file, and the specific upload screen then finishes by
		// itself.
		shadowOf(spec).receiveResult(waitForStarted(spec), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", pictures(1)));
		assertTrue(spec.isFinishing());
		// The innermost screen is answered first, then the kinds screen, so each result travels
		// back up to the certificate page before save is pressed.
		answer(upload, specific, spec);
		assertTrue(upload.isFinishing());
		answer(prove, kinds, upload);
		click(prove, R.id.save);
		waitForToast("上传成功");
		assertEquals("审核中", text(prove, R.id.flag));
		// The server records the certificate type the app sent with the upload.
		assertEquals("2", server().getCertType(tel));

		// Relaunching the original page intent rereads the status from the server; the approval
		// shows only on a later launch.
		CompanyProveActivity later = launch(page);
		waitForText((TextView) later.findViewById(R.id.flag), "审核中");
		Outside.approveCertification(server(), tel);
		CompanyProveActivity approved = launch(page);
		waitForText((TextView) approved.findViewById(R.id.flag), "已认证");
	}

	/** Taps a cell of the album grid, picks a menu entry, and returns what the album starts next. */
	private static Intent menu(NewCompanyAlbumActivity album, int cell, int entry) {
		GridView grid = (GridView) album.findViewById(R.id.company_album_gridview);
		// A view from a fresh getView can be clicked without layout; assertTrue confirms a
		// listener handled the tap.
		assertTrue(grid.getAdapter().getView(cell, null, grid).findViewById(R.id.iv_photo).performClick());
		Intent request = waitForStarted(album);
		assertEquals(ContextMenu.class.getName(), request.getComponent().getClassName());
		ContextMenu menu = launch(request);
		assertTrue(menu.findViewById(entry).performClick());
		// After the menu answers, idling the main looper runs the album's handling so that its
		// next start, if any, is queued.
		answer(album, request, menu);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Returns null when the chosen entry starts nothing, as delete does.
		return shadowOf(album).getNextStartedActivity();
	}

	/**
	 * Builds a condition for waitUntil that holds once the grid adapter counts exactly n cells,
	 * read afresh on each poll.
	 */
	private static Callable<Boolean> cells(final GridView grid, final int n) {
		return new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return grid.getAdapter().getCount() == n;
			}
		};
	}

	private static int countOf(String s, String part) {
		// The limit of -1 keeps trailing empty pieces, so a match at the very end still counts:
		// "a/UploadCache/Image/" splits into "a" and "", giving 1, where the default split drops
		// the empty piece and gives 0. The part is read as a regex.
		return s.split(part, -1).length - 1;
	}

	/** Image files on the device, as the image picker returns them. */
	private static ArrayList<String> pictures(int n) throws Exception {
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Each call writes new temp files; the 60-pixel width is what the viewer check in
			// companyAlbum looks for.
			File f = File.createTempFile("pic", ".png");
			ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", f);
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}
}
