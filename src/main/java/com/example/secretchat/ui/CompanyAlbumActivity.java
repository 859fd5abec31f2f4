/*
 * Shows the user's company album as a vertical list of images and lets them add one. On start, it
 * fetches the stored image paths and appends an image view and a divider for each. Adding goes
 * from a camera/gallery dialog to an activity result, then to the system crop screen, which
 * returns a bitmap. The bitmap is uploaded; the upload listener then registers the returned path
 * with the album on the server, and only after that is the image appended locally. The screen
 * width is measured once in onCreate and caps every image's width.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.constant.AppConstants;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.PostImageListener;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatImagePost;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.utils.DensityUtils;
import com.example.secretchat.utils.Toaster;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

public class CompanyAlbumActivity extends SwipeBackActivity implements
		OnClickListener {
	/**
	 * Holds the album images in order, each followed by a 10dp white divider.
	 */
	private LinearLayout listview;
	private Bundle bundle = new Bundle();
	/**
	 * Also the initially checked dialog item, and the result code that means cancelled: a result
	 * code of 0 makes onActivityResult return at once.
	 */
	private static final int NONE = 0;
	/**
	 * Request codes used to route onActivityResult.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 图库
	private static final int PHOTO_RESOULT = 3;// 结果
	/**
	 * Screen width in pixels, set before any image view is created.
	 */
	private int width;
	private static final String IMAGE_UNSPECIFIED = "image/*";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_album);
		getScreenWidth();
		initView();
		getAlbum();
	}

	@SuppressLint("NewApi")
	private void getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		width = size.x;
	}

	@Override
	public void back(View v) {
		super.back(v);
		CompanyAlbumActivity.this.finish();
	}

	private void initView() {
		((Button) findViewById(R.id.add_image)).setOnClickListener(this);
		listview = (LinearLayout) findViewById(R.id.image_list);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_image:
			Toaster.showShort(getApplicationContext(), "添加图片");
			takePhoto();
			break;
		}
	}

	/**
	 * Tapping an item acts at once and closes the dialog. Item 0 opens the camera and item 1 the
	 * gallery.
	 */
	private void takePhoto() {
		new AlertDialog.Builder(this)
				.setTitle("请选择")
				.setSingleChoiceItems(new String[] { "相机", "图库" }, NONE,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								switch (which) {
								case 0:
									Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
									// The camera writes the photo to temp.jpg in the external
									// storage root, so its result is read from that file rather
									// than from the returned intent.
									intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),"temp.jpg")));
									startActivityForResult(intent, PHOTO_GRAPH);
									break;
								case 1:
									Intent getAlbum = new Intent(
											Intent.ACTION_PICK, null);
									getAlbum.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											IMAGE_UNSPECIFIED);
									startActivityForResult(getAlbum, PHOTO_ZOOM);
									break;
								default:
									break;
								}
								dialog.dismiss();
							}
						}).setNegativeButton("返回", null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// Handled before the null-data check, because a camera result that writes to EXTRA_OUTPUT
		// can come back without data.
		if (requestCode == PHOTO_GRAPH) {
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// A gallery pick supplies the chosen image's Uri, which goes to cropping just like the
		// camera file.
		if (requestCode == PHOTO_ZOOM) {
			startPhotoZoom(data.getData());
		}
		// Because return-data is requested, the cropped bitmap arrives as the "data" extra.
		if (requestCode == PHOTO_RESOULT) {
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 0, stream);
				bundle.putAll(extras);
				// Uploads the cropped bitmap under a fixed file name while showing a progress
				// dialog. The outcome goes to myListener.
				new SecretChatImagePost(photo, AppConstants.Config.BASE_FILE_PATH, "companyAlbum.png")
				.setListener(myListener)
				.setProgressDialog(this, "正在上传图片..")
				.run();
			}
		}
		// Reached by every result that did not return early above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The aspect 9999:10000 is almost square, and the output is 200x200 pixels. The result comes
	 * back with request code PHOTO_RESOULT.
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 9999);
		intent.putExtra("aspectY", 10000);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true); // 否则 返回值为 null
		startActivityForResult(intent, PHOTO_RESOULT);
	}
	/**
	 * Only a successful upload with a non-empty path goes on to server registration. Errors and
	 * start events are ignored.
	 */
	private PostImageListener myListener = new PostImageListener() {
		@SuppressLint("NewApi")
		@Override
		public void onSuccess(String url, String msg) {
			Toaster.showShort(getApplicationContext(), msg);
			if (url != null && !url.isEmpty()) {
				addImageToAlbum(url);
			}
		}

		@Override
		public void onFailure(String msg) {
			Toaster.showShort(getApplicationContext(), msg);
		}

		@Override
		public void onError(String e) {
		}

		@Override
		public void onStart() {

		}
	};

	/**
	 * Records the uploaded path in the server-side album. The view is added on the UI thread only
	 * after the server confirms, so a failed registration shows a toast and no image.
	 */
	private void addImageToAlbum(final String url) {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("image", url);
		SecretChatRestClient.post("app/info/addImageToAlbum.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> ret) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								addImage(url);
							}
						});
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<String>>() {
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
	 * With adjustViewBounds and a max width of the screen width, the image keeps its aspect ratio
	 * while spanning the screen.
	 */
	private ImageView getItem() {
		ImageView image = new ImageView(this);
		image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		image.setAdjustViewBounds(true);
		image.setMaxWidth(width);
		return image;
	}

	/**
	 * The view is added before loading starts, and the divider follows it. A path "/a.jpg" loads
	 * from the base URL plus "app/a.jpg".
	 */
	private void addImage(String url) {
		ImageView item = getItem();
		listview.addView(item);
		listview.addView(getDiv());
		ImageLoader.getInstance().displayImage(SecretChatRestClient.getBaseUrl()+"app"+url, item);
	}

	private View getDiv() {
		View v = new View(this);
		v.setBackgroundColor(Color.WHITE);
		// The divider height is 10dp converted to pixels for this device.
		v.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtils.dip2px(this, 10)));
		return v;
	}

	/**
	 * Runs once from onCreate. Each returned path is added in server order, so three paths yield
	 * six child views.
	 */
	private void getAlbum() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/getCompanyAlbum.php", params,
				new SecretChatBaseJsonHttpResponseHandler<List<String>, String>() {

					@Override
					public void onSuccess(JsonRet<List<String>> ret) {
						List<String> data = ret.getData();
						for (int i = 0; i < data.size(); i++) {
							addImage(data.get(i).toString());
						}
					}
					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), ret.getMessage()+"");
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<List<String>>>() {
						}.getType();
					}

					@Override
					public Type getErrorType() {
						return new TypeToken<JsonRet<String>>() {
						}.getType();
					}

				});
	}

}
