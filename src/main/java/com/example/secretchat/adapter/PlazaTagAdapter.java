/*
 * Binds each QiuTemplate to a tag row that shows its name above three images playing scale
 * animations in a chain. convert sets the label and starts scale_1 on the first image. A listener
 * on that animation starts scale_2 and scale_3 on the other two images as soon as it begins.
 */
package com.example.secretchat.adapter;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.adapter.utils.CommonAdapter;
import com.example.secretchat.adapter.utils.ViewHolder;
import com.example.secretchat.entity.QiuTemplate;

import java.util.List;

public class PlazaTagAdapter extends CommonAdapter<QiuTemplate>{
	/**
	 * Kept because AnimationUtils needs a Context to load the animation resources on every bind.
	 */
	private Context context;
	public PlazaTagAdapter(Context context, List<QiuTemplate> datas, int layoutId) {
		super(context, datas, layoutId);
		this.context=context;
	}

	@Override
	public void convert(ViewHolder holder, QiuTemplate t) {
		
		TextView mLableTv=(TextView) holder.getView(R.id.lables_tv);
		mLableTv.setText(t.getName());
		ImageView mImage_1=(ImageView) holder.getView(R.id.image_1);
		final ImageView mImage_2=(ImageView) holder.getView(R.id.image_2);
		final ImageView mImage_3=(ImageView) holder.getView(R.id.image_3);
		
		// Animations are loaded anew on each convert call, so every bound row gets its own
		// instances.
		Animation animation_1 = AnimationUtils.loadAnimation(context,R.anim.scale_1);
		mImage_1.startAnimation(animation_1);
		final Animation animation_2 = AnimationUtils.loadAnimation(context,R.anim.scale_2);
		final Animation animation_3 = AnimationUtils.loadAnimation(context,R.anim.scale_3);
		animation_1.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				mImage_2.startAnimation(animation_2);
				mImage_3.startAnimation(animation_3);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
		
	}

}
