/*
 * ORMLite open helper for secretchat.db with a single User table. onCreate builds the table,
 * onUpgrade drops and rebuilds it, which loses stored users on any version change, and getUserDao
 * creates the DAO lazily and keeps it until close.
 */
package com.example.secretchat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.example.secretchat.entity.User;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 本地数据库，保存登录用户的信息
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "secretchat.db";
	/**
	 * Raising this runs onUpgrade, which clears the user table.
	 */
	private static final int DATABASE_VERSION = 1;

	private com.j256.ormlite.dao.Dao<User, Integer> userDao = null;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, User.class);
		} catch (SQLException e) {
			// Wrapped because these callbacks cannot throw the checked SQLException.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		try {
			// true ignores errors when the table is missing.
			TableUtils.dropTable(connectionSource, User.class, true);
			onCreate(database, connectionSource);
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
	}

	public com.j256.ormlite.dao.Dao<User, Integer> getUserDao() throws SQLException {
		if (userDao == null) {
			userDao = getDao(User.class);
		}
		return userDao;
	}

	@Override
	public void close() {
		super.close();
		// Cleared so the first getUserDao after close fetches a new DAO.
		userDao = null;
	}
}
