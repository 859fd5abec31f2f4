/*
 * A row view for the publish form: the custom constructor inflates item_layout_view into itself
 * and sets the hint, an optional left icon, a right arrow and an optional marker, after which the
 * text methods read and write the description TextView. Only that constructor binds tvDesc and
 * mOptionalTv, so setText, getText and isEmpty need an instance built through it.
 */
package com.example.secretchat.ui.publish;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;

public class ItemLayoutView extends LinearLayout {

    TextView tvDesc;
    TextView mOptionalTv;

    public ItemLayoutView(Context context,AttributeSet attrs){
        this(context,attrs,-1);
    }
    public ItemLayoutView(Context context) {
        this(context,null);
    }

    public ItemLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * An iconId of -1 means no icon; isExist controls the right arrow and isOptional the optional
     * marker, each VISIBLE when true and GONE when false.
     */
    public ItemLayoutView(Context context,int iconId,String hintStr,boolean isExist,Boolean isOptional,String... typeParams ){
        super(context);
       View view= LayoutInflater.from(context).inflate(R.layout.item_layout_view,this);
        tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        mOptionalTv=(TextView) view.findViewById(R.id.optional_tv);
        if(hintStr!=null)
        tvDesc.setHint(hintStr);
        if(iconId!=-1){
            Drawable drawable= context.getResources().getDrawable(iconId);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first; without this the icon would have empty bounds.
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            tvDesc.setCompoundDrawables(drawable,null,null,null);
        }else{
            tvDesc.setCompoundDrawables(null,null,null,null);
        }
        if (isExist)
           view.findViewById(R.id.arrows_right).setVisibility(VISIBLE);
        else
            view.findViewById(R.id.arrows_right).setVisibility(GONE);
        if (isOptional)
            mOptionalTv.setVisibility(VISIBLE);
        else
            mOptionalTv.setVisibility(GONE);
        FontUtils.setTextFont(context,tvDesc,mOptionalTv);
    }

    public void setText(String text){
        tvDesc.setText(text);
    }

    /**
     * Trimmed, so a description made only of spaces counts as empty in isEmpty.
     */
    public String getText(){
        return tvDesc.getText().toString().trim();
    }

    public boolean isEmpty(){
        return TextUtils.isEmpty(getText());
    }

}
