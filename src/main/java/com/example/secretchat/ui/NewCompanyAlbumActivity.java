/*
 * Shows the signed-in user's company album in a grid and lets the user view, delete and add
 * pictures, while keeping count of how many more pictures may be added. Tapping a cell opens
 * ContextMenu, and its reply in onActivityResult leads to the full-screen viewer, a delete
 * request, the system camera or a multi-image picker. New pictures are uploaded one at a time:
 * uploadImage posts the file, addImageToAlbum registers the returned URL, and then either the next
 * picture is uploaded or getAlbum reloads the grid. A single progress dialog covers a whole batch,
 * with isFirst shared between showDialog, dismissDialog and the upload's onStart.
 */
package com.example.secretchat.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.SecretChatApplication;
import com.example.secretchat.adapter.CompanyPictureAdapter;
import com.example.secretchat.entity.CompanyPicture;
import com.example.secretchat.entity.JsonRet;
import com.example.secretchat.entity.User;
import com.example.secretchat.http.SecretChatBaseJsonHttpResponseHandler;
import com.example.secretchat.http.SecretChatRestClient;
import com.example.secretchat.ui.plaza.ViewPagerActivity;
import com.example.secretchat.ui.view.ContextMenu;
import com.example.secretchat.utils.BitmapUtils;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SDCardUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.ExpandableHeightGridView;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class NewCompanyAlbumActivity extends SwipeBackActivity {

	/**
	 * Request code for ContextMenu; its replies arrive as the RESULT_MENU_ codes below rather than
	 * RESULT_OK, so onActivityResult handles them in its else branch.
	 */
	public static final int TYPE_REQUEST = 1001;
	public static final int RESULT_MENU_LOOK = 1002;
	public static final int RESULT_MENU_DELETE = 1003;
	public static final int RESULT_MENU_CAMERA = 1004;
	public static final int RESULT_MENU_MAP = 1005;
	protected static final int POINT_AND_SHOOT = 0;
	protected static final int IMAGE_AND_SHOOT = 1;
	private static final int CROP_IMAGE = 2;
	/**
	 * Position in bitmaps and mSelectPath of the picture now being uploaded; lastIndex is the
	 * position of the final one in the batch.
	 */
	int index;
	int lastIndex;
	ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	ArrayList<String> mSelectPath = new ArrayList<String>();
	boolean isLast = false;
	/**
	 * True while no upload dialog is open, so only the first upload of a batch shows one;
	 * dismissDialog sets it back.
	 */
	private boolean isFirst = true;
	ExpandableHeightGridView mGridView;
	ArrayList<CompanyPicture> mDatas = new ArrayList<CompanyPicture>();
	CompanyPictureAdapter mAdapter;
	/**
	 * How many more pictures may be added: it drops for each picture picked or shot, rises after
	 * each delete, and caps the picker's selection.
	 */
	int mSelectedNum;
	private ProgressDialog mUploadDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_company_album);
		int count = getIntent().getIntExtra("count", 0);
		// For example, a "count" extra of 3 leaves 8 - 3 = 5 free slots; with no extra all 8 are
		// free.
		mSelectedNum = 8 - count;
		initView();
		getAlbum();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		FontUtils.setTextFont(this,(TextView) findViewById(R.id.company_album_title_tv));
		mGridView = (ExpandableHeightGridView) findViewById(R.id.company_album_gridview);
		mGridView.setExpanded(true);
		// The adapter starts empty and is filled by getAlbum once the server replies.
		mAdapter = new CompanyPictureAdapter(this, new ArrayList<CompanyPicture>());
		mGridView.setAdapter(mAdapter);
		mAdapter.setMyOnClickListener(new CompanyPictureAdapter.MyOnClickListener() {
			@Override
			public void onLastClick(int position) {
				Intent intent = new Intent(NewCompanyAlbumActivity.this, ContextMenu.class);
				intent.putExtra("type", 1);
				// Menu type 1 is opened from the grid's last cell, and its add choices come back
				// as RESULT_MENU_CAMERA or RESULT_MENU_MAP.
				startActivityForResult(intent, TYPE_REQUEST);
			}

			@Override
			public void onItemClick(int position) {
				Intent intent = new Intent(NewCompanyAlbumActivity.this, ContextMenu.class);
				// Type 0 carries the tapped position so a look or delete reply can name the
				// picture.
				intent.putExtra("type", 0);
				intent.putExtra("position", position);
				intent.putExtra("show", true);
				startActivityForResult(intent, TYPE_REQUEST);
			}
		});
	}

	/**
	 * 上传整张相片
	 * 
	 * @param bitmap
	 *            图片
	 * @param dirpath
	 *            保存路径
	 * @param fileName
	 *            文件名
	 * @param isLast
	 *            是否是最后一张图片，true代表是，false代表否
	 */
	private void uploadImage(final Bitmap bitmap, String dirpath, final String fileName, final boolean isLast) {
		RequestParams params = new RequestParams();
		User user = Utils.getUser();
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		try {
			// The bitmap is written as JPEG to the path formed by joining dirpath and fileName; if
			// that throws FileNotFoundException, the request is still sent without a file part.
			Utils.saveBitmapToFileJPG(bitmap, dirpath, fileName);
			File file = new File(dirpath + fileName);
			params.put("file", file, "image/jpeg", file.getName());
		} catch (FileNotFoundException e) {
		}
		// Lets the client send the multipart body again if it retries the request.
		params.setHttpEntityIsRepeatable(true);
		SecretChatRestClient.post("app/upload/upload.pic.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onStart() {
						super.onStart();
						// 弹出正在上传对话窗
						if (isFirst) {
							showDialog();
						}
					}

					@Override
					public void onSuccess(JsonRet<String> ret) {
						// The upload reply's data is the stored picture's URL; passing isLast on
						// tells the album step whether to go on to the next picture.
						addImageToAlbum(ret.getData(), isLast);
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
							}
						});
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
	 * 拍照上传
	 * 
	 * @param bitmap
	 *            图片
	 * @param file
	 *            文件路径
	 */
	private void singleUpload(Bitmap bitmap, String file) {
		// A camera shot is a batch of one, so it is always the last and ends with an album reload.
		uploadImage(bitmap, file, System.currentTimeMillis() + ".jpg", true);
	}

	/**
	 * 逐个相片上传
	 */
	private void listUpload() {
		// The index is compared again on each call, because addImageToAlbum advances index before
		// calling back here.
		if (index == lastIndex) {
			isLast = true;
		} else {
			isLast = false;
		}
		uploadImage(bitmaps.get(index), mSelectPath.get(index), System.currentTimeMillis() + ".jpg", isLast);
	}

	/**
	 * 消失进度条
	 */
	private void dismissDialog() {
		// Setting isFirst back is needed even when no dialog is showing, so that the next batch
		// opens a dialog again.
		if (mUploadDialog != null && mUploadDialog.isShowing()) {
			mUploadDialog.dismiss();
		}
		isFirst = true;
	}

	/**
	 * 显示进度条
	 */
	private void showDialog() {
		mUploadDialog = new ProgressDialog(this);
		mUploadDialog.setMessage("正在上传图片...");
		mUploadDialog.setCanceledOnTouchOutside(false);
		mUploadDialog.setCancelable(true);
		mUploadDialog.show();
		isFirst = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the camera and picker requests finish with RESULT_OK; ContextMenu results fall
		// through to the else branch.
		if (resultCode == RESULT_OK) {
			File picture;
			switch (requestCode) {
			case POINT_AND_SHOOT:
				picture = SDCardUtils.getTempFile();
				if (picture != null) {
					// The photo is read back from the same temp file the camera intent was told to
					// write to.
					Bitmap bitmap = BitmapUtils.getSmallBitmap(picture.getAbsolutePath());
					singleUpload(bitmap, picture.getAbsolutePath());
					mSelectedNum--;
				}
				break;
			case IMAGE_AND_SHOOT:
				// A new batch replaces both lists, also those of a batch that failed partway.
				mSelectPath = data.getStringArrayListExtra("select_result");
				bitmaps.clear();
				// Every selected path gets a bitmap and uses up one free slot before any upload
				// starts.
				for (int i = 0; i < mSelectPath.size(); i++) {
					File file = new File(mSelectPath.get(i));
					Bitmap bitmap = BitmapUtils.getSmallBitmap(file.getAbsolutePath());
					bitmaps.add(bitmap);
					mSelectedNum--;
				}
				// With three picks, lastIndex is 2, so uploads 0 and 1 go on to the next and
				// upload 2 reloads the album.
				lastIndex = bitmaps.size() - 1;
				index = 0;
				listUpload();
				break;
			}
		} else if (requestCode == TYPE_REQUEST) {
			Log.d("data*****************", "" + data);
			if (resultCode == RESULT_MENU_DELETE) {
				if (data != null) {
					// With no "position" extra the default is -1.
					int position = data.getIntExtra("position", -1);
					deleteAlbum(position);
				}
			} else if (resultCode == RESULT_MENU_LOOK) {
				Intent intent = new Intent(this, ViewPagerActivity.class);
				StringBuilder sbImages = new StringBuilder();
				// URLs are joined with commas and no trailing comma, e.g. a, b and c give "a,b,c".
				for (int i = 0; i < mDatas.size(); i++) {
					if (i == mDatas.size() - 1) {
						sbImages.append(mDatas.get(i).getUrl());
					} else {
						sbImages.append(mDatas.get(i).getUrl()).append(",");
					}
				}
				Integer position = data.getIntExtra("position", -1);
				intent.putExtra("image", "" + sbImages);
				intent.putExtra("position", position);
				intent.putExtra("description", "");
				startActivity(intent);
			} else if (resultCode == RESULT_MENU_MAP) {
				Intent intent = new Intent(this, MultiImageSelectorActivity.class);
				// 设置是否显示拍摄图片
				intent.putExtra("show_camera", false);
				// 设置最大选择图片数目
				intent.putExtra("max_select_count", mSelectedNum);
				// 设置图片选择模式
				intent.putExtra("select_count_mode", 1);
				// The picker's result comes back as IMAGE_AND_SHOOT with the chosen paths in
				// "select_result".
				startActivityForResult(intent, IMAGE_AND_SHOOT);
			} else if (resultCode == RESULT_MENU_CAMERA) {
				// The camera writes to external storage, so the menu action stops here with a
				// toast when it is not available.
				if (!SDCardUtils.isSDCardEnable()) {
					Toast.makeText(this, "SD卡出错！", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The full-size photo goes to the temp file, which the POINT_AND_SHOOT branch then
				// reads.
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SDCardUtils.getTempFile()));
				startActivityForResult(cameraIntent, POINT_AND_SHOOT);
			}
		}
	}

	/**
	 * 将图片添加至图集
	 * 
	 * @param url
	 *            图片地址
	 */
	private void addImageToAlbum(String url, final boolean isLast) {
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
						// The last picture triggers a reload, and the reload's reply closes the
						// dialog; the lists are cleared so the next batch starts empty.
						if (isLast) {
							getAlbum();
							bitmaps.clear();
							mSelectPath.clear();
						} else {
							// Uploads run one after another: the next starts only after the album
							// accepted the current one.
							index++;
							listUpload();
						}
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						// A failure stops the chain, so the remaining pictures of the batch are
						// not uploaded.
						Toaster.showShort(getApplicationContext(), "" + ret.getMessage());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
							}
						});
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
	 * 删除
	 */
	private void deleteAlbum(final int position) {
		// The position is used both to pick the id sent to the server and, after success, to
		// remove the same entry from mDatas and the adapter.
		final CompanyPicture info = mDatas.get(position);
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		params.put("id", info.getId());
		SecretChatRestClient.post("app/info/deletepic.php", params,
				new SecretChatBaseJsonHttpResponseHandler<String, String>() {

					@Override
					public void onSuccess(JsonRet<String> ret) {
						Toaster.showShort(NewCompanyAlbumActivity.this, "" + ret.getMessage());
						mDatas.remove(position);
						mAdapter.remove(position);
						// The deleted picture frees one slot for later uploads.
						mSelectedNum++;
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), "" + ret.getMessage());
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
	 * 获取相册
	 */
	private void getAlbum() {
		RequestParams params = new RequestParams();
		User user = SecretChatApplication.sUser;
		params.put("tel", user.getTel());
		params.put("token", user.getToken());
		params.put("time", System.currentTimeMillis());
		params.put("role", user.getRole());
		SecretChatRestClient.post("app/info/getCompanyAlbum.php", params,
				new SecretChatBaseJsonHttpResponseHandler<Map<String, String>, String>() {
					@Override
					public void onSuccess(JsonRet<Map<String, String>> ret) {
						Map<String, String> data = ret.getData();

						// Both lists are emptied before refilling, so a reload after uploads
						// replaces the grid instead of adding duplicates.
						mDatas.clear();
						mAdapter.clear();

						if (data != null) {
							for (Map.Entry<String, String> entry : data.entrySet()) {
								String key = entry.getKey();
								String value = entry.getValue();
								// Each map entry becomes one picture, built from the entry's key
								// and its value.
								mDatas.add(new CompanyPicture(key, value));
							}
							mAdapter.addAll(mDatas);
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Closing the dialog here also ends the upload batch, since the
								// last upload reloads through this method.
								dismissDialog();
							}
						});
					}

					@Override
					public void onFailure(JsonRet<String> ret) {
						Toaster.showShort(getApplicationContext(), "" + ret.getMessage());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissDialog();
							}
						});
					}

					@Override
					public Type getRightType() {
						return new TypeToken<JsonRet<Map<String, String>>>() {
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
