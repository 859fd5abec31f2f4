/*
 * Collects one work-experience entry and returns it to the calling screen. Start and end month and
 * pay come from popup pickers, and company, job and description from text dialogs. Each result is
 * written into a TextView, which is the only place the entered values are held. On save,
 * httpSaveUndergo reads those views back and checks that every field is filled, that the
 * description is long enough and that the end comes after the start. It then packs an Experience
 * into the result intent and finishes.
 */
package com.example.secretchat.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Experience;
import com.example.secretchat.ui.view.EndTimePopupWindow;
import com.example.secretchat.ui.view.OnConfirmListener;
import com.example.secretchat.ui.view.PayPopupWindow;
import com.example.secretchat.ui.view.StartTimePoppupWindow;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 我的工作经验编辑页面
 */
public class NewMyWorkExperienceEditActivity extends TimeSelectActivity implements View.OnClickListener {
    /**
     * The rows that open pickers or dialogs when tapped; each row has a matching TextView below
     * that shows and holds the chosen value.
     */
    private LinearLayout mStartTimeLl, mEndTimeLl, mFirmLl, mSkillLl, mSkillDescriptionLl, mPayLl;
    /**
     * These views carry the form's data: httpSaveUndergo reads their trimmed text, so whatever is
     * set here is what gets saved.
     */
    private TextView mStartTimeTv, mEndTimeTv, mFirmTv, mSkillTv,mPayTv, mSkillDescriptionTv, mKeepTv;
    
