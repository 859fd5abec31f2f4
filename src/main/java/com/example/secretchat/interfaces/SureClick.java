/*
 * Prompt callback with a single no-argument onClick hook.
 */
package com.example.secretchat.interfaces;

/** 提示接口 */
public interface SureClick {

	public abstract void onClick();

}
