package com.example.secretchat.ui.net;

import android.content.Context;
import android.content.Intent;

import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.NewCompanySettingDataActivity;
import com.example.secretchat.ui.NewPersonalDataActivity;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONObject;

public class HttpIsFull{
	
	public interface IsFullListener{
		public void onSuccess();
	}
	
	IsFullListener mListener;
	
	public void setListener(IsFullListener listener){
		mListener = listener;
	}

	/**
	 * The request is sent from the constructor, so the listener has to be set before the response
	 * comes back.
	 */
	public HttpIsFull(final Context context){
		
		RequestParams params = new RequestParams();
		User user = Utils.getUser();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/select_wed.php", params, new BaseJsonHttpResponseHandler<Boolean>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String rawJsonResponse, Boolean response) {

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData, Boolean response) {
			}

			// All the work happens here rather than in onSuccess or onFailure, which are empty.
			// That includes calling the listener, the toast and the navigation, which are posted
			// to the main thread since parsing runs on a worker thread.
			@Override
			protected Boolean parseResponse(String rawJsonData,
					boolean isFailure) throws Throwable {
				Boolean full = false;
				JSONObject json = new JSONObject(rawJsonData);
				if(json.has("data")){
					int data = json.getInt("data");
					// Only a data value of exactly 1 counts as complete. Any other number sends
					// the user to fill in their profile: role 0 goes to the personal screen and
					// every other role goes to the company screen.
					if( 1 == data){
						postRunnable(new Runnable(){
							@Override
							public void run() {
								if(mListener != null){
									mListener.onSuccess();
								}
							}});
						full = true;
					} else {
						// The toast is posted as a runnable instead of being shown directly from
						// inside the parse step, and so is the navigation.
						postRunnable(new Runnable(){
							@Override
							public void run() {
								Toaster.showShort(context, "请先完善资料！");
								if(Utils.getRole() == 0){
									context.startActivity(new Intent(context, NewPersonalDataActivity.class));
								}else{
									context.startActivity(new Intent(context, NewCompanySettingDataActivity.class));
								}
							}});
						full = false;
					}
				} else {
					// A reply without a "data" field returns false, with no toast and no
					// navigation.
					full = false;
				}
				return full;
			}
		});
	}
	
}
