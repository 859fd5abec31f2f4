/*
 * Saves and looks up User rows by the tel column through an ORMLite DAO. Each call gets the shared
 * database helper at its start and releases it in finally, so every getHelper is paired with
 * releaseHelper even when a query throws.
 */
package com.example.secretchat.ui.db;

import android.content.Context;

import com.example.secretchat.db.DatabaseHelper;
import com.example.secretchat.entity.User;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 本地保存的用户，按手机号存取。每次操作取得数据库帮助类，用完即释放。
 */
public class UserDao {

	private Context mContext;

	public UserDao(Context context) {
		this.mContext = context;
	}

	/**
	 * 保存用户：同一手机号的旧记录被替换
	 */
	public void add(User user) {
		DatabaseHelper helper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);
		try {
			Dao<User, Integer> userDao = helper.getUserDao();
			// Deleting every row with the same tel first leaves only this user stored for that
			// number.
			List<User> users = userDao.queryForEq("tel", user.getTel());
			if (!users.isEmpty()) {
				userDao.delete(users);
			}
			userDao.createOrUpdate(user);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
	}

	/**
	 * 按手机号取得保存的用户，没有时返回null
	 */
	public User getUserFromPhone(String tel) {
		DatabaseHelper helper = OpenHelperManager.getHelper(mContext,
				DatabaseHelper.class);
		try {
			// Only the first match is returned when several rows share the number.
			List<User> users = helper.getUserDao().queryForEq("tel", tel);
			if (!users.isEmpty()) {
				return users.get(0);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			OpenHelperManager.releaseHelper();
		}
		return null;
	}
}
