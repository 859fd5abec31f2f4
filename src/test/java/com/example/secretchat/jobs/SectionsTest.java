/*
 * Robolectric tests of the resume section editors reached from the publish form and the personal
 * profile. They cover work, education, project and link lists, their add and modify editors, the
 * delete confirmation, and the date and degree pickers. Each editor is started from its list
 * screen, launched by hand, filled through the inherited enter, pick and choose helpers, and its
 * result handed back to the list with returnResult. Tests check both the list adapters and the
 * static draft lists on PCPublishActivity. Those lists are shared static state, so
 * sectionsFromProfile sets them to null before it starts.
 */
package com.example.secretchat.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.MyEducationHistoryActivity;
import com.example.secretchat.ui.MyProjectExperienceActivity;
import com.example.secretchat.ui.MyProjectLinkActivity;
import com.example.secretchat.ui.MyWorkExperienceActivity;
import com.example.secretchat.ui.NewModifyEducationHistoryActivity;
import com.example.secretchat.ui.NewModifyProjectExperienceActivity;
import com.example.secretchat.ui.NewModifyWorkExperienceActivity;
import com.example.secretchat.ui.NewMyEducationHistoryEditActivity;
import com.example.secretchat.ui.NewMyProjectExperienceEditActivity;
import com.example.secretchat.ui.NewMyProjectLinkEditActivity;
import com.example.secretchat.ui.NewMyWorkExperienceEditActivity;
import com.example.secretchat.ui.NewPersonalDataActivity;
import com.example.secretchat.ui.chat.ui.AlertDialog;
import com.example.secretchat.ui.publish.PCPublishActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SectionsTest extends ResumeSteps {

	/** The publish form as its sheet opens it. */
	private static PCPublishActivity form() {
		return launch(new Intent(RuntimeEnvironment.getApplication(), PCPublishActivity.class));
	}

	/**
	 * From the publish form, work entries are added (an incomplete one refused), edited and
	 * deleted through the confirm dialog; education, project and link entries are added, a link
	 * edited; the form's draft lists hold what the screens show.
	 */
	@Test
	public void editSections() {
		PCPublishActivity form = form();
		// Row 0 of the form's project_view opens work experience. Rows 1, 2 and 3 open the
		// project, education and link lists, as the activities opened below show.
		row(form, R.id.project_view, 0).performClick();
		MyWorkExperienceActivity work = open(form, MyWorkExperienceActivity.class);
		click(work, R.id.id_my_work_experience);
		NewMyWorkExperienceEditActivity empty = open(work, NewMyWorkExperienceEditActivity.class);
		// Saving an empty work entry must be refused with a toast, leaving the editor open.
		click(empty, R.id.work_experience_keep_tv);
		waitForToast("请填写完整资料");
		assertFalse(empty.isFinishing());
		addWork(work, "星辰科技", 50, 54);
		addWork(work, "远航网络", 45, 49);
		ListView list = (ListView) work.findViewById(R.id.id_experience_list_lv);
		assertEquals(2, list.getAdapter().getCount());

		// Tapping a saved row starts the modify editor instead of the add editor.
		Intent started = tapRow(work, list, 0);
		NewModifyWorkExperienceActivity modify = launch(started);
		enter(modify, R.id.ll_firm, "星辰科技集团");
		click(modify, R.id.work_experience_keep_tv);
		// The modify editor's result is fed back to the list so the edited company shows in row 0.
		returnResult(work, started, modify);
		assertTrue(rowText(list, 0).contains("星辰科技集团"));
		// Deleting the second row leaves only the edited entry in the adapter and in the draft
		// list.
		delete(work, list, 1);
		assertEquals(1, PCPublishActivity.mExperiences.size());
		assertEquals("星辰科技集团", PCPublishActivity.mExperiences.get(0).getCompany());
		assertEquals("2011-3", PCPublishActivity.mExperiences.get(0).getStart());

		row(form, R.id.project_view, 2).performClick();
		MyEducationHistoryActivity edu = open(form, MyEducationHistoryActivity.class);
		addEducation(edu, "华南理工大学");
		assertEquals("本科", PCPublishActivity.mEducationHistories.get(0).getDegree());
		assertTrue(rowText((ListView) edu.findViewById(R.id.id_education_history_lv), 0).contains("华南理工大学"));

		row(form, R.id.project_view, 1).performClick();
		MyProjectExperienceActivity projects = open(form, MyProjectExperienceActivity.class);
		addProject(projects, "客户端重构");
		assertEquals("客户端重构", PCPublishActivity.mProjectExperiences.get(0).getCompany());
		ListView projectList = (ListView) projects.findViewById(R.id.id_experience_list_lv);
		delete(projects, projectList, 0);
		assertEquals(0, PCPublishActivity.mProjectExperiences.size());

		row(form, R.id.project_view, 3).performClick();
		MyProjectLinkActivity links = open(form, MyProjectLinkActivity.class);
		click(links, R.id.id_my_work_experience);
		// The intent is awaited explicitly here because it is needed again to return the link
		// editor's result.
		started = waitForStarted(links, NewMyProjectLinkEditActivity.class);
		NewMyProjectLinkEditActivity link = launch(started);
		enter(link, R.id.ll_firm, "作品集");
		enter(link, R.id.ll_skill, "www.example.com/works");
		click(link, R.id.work_experience_keep_tv);
		returnResult(links, started, link);
		ListView linkList = (ListView) links.findViewById(R.id.id_experience_list_lv);
		started = tapRow(links, linkList, 0);
		link = launch(started);
		assertEquals("作品集", ((TextView) link.findViewById(R.id.tv_firm)).getText().toString());
		// The modify editor opens with the saved title, and only the link is changed. The draft
		// list still holds one entry, so the edit replaced it rather than adding one.
		enter(link, R.id.ll_skill, "www.example.com/portfolio");
		click(link, R.id.work_experience_keep_tv);
		returnResult(links, started, link);
		assertEquals(1, PCPublishActivity.mProjectLinks.size());
		assertEquals("www.example.com/portfolio", PCPublishActivity.mProjectLinks.get(0).getLink());
	}

	/**
	 * Date checks of the editors: an end before the start is refused with the code's message and
	 * no result, in the add editor and in each modify editor; "至今" is saved as this month.
	 */
	@Test
	public void dateChecks() {
		PCPublishActivity form = form();
		row(form, R.id.project_view, 0).performClick();
		MyWorkExperienceActivity work = open(form, MyWorkExperienceActivity.class);
		click(work, R.id.id_my_work_experience);
		Intent started = waitForStarted(work, NewMyWorkExperienceEditActivity.class);
		NewMyWorkExperienceEditActivity add = launch(started);
		enter(add, R.id.ll_firm, "星辰科技");
		enter(add, R.id.ll_skill, "Android开发");
		enter(add, R.id.ll_skill_description, "负责客户端的架构设计与主要功能的开发维护工作");
		// These are the same picks refusesEndBeforeStart uses, giving an end earlier than the
		// start.
		pick(add, R.id.ll_pay, 5);
		pick(add, R.id.ll_start_time, 55, 4);
		pick(add, R.id.ll_end_time, 54, 2);
		click(add, R.id.work_experience_keep_tv);
		waitForToast("结束时间必须后于开始时间");
		assertFalse(add.isFinishing());
		// Picking 55 alone on the end picker selects "至今" (up to now), which clears the date
		// error.
		pick(add, R.id.ll_end_time, 55);
		assertEquals("至今", ((TextView) add.findViewById(R.id.tv_end_time)).getText().toString());
		click(add, R.id.work_experience_keep_tv);
		returnResult(work, started, add);
		// "至今" is stored as the current month in yyyy-MM form, not as the label.
		assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), PCPublishActivity.mExperiences.get(0).getEnd());

		ListView list = (ListView) work.findViewById(R.id.id_experience_list_lv);
		// The saved work entry's modify editor must refuse the same bad date range.
		refusesEndBeforeStart(launch(tapRow(work, list, 0)), R.id.work_experience_keep_tv);

		row(form, R.id.project_view, 2).performClick();
		MyEducationHistoryActivity edu = open(form, MyEducationHistoryActivity.class);
		addEducation(edu, "华南理工大学");
		list = (ListView) edu.findViewById(R.id.id_education_history_lv);
		NewModifyEducationHistoryActivity eduModify = launch(tapRow(edu, list, 0));
		refusesEndBeforeStart(eduModify, R.id.education_history_keep_tv);

		row(form, R.id.project_view, 1).performClick();
		MyProjectExperienceActivity projects = open(form, MyProjectExperienceActivity.class);
		addProject(projects, "客户端重构");
		list = (ListView) projects.findViewById(R.id.id_experience_list_lv);
		NewModifyProjectExperienceActivity projectModify = launch(tapRow(projects, list, 0));
		// The project modify editor uses the same keep button id as the work editors.
		refusesEndBeforeStart(projectModify, R.id.work_experience_keep_tv);
	}

	/**
	 * The degree picker opens with its first item checked: confirming it without a tap takes that
	 * item, in the add and in the modify editor.
	 */
	@Test
	public void degreeDialogTakesCheckedItem() {
		PCPublishActivity form = form();
		row(form, R.id.project_view, 2).performClick();
		MyEducationHistoryActivity edu = open(form, MyEducationHistoryActivity.class);
		click(edu, R.id.id_my_education_history);
		NewMyEducationHistoryEditActivity add = open(edu, NewMyEducationHistoryEditActivity.class);
		// Checks the add editor first, then the modify editor of an entry saved through
		// addEducation.
		pickDegreeTwice(add);

		addEducation(edu, "华南理工大学");
		ListView list = (ListView) edu.findViewById(R.id.id_education_history_lv);
		pickDegreeTwice(launch(tapRow(edu, list, 0)));
	}

	/**
	 * Work and education lists opened from the personal profile before the publish form was ever
	 * opened (its draft lists not made yet) take new entries.
	 */
	@Test
	public void sectionsFromProfile() {
		// Both static draft lists are cleared so the profile screens meet them as if the form had
		// never been opened.
		PCPublishActivity.mExperiences = null;
		PCPublishActivity.mEducationHistories = null;
		// A fresh account is used so its profile starts with no saved sections.
		MainActivity main = loginAs(newTel(), "secret1", 0);
		click(main, R.id.id_main_my);
		click(main, R.id.my_background_tv);
		NewPersonalDataActivity data = open(main, NewPersonalDataActivity.class);

		click(data, R.id.id_my_setting_data_work_experience);
		MyWorkExperienceActivity work = open(data, MyWorkExperienceActivity.class);
		addWork(work, "星辰科技", 50, 54);
		assertEquals(1, ((ListView) work.findViewById(R.id.id_experience_list_lv)).getAdapter().getCount());

		click(data, R.id.id_my_setting_data_education_history);
		MyEducationHistoryActivity edu = open(data, MyEducationHistoryActivity.class);
		addEducation(edu, "华南理工大学");
		assertEquals(1, ((ListView) edu.findViewById(R.id.id_education_history_lv)).getAdapter().getCount());
	}

	private static void pickDegreeTwice(Activity editor) {
		// The first pick chooses item 3 explicitly. The second confirms without tapping, and must
		// take the dialog's first checked item instead of keeping the previous choice.
		TextView degree = (TextView) editor.findViewById(R.id.tv_education);
		click(editor, R.id.ll_education);
		choose(3);
		clickPositive();
		assertEquals("本科", degree.getText().toString());
		click(editor, R.id.ll_education);
		clickPositive();
		assertEquals("高中", degree.getText().toString());
	}

	/** Picks a start of 2016年5月 and an end of 2015年3月 in a modify editor and saves. */
	private static void refusesEndBeforeStart(Activity editor, int keepId) {
		// Toasts are reset so an identical toast from an earlier step cannot satisfy the wait.
		ShadowToast.reset();
		pick(editor, R.id.ll_start_time, 55, 4);
		pick(editor, R.id.ll_end_time, 54, 2);
		click(editor, keepId);
		waitForToast("结束时间必须后于开始时间");
		// isFinishing stays false only if the editor did not finish with a result.
		assertFalse(editor.getClass().getSimpleName() + " returned a result", editor.isFinishing());
	}

	private static void addProject(MyProjectExperienceActivity list, String name) {
		click(list, R.id.id_my_work_experience);
		Intent started = waitForStarted(list, NewMyProjectExperienceEditActivity.class);
		NewMyProjectExperienceEditActivity edit = launch(started);
		pick(edit, R.id.ll_start_time, 52, 2);
		pick(edit, R.id.ll_end_time, 54, 8);
		enter(edit, R.id.ll_firm, name);
		enter(edit, R.id.ll_skill, "技术负责人");
		enter(edit, R.id.ll_skill_description, "将旧版客户端拆分为模块化结构并完成全部页面的迁移与测试");
		click(edit, R.id.work_experience_keep_tv);
		returnResult(list, started, edit);
	}

	/** Taps a list row as the user does; returns the editor intent it starts. */
	private static Intent tapRow(Activity a, ListView list, int position) {
		// Passing the row view to performItemClick runs the list's item listener as a real tap
		// would. The position is also used as the item id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		Intent started = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
		assertTrue("no editor started", started != null);
		return started;
	}

	/** Taps a row's close icon and confirms the dialog. */
	private static void delete(Activity a, ListView list, int position) {
		android.view.View row = list.getAdapter().getView(position, null, list);
		int before = list.getAdapter().getCount();
		// Work and project rows carry experience_close and education rows carry education_close,
		// so the row itself decides which id to tap.
		int close = row.findViewById(R.id.experience_close) != null ? R.id.experience_close : R.id.education_close;
		assertTrue(row.findViewById(close).performClick());
		// The delete confirmation is an activity, not a Dialog, so it is launched and its result
		// returned to the list.
		Intent started = waitForStarted(a, AlertDialog.class);
		AlertDialog alert = launch(started);
		assertEquals("确定删除吗？", ((TextView) alert.findViewById(R.id.alert_dialog_msg_tv)).getText().toString());
		click(alert, R.id.alert_dialog_ok_btn);
		returnResult(a, started, alert);
		// The confirmed delete must remove exactly one row from the adapter.
		assertEquals(before - 1, list.getAdapter().getCount());
	}

	private static String rowText(ListView list, int position) {
		android.view.View row = list.getAdapter().getView(position, null, list);
		// Work, project and link rows show their text in tv_experience, while education rows use
		// id_tv_education_history.
		TextView tv = (TextView) (row.findViewById(R.id.tv_experience) != null ? row.findViewById(R.id.tv_experience)
				: row.findViewById(R.id.id_tv_education_history));
		return tv.getText().toString();
	}
}
