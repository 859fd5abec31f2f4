/*
 * Caches the logged-in user in an ORMLite table that is meant to hold at most one row. The
 * database helper is fetched lazily from OpenHelperManager on first use and must be handed back
 * with release. Each SQLException is printed and swallowed, so a failed save or delete leaves no
 * trace for the caller, and a failed query returns null.
 */
package com.example.secretchat.db;

import android.content.Context;

import com.example.secretchat.entity.User;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.sql.SQLException;
import java.util.List;

public class Dao {
	private Context mContext = null;
	private DatabaseHelper databaseHelper = null;
	
	public Dao(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Lazily acquires the shared helper; a second call reuses the one already held.
	 */
	private DatabaseHelper getHelper() {
		if (databaseHelper == null) {
			databaseHelper = OpenHelperManager.getHelper(mContext,
					DatabaseHelper.class);
		}
		return databaseHelper;
	}
	
	/**
	 * Releases only when a helper was acquired, and clears the field so a later call acquires a
	 * fresh one.
	 */
	public void release() {
		if (databaseHelper != null) {
			OpenHelperManager.releaseHelper();
			databaseHelper = null;
		}
	}
	
	/**
	 * 更新并缓存当前登录者的信息
	 * @param user
	 */
	public void saveUser(User user) {
		try {
			com.j256.ormlite.dao.Dao<User, Integer> dao = getHelper().getUserDao();
			// Every existing row is removed before the write, so the table ends up holding just
			// this user.
			List<User> users = dao.queryForAll();
			dao.delete(users);
			dao.createOrUpdate(user);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 查询缓存的当前登录者信息
	 */
	public User queryUser() {
		User user = null;
		try {
			com.j256.ormlite.dao.Dao<User, Integer> dao = getHelper().getUserDao();
			// Returns null when the table is empty or the query fails.
			user =  dao.queryBuilder().queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return user;
	}
	/**
	 * 删除缓存的用户
	 */
	public void delUser(){
		try {
			com.j256.ormlite.dao.Dao<User, Integer> dao = getHelper().getUserDao();
			List<User> users = dao.queryForAll();
			dao.delete(users);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
