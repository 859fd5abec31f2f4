/*
 * First step of a password reset: the user picks a role with two toggle buttons and types a phone
 * number. Next checks the number and opens NewAlterPasswordFinishActivity with "tel" and "role"
 * extras, then closes this screen. The company button starts highlighted to match the default role
 * of 1, and choosing personal sets the role to 0. Touching the background hides the soft keyboard.
 */
package com.example.secretchat.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.secretchat.R;
import com.example.secretchat.utils.FontUtils;
import com.example.secretchat.utils.Toaster;
import com.example.secretchat.utils.Utils;

public class NewAlterPasswordFirstActivity extends SwipeBackActivity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Read from the input only when Next is tapped.
     */
    private String phone;
    private Button mAlterPasswordNext;
    private LinearLayout mWholeLl;
    private Button mCompanyBtn;
    private Button mPersonalBtn;
    private EditText mAlterPasswordTelEt;
    private String key;
    private ImageView mBackIv;
    private EditText mAlterPasswordCodeEt;
    /**
     * 1 for company, 0 for personal; the default must agree with the company button being
     * highlighted in onCreate.
     */
    private int role = 1;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_alter_password_first);

        mWholeLl = (LinearLayout) findViewById(R.id.whole_new_alter_psw_first);
        mWholeLl.setOnTouchListener(this);
        mAlterPasswordNext = (Button) findViewById(R.id.alter_psw_next_tv);
        mAlterPasswordNext.setOnClickListener(this);
        mAlterPasswordTelEt = (EditText) findViewById(R.id.alter_psw_first_input_phone_et);
        mCompanyBtn = (Button) findViewById(R.id.btn_alter_password_company);
        // The initial highlight matches role's default, so the screen and the field agree before
        // any tap.
        mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
        mCompanyBtn.setTextColor(getResources().getColor(com.afun.zxinglib.R.color.white));
        mCompanyBtn.setOnClickListener(this);
        mPersonalBtn = (Button) findViewById(R.id.btn_alter_password_personal);
        mPersonalBtn.setOnClickListener(this);
        mBackIv = (ImageView) findViewById(R.id.alter_psw_first_back_iv);
        mBackIv.setOnClickListener(this);

        FontUtils.setTextFont(this,
                (TextView) findViewById(R.id.forget_psw_first_title_tv),
                (TextView) findViewById(R.id.find_you_tv), mAlterPasswordNext,
                mAlterPasswordTelEt, mCompanyBtn, mPersonalBtn);
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each role button swaps the highlighted and plain styles between the two buttons, so
            // only one looks selected, and it sets role to match.
            case R.id.btn_alter_password_company:
                mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
                mCompanyBtn.setTextColor(getResources().getColor(com.afun.zxinglib.R.color.white));
                mPersonalBtn.setBackgroundResource(R.drawable.button_alter_password_choose);
                mPersonalBtn.setTextColor(getResources().getColor(R.color.cyan_backdrop));
                role = 1;
                break;
            case R.id.btn_alter_password_personal:
                mPersonalBtn.setBackgroundResource(R.drawable.button_alter_password_choose_change);
                mPersonalBtn.setTextColor(getResources().getColor(com.afun.zxinglib.R.color.white));
                mCompanyBtn.setBackgroundResource(R.drawable.button_alter_password_choose);
                mCompanyBtn.setTextColor(getResources().getColor(R.color.cyan_backdrop));
                role = 0;
                break;
            case R.id.alter_psw_first_back_iv:
                finish();
                break;

            case R.id.alter_psw_next_tv:
                phone = mAlterPasswordTelEt.getText().toString().trim();
                if (phone.equals("")) {
                    Toaster.showShort(getApplicationContext(), "请输入手机号");
                } else if (!phone.matches("^[1][3-9]\\d{9}$")) {
                    Toaster.showShort(getApplicationContext(), "请填写正确的手机号");
                } else {
                    // go on to the code and new password step
                    Intent finishStepIntent = new Intent(
                            NewAlterPasswordFirstActivity.this,
                            NewAlterPasswordFinishActivity.class);
                    // CLEAR_TOP removes any activities above an existing instance of the finish
                    // step in this task instead of stacking another copy.
                    finishStepIntent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    finishStepIntent.putExtra("tel", phone);
                    finishStepIntent.putExtra("role", role);
                    startActivity(finishStepIntent);
                    // Finishing removes this step, so leaving the next screen does not return
                    // here.
                    finish();

                }
                break;
        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.whole_new_alter_psw_first:
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Utils.hideSoftInput(v);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        // Returning false leaves the event unconsumed, so touches still reach the layout after the
        // keyboard is hidden.
        return false;
    }

}
