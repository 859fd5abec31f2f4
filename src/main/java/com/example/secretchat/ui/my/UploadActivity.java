/*
 * Lists four kinds of proof document in a grid and opens UploadSpecificActivity for the one
 * tapped, passing its grid position. When that screen returns RESULT_OK, its result Intent is
 * passed on to this screen's caller and this screen closes. The caller therefore receives the
 * chosen image's path and position directly.
 */
package com.example.secretchat.ui.my;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.EasyAdapter;
import com.example.secretchat.entity.Upload;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.widget.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class UploadActivity extends SwipeBackActivity{
	
	public static final int UPLOAD_CODE = 100;
	
	public static final int UPLOAD = 0x6f;

	/**
	 * DESC and SORT_DESC are parallel: initView indexes SORT_DESC with DESC's indices, so both
	 * must keep the same length and order.
	 */
	private String DESC[] = new String[]{"营业执照","工牌","在职证明","LOGO"};
	private String SORT_DESC[] = new String[]{"A.营业执照(我是法人)","B.工牌","C.在职证明","D.名片"};

	private ExpandableHeightGridView mGridView;
	
	private UploadAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upload_activity);
		initView();
	}
	
	private void initView() {
		FontUtils.setTextFont(this, (TextView)findViewById(R.id.title),(TextView)findViewById(R.id.desc));
		mGridView = (ExpandableHeightGridView) findViewById(R.id.gridview);
		mGridView.setExpanded(true);
		List<Upload> list = new ArrayList<Upload>();
		for (int i = 0; i < DESC.length; i++) {
			list.add(new Upload(DESC[i], SORT_DESC[i]));
		}
		mAdapter = new UploadAdapter(this, list);
		mGridView.setAdapter(mAdapter);
	}
	
	private class UploadAdapter extends EasyAdapter<Upload> {
		
		
		public UploadAdapter(Activity context, List<Upload> objects) {
			super(context, objects);
		}
		
		@Override
		protected void onLastItemVisible() {
		}

		@Override
		protected View getItemView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.item_upload_layout, parent, false);
				holder = new ViewHolder();
				holder.mDescTv = (TextView) convertView.findViewById(R.id.desc);
				holder.mButtonTv = (TextView) convertView.findViewById(R.id.btn);
				FontUtils.setTextFont(mContext, holder.mDescTv,holder.mButtonTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Upload info = getItem(position);
			holder.mDescTv.setText(info.getDesc());
			holder.mButtonTv.setText(info.getSort_desc());
			
			// The listener is set on every bind, not only when the row is created, so a recycled
			// row sends the position it now shows.
			holder.mButtonTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UploadActivity.this,UploadSpecificActivity.class);
					// UploadSpecificActivity maps this index in reverse, 0 to its fourth card and
					// 3 to its first.
					intent.putExtra("position", position);
					startActivityForResult(intent, UPLOAD_CODE);
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful UPLOAD_CODE result is forwarded; a cancelled pick leaves this screen
		// open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case UPLOAD_CODE:
				setResult(resultCode, data);
				UploadActivity.this.finish();
				break;
			}
		}
	}

	/**
	 * Keeps the row's two text views in its tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView mDescTv;
		TextView mButtonTv;
	}
}
