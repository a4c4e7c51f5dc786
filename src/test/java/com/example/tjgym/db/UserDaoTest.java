/*
 * Checks the local user and message tables behind UserService and MsgService against Robolectric's
 * SQLite. The user table keeps one row per ID, so a second addUser with the same ID replaces the
 * first row. vewMsg with no selection returns the message with the highest Msg_Id.
 */
package com.example.tjgym.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserDaoTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void loginStoresTheUserAndALaterLoginReplacesIt() {
		UserService service = new UserDao(context);
		// args selects ID 1, the first value given to addUser, so both adds and the update below
		// target the same row.
		String[] args = { "1" };
		// When no row matches, vewUser returns an empty map, not null.
		assertTrue(service.vewUser(args).isEmpty());

		assertTrue(service.addUser(new Object[] { 1, "7", "Ann", "a.png", "im7", "cHc=", "13800000001", "" }));
		Map<String, Object> user = service.vewUser(args);
		assertEquals("7", user.get("UserID"));
		assertEquals("im7", user.get("IMSDKUserId"));
		assertEquals("cHc=", user.get("IMSDKPassWord"));
		assertEquals("13800000001", user.get("UserPhone"));
		assertEquals("", user.get("openid"));

		// Adding with an ID that already exists still returns true and overwrites every column, as
		// the reads below show.
		assertTrue(service.addUser(new Object[] { 1, "8", "Bob", "b.png", "im8", "cXE=", "13800000002", "" }));
		ContentValues values = new ContentValues();
		values.put("openid", "wx8");
		// updataUser changes only the column it is given, so UserID and UserPhone from the second
		// add stay as they were.
		assertTrue(service.updataUser(values, "ID = ?", args));
		user = service.vewUser(args);
		assertEquals("8", user.get("UserID"));
		assertEquals("13800000002", user.get("UserPhone"));
		assertEquals("wx8", user.get("openid"));
	}

	@Test
	public void newestMessageIsTheHighestMsgId() {
		MsgService service = new MsgDao(context);
		assertTrue(service.vewMsg(null, null).isEmpty());
		assertTrue(service.addMsg(msg(5)));
		assertTrue(service.addMsg(msg(9)));
		assertTrue(service.addMsg(msg(7)));
		// A repeated Msg_Id is refused with false, so Msg_Id works as a unique key.
		assertEquals(false, service.addMsg(msg(9)));
		// The highest id, 9, comes back even though 7 was inserted last. The value is read back as
		// the string "9".
		assertEquals("9", service.vewMsg(null, null).get("Msg_Id"));
	}

	private static ContentValues msg(int id) {
		ContentValues values = new ContentValues();
		values.put("Msg_Id", id);
		values.put("Msg_Type", "0");
		values.put("Msg_Content", "msg " + id);
		values.put("Msg_ItemId", id);
		values.put("Msg_Time", "2016-01-0" + id);
		return values;
	}
}
