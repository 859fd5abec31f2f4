/*
 * Shows the detail page for one resume entry, the Job passed in the launching intent, and drives
 * the chat, direct-contact, share, collect, praise and star-rating actions on it. onCreate reads
 * the job, position and cvType extras, builds the views in initView and wires their listeners in
 * initEvent. It then sends separate HTTP posts for the click count, work and education history,
 * project experience and ratings; each reply refills its own list or switches in a placeholder.
 * cvType (1, 2 or 3) picks the price panel, how isEntry reads the entry state and which contact
 * path startConnect takes, and getType turns it into the server's type code. Contact and payment
 * run as chained requests and popups that share the single popupWindow field, and count changes go
 * out as broadcasts limited to this app's package.
 */
package com.example.secretchat.ui.plaza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.FCommentAdapter;
import com.example.secretchat.adapter.FEduExpAdapter;
import com.example.secretchat.adapter.FWorkExpAdapter;
import com.example.secretchat.adapter.PlazaAdapter;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.CommentCVs;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.entity.EducationHistory;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.ProjectExperience;
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.ChongzhiActivity;
import com.example.secretchat.ui.NewPersonalInfoActivity;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.ui.WebActivity;
import com.example.secretchat.ui.comment.NetComment;
import com.example.secretchat.ui.plaza.share.UMSharePlatform;
import com.example.secretchat.ui.view.ActionItem;
import com.example.secretchat.ui.view.QuickAction;
import com.example.secretchat.utils.DialogTools;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.CircleImageView;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.example.secretchat.widget.ExpandableHeightListView;
import com.example.secretchat.widget.TagLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 详情页面
 * 
 */
@SuppressLint("ResourceAsColor")
public class InfoActivity extends SwipeBackActivity {

	/**
	 * 聊天广播Action定义
	 */
	public static final String ACTION_CHAT = "ACTION_CHAT";

	/**
	 * 直接联系广播
	 */
	public static final String ACTION_TOUCH = "ACTION_TOUCH";

	/**
	 * 评论广播
	 */
	public static final String ACTION_INFO = "ACTION_INFO";

	/**
	 * 点击广播
	 */
	public static final String ACTION_HOT = "ACTION_HOT";

	/**
	 * Intent extra key for the Job shown here. The same key carries the job in ACTION_TOUCH
	 * broadcasts and matches the literal "job" extra that the share receiver reads.
	 */
	public static final String JOB = "job";

	/**
	 * Extra key for the list position; onCreate reads it with a default of 0 and hands it only to
	 * the PlazaListener.
	 */
	public static final String POSITION = "position";

	/**
	 * Extra key for cvType; when it is missing, cvType falls back to 1.
	 */
	public static final String TYPE = "type";

	/** 评论最大字数 */
	private final int MAX_LENGTH = 100;

	/**
	 * 聊天
	 */
	TextView tvChat;

	/**
	 * Time in milliseconds of the last over-length warning in the comment dialog, so that warning
	 * appears at most once every 3000 ms however many characters are typed.
	 */
	long lastToast = 0;
	/**
	 * 直接联系
	 */
	TextView tvTouch;
	/**
	 * 分享
	 */
	TextView tvShare;
	/**
	 * 点击数
	 */
	TextView tvSun;
	/**
	 * 评论数
	 */
	TextView tvComments;

	/**
	 * 效果图
	 */
	ExpandableHeightGridView mGridView;

	/**
	 * 头像
	 */
	CircleImageView mAvatarView;

	/**
	 * 详情描述
	 */
	TextView tvDesc;
	TextView titleTv;
	/**
	 * Set once in onCreate from the JOB extra and never replaced. Most requests send its id as
	 * pid, and the contact paths read its publisher, which they require to be non-null.
	 */
	Job mJob;

	/**
	 * Created in onCreate before initView, because initView calls its initCollectInfo and
	 * initPraiseInfo and initEvent routes collect and praise taps to it.
	 */
	PlazaListener mListener;
	/**
	 * Long-press menu on tvDesc, built in initView with the single copy-all item whose id is
	 * ID_UP.
	 */
	QuickAction quickAction;
	/**
	 * Publisher phone number, copied in initView only when the job has a publisher.
	 * onActivityResult posts the SMS request only when this is non-null and non-empty.
	 */
	String tomobile;

	/**
	 * 复制全部操作ID
	 */
	private static final int ID_UP = 1;

	/**
	 * Read from the TYPE extra in onCreate. getType maps it to the server's code, and a value
	 * outside 1 to 3 skips the cvType branches in initView and startConnect and makes isEntry
	 * return false.
	 */
	int cvType = 1;// 1广场 2约你 3招聘

	/**
	 * Shared by all three showPopView overloads. Each call replaces it, so close buttons and later
	 * dismiss calls act on whichever popup was created most recently.
	 */
	PopupWindow popupWindow;

	/**
	 * Created on the first initReceiver call and registered there for ACTION_INFO_SHARE; onDestroy
	 * unregisters it when it is non-null.
	 */
	private BroadcastReceiver receiver;
	/**
	 * Rebuilt by every createDialog call. The submit listener in toComment reads the typed text
	 * from here only when tapped, so it sees whatever the user entered.
	 */
	EditText commentContent;
	AlertDialog commentDialog;

	/**
	 * Logged-in user captured in onCreate from the application. Its tel, token and role go into
	 * most requests, and role 1 gates the rating form and the comment list's click handler.
	 */
	private User user;
	private LinearLayout ln_connect_team;

	// 新增工作经历展示
	FWorkExpAdapter adapter;
	/**
	 * Same adapter class as adapter, but built in getProExp with 1 as the third argument where the
	 * work-history adapter uses 0.
	 */
	FWorkExpAdapter proAdapter;
	FEduExpAdapter eduAdapter;

	ExpandableHeightListView lv_work;
	ExpandableHeightListView lv_edu;
	ExpandableHeightListView lv_pro;
	ExpandableHeightListView lv_comment;

	LinearLayout ln_pro;
	LinearLayout ln_work_bg;
	LinearLayout ln_comments;

	TextView tv_edu_bg;
	TextView tv_work_bg;
	TextView tv_pro_exp;
	TextView tv_pro;

	TextView tv_comment;
	/**
	 * Tab headers in flag order: index 0 work, 1 projects, 2 comments. setCurrentTag colours them
	 * by index, so this order has to match the flags that setViewVisbility and MyClick use.
	 */
	TextView[] tv_tags;
	/**
	 * Remaining-days label. initView fills and shows it only for cvType 1 and 2 when remind_time
	 * is positive.
	 */
	TextView tv_deadtime;

	/**
	 * vs1 is always shown and vs2 always hidden; initView sets both once.
	 */
	View vs1;
	View vs2;

	/**
	 * Backing rows for the four history lists. Every success callback clears and refills its list
	 * in place, then calls notifyDataSetChanged on the adapter built over it.
	 */
	List<ProjectExperience> mWorkData = new ArrayList<ProjectExperience>();
	List<ProjectExperience> mProData = new ArrayList<ProjectExperience>();
	List<EducationHistory> mEduData = new ArrayList<EducationHistory>();
	List<CommentCVs> mCommentData = new ArrayList<CommentCVs>();

	/**
	 * Spacer above the work list, shown only when the work-history reply has at least one row.
	 */
	private View vspace;
	private LinearLayout home_ll;

