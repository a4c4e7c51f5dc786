/*
 * Stores and reads system messages in the msg table. Each method opens a database from the helper,
 * runs one statement and closes it before returning, so no connection stays open between calls.
 * Rows come back as maps from column name to text value.
 */
package com.example.tjgym.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgDao implements MsgService {

	private DBOpenHelper helper;

	public MsgDao(Context context) {
		helper = new DBOpenHelper(context);
	}

	@Override
	public boolean addMsg(ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			// A Msg_Id already stored makes the insert fail with -1.
			return db.insert("msg", null, values) != -1;
		} finally {
			db.close();
		}
	}

	@Override
	public Map<String, String> vewMsg(String selection, String[] selectionArgs) {
		Map<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("msg", null, selection, selectionArgs, null, null, "Msg_Id DESC", "1");
		try {
			if (cursor.moveToFirst()) {
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// cursor.getString turns INTEGER columns such as Msg_Id and Msg_ItemId into
					// their decimal text, and a NULL column into a null map value.
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
			}
		} finally {
			// The cursor is closed before the database, inside finally, so a failed read still
			// releases both.
			cursor.close();
			db.close();
		}
		return map;
	}

	@Override
	public List<Map<String, String>> listMsg() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("msg", null, null, null, null, null, "Msg_Id DESC");
		try {
			// moveToNext starts before the first row, so this loop visits every row, and none at
			// all on an empty table.
			while (cursor.moveToNext()) {
				Map<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return list;
	}
}
