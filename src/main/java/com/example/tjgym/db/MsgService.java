/*
 * Contract that MsgDao implements over the msg table: add one message, read the newest match, or
 * list all messages as column-to-text maps.
 */
package com.example.tjgym.db;

import android.content.ContentValues;

import java.util.List;
import java.util.Map;

/**
 * System messages fetched from the server, kept locally.
 */
public interface MsgService {

	/**
	 * values are keyed by msg column names.
	 */
	public boolean addMsg(ContentValues values);

	/**
	 * The newest message (highest Msg_Id) among the rows the selection matches, column name to its
	 * text; empty when there is none.
	 */
	public Map<String, String> vewMsg(String selection, String[] selectionArgs);

	/**
	 * All stored messages, newest (highest Msg_Id) first, each column name to its text.
	 */
	public List<Map<String, String>> listMsg();
}
