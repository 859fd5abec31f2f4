/*
 * Shows a paged list of job posts from either a keyword search or the people the current user has
 * contacted, chosen by the isSearch intent extra, and drives contacting, chatting and sharing from
 * each row. Both loaders share pageIndex, isLastPage and the SwipeRefreshLayout spinner.
 * Pull-to-refresh restarts from page 0, and scrolling to the bottom fetches the next search page.
 * Adapter callbacks go to startConnect, startChat or a share path. For role 1 users without the
 * isRecommend flag, these log the action with httpUpdateNumber and then pass through popups, the
 * iscancall check, a two-step balance payment and finally connectCVs.
 */
package com.example.secretchat.ui.plaza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.PlazaAdapter;
import com.example.secretchat.adapter.PlazaAdapter.OnTouchListener;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Plaza;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.interfaces.PlazaListener;
import com.example.secretchat.ui.ChongzhiActivity;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.ui.WebActivity;
import com.example.secretchat.ui.plaza.share.UMSharePlatform;
import com.example.secretchat.utils.DialogTools;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Picasso.LoadedFrom;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class NewSearchResultActivity extends SwipeBackActivity{
	private ListView mListView;
	private PlazaAdapter mPlazaAdapter;
	/**
	 * Zero-based page sent as the page parameter of the search; it is reset to 0 on refresh and
	 * advanced only after a full page arrives.
	 */
	private int pageIndex = 0;
	/**
	 * Page size sent with each search and used as the full-page threshold: a reply with 10 or more
	 * jobs advances pageIndex, and fewer marks the last page.
	 */
	private final int PAGE_SIZE = 10;
	private SwipeRefreshLayout swipe;
	/**
	 * Set once a page shorter than PAGE_SIZE arrives; while it is true the loaders send no request
	 * and only show a no-more-data toast, until a refresh clears it.
	 */
	private boolean isLastPage = false;
	private TextView empty;
	private String keyword;
	/**
	 * Time in ms of the last no-more-data toast in search mode, so the toast appears at most once
	 * per 2500 ms while the user keeps scrolling at the end.
	 */
	private long lastToast = 0;
	Activity mContext;
	ImageView commom_back_iv;
	PlazaListener mListener;
	boolean isSearch = true;//true是收索 ，false集合我联系的人
	ProgressDialog pd = null;
	/**
	 * Holds the popup shown by whichever showPopView overload ran last; each overload replaces it,
	 * so every close and ok handler dismisses the most recently created popup.
	 */
	PopupWindow popupWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android requires window features to be requested before the content view is set, so this
		// call must stay ahead of setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.new_activity_search_result);
		mContext = NewSearchResultActivity.this;
		commom_back_iv = (ImageView)findViewById(R.id.commom_back_iv);
		
		mListener = new PlazaListener(mContext,0);
		mListener.setACTION("REFRESH_PRAISE_COLLECT_QIU");
		// Defaults to search mode when the extra is missing; the keyword is read only in that
		// mode, so in contacts mode it stays null and the scroll listener never pages.
		isSearch = getIntent().getBooleanExtra("isSearch", true);
		if (isSearch) {
			keyword = getIntent().getStringExtra("keyword");
		}
		// init must run before initListner because the listeners are attached to mListView and
		// swipe, which init looks up.
		init();
		initListner();
		TextView tvTitle = (TextView) findViewById(R.id.search_result_title_tv);
		if (isSearch) {
			tvTitle.setText("搜索结果");
			// The first load passes isRefresh true to reset paging, and istoast true so that a
			// missing keyword shows a prompt instead of sending a request.
			searchSquare(true,true);
		}else {
			tvTitle.setText("我联系的人");
			getMyConnect(true, true);
		}
		
	}
	
	/**
	 * Handles a row's chat button. It compares the signed-in user's phone with the publisher's to
	 * block self-contact, then lets only role 1 users who are not flagged isRecommend in SPUtils
	 * proceed; everyone else gets the generic cannot-contact popup. Proceeding logs the contact as
	 * type 2 through httpUpdateNumber and calls connectCVs with isChat true, whose success opens
	 * the chat screen.
	 */
	private void startChat(Job mJob){
		boolean isEnterprice = false;
		String tel = SecretChatApplication.sUser.getTel();
		if(tel.equals(mJob.getPublisher().getTel())){
			Toaster.toast("不能联系自己哦!");
		}else{
			boolean isRec = (Boolean)SPUtils.get(mContext, "isRecommend", false);
			if(Utils.getRole()==1){
				isEnterprice = true;
			}
			if(isEnterprice){
				if(!isRec){
					// runOnUiThread runs the Runnable at once when already on the UI thread and
					// queues it otherwise; the logging request's reply is not used by the steps
					// below.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							httpUpdateNumber(mJob,2);
						}
					});
					// The job's type string is parsed as the resume type and mapped through
					// getType; a non-numeric type throws NumberFormatException.
					connectCVs(mJob,getType(Integer.parseInt(mJob.getType())),true);
				}else{
					showPopView();
				}
				
			}else{
				showPopView();
			}
			
		}
	}
	
	
	/**
	 * Handles a row's contact button. Here self-contact is detected against the job's contact_info
	 * rather than the publisher's phone as in startChat. Role 1 users without the isRecommend flag
	 * log the action as type 1 and then branch on resume type: 1 opens the direct-call popup, 2
	 * asks the server whether a call is already paid for, 3 opens the agreement popup that sends a
	 * call request, and any other type only logs. All other users get the cannot-contact popup.
	 */
	private void startConnect(Job mJob) {
		String tel = SecretChatApplication.sUser.getTel();
		if(tel.equals(mJob.getContact_info())){
			Toaster.toast("不能联系自己哦!");
		}else{
			int cvType = Integer.parseInt(mJob.getType());
			if(Utils.getRole()==1){
				boolean isRec = (Boolean)SPUtils.get(mContext, "isRecommend", false);
				if(!isRec){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							httpUpdateNumber(mJob,1);
						}
					});
					if(cvType==1){
						showPopView(0,mJob);
					}else if(cvType==2){
						isCanCall(mJob,true);
					}else if(cvType==3){
						showPopView(2,mJob);
					}
				}else{
					showPopView();
				}
			}else{
				showPopView();
			}
			
		}
	}
	/**
	 * Pay-or-share popup. With isSwitch true it hides the price row, and its ok button starts
	 * getSharePic. Otherwise it shows the resume price per call, and the ok button either repeats
	 * isCanCall without a popup when isEnoughPay is true, or opens ChongzhiActivity to top up. For
	 * example, price "30" with isEnoughPay false shows ￥30 per call and a buy-now button.
	 */
	@SuppressLint("InflateParams")
	private void showPopView(boolean isSwitch,final Job job,boolean isEnoughPay){

		View v = LayoutInflater.from(this).inflate(R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so the outside-touchable flag takes effect and a tap
		// outside closes the popup on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout ln_top = (LinearLayout)v.findViewById(R.id.ln_top);
		Button btn_ok = (Button)v.findViewById(R.id.btn_ok);
		ImageButton btn_close = (ImageButton)v.findViewById(R.id.btn_close);
		TextView tv_price = (TextView)v.findViewById(R.id.tv_price);
		TextView tv = (TextView)v.findViewById(R.id.tv1);
		TextView tv1 = (TextView)v.findViewById(R.id.tv_title);

		// An empty resume price counts as 0; Integer.parseInt throws on any other non-numeric one.
		int price = TextUtils.isEmpty(job.getResume_price()) ? 0 : Integer.parseInt(job.getResume_price());
		FontUtils.setTextFont(this, tv_price,tv);
		if(isSwitch){
			ln_top.setVisibility(View.GONE);
			tv.setText(getString(R.string.switch_prompt,price));
			btn_ok.setText("确认转发");
		}else{
			ln_top.setVisibility(View.VISIBLE);
			tv_price.setText("￥"+price+"/电话沟通一次");
			tv.setText(getString(R.string.pay_to_connect));
			btn_ok.setText(isEnoughPay?"立即拨打":"立即购买");
		}
		tv1.setVisibility(View.GONE);
		
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				if(isSwitch){
					getSharePic(mListener, commom_back_iv, job);
				}else{
					if(isEnoughPay){
						isCanCall(job,false);
					}else{
						Intent intent = new Intent(mContext,ChongzhiActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		// The back icon is used only as the anchor for a window token; Gravity.CENTER with zero
		// offsets centers the popup on screen.
		popupWindow.showAtLocation(commom_back_iv, Gravity.CENTER, 0, 0);
	}
	
	
	/**
	 * Contact popup for a known resume type: type 0 is the direct-call variant, and type 2 shows
	 * the entry price and the agreement checkbox row; for other values the layout's default texts
	 * stay. The ok handler rechecks isRecommend and role at click time. For role 1 users without
	 * the flag it calls connectCVs with isChat false, and in the type 2 case it requires the
	 * checkbox first.
	 */
	@SuppressLint("InflateParams")
	private void showPopView(final int type,final Job mJob){

		View v = LayoutInflater.from(this).inflate(R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		Button btn_ok = (Button)v.findViewById(R.id.btn_ok);
		TextView tv_title = (TextView)v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		TextView tv = (TextView)v.findViewById(R.id.tv1);
		final CheckBox cb = (CheckBox)v.findViewById(R.id.cb_ok);
		LinearLayout ln_tips = (LinearLayout)v.findViewById(R.id.ln_tips);
		if(type==0){
			btn_ok.setText("拨打");
			tv.setText("可直接拨打，请保护好求职者隐私，谢谢。");
		}else if(type==2){
			tv.setText(getString(R.string.pay_to_see,mJob.getEntry_price()));
			btn_ok.setText("发送通话请求");
			ln_tips.setVisibility(View.VISIBLE);
		}
		TextView tv_tips = (TextView)v.findViewById(R.id.tv_tips);
		// Opens the service agreement page filled with the user's name, a masked phone and today's
		// date formatted by Utils.getDate.
		tv_tips.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				User user = SecretChatApplication.sUser;
				Intent it = new Intent(mContext,WebActivity.class);
				it.putExtra("type", 0);
				it.putExtra("title", "服务协议");
				it.putExtra("contentTitle", "人才推荐服务协议");
				it.putExtra("content1", "企业方："+user.getName());
				it.putExtra("content2", "联系方式："+getNewTel(user.getTel()));
				it.putExtra("content3", "合作协议生效日期："+Utils.getDate(System.currentTimeMillis()+"", "yyyy年MM月dd日"));
				startActivity(it);
			}
			// Replaces the characters at indices 3 to 6 with asterisks and keeps the rest, so
			// 12345678901 becomes 123****8901; a string of three characters or fewer comes back
			// unchanged.
			private String getNewTel(String tel) {
				StringBuilder sb = new StringBuilder();
				for(int i = 0;i < tel.length();i++){
					char c = tel.charAt(i);
					if(i>=3&&i<=6){
						sb.append('*');
					}else{
						sb.append(c);
					}
				}
				return sb.toString();
			}
		});
		ImageButton btn_close = (ImageButton)v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		FontUtils.setTextFont(this, tv,tv_tips);
		popupWindow.showAtLocation(commom_back_iv, Gravity.CENTER, 0, 0);
		
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isRec = (Boolean)SPUtils.get(mContext, "isRecommend", false);
				int cvType = Integer.parseInt(mJob.getType());
				// Users flagged isRecommend, or whose role is not 1, only close the popup, and no
				// request is made.
				if (isRec || SecretChatApplication.sUser.getRole()!=1) {
					popupWindow.dismiss();
				}else {
					if (type == 0) {
						popupWindow.dismiss();
						connectCVs(mJob,getType(cvType),false);
					}else if (type == 1) {
						popupWindow.dismiss();
					}else if (type == 2) {
						// Type 2 proceeds only when the agreement box is ticked; the popup closes
						// before the missing-number and self-contact checks, so their toasts
						// appear without it.
						if (cb.isChecked()) {
							popupWindow.dismiss();
							String toTel = mJob.getPublisher().getTel();
							if (toTel ==null) {
								Toaster.toast("联系人没号码");
								return;
							}
							User suser = SecretChatApplication.sUser;
							String tel = suser.getTel();
							if(toTel.equals(tel)){
								Toaster.toast("不能联系自己哦!");
							}else{
								connectCVs(mJob,getType(cvType),false);
							}
						}else {
							Toaster.toast("请先同意协议!");
						}
						
					}
				}
			}
		});
	}
	/**
	 * Notice popup showing the cannot_shoot text; both its buttons only dismiss it.
	 */
	@SuppressLint("InflateParams")
	private void showPopView(){

		View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView tv_title = (TextView)v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		TextView tv = (TextView)v.findViewById(R.id.tv1);
		tv.setText(getString(R.string.cannot_shoot));
		
		ImageButton btn_close = (ImageButton)v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		FontUtils.setTextFont(mContext, tv );
		popupWindow.showAtLocation(commom_back_iv, Gravity.CENTER, 0, 0);
		
		v.findViewById(R.id.btn_ok).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	

	/**
	 * 第一次沟通或者电话拨打上传信息
	 * @param job
	 * @param type
	 */
	private void httpUpdateNumber(final Job job, int type){
		// When Utils.getUser gives null nothing is sent. touid and torole identify the job's
		// publisher, and type is 1 when called from startConnect and 2 when called from startChat.
		User user = Utils.getUser();
		if(user != null){
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("touid", job.getPublisher().getId());
			params.put("torole", job.getPublisher().getRole());
			params.put("type", type);
			//注意,这里和返回值没关系.
			SecretChatRestClient.post("app/new/number2.php", params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

				@Override
				public void onStartParse(String rawJsonData) {
					super.onStartParse(rawJsonData);
				}
				@Override
				public void onSuccess(JsonRet<String> ret) {

				}

				@Override
				public void onFailure(JsonRet<String> ret) {
					Integer code = ret.getCode();
					switch (code) {
					case 101:
						
						break;
					default:
						break;
					}
				}

				@Override
				public Type getRightType() {
					return new TypeToken<JsonRet<String>>(){}.getType();
				}

				@Override
				public Type getErrorType() {
					return new TypeToken<JsonRet<String>>(){}.getType();
				}

				@Override
				public void OnError(String error) {
					super.OnError(error);
				}
			});
		}
	}
	/**
	 * 联系简历
	 * @param mJob
	 * @param type
	 * @param isChat
	 */
	public void connectCVs(final Job mJob,int type,final boolean isChat){
		// Posts the contact request for the job's publisher. type is the contact type produced by
		// getType, and is_request is 1 for chats and 0 for calls or number views; contact_role is
		// always sent as 0.
		final User user = SecretChatApplication.sUser;
		final RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("contact_tel", mJob.getPublisher().getTel());
		params.put("contact_role", 0);
		params.put("pid", mJob.getId());
		params.put("type", type);
		params.put("is_request", isChat?1:0);
		SecretChatRestClient.post("app/square/contact.php", params,new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

			@Override
			public void onStartParse(String rawJsonData) {
				super.onStartParse(rawJsonData);
				Log.d("fancy", "联系简历:"+rawJsonData);
			}

			@Override
			public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
				Log.i("fancy", "联系简历成功!");
				// A chat request opens the chat screen with the publisher's phone and username;
				// other requests act on the response below.
				if(isChat){
					CCPAppManager.startChattingAction(mContext, mJob.getPublisher().getTel(), mJob.getPublisher().getUsername(),true);
				}else{
					int cvType = Integer.parseInt(mJob.getType());
					// contact_id is read from the response map and turned into a string, so a
					// missing key yields the text null.
					String contact_id = ret.getData().get("contact_id")+"";
					// Resume type 3 places a call request through CCPAppManager with both parties'
					// phones and names, the job id, the resume code and contact_id; types 1 and 2
					// just show the job's contact_info in a large text dialog.
					if(cvType==3){
						String toTel = mJob.getPublisher().getTel();
						User user = SecretChatApplication.sUser;
						String tel = user.getTel();
						CCPAppManager.callRequest(tel,toTel,user.getName(),mJob.getPublisher().getUsername(),mJob.getId(),mJob.getResume_code(),"求职者", mJob.getContact_info(),contact_id);
					}else{
						Utils.showEditTextBigDialog(NewSearchResultActivity.this, mJob.getContact_info());
					}
				}
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				Log.e("fancy", ret.getMessage());
				Toaster.toast(ret.getMessage());
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<HashMap<String, Object>>>(){}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}

			@Override
			public void OnError(String error) {
				super.OnError(error);
			}
		});
	}
	/**
	 * 判断是否可以拨打
	 * @param mJob
	 * @param isShowPop 
	 */
	public void isCanCall(final Job mJob, final boolean isShowPop){
		// Asks the server whether the user may already call for this job. A success means yes:
		// with isShowPop the pay popup opens in call-now mode, otherwise connectCVs runs with
		// getType(2), which is 1. A failure means payment is needed: with isShowPop the popup's
		// mode follows the cached balance, otherwise the two-step payment starts. The waiting
		// dialog shown here is closed on success, failure and error.
		final User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", mJob.getId());
		DialogTools.showWaittingDialog(this);
		SecretChatRestClient.post("app/square/iscancall.php", params,new SecretChatBaseJsonHttpResponseHandler<String , String>() {

			@Override
			public void onStartParse(String rawJsonData) {
				super.onStartParse(rawJsonData);
				Log.d("fancy", "能否拨打:"+rawJsonData);
			}
			@Override
			public void onSuccess(JsonRet<String> ret) {
				DialogTools.dismissDialog();
				Log.i("fancy","能拨打!");
				if(isShowPop){
					showPopView(false,mJob,true);
				}else{
					connectCVs(mJob,getType(2), false);
				}
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
				DialogTools.dismissDialog();
				Log.e("fancy", ret.getMessage());
				if(isShowPop){
					showPopView(false,mJob,isEnoughToPay(mJob));
				}else{
					getPaySignInfo(mJob);
				}
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}

			@Override
			public void OnError(String error) {
				super.OnError(error);
				DialogTools.dismissDialog();
			}
		});
	}
	
	/**
	 * 判断金额是否足够
	 * @param mJob
	 * @return
	 */
	private boolean isEnoughToPay(Job mJob) {
		// Compares the cached user_money with the job's resume price, both parsed as whole
		// numbers. An empty balance counts as 0, and the comparison is strict, so a balance of 30
		// against a price of 30 gives false.
		String balance = (String) SPUtils.get(this, "user_money", "");
		
		int money=0;
		if (!balance.equals("")) {money=Integer.parseInt(balance); }
		int entryPrice = Integer.parseInt(mJob.getResume_price());
		return money>entryPrice;
	}
	
	/**
	 * 拨打平台付款
	 * @param job
	 */
	private void getPaySignInfo(final Job job) {
		// First payment step: postaction 1, with the resume price as money, creates an order. When
		// the reply carries data it goes to getPaySignInfo2, which needs its out_trade_no; a reply
		// without data only closes the waiting dialog.
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("postaction", 1);
		params.put("jobid", job.getId());
		params.put("money", Integer.parseInt(""+job.getResume_price()));
		params.put("type", 1);
		DialogTools.showWaittingDialog(this);
		SecretChatRestClient.post("app/balance/index2.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
				DialogTools.dismissDialog();
				HashMap<String, Object> entity = ret.getData();
				if (entity !=null) {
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
				return new TypeToken<JsonRet<String>>(){}.getType();
			}
			
			@Override
			public void OnError(String error) {
				super.OnError(error);
				DialogTools.dismissDialog();
			}
		});
	}

	private void getPaySignInfo2(final Job job, 
			final HashMap<String, Object> entity) {
		// Second payment step: postaction 3 confirms the order named by out_trade_no from the
		// first step. On success, the returned balance replaces the cached user_money that
		// isEnoughToPay reads, and the pay popup reopens in call-now mode, so the next tap goes
		// through isCanCall again.
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("postaction", 3);
		params.put("jobid", job.getId());
		params.put("type", 1);
		params.put("out_trade_no", entity.get("out_trade_no")+"");
		params.put("is_share",0);
		DialogTools.showWaittingDialog(this);
		SecretChatRestClient.post("app/balance/index2.php", params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
			@Override
			public void onStartParse(String rawJsonData) {
				Log.i("fancy", "index2提示:"+rawJsonData);
				super.onStartParse(rawJsonData);
			}

			@Override
			public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
				DialogTools.dismissDialog();
				HashMap<String, Object> entity = ret.getData();
				if (entity !=null) {
					Toaster.toastLong("付费成功,您现在可以直接拨打!");
					SPUtils.put(mContext, "user_money", entity.get("balance")+"");
					showPopView(false,job,true);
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
				return new TypeToken<JsonRet<String>>(){}.getType();
			}
			
			@Override
			public void OnError(String error) {
				super.OnError(error);
				DialogTools.dismissDialog();
			}
		});
	}
	
	/**
	 * 简历类型转换为联系方式类型
	 * @param cvType
	 * @return
	 */
	private int getType(int cvType) {
		// Maps resume type 1 to contact type 3, 2 to 1 and 3 to 2; any other value gives 0.
		int type =0;
		if(cvType == 1){
			type = 3;
		}else if(cvType == 2){
			type = 1;
		}else if(cvType == 3){
			type = 2;
		}
		return type;
	}
	private void initListner() {
		// Loads the next search page when scrolling stops with the last item visible and its
		// bottom edge no more than 10 px below the list's padded bottom; contacts mode never pages
		// here.
		mListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					View v = view.getChildAt(view.getChildCount() - 1);

					if (v.getBottom() <= view.getBottom() - view.getPaddingBottom()+10) {
						if (isSearch) {
							searchSquare(false,true);
						}
					}

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// Pull-to-refresh reloads from page 0 in whichever mode the screen was opened in.
		swipe.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (isSearch) {
					searchSquare(true,true);
				}else {
					getMyConnect(true,true);
				}
			}
		});
	}

	private void init() {
		// Starts the adapter with null data and routes its row callbacks: onTouch to startConnect,
		// onChat to startChat and onShare to the share path.
		mListView = (ListView) findViewById(R.id.search_result_listview);
		mPlazaAdapter = new PlazaAdapter(this, null);
		mListView.setAdapter(mPlazaAdapter);
		mPlazaAdapter.setListener(new OnTouchListener() {

			@Override
			public void onTouch(Job job, int index) {//开始沟通
				startConnect(job);
			}

			@Override
			public void onLongClick(View v) {

			}

			@Override
			public void onChat(Job job, int index) {//开始聊天
				startChat(job);
			}

			@Override
			public void onShare(Job job,int index) {
				// Resume type 2 first shows the confirm-share popup, whose ok button fetches a
				// server-made resume image through getSharePic; other types share straight away
				// through UMSharePlatform, with the list as the anchor view.
				int cvType = Integer.parseInt(job.getType());
				if(cvType==2){
					showPopView(true,job,false);
				}else{
					UMSharePlatform shareUtil = new UMSharePlatform(NewSearchResultActivity.this);
					shareUtil.shareAll(job, 1,mListView);
				}
			}
		});
		empty = (TextView) findViewById(R.id.search_empty);
		// ListView shows the empty view whenever the adapter holds no rows, and searchSquare
		// rewrites its text for searches with no results.
		mListView.setEmptyView(empty);

		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_search);
		swipe.setColorSchemeColors(getResources().getColor(
				R.color.cyan_backdrop), getResources().getColor(
				com.afun.zxinglib.R.color.white), getResources().getColor(R.color.cyan_backdrop),
				getResources().getColor(com.afun.zxinglib.R.color.white));
		FontUtils.setTextFont(this, empty,(TextView) findViewById(R.id.search_result_title_tv));
	}
	/**
	 * Loads the jobs the user has contacted. Paging state is reset on refresh and updated from the
	 * reply size in the same way as in searchSquare, while the request itself carries only tel,
	 * token, time and role.
	 */
	private void getMyConnect(boolean isRefresh,final boolean istoast){
		if (isRefresh) {
			pageIndex = 0;
			isLastPage = false;
		}

		if (isLastPage) {
			Toaster.showShort(getApplicationContext(), "没有更多数据了");
		}else {
			final boolean clearList = isRefresh;
			User user = Utils.getUser();
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			SecretChatRestClient.post("app/my/getQiyeInform.php", params,
					new SecretChatBaseJsonHttpResponseHandler<List<Job>,String>() {

						@Override
						public void onStartParse(String rawJsonData) {
							super.onStartParse(rawJsonData);
						}

						@Override
						public void onSuccess(JsonRet<List<Job>> ret) {
							List<Job> list = ret.getData();
							if (list != null
									&& list.size() != 0) {
								if (clearList) {
									mPlazaAdapter.clear();
								}
								mPlazaAdapter.addAll(list);
								mPlazaAdapter.notifyDataSetChanged();
								if (list.size() >= PAGE_SIZE) {
									pageIndex++;
								} else {
									isLastPage = true;
								}
							} else {
								// An empty reply leaves the adapter as it is and only shows a
								// toast.
								Toaster.showShort(getApplicationContext(), "您还没有联系过其他人");
							}
						}
						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
							// On failure, a refresh clears the old rows so the empty view shows; a
							// failure on a later page keeps them.
							if (clearList) {
								mPlazaAdapter.clear();
							}
						}
						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<List<Job>>>(){}.getType();
						}

						@Override
						public Type getErrorType() {
							return new TypeToken<JsonRet<String>>(){}.getType();
						}
						@Override
						public void onStart() {
							super.onStart();
							// onStart and onResponse bracket the request, so the refresh spinner
							// shows for its whole duration.
							swipe.setRefreshing(true);
						}
						@Override
						public void onResponse() {
							super.onResponse();
							swipe.setRefreshing(false);
						}
					});
		}
	}
	/**
	 * 收索岗位
	 * @param isRefresh
	 * @param istoast 
	 */
	private void searchSquare(boolean isRefresh,final boolean istoast) {
		// A refresh resets paging before the isLastPage check, so pull-to-refresh always asks for
		// page 0, even after the end was reached.
		if (isRefresh) {
			pageIndex = 0;
			isLastPage = false;
		}

		if (isLastPage) {
			long now = System.currentTimeMillis();
			// Throttles the end-of-list toast: with lastToast at 1000, a scroll at 3000 shows
			// nothing, while one at 3600 shows the toast and stores 3600.
			if (now - lastToast > 2500L) {
				Toaster.showShort(getApplicationContext(), "没有更多数据了");
				lastToast = now;
			}
		}else {
			// No request is sent without a keyword; the prompt appears only when istoast is set.
			if (keyword ==null || keyword.isEmpty()) {
				if(istoast){
					Toaster.showShort(getApplicationContext(), "请选择或输入职位关键词");
				}
				return;
			}
			final boolean clearList = isRefresh;
			RequestParams params = new RequestParams();
			User user = SecretChatApplication.sUser;
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("page", pageIndex);
			params.put("size", PAGE_SIZE);
			params.put("index", 3);
			params.put("search", keyword);

			SecretChatRestClient.post("app/square/searchSquare2.php", params,
					new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {

						@Override
						public void onStartParse(String rawJsonData) {
							super.onStartParse(rawJsonData);
						}

						@Override
						public void onSuccess(JsonRet<Plaza> ret) {
							Plaza plaza = ret.getData();
							List<Job> jobs = plaza.getJobs();
							if (jobs != null
									&& jobs.size() != 0) {
								// Rows are cleared only once new rows arrive, so a refresh that
								// returns nothing keeps the old list and only rewrites the empty
								// view's text, which is visible only while the adapter is empty.
								if (clearList) {
									mPlazaAdapter.clear();
								}
								mPlazaAdapter.addAll(jobs);
								mPlazaAdapter.notifyDataSetChanged();
								// A full page of 10 moves pageIndex to the next page; a reply of 4
								// rows, for example, marks the last page.
								if (jobs.size() >= PAGE_SIZE) {
									pageIndex++;
								} else {
									isLastPage = true;
								}
							} else {
								empty.setText("没有搜索到含：\n\""+keyword+"\"\n的相关内容");
							}
						}
						@Override
						public void onFailure(JsonRet<String> ret) {
							Toaster.showShort(getApplicationContext(), ret.getMessage() + "");
							if (clearList) {
								mPlazaAdapter.clear();
							}
						}
						@Override
						public Type getRightType() {
							return new TypeToken<JsonRet<Plaza>>(){}.getType();
						}

						@Override
						public Type getErrorType() {
							return new TypeToken<JsonRet<String>>(){}.getType();
						}
						@Override
						public void onStart() {
							super.onStart();
							swipe.setRefreshing(true);
						}
						@Override
						public void onResponse() {
							super.onResponse();
							swipe.setRefreshing(false);
						}
					});
		}
	}

	/**
	 * Prepares the target file rather than writing to it. It creates the base directory if needed,
	 * appends name directly to BASE_FILE_PATH, deletes any existing file there and returns the
	 * File, into which the caller writes the bitmap.
	 */
	public static File saveBitmapToFile(Bitmap b,String name) {
		String dirpath = AppConstants.Config.BASE_FILE_PATH ;
		File dir = new File(dirpath);
		if(!dir.exists()){
			dir.mkdirs();
		}
		dirpath += name;
		File f = new File(dirpath) ;
		if(f.exists()){
			f.delete();
		}
		return f;
	}

	private void download(Uri url,final String name, final Job job, final View v) {
		Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap,LoadedFrom from) {
				File dcimFile = saveBitmapToFile(bitmap,name);
				try {
					FileOutputStream ostream = new FileOutputStream(dcimFile);
					bitmap.compress(CompressFormat.PNG, 100, ostream);
					ostream.close();
				} catch(Exception e){
					e.printStackTrace();
				}
				dismissPostingDialog();
				Toaster.toast("简历已生成,点击可以转发!");
				new UMSharePlatform(NewSearchResultActivity.this).shareAll(job,1,v);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				dismissPostingDialog();
				Toaster.toast("简历生成失败,请稍候再试!");
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				if(pd==null){
					pd = new ProgressDialog(NewSearchResultActivity.this);
				}
				pd.setMessage("简历生成中,请稍候..");
				pd.show();
			}
		};

		Picasso.with(mContext).load(url).into(target);
	}
	private void dismissPostingDialog(){
		if(!isFinishing() && pd !=null){
			pd.dismiss();
			pd = null;
		}
	}
	/**
	 * 获取简历图片,后台生成
	 * @param mListener
	 * @param v
	 */
	private void getSharePic(PlazaListener mListener, final View v,final Job job) {
		// Asks the server for a generated resume image of the job, then downloads, saves and
		// shares it.
		final User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("role", user.getRole());
		params.put("pid", job.getId());
		DialogTools.showWaittingDialog(this);
		SecretChatRestClient.post("app/square/getresumepic.php", params,new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object> , String>() {
			@Override
			public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
				DialogTools.closeWaittingDialog();
				// The image URL is taken from resume_img in the reply and turned into a string.
				final String path = ret.getData().get("resume_img")+"";
				// Picasso's get() loads synchronously and refuses to run on the main thread, so
				// the download, save and share run on a new thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Uri uri = Uri.parse(path);
							Bitmap bm = Picasso.with(NewSearchResultActivity.this).load(uri).get();
							// The image is saved under the job id plus .jpg through
							// Utils.saveBitmapToFile before sharing.
							Utils.saveBitmapToFile(bm,String.valueOf(job.getId())+".jpg");
							// Looper.prepare gives this worker thread a message queue so the share
							// code can use Handlers on it; Looper.loop then keeps the thread
							// processing that queue.
							Looper.prepare();
							new UMSharePlatform(NewSearchResultActivity.this).shareAll(job,1,v);
							Looper.loop();
						} catch (Exception e) {
							// A failure to load, save or share is only printed, and the waiting
							// dialog has already been closed by this point.
							e.printStackTrace();
						}
						
					}
				}).start();
			}
			@Override
			public void onFailure(JsonRet<String> ret) {
				Toaster.toast(ret.getMessage()+"");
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
}
