/*
 * Fetches the signed-in user's profile as soon as an instance is built. The constructor posts the
 * user's tel, token, current time and role. parseResponse turns the reply into a MyInfo with Gson,
 * and onSuccess hands any non-null result to the callback.
 */
package com.example.secretchat.ui.net;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.entity.MyInfo;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

public class HttpGetUserInfo {
	
	public interface UserInfoCallback{
		public void onCallback(MyInfo myInfo);
	}
	
	UserInfoCallback mCallback;
	
	/**
	 * The request is already sent when the constructor returns, so the callback must be set before
	 * the reply arrives; onSuccess reads mCallback only at delivery time.
	 */
	public void setCallback(UserInfoCallback callback){
		mCallback = callback;
	}
	
	public HttpGetUserInfo(){
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		
		SecretChatRestClient.post("app/info/getUserInfo1.php", params, new BaseJsonHttpResponseHandler<MyInfo>(){

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, MyInfo response) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, MyInfo response) {
				// A null MyInfo from parseResponse is skipped, so the callback only ever sees a
				// parsed object.
				if(response != null){
					if(mCallback != null){
						mCallback.onCallback(response);
					}
				}
			}

			@Override
			protected MyInfo parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				return new Gson().fromJson(rawJsonData, MyInfo.class);
			}});
	}
}
