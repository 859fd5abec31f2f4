/*
 * Tracks whether one article is collected and praised, draws the matching icons, and on a tap
 * posts the opposite action to the server. A page first calls an init method with the server's
 * flag (1 means yes) so the two booleans match what is shown. The onClick methods then pick add or
 * cancel from those booleans. Each success handler swaps the icon, flips the flag, calls the
 * callBack hook and broadcasts the new state with the adapter position; a failure only shows the
 * server message. The isDetail flag chosen by the click method decides between the detail-page and
 * list icon sets.
 */
package com.example.secretchat.interfaces;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

@TargetApi(16)
public class PlazaListener {
	/**
	 * Set by initCollect or initCollectInfo and flipped only after a successful collect or cancel
	 * response; it decides which request the next tap sends.
	 */
	private boolean isCollected = false; // 是否已经收藏
	/**
	 * Set by initPraiseInfo and flipped only after a successful praise response.
	 */
	private boolean isPraiseed = false; // 是否已经点赞
	/**
	 * Sent back in every broadcast so the receiver can find the row; stays -1 when the caller
	 * gives none.
	 */
	private int position = -1; // 数据适配器的position
	/**
	 * Broadcast action used by sendBroast; set through the three-argument constructor or
	 * setACTION.
	 */
	private String ACTION = "";

	/**
	 * Stored by the collect init methods; the collect handlers update the view passed to the click
	 * method instead.
	 */
	private ImageView mCollectIv;
	private ImageView mPraiseIv;
	private TextView mOneTv;
	/**
	 * Optional "+1"/"-1" label; the praise handlers skip it while it is null.
	 */
	private TextView mPraiseTv;

	private Activity mActivity;
	/**
	 * Loaded once per instance and played on the "+1" / "-1" label.
	 */
	private Animation addAnimation;
	private Animation decreaseAnimation;

