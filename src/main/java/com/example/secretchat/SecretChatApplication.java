/*
 * Subclass of ECApplication that keeps process-wide session state in statics: the signed-in user,
 * that user's profile info, a publisher and the application context. onCreate sets the context and
 * the instance, runs the superclass start-up and then initialises JPush, and stopPush later clears
 * the stored alias flag and stops push. isCanConnectAndComment checks role-1 users who are not
 * flagged as recommended against their profile and proof status. Activities registered through
 * addActivity can all be finished at once with removeActivitys.
 */
package com.example.secretchat;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import cn.jpush.android.api.JPushInterface;

import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.Publisher;
import com.example.secretchat.entity.User;
import com.example.secretchat.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <h2>自定义Application</h2><br>
 * 新建自定义application当前接入应用都必须依赖和指向自定义这个application<br>
 * 需要在Android集成配置文件manifest指定当前自定义的application名字<br>
 */
public class SecretChatApplication extends ECApplication
{
	public final String PREF_USERNAME = "username";
	private static final String TAG = SecretChatApplication.class.getSimpleName();
	public static String currentUserNick = "";
	public static User sUser;
	public static Context applicationContext;
	private static SecretChatApplication instance;
	public static String TOKEN;
	public static MyInfo info;

	public static Publisher sPublisher;

	@Override
	public void onCreate()
	{
		// Both statics are assigned before super.onCreate(), so getInstance() and
		// applicationContext are already non-null while the superclass starts up.
		applicationContext = this;
		instance = this;
		super.onCreate();
		Log.i(TAG, "onCreate");
		// 初始化JPush
		JPushInterface.init(this);
	}
	
	public static SecretChatApplication getInstance()
	{
		return instance;
	}
	
	@Override
	public void onTerminate()
	{
		super.onTerminate();
	}

	/** 
	 * 记录系统中所有并且没有被close掉的Activity的引用 
	 */  
	private List<Activity> mActivityList = new ArrayList<Activity>();

	/**
	 * Returns (true, "") when no user is set or every check passes, otherwise (false, message) for
	 * the first gap in this order: name, address, about, tel, job, real name, proof, gender.
	 * setInfo must have been called before a role-1 user reaches the field checks, because info is
	 * read directly.
	 */
	public static Pair<Boolean, String> isCanConnectAndComment() {
		Pair<Boolean, String> pair;
		if (sUser == null) {
			pair = new Pair<Boolean, String>(true,"");
		}else{
			boolean isCan = true;
			String message = "";
			// The flag stored under "isRecommend" is read with false as the default, and when it
			// is true the field checks are skipped entirely.
			boolean isRec = (boolean) SPUtils.get(getInstance(),"isRecommend",false);
			if (!isRec&&sUser.getRole() == 1) {
				if (info.getName() == null || info.getName().equals("")) {
					isCan = false;
					message = "企业名称未填写,请先填写完整!";
				}else if (info.getAddress() == null || info.getAddress().equals("")) {
					isCan = false;
					message = "企业地址未填写,请先填写完整!";
				}else if (info.getAbout() == null || info.getAbout().equals("")) {
					isCan = false;
					message = "企业简介未填写,请先填写完整!";
				}else if (info.getTel() == null || info.getTel().equals("")) {
					isCan = false;
					message = "企业电话未填写,请先填写完整!";
				}else if (info.getJob() == null || info.getJob().equals("")) {
					isCan = false;
					message = "企业职位未填写,请先填写完整!";
				}else if (info.getUsername() == null || info.getUsername().equals("")) {
					isCan = false;
					message = "真实姓名未填写,请先填写完整!";
				}else if (!sUser.isProve()) {
					isCan = false;
					message = "企业未进行认证,请先认证!";
				}else if (info.getGender() == null || info.getGender().equals("")) {
					isCan = false;
					message = "联系人性别未填写,请先填写完整!";
				}
				
			}
			pair = new Pair<Boolean, String>(isCan, message);
		}
		return pair;
	}

	public static void setInfo(MyInfo _info) {
		SecretChatApplication.info = _info;
	}
	
	public static void setUser(User user) {
		sUser = user;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	/**
	 * Each activity is added at most once, and the list keeps its reference until removeActivitys
	 * runs.
	 */
	public void addActivity(Activity activity) {
		if (!mActivityList.contains(activity)) {
			mActivityList.add(activity);// 把当前Activity添加到集合中
		}
	}

	/**
	 * Finishes each non-null registered activity but leaves the list as it is. An exception stops
	 * the loop and is only printed, so the activities after it stay open.
	 */
	public void removeActivitys() {
		try {
			for (Activity activity : mActivityList) {
				if (activity != null)
					activity.finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Resets the stored "jpush_is_setted_alias" flag to false, then stops JPush, and both use
	 * applicationContext, so onCreate must have run first.
	 */
	public static void stopPush() {
		SPUtils.put(applicationContext,"jpush_is_setted_alias",false);
		JPushInterface.stopPush(applicationContext);
	}
}
