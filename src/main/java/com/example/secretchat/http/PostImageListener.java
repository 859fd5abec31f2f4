/*
 * Callbacks for an image upload's start, server success with URL, server failure and transport
 * error.
 */
package com.example.secretchat.http;

public interface PostImageListener {
	public void onSuccess(String url,String msg);
	public void onFailure(String msg);
	public void onError(String msg);
	public void onStart();
}
