package com.example.secretchat.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.MyEducationHistoryActivity;
import com.example.secretchat.ui.MyWorkExperienceActivity;
import com.example.secretchat.ui.NewMyEducationHistoryEditActivity;
import com.example.secretchat.ui.NewMyWorkExperienceEditActivity;
import com.example.secretchat.ui.NewPersonalDataActivity;
import com.example.secretchat.ui.publish.PCPublishActivity;
import com.example.secretchat.ui.publish.PublishDetailActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import kankan.wheel.widget.WheelView;

/** Steps of the resume draft shared by the publish and section tests: pickers, dialogs, results. */
public abstract class ResumeSteps extends AppTest {

	/** Waits until the activity starts one of this class, passing over others (first-run hints). */
	protected static Intent waitForStarted(final Activity from, final Class<?> type) {
		final Intent[] next = new Intent[1];
		waitUntil("a " + type.getSimpleName() + " started by " + from.getClass().getSimpleName(),
				new Callable<Boolean>() {
					@Override
					public Boolean call() {
						Intent i;
						while ((i = shadowOf(from).getNextStartedActivity()) != null) {
							if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
								next[0] = i;
								return true;
							}
						}
						return false;
					}
				});
		return next[0];
	}

	protected static <T extends Activity> T open(Activity from, Class<T> type) {
		return launch(waitForStarted(from, type));
	}

	/** Hands what the finished child answered back to the parent that started it. */
	protected static void returnResult(Activity parent, Intent started, Activity child) {
		assertTrue(child.getClass().getSimpleName() + " did not finish", child.isFinishing());
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Taps the row, turns the wheels of the picker it shows to these items and confirms. */
	protected static void pick(View row, int... items) {
		assertTrue(row.performClick());
		View v = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		int[] wheels = { R.id.id_province, R.id.id_city };
		for (int i = 0; i < items.length; i++) {
			((WheelView) v.findViewById(wheels[i])).setCurrentItem(items[i]);
		}
		assertTrue(v.findViewById(R.id.btn_confirm).performClick());
	}

	protected static void pick(Activity a, int rowId, int... items) {
		pick(a.findViewById(rowId), items);
	}

	/** Taps the row, types into the text dialog it shows and confirms. */
	protected static void enter(Activity a, int rowId, String text) {
		click(a, rowId);
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.edit)).setText(text);
		assertTrue(d.findViewById(R.id.ok).performClick());
	}

	/** Taps an item of the list dialog on screen. */
	protected static void choose(int index) {
		ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		list.performItemClick(list.getAdapter().getView(index, null, list), index, index);
	}

	/** The row views an ItemLayoutView container holds, in the order the screen added them. */
	protected static View row(Activity a, int containerId, int index) {
		return ((ViewGroup) a.findViewById(containerId)).getChildAt(index);
	}

	/** From the main screen's publish tab to the form, completing the profile the gate asks for. */
	protected static PCPublishActivity openPublishForm(MainActivity main, String name) {
		click(main, R.id.id_main_publish);
		waitForToast("请先完善个人资料!");
		NewPersonalDataActivity data = open(main, NewPersonalDataActivity.class);
		enter(data, R.id.id_my_setting_data_name, name);
		click(data, R.id.id_my_setting_data_sex);
		choose(0);
		click(data, R.id.personal_submit_tv);
		waitUntilFinished(data);
		return publishTab(main);
	}

	/** The publish tab's sheet, then its publish entry: the form. */
	protected static PCPublishActivity publishTab(MainActivity main) {
		click(main, R.id.id_main_publish);
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(popup.findViewById(R.id.publish_view).performClick());
		return open(main, PCPublishActivity.class);
	}

	protected static void waitUntilFinished(final Activity a) {
		waitUntil(a.getClass().getSimpleName() + " to finish", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return a.isFinishing();
			}
		});
	}

	/** Adds a work entry through the list screen and its add editor. */
	protected static void addWork(MyWorkExperienceActivity list, String company, int startYear, int endYear) {
		click(list, R.id.id_my_work_experience);
		Intent started = waitForStarted(list, NewMyWorkExperienceEditActivity.class);
		NewMyWorkExperienceEditActivity edit = launch(started);
		pick(edit, R.id.ll_start_time, startYear, 2);
		pick(edit, R.id.ll_end_time, endYear, 5);
		enter(edit, R.id.ll_firm, company);
		enter(edit, R.id.ll_skill, "Android开发");
		enter(edit, R.id.ll_skill_description, "负责客户端的架构设计与主要功能的开发维护工作");
		pick(edit, R.id.ll_pay, 5);
		click(edit, R.id.work_experience_keep_tv);
		returnResult(list, started, edit);
	}

	/** Adds an education entry through the list screen and its add editor. */
	protected static void addEducation(MyEducationHistoryActivity list, String school) {
		click(list, R.id.id_my_education_history);
		Intent started = waitForStarted(list, NewMyEducationHistoryEditActivity.class);
		NewMyEducationHistoryEditActivity edit = launch(started);
		pick(edit, R.id.ll_start_time, 47, 8);
		pick(edit, R.id.ll_end_time, 51, 5);
		enter(edit, R.id.ll_school, school);
		click(edit, R.id.ll_education);
		choose(3);
		clickPositive();
		enter(edit, R.id.ll_domain, "计算机科学");
		click(edit, R.id.education_history_keep_tv);
		returnResult(list, started, edit);
	}

	/** Taps a radio button or check box: it becomes checked. */
	protected static void check(Activity a, int id) {
		a.findViewById(id).performClick();
		assertTrue(((CompoundButton) a.findViewById(id)).isChecked());
	}

	protected static void clickPositive() {
		assertTrue(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		// the dialog hands the button's click to its listener through the main looper
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Fills the publish form as a user does (a paid resume at 10元 for 7 days, one work and one
	 * education entry) and opens the preview.
	 */
	protected static PublishDetailActivity fillAndPreview(PCPublishActivity form, String job) {
		fill(form, job);
		return paidPreview(form);
	}

	/** Fills the publish form's fields, with one work and one education entry, and no pricing tapped. */
	protected static void fill(PCPublishActivity form, String job) {
		type(form, R.id.tel_et, "13912345678");
		click(form, R.id.sex_ll);
		choose(0);
		type(form, R.id.job_et, job);
		pick(row(form, R.id.option_view, 0));
		pick(row(form, R.id.option_view, 1), 2);
		pick(row(form, R.id.option_view, 2), 6);

		row(form, R.id.project_view, 0).performClick();
		MyWorkExperienceActivity work = open(form, MyWorkExperienceActivity.class);
		addWork(work, "星辰科技", 50, 54);
		work.finish();
		row(form, R.id.project_view, 2).performClick();
		MyEducationHistoryActivity edu = open(form, MyEducationHistoryActivity.class);
		addEducation(edu, "华南理工大学");
		edu.finish();

		type(form, R.id.ed_content, "五年移动端开发经验，熟悉Android系统框架与性能优化，主导过多个百万级用户产品的客户端开发，沟通能力强，能带领小团队。");
	}

	/** Prices the filled form as a paid resume at 10元 for 7 days and opens the preview. */
	protected static PublishDetailActivity paidPreview(PCPublishActivity form) {
		check(form, R.id.price_rb);
		pick(form, R.id.resume_price_ll, 3);
		pick(form, R.id.up_time_ll2, 0);
		click(form, R.id.btn_preview);
		return open(form, PublishDetailActivity.class);
	}

	/** Confirms publishing on the preview; returns the main screen the app restarts at. */
	protected static MainActivity confirmPublish(PublishDetailActivity detail) {
		click(detail, R.id.btn_save);
		Intent started = waitForStarted(detail, com.example.secretchat.ui.chat.ui.AlertDialog.class);
		Activity alert = launch(started);
		click(alert, R.id.alert_dialog_ok_btn);
		returnResult(detail, started, alert);
		return open(detail, MainActivity.class);
	}
}
