/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize), which no registry serves: the share
 * platforms.
 */
package com.umeng.socialize.bean;

/**
 * The platforms a share can be meant for. The stand-in share service hands every share to the
 * system's share sheet, whatever the platform.
 */
public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
}
