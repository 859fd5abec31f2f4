/*
 * Shows a paged list of jobs in a ListView inside a SwipeRefreshLayout. It loads the next page
 * when the list is scrolled to its bottom, and a pull reloads from the first page. Row taps and
 * chat buttons go through one gate: role 1 users whose "isRecommend" preference is false get a
 * contact path, and everyone else gets an explanatory popup. On that contact path the fragment
 * stores the row's job in mJob and its index in mPosition, posts a count update, and then opens a
 * call popup or calls connectCVs. The adapter holds the paging state (page number, last-page flag)
 * and the saved scroll position, which onPause and onResume write and read back.
 */
package com.example.secretchat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.ImageButton;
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
import java.util.HashMap;
import java.util.List;

public class FragmentFree extends Fragment {
	/**
	 * Page size sent to the server. A reply with fewer jobs than this marks the adapter as being
	 * on its last page.
	 */
	private final int PAGE_SIZE = 10;
	private PlazaAdapter mAdapter;
	private ListView mListView;
	PopupWindow popupWindow;
	View rootview;
	private SwipeRefreshLayout swipe;
	/**
	 * Row index of the job last acted on. It is assigned before each count update but is not read
	 * elsewhere in this class.
	 */
	private int mPosition;
	/**
	 * Job whose publisher httpUpdateNumber reports. It must be non-null before that method runs.
	 */
	private Job mJob;
	/**
	 * Time in milliseconds of the last "no more data" toast, used to throttle that toast.
	 */
	private long lastToast = 0;
	// true while a page request is in flight, so no second request asks for the same page
	private boolean isLoading = false;
	private static final int ID_UP = 1;
	/**
	 * Trimmed text of the last long-pressed TextView, copied when the quick action item is chosen.
	 */
	private String copyText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is inflated only once and then cached. On later calls the else branch
		// detaches the cached view from its old parent, because a view can belong to only one
		// parent.
		if (rootview == null) {
			rootview = inflater.inflate(R.layout.fragment_page_free, container,
					false);
			mListView = (ListView) rootview.findViewById(R.id.lst_plaza);
			// The adapter is created once, and the first page is fetched only at that point, so
			// rebuilding the view does not reload the list.
			if (mAdapter == null) {
				mAdapter = new PlazaAdapter(getActivity(), null);
				httpGetPlazaData(false);
			}
			mListView.setAdapter(mAdapter);

			final ActionItem prevItem = new ActionItem(ID_UP, "复制全部");
			final QuickAction quickAction = new QuickAction(getActivity(), 1);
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
				public void onTouch(final Job job, int position) {
					// the publisher of the job being contacted is who the SMS goes to
					tomobile = job.getPublisher().getTel();
					boolean isRec = (Boolean) SPUtils.get(getActivity(),
							"isRecommend", false);
					// Utils.getRole() returning 1 selects the only branch that can contact the
					// publisher.
					boolean isEnterprice = Utils.getRole() == 1 ? true
							: false;
					if (isEnterprice) {
						if (!isRec) {
							FragmentFree.this.mJob = job;
							mPosition = position;
							// mJob and mPosition are assigned before this update is queued, so
							// httpUpdateNumber reads the tapped row's job.
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									FragmentFree.this.httpUpdateNumber(1);
								}
							});

							// Only this path shows the popup in its callable form. Its OK button
							// later calls connectCVs with isChat false.
							showPopView(true, job);
						} else {
							showPopView(false, job);
						}
					} else {
						showPopView(false, job);
					}

				}

				@Override
				public void onLongClick(View v) {
					copyText = ((TextView) v).getText().toString().trim();
					quickAction.show(v);
					quickAction.setAnimStyle(4);
				}

				// Uses the same gate as onTouch, but reports count type 2 and calls connectCVs at
				// once with isChat true, so a successful reply opens a chat.
				public void onChat(final Job job, int position) {
					boolean isRec = (Boolean) SPUtils.get(getActivity(),
							"isRecommend", false);
					boolean isEnterprice = Utils.getRole() == 1 ? true
							: false;
					if (isEnterprice) {
						if (!isRec) {
							FragmentFree.this.mJob = job;
							mPosition = position;
							getActivity().runOnUiThread(new Runnable() {
								public void run() {
									FragmentFree.this.httpUpdateNumber(2);
								}
							});

							connectCVs(
									job,
									((MainActivity) getActivity()).getType(1),
									true);
						} else {
							showPopView(false, job);
						}
					} else {
						showPopView(false, job);
					}
				}

				public void onShare(Job job, int position) {
				}

			});
			mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// 滚动到底部了
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
							&& view.getLastVisiblePosition() == view.getCount() - 1) {
						View v = view.getChildAt(view.getChildCount() - 1);
						// The last child's bottom must lie within 10 px of the list's inner bottom
						// edge, so a last row that is only partly shown does not trigger a load.
						if (v != null && v.getBottom() <= view.getBottom()
								- view.getPaddingBottom() + 10) {
							httpGetPlazaData(false);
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
					R.color.cyan_backdrop), getResources().getColor(
					com.afun.zxinglib.R.color.white), getResources().getColor(
					R.color.cyan_backdrop), getResources().getColor(
					com.afun.zxinglib.R.color.white));
			swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					// A pull during a request is ignored. Otherwise the page is reset, and
					// clearList true makes the reply replace the rows instead of being appended.
					if (isLoading) {
						return;
					}
					mAdapter.pageReset();
					httpGetPlazaData(true);
				}
			});

			return rootview;
		} else {
			ViewGroup parent = (ViewGroup) rootview.getParent();
			if (parent != null) {
				parent.removeView(rootview);
			}
			return rootview;
		}
	}

	/**
	 * Request code checked in onActivityResult. A RESULT_OK result carrying this code triggers
	 * httpSMS.
	 */
	public static final int CODE_TOUCH = 0x65;

	/**
	 * Posts a contact request for the job's publisher, with the caller's credentials, the job id,
	 * the given type, contact_role 0, and is_request 1 for chat or 0 otherwise. It reads
	 * SecretChatApplication.sUser directly, so a logged-in user is expected here.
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
		SecretChatRestClient
				.post("app/square/contact.php",
						params,
						new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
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
							public void onStartParse(String rawJsonData) {
								super.onStartParse(rawJsonData);
								Log.d("fancy", "联系简历:" + rawJsonData);

							}

							@Override
							public void onSuccess(
									JsonRet<HashMap<String, Object>> ret) {
								Log.i("fancy", "联系简历成功!");
								// On success, a chat request opens a conversation with the
								// publisher's tel and username. Any other request shows the job's
								// contact info in a dialog.
								if (isChat) {
									CCPAppManager.startChattingAction(
											getActivity(), job.getPublisher()
													.getTel(), job
													.getPublisher()
													.getUsername(), true);
								} else {
									Utils.showEditTextBigDialog(getActivity(),
											job.getContact_info());
								}
							}

							@Override
							public void onFailure(JsonRet<String> ret) {
								Log.e("fancy", ret.getMessage());
								Toaster.toast(ret.getMessage());
							}

							@Override
							public void OnError(String error) {
								super.OnError(error);
							}

						});
	}

	@SuppressLint("InflateParams")
	private void showPopView(final boolean isCancall, final Job job) {
		View v = LayoutInflater.from(getActivity()).inflate(
				R.layout.dialog_direcet_connect, null);
		popupWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
		tv_title.setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv1);
		tv.setText(isCancall ? "可直接拨打，请保护好求职者隐私，谢谢。"
				: getString(R.string.cannot_shoot));
		Button btn_ok = (Button) v.findViewById(R.id.btn_ok);
		btn_ok.setText(isCancall ? "拨打" : "确定");
		ImageButton btn_close = (ImageButton) v.findViewById(R.id.btn_close);
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});
		FontUtils.setTextFont(getActivity(), tv);
		popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (isCancall) {
					boolean isRec = (Boolean) SPUtils.get(getActivity(),
							"isRecommend", false);
					if (SecretChatApplication.sUser.getRole() == 1 && !isRec) {
						popupWindow.dismiss();
						connectCVs(job,
								((MainActivity) getActivity()).getType(1), false);
					}
				}
			}
		});
	}

	/**
	 * Finds the job's row by id. If no row matches, mPosition keeps its old value. mJob is then
	 * set and a type 2 count update is posted.
	 */
	public void updateChatItem(Job job) {

		for (int i = 0; i < mAdapter.getCount(); i++) {
			if (job.getId().equals(mAdapter.getList().get(i).getId())) {
				mPosition = i;
				break;
			}
		}
		this.mJob = job;
		httpUpdateNumber(2);
	}

	/**
	 * Returns the index of the first row whose id equals jobId, or -1 when none matches or the
	 * list is empty.
	 */
	public int getItem(String jobId) {
		int position = -1;
		for (int i = 0; i < mAdapter.getCount(); i++) {

			if (jobId.equals(mAdapter.getList().get(i).getId())) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onPause() {
		// The scroll position is stored in the adapter before the fragment pauses, so onResume can
		// restore it.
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
		int position = mListView.getFirstVisiblePosition();
		View v = mListView.getChildAt(0);
		// Top offset of the first visible row, 0 when the list has no children. Together with the
		// index it restores the exact pixel position, not just the row.
		int top = (v == null) ? 0 : v.getTop();
		mAdapter.setPosition(position);
		mAdapter.setTop(top);
	}

	private void resumePosition() {
		mListView
				.setSelectionFromTop(mAdapter.getPosition(), mAdapter.getTop());
	}

	/**
	 * Has two outcomes. On the last page it only toasts, at most once per 2500 ms: a toast at t=0
	 * blocks one at t=1000, and another appears at t=3000. Otherwise it requests
	 * mAdapter.getPage() only if a user exists and no request is in flight.
	 */
	public synchronized void httpGetPlazaData(final boolean clearList) {
		if ((mAdapter != null) && (mAdapter.isLastPage())) {
			long now = System.currentTimeMillis();
			if (now - this.lastToast > 2500L) {
				Toaster.showShort(getActivity().getApplicationContext(),
						"没有更多数据了");
				this.lastToast = now;
			}
		} else {
			final User user = Utils.getUser();
			if (user != null && !isLoading) {
				isLoading = true;
				RequestParams params = new RequestParams();
				params.put("tel", user.getTel());
				params.put("token", user.getToken());
				params.put("time", System.currentTimeMillis());
				params.put("role", user.getRole());
				// mAdapter is used here without a null check. This branch is only reached after
				// onCreateView has created the adapter.
				params.put("page", mAdapter.getPage());
				params.put("size", PAGE_SIZE);
				params.put("type", 1);
				SecretChatRestClient
						.post("app/square/getSquareQiu2.php",
								params,
								new SecretChatBaseJsonHttpResponseHandler<Plaza, String>() {
									@Override
									public Type getRightType() {
										return new TypeToken<JsonRet<Plaza>>() {
										}.getType();
									}

									@Override
									public Type getErrorType() {
										return new TypeToken<JsonRet<String>>() {
										}.getType();
									}

									@Override
									public void onStartParse(String rawJsonData) {
										super.onStartParse(rawJsonData);

									}

									@Override
									public void onSuccess(JsonRet<Plaza> ret) {
										// isLoading is cleared in onSuccess, onFailure and
										// OnError, so any of these finishing allows the next
										// request.
										isLoading = false;
										Plaza plaza = ret.getData();
										List<Job> jobs = plaza.getJobs();
										// A null or empty job list leaves the rows and the page
										// unchanged, so an empty refresh keeps the old rows. A
										// full page of 10 advances the page, while 7 jobs set the
										// last-page flag.
										if ((jobs != null)
												&& (jobs.size() != 0)) {
											if (clearList)
												mAdapter.clear();
											mAdapter.addAll(jobs);
											if (jobs.size() >= PAGE_SIZE) {
												mAdapter.pageAdd();
											} else {
												mAdapter.setIsLastPage(true);
											}
										}
									}

									@Override
									public void onFailure(JsonRet<String> ret) {
										isLoading = false;
										Toaster.showShort(
												SecretChatApplication.applicationContext,
												ret.getMessage() + "");
									}

									@Override
									public void onStart() {
										super.onStart();
										// The spinner is shown 2 s after the request starts and
										// hidden 2 s after the response. A reply arriving in under
										// 2 s can therefore see the hide run before the show.
										swipe.postDelayed(new Runnable() {
											@Override
											public void run() {
												swipe.setRefreshing(true);
											}
										}, 2000);
									}

									@Override
									public void onResponse() {
										super.onResponse();
										swipe.postDelayed(new Runnable() {
											@Override
											public void run() {
												swipe.setRefreshing(false);
											}
										}, 2000);
									}

									@Override
									public void OnError(String error) {
										Log.i("fancy",
												"app/square/getSquareQiu2.php"
														+ " : " + error);
										super.OnError(error);
										isLoading = false;
									}

								});
			}
		}
	}

	/**
	 * Redraws every row from the adapter's current data.
	 */
	public void setTouchable() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((resultCode == Activity.RESULT_OK) && (requestCode == CODE_TOUCH)) {
			httpSMS();
		}
	}

	/**
	 * Phone number of the last tapped job's publisher, set in onTouch and sent by httpSMS.
	 */
	private String tomobile;

	/**
	 * Posts tomobile with the caller's credentials. This requires a user from Utils.getUser();
	 * without one, nothing is sent.
	 */
	private void httpSMS() {
		final User user = Utils.getUser();
		if (user != null) {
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
								public void onStartParse(String rawJsonData) {
									super.onStartParse(rawJsonData);

								}

								@Override
								public void onSuccess(JsonRet<String> ret) {
								}

								@Override
								public void onFailure(JsonRet<String> ret) {
									// Reply codes are handled in onFailure. Code 1 shows a "sent"
									// toast and posts a type 1 count update, code -2 shows a
									// limit-exceeded toast, and other codes do nothing.
									Integer code = ret.getCode();
									if (code.intValue() == 1) {
										Toaster.showShort(getActivity(),
												"发送成功");
										httpUpdateNumber(1);
									} else if (code.intValue() == -2) {
										Toaster.showShort(getActivity(),
												"联系次数超过限制次数!");
									}
								}
							});
		}
	}

	/**
	 * Posts the stored publisher's id and role with a type: 1 comes from row taps and SMS, and 2
	 * from chat. Its success and failure replies are not acted on; only errors are logged.
	 */
	private void httpUpdateNumber(int type) {
		final User user = Utils.getUser();
		if (user != null) {
			RequestParams params = new RequestParams();
			params.put("tel", user.getTel());
			params.put("token", user.getToken());
			params.put("time", System.currentTimeMillis());
			params.put("role", user.getRole());
			params.put("touid", mJob.getPublisher().getId());
			params.put("torole", mJob.getPublisher().getRole());
			params.put("type", type);
			SecretChatRestClient
					.post("app/new/number2.php",
							params,
							new SecretChatBaseJsonHttpResponseHandler<String, String>() {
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
								public void onStartParse(String rawJsonData) {
									super.onStartParse(rawJsonData);
								}

								@Override
								public void onSuccess(JsonRet<String> ret) {
								}

								@Override
								public void onFailure(JsonRet<String> ret) {
									ret.getCode();
								}

								@Override
								public void OnError(String error) {
									Log.i("fancy",
											"app/new/number.php" + " : "
													+ error);
									super.OnError(error);
								}

							});
		}
	}

}
