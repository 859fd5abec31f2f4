/*
 * Shows a small menu activity whose layout comes from the TYPE extra, and finishes it with a
 * result code naming the item that was picked. look and delete send POSITION back to the caller,
 * while camera, map and reset return only a code. Any touch that no child view consumes closes the
 * menu without setting a result.
 */
package com.example.secretchat.ui.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;

public class ContextMenu extends ActionBarActivity {
	
	/**
	 * Type 2 isn't defined, and any value other than 0, 1 or 3 leaves the activity with no content
	 * view.
	 */
	public static final int TYPE_PUBLISH = 0;
	public static final int TYPE_PHOTO = 1;
	public static final int TYPE_RESET = 3;
	public static final String TYPE="type";
	public static final int RESET_CODE=1006;

	public static final String POSITION="position";
	public static final String SHOW="show";
	int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int type=getIntent().getIntExtra(TYPE, -1);
		if(type==TYPE_PUBLISH){
			// SHOW controls only whether the view-picture item is visible; the delete item is
			// always shown.
			boolean isShow=getIntent().getBooleanExtra(SHOW, false);
			setContentView(R.layout.context_menu_photo);
			if(isShow){
				findViewById(R.id.look_picture_tv).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.look_picture_tv).setVisibility(View.GONE);
			}
			FontUtils.setTextFont(this, (TextView)findViewById(R.id.look_picture_tv),(TextView)findViewById(R.id.delete_picture_tv));
		}else if(type==TYPE_PHOTO){
			setContentView(R.layout.context_menu_select);
			FontUtils.setTextFont(this, (TextView)findViewById(R.id.choose_picture_tv),(TextView)findViewById(R.id.camera_tv),(TextView)findViewById(R.id.gallery_tv));
		}else if(type==TYPE_RESET){
			setContentView(R.layout.context_menu_reset);
			FontUtils.setTextFont(this, (TextView)findViewById(R.id.reset));
		}
		// POSITION defaults to -1 when the caller doesn't pass it, and it is echoed back
		// unchanged.
		position=getIntent().getIntExtra(POSITION, -1);
	}

	/**
	 * Finishing here leaves the default RESULT_CANCELED, so the caller can tell a dismissal apart
	 * from the codes 1002–1006.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	public void look(View v){
		// Callers must match the literal codes 1002 (look), 1003 (delete), 1004 (camera) and 1005
		// (map).
		setResult(1002, new Intent().putExtra(POSITION, position));
		finish();
	}
	public void delete(View v){
		setResult(1003, new Intent().putExtra(POSITION, position));
		finish();
	}
	
	public void camera(View v){
		setResult(1004);
		finish();
	}
	
	public void map(View v){
		setResult(1005);
		finish();
	}
	public void reset(View v){
		setResult(RESET_CODE);
		finish();
	}
}
