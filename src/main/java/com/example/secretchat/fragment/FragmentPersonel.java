/*
 * A fragment that shows a paged list of job postings from the server, loads the next page when
 * scrolled to the bottom, reloads on pull-to-refresh, and offers popups for contacting a posting's
 * publisher. httpGetPlazaData sends a page number and size, then appends the results to
 * PlazaAdapter, which keeps the page counter, the last-page flag and the saved scroll position.
 * Taps and chat actions from the adapter check the role and a stored "isRecommend" flag. Role-1
 * users without the flag report a usage count and go through isCanCall, connectCVs and startTalk
 * to reach a call or a chat. Every other case only sees a notice popup.
 */
package com.example.secretchat.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.PlazaAdapter;
import com.example.secretchat.common.CCPAppManager;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.Plaza;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.WebActivity;
import com.example.secretchat.ui.view.ActionItem;
import com.example.secretchat.ui.view.QuickAction;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentPersonel extends Fragment {
	private static final int ID_UP = 1;
	/**
	 * Page size sent to the server; a reply with fewer entries than this marks the list's last
	 * page.
	 */
	private final int PAGE_SIZE = 10;
	
	private ListView mListView;
	private SwipeRefreshLayout swipe;
	private PlazaAdapter mAdapter;
	/**
	 * Text of the last long-pressed view, read when the copy action is picked.
	 */
	private String copyText;
	/**
	 * Time in milliseconds of the last "no more data" toast, used to show at most one every 2.5
	 * seconds.
	 */
	private long lastToast=0;
	// true while a page request is in flight, so no second request asks for the same page
	private boolean isLoading = false;
	public static final int CODE_TOUCH = 101;
	/**
	 * Holds the most recently built dialog, since each showPopView replaces it, so the close and
	 * OK handlers dismiss whichever dialog was built last.
	 */
	PopupWindow popupWindow;
	/**
	 * Inflated once and reused across onCreateView calls, so the list, adapter and listeners
	 * survive view re-creation; also the anchor for popups.
	 */
	View rootview ;
	/**
	 * Last page received, replaced on each successful load.
	 */
	List<Job> jobs = new ArrayList<Job>();
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The first call builds everything. Later calls detach the cached view from its old
		// parent, because a view with a parent cannot be added to a new container.
		if(rootview ==null){
			rootview = inflater.inflate(R.layout.fragment_page_free, container, false);
			
			mListView = (ListView) rootview.findViewById(R.id.lst_plaza);
			// The adapter is created only once, and the first page request starts here in append
			// mode.
			if(mAdapter==null){
				mAdapter =new PlazaAdapter(getActivity(), null);
				httpGetPlazaData(false);
			}
			mListView.setAdapter(mAdapter);
			// Long-press menu with a single action that copies copyText to the clipboard.
			final ActionItem prevItem   = new ActionItem(ID_UP,  "复制全部");
			final QuickAction quickAction  = new QuickAction(getActivity(), 1);
			quickAction.addActionItem(prevItem);
			//添加事件-点击PopupWindew中小项
			quickAction.setOnActionItemClickListener(
					new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos, int actionId) {
							if (actionId == ID_UP) {
								Utils.copy(copyText, getActivity()); 
							} 
						}
					});
			//添加监听
			mAdapter.setListener(new PlazaAdapter.OnTouchListener() {
				public void onTouch(Job job, int position) {
					// The flag defaults to false when never stored; role 1 selects the enterprise
					// path.
					boolean isRec = (Boolean) SPUtils.get(getActivity(), "isRecommend", false);
					boolean isEnterprice = Utils.getRole() == 1;
					if(isEnterprice){
						if(!isRec){
							// mJob must be set before httpUpdateNumber runs, because that request
							// reads the id and role from it; type 1 marks a tap.
							mJob = job;
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									httpUpdateNumber(1);
								}
							});
							// A role-1 user without the flag gets the consent dialog with the
							// entry price; every other case gets the notice dialog.
							showPopView(job, position);
						}else{
							showPopView();
						}
					}else{
						showPopView();
					}
				}

				public void onLongClick(View v) {
					// Casts the pressed view to TextView and keeps its trimmed text for the copy
					// action.
					copyText = ((TextView) v).getText().toString().trim();
					quickAction.show(v);
					quickAction.setAnimStyle(4);
				}

				public void onChat(Job job, int position) {
					boolean isRec = (Boolean) SPUtils.get(getActivity(), "isRecommend", false);
					boolean isEnterprice = Utils.getRole() == 1;
					if(isEnterprice){
						if(!isRec){
							// Same gate as onTouch, but reports type 2 and contacts the publisher
							// directly with isChat true, so success opens a chat rather than a
							// call.
							mJob = job;
							getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									httpUpdateNumber(2);
								}
							});
							connectCVs(job, ((MainActivity)getActivity()).getType(3), true);
						}else{
							showPopView();
						}
					}else{
						showPopView();
					}
				}

				public void onShare(Job job, int position) {
				}
				
			});
			/* 监听滚动状态 触发加载数据 */
			mListView.setOnScrollListener(new AbsListView.OnScrollListener(){

				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// The next page loads only when scrolling stops with the last item visible and
					// its bottom within 10px of the list's inner bottom. For example, with a list
					// bottom of 1000 and padding of 20, the child's bottom must be at most 990.
					if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && 
							view.getLastVisiblePosition() == view.getCount() - 1){
						View v = view.getChildAt(view.getChildCount() - 1);  
						if(v != null && v.getBottom() <= view.getBottom() - view.getPaddingBottom() + 10){
							httpGetPlazaData(false);
						}
					}
				}

				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					
				}
			});
			
			swipe = (SwipeRefreshLayout) rootview.findViewById(R.id.swipe);
			swipe.setColorSchemeColors(getResources().getColor(R.color.cyan_backdrop),
					getResources().getColor(com.afun.zxinglib.R.color.white),
					getResources().getColor(R.color.cyan_backdrop),
					getResources().getColor(com.afun.zxinglib.R.color.white)
					);
			swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				public void onRefresh() {
					// Ignored while a load runs; otherwise the adapter's paging resets and
					// clearList true makes the success handler clear the rows before adding.
					if(isLoading) return;
					mAdapter.pageReset();
					httpGetPlazaData(true);
				}
			});
			
		}else if(rootview.getParent() != null){
			((ViewGroup)rootview.getParent()).removeView(rootview);
		}
		
		return rootview;
	}
	
	/**
	 * Redraws all rows so the adapter rebinds them with its current state.
	 */
	public void setTouchable(){
		mAdapter.notifyDataSetChanged(); 
	}
	
	@SuppressLint("InflateParams") 
	private void showPopView(final Job job, final int position){
		final View v =	LayoutInflater.from(getActivity()).inflate(R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v,  
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// Needs a background drawable so that outside touches and the back key dismiss the window
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		tv.setText(getString(R.string.pay_to_see,job.getEntry_price() ));
		final TextView tv_tips = (TextView) v.findViewById(R.id.tv_tips);
		FontUtils.setTextFont(getActivity(), tv,tv_tips);
		tv_tips.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the agreement page, filled with the user's name, masked phone and today's
				// date.
				User user = SecretChatApplication.sUser;
				Intent it = new Intent(getActivity(), WebActivity.class);
				it.putExtra("type", 0);
				it.putExtra("title", "服务协议");
				it.putExtra("contentTitle", "人才推荐服务协议");
				it.putExtra("content1", "企业方：" +user.getName());
				it.putExtra("content2", "联系方式：" + getNewTel(user.getTel()));
				it.putExtra("content3", "合作协议生效日期：" + Utils.getDate(System.currentTimeMillis()+"", "yyyy年MM月dd日"));
				startActivity(it);
			}
			
			// Replaces the characters at indexes 3 to 6 with '*'; for example "13812345678"
			// becomes "138****5678". A string of three or fewer characters is returned unchanged.
			private String getNewTel(String tel) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < tel.length(); i++) {
					char c = tel.charAt(i);
					if((i>=3)&&(i<=6)){
						sb.append('*');
					}else{
						sb.append(c);
					}
					
				}
				return sb.toString();
			}
		});
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				popupWindow.dismiss();
			} 
		});
		
		LinearLayout ln_tips = (LinearLayout) v.findViewById(R.id.ln_tips);
		ln_tips.setVisibility(View.VISIBLE);
		final CheckBox cb = (CheckBox) v.findViewById(R.id.cb_ok);
		final Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_ok.setText("发送通话请求");
		popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// The checkbox must be checked. The dialog then closes, a publisher without a
				// phone number stops with a toast, and otherwise the server is asked whether a
				// call is allowed.
				if(cb.isChecked()){
					popupWindow.dismiss();
					String toTel = job.getPublisher().getTel();
					if(toTel==null){
						Toaster.toast("联系人没号码");
						return;
					}
					isCanCall(job);
				}else{
					Toaster.toast("请先同意协议!");
				}
				
			}
		});
	}
	@SuppressLint("InflateParams") 
	private void showPopView(){
		final View v =	LayoutInflater.from(getActivity()).inflate(R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v,  
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		tv.setText(getString(R.string.cannot_shoot));
		final Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_ok.setText("确定");
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		FontUtils.setTextFont(getActivity(), tv);
		popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				popupWindow.dismiss();
				
			}
		});
	}
	
	/**
	 * Registers a contact with the publisher of a job, using contact_role 0 and is_request 1. On
	 * success isChat opens a chat with the publisher; otherwise startTalk registers and places a
	 * call. Failure and error messages are shown as toasts.
	 */
	public void connectCVs(final Job job, int type, final boolean isChat) {
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("contact_tel", job.getPublisher().getTel());
		params.put("contact_role", 0);
		params.put("pid", job.getId());
		params.put("type", type);
		params.put("is_request", 1);
		SecretChatRestClient.post("app/square/contact.php", 
				params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String , Object>, String>() {
					
					@Override
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
						Log.d("fancy", "联系简历:" + rawJsonData);
					}

					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						Log.i("fancy", "联系简历成功!");
						HashMap<String, Object> map = ret.getData();
						String s = map.get("contact_id")+"";
						if(isChat){
							CCPAppManager.startChattingAction(getActivity(), 
									job.getPublisher().getTel(), job.getPublisher().getUsername(), true);
						}else{
							startTalk(job);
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
						Toaster.toast(error);
					}
		});
	}
	
	/**
	 * Asks the server whether a call to the publisher is allowed. A zero answer first registers a
	 * contact request through connectCVs, whose success then calls startTalk; any other answer
	 * calls startTalk directly.
	 */
	public void isCanCall(final Job job) {
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("contact_tel", job.getPublisher().getTel());
		params.put("pid", job.getId());
		SecretChatRestClient.post("app/square/ruzhiiscancall.php", 
				params, new SecretChatBaseJsonHttpResponseHandler<HashMap<String , Object>, String>(){
					
					@Override
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
					}

					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						HashMap<String, Object> map = ret.getData();
						// The value is read through string concatenation, so a JSON number 0
						// parsed by Gson into a Double prints as "0.0", and both forms count as
						// zero. A missing key gives "null" and takes the startTalk branch.
						String iscall = map.get("iscall")+"";
						if("0".equals(iscall) || "0.0".equals(iscall)){
							connectCVs(job, 3, false);
						}else{
							startTalk(job);
						}
					}
		
					@Override
					public void onFailure(JsonRet<String> ret) {
						Log.e("fancy", ret.getMessage());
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
	
	//开始通话
	private void startTalk(final Job job) {
		// Records the call with the server, then passes the returned contact_id, both phone
		// numbers, names, job id, resume code, a fixed role label and contact info to
		// CCPAppManager.callRequest.
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("contact_tel", job.getPublisher().getTel());
		params.put("pid", job.getId());
		SecretChatRestClient.post("app/square/entry_contact.php", params,
				new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
		
					@Override
					public void onStartParse(String rawJsonData) {
						super.onStartParse(rawJsonData);
					}
		
					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						HashMap<String, Object> map = ret.getData();
						String contact_id = map.get("contact_id")+"";
						String toTel = job.getPublisher().getTel();
						User user = SecretChatApplication.sUser;
						String tel = user.getTel();
						CCPAppManager.callRequest(
								tel, toTel, user.getName(), job.getPublisher().getUsername(), job.getId(),
								job.getResume_code(), "求职者", job.getContact_info(), contact_id);
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Log.e("fancy", ret.getMessage());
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
						Toaster.toast(error);
						super.OnError(error);
					}
					
		});
	}

	/**
	 * Job whose usage count is reported, set by the tap and chat handlers just before
	 * httpUpdateNumber.
	 */
	private Job mJob;
	@Override
	public void onPause() {
		// Saves the scroll position into the adapter before pausing, so it outlives the cached
		// view and can be restored in onResume.
		savePosition();
		super.onPause();
		// The analytics page end and the page start in onResume form a pair under the same label.
		MobclickAgent.onPageEnd("SplashScreen"); 
	}
	@Override
	public void onResume() {
		super.onResume();
		resumePosition();
		MobclickAgent.onPageStart("SplashScreen"); 
	}
	
	private void savePosition() {
		int position = mListView.getFirstVisiblePosition();
		View v=mListView.getChildAt(0);
		// The top offset of the first visible row, or 0 for an empty list. For example, item 5
		// with 30px scrolled off gives position 5 and top -30, and restoring calls
		// setSelectionFromTop(5, -30).
		int top = (v==null)? 0 : v.getTop();
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}
	
	private void resumePosition() {
		mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}
	
	
	/**
	 * 分页获取数据
	 * @param clearList 是否是下拉刷新 true 下拉刷新 false上拉加载
	 */
	public synchronized void httpGetPlazaData(final boolean clearList) {
		// Once the last page is reached, no request is sent. Repeated attempts show the toast only
		// if 2500 ms have passed: tries at 0, 1000 and 3000 ms show it at 0 and 3000.
		if(mAdapter!=null && mAdapter.isLastPage()){
			long now = System.currentTimeMillis();
			if(now-lastToast>2500){
				Toaster.showShort(getActivity().getApplicationContext(), "没有更多数据了");
				lastToast = now;
			}
			return;
		}
		User user = Utils.getUser();
		// With no user, or a load already running, nothing is sent. The synchronized modifier and
		// isLoading together keep one page request in flight.
		if(user==null || isLoading) return;
		isLoading = true;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// The page comes from the adapter's counter, which advances only after a full page.
		params.put("page", mAdapter.getPage());
		params.put("size", PAGE_SIZE);
		params.put("type", 3);
		SecretChatRestClient.post("app/square/getSquareQiu2.php", params, 
				new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {
			@Override
			public void onSuccess(JsonRet<Plaza> ret) {
				// isLoading is cleared in the success, failure and error callbacks, so the next
				// scroll or refresh can load again.
				isLoading = false;
				Plaza plaza = ret.getData();
				jobs = plaza.getJobs();
				// An empty or missing list changes nothing: old rows stay even on refresh, and the
				// page counter and last-page flag are left as they were.
				if(jobs!=null && jobs.size()!=0){
					if(clearList){
						mAdapter.clear();
					}
					mAdapter.addAll(jobs);
					// A full page of 10 advances the counter. Fewer, for example 7, sets the
					// last-page flag, so later loads stop with the toast.
					if(jobs.size()>=PAGE_SIZE){
						mAdapter.pageAdd();
					}else{
						mAdapter.setIsLastPage(true);
					}
				}
				
			}
			@Override
			public void onFailure(JsonRet<String> ret) {
				isLoading = false;
				Toaster.showShort(SecretChatApplication.applicationContext, 
						ret.getMessage()+"");
			}
			@Override
			public void OnError(String error) {
				super.OnError(error);
				isLoading = false;
			}
			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<Plaza>>(){}.getType();
			}
			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}
			/*调用之前加载框*/
			@Override
			public void onStart() {
				super.onStart();
				// Shows the refresh spinner for every load, including scroll-triggered ones, until
				// onResponse hides it.
				swipe.setRefreshing(true);
			}
			/*调用之后取消加载框*/
			@Override
			public void onResponse() {
				super.onResponse();
				swipe.setRefreshing(false);
			}
		});
		
	}
	
	/**
	 * Reports a counted action on mJob's id and role (1 for a tap, 2 for a chat) to the server;
	 * both response callbacks are empty.
	 */
	private void httpUpdateNumber(int type){
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("touid", mJob.getId());
		params.put("torole", mJob.getRole());
		params.put("type", type);
		SecretChatRestClient.post("app/new/number2.php", 
				params, new SecretChatBaseJsonHttpResponseHandler<String, String>() {

			@Override
			public void onSuccess(JsonRet<String> ret) {
			}

			@Override
			public void onFailure(JsonRet<String> ret) {
			}

			@Override
			public Type getRightType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}

			@Override
			public Type getErrorType() {
				return new TypeToken<JsonRet<String>>(){}.getType();
			}
			
		});
	}
}
