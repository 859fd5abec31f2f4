/*
 * Binds each Comment to a row showing the commenter's avatar, display name, time and content,
 * adding "回复" and the replied-to name when the comment answers someone. Names follow one rule
 * throughout: role "1" uses the real name, other roles the anonymous name, and a null or empty
 * result becomes "匿名". Tapping the avatar, the name or the row hands the commenter's name and id
 * to the hosting activity through setCommitSider, so the adapter must be created with a
 * CommentActivity.
 */
package com.example.secretchat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.entity.Comment;
import com.example.secretchat.entity.CommitSider;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.plaza.CommentActivity;
import com.example.secretchat.widget.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommentAdapter extends EasyAdapter<Comment> {

	private Activity mActivity;

	public CommentAdapter(Activity activity, List<Comment> list) {
		super(activity , list);
		this.mActivity = activity;
	}

	@SuppressLint("NewApi") @Override
	protected View getItemView(int position, View view, ViewGroup viewGroup) {
		final ViewHolder holder;
		if (view == null) {
			view = getInflater().inflate(R.layout.item_comment, viewGroup,false);

			holder = new ViewHolder();

			holder.mCommentHeadCv = (RoundAngleImageView) view.findViewById(R.id.id_comment_head);
			holder.mCommentNameTv = (TextView) view.findViewById(R.id.id_comment_name);
			holder.mCommentTimeTv = (TextView) view.findViewById(R.id.id_comment_time);
			holder.mCommentContentTv = (TextView) view.findViewById(R.id.id_comment_content);
			holder.item = (RelativeLayout) view.findViewById(R.id.item);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final Comment comment = getItem(position);
		final Commiter commiter  = comment.getCommiter();
		final CommitSider commitSider = comment.getCommitSider();
		// This default name is kept when the comment has no commenter, and it is overwritten below
		// when one exists.
		String commiterName = getCommiterName(commiter);
		// A recycled row may still show, or still be loading, the avatar of another commenter.
		ImageLoader.getInstance().cancelDisplayTask(holder.mCommentHeadCv);
		holder.mCommentHeadCv.setImageDrawable(null);
		if (commiter!=null){
			String headUrl;
			// Role "1" takes the logo and any other role takes the head image.
			if (commiter.getRole().equals("1")) {
				headUrl = comment.getCommiter().getLogo();
			}else{
				headUrl = comment.getCommiter().getHead();
			}
			// The image path is appended to the base URL plus "app", e.g. a path "/up/a.png" loads
			// from the base URL followed by "app/up/a.png".
			if (headUrl!=null&&!headUrl.isEmpty()){
				ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl() + "app" + headUrl, holder.mCommentHeadCv, cacheImage());
			}else{
				// With no path, the launcher icon is set as the background, and the image drawable
				// stays cleared from above.
				holder.mCommentHeadCv.setBackgroundResource(com.afun.zxinglib.R.drawable.ic_launcher);
			}
			if (commiter.getRole().equals("1")) {
				commiterName = commiter.getName();
			}else{
				commiterName = commiter.getAnonyname();
			}
			if (commiterName == null || commiterName.isEmpty()) {
				commiterName = "匿名";
			}
		}
		// A non-null CommitSider means this comment replies to someone, so both names are shown,
		// each resolved with the same name rule.
		if (commitSider!=null){
			String commitSiderName;
			if (commitSider.getRole().equals("1")) {
				commitSiderName = commitSider.getName();
			}else{
				commitSiderName = commitSider.getAnonyname();
			}
			if (commitSiderName == null || commitSiderName.isEmpty()) {
				commitSiderName = "匿名";
			}
			// The commenter's name is shown in blue, the "回复" label in grey and the replied-to
			// name in blue.
			holder.mCommentNameTv.setText(Html.fromHtml( "<font color='#2c9de8'>" +
							commiterName +
							"</font>" +
							"<font color='#aaaaaa'>回复</font><font color='#2c9de8'>" +
							commitSiderName + "</font>"
			));
		}else{
			holder.mCommentNameTv.setText(Html.fromHtml( "<font color='#2c9de8'>" +
							commiterName +
							"</font>"
			));
		}
		holder.mCommentTimeTv.setText(comment.getTime());
		holder.mCommentContentTv.setText(comment.getContent());

		// All three click targets pass the same commenter captured for this position.
		holder.mCommentHeadCv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCommitSider(commiter);
			}
		});
		holder.mCommentNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCommitSider(commiter);
			}
		});
		holder.item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setCommitSider(commiter);
			}
		});
		return view;
	}



	/**
	 * A new options object is built on each call, and it caches images both in memory and on disk.
	 */
	static DisplayImageOptions cacheImage() {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Resolves the name the same way getCommiterName does, with "匿名" as the fallback, then passes
	 * it and the commenter id (empty without a commenter, so no reply target) to CommentActivity.
	 * mActivity must be a CommentActivity.
	 */
	@SuppressLint("NewApi") private void setCommitSider(Commiter commiter){
		String commitSiderName;
		if (commiter == null) {
			commitSiderName = "匿名";
		}else{
			if (commiter.getRole().equals("1")) {
				commitSiderName = commiter.getName();
			}else{
				commitSiderName = commiter.getAnonyname();
			}
			if (commitSiderName == null || commitSiderName.isEmpty()) {
				commitSiderName = "匿名";
			}
		}
		((CommentActivity) mActivity).setCommitSider(commitSiderName,commiter == null ? "" : commiter.getId());
	}

	static class ViewHolder {
		TextView mCommentNameTv;
		RoundAngleImageView mCommentHeadCv;
		TextView mCommentTimeTv;
		TextView mCommentContentTv;
		RelativeLayout item;
	}
	/**
	 * Applies the name rule safely for null input: "1".equals accepts a null role, and a missing
	 * commenter yields "匿名".
	 */
	@SuppressLint("NewApi")
	private String getCommiterName(Commiter item) {
		String name = "匿名";
		if (item != null) {
			if ("1".equals(item.getRole())) {
				name = item.getName();
			} else {
				name = item.getAnonyname();
			}
			if (name == null || name.isEmpty()) {
				name = "匿名";
			}
		}
		return name;
	}
	@Override
	protected void onLastItemVisible() {

	}
}
