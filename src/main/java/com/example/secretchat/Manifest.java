/*
 * Holds, as string constants in a nested permission class, the full names of three custom
 * permissions under the app's package prefix.
 */
package com.example.secretchat;

/**
 * <h2>此文件为保存注册声明的自定义权限名的静态类</h2><br>
 * */
public final class Manifest 
{
    public static final class permission 
    {
        /** 
         * 消息隐私权限
         *   */
        public static final String RECEIVE_MSG = "com.example.secretchat.permission.RECEIVE_MSG";
        
        
        public static final String INCOMING_CALL = "com.example.secretchat.permission.INCOMING_CALL";

		public static final String JPUSH_MESSAGE = "com.example.secretchat.permission.JPUSH_MESSAGE";
	}
}
