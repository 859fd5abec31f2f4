/*
 * Builds one settings row with a name, a value and an optional go-to arrow; the second constructor
 * can also show an icon. Each constructor inflates its own item layout into this view. The value
 * label is kept so callers can read or replace the value later.
 */
package com.example.secretchat.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;

public class ComposeSettingLayout extends RelativeLayout {
	/**
	 * Value label, kept for setValue, getValue and getValueView.
	 */
	private TextView tvValue;
	private RelativeLayout layout;

	public ComposeSettingLayout(Context context, String name, String value, boolean showChang,
								boolean showGoto) {
		super(context);
		// Inflating with this as the parent attaches the item layout and returns this view, so
		// layout and this are the same object.
		layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.new_compose_setting_item, this);
		TextView tvName = (TextView) layout.findViewById(R.id.name);
		tvName.setText(name);
		tvValue = (TextView) layout.findViewById(R.id.value);
		// Concatenating "" shows a null value as the text "null".
		tvValue.setText(value + "");
		// Without showGoto the arrow is GONE and takes no space.
		layout.findViewById(R.id.go_to).setVisibility(showGoto ? View.VISIBLE : View.GONE);
		FontUtils.setTextFont(context,(TextView) layout.findViewById(R.id.name),tvValue);
	}

	public ComposeSettingLayout(Context context, int icon, String name, String value, boolean showChang,
								boolean showGoto) {
		super(context);

		layout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.compose_setting_item, this);
		TextView tvName = (TextView) layout.findViewById(R.id.name);
		tvName.setText(name);
		tvValue = (TextView) layout.findViewById(R.id.value);
		tvValue.setText(value + "");
		layout.findViewById(R.id.go_to).setVisibility(showGoto ? View.VISIBLE : View.GONE);
		// -1 means no icon; any other value is set as the image resource and made visible.
		if (icon != -1){
			ImageView image = (ImageView) layout.findViewById(R.id.id_my_icon);
			image.setImageResource(icon);
			image.setVisibility(View.VISIBLE);
		}
	}

	public void setValue(String value) {
		if (tvValue != null){
			tvValue.setText(value+"");
		}
	}

	/**
	 * Returns the shown value with surrounding whitespace removed.
	 */
	public String getValue(){
		return tvValue.getText().toString().trim();
	}
	public TextView getValueView(){
		return tvValue;
	}
}
