/*
 * Shows a paged list of jobs from the square endpoint and drives the contact, chat, share and pay
 * actions for each row. onCreateView builds the view once, wires adapter callbacks, and loads
 * pages on pull-to-refresh or when the list is scrolled to its end. Contact and chat taps first
 * report a count through httpUpdateNumber, which reads mJob and mPosition, so those fields are set
 * just before. The phone path chains isCanCall, the payment popup, getPaySignInfo and
 * getPaySignInfo2, then connectCVs. The shared isLoading flag, and the page state kept in the
 * adapter, stop overlapping page requests.
 */
package com.example.secretchat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.PlazaAdapter;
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
import com.example.secretchat.ui.MainActivity;
import com.example.secretchat.ui.plaza.share.UMSharePlatform;
import com.example.secretchat.ui.view.ActionItem;
import com.example.secretchat.ui.view.QuickAction;
import com.example.secretchat.utils.DialogTools;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class FragmentPay extends Fragment {

	private ListView mListView;
	View rootview;
	private PlazaAdapter mAdapter;
	/**
	 * Rows asked for per page; a reply with fewer rows than this marks the list as finished.
	 */
	private final int PAGE_SIZE = 10;
	/**
	 * Time in milliseconds of the last "no more data" toast, used to space repeats at least 2500
	 * ms apart.
	 */
	private long lastToast = 0;
	// true while a page request is in flight, so no second request asks for the same page
	private boolean isLoading = false;
	/**
	 * Publisher phone of the last touched job; set in onTouch and sent by httpSMS after CODE_TOUCH
	 * returns.
	 */
	private String tomobile;
	/**
	 * Request code that onActivityResult matches before sending the SMS.
	 */
	public static final int CODE_TOUCH = 101;
	private SwipeRefreshLayout swipe;
	private static final int ID_UP = 1;
	/**
	 * Text of the last long-pressed view, copied when the popup's copy action is chosen.
	 */
	private String copyText;
	/**
	 * Progress dialog for resume image loading; created on demand and set back to null on dismiss,
	 * so each load gets a new one.
	 */
	ProgressDialog pd = null;
	/**
	 * Shared by both showPopView overloads; each call replaces it, so close buttons dismiss the
	 * most recent popup.
	 */
	PopupWindow popupWindow;
	/**
	 * Job and row that httpUpdateNumber reports on; they must be set before it is called, because
	 * it reads mJob.
	 */
	private Job mJob;
	private int mPosition;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached, so a later onCreateView reuses it and the list keeps its
		// rows and scroll state.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_page_free, container, false);
			mListView = (ListView) rootview.findViewById(R.id.lst_plaza);
			// The adapter is made once, and only then is the first page fetched, so a recreated
			// view does not reload.
			if (mAdapter == null) {
				mAdapter = new PlazaAdapter(getActivity(), null);
				httpGetPlazaData(false);
			}
			mListView.setAdapter(mAdapter);
			// Long-press menu with a single copy action; onItemClick copies copyText only for
			// ID_UP.
			ActionItem prevItem = new ActionItem(ID_UP, "复制全部");
			final QuickAction quickAction = new QuickAction(getActivity(),
					1);
			quickAction.addActionItem(prevItem);
			quickAction
					.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
						@Override
						public void onItemClick(QuickAction source, int pos,
								int actionId) {
							if (actionId == ID_UP) {
								Utils.copy(copyText, getActivity());
							}
						}
					});

			
			mAdapter.setListener(new PlazaAdapter.OnTouchListener() {

				@Override
				public void onTouch(Job job, int position) {
					// the publisher of the job being contacted is who the SMS goes to
					tomobile = job.getPublisher().getTel();
					// Only role 1 with the "isRecommend" preference false goes on; every other
					// case gets the cannot-contact popup.
					if (Utils.getRole()==1) {
						boolean isRec=(Boolean) SPUtils.get(getActivity(), "isRecommend", false);
						if (!isRec){
							// Stored before httpUpdateNumber runs, since that request builds its
							// parameters from mJob.
							mJob = job;
							mPosition = position;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									httpUpdateNumber(1);
								}
							});
							// Asks the server whether the phone can be used; with true it ends in
							// the pay-or-call popup, not a direct call.
							isCanCall(job, true);
						}else {
							showPopView();
						}
					} else {
						showPopView();
					}
				}

				@Override
				public void onLongClick(View v) {
					// The adapter passes the long-pressed view, which is taken to be a TextView;
					// its trimmed text is what gets copied.
					copyText = ((TextView) v).getText().toString().trim();
					quickAction.show(v);
					quickAction.setAnimStyle(4);
				}

				@Override
				public void onChat(Job job, int position) {
					// Same gate as onTouch, but it reports type 2 and opens a chat through
					// connectCVs with isChat true.
					boolean isEnterprice=false;
					boolean isRec=(Boolean) SPUtils.get(getActivity(), "isRecommend", false);
					if (Utils.getRole()==1){
						isEnterprice=true;
					}
					if (isEnterprice){
						if (!isRec){
							mJob = job;
							mPosition = position;
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									httpUpdateNumber(2);
								}
							});
							connectCVs(job,
									((MainActivity) getActivity()).getType(2), true);
						}else {
							showPopView();
						}
					} else{
						showPopView();
					}

				}

				@Override
				public void onShare(Job job, int position) {
					// Share mode of the popup; the pay flag is not read when isSwitch is true.
					showPopView(true,false,job,position);
				}
			});

			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// More rows load only once scrolling stops with the last item visible and its
					// bottom edge within 10 px of the list's inner bottom. For example, with a
					// list bottom of 800 and padding of 0, a last child ending at 805 qualifies,
					// while one ending at 815 does not.
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							View v = view.getChildAt(view.getChildCount() - 1);
							if (v != null && v.getBottom() <= view.getBottom()
									- view.getPaddingBottom() + 10) {
								httpGetPlazaData(false);
							}
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
			swipe = (SwipeRefreshLayout) rootview.findViewById(R.id.swipe);
			swipe.setColorSchemeColors(getResources().getColor(
					R.color.cyan_backdrop), getResources().getColor(com.afun.zxinglib.R.color.white), getResources().getColor(
							R.color.cyan_backdrop), getResources().getColor(com.afun.zxinglib.R.color.white));
			swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A refresh that starts during a load is ignored, so the page counter is not
					// reset under a running request.
					if (isLoading) {
						return;
					}
					// Rewinds to the first page; passing true clears the old rows, but only once
					// the new page has arrived.
					mAdapter.pageReset();
					httpGetPlazaData(true);
				}
			});
		} else {
			// A view can have only one parent, so the cached root is removed from its old
			// container before it is returned again.
			if (rootview.getParent() != null) {
				((ViewGroup) rootview.getParent()).removeView(rootview);
			}
			return rootview;
		}
		return rootview;
	}

	/**
	 * Asks the server for a resume image of the job, downloads it, saves it as "<jobId>.jpg" and
	 * opens the share panel.
	 */
	private void getSharePic(final PlazaListener mListener, final View v,final Job job) {
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("role", user.getRole());
		params.put("pid", job.getId());
		DialogTools.showWaittingDialog(getActivity());
		SecretChatRestClient.post("app/square/getresumepic.php", params,
				new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						DialogTools.closeWaittingDialog();
						// Prefixing with an empty string turns a missing "resume_img" entry into
						// the text "null" instead of a null reference.
						final String path = "" + ret.getData().get("resume_img");
						
						// Picasso's get() loads synchronously and may not run on the main thread,
						// so the download runs on a new thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Uri uri = Uri.parse(path);
									Bitmap bm =Picasso.with(getActivity()).load(uri).get();
									Utils.saveBitmapToFile(bm, job.getId()+".jpg");
									// Gives this worker thread a message queue before the share
									// call; Looper.loop then blocks the thread, handling its
									// messages.
									Looper.prepare();
									new UMSharePlatform(getActivity()).shareAll(job,1, v);
									Looper.loop();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.toast("" + ret.getMessage());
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
	 * Makes sure the base directory exists and deletes any old file of the same name, then returns
	 * the File without writing to it; the caller writes the bitmap.
	 */
	public static File saveBitmapToFile(Bitmap b,String name)  
	    {  
	        String dirpath = AppConstants.Config.BASE_FILE_PATH;
	        File dir = new File(dirpath);  
	        if(!dir.exists())
	         {
	          dir.mkdirs();
	         }

	         // The name is appended directly to the base path, so that path has to end with a
	         // separator.
	         File f = new File(dirpath + name);  
	         if(f.exists())f.delete(); 
	         return f;
	    }  
	
	private void download(Uri url,final String name, final Job job,final View v){
		// Picasso calls these callbacks on the main thread: onPrepareLoad shows the dialog, and
		// one of the other two closes it.
		Target target = new Target() {
	        @Override
	        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
	        	
	        	File dcimFile = saveBitmapToFile(bitmap,name);   
	    		
                try  {  
               	  // Writes the bitmap as a PNG at quality 100 into the file prepared above; a
               	  // write error is only logged, and the share panel still opens.
               	  FileOutputStream ostream = new FileOutputStream(dcimFile);  
               	  bitmap.compress(Bitmap.CompressFormat.PNG , 100, ostream);  
               	  ostream.close();  
                  } catch (Exception e) {  
               	   e.printStackTrace();  
                  }  
	        	dismissPostingDialog();
				Toaster.toast("简历已生成,点击可以转发!");
                new UMSharePlatform(getActivity()).shareAll(job,1, v);
	        }
	        @Override
	        public void onBitmapFailed(Drawable errorDrawable) {
	        	dismissPostingDialog();
	        	Toaster.toast("简历生成失败,请稍候再试!");
	        }
	        @Override
	        public void onPrepareLoad(Drawable placeHolderDrawable) {
	        	if (pd == null){
	        		pd = new ProgressDialog(getActivity());
	        	} 
	        	pd .setMessage("简历生成中,请稍候..");
	        	pd.show();
	        }
	    };
	    
	    Picasso.with(getActivity())
	        .load(url)
	        .into(target);
	}
	private void dismissPostingDialog() {
		// The dialog is left alone once the activity is finishing.
		if (!getActivity().isFinishing()) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}
		}
	}

	/**
	 * Reads the cached balance string; an empty value counts as 0. The balance must be strictly
	 * higher than the price, so a balance of "50" for a price of "50" returns false.
	 */
	private boolean isEnoughToPay(Job job) {
		String balance = (String) SPUtils.get(getActivity(), "user_money", "");
		double money = 0;
		if (balance.equals("")) {
			money = 0;
		} else {
			money = Double.parseDouble(balance);
		}
		String resumePrice = job.getResume_price();
		double price = Double.parseDouble(resumePrice);
		return money > price;
	}

	/**
	 * Redraws the rows from the adapter's current data.
	 */
	public void setTouchable() {
		mAdapter.notifyDataSetChanged();
	}

	@SuppressLint("InflateParams")
	private void showPopView(final boolean isSwitch,final boolean isEnoughPay,final Job job,final int position) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_direcet_connect, null);

		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		LinearLayout ln_top = (LinearLayout) v.findViewById(R.id.ln_top);
		final Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		TextView tv1 = (TextView) v.findViewById(R.id.tv_title);
		FontUtils.setTextFont(getActivity(), tv_price,tv);
		// The resume price must be a whole-number string such as "5", or parseInt throws
		// NumberFormatException.
		int price = Integer.parseInt(job.getResume_price());
		if (isSwitch){
			ln_top.setVisibility(View.GONE);
			// The price is passed as a format argument to the prompt string resource.
			tv.setText(getString(R.string.switch_prompt,price));
			btn_ok.setText("确认转发");
		}else{
			ln_top.setVisibility(View.VISIBLE);
			tv_price.setText("￥"+price+"/电话沟通一次");
			tv.setText(getString(R.string.pay_to_connect));
			// Button text follows isEnoughPay: the call label when true, the buy label when false.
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
			public void onClick(View arg0) {
				popupWindow.dismiss();
				if (isSwitch){
					// Built with the row position and a refresh action, then passed to
					// getSharePic.
					PlazaListener mListener = new PlazaListener(getActivity(), position);
					mListener.setACTION("REFRESH_PRAISE_COLLECT_QIU");
					getSharePic(mListener,btn_ok,job);
				}else{
					if (isEnoughPay) {
						// A second isCanCall with false skips the popup and either connects right
						// away or starts payment.
						isCanCall(job, false);
					} else {
						Intent intent = new Intent(getActivity(),
								ChongzhiActivity.class);
						startActivity(intent);
					}
				}
				
			}
		});
		popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
	}

	@SuppressLint("InflateParams")
	private void showPopView() {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_direcet_connect, null);

		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		((TextView) v.findViewById(R.id.tv_title)).setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		tv.setText(getString(R.string.cannot_shoot));
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		FontUtils.setTextFont(getActivity(), tv);
		popupWindow.showAtLocation(rootview,
				Gravity.CENTER, 0, 0);
		v.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * Asks the server whether this user may contact the publisher of the job. With isShowPop the
	 * answer picks the popup: on success it shows the call button, and on failure it uses the
	 * local balance check. Without isShowPop, success connects directly and failure starts
	 * payment.
	 */
	public void isCanCall(final Job job, final boolean isShowPop) {
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		// Current time in milliseconds, sent with the token the way the other requests in this
		// class send it.
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", job.getId());
		DialogTools.showWaittingDialog(getActivity());
		SecretChatRestClient
				.post("app/square/iscancall.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<String, String>() {

							@Override
							public void onStartParse(String rawJsonData) {
								super.onStartParse(rawJsonData);
								Log.d("fancy", "能否拨打:" + rawJsonData);
							}

							@Override
							public void onSuccess(JsonRet<String> ret) {
								DialogTools.dismissDialog();
								Log.i("fancy", "能拨打!");
								if (isShowPop) {
									// The server allows the call, so the popup offers it without a
									// balance check; -1 marks that no row position applies.
									showPopView(false, true, job, -1);
								} else {
									connectCVs(job,
											((MainActivity) getActivity())
													.getType(2), false);
								}
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								DialogTools.dismissDialog();
								Log.e("fancy", ret.getMessage());
								if (isShowPop) {
									// isEnoughToPay decides whether the popup offers a call or a
									// top-up, based only on the cached balance.
									showPopView(false, isEnoughToPay(job), job, -1);
								} else {
									getPaySignInfo(job);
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

							public void OnError(String error) {
								super.OnError(error);
								DialogTools.dismissDialog();
							};
						});
	}

	/**
	 * First payment step (postaction 1): sends the job id and the integer resume price, and gets
	 * back an order whose fields go to getPaySignInfo2.
	 */
	private void getPaySignInfo(final Job job) {
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("postaction", 1);
		params.put("jobid", job.getId());
		params.put("money",
				Integer.parseInt(String.valueOf(job.getResume_price())));
		params.put("type", 1);
		DialogTools.showWaittingDialog(getActivity());
		SecretChatRestClient
				.post("app/balance/index2.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(
									JsonRet<HashMap<String, Object>> ret) {
								DialogTools.dismissDialog();
								HashMap<String, Object> entity = ret.getData();
								// With no data object in the reply, the flow stops silently after
								// the dialog closes.
								if (null != entity) {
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

							public void OnError(String error) {
								super.OnError(error);
								DialogTools.dismissDialog();
							};
						});
	}

	/**
	 * Second payment step (postaction 3): confirms the order by the out_trade_no from step one,
	 * with is_share 0.
	 */
	private void getPaySignInfo2(final Job job,
			final HashMap<String, Object> entity) {
		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("postaction", 3);
		params.put("jobid", job.getId());
		params.put("type", 1);
		// Concatenation keeps a missing key as the text "null" rather than a null value.
		params.put("out_trade_no", "" + entity.get("out_trade_no"));
		params.put("is_share", 0);
		DialogTools.showWaittingDialog(getActivity());
		SecretChatRestClient
				.post("app/balance/index2.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

							@Override
							public void onStartParse(String rawJsonData) {
								Log.i("fancy", "index2提示:" + rawJsonData);
								super.onStartParse(rawJsonData);
							}

							@Override
							public void onSuccess(
									JsonRet<HashMap<String, Object>> ret) {
								DialogTools.dismissDialog();
								HashMap<String, Object> entity = ret.getData();
								if (null != entity) {
									Toaster.toastLong("付费成功,您现在可以直接拨打!");
									// Stores the new balance as a string, the form isEnoughToPay
									// reads back under "user_money".
									SPUtils.put(
											getActivity(),
											"user_money",
											String.valueOf(entity
													.get("balance")));
									// Shows the popup again with the call button, so the user can
									// now take the call path.
									showPopView(false, true,job, 0);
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

							public void OnError(String error) {
								super.OnError(error);
								DialogTools.dismissDialog();
							};
						});
	}


	/**
	 * Records a contact with the publisher of the job; contact_role is fixed at 0 and is_request
	 * is 1 for chat and 0 for phone. When it succeeds, a chat opens, or the job's contact info is
	 * shown in a large text dialog.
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
		params.put("is_request", isChat ? 1 : 0);
		DialogTools.showWaittingDialog(getActivity());
		SecretChatRestClient
				.post("app/square/contact.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {

							@Override
							public void onStartParse(String rawJsonData) {
								super.onStartParse(rawJsonData);
								Log.d("fancy", "联系简历:" + rawJsonData);
							}

							@Override
							public void onSuccess(
									JsonRet<HashMap<String, Object>> ret) {
								DialogTools.dismissDialog();
								String s = "" + ret.getData().get("contact_id");
								Log.i("fancy", "联系简历成功!");
								if (isChat) {
									// Opens a chat with the publisher, keyed by the publisher's
									// phone number and showing their username.
									CCPAppManager.startChattingAction(
											getActivity(), job.getPublisher()
													.getTel(),
											job.getPublisher().getUsername(),
											true);
								} else {
									Utils.showEditTextBigDialog(getActivity(),
											job.getContact_info());
								}
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								Log.e("fancy", ret.getMessage());
								DialogTools.dismissDialog();
								Toaster.toast(ret.getMessage());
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
								Toaster.toast(error);
								DialogTools.dismissDialog();
							}
						});
	}

	/**
	 * Finds the row that has the same job id and stores its index; if none matches, mPosition
	 * keeps its old value. The job is then reported with type 2.
	 */
	public void updateChatItem(Job job) {
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (job.getId().equals((mAdapter.getList().get(i)).getId())) {
				mPosition = i;
				break;
			}
		}
		mJob = job;
		httpUpdateNumber(2);

	}

	/**
	 * Returns the index of the first row whose job id matches, or -1 if there is none; jobId must
	 * not be null.
	 */
	public int getItem(String jobId) {
		int position = -1;
		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (jobId.equals((mAdapter.getList().get(i)).getId())) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onPause() {
		// The scroll spot is saved before the fragment pauses and restored in onResume, since the
		// adapter outlives the view.
		savePosition();
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreen");
	}

	@Override
	public void onResume() {
		super.onResume();
		resumePosition();
		MobclickAgent.onPageStart("SplashScreen");
	}

	private void savePosition() {
		// Keeps both the first visible row and its top offset. For example, row 5 at top -30 comes
		// back through setSelectionFromTop(5, -30), restoring the partly scrolled row exactly.
		int position = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}
	private void resumePosition() {
		mListView.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}
	/**
	 * Fetches the adapter's current page. When clearList is true, the existing rows are replaced
	 * instead of extended.
	 */
	public synchronized void httpGetPlazaData(final boolean clearList) {
		// Once the last page is reached, no request is sent. The toast is spaced out: toasts at 0
		// ms and 3000 ms both show, but one at 1000 ms is skipped.
		if (mAdapter != null && mAdapter.isLastPage()) {
			final long now = System.currentTimeMillis();
			if ((now - lastToast) > 2500) {
				Toaster.showShort(getActivity().getApplicationContext(),
						"没有更多数据了");
				lastToast = now;
			}

			return;
		}

		User user = Utils.getUser();
		// With no logged-in user, or a request already running, nothing is sent and isLoading
		// stays as it is.
		if (user == null || isLoading) {
			return;
		}
		// Set before posting and cleared in onSuccess, onFailure and OnError, so a completed
		// request frees the next page.
		isLoading = true;

		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("page", mAdapter.getPage());
		params.put("size", PAGE_SIZE);
		params.put("type", 2);
		SecretChatRestClient
				.post("app/square/getSquareQiu2.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {

							@Override
							public void onStartParse(String rawJsonData) {
								super.onStartParse(rawJsonData);
							}

							@Override
							public void onSuccess(JsonRet<Plaza> ret) {
								isLoading = false;
								Plaza plaza = ret.getData();
								List<Job> jobs = plaza.getJobs();
								// An empty reply changes nothing, so a refresh that returns no
								// rows keeps the old list, and the last-page flag stays unset.
								if (jobs == null || jobs.size() == 0) {
									return;
								}
								if (clearList) {
									mAdapter.clear();
								}

								mAdapter.addAll(jobs);

								// A full page moves on to the next page number. A short page marks
								// the end, for example 7 rows with a page size of 10.
								if (jobs.size() >= PAGE_SIZE) {
									mAdapter.pageAdd();
								} else {
									mAdapter.setIsLastPage(true);
								}
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								isLoading = false;
								Toaster.showShort(
										SecretChatApplication.applicationContext,
										"" + ret.getMessage());
							}

							@Override
							public Type getRightType() {
								return new TypeToken<JsonRet<Plaza>>() {
								}.getType();
							};

							@Override
							public Type getErrorType() {
								return new TypeToken<JsonRet<String>>() {
								}.getType();
							};

							public void onStart() {
								super.onStart();
								// The refresh spinner shows while the request runs and is hidden
								// in onResponse.
								swipe.setRefreshing(true);
							};

							public void onResponse() {
								super.onResponse();
								swipe.setRefreshing(false);
							}

							@Override
							public void OnError(String error) {
								super.OnError(error);
								isLoading = false;
							}
						});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Returning from the CODE_TOUCH screen with RESULT_OK sends the SMS to tomobile.
		if (resultCode == Activity.RESULT_OK && requestCode == CODE_TOUCH) {
			httpSMS();
		}

	}

	/**
	 * Asks the server to send an SMS to tomobile. The outcome is read in onFailure by code: 1
	 * shows a sent toast and reports a type 1 count, -2 shows a limit toast, and any other code
	 * does nothing.
	 */
	private void httpSMS() {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("tomobile", tomobile);
		SecretChatRestClient
				.post("app/new/sms.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<String, String>() {

							@Override
							public void onSuccess(JsonRet<String> ret) {
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								Integer code = ret.getCode();
								if (code == 1) {
									Toaster.showShort(getActivity(), "发送成功");
									httpUpdateNumber(1);
								} else if (code == -2) {
									Toaster.showShort(getActivity(),
											"联系次数超过限制次数!");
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
	 * Reports a contact count for mJob with the given type, 1 from the phone path and 2 from chat;
	 * both replies are ignored. mJob must be set first, since its id and role are sent as touid
	 * and torole.
	 */
	private void httpUpdateNumber(final int type) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("touid", mJob.getId());
		params.put("torole", mJob.getRole());
		params.put("type", type);
		SecretChatRestClient
				.post("app/new/number2.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<String, String>() {

							@Override
							public void onSuccess(JsonRet<String> ret) {
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								ret.getCode();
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
}
