/*
 * Lets the user supply one image for the document kind chosen on the previous screen, either by
 * taking a photo or by picking one from the gallery. onCreate reads the position extra into
 * cardType, which decides which sample card is shown and is sent back with the result. Both paths
 * end in onActivityResult. It puts the file's absolute path under "path" and cardType under
 * "position", sets RESULT_OK and finishes.
 */
package com.example.secretchat.ui.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.secretchat.R;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.SDCardUtils;

import java.io.File;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class UploadSpecificActivity extends SwipeBackActivity implements View.OnClickListener{
	
	/** 启动相机拍照*/
	protected static final int POINT_AND_SHOOT = 11;
	
	/** 从相册中选择*/
	protected static final int IMAGE_AND_SHOOT = 1;
	
	/**
	 * Grid position from UploadActivity, 0 to 3; it must arrive as an Intent extra, because
	 * getExtras() is read without a null check.
	 */
	private int cardType;
	
	private TextView takePhotoTv,albumTv,cancelTv;
	
	private LinearLayout cardOneLl,cardTwoLl,cardThreeLl,cardFourLl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_specific);
		cardType = getIntent().getExtras().getInt("position");
		initView();
		initListene();
	}
	
	private void initView() {
		cardOneLl = (LinearLayout) findViewById(R.id.card1_ll);
		cardTwoLl = (LinearLayout) findViewById(R.id.card2_ll);
		cardThreeLl = (LinearLayout) findViewById(R.id.card3_ll);
		cardFourLl = (LinearLayout) findViewById(R.id.card4_ll);
		takePhotoTv = (TextView) findViewById(R.id.take_photo_tv);
		albumTv = (TextView) findViewById(R.id.album_tv);
		cancelTv = (TextView) findViewById(R.id.cancel_tv);
		FontUtils.setTextFont(this, takePhotoTv,albumTv,cancelTv,(TextView)findViewById(R.id.title)
				,(TextView)findViewById(R.id.desc_1),(TextView)findViewById(R.id.desc_2),(TextView)findViewById(R.id.desc_3),(TextView)findViewById(R.id.desc_4),(TextView)findViewById(R.id.desc_5),(TextView)findViewById(R.id.desc_6),(TextView)findViewById(R.id.desc_7),(TextView)findViewById(R.id.desc_8),(TextView)findViewById(R.id.desc_9));
		// Positions map in reverse order: 0 shows card4_ll and 3 shows card1_ll; any other value
		// leaves all four cards as the layout sets them.
		switch (cardType) {
		case 3:
			cardOneLl.setVisibility(View.VISIBLE);
			break;
		case 2:
			cardTwoLl.setVisibility(View.VISIBLE);
			break;
		case 1:
			cardThreeLl.setVisibility(View.VISIBLE);
			break;
		case 0:
			cardFourLl.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void initListene() {
		takePhotoTv.setOnClickListener(this);
		albumTv.setOnClickListener(this);
		cancelTv.setOnClickListener(this);
	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_photo_tv:
			if (!SDCardUtils.isSDCardEnable()) {
				Toast.makeText(UploadSpecificActivity.this, "SD卡出错！", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes into the file from getTempFile(); the POINT_AND_SHOOT branch
				// reads the path from getTempFile() again, so both calls must name the same file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(SDCardUtils.getTempFile()));
				startActivityForResult(intent, POINT_AND_SHOOT);
			}
			break;
		case R.id.album_tv:
			Intent intent = new Intent(UploadSpecificActivity.this, MultiImageSelectorActivity.class);
            // The camera has its own button, so the picker hides its camera tile and allows a
            // single image.
            intent.putExtra("show_camera", false);
            intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_SINGLE);
			startActivityForResult(intent,IMAGE_AND_SHOOT);
			break;
		case R.id.cancel_tv:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			String path;
			switch (requestCode) {
			case IMAGE_AND_SHOOT:
				// In single-select mode one path is expected, and that pass sets the result and
				// calls finish.
				ArrayList<String> mSelectPath = data.getStringArrayListExtra("select_result");
				for (int i = 0; i < mSelectPath.size(); i++) {
					File file = new File(mSelectPath.get(i));
					path = file.getAbsolutePath();
					// The picker's own result Intent is reused as this screen's result, with path
					// and position added.
					data.putExtra("path", path);
					data.putExtra("position", cardType);
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			case POINT_AND_SHOOT:
				File picture = SDCardUtils.getTempFile();
				path = picture.getAbsolutePath();
				// For the camera, the Intent that started this screen is returned; it already
				// holds position, which is set again to the same value.
				Intent intent = getIntent();
				intent.putExtra("path", path);
				intent.putExtra("position", cardType);
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}
}
