/*
 * Posts a comment on a job as soon as the object is constructed. The constructor checks the
 * content, builds form parameters from the logged-in user and the target job, and sends them to
 * the add-comment endpoint. A success toasts the server message and passes the job to the
 * listener; a failure only toasts. Because the request starts inside the constructor, setListener
 * has to be called before the response arrives, or the callback is skipped.
 */
package com.example.secretchat.ui.comment;

import android.app.Activity;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.AddComment;
import com.example.secretchat.entity.Commiter;
import com.example.secretchat.entity.Job;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Type;

/**
 * 发表评论：创建即提交，commiter不为空时为回复该评论人，成功后回调CommentListener
 */
public class NetComment {

	private Activity mContext;
	private Job mJob;
	private CommentListener mListener;

	public interface CommentListener {
		void CommentCallback(Job job);
	}

	/**
	 * @param ctx 页面
	 * @param content 评论内容
	 * @param job 评论的简历
	 * @param articleType 文章类型 0 简历
	 * @param commiter 回复的评论人，为空时是直接评论
	 */
	public NetComment(Activity ctx, String content, Job job, int articleType, Commiter commiter) {
		this.mContext = ctx;
		this.mJob = job;
		// Null or empty content stops here with a toast and sends no request, though mContext and
		// mJob are already set.
		if (content == null || content.isEmpty()) {
			Toaster.showShort(mContext.getApplicationContext(), "请输入评论内容");
			return;
		}
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("image", user.getPhoto());
		params.put("articleId", job.getId());
		params.put("articleType", articleType);
		params.put("commitId", user.getId());
		// Reply fields are added only when the commiter has a non-empty id; otherwise the comment
		// goes directly on the article.
		if (commiter != null && commiter.getId() != null && !commiter.getId().isEmpty()) {
			params.put("commit_side_id", commiter.getId());
			params.put("commit_side_type", 0);
		}
		params.put("content", content);
		SecretChatRestClient.post("app/comment/addComment.php", params,
				new SecretChatBaseJsonHttpResponseHandler<AddComment, String>() {

					@Override
					public void onSuccess(JsonRet<AddComment> ret) {
						Toaster.showShort(mContext.getApplicationContext(), "" + ret.getMessage());
						if (mListener != null) {
							mListener.CommentCallback(mJob);
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(mContext.getApplicationContext(), "" + ret.getMessage());
					}

					@Override
					public Type getRightType() {
						// The handler parses a success body with this token and an error body with
						// the token below.
						return new TypeToken<JsonRet<AddComment>>() {}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {}.getType();
					}
				});
	}

	public void setListener(CommentListener listener) {
		this.mListener = listener;
	}
}