	/**
	 * Leaves position at -1 and ACTION at its default; use the setters when the listener is
	 * created before its row is known.
	 */
	public PlazaListener(Activity activity) {
		this.mActivity = activity;
		addAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.add_one);
		decreaseAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.decrease_one);
	}

	public PlazaListener(Activity activity, int position) {
		this.mActivity = activity;
		this.position = position;
		addAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.add_one);
		decreaseAnimation = AnimationUtils.loadAnimation(mActivity,R.anim.decrease_one);
	}

	public PlazaListener(Activity activity, int position, String action) {
		this.mActivity = activity;
		this.position = position;
		this.ACTION = action;
		addAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.add_one);
		decreaseAnimation = AnimationUtils.loadAnimation(mActivity,R.anim.decrease_one);
	}

	/**
	 * List-page variant: sets the background drawable and treats only the value 1 as collected, so
	 * null, 0 or 2 all show the empty icon.
	 */
	public void initCollect(View v, Integer isCollect) {
		mCollectIv = (ImageView) v;
		if (isCollect != null && isCollect == 1) {
			mCollectIv.setBackgroundResource(R.drawable.ic_plaza_collect_have);
			this.isCollected = true;
		} else {
			mCollectIv.setBackgroundResource(R.drawable.ic_plaza_collect_none);
			this.isCollected = false;
		}
	}

	/**
	 * Looks up the praise icon inside v by id, so v must be a parent that contains id_info_praise;
	 * the stored mPraiseIv is what the praise success handlers update.
	 */
	public void initPraiseInfo(View v, Integer isPraise) {
		mPraiseIv = (ImageView) v.findViewById(R.id.id_info_praise);
		if (isPraise != null && isPraise == 1) {
			mPraiseIv.setImageResource(R.drawable.ic_praise_pressed);
			this.isPraiseed = true;
		} else {
			mPraiseIv.setImageResource(R.drawable.ic_praise_common);
			this.isPraiseed = false;
		}
	}

	/**
	 * Detail-page variant of initCollect with its own drawables; it sets the background, while the
	 * detail success handlers later call setImageResource on the same view.
	 */
	public void initCollectInfo(View v, Integer isCollect) {
		mCollectIv = (ImageView) v;
		if (isCollect != null && isCollect == 1) {
			mCollectIv.setBackgroundResource(R.drawable.ic_collect_pressed);
			this.isCollected = true;
		} else {
			mCollectIv.setBackgroundResource(R.drawable.ic_collect_common);
			this.isCollected = false;
		}
	}

	/**
	 * Chooses the request from the stored flag, not from the icon, so an init method must run
	 * first; passes isDetail false so the list drawables are used.
	 */
	public void onClickCollect(View v, Job job, int articleType) {
		if (this.isCollected) {
			cancelCollect(v, job, articleType, false);
		} else {
			collect(v, job, articleType, false);
		}
	}

	/**
	 * Same as onClickCollect but with isDetail true, so the response handlers use setImageResource
	 * and the detail drawables.
	 */
	public void onClickCollectInfo(View v, Job job, int articleType) {
		if (this.isCollected) {
			cancelCollect(v, job, articleType, true);
		} else {
			collect(v, job, articleType, true);
		}
	}
	
	/**
	 * Time of the last "cannot praise" toast in epoch milliseconds; it starts at 0, so the first
	 * toast always shows.
	 */
	long lastToast = 0L;

	/**
	 * A praise is not withdrawn here: when already praised, only a toast is shown, at most once
	 * per 2500 ms. Example: taps at t, t+1000 and t+3000 show the toast at t and at t+3000, since
	 * 1000 is not above 2500.
	 */
	public void onClickPraiseInfo(View v, Job job, int articleType) {
		if(this.isPraiseed) {
			long now = System.currentTimeMillis();
			if(now - lastToast > 2500) {
				Toast.makeText(mActivity, mActivity.getResources().getString(R.string.cannot_praise), Toast.LENGTH_SHORT).show();
				lastToast = now;
			}
		} else {
			// 在资料页点击的点赞
			mPraiseIv = (ImageView) v.findViewById(R.id.id_info_praise);
			if (this.isPraiseed) {
				cancelPraise(v, job, articleType, true);
			} else {
				httpAddPraise(v, job, articleType, true);
			}
		}
	}

	/**
	 * 广场列表的点赞功能
	 * 
	 */
	private void httpAddPraise(final View v, Job job, int articleType,
			final boolean isDetail) {
		// Each request carries the current user's tel, token and role plus a millisecond
		// timestamp; commitId is sent only by this add-praise call.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// The praise endpoints use camelCase keys (articleId, articleType), while the collection
		// endpoints use article_id and article_type; keep each key as its endpoint expects.
		params.put("articleId", job.getId());
		params.put("commitId", user.getId());
		params.put("articleType", articleType);

		SecretChatRestClient.post("app/comment/addPraise.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
						// The floating label is used only on list rows: it shows a red "+1", plays
						// the add animation, and is hidden again after 1000 ms.
						if (!isDetail && mOneTv != null) {
							mOneTv.setVisibility(View.VISIBLE);
							mOneTv.setText("+1");
							mOneTv.setTextColor(0xFFFF0000);
							mOneTv.startAnimation(addAnimation);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									mOneTv.setVisibility(View.GONE);
								}
							}, 1000);
						}
						// The icon swap is delayed 201 ms so it lands just after the 200 ms
						// enlarge phase of startAnim, while the icon is at its largest, before it
						// shrinks back.
						if (mPraiseIv != null) {
							startAnim(v);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									if (isDetail) {
										mPraiseIv
												.setImageResource(R.drawable.ic_praise_pressed);
									} else {
										mPraiseIv
												.setBackgroundResource(R.drawable.ic_plaza_praise_pressed);
									}
								}
							}, 201);
						}
						// Flips the flag instead of setting it to true, so callBack and the
						// broadcast below report the state the server just accepted.
						isPraiseed = isPraiseed ? false : true;
						callBack(isCollected, isPraiseed);
						sendBroast();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// On failure only the toast happens: flags and icons stay as they were, so
						// the next tap sends the same request again.
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
					}

					@Override
					public Type getRightType() {
						// Gson needs an anonymous TypeToken subclass to keep the generic
						// JsonRet<String> type for parsing; success and error bodies share it.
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
	 * 广场列表的取消点赞功能
	 * 
	 */
	private void cancelPraise(final View v, Job job, int articleType,
			final boolean isDetail) {
		// Unlike httpAddPraise, this sends no commitId.
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("role", user.getRole());
		params.put("time", System.currentTimeMillis());
		params.put("articleId", job.getId());
		params.put("articleType", articleType);

		SecretChatRestClient.post("app/comment/cancelPraise.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
						// Mirrors the add path with a green "-1" label and the decrease animation.
						if (!isDetail && mOneTv != null) {
							mOneTv.setVisibility(View.VISIBLE);
							mOneTv.setText("-1");
							mOneTv.setTextColor(0xFF00FF00);
							mOneTv.startAnimation(decreaseAnimation);
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									mOneTv.setVisibility(View.GONE);
								}
							}, 1000);
						}
						// The icon is reset at once, without startAnim.
						if (mPraiseIv != null) {
							if (isDetail) {
								mPraiseIv
										.setImageResource(R.drawable.ic_praise_common);
							} else {
								mPraiseIv
										.setBackgroundResource(R.drawable.ic_plaza_praise_normal);
							}
						}
						isPraiseed = isPraiseed ? false : true;
						callBack(isCollected, isPraiseed);
						sendBroast();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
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
	 * 广场列表的收藏
	 * 
	 */
	private void collect(final View v, Job job, int articleType,
			final boolean isDetail) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		// Collection endpoints use the snake_case keys.
		params.put("article_id", job.getId());
		params.put("article_type", articleType);

		SecretChatRestClient.post("app/info/addCollection.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
						// Animates the tapped view v itself; the drawable is swapped 201 ms later,
						// after the 200 ms enlarge phase.
						startAnim(v);
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// Detail icons are set as the image and list icons as the
								// background, matching the init method used for that page.
								if (isDetail) {
									((ImageView) v)
											.setImageResource(R.drawable.ic_collect_pressed);
								} else {
									v.setBackgroundResource(R.drawable.ic_plaza_collect_have);
								}
							}
						}, 201);

						isCollected = isCollected ? false : true;
						callBack(isCollected, isPraiseed);
						sendBroast();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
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
	 * 广场列表的取消收藏
	 * 
	 */
	private void cancelCollect(final View v, Job job, int articleType,
			final boolean isDetail) {
		User user = Utils.getUser();
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("article_id", job.getId());
		params.put("article_type", articleType);

		SecretChatRestClient.post("app/info/cancelCollection.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@SuppressWarnings({ "unchecked", "rawtypes" })
					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
						// Cancelling resets the icon immediately, without the scale animation.
						if (isDetail) {
							((ImageView) v)
									.setImageResource(R.drawable.ic_collect_common);
						} else {
							v.setBackgroundResource(R.drawable.ic_plaza_collect_none);
						}
						isCollected = isCollected ? false : true;
						callBack(isCollected, isPraiseed);
						sendBroast();
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(mActivity.getApplicationContext(),
								new StringBuilder().append(ret.getMessage())
										.toString());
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
	 * 用于回调Adapter设置收藏小图看状态
	 */
	public void callBack(boolean isCollected, boolean isPraise) {

	}

	/**
	 * 发送广播
	 */
	public void sendBroast() {
		// The extras use 1/0 like the server flags the init methods read, so a receiver can pass
		// them straight back to initCollect or initPraiseInfo.
		Intent i = new Intent();
		i.setAction(ACTION);
		i.putExtra("position", position);
		i.putExtra("isCollect", isCollected ? 1 : 0);
		i.putExtra("isPraise", isPraiseed ? 1 : 0);
		// Sent through the static application context held by SecretChatApplication, which must
		// already be set when a response arrives.
		SecretChatApplication.applicationContext.sendBroadcast(i);
	}

	/**
	 * 设置数据适配器的position
	 */
	public void setPosition(int position) {
		// Lets a reused listener point at a new row before its next broadcast.
		this.position = position;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * 发送广播的Action
	 */
	public String getACTION() {
		return ACTION;
	}

	public void setACTION(String aCTION) {
		this.ACTION = aCTION;
	}

	// 动画播放
	private void startAnim(final View v) {
		AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
		aa.setDuration(200 * 2);
		// Grows the view to 1.7 times its size around its centre over 200 ms; when that ends, sa2
		// shrinks it back over another 200 ms, so the pulse lasts 400 ms.
		final ScaleAnimation sa = new ScaleAnimation(1.0f, 1.7f, 1.0f, 1.7f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa.setDuration(200);
		final ScaleAnimation sa2 = new ScaleAnimation(1.7f, 1.0f, 1.7f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		sa2.setDuration(200);
		sa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Started from the end listener so the shrink begins only after the grow finishes.
				v.startAnimation(sa2);
			}
		});
		v.startAnimation(aa);
		v.startAnimation(sa);
	}
}
