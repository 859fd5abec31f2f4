/*
 * Reads and writes typed values in one private preferences file, share_data. Writes choose the
 * editor method by the value's runtime type and commit synchronously; reads choose the getter by
 * the default value's type, so the default must have the type that was stored.
 */
package com.example.secretchat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * SharedPreferences工具类，所有数据保存在同一个文件中
 */
public class SPUtils {

	/**
	 * 保存在手机里面的文件名
	 */
	public static final String FILE_NAME = "share_data";

	/**
	 * 保存数据，根据数据的类型选择保存的方法
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		putValue(editor, key, object);
		// commit() is synchronous, so the value is written before this method returns.
		editor.commit();
	}

	/**
	 * Shared by put and putHashMap so single and batch writes map types the same way.
	 */
	private static void putValue(SharedPreferences.Editor editor, String key,
			Object object) {
		if (object instanceof String) {
			editor.putString(key, (String) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else {
			// Any other type is stored as its toString() text and null as a null string; e.g. a
			// Double 1.5 is saved as "1.5" and must be read back with a String default.
			editor.putString(key, object == null ? null : object.toString());
		}
	}

	/**
	 * 保存一组数据，每一项以其键保存
	 */
	public static void putHashMap(Context context, HashMap<String, Object> map) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// All entries go into one editor and one commit, so they are written together.
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			putValue(editor, entry.getKey(), entry.getValue());
		}
		editor.commit();
	}

	/**
	 * 读取数据，根据默认值的类型选择读取的方法
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		// A key stored with a different type than the default makes the platform getter throw
		// ClassCastException.
		if (defaultObject instanceof String) {
			return sp.getString(key, (String) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		}
		// A null default or any other type returns null without reading a value.
		return null;
	}

	/**
	 * 清除所有数据
	 */
	public static void clear(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes every key in share_data, whatever wrote it.
		editor.clear();
		editor.commit();
	}
}
