/*
 * Shares one SQLiteDatabase among callers by counting opens. The first openDatabase gets a
 * writable database from the helper stored by initializeInstance. Only the closeDatabase that
 * brings the count back to zero closes it. The instance methods synchronize on the single
 * instance.
 */
package com.lorvinia.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库连接管理：全局一个连接，按打开次数计数。
 * openDatabase 在计数从0变1时打开连接，closeDatabase 在计数回到0时才关闭，
 * 这样一处关闭不会关掉其他地方仍在使用的连接。
 */
public class DatabaseManager {

	private static DatabaseManager instance;
	private static SQLiteOpenHelper mDatabaseHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	/**
	 * 只有第一次调用生效，之后传入的 helper 被忽略
	 */
	public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
		// Later calls leave both the instance and the helper untouched.
		if (instance == null) {
			instance = new DatabaseManager();
			mDatabaseHelper = helper;
		}
	}

	public static synchronized DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			// 打开新的数据库连接
			mDatabase = mDatabaseHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	public synchronized void closeDatabase() {
		// Extra closes at zero are ignored, so the counter never goes negative.
		if (mOpenCounter == 0) {
			return;
		}
		mOpenCounter--;
		if (mOpenCounter == 0) {
			// 关闭数据库连接
			mDatabase.close();
		}
	}
}
