/*
 * Builds the search entry screen. Seven FlowLayouts are filled with fixed keyword buttons, one
 * group per job category. Tapping a button, or pressing Enter with non-blank text in the box,
 * opens NewSearchResultActivity with the text as the "keyword" extra. onCreate runs initView
 * before initListener and showLabels because both use the views it looks up.
 */
package com.example.secretchat.ui.plaza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.ui.SwipeBackActivity;
import com.example.secretchat.utils.DensityUtils;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;
import com.example.secretchat.widget.FlowLayout;

public class NewSearchActivity extends SwipeBackActivity {

	private FlowLayout skill,product,design,motion,market,function,finance;
	private EditText searchEdit;
	private InputMethodManager imm=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before content is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_search);
		initView();
		initListener();
		showLabels();
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the box each time the screen comes back, for example on returning from the
		// results screen.
		searchEdit.setText("");
	}

	/*
	 * 动态加载标签
	 */
	private void showLabels(){
	
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);  
         btpParams.leftMargin = 15;  
         btpParams.rightMargin= 10;  
         btpParams.topMargin  = 15;
         
		// Each array entry becomes one button in the matching layout, in array order.
		String [] shillContent = {"Java","PHP","C++","C","Android","iOS","技术经理","技术总监","架构师","CTO"};
		//技术岗位Lables
        showRecruit(skill,shillContent);
		
		String [] productContent = {"产品经理","游戏策划","产品总监",};
		//产品岗位Labels
		showRecruit(product,productContent);
		
		String [] designContent = {"设计总监"};
		//设计岗位Labels
		showRecruit(design,designContent);
		
		String [] motionContent = {"数据运营","运营总监","COO","产品总监"};
		//运营岗位Lables
		showRecruit(motion,motionContent);
		
		String [] marketContent = {"市场策划","市场推广","市场总监","销售总监","采购经理"};
		showRecruit(market,marketContent);
		
		String [] functionContent = {"行政","出纳"};
		showRecruit(function,functionContent);
		
		String [] financeContent = {"融资","并购","风控"};
		showRecruit(finance,financeContent);

	}
	
	/*
	 * 动态加载标签作用者
	 */
	private void showRecruit(FlowLayout flowLayout,String[] recruitContent){
		// One LayoutParams object is shared by every button made in this call; margins are given
		// in dp and converted to pixels.
		FlowLayout.LayoutParams btpParams = new FlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT,	LayoutParams.WRAP_CONTENT);  
        btpParams.leftMargin = dip2px(8);  
        btpParams.rightMargin= dip2px(2);  
        btpParams.topMargin  = dip2px(8);  
		final Button[] button = new Button[recruitContent.length];
		for (int i = 0; i < recruitContent.length; i++) {
			button[i] = new Button(this);  
			button[i].setText(recruitContent[i]);  
			button[i].setLayoutParams(btpParams);
			button[i].setBackgroundResource(R.drawable.button_lables_bj);
			// Both minimum heights are zeroed so the button's height comes only from its padding
			// and text.
			button[i].setMinHeight(0);
			button[i].setMinimumHeight(0);
			button[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			button[i].setPadding(dip2px(8), dip2px(10), dip2px(8), dip2px(10));
			button[i].setTextColor(getResources().getColor(R.color.title_text_color));
			flowLayout.addView(button[i]);
			FontUtils.setTextFont(this,button[i]);

		}
		
		//为Labels添加点击事件
		for (int i = 0; i < button.length; i++) {
			// tag_first holds the button's index in the array, and the click handler uses it to
			// read the button's text.
			button[i].setTag(R.id.tag_first, i);
			button[i].setTag(R.id.tag_second, true);
			button[i].setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag(R.id.tag_first);
					Boolean selected = (Boolean) v.getTag(R.id.tag_second);
					// For example, in the skill group, index 1 gives the keyword "PHP".
					String keyword = button[position].getText().toString();
					startActivity(new Intent(NewSearchActivity.this,NewSearchResultActivity.class).putExtra("keyword", keyword));
				}
				
			});
		}
	}
	
	
	private void initView(){
		skill = (FlowLayout) findViewById(R.id.recruit_skill);
		product = (FlowLayout) findViewById(R.id.recruit_product);
		design = (FlowLayout) findViewById(R.id.recruit_design);
		motion = (FlowLayout) findViewById(R.id.recruit_motion);
		market = (FlowLayout) findViewById(R.id.recruit_market);
		function = (FlowLayout) findViewById(R.id.recruit_function);
		finance = (FlowLayout) findViewById(R.id.recruit_finance);

		//EditTextView
		searchEdit = (EditText) findViewById(R.id.new_search_edit);
		
		//设置字体
		FontUtils.setTextFont(this, searchEdit,
				(TextView)findViewById(R.id.recruit_kinds_tv),
				(TextView)findViewById(R.id.recruit_product_tv),
				(TextView)findViewById(R.id.recruit_design_tv),
				(TextView)findViewById(R.id.recruit_motion_tv),
				(TextView)findViewById(R.id.recruit_market_tv),
				(TextView)findViewById(R.id.recruit_function_tv),
				(TextView)findViewById(R.id.recruit_finance_tv));
	}
	
	private void initListener(){
		//修改EditText属性
		searchEdit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acting only on release means one Enter press starts one search instead of two.
				if(keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction()){
					// Blank or space-only input shows a toast instead of starting a search.
					if(!searchEdit.getText().toString().trim().equals("")){
						startActivity(new Intent(NewSearchActivity.this,NewSearchResultActivity.class).putExtra("keyword", searchEdit.getText().toString().trim()));
						Utils.hideSoftInput(searchEdit);
					}else{
						Toaster.showShort(NewSearchActivity.this, "请选择或输入职位关键词");
					}
				}
				// Returning false lets the EditText go on handling the key in its normal way.
				return false;
			}
		});
	}


	/**
	 * Converts dp to pixels for this activity's screen density through DensityUtils.
	 */
	private int dip2px(int dp) {
		return DensityUtils.dip2px(this, dp);
	}

}
