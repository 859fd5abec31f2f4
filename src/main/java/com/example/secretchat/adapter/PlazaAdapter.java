/*
 * Binds a list of Job records into the rows of a plaza feed and turns taps on each row into
 * navigation, network calls or callbacks. getItemView reuses a cached ViewHolder per row, hides
 * rows whose publisher is null, and picks the price section and list/delist state from the job's
 * numeric type string ("1", "2" or "3"). Click handlers open InfoActivity, open PCPublishActivity
 * to edit, pass taps to the caller's OnTouchListener, or post to the server through entry (delist)
 * and getSharePic (share image). The adapter keeps state in several places: isShowModify switches
 * each row between the share button and the modify panel, the static sex icons are set by the
 * constructor, and pd is shared by the download callbacks and dismissPostingDialog. The paging
 * fields are only stored here for the caller.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.PidEntity;
import com.example.secretchat.entity.ProjectLink;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.NewPersonalInfoActivity;
import com.example.secretchat.ui.net.HttpIsFull;
import com.example.secretchat.ui.plaza.InfoActivity;
import com.example.secretchat.ui.plaza.share.UMSharePlatform;
import com.example.secretchat.ui.publish.PCPublishActivity;
import com.example.secretchat.utils.DialogTools;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SPUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.CircleImageView;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.example.secretchat.widget.TagLayout;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.umeng.socialize.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class PlazaAdapter extends EasyAdapter<Job> {

	/**
	 * Read and written only through the accessors below. The position parameter of getItemView
	 * shadows this field, so binding never touches it.
	 */
	private int position = 0;
	private int top = 0;
	private int page = 0;
	/**
	 * Set by the caller through setIsLastPage. pageReset clears it together with page.
	 */
	private boolean isLastPage = false;
	/**
	 * Read on every bind. True shows the modify/drop panel and hides the share button, and false
	 * does the opposite.
	 */
	private boolean isShowModify = false;
	/**
	 * Request code passed to startActivityForResult when the modify button opens the editor, so
	 * the host activity can recognise the result.
	 */
	public static final int REQUEST_CODE = 1;
	private Activity mActivity;
	/**
	 * Created lazily in onPrepareLoad. dismissPostingDialog dismisses it and sets it back to null,
	 * so the next load builds a fresh dialog.
	 */
	ProgressDialog pd = null;

	/**
	 * The icons are stored in static fields, so each new adapter overwrites the pair that every
	 * instance shares. The bounds must be set because setCompoundDrawables draws nothing for a
	 * drawable without bounds.
	 */
	public PlazaAdapter(Activity context, List<Job> datas) {
		super(context, datas);
		mActivity = context;
		mBoyIcon = mActivity.getResources().getDrawable(R.drawable.sex_boy);
		mGirlIcon = mActivity.getResources().getDrawable(R.drawable.sex_girl);
		mBoyIcon.setBounds(0, 0, mBoyIcon.getMinimumWidth(),
				mBoyIcon.getMinimumHeight());
		mGirlIcon.setBounds(0, 0, mGirlIcon.getMinimumWidth(),
				mGirlIcon.getMinimumHeight());
	}

	public void setShowModify(boolean isShowModify) {
		this.isShowModify = isShowModify;
	}

	/**
	 * Fills one row for the job at position. All click handlers capture the final job, position
	 * and cvType of this bind, so a tap acts on the data that was shown when the row was bound.
	 */
	@SuppressLint("InflateParams")
	@Override
	protected View getItemView(final int position, View convertView,
			ViewGroup parent) {
		ViewHolder holder = null;

		// A fresh row does all findViewById lookups once and caches them in the tag. A recycled
		// row only reads the tag back.
		if (convertView == null) {
			convertView = getInflater().inflate(R.layout.plaza_item_layout,
					parent, false);
			holder = new ViewHolder();

			holder.mRootView = (LinearLayout) convertView
					.findViewById(R.id.item_root_view);

			holder.home_ll = (LinearLayout) convertView
					.findViewById(R.id.home_ll);
			holder.mAvatarView = (CircleImageView) convertView
					.findViewById(R.id.avatarView);
			holder.mGridView = (ExpandableHeightGridView) convertView
					.findViewById(R.id.gridview);
			holder.mGridView.setExpanded(true);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvSomeone = (TextView) convertView
					.findViewById(R.id.tvSomeone);
			holder.tvJob = (TextView) convertView.findViewById(R.id.tvJob);
			holder.tvLocation = (TextView) convertView
					.findViewById(R.id.tvLocation);
			holder.tvClock = (TextView) convertView.findViewById(R.id.tvClock);
			holder.tvSkill = (TextView) convertView.findViewById(R.id.tvSkill);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.tvDesc = (TextView) convertView.findViewById(R.id.tvDesc);
			holder.tvSun = (TextView) convertView.findViewById(R.id.tvSun);
			holder.tvComments = (TextView) convertView
					.findViewById(R.id.tvComments);
			holder.tvChat = (TextView) convertView.findViewById(R.id.tvChat);
			holder.tvShare = (TextView) convertView.findViewById(R.id.tvShare);
			holder.tvTouch = (TextView) convertView.findViewById(R.id.tvTouch);
			holder.modify_rl = (RelativeLayout) convertView
					.findViewById(R.id.modify_rl);
			holder.mModifyBtn = (Button) convertView
					.findViewById(R.id.modify_btn);
			holder.mDropBtn = (Button) convertView.findViewById(R.id.drop_btn);
			holder.mylink = (TagLayout) convertView.findViewById(R.id.ln_mylink);
			holder.ln_in_pay = (LinearLayout) convertView
					.findViewById(R.id.ln_in_pay);
			holder.rl_pay_look = (RelativeLayout) convertView
					.findViewById(R.id.rl_pay_look);
			holder.ln_switch_send = (LinearLayout) convertView
					.findViewById(R.id.ln_switch_send);
			holder.tv_deadtime = (TextView) convertView
					.findViewById(R.id.tv_deadtime);
			holder.tv_to_connect = (TextView) convertView
					.findViewById(R.id.tv_to_connect);
			holder.tv_rec = (TextView) convertView.findViewById(R.id.tv_rec);
			holder.tv_get_money = (TextView) convertView
					.findViewById(R.id.tv_get_money);
			holder.link_tv = (TextView) convertView.findViewById(R.id.link_tv);
			holder.ivIsInWork = (ImageView) convertView
					.findViewById(R.id.yinzhang_iv);
			holder.tv_pay_money = (TextView) convertView
					.findViewById(R.id.tv_pay_money);
			holder.tv_in_pay = (TextView) convertView
					.findViewById(R.id.tv_in_pay);
			// Fonts are applied only when the row is inflated, because a recycled view keeps the
			// fonts it already has.
			FontUtils.setTextFont(mContext, holder.tvName, holder.tvJob,
					holder.tvSomeone, holder.tvTouch, holder.tvLocation,
					holder.tvClock, holder.tvSkill, holder.tvMoney,
					holder.tvDesc, holder.tvSun, holder.tvComments,
					holder.tvChat, holder.tvShare);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// This must run on every bind, because a recycled row still has the visibility it was
		// given for its previous job.
		if (isShowModify) {
			holder.tvShare.setVisibility(View.GONE);
			holder.modify_rl.setVisibility(View.VISIBLE);
		} else {
			holder.tvShare.setVisibility(View.VISIBLE);
			holder.modify_rl.setVisibility(View.GONE);
		}
		final Job job = getItem(position);
		final Publisher publisher = job.getPublisher();
		// A hidden row is still returned to the list. The setVisibility call near the end of this
		// method makes it visible again when a job with a publisher is later bound into the same
		// view.
		if (publisher == null) {
			convertView.setVisibility(View.GONE);
			Log.i("fancy", "===============-消失了------------------s");
		} else {
			// Integer.parseInt throws NumberFormatException if the type string is not a number.
			// The same applies to remind_time wherever it is parsed below.
			final int cvType = Integer.parseInt(job.getType());
			// For types other than "3", a positive remind_time shows a countdown: remind_time "5"
			// gives "剩余5天". A value of 0 or less leaves tv_deadtime as it was here, and the type
			// 1/2 block further down sets it.
			if (!job.getType().equals("3")) {
				int mRemind = Integer.parseInt(job.getRemind_time());
				if (mRemind > 0) {
					holder.tv_deadtime.setText("剩余" + job.getRemind_time() + "天");
					holder.tv_deadtime.setVisibility(View.VISIBLE);
				}
			} else {
				holder.tv_deadtime.setVisibility(View.INVISIBLE);
			}
			FontUtils.setTextFont(mContext, holder.tv_deadtime,
					holder.tv_to_connect, holder.tv_rec, holder.link_tv);
			// The type picks one price section. Type 1 shows the free-resume switch, type 2 shows
			// the pay-to-view price from resume_price, and type 3 shows the entry price. Any other
			// value leaves these views as the previous job left them.
			if (cvType == 1) {
				holder.ln_in_pay.setVisibility(View.GONE);
				holder.rl_pay_look.setVisibility(View.GONE);
				holder.ln_switch_send.setVisibility(View.VISIBLE);
				holder.tv_rec.setText("  免费简历");
				holder.tv_get_money.setVisibility(View.GONE);

			} else if (cvType == 2) {
				holder.ln_in_pay.setVisibility(View.GONE);
				holder.rl_pay_look.setVisibility(View.VISIBLE);
				holder.ln_switch_send.setVisibility(View.GONE);
				holder.tv_pay_money.setText(" ￥" + job.getResume_price() + " ");
			} else if (cvType == 3) {
				holder.ln_in_pay.setVisibility(View.VISIBLE);
				holder.rl_pay_look.setVisibility(View.GONE);
				holder.ln_switch_send.setVisibility(View.GONE);
				holder.tv_in_pay.setText(job.getEntry_price() + " ");
			}
			if (publisher != null) {
				String headUrl = publisher.getHead();
				// The avatar URL is the REST base URL plus "app" plus the head path. The default
				// image is set explicitly so that a recycled ImageView does not keep the previous
				// person's avatar.
				if (headUrl != null && !headUrl.isEmpty()) {
					ImageLoader.getInstance().displayImage(
							SecretChatRestClient.getBaseUrl() + "app" + headUrl,
							holder.mAvatarView, AppConstants.cacheImage());
				} else {
					holder.mAvatarView
							.setImageResource(R.drawable.default_image);
				}
				String sex = job.getSex();
				// "1".equals works when sex is null. Every value other than "1", including null,
				// gets the girl icon.
				if ("1".equals(sex)) {
					holder.tvName.setCompoundDrawables(null, null, mBoyIcon,
							null);
				} else {
					holder.tvName.setCompoundDrawables(null, null, mGirlIcon,
							null);
				}
				holder.tvChat.setText(publisher.getCnumber());
				holder.tvTouch.setText("直接联系 " + publisher.getLxnumber());
			}
			// The row's title is the resume code. The publisher's username appears only in the
			// "推荐" line.
			holder.tvSomeone.setText(job.getPublisher().getUsername() + "推荐");
			holder.tvName.setText(job.getResume_code());
			// A description that is only whitespace is not empty, so it passes this check and is
			// shown as an empty trimmed string.
			if ((job.getAbout() == null) || ("".equals(job.getAbout()))) {
				holder.tvDesc.setVisibility(View.GONE);

			} else {
				holder.tvDesc.setText(job.getAbout().trim());
				holder.tvDesc.setVisibility(View.VISIBLE);
			}

			holder.tvLocation.setText(job.getCity());
			holder.tvMoney.setText(job.getWage());
			holder.tvClock.setText(job.getYears());
			holder.tvSkill.setText(job.getJob() + "");
			holder.tvJob.setText(job.getJob());
			holder.tvSun.setText(job.getClicknum() + "");
			holder.tvShare.setText(job.getSharenum());

			final List<Comment> comments = job.getComment();
			if (comments != null && comments.size() > 0) {
				// Appending "" turns the count into a string. Without it the call would be
				// setText(int), which looks the number up as a string resource id.
				holder.tvComments.setText(comments.size() + "");
			} else {
				holder.tvComments.setText("0");
			}

			// The comment tap first runs the HttpIsFull check and opens InfoActivity only from its
			// onSuccess callback. It sets toComment to true, which the other detail-opening taps
			// do not.
			holder.tvComments.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							new HttpIsFull(mContext)
									.setListener(new HttpIsFull.IsFullListener() {

										@Override
										public void onSuccess() {
											Intent intent = new Intent(
													mActivity,
													InfoActivity.class);
											intent.putExtra("job", job);
											intent.putExtra("position",
													position);
											intent.putExtra("type", cvType);
											intent.putExtra("toComment", true);
											mActivity.startActivity(intent);
										}
									});

						}
					});
			// tvSun, tvDesc, the root view and the image grid all open the same InfoActivity with
			// the job, position and type, but without toComment.
			holder.tvSun.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									InfoActivity.class);
							intent.putExtra("job", job);
							intent.putExtra("type", cvType);
							intent.putExtra("position", position);
							mActivity.startActivity(intent);
						}
					});

			// A recycled TagLayout still holds the previous job's link chips, so it is cleared
			// before new chips are added.
			holder.mylink.removeAllViews();
			// 70 dp is converted to pixels for the chip width, for example 140 px on a screen with
			// density 2.0. The margins on the next lines are raw pixels, not dp.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					70, mContext.getResources().getDisplayMetrics());
			LinearLayout.LayoutParams ln_params = new LinearLayout.LayoutParams(px,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ln_params.setMargins(5, 15, 5, 15);
			final List<ProjectLink> listLink = job.getProject_link();
			// A non-null link list shows the link area even when the list is empty.
			if (listLink != null) {
				holder.home_ll.setVisibility(View.VISIBLE);
				// at most three links are shown
				for (int i = 0; i < listLink.size(); i++) {
					// The URL is copied into a final local on each pass, so each chip's listener
					// opens its own link.
					final String link = listLink.get(i).getLink();
					TextView child = (TextView) getInflater()
							.inflate(R.layout.item_mylink, null);
					String name = listLink.get(i).getName();
					child.setText(name);
					child.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openLink(link);
						}
					});
					FontUtils.setTextFont(mContext, child);
					holder.mylink.addView(child, ln_params);
					if (i == 2) {
						break;
					}

				}

			} else {
				holder.home_ll.setVisibility(View.GONE);
			}

			// Returning true consumes the long press, so tvDesc's click listener does not also
			// fire after it.
			holder.tvDesc.setOnLongClickListener(
					new android.view.View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							if (listener != null) {
								listener.onLongClick(v);
							}
							return true;
						}
					});

			// A delisted job (isEntry true) ignores the tap without any message. Otherwise the
			// application-level permission check runs first, and the tap is refused when the
			// user's own phone number matches either the job's contact_info or the publisher's
			// phone number.
			holder.tvTouch.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isEntry(cvType, job)) {
								return;
							}
							Pair<Boolean, String> pair = SecretChatApplication
									.isCanConnectAndComment();
							if (pair.first) {

								String tel = SecretChatApplication.sUser
										.getTel();
								String toTel = job.getContact_info();

								if (tel.equals(toTel) || tel.equals(
										job.getPublisher().getTel())) {
									Toaster.toast("不能联系自己哦!");
								} else {
									if (listener != null) {
										listener.onTouch(job, position);
									}
								}
							} else {
								Toaster.toast(pair.second);
							}

						}
					});

			// Unlike direct contact, chat compares the user's phone number only with the
			// publisher's, not with contact_info.
			holder.tvChat.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isEntry(cvType, job)) {
								return;
							}
							Pair<Boolean, String> pair = SecretChatApplication
									.isCanConnectAndComment();
							if (pair.first) {
								String tel = SecretChatApplication.sUser
										.getTel();
								if (tel.equals(job.getPublisher().getTel())) {
									Toaster.toast("不能联系自己哦!");
								} else {
									if (listener != null) {
										listener.onChat(job, position);
									}
								}
							} else {
								Toaster.toast(pair.second);
							}
						}
					});
			// Type 2 hands sharing to the listener. Every other type asks the server for a
			// generated resume picture and shares that.
			holder.tvShare.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isEntry(cvType, job)) {
								return;
							}
							if (cvType == 2) {
								listener.onShare(job, position);
							} else {
								getSharePic(v, job);
							}
						}
					});
			holder.tvDesc.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									InfoActivity.class);
							intent.putExtra("job", job);
							intent.putExtra("position", position);
							intent.putExtra("type", cvType);
							mActivity.startActivity(intent);
						}
					});
			holder.mRootView.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mActivity,
									InfoActivity.class);
							intent.putExtra("job", job);
							intent.putExtra("position", position);
							intent.putExtra("type", cvType);
							mActivity.startActivity(intent);
						}
					});
			holder.mGridView.setOnItemClickListener(
					new android.widget.AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int index, long id) {
							Intent intent = new Intent(mActivity,
									InfoActivity.class);
							intent.putExtra("job", job);
							intent.putExtra("position", position);
							intent.putExtra("type", cvType);
							mActivity.startActivity(intent);
						}
					});
			// Image URLs are stored as one comma-separated string: "a.jpg,b.jpg" gives a grid with
			// two cells. A string of only commas splits into zero parts and also hides the grid.
			String imageUrl = job.getImage();
			if (imageUrl == null || imageUrl.isEmpty()
					|| "image".equals(imageUrl)) {
				holder.mGridView.setVisibility(View.GONE);
			} else {
				List<String> datas = Arrays.asList(imageUrl.split(","));
				if (datas != null && datas.size() == 0) {
					holder.mGridView.setVisibility(View.GONE);
				} else {
					// A new PhotoAdapter is built on every bind, because a recycled grid still
					// holds the previous job's images.
					PhotoAdapter mAdapter = new PhotoAdapter(mActivity, datas,
							R.layout.item_imageview);
					holder.mGridView.setAdapter(mAdapter);
					holder.mGridView.setVisibility(View.VISIBLE);
				}
			}
			// The publisher's profile opens only when the current user has role 1 and the
			// "isRecommend" preference is false. Otherwise the tap does nothing.
			holder.mAvatarView.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							boolean isRec = (Boolean) SPUtils.get(mContext,
									"isRecommend", false);
							if (SecretChatApplication.sUser.getRole() == 1
									&& !isRec) {
								getContext()
										.startActivity(
												new Intent(getContext(),
														NewPersonalInfoActivity.class)
														.putExtra(
																"tel",
																publisher.getTel()));
							}
						}
					});

			// holder is not final, so this final copy is what the drop handler captures and later
			// passes to entry, which updates the button and views.
			final ViewHolder dropHolder = holder;
			holder.mModifyBtn.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(mContext,
									PCPublishActivity.class);
							intent.putExtra("modify", true);
							intent.putExtra("job", job);
							// The editor is opened for result only when mContext is an Activity.
							// Otherwise the tap does nothing.
							if (mContext instanceof Activity) {
								((Activity) mContext).startActivityForResult(
										intent, REQUEST_CODE);
							}

						}
					});

			// This mirrors isEntry. A job that is already delisted opens the editor in modify mode
			// so it can be listed again, and a listed job is delisted through entry.
			holder.mDropBtn.setOnClickListener(
					new android.view.View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (cvType == 1 || cvType == 2) {
								int mRemind = Integer.parseInt(job.getRemind_time());
								if (mRemind <= 0) {
									Intent intent = new Intent(mContext,
											PCPublishActivity.class);
									intent.putExtra("modify", true);
									intent.putExtra("job", job);
									mContext.startActivity(intent);
								} else {
									entry(dropHolder, job.getId(), position);
								}
							} else if (cvType == 3) {
								if (job.getIs_entry().equals("1")) {
									Intent intent = new Intent(mContext,
											PCPublishActivity.class);
									intent.putExtra("modify", true);
									intent.putExtra("job", job);
									mContext.startActivity(intent);
								} else {
									entry(dropHolder, job.getId(), position);
								}
							}
						}
					});

			// Delisted rows (remind_time 0 or less for types 1/2, is_entry "1" for type 3) show
			// the stamp and the "上架" label. Listed rows hide the stamp and show "下架".
			if (cvType == 1 || cvType == 2) {
				if (Integer.parseInt(job.getRemind_time()) <= 0) {
					// 不可以
					holder.tv_deadtime.setVisibility(View.INVISIBLE);
					holder.ivIsInWork.setVisibility(View.VISIBLE);
					holder.mDropBtn.setText("上架");

				} else {
					holder.mDropBtn.setText("下架");
					holder.tv_deadtime.setVisibility(View.VISIBLE);
					holder.ivIsInWork.setVisibility(View.GONE);
				}
			} else if (cvType == 3) {
				holder.tv_deadtime.setVisibility(View.INVISIBLE);
				if (job.getIs_entry().equals("1")) {
					holder.mDropBtn.setText("上架");
					holder.ivIsInWork.setVisibility(View.VISIBLE);
				} else {
					holder.mDropBtn.setText("下架");
					holder.ivIsInWork.setVisibility(View.GONE);
				}
			}

			// This makes the row visible again after an earlier bind hid the same recycled view
			// because of a null publisher.
			if (getCount() > 0) {
				convertView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	/**
	 * Returns true when the job is delisted. For types 1 and 2 this means remind_time is 0 or less
	 * (remind "0" gives true, "3" gives false). For type 3 it means is_entry is "1". Any other
	 * type gives false.
	 */
	private boolean isEntry(int cvType, Job job) {
		boolean isEnter = false;
		if (cvType == 1 || cvType == 2) {
			int mRemind = Integer.parseInt(job.getRemind_time());
			if (mRemind <= 0) {
				isEnter = true;
			} else {
				isEnter = false;
			}

		} else if (cvType == 3) {
			if (job.getIs_entry().equals("1")) {
				isEnter = true;
			} else {
				isEnter = false;
			}

		}
		return isEnter;

	}

	void openLink(String url) {
		if(url != null && ((url.startsWith("http")) || (url.startsWith("www")))){
			Uri uri = Uri.parse((url.startsWith("www")) ? "http://" + url : url); 
			Intent it  = new Intent(Intent.ACTION_VIEW,uri); 
			getContext().startActivity(it);
		}else{
			Toaster.toast("链接错误或不存在");
		}
	}

	@Override
	protected void onLastItemVisible() {
	}

	/**
	 * Posts tel, role and pid and closes the waiting dialog on success or failure. On success, a
	 * worker thread loads the returned image with Picasso's blocking get, which cannot run on the
	 * main thread. It scales the image with the 750 transformation, saves it as the job id plus
	 * ".jpg", then shares it. Exceptions on that thread are only printed, and the user sees no
	 * message.
	 */
	private void getSharePic(final View v, final Job job) {

		User user = SecretChatApplication.sUser;

		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("role", user.getRole());
		params.put("pid", job.getId());

		DialogTools.showWaittingDialog(mActivity);

		SecretChatRestClient.post("app/square/getresumepic.php", params,
				new SecretChatBaseJsonHttpResponseHandler<HashMap<String, Object>, String>() {
					@Override
					public void onSuccess(JsonRet<HashMap<String, Object>> ret) {
						DialogTools.closeWaittingDialog();
						// Appending "" turns a missing resume_img key into the string "null"
						// instead of a null reference.
						final String path = ret.getData().get("resume_img") + "";
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Uri uri = Uri.parse(path);
									Bitmap bm = Picasso.with(getContext()).load(uri)
											.transform(Utils.getTransformation(750)).get();
									Utils.saveBitmapToFile(bm,
											job.getId() + ".jpg");

									// the share platform needs a Looper on this worker thread
									Looper.prepare();
									new UMSharePlatform(mActivity).shareAll(job,
											1, v);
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
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onResponse() {
						super.onResponse();
					}

					// These two types tell the base response handler which Gson type to parse
					// success and error bodies into. The anonymous TypeToken subclass keeps the
					// generic arguments at runtime.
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
	 * Writes nothing itself. It creates the directory if needed, deletes any existing file with
	 * this name, and returns the File for the caller to write into. The path is joined without a
	 * separator, so BASE_FILE_PATH must end with one: "dir/" plus "12.jpg".
	 */
	public static File saveBitmapToFile(Bitmap bitmap, String name) {
		String dirpath = AppConstants.Config.BASE_FILE_PATH;

		File dir = new File(dirpath);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		File file = new File(dirpath + name);
		if (file.exists()) {
			file.delete();
		}

		return file;
	}

	/**
	 * Picasso calls onPrepareLoad before loading, which shows the progress dialog. After that,
	 * exactly one of the loaded or failed callbacks dismisses it. A loaded bitmap is written as
	 * PNG, where the quality value 100 is ignored because PNG is lossless, and is then shared.
	 */
	private void download(Uri url, final String name, final Job job,
			final View v) {

		Target target = new Target() {

			@Override
			public void onBitmapLoaded(final Bitmap bitmap, Picasso.LoadedFrom from) {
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
				new UMSharePlatform(mActivity).shareAll(job, 1, v);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				dismissPostingDialog();
				Toaster.toast("简历生成失败,请稍候再试!");
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				if (null == pd) {
					pd = new ProgressDialog(mActivity);
				}
				pd.setMessage("简历生成中,请稍候..");
				pd.show();
			}

		};
		Picasso.with(mContext).load(url).into(target);
	}

	/**
	 * The dialog is dismissed only when the activity is not finishing. If it is finishing, pd
	 * keeps its reference.
	 */
	private void dismissPostingDialog() {
		if (!mActivity.isFinishing() && pd != null) {
			pd.dismiss();
			pd = null;
		}

	}

	/**
	 * The drop button is disabled until the response arrives, so repeated taps cannot send
	 * duplicate requests. The request carries the user's tel, token, role, the current time in
	 * milliseconds and the job id.
	 */
	private void entry(final ViewHolder holder, String pid,
			final int position) {

		holder.mDropBtn.setEnabled(false);

		User user = SecretChatApplication.sUser;
		RequestParams params = new RequestParams();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("pid", pid);

		SecretChatRestClient.post("app/publish2/soldout_resume.php", params,
				new SecretChatBaseJsonHttpResponseHandler<PidEntity, String>() {

					@Override
					public void onSuccess(JsonRet<PidEntity> ret) {

						// position is the one captured when the row was bound. Type 3 reads its
						// state from is_entry, types 1 and 2 from remind_time.
						Job job = getItem(position);
						// Both fields are set, so isEntry returns true for this job whatever its
						// type.
						job.setIs_entry("1");
						job.setRemind_time("0");
						holder.mDropBtn.setText("上架");
						holder.mDropBtn.setEnabled(true);

						// A later rebind calls setOnClickListener on these views, which makes them
						// clickable again. From then on, isEntry is what blocks their actions.
						holder.tvSun.setClickable(false);
						holder.tvChat.setClickable(false);
						holder.tvTouch.setClickable(false);
						holder.tvShare.setClickable(false);

						holder.ivIsInWork.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.toast(ret.getMessage() + "");
						holder.mDropBtn.setEnabled(true);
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
						return new TypeToken<JsonRet<PidEntity>>() {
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
	 * Static and shared by every instance. Each constructor assigns them, so they hold the
	 * drawables from the most recently created adapter.
	 */
	public static Drawable mBoyIcon;
	public static Drawable mGirlIcon;

	/**
	 * Walks the list backwards so that each removal does not shift entries still to be checked.
	 * Null jobs and jobs without a publisher are removed from the caller's list itself, so that
	 * list must support remove. A null list is ignored.
	 */
	@Override
	public void addAll(List<? extends Job> list) {
		if (list != null) {
			for (int i = list.size() - 1; i >= 0; i--) {
				Job job = list.get(i);
				if (job == null) {
					list.remove(i);
					continue;
				}
				if (job.getPublisher() == null) {
					list.remove(i);
				}
			}
			super.addAll(list);
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public boolean isLastPage() {
		return isLastPage;
	}

	public void setIsLastPage(boolean isLastPage) {
		this.isLastPage = isLastPage;
	}

	public void pageAdd() {
		this.page++;
	}

	/**
	 * Goes back to the first page and clears the last-page flag, for example before a refresh.
	 */
	public void pageReset() {
		this.page = 0;
		this.isLastPage = false;
	}

	/**
	 * One holder is created per inflated row and stored as its tag, holding every view getItemView
	 * binds or wires.
	 */
	private static class ViewHolder {
		LinearLayout mRootView;
		LinearLayout home_ll;
		LinearLayout ln_in_pay;
		RelativeLayout rl_pay_look;
		LinearLayout ln_switch_send;
		CircleImageView mAvatarView;
		ExpandableHeightGridView mGridView;
		TextView tvName;
		TextView tvSomeone;
		TextView tvJob;
		TextView tvLocation;
		TextView tvClock;
		TextView tvSkill;
		TextView tvMoney;
		TextView tvDesc;
		TextView tvSun;
		TextView tvComments;
		TextView tvChat;
		TextView tvShare;
		TextView tv_deadtime;
		TextView tvTouch;
		RelativeLayout modify_rl;
		Button mModifyBtn;
		Button mDropBtn;
		TagLayout mylink;
		TextView tv_to_connect, tv_rec, tv_get_money, link_tv, tv_pay_money,
		tv_in_pay;
		ImageView ivIsInWork;
		
	}

	/**
	 * Can be null. Touch, chat and long-press check for null before calling it, but the type-2
	 * share path calls it directly.
	 */
	private OnTouchListener listener;

	public static interface OnTouchListener {
		public void onTouch(Job job, int position);

		public void onChat(Job job, int position);

		public void onShare(Job job, int position);

		public void onLongClick(View v);
	}

	public void setListener(OnTouchListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds each URL string from the comma-separated image list into the iv_show view of one grid
	 * cell.
	 */
	private class PhotoAdapter extends CommonAdapter<String> {

		public PhotoAdapter(Context context, List<String> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(com.example.secretchat.adapter.utils.ViewHolder holder, String t) {
			holder.setImageURL(R.id.iv_show, t);
		}
	}
}
