package com.example.secretchat.ui;

/**
 * 个人用户注册第二步：设置密码，注册(role 0)后自动登录进入主页。
 * 与企业注册第二步NewRegisterSecondActivity的流程相同，角色由上一步传入的"role"决定。
 */
public class NewUserRegisterSecondActivity extends NewRegisterSecondActivity {

}
