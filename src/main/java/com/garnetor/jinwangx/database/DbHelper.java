/*
 * Opens a fixed-path SQLite file read-write when it is constructed, then passes raw queries and
 * statements straight to it. The file must already exist at that path, because OPEN_READWRITE
 * without CREATE_IF_NECESSARY makes openDatabase throw.
 */
package com.garnetor.jinwangx.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

// 打开 MainActivity.copyDB 从 raw 复制出来的数据库
public class DbHelper {
	private static final String DB_PATH = "data/data/com.garnetor.jinwangx/databases/jinblogdata.db";
	private SQLiteDatabase db;

	public DbHelper() {
		db = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * The caller owns the returned Cursor and must close it. args are bound to the ? placeholders
	 * in sql.
	 */
	public Cursor RawQuery(String sql, String[] args) {
		return db.rawQuery(sql, args);
	}

	public void ExecSQL(String sql) {
		db.execSQL(sql);
	}
}
