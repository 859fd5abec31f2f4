package com.example.secretchat.ui.chat.ui;

import android.app.Activity;

/**
 * 提示类页面的基类
 */
public class BaseActivity extends Activity {
}