	/**
	 * Builds the receiver only on the first call, but registers it on every call; onCreate calls
	 * it once, which matches the single unregister in onDestroy.
	 */
	private void initReceiver() {
		if (receiver == null) {
			receiver = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					// Only the literal ACTION_INFO_SHARE action is handled, and it raises the
					// share count by one. The job extra is read and passed on, but updateShareItem
					// does not use it.
					if ("ACTION_INFO_SHARE".equals(intent.getAction())) {
						Job job = (Job) intent.getSerializableExtra("job");
						InfoActivity.this.updateShareItem(job);
					}
				}

			};
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ACTION_INFO_SHARE");
		// 注册广播
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * super.onDestroy runs first; the receiver is then unregistered, and the null check covers the
	 * case where initReceiver never ran.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Raises the share count shown in tvShare by one, so "7" becomes "8". The text must be a plain
	 * integer or parseInt throws NumberFormatException; runOnUiThread runs the update at once when
	 * called on the main thread, where registered receivers are delivered by default.
	 */
	private void updateShareItem(Job job) {
		this.runOnUiThread(new Runnable() {

			public void run() {
				String share = (tvShare.getText().toString().trim());
				int number = Integer.parseInt(share);
				number++;
				tvShare.setText(number + "");
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before the content view is set, so this call comes
		// ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_layout);
		initReceiver();
		user = SecretChatApplication.sUser;

		// Parse bundle data
		Bundle bundle = getIntent().getExtras();
		// The JOB extra must hold a Job; every later step dereferences mJob.
		mJob = (Job) bundle.get(JOB);
		int position = getIntent().getIntExtra(POSITION, 0);
		// 初始化
		cvType = getIntent().getIntExtra(TYPE, 1);
		// The listener is built before initView, which calls its init methods on the collect and
		// praise views.
		mListener = new PlazaListener(InfoActivity.this, position);
		mListener.setACTION("REFRESH_PRAISE_COLLECT_QIU");
		// initView must run before initEvent, getProExp and getComment, because they use the views
		// it looks up, such as tvShare, mAvatarView and lv_pro.
		initView(mJob);
		initEvent(mJob);

		// A true "toComment" extra opens the comment dialog as soon as the page is built.
		if (getIntent().getBooleanExtra("toComment", false)) {
			toComment(mJob);
		}
		// The four calls below send their requests one after another without waiting. Replies may
		// arrive in any order, and each one touches only its own views and list.
		httpGetHotCount(mJob);

		// 开始工作经历请求
		getWorkBg();

		// 项目经历
		getProExp();

		// 评论
		getComment();

	}

	/** 获取工作背景 */
	private void getWorkBg() {
		// Only delegates; initWorkView both binds the work and education lists and starts their
		// requests.
		initWorkView();
	}

	/**
	 * The adapters are bound before getWorkExp and getEduExp send their requests, so each reply's
	 * notifyDataSetChanged acts on an adapter already attached to its list.
	 */
	private void initWorkView() {
		vspace = findViewById(R.id.vspace);
		lv_work = (ExpandableHeightListView) findViewById(R.id.lv_work_exp);
		lv_edu = (ExpandableHeightListView) findViewById(R.id.lv_edu);
		lv_edu.setExpanded(true);

		tv_edu_bg = (TextView) findViewById(R.id.tv_edu_bg);
		adapter = new FWorkExpAdapter(this, mWorkData, 0);
		lv_work.setExpanded(true);
		lv_work.setAdapter(adapter);

		eduAdapter = new FEduExpAdapter(this, mEduData);
		lv_edu.setAdapter(eduAdapter);

		getWorkExp();
		getEduExp();

	}

	/**
	 * Depends on lv_pro having been found in initView. The adapter is bound before the request so
	 * the success callback can simply refill mProData.
	 */
	private void getProExp() {
		proAdapter = new FWorkExpAdapter(this, mProData, 1);
		lv_pro.setAdapter(proAdapter);

		// Authenticated request: tel, token, the current time in ms and role go with the job id as
		// pid, and ismy is fixed at 2, as in the work and education requests.
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", mJob.getId());
		params.put("ismy", 2);

		SecretChatRestClient.post("app/info/getProjectExperience.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<ProjectExperience>, String>() {
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
					}

					public Type getRightType() {
						return new TypeToken<JsonRet<List<ProjectExperience>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public void onSuccess(JsonRet<List<ProjectExperience>> ret) {
						// The server's list replaces any earlier rows rather than being appended.
						mProData.clear();
						mProData.addAll(ret.getData());
						proAdapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// "没有项目经历" is the expected empty reply, so it raises no toast; any other
						// message is shown, and both cases switch to the placeholder text.
						if (!"没有项目经历".equals(ret.getMessage())) {
							Toaster.toast(ret.getMessage());
						}
						tv_pro.setText("暂无项目经历");
						tv_pro.setVisibility(View.VISIBLE);
						lv_pro.setVisibility(View.GONE);
					}

				});

	}

	/**
	 * Builds the rating section: the comment adapter, the star-rating form and the comment list.
	 */
	private void getComment() {
		commentAdapter = new FCommentAdapter(this, mCommentData);
		// The request is sent before tv_ishave and ln_comment_layout are looked up below. Its
		// callbacks use both views, so they must be assigned by the time the reply is handled.
		getCommentData();
		tv_ishave = (TextView) findViewById(R.id.tv_ishave);

		ln_comment_layout = (LinearLayout) findViewById(R.id.ln_comment_layout);
		// Only role 1 sees the form at first; getCommentData's reply may hide it again.
		if (user.getRole() == 1) {
			ln_comment_layout.setVisibility(View.VISIBLE);
		} else {
			ln_comment_layout.setVisibility(View.GONE);
		}

		Button btn = (Button) findViewById(R.id.btn_sure);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The application-level check decides whether rating is allowed at all. When it
				// refuses, its message in pair.second is shown instead.
				Pair<Boolean, String> pair = SecretChatApplication
						.isCanConnectAndComment();
				if (pair.first) {

					final RatingBar rb1 = (RatingBar) findViewById(R.id.rb1);
					final RatingBar rb2 = (RatingBar) findViewById(R.id.rb2);
					final EditText et_comment = (EditText) findViewById(R.id.et_content);

					// Ratings are truncated to int, so 0.5 stars becomes 0 and is rejected like no
					// rating, and 4.5 would be sent as 4.
					int promptness = (int) rb1.getRating();

					int truth = (int) rb2.getRating();
					if (promptness == 0) {
						Toaster.toast("请评价星级");
					} else if (truth == 0) {
						Toaster.toast("请评价星级");
					} else if (et_comment.getText().toString().equals("")) {
						Toaster.toast("请填写评论!");
						et_comment.requestFocus();

					} else {
						postComment(promptness, truth, et_comment.getText()
								.toString());
					}
				} else {
					Toaster.toast(pair.second);
				}

			}

			// Sends both ratings, the text, the job id as pid and the publisher id as rid, so the
			// job must have a publisher.
			private void postComment(int promptness, int truth, String comment) {

				RequestParams params = new RequestParams();
				params.put("tel", user.getTel());
				params.put("token", user.getToken());
				params.put("time", System.currentTimeMillis());
				params.put("role", user.getRole());
				params.put("promptness", promptness);
				params.put("truth", truth);
				params.put("comment", comment);
				params.put("pid", mJob.getId());
				params.put("rid", mJob.getPublisher().getId());

				SecretChatRestClient.post("app/square/evaluate.php", params,
						new SecretChatBaseJsonHttpResponseHandler<String, String>() {

							public Type getRightType() {
								return new TypeToken<JsonRet<String>>() {
								}.getType();
							}

							@Override
							public Type getErrorType() {
								return new TypeToken<JsonRet<String>>() {
								}.getType();
							}

							@Override
							public void onSuccess(JsonRet<String> ret) {
								// After a successful rating the form is hidden and the list
								// reloaded, so the reply's i_evaluate value decides whether the
								// form comes back.
								Toaster.toast("评论成功");
								ln_comment_layout.setVisibility(View.GONE);
								getCommentData();
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								Toaster.toast(ret.getMessage());
							}
						});

			}
		});
		// setExpanded(true) on the custom list is also applied to the work, education and project
		// lists before their data arrives.
		lv_comment = (ExpandableHeightListView) findViewById(R.id.lv_comment);
		lv_comment.setExpanded(true);
		// Only role 1 gets an item handler, and it only shows a toast.
		if (user.getRole() == 1) {
			lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Toaster.toast("暂时无该功能");
				}
			});
		}

		lv_comment.setAdapter(commentAdapter);

	}

	TextView tv_ishave;
	private FCommentAdapter commentAdapter;
	private LinearLayout ln_comment_layout;

	/**
	 * Unlike the other requests here, this sends only tel, role and pid, with no token or time.
	 */
	private void getCommentData() {
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("role", user.getRole());
		params.put("pid", mJob.getId());

		SecretChatRestClient.post("app/square/getEvaluate.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<CommentCVs>, String>() {
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
					}

					public Type getRightType() {
						return new TypeToken<JsonRet<List<CommentCVs>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public void onSuccess(JsonRet<List<CommentCVs>> ret) {
						mCommentData.clear();
						mCommentData.addAll(ret.getData());
						// The stored "isRecommend" flag hides the rating form in every branch
						// below, even when rating would otherwise be allowed.
						final boolean isRec = (Boolean) SPUtils.get(
								InfoActivity.this, "isRecommend", false);
						// Form visibility changes only for role 1; other roles keep the GONE state
						// set in getComment.
						if (mCommentData.size() == 0) {
							// 暂无评论
							if (user.getRole() == 1) {
								if (isRec)
									ln_comment_layout.setVisibility(View.GONE);
								else
									ln_comment_layout.setVisibility(View.VISIBLE);
							}
							tv_ishave.setText("暂无评论");
						} else {
							tv_ishave.setText("评论：");
							// Only the first row's i_evaluate decides the form. For example, "0"
							// shows it to a role-1 user without the recommend flag, and any other
							// value hides it.
							String isComm = mCommentData.get(0).getI_evaluate();
							if (1 == user.getRole()) {
								if ("0".equals(isComm)) {
									// 可以评论
									if (isRec)
										ln_comment_layout
												.setVisibility(View.GONE);
									else
										ln_comment_layout
												.setVisibility(View.VISIBLE);
								} else {
									// 不可以评论
									ln_comment_layout.setVisibility(View.GONE);
								}
							}
						}

						commentAdapter.notifyDataSetChanged();

					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// "没有评论" is treated as an empty result without a toast. Either way the
						// heading reports failure and the form is hidden.
						if (!"没有评论".equals(ret.getMessage())) {
							Toaster.toast(ret.getMessage());
						}
						tv_ishave.setText("评论获取失败");
						ln_comment_layout.setVisibility(View.GONE);
					}

				});

	}

	/**
	 * Same authenticated parameters as getWorkExp and getProExp. The reply either fills mEduData
	 * under a restored heading or switches the heading to the empty text and hides the list.
	 */
	private void getEduExp() {
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", mJob.getId());
		params.put("ismy", 2);

		SecretChatRestClient.post("app/info/getEduHistory1.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<EducationHistory>, String>() {
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
					}

					public Type getRightType() {
						return new TypeToken<JsonRet<List<EducationHistory>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public void onSuccess(JsonRet<List<EducationHistory>> ret) {
						// Success sets the heading and list visibility before the rows are
						// replaced.
						tv_edu_bg.setText("教育经历");
						lv_edu.setVisibility(View.VISIBLE);

						mEduData.clear();
						mEduData.addAll(ret.getData());
						eduAdapter.notifyDataSetChanged();

					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// "没有教育记录" is the expected empty reply and raises no toast.
						if (!"没有教育记录".equals(ret.getMessage())) {
							Toaster.toast(ret.getMessage());
						}
						tv_edu_bg.setText("暂无教育经历");
						lv_edu.setVisibility(View.GONE);

					}

				});

	}

	/**
	 * The reply fills mWorkData and toggles vspace, or on failure hides both the list and vspace.
	 */
	private void getWorkExp() {
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", mJob.getId());
		params.put("ismy", 2);

		SecretChatRestClient.post("app/info/getWorkExperience1.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<ProjectExperience>, String>() {
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
					}

					public void onSuccess(JsonRet<List<ProjectExperience>> ret) {
						// The list is shown even for an empty reply; only vspace depends on the
						// row count, so 0 rows hide it and 3 rows show it.
						lv_work.setVisibility(View.VISIBLE);
						if (ret.getData().size() > 0)
							vspace.setVisibility(View.VISIBLE);
						else
							vspace.setVisibility(View.GONE);

						mWorkData.clear();
						mWorkData.addAll(ret.getData());
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// "没有工作经历" is the expected empty reply and raises no toast.
						if (!"没有工作经历".equals(ret.getMessage())) {
							Toaster.toast(ret.getMessage());
						}
						vspace.setVisibility(View.GONE);
						lv_work.setVisibility(View.GONE);

					}

					public Type getRightType() {
						return new TypeToken<JsonRet<List<ProjectExperience>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

				});

	}

	/**
	 * Wires the listeners for the views that initView looked up, so it has to run after initView.
	 * Every handler captures the same job that onCreate stored in mJob.
	 */
	private void initEvent(final Job job) {
		mAvatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The recommend flag is read on each tap, so a change stored after the page opened
				// still applies.
				final boolean isRec = (Boolean) SPUtils.get(
						InfoActivity.this, "isRecommend", false);
				// Opens the personal page only when there is a publisher, the user has role 1 and
				// the recommend flag is off; otherwise the tap does nothing.
				if (job.getPublisher() != null
						&& SecretChatApplication.sUser.getRole() == 1 && !isRec) {
					startActivity(new Intent(InfoActivity.this,
							NewPersonalInfoActivity.class).putExtra("tel",
							job.getPublisher().getTel()).putExtra("job", job));
				}
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the whole comma-separated image string with the tapped index, so the
				// viewer receives the full set and the starting position.
				Intent intent = new Intent(InfoActivity.this,
						ViewPagerActivity.class);
				intent.putExtra("image", job.getImage());
				intent.putExtra("position", position);
				intent.putExtra("description", job.getAbout());
				startActivity(intent);
			}

		});
		tvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored for entries that isEntry reports as entered. For cvType 2 the
				// forward popup with the price comes first; other types fetch the share picture
				// straight away.
				if (!isEntry(job)) {
					if (cvType == 2) {
						String price = job.getResume_price();
						int money = 0;
						if (price != null && !"".equals(price)) {
							money = Integer.parseInt(price);
						}

						showPopView(true, job, false);

					} else {
						getSharePic(mListener, v, job);
					}

				}
			}
		});
		// 收藏、点赞 (0 为简历)
		findViewById(R.id.id_info_collect).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onClickCollectInfo(v, job, 0);
			}
		});
		findViewById(R.id.id_info_praise_ll).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListener.onClickPraiseInfo(v, job, 0);
			}
		});
		// The comment count opens the resume's comment thread (articleType 0 as above).
		tvComments.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(InfoActivity.this, CommentActivity.class)
						.putExtra("Job", job).putExtra("type", 0));
			}
		});
		tvDesc.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				quickAction.show(v);
				quickAction.setAnimStyle(4);
				return true;
			}
		});
		tvChat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Like share and direct contact, chat does nothing for an entry that isEntry
				// reports as entered.
				if (!isEntry(job)) {
					startChat();
				}
			}
		});
		tvTouch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isEntry(job)) {
					startConnect();
				}
			}
		});
	}

	/**
	 * For cvType 1 or 2, an entry counts as entered when remind_time parses to 0 or less, so "0"
	 * gives true and "5" false; a non-numeric value throws. For cvType 3 only is_entry "1" counts,
	 * and any other cvType returns false.
	 */
	private boolean isEntry(Job job) {
		boolean isEnter = false;
		if (cvType == 1 || cvType == 2) {
			// 广场 、约你
			String time = job.getRemind_time();
			int mRemind = Integer.parseInt(time);
			if (mRemind <= 0) {
				// 已经入住
				isEnter = true;
			} else {
				// 没入住
				isEnter = false;
			}

		} else if (cvType == 3) {
			// 招聘
			if (job.getIs_entry().equals("1")) {
				// 已经入住
				isEnter = true;
			} else {
				// 没入住
				isEnter = false;
			}
		}

		return isEnter;
	}

	/**
	 * Refuses when there is no publisher or when the publisher's tel is the user's own. Only a
	 * role-1 user without the recommend flag can go on, and only if isCanConnectAndComment allows
	 * it; everyone else gets the no-permission popup.
	 */
	private void startChat() {
		boolean isEnterprice = false;
		String tel = SecretChatApplication.sUser.getTel();
		if (mJob.getPublisher() == null) {
			Toaster.toast("联系人没号码");
			return;
		}
		if (tel.equals(mJob.getPublisher().getTel())) {
			Toaster.toast("不能联系自己哦!");
			return;
		}
		final boolean isRec = (Boolean) SPUtils.get(
				InfoActivity.this, "isRecommend", false);
		if (Utils.getRole() == 1) {
			isEnterprice = true;
		} else {
			isEnterprice = false;
		}
		if (isEnterprice) {
			if (!isRec) {
				Pair<Boolean, String> pair = SecretChatApplication
						.isCanConnectAndComment();
				if (pair.first) {
					// Clicks run on the main thread, where runOnUiThread executes the runnable at
					// once. So the chat-count request (type 2) is sent before connectCVs starts
					// the chat request.
					this.runOnUiThread(new Runnable() {

						public void run() {
							httpUpdateNumber(2);
						}
					});
					// ccp 聊天功能
					connectCVs(mJob, getType(cvType), true);
				} else {
					Toaster.toast(pair.second);
				}
			} else {
				showPopView();
			}

		} else {
			showPopView();
		}
	}

	/**
	 * Same gating as startChat, plus a self-check against contact_info. The count request uses
	 * type 1, and the next step depends on cvType.
	 */
	private void startConnect() {

		String tel = SecretChatApplication.sUser.getTel();
		if (mJob.getPublisher() == null) {
			Toaster.toast("联系人没号码");
			return;
		}
		// The user's own number is compared with both the listed contact number and the
		// publisher's number, so matching either one refuses.
		if (tel.equals(mJob.getContact_info())
				|| tel.equals(mJob.getPublisher().getTel())) {
			Toaster.toast("不能联系自己哦!");
			return;
		}
		if (Utils.getRole() == 1) {
			final boolean isRec = (Boolean) SPUtils.get(
					InfoActivity.this, "isRecommend", false);
			if (!isRec) {
				Pair<Boolean, String> pair = SecretChatApplication
						.isCanConnectAndComment();
				if (pair.first) {
					this.runOnUiThread(new Runnable() {

						public void run() {
							httpUpdateNumber(1);
						}
					});
					// cvType 1 opens the dial popup (type 0) and cvType 3 the agreement popup
					// (type 2). cvType 2 first asks the server through isCanCall whether calling
					// is already paid for.
					if (cvType == 1)
						showPopView(0);
					else if (cvType == 2)
						isCanCall(mJob, true);
					else if (cvType == 3)
						showPopView(2);
				} else {
					Toaster.toast(pair.second);
				}

			} else {

				showPopView();

			}
		} else {
			showPopView();
		}

	}

	/**
	 * 
	 * @param cvType
	 *            意向类型
	 * @return
	 */
	private int getType(int cvType) {
		// Maps cvType to the server's contact type: 1 to 3, 2 to 1 and 3 to 2, with anything else
		// giving 0. For example, isCanCall passes getType(2) and so sends type 1.
		int type = 0;
		if (cvType == 1) {
			// 广场
			type = 3;
		} else if (cvType == 2) {
			// 约你
			type = 1;
		} else if (cvType == 3) {
			// 招聘
			type = 2;
		}
		return type;
	}

	/**
	 * 链接或者分享出现对话框
	 * 
	 * @param isSwitch
	 * @param job
	 */
	@SuppressLint("InflateParams")
	private void showPopView(boolean isSwitch, final Job job,
			boolean isEnoughPay) {
		// Two modes: a forward prompt when isSwitch is true, or a pay-to-call prompt whose button
		// dials when isEnoughPay is true and opens the recharge screen otherwise. With a
		// resume_price of "30" the pay mode reads "￥30/电话沟通一次".
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// Focusable with outside touch and a background drawable set, so tapping outside or
		// pressing back dismisses the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout ln_top = (LinearLayout) v.findViewById(R.id.ln_top);
		Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		TextView tv1 = (TextView) v.findViewById(R.id.tv_title);
		// An empty resume_price counts as 0; any other value must be an integer string.
		int price = TextUtils.isEmpty(job.getResume_price()) ? 0 : Integer.parseInt(job.getResume_price());

		FontUtils.setTextFont(this, tv_price, tv);

		// Forward mode hides the price header and puts the price into the prompt string. Pay mode
		// shows the header with a per-call price.
		if (isSwitch) {
			ln_top.setVisibility(View.GONE);
			tv.setText(getString(R.string.switch_prompt, price));
			btn_ok.setText("确认转发");
		} else {
			ln_top.setVisibility(View.VISIBLE);
			tv_price.setText("￥" + price + "/电话沟通一次");

			tv.setText(getString(R.string.pay_to_connect));
			btn_ok.setText(isEnoughPay ? "立即拨打" : "立即购买");
		}
		tv1.setVisibility(View.GONE);

		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup closes first. Forward mode then fetches the share picture, enough
				// balance re-checks through isCanCall with isShowPop false, and anything else
				// opens the recharge screen.
				popupWindow.dismiss();
				// 进行转发
				if (isSwitch) {
					getSharePic(mListener, tvShare, job);
				} else {
					if (isEnoughPay) {
						isCanCall(job, false);
					} else {
						// 去充值界面
						Intent intent = new Intent(InfoActivity.this,
								ChongzhiActivity.class);
						startActivity(intent);
					}
				}
			}
		});

		// tvShare only supplies the window to attach to; the popup is centred on screen.
		popupWindow.showAtLocation(tvShare, Gravity.CENTER, 0, 0);

	}

	/**
	 * 直接联系中间对话框
	 * 
	 * @param type
	 *            0 或 2
	 */
	@SuppressLint("InflateParams")
	private void showPopView(int type) {
		// type 0 is the dial prompt and type 2 the call-request prompt, which shows the entry
		// price and the agreement tips with their checkbox. startConnect passes only 0 or 2.
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		final Button btn_ok = (Button) v.findViewById(R.id.btn_ok);

		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		CheckBox cb = (CheckBox) v.findViewById(R.id.cb_ok);
		LinearLayout ln_tips = (LinearLayout) v.findViewById(R.id.ln_tips);

		if (type == 0) {
			btn_ok.setText("拨打");
			tv.setText("可直接拨打，请保护好求职者隐私，谢谢。");
		} else if (type == 2) {
			// 在招聘中
			tv.setText(getString(R.string.pay_to_see, mJob.getEntry_price()));
			btn_ok.setText("发送通话请求");
			ln_tips.setVisibility(View.VISIBLE);
		}
		TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
		// The tips link opens the agreement page, filled with the user's name, a masked phone
		// number and today's date in the pattern given.
		tv_tips.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				User user = SecretChatApplication.sUser;
				Intent it = new Intent(InfoActivity.this, WebActivity.class);
				it.putExtra("type", 0);
				it.putExtra("title", "服务协议");
				it.putExtra("contentTitle", "人才推荐服务协议");
				it.putExtra("content1", "企业方：" + user.getName());
				it.putExtra("content2", "联系方式：" + getNewTel(user.getTel()));
				it.putExtra("content3", "合作协议生效日期："
						+ Utils.getDate("" + System.currentTimeMillis(),
								"yyyy年MM月dd日"));
				startActivity(it);
			}

			// Replaces characters at indexes 3 to 6 with '*', so "13812345678" becomes
			// "138****5678"; a number of 3 characters or fewer is returned unchanged.
			private String getNewTel(String tel) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < tel.length(); i++) {
					char c = tel.charAt(i);
					if (i >= 3 && i <= 6) {
						sb.append('*');
					} else {
						sb.append(c);
					}
				}
				return sb.toString();

			}
		});
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		FontUtils.setTextFont(this, tv, tv_tips);
		popupWindow.showAtLocation(tvTouch, Gravity.CENTER, 0, 0);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final boolean isRec = (Boolean) SPUtils.get(
						InfoActivity.this, "isRecommend", false);
				// Only a role-1 user without the recommend flag gets past this check; all others
				// just close the popup.
				if (!isRec && SecretChatApplication.sUser.getRole() == 1) {
					if (type == 0) {
						popupWindow.dismiss();

						// connectCVs is called with isChat false, so its success shows or calls
						// the contact rather than opening chat.
						connectCVs(mJob, getType(cvType), false);
					} else if (type == 1) {
						popupWindow.dismiss();
					} else if (type == 2) {
						// For type 2 the agreement checkbox must be ticked; otherwise the popup
						// stays open and a toast asks for consent.
						if (cb.isChecked()) {
							popupWindow.dismiss();

							String toTel = mJob.getPublisher().getTel();
							if (toTel == null) {
								Toaster.toast("联系人没号码");
							} else {
								connectCVs(mJob, getType(cvType), false);
							}
						} else {
							Toaster.toast("请先同意协议!");
						}
					}

				} else {
					popupWindow.dismiss();
				}
			}
		});
	}

	/**
	 * 无权对话框
	 */
	@SuppressLint("InflateParams")
	private void showPopView() {
		// No-permission notice; both the close button and the OK button only dismiss it.
		View v = LayoutInflater.from(this).inflate(
				R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		tv.setText(getString(R.string.cannot_shoot));
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		FontUtils.setTextFont(this, tv);
		popupWindow.showAtLocation(tvChat, Gravity.CENTER, 0, 0);

		v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Request code that onActivityResult matches before sending the SMS request.
	 */
	protected static final int CODE_TOUCH = 120;

	/**
	 * Acts only on RESULT_OK for CODE_TOUCH with a non-empty tomobile; any other result is
	 * ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == CODE_TOUCH) {
				if (tomobile != null && !tomobile.isEmpty()) {
					httpSMS();
				}
			}
		}
	}

	/** 点击评论内容 */
	private void toComment(final Job job) {
		// createDialog must run first because it rebuilds commentDialog and commentContent, which
		// the lines below use.
		createDialog();
		commentDialog.show();
		commentContent.setHint("评论");
		commentDialog.findViewById(R.id.sumbit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						commentDialog.dismiss();
						// The text is read and trimmed only at submit time. The job, 0 and null go
						// to NetComment, and mCommentListener receives its callback.
						new NetComment(InfoActivity.this,
								commentContent.getText().toString().trim(),
								job, 0, null).setListener(mCommentListener);
					}
				});
	}

	/** 点击评论条目 */
	private void toComment(final Job job, int position) {
		createDialog();
		Commiter commiter = null;

		if (position > (job.getComment().size() - 1)) {
			ListAdapter adapter = lv_comment.getAdapter();
			Comment comment = (Comment) adapter.getItem(position);
			commiter = comment.getCommiter();
		} else {
			commiter = job.getComment().get(position).getCommiter();
		}

		if ("0".equals(commiter.getRole())) {
			// 0为求职者
			commentContent.setHint("回复\t" + commiter.getAnonyname());
		} else {
			commentContent.setHint("回复\t" + commiter.getName()+"\t"+commiter.getUsername());
		}

		final Commiter replyTo = commiter;
		commentDialog.findViewById(R.id.sumbit).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						commentDialog.dismiss();
						new NetComment(InfoActivity.this,
								commentContent.getText().toString().trim(),
								job, 0, replyTo).setListener(mCommentListener);
					}
				});

	}

	/**
	 * show() runs before the window content is replaced, so the dialog has built its own layout
	 * first and R.layout.dialog then takes its place. R.id.comment can only be found after that.
	 */
	private void createDialog() {
		commentDialog = new AlertDialog.Builder(this).create();
		commentDialog.setCanceledOnTouchOutside(true);
		commentDialog.show();
		Window window = commentDialog.getWindow();
		window.setContentView(R.layout.dialog);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Full width, pinned to the bottom and dimmed behind at 0.5, with the soft keyboard
		// requested as always visible.
		params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
		params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		params.dimAmount = 0.5f;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(params);
		commentContent = (EditText) commentDialog.findViewById(R.id.comment);
		commentContent.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Input is not cut off at MAX_LENGTH; a toast only warns. For example, typing
				// characters 100, 101 and 102 within 3 seconds gives a single toast.
				if (s.length() >= MAX_LENGTH) {
					long now = System.currentTimeMillis();
					if (now - lastToast > 3000) {
						Toaster.showShort(InfoActivity.this, "最多能评论"
								+ MAX_LENGTH + "字！");
						lastToast = now;
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * After NetComment reports a comment, the job's id goes out as an ACTION_INFO broadcast.
	 */
	NetComment.CommentListener mCommentListener = new NetComment.CommentListener() {

		@Override
		public void CommentCallback(Job job) {
			refreshPlazaComments(job);
		}
	};

	/**
	 * Sends mJob under ACTION_TOUCH. setPackage limits delivery to receivers in this app's own
	 * package.
	 */
	private void refreshPlazaTouch() {
		Intent intent = new Intent();
		intent.setAction(ACTION_TOUCH);
		intent.setPackage(getPackageName());
		intent.putExtra(JOB, mJob);
		sendBroadcast(intent);
	}

	/**
	 * 刷新直接联系的数量
	 */
	private void refreshTouch() {
		// Relies on the "直接联系 N" text format set in initView: "直接联系 5" splits on the space to 5
		// and becomes "直接联系 6". Text without a space and a number after it throws.
		runOnUiThread(new Runnable() {
			public void run() {
				int number = Integer
						.parseInt(tvTouch.getText().toString().trim()
								.split(" ")[1]);
				number = number + 1;
				tvTouch.setText("直接联系 " + number);
			}
		});
	}

	/**
	 * Carries only the job id under "id", unlike ACTION_TOUCH, which carries the whole job.
	 */
	private void refreshPlazaComments(Job job) {
		Intent intent = new Intent();
		intent.setAction(ACTION_INFO);
		intent.setPackage(getPackageName());
		intent.putExtra("id", job.getId());
		sendBroadcast(intent);
	}

	private void refreshPlazaChat(Job job) {
		Intent intent = new Intent();
		intent.setAction(ACTION_CHAT);
		intent.setPackage(getPackageName());
		intent.putExtra(JOB, job);
		sendBroadcast(intent);
	}

	/**
	 * 刷新
	 * 
	 * @param job
	 */
	private void refreshChat(final Job job) {
		runOnUiThread(new Runnable() {
			public void run() {
				String chat = tvChat.getText().toString().trim();
				int number = Integer.parseInt(chat);
				number = number + 1;
				tvChat.setText(number + "");
			}
		});
	}

	/**
	 * 获取联系人
	 *
	 * @param job
	 */
	private void callme(final Job job) {
		Publisher publisher = job.getPublisher();

		if (job.getContact_info().equals(
				SecretChatApplication.sUser.getTel())) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(
							InfoActivity.this,
							getResources().getString(
									R.string.Cant_chat_with_yourself),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			job.getContact_info();
		}
	}

	private void onChat(final Job job) {
		Publisher publisher = job.getPublisher();
		if (publisher == null) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(
							InfoActivity.this,
							getResources().getString(
									R.string.Cant_chat_with_yourself),
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			job.getContact_info();
		}
	}

	/**
	 * Maps the three tab header ids to flags 0, 1 and 2; clicks from other views are ignored.
	 */
	public void MyClick(View v) {
		switch (v.getId()) {
		case R.id.tv_work_bg:

			setViewVisbility(0);

			break;
		case R.id.tv_pro_exp:

			setViewVisbility(1);
			break;
		case R.id.tv_comment:

			setViewVisbility(2);
			break;

		default:
			break;
		}

	}

	/**
	 * Shows exactly one of the work, project and comment sections for flags 0 to 2, then recolours
	 * the tabs. Any other flag leaves the sections unchanged.
	 */
	private void setViewVisbility(int flag) {

		if (flag == 0) {
			ln_work_bg.setVisibility(View.VISIBLE);
			ln_comments.setVisibility(View.GONE);
			ln_pro.setVisibility(View.GONE);
		} else if (flag == 1) {
			ln_work_bg.setVisibility(View.GONE);
			ln_comments.setVisibility(View.GONE);
			ln_pro.setVisibility(View.VISIBLE);
		} else if (flag == 2) {
			ln_work_bg.setVisibility(View.GONE);
			ln_comments.setVisibility(View.VISIBLE);
			ln_pro.setVisibility(View.GONE);
		}
		setCurrentTag(flag);

	}

	/**
	 * Gives the tab at the given index the highlight colour and the other two the normal colour.
	 * The index has to be within 0 to 2, because the loop always touches three entries of tv_tags.
	 */
	void setCurrentTag(int tag) {
		for (int i = 0; i < 3; i++) {
			if (i == tag)
				tv_tags[i].setTextColor(getResources().getColor(
						R.color.btn_blue_normal));
			else
				tv_tags[i]
						.setTextColor(getResources().getColor(R.color.item_text_color));
		}
	}

	/**
	 * Looks up the views, fills them from the job and picks the panels for cvType. Many fields
	 * that initEvent, getProExp and the contact paths use are assigned only here.
	 */
	private void initView(final Job job) {
		Button btn_chat = (Button) findViewById(R.id.btn_chat);
		Button btn_connect = (Button) findViewById(R.id.btn_connect);
		// The bottom chat and connect buttons call startChat and startConnect directly, without
		// the isEntry check that tvChat and tvTouch apply.
		btn_chat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startChat();
			}
		});
		btn_connect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startConnect();
			}
		});

		vs2 = findViewById(R.id.vs2);
		vs1 = findViewById(R.id.vs1);
		vs1.setVisibility(View.VISIBLE);
		vs2.setVisibility(View.GONE);

		ln_connect_team = (LinearLayout) findViewById(R.id.ln_connect_team);
		home_ll = (LinearLayout) findViewById(R.id.home_ll);
		tv_deadtime = (TextView) findViewById(R.id.tv_deadtime);

		// setLinks uses home_ll and mJob, so it has to come after home_ll is found above.
		setLinks();
		ImageView yinzhang_iv = (ImageView) findViewById(R.id.yinzhang_iv);

		ln_pro = (LinearLayout) findViewById(R.id.ln_pro);
		ln_work_bg = (LinearLayout) findViewById(R.id.ln_work_bg);
		lv_pro = (ExpandableHeightListView) findViewById(R.id.lv_pro);
		ln_comments = (LinearLayout) findViewById(R.id.ln_comments);

		tv_pro = (TextView) findViewById(R.id.tv_pro);

		tv_work_bg = (TextView) findViewById(R.id.tv_work_bg);
		tv_pro_exp = (TextView) findViewById(R.id.tv_pro_exp);

		tv_comment = (TextView) findViewById(R.id.tv_comment);

		tv_tags = new TextView[] { tv_work_bg, tv_pro_exp, tv_comment };

		// The page opens on the work-history tab, and this call also colours the tab headers.
		setViewVisbility(0);

		// The copy-all item copies tvDesc's trimmed text; ID_UP is the only action id handled.
		ActionItem prevItem = new ActionItem(ID_UP, "复制全部");
		quickAction = new QuickAction(this, QuickAction.VERTICAL);
		quickAction.addActionItem(prevItem);

		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				ActionItem actionItem = quickAction.getActionItem(pos);
				if (actionId == ID_UP) {
					// 复制全部
					Utils.copy(tvDesc.getText().toString().trim(),
							InfoActivity.this);
				}
			}
		});
		titleTv = (TextView) findViewById(R.id.info_title_tv);
		final Publisher publisher = job.getPublisher();
		lv_pro = (ExpandableHeightListView) findViewById(R.id.lv_pro);
		lv_pro.setExpanded(true);

		mAvatarView = (CircleImageView) findViewById(R.id.avatarView);
		tvChat = (TextView) findViewById(R.id.tvChat);
		tvShare = (TextView) findViewById(R.id.tvShare);
		TextView mTvName = (TextView) findViewById(R.id.tvName);
		TextView tvSomeone = (TextView) findViewById(R.id.tvSomeone);
		tvDesc = (TextView) findViewById(R.id.tvDesc);
		// An about text that is empty after trimming hides the description view.
		if ("".equals(job.getAbout().trim())) {
			tvDesc.setVisibility(View.GONE);
		} else {
			tvDesc.setText(job.getAbout().trim() + "");
			tvDesc.setVisibility(View.VISIBLE);
		}
		TextView tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvLocation.setText(job.getCity());
		TextView tvMoney = (TextView) findViewById(R.id.tvMoney);
		tvMoney.setText(job.getWage());
		TextView tvClock = (TextView) findViewById(R.id.tvClock);
		tvClock.setText(job.getYears());
		TextView tvSkill = (TextView) findViewById(R.id.tvSkill);
		tvSkill.setText(job.getJob() + "");
		TextView tvJob = (TextView) findViewById(R.id.tvJob);
		tvJob.setText(job.getJob());
		tvSun = (TextView) findViewById(R.id.tvSun);
		tvSun.setText(job.getClicknum() + "");
		tvShare.setText(job.getSharenum());
		// The comment count is the size of the job's own comment list, and 0 when that list is
		// null or empty.
		List<Comment> comments = job.getComment();
		tvComments = (TextView) findViewById(R.id.tvComments);
		if (comments != null && comments.size() > 0) {
			tvComments.setText(comments.size() + "");
		} else {
			tvComments.setText("0");
		}
		mGridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
		mGridView.setExpanded(true);
		String imageUrl = job.getImage();
		// Images come as one comma-separated string, so "a.jpg,b.jpg" fills two cells. An empty
		// string, or the value "image", hides the grid.
		List<String> datas = Arrays.asList(imageUrl.split(","));
		if ((datas != null) && (imageUrl.isEmpty()) || "image".equals(imageUrl)) {
			mGridView.setVisibility(View.GONE);
		} else {
			mGridView.setAdapter(new CommonAdapter<String>(this, datas,
					R.layout.item_imageview) {

				@Override
				public void convert(ViewHolder holder, String t) {
					holder.setImageURL(R.id.iv_show, t);
				}
			});
			mGridView.setVisibility(View.VISIBLE);
		}

		tvTouch = (TextView) findViewById(R.id.tvTouch);
		// The collect and praise views get their starting state from the job's is_collect and
		// is_praise values.
		mListener.initCollectInfo(findViewById(R.id.id_info_collect), job.getIs_collect());
		mListener.initPraiseInfo(findViewById(R.id.id_info_praise_ll), job.getIs_praise());

		// Name, avatar, chat count, contact count and tomobile are filled only when a publisher
		// exists; otherwise they keep their layout defaults.
		if (publisher != null) {
			String headUrl = publisher.getHead();
			tvSomeone.setText(job.getUsername() + "推荐");
			mTvName.setText(job.getResume_code());
			if (headUrl != null && !headUrl.isEmpty()) {
				// The avatar URL is the client's base URL followed by "app" and the head path; an
				// empty or null path falls back to a bundled icon.
				ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + headUrl,
						mAvatarView, AppConstants.cacheImage());
			} else {
				mAvatarView.setImageResource(com.afun.zxinglib.R.drawable.ic_launcher);
			}
			String sex = job.getSex();
			// Only "1" picks the boy icon; any other value, including null, gets the girl icon.
			if ("1".equals(sex)) {// 男
				mTvName.setCompoundDrawables(null, null, PlazaAdapter.mBoyIcon,
						null);
			} else {
				mTvName.setCompoundDrawables(null, null,
						PlazaAdapter.mGirlIcon, null);
			}

			tvChat.setText(publisher.getCnumber());
			// This "直接联系 N" format is what refreshTouch later splits on the space.
			tvTouch.setText("直接联系 " + publisher.getLxnumber());
			tomobile = publisher.getTel();
		}

		// 交赛费是否可靠(求职者)
		LinearLayout ln_in_pay = (LinearLayout) findViewById(R.id.ln_in_pay);
		// 付费查看（企业）
		RelativeLayout rl_pay_look = (RelativeLayout) findViewById(R.id.rl_pay_look);
		LinearLayout ln_switch_send = (LinearLayout) findViewById(R.id.ln_switch_send);
		TextView tv_rec = (TextView) findViewById(R.id.tv_rec);
		TextView tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		TextView tv_in_pay = (TextView) findViewById(R.id.tv_in_pay);
		TextView tv_get_money = (TextView) findViewById(R.id.tv_get_money);
		// cvType 1 shows the free-resume forward row, 2 the pay-to-view price and 3 the entry
		// price. Only 1 and 2 read remind_time for the remaining-days label, which parseInt
		// requires to be numeric.
		if (cvType == 1) {
			// 广场
			ln_in_pay.setVisibility(View.GONE);
			rl_pay_look.setVisibility(View.GONE);
			ln_switch_send.setVisibility(View.VISIBLE);
			tv_rec.setText("  免费简历");
			tv_get_money.setVisibility(View.GONE);
			if (Integer.parseInt(job.getRemind_time()) > 0) {
				tv_deadtime.setText("剩余" + job.getRemind_time() + "天");
				tv_deadtime.setVisibility(View.VISIBLE);
			}

		} else if (cvType == 2) {
			// 约你
			ln_in_pay.setVisibility(View.GONE);
			rl_pay_look.setVisibility(View.VISIBLE);
			ln_switch_send.setVisibility(View.GONE);
			tv_pay_money.setText("￥" + job.getResume_price());
			if (Integer.parseInt(job.getRemind_time()) > 0) {
				tv_deadtime.setText("剩余" + job.getRemind_time() + "天");
				tv_deadtime.setVisibility(View.VISIBLE);
			}
		} else if (cvType == 3) {
			// 招聘
			ln_in_pay.setVisibility(View.VISIBLE);
			rl_pay_look.setVisibility(View.GONE);
			ln_switch_send.setVisibility(View.GONE);
			tv_in_pay.setText(" " + job.getEntry_price() + " ");
			// 招聘 不需要显示剩余天数
		}
		// Same rule as isEntry. An entered entry shows the stamp and makes the deadline INVISIBLE,
		// which keeps its space; a running one shows the deadline and removes the stamp.
		if (cvType == 1 || cvType == 2) {
			// 广场 、约你
			String time = job.getRemind_time();
			int mRemind = Integer.parseInt(time);
			if (mRemind <= 0) {
				// 已经入住
				tv_deadtime.setVisibility(View.INVISIBLE);
				yinzhang_iv.setVisibility(View.VISIBLE);

			} else {
				// 没入住
				tv_deadtime.setVisibility(View.VISIBLE);
				yinzhang_iv.setVisibility(View.GONE);

			}

		} else if (cvType == 3) {
			// 招聘
			tv_deadtime.setVisibility(View.INVISIBLE);

			if (job.getIs_entry().equals("1")) {
				// 已经入住
				yinzhang_iv.setVisibility(View.VISIBLE);
			} else {
				// 如果没有入住
				yinzhang_iv.setVisibility(View.GONE);
			}
		}

		FontUtils.setTextFont(this,
				// textViews
				titleTv,
				// 姓名

				mTvName,

				tvSomeone,
				// 聊聊
				tvChat,
				// 分享
				tvShare, tvSun, tvComments,
				// 描述：
				(TextView) findViewById(R.id.tvDesc),
				// 城市
				(TextView) findViewById(R.id.tvLocation),
				// 期望工资
				(TextView) findViewById(R.id.tvMoney),
				// 联系：
				tvTouch,
				// 年限
				(TextView) findViewById(R.id.tvClock),
				// 工种：
				(TextView) findViewById(R.id.tvSkill),
				// 职种
				(TextView) findViewById(R.id.tvJob),
				// 推荐
				tv_rec);

	}

	/**
	 * Adds one tappable label per project link to the tag layout. Each label is 70dp wide, and
	 * each tap opens its own link.
	 */
	private void setLinks() {

		TagLayout mylink = (TagLayout) findViewById(R.id.ln_mylink);

		LinearLayout.LayoutParams ln_params = new LinearLayout.LayoutParams((int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources()
						.getDisplayMetrics()), LinearLayout.LayoutParams.WRAP_CONTENT);

		// setMargins takes pixels, so these margins do not scale with screen density, unlike the
		// 70dp width.
		ln_params.setMargins(5, 15, 5, 15);

		List<ProjectLink> listLink = mJob.getProject_link();

		// A null list hides the links area, while an empty list shows it with no labels.
		if (listLink != null) {
			home_ll.setVisibility(View.VISIBLE);
			for (int i = 0; i < listLink.size(); i++) {
				// Each iteration captures its own final link, so every label opens the link that
				// matches it.
				final String link = listLink.get(i).getLink();

				TextView child = (TextView) getLayoutInflater().inflate(
						R.layout.item_mylink, null);
				child.setText(listLink.get(i).getName());

				child.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openLink(link);
					}
				});

				FontUtils.setTextFont(this, child);
				mylink.addView(child, ln_params);
			}
		} else {
			home_ll.setVisibility(View.GONE);
		}
	}

	void openLink(String url) {
		if (url != null && (url.startsWith("http") || url.startsWith("www"))) {
			Uri uri = Uri.parse(url.startsWith("www") ? "http://" + url : url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		} else {
			Toaster.toast("链接错误或不存在");
		}
	}

	/**
	 * Reports one contact action to the server: type 1 comes from startConnect and type 2 from
	 * startChat. Nothing is sent when Utils.getUser returns null, and the reply does not change
	 * the UI.
	 */
	private void httpUpdateNumber(final int type) {
		User user = Utils.getUser();
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("touid", mJob.getPublisher().getId());
			params.put("torole", mJob.getPublisher().getRole());
			params.put("type", type);

			SecretChatRestClient.post("app/new/number2.php", params,
					new SecretChatBaseJsonHttpResponseHandler<String, String>( ) {
						public void onStartParse(String rawJsonData) {
							super.onStartParse(rawJsonData);
						}

						@Override
						public void onSuccess(JsonRet<String> ret) {
						}

						@Override
						public void onFailure(JsonRet<String> ret) {
							Integer code = ret.getCode();
							code.intValue();
						}

						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<String>>() {
							}.getType();
						}

						@Override
						public Type getErrorType() {
							return new TypeToken<JsonRet<String>>() {
							}.getType();
						}

						@Override
						public void OnError(String error) {
							super.OnError(error);
						}
					});
		}
	}

	// 点击
	public void httpGetHotCount(final Job job) {
		// Reports a view of this job; only a successful reply triggers the ACTION_HOT broadcast
		// with the job id.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("id", job.getId());

		SecretChatRestClient.post("app/info/jobclick.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> ret) {
						sendBroast(job.getId());
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}

	/**
	 * Posts tomobile, the publisher number saved in initView, with the usual authentication
	 * parameters.
	 */
	private void httpSMS() {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("tomobile", tomobile);

		SecretChatRestClient.post("app/new/sms.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> ret) {
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Integer code = ret.getCode();
						if (code == 1) {
							Toaster.showShort(InfoActivity.this, "发送成功");
							refreshTouch();
							refreshPlazaTouch();
						} else if (code == -2) {
							Toaster.showShort(InfoActivity.this, "联系次数超过限制次数!");
						}
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}

	/**
	 * Registers the contact with the server, then either opens chat or reveals the contact.
	 * contact_role is fixed at 0, and the job must have a publisher, whose tel becomes
	 * contact_tel.
	 */
	public void connectCVs(final Job job, int type, boolean isChat) {
		final User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("contact_tel", job.getPublisher().getTel());
		params.put("contact_role", 0);
		params.put("pid", job.getId());
		params.put("type", type);
		params.put("is_request", isChat ? 1 : 0);
		// type=1约你2招你3广场

		SecretChatRestClient.post("app/square/contact.php",
				params,
				new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
						Log.d("fancy", "联系简历:" + rawJsonData);
					}

					public Type getRightType() {
						return new TypeToken<JsonRet<HashMap<String, Object>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						Log.i("fancy", "联系简历成功!");
						// Chat mode opens the chat screen using mJob's publisher rather than the
						// job argument; every caller here passes mJob.
						if (isChat) {
							CCPAppManager.startChattingAction(InfoActivity.this,
									mJob.getPublisher().getTel(), mJob
											.getPublisher().getUsername(), true);
						} else {
							// Concatenating with "" turns a missing contact_id into the text
							// "null" instead of throwing.
							String contact_id = "" + ret.getData().get("contact_id");
							// cvType 3 starts a call request between the two numbers and passes
							// contact_id; the other types show contact_info in a large dialog.
							if (cvType == 3) {
								// 招聘
								String toTel = job.getPublisher().getTel();
								String tel = user.getTel();
								CCPAppManager.callRequest(tel, toTel,
										user.getName(), job.getPublisher()
												.getUsername(), job.getId(),
										job.getResume_code(), "求职者",
										job.getContact_info(),contact_id);
							} else {
								Utils.showEditTextBigDialog(InfoActivity.this,
										job.getContact_info());
							}
						}

					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Log.e("fancy", ret.getMessage());
					}

					@Override
					public void OnError(String error) {
						super.OnError(error);
					}
				});
	}

	// 判断是否可以拨打
	public void isCanCall(final Job job, final boolean isShowPop) {
		// Asks the server whether this job's contact is already paid for. Success means calling is
		// allowed; failure leads either to the pay popup or to payment.
		final User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", job.getId());

		// The waiting dialog is dismissed in the success, failure and error callbacks alike.
		DialogTools.showWaittingDialog(InfoActivity.this);
		SecretChatRestClient.post("app/square/iscancall.php",
				params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
						Log.d("fancy", "能否拨打:" + rawJsonData);
					}

					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();

					}

					@Override
					public void onSuccess(JsonRet<String> ret) {
						DialogTools.dismissDialog();
						Log.i("fancy", "能拨打!");
						// When isShowPop is true the popup offers dialling. Otherwise the contact
						// request goes straight out with getType(2), which is type 1.
						if (isShowPop) {
							showPopView(false, job, true);
						} else {
							connectCVs(job, getType(2), false);
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						DialogTools.dismissDialog();
						Log.e("fancy", ret.getMessage());
						// With isShowPop the popup's button depends on the local balance check;
						// without it, payment starts at once through getPaySignInfo.
						if (isShowPop) {
							showPopView(false, job, isEnoughToPay(job));
						} else {
							getPaySignInfo(job);
						}
					}

					@Override
					public void OnError(String error) {
						super.OnError(error);
						DialogTools.dismissDialog();
					}
				});
	}

	/**
	 * 判断余额是否足够
	 */
	private boolean isEnoughToPay(Job job) {
		// 获取自己的余额
		String balance = (String) SPUtils.get(this, "user_money", "");
		// Compares the cached "user_money" balance with resume_price, treating an empty balance as
		// 0. The check is strict, so a balance of "30" against a price of "30" is not enough,
		// while "31" is.
		int money = 0;
		if (!balance.equals("")) {
			money = Integer.parseInt(balance);
		}

		// 获取支付的价格
		int entryPrice = Integer.parseInt(job.getResume_price());
		if (money > entryPrice) {
			return true;
		}
		return false;
	}

	/**
	 * 通过接口获取支付的相关信息并生成订单
	 * 
	 * @param job
	 */
	private void getPaySignInfo(final Job job) {
		// First of two payment posts, with postaction 1 and the resume price as money. A non-null
		// data map in its reply is handed to getPaySignInfo2.
		final User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("postaction", 1);
		params.put("jobid", job.getId());
		params.put("money",
				Integer.parseInt("" + job.getResume_price()));
		params.put("type", 1);

		DialogTools.showWaittingDialog(InfoActivity.this);
		SecretChatRestClient.post("app/balance/index2.php", params,
				new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {

						DialogTools.dismissDialog();
						HashMap<String, Object> entity = ret.getData();
						if (entity != null) {
							getPaySignInfo2(job, entity);
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.toast(ret.getMessage());
						DialogTools.dismissDialog();
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<HashMap<String, Object>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public void OnError(String error) {
						super.OnError(error);
						DialogTools.dismissDialog();
					}

				});
	}

	/**
	 * Second payment post, with postaction 3 and the out_trade_no from the first reply. On success
	 * it caches the returned balance and reopens the pay popup in dial mode.
	 */
	private void getPaySignInfo2(final Job job,
			final HashMap<String, Object> entity) {
		final User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("postaction", 3);
		params.put("jobid", job.getId());
		params.put("type", 1);
		params.put("out_trade_no", "" + entity.get("out_trade_no"));
		params.put("is_share", 0);

		DialogTools.showWaittingDialog(InfoActivity.this);
		SecretChatRestClient.post("app/balance/index2.php", params,
				new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
					@Override
					public void onStartParse(String rawJsonData) {
						Log.i("fancy", "index2提示:" + rawJsonData);
						super.onStartParse(rawJsonData);
					}

					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						DialogTools.dismissDialog();
						HashMap<String, Object> entity = ret.getData();
						if (entity != null) {
							Toaster.toastLong("付费成功,您现在可以直接拨打!");
							// Stores the server's balance as text, so later isEnoughToPay checks
							// parse it; a missing balance would be stored as "null".
							SPUtils.put(InfoActivity.this, "user_money", ""
									+ entity.get("balance"));
							showPopView(false, job, true);
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.toast(ret.getMessage());
						DialogTools.dismissDialog();
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<HashMap<String, Object>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

					@Override
					public void OnError(String error) {
						super.OnError(error);
						DialogTools.dismissDialog();
					}

				});
	}

	/**
	 * 从服务器获取图片
	 * 
	 * @param mListener
	 *            sharnum+1
	 * @param v
	 * @param job
	 */
	private void getSharePic(final PlazaListener mListener, final View v,
			final Job job) {
		// Asks the server for the resume image, saves it under "<job id>.jpg", then opens sharing
		// for the job anchored at v.
		final User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("role", user.getRole());
		params.put("pid", job.getId());

		DialogTools.showWaittingDialog(InfoActivity.this);
		SecretChatRestClient.post("app/square/getresumepic.php", params,
				new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						
						DialogTools.closeWaittingDialog();
						// Concatenating with "" turns a missing resume_img into the text "null"
						// rather than throwing here.
						final String path = ""
								+ ret.getData().get("resume_img");
						// Picasso's get() loads synchronously, so the download runs on a new
						// thread. Any exception there is only printed, so no share opens.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Uri uri = Uri.parse(path);
									Bitmap bm = Picasso.with(InfoActivity.this).load(uri).get();
									Utils.saveBitmapToFile(bm, job
											.getId()
											+ ".jpg");
									// prepare() gives this worker thread a message queue before
									// shareAll runs on it. loop() does not return until that
									// looper quits, so the thread keeps running afterwards.
									Looper.prepare();
									new UMSharePlatform(InfoActivity.this)
											.shareAll(job, 1, v);
									Looper.loop();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}).start();

					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.toast(ret.getMessage() + "");
						DialogTools.closeWaittingDialog();
					}

					@Override
					public void OnError(String error) {
						super.OnError(error);
						DialogTools.closeWaittingDialog();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onResponse() {
						super.onResponse();
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<HashMap<String, Object>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}
				});
	}

	/**
	 * Creates the base directory if needed, then deletes any file already at that name and returns
	 * the path; nothing is written here, so the caller has to write the bitmap.
	 */
	public static File saveBitmapToFile(Bitmap b, String name) {
		String dirpath = AppConstants.Config.BASE_FILE_PATH;
		File dir = new File(dirpath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(dirpath + name);
		if (f.exists()) {
			f.delete();
		}
		return f;
	}

	private void download(Uri url, final String name, final Job job, final View v) {
		Target target = new Target() {

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				if (pd == null) {
					pd = new ProgressDialog(InfoActivity.this);
				}
				pd.setMessage("简历生成中,请稍候..");
				pd.show();
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap,
					com.squareup.picasso.Picasso.LoadedFrom from) {
				File dcimFile = saveBitmapToFile(bitmap, name);
				try {
					FileOutputStream ostream = new FileOutputStream(dcimFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
					ostream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

				dismissPostingDialog();
				Toaster.toast("简历已生成,点击可以转发!");
				new UMSharePlatform(InfoActivity.this).shareAll(job, 1, v);

			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				dismissPostingDialog();
				Toaster.toast("简历生成失败,请稍候再试!");
			}
		};

		Picasso.with(this).load(url).into(target);

	}

	ProgressDialog pd = null;

	private void dismissPostingDialog() {
		if (!isFinishing() && pd != null) {
			pd.dismiss();
			pd = null;
		}
	}

	/**
	 * ACTION_HOT carries only the job id under "jobId" and is limited to this app's package.
	 */
	private void sendBroast(String jobId) {
		Intent intent = new Intent();
		intent.setAction(ACTION_HOT);
		intent.setPackage(getPackageName());
		intent.putExtra("jobId", jobId);
		sendBroadcast(intent);
	}
}
