/*
 * Uploads one file as an image/png multipart POST, with the signed-in user's tel, token and a
 * timestamp, and reports the result to an ImageListener. run builds the RequestParams, attaches a
 * JSON handler and posts. The handler's parseResponse reads code, message and data from the reply:
 * it calls onSuccess for code 0, onFailure for any other code, and onError if the reply can't be
 * read. onFailure itself reports only failures that came with no reply body. setListener must be
 * called before Upload, because every path calls mListener without a null check.
 */
package com.example.secretchat.ui.publish.net;

import android.os.Looper;
import android.util.Log;

import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.http.SecretChatRestClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

public class HttpUploadImage{
	private String fileType;//上传文件类型
	private File file;//待上传的文件
	private ImageListener mListener;
	/**
	 * The content type is fixed to image/png whatever the file's extension is.
	 */
	public HttpUploadImage(String filePath) {
		file=new File(filePath);
		fileType = "image/png";
	}
	public HttpUploadImage(String ... filePath) {
		for (int i = 0; i < filePath.length; i++) {
		}
	}
	public void Upload(){
		run();
	}
	public void setListener(ImageListener mListener){
		this.mListener=mListener;
	}
	public void run() {
		RequestParams requestparams=new RequestParams();
		// tel and token are read from the global SecretChatApplication.sUser, so a user must be
		// signed in before run is called.
		requestparams.put("tel", SecretChatApplication.sUser.getTel());
		requestparams.put("token", SecretChatApplication.sUser.getToken());
		requestparams.put("time", System.currentTimeMillis());
		try{	
			// If the file can't be attached, the listener gets onError and nothing is posted.
			requestparams.put("file",file,fileType);//fileType为文件的类型
		}catch(Exception e){
			mListener.onError(e);
			return;
		}
        // A repeatable entity lets the client send the same body again if the request is retried.
        requestparams.setHttpEntityIsRepeatable(true);// 设置网络请求参数为可重复参数
        // 请求回调自定义
        BaseJsonHttpResponseHandler<String> handler = new BaseJsonHttpResponseHandler<String>(){
        	// These are filled by parseResponse and live on this handler, one per run call.
        	String url = "", msg = "";
        	@Override
        	public void onFailure(int statusCode, Header[] headers, Throwable throwable,
       				String rawJsonData, String errorResponse) {
        		Log.i("11", rawJsonData+"");
        		// A reply body was already reported by parseResponse; a failure without one is
        		// reported here.
        		if (rawJsonData == null) {
        			mListener.onError(new Exception(throwable));
        		}
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseStr, String result) {
				// Only logs; the listener has already been called from parseResponse.
				Log.i("11", result + "");
			}
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			protected String parseResponse(String response, boolean isFailure) {
				int code=-1;
				// 保留文件引用，file 会在解析后被清空
				File uploadFile = file;
				try { 
					JSONObject jobj = new JSONObject(response);
					// Any missing key keeps its default, so a reply with no code stays at -1 and
					// counts as a failure.
					if (jobj.has("code"))
						code = jobj.getInt("code");
					if (jobj.has("message"))
						msg = jobj.getString("message");
					if (jobj.has("data"))
						url = jobj.getString("data");
				} catch (Exception e) {
					// Each callback runs inside a Looper prepared on the parsing thread, which
					// is quit once the callback returns. Looper.prepare throws if that thread
					// already has one.
					Looper.prepare();
					mListener.onError(e);
					Looper.myLooper().quit();
					Looper.loop();
					return response;
				}finally{
					file=null;
				}
				// Code 0 is success, and url carries the reply's data field.
				if (code == 0) {
					Looper.prepare();
					mListener.onSuccess(url, msg);
					Looper.myLooper().quit();
					Looper.loop();
				} else {
					Looper.prepare();
					// uploadFile still refers to the file here, because the finally block has
					// already set the file field to null.
					Log.e("haha","haha"+uploadFile.length());
					mListener.onFailure(msg);
					Looper.myLooper().quit();
					Looper.loop();
				}
				return response;
			}
		};
		
		// The post is asynchronous; results come back only through the handler.
		SecretChatRestClient.post("app/upload/upload.pic.php", requestparams, handler);

	}
	  /**
	   * onSuccess gets the data field and the message, onFailure gets the server's message, and
	   * onError gets exceptions raised locally or by the network.
	   */
	  public interface  ImageListener{
		public void onSuccess(String url,String msg);
		public void onFailure(String msg);
		public void onError(Exception e);
	}
}
