/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the share
 * result callback.
 */
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Told how a share ended, on the thread that started it.
 */
public interface UMShareListener {

	/** 分享已交给分享界面 */
	void onResult(SHARE_MEDIA platform);

	/** 分享失败 */
	void onError(SHARE_MEDIA platform, Throwable t);

	/** 分享取消 */
	void onCancel(SHARE_MEDIA platform);
}