    /**
     * Created once in initView and reused on every tap, so a picker keeps its own state between
     * openings; all three report through mListener.
     */
    StartTimePoppupWindow mSartTimePoppupWindow;
    EndTimePopupWindow mEndTimePopupWindow;
    PayPopupWindow mPayPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 设置没有标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title request comes before setContentView, since Android rejects window features
		// once content has been added.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_work_experience_edit_activity);
		// initView must run first because initEvent dereferences the fields it assigns.
		initView();
		initEvent();
	}

	@Override
	public void back(View v) {
		finish();
	}

    @Override
    protected void onPause() {
        // Paired with MobclickAgent.onResume in onResume so the analytics session matches the
        // screen's visible period.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    private void initEvent() {
		mStartTimeLl.setOnClickListener(this);
		mEndTimeLl.setOnClickListener(this);
		mFirmLl.setOnClickListener(this);
		mSkillLl.setOnClickListener(this);
		mSkillDescriptionLl.setOnClickListener(this);
        mKeepTv.setOnClickListener(this);
        mPayLl.setOnClickListener(this);

	}

	private void initView() {
        mKeepTv = (TextView) findViewById(R.id.work_experience_keep_tv);
		mStartTimeLl = (LinearLayout) findViewById(R.id.ll_start_time);
		mEndTimeLl = (LinearLayout) findViewById(R.id.ll_end_time);
		mFirmLl = (LinearLayout) findViewById(R.id.ll_firm);
		mSkillLl = (LinearLayout) findViewById(R.id.ll_skill);
		mSkillDescriptionLl = (LinearLayout) findViewById(R.id.ll_skill_description);
        mPayLl = (LinearLayout) findViewById(R.id.ll_pay);
		mStartTimeTv = (TextView) findViewById(R.id.tv_start_time);
		mEndTimeTv = (TextView) findViewById(R.id.tv_end_time);
		mFirmTv = (TextView) findViewById(R.id.tv_firm);
		mSkillTv = (TextView) findViewById(R.id.tv_skill);
        mPayTv = (TextView) findViewById(R.id.tv_pay);
		mSkillDescriptionTv = (TextView) findViewById(R.id.tv_skill_description);
		
		// Each popup inflates its own copy of the layout with no parent, so the two time pickers
		// never share views.
		mSartTimePoppupWindow = new StartTimePoppupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mEndTimePopupWindow = new EndTimePopupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.time_pop_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPayPopupWindow = new PayPopupWindow(LayoutInflater.from(getApplicationContext()).inflate(R.layout.salary_pop_layout, null), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        // One listener serves all three popups; getContent tells them apart by the position value
        // it receives.
        mSartTimePoppupWindow.setmOnConfirmListener(mListener);
        mEndTimePopupWindow.setmOnConfirmListener(mListener);
        mPayPopupWindow.setmOnConfirmListener(mListener);
		FontUtils.setTextFont(this, mStartTimeTv, mEndTimeTv, mFirmTv, mSkillTv, mSkillDescriptionTv,mKeepTv,
				(TextView) findViewById(R.id.work_experience_edit_tv),
				(TextView) findViewById(R.id.show_tv_start_time),
				(TextView) findViewById(R.id.show_tv_end_time),
				(TextView) findViewById(R.id.show_tv_firm),
				(TextView) findViewById(R.id.show_tv_skill),
				(TextView) findViewById(R.id.show_tv_skill_description),
				(TextView) findViewById(R.id.show_tv_pay),
				(TextView) findViewById(R.id.tv_pay));

	}
	
	private OnConfirmListener mListener = new OnConfirmListener() {            
        @Override
        public void getContent(int position, String content) {
            // Positions other than 5, 6 and 7 fall through and change nothing.
            switch (position) {
            case 5:
                // Converts picker text such as "2010年3月" to "2010-3", the year-month form that
                // checkTime splits on "-".
                mStartTimeTv.setText(content.trim().replace("年", "-").replace("月", ""));
                break;
            case 6:
                String result;
                // The end picker yields "至今" when "至今" is chosen ("至今1月" is taken alike), and
                // this is shown as plain "至今" so that the save step can recognise it.
                if (content.trim().equals("至今1月")) {
                    result = "至今";
                } else {
                    // The same conversion as the start time, e.g. "2012年11月" becomes "2012-11".
                    result = content.trim().replace("年", "-").replace("月", "");
                }
                
                mEndTimeTv.setText(result);
                break;
            case 7:
                // Pay text is shown untrimmed here; httpSaveUndergo trims it when saving.
                mPayTv.setText(content);
                break;
            }
        }
    };

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_start_time:
		    mSartTimePoppupWindow.showAtLocation(findViewById(R.id.root_view),
                    Gravity.CENTER, 0, 0);
			break;
		case R.id.ll_end_time:
		    mEndTimePopupWindow.showAtLocation(findViewById(R.id.root_view),
                    Gravity.CENTER, 0, 0);
			break;
        case R.id.work_experience_keep_tv:
            httpSaveUndergo();
            break;
		case R.id.ll_firm:
			// The company uses the small dialog, while the job and description below use the big
			// one.
			showEditTextDialog("公司",mFirmTv);
			break;
		case R.id.ll_skill:
			showEditTextBigDialog("职能",mSkillTv);
			break;
		case R.id.ll_skill_description:
			showEditTextBigDialog("工作描述",mSkillDescriptionTv);
			break;
        case R.id.ll_pay:
            mPayPopupWindow.showAtLocation(findViewById(R.id.root_view),
                    Gravity.CENTER, 0, 0);
            break;
		}
	}
	
	private void httpSaveUndergo() {
        String start = mStartTimeTv.getText().toString().trim();
        String end = mEndTimeTv.getText().toString().trim();
        String company = mFirmTv.getText().toString().trim();
        String job = mSkillTv.getText().toString().trim();
        String details = mSkillDescriptionTv.getText().toString().trim();
        String income = mPayTv.getText().toString().trim();
        // All six fields must be non-empty after trimming; a single blank one shows the toast at
        // the else branch.
        if (!"".equals(start) && !"".equals(end) && !"".equals(company) && !"".equals(job) && !"".equals(details) && !"".equals(income)) {
            if (start == null || end == null || company == null || job == null || details == null) {
                Toaster.showShort(this, "请填写完整资料！");
            } else if(details.length()<20){
                Toaster.showShort(this, "工作描述不能少于20个字！");
            }else {
                // "至今" is replaced by the current month before comparison and saving, so the saved
                // end is always a year-month value.
                if(end.equals("至今")){
                    Date nowTime = new Date(System.currentTimeMillis());
                    // "yyyy-MM" zero-pads the month (e.g. "03"); checkTime parses it as an
                    // integer, so it still compares equal to a start of "3".
                    SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM");
                    end = sdFormatter.format(nowTime);
                }
                // A false result leaves the activity open with a toast, so the user can fix the
                // dates.
                if(checkTime(start, end)){
                    Intent intent = new Intent();
                    Experience experience = new Experience();
                    experience.setCompany(company);
                    experience.setJob(job);
                    experience.setStart(start);
                    experience.setEnd(end);
                    experience.setDetails(details);
                    experience.setIncome(income);
                    // Stamps the entry with the current epoch milliseconds as a decimal string.
                    experience.setTime(System.currentTimeMillis()+"");
                    Bundle bundle = new Bundle();
                    // The caller reads the entry back under the "experience" key from the result
                    // extras.
                    bundle.putSerializable("experience", experience);
                    intent.putExtras(bundle);
                    // The result is set before finish() so that the caller receives RESULT_OK with
                    // the data.
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Toaster.showShort(this, "结束时间必须后于开始时间");
                }
            } 
        }else {
            Toaster.showShort(this, "请填写完整资料");
        }
    }
	
	/**
	 * Shows HTML-formatted text in a custom dialog whose cancel and ok buttons both only dismiss
	 * it.
	 */
	private void showMessageDialog(String message) {
		View view = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view)
				.create();
		TextView messageTv = (TextView) view.findViewById(R.id.message_tv);
		messageTv.setText(Html.fromHtml(message));
		Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button okBtn = (Button) view.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
