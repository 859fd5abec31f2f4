/*
 * Stand-in for the multi-image-selector library (me.nereo.multi_image_selector), which no registry
 * serves: a picker over the images on the device, shown as a plain list the user taps to select.
 */
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Lists the images on the device (the media store's images, and the image files under the external
 * Pictures and DCIM directories), newest first. In single mode a tap returns the tapped image; in
 * multi mode taps select up to the maximum and the confirm button returns them. The paths go back
 * under {@link #EXTRA_RESULT} with RESULT_OK; back returns RESULT_CANCELED.
 */
public class MultiImageSelectorActivity extends Activity {

	/** 是否显示拍摄图片（boolean），此选择器不提供拍摄 */
	public static final String EXTRA_SHOW_CAMERA = "show_camera";
	/** 最大可选择图片数量（int），默认9 */
	public static final String EXTRA_SELECT_COUNT = "max_select_count";
	/** 选择模式（int）：MODE_SINGLE 或 MODE_MULTI，默认多选 */
	public static final String EXTRA_SELECT_MODE = "select_count_mode";
	/** 选择结果：ArrayList<String>，图片的本地路径 */
	public static final String EXTRA_RESULT = "select_result";

	/** 单选 */
	public static final int MODE_SINGLE = 0;
	/** 多选 */
	public static final int MODE_MULTI = 1;

	private static final int DEFAULT_SELECT_COUNT = 9;

	private int mMode;
	private int mMaxCount;
	private ArrayList<String> mImages = new ArrayList<String>();

	private ListView mListView;
	private Button mCommitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mMode = intent.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTI);
		mMaxCount = intent.getIntExtra(EXTRA_SELECT_COUNT, DEFAULT_SELECT_COUNT);

		setTitle("选择图片");
		// Unlike the library, which loads the media store's images through a loader in the
		// background and shows them in a grid, this stub reads every image in onCreate on the main
		// thread, before the view is built, and also walks the external Pictures and DCIM folders
		// for image files.
		loadImages();

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);

		mListView = new ListView(this);
		TextView empty = new TextView(this);
		empty.setText("没有图片");
		empty.setPadding(24, 24, 24, 24);
		root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.setEmptyView(empty);
		root.addView(mListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		if (mMode == MODE_MULTI) {
			mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			mListView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_multiple_choice, mImages));
			mCommitBtn = new Button(this);
			root.addView(mCommitBtn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			mCommitBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finishWithResult(getSelectedPaths());
				}
			});
			updateCommitButton();
		} else {
			mListView.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, mImages));
		}

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mMode == MODE_MULTI) {
					if (mListView.isItemChecked(position) && getSelectedPaths().size() > mMaxCount) {
						mListView.setItemChecked(position, false);
						Toast.makeText(MultiImageSelectorActivity.this, "最多只能选择" + mMaxCount + "张图片",
								Toast.LENGTH_SHORT).show();
					}
					updateCommitButton();
				} else {
					ArrayList<String> result = new ArrayList<String>();
					result.add(mImages.get(position));
					finishWithResult(result);
				}
			}
		});

		setContentView(root);
	}

	/**
	 * 已选择的图片路径，按列表顺序
	 */
	private ArrayList<String> getSelectedPaths() {
		ArrayList<String> selected = new ArrayList<String>();
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		if (checked != null) {
			for (int i = 0; i < mImages.size(); i++) {
				if (checked.get(i)) {
					selected.add(mImages.get(i));
				}
			}
		}
		return selected;
	}

	private void updateCommitButton() {
		int count = getSelectedPaths().size();
		mCommitBtn.setText("完成(" + count + "/" + mMaxCount + ")");
		mCommitBtn.setEnabled(count > 0);
	}

	private void finishWithResult(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra(EXTRA_RESULT, paths);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 读取设备上的图片：媒体库中的图片，以及外部存储 Pictures、DCIM 目录下的图片文件；新的在前
	 */
	private void loadImages() {
		Set<String> paths = new LinkedHashSet<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null && new File(path).isFile()) {
						paths.add(path);
					}
				}
			}
		} catch (Exception e) {
			// 没有媒体库时只读取图片目录
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		ArrayList<File> files = new ArrayList<File>();
		collectImageFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), files, 0);
		collectImageFiles(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), files, 0);
		// 新的在前
		Collections.sort(files, new Comparator<File>() {

			@Override
			public int compare(File lhs, File rhs) {
				long l = lhs.lastModified();
				long r = rhs.lastModified();
				return l < r ? 1 : (l > r ? -1 : 0);
			}
		});
		for (File file : files) {
			paths.add(file.getAbsolutePath());
		}
		mImages.addAll(paths);
	}

	private static void collectImageFiles(File dir, ArrayList<File> out, int depth) {
		if (dir == null || depth > 4) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				if (!child.getName().startsWith(".")) {
					collectImageFiles(child, out, depth + 1);
				}
			} else if (isImageFile(child.getName())) {
				out.add(child);
			}
		}
	}

	private static boolean isImageFile(String name) {
		String lower = name.toLowerCase();
		return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png")
				|| lower.endsWith(".gif") || lower.endsWith(".bmp") || lower.endsWith(".webp");
	}
}