//	弹出编辑框，确定后把输入内容写回 view
	private void showEditTextDialog(String title,final TextView view) {
		// The dialog starts with the view's current trimmed text, so reopening a field edits the
		// earlier entry instead of starting blank.
		final SecretChatDialog dialog = new SecretChatDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(view.getText().toString().trim());
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				view.setText(dialog.getEditText().trim());
			}
		});
		dialog.show();
	}
	
	//	弹出大编辑框，确定后把输入内容写回 view
		private void showEditTextBigDialog(String title,final TextView view) {
			// The same flow as showEditTextDialog, but built on SecretChatBigDialog; it is used
			// for the job and description fields.
			final SecretChatBigDialog dialog = new SecretChatBigDialog(this);
			dialog.setTitle(title);
			dialog.setMessage(view.getText().toString().trim());
			dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					view.setText(dialog.getEditText().trim());
				}
			});
			dialog.show();
		}
		
		/**
		 * Compares year, then month, as integers; it returns true only when the end is strictly
		 * later, so an identical month fails.
		 */
		private boolean checkTime(String start,String end) {
			try {
				String[] tmpStart = start.split("-");		//2010-1,yyyy-MM
				String[] tmpEnd   = end.split("-");		//2012-2
				// Example: start "2010-1", end "2012-2" gives 2012 > 2010, so true at once. Start
				// "2012-5", end "2012-3" ties on year, then 3 < 5 gives false.
				for (int i = 0; i < 2; i++) {
					int numStart = Integer.parseInt(tmpStart[i]);
					int numEnd   = Integer.parseInt(tmpEnd[i]);
					if (numEnd < numStart ) {
						return false;
					} else if (numEnd > numStart ) {
						return true;
					}
				}
				// Both parts equal means the same month, which is treated as not later.
				return false;
			} catch (Exception e) {
				// A parse failure, such as a value with no "-" (index out of bounds) or a
				// non-numeric part, is only logged. Execution then falls to the final return true,
				// so the save proceeds.
				e.printStackTrace();
			}
			return true;
		}
}
