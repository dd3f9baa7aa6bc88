/*
 * Checks that TCComActivity takes the chat user from the "Area" shared preferences and that
 * DBHelper files a recent-chat row under that user. It also checks that avatar ids stored by
 * JsonUtile's group parse can be read back per member. The DatabaseManager singleton is cleared by
 * reflection before and after each test, so every test opens its own connection instead of reusing
 * one left in the static field.
 */
package com.lorvinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.lorvinia.db.DatabaseManager;
import com.lorvinia.db.dbmanager.DBHelper;
import com.lorvinia.modle.User;
import com.lorvinia.util.JsonUtile;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The logged-in user and the avatars that the chat module stores, read back by every screen. */
@RunWith(RobolectricTestRunner.class)
public class TCComActivityTest {

	@Before
	@After
	public void resetManager() throws Exception {
		Field f = DatabaseManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		// setAccessible lets the static field be written whatever its access modifier; a null
		// target is used because the field is static.
		f.set(null, null);
	}

	@Test
	public void userStoredAtChatLoginIsTheSenderOfEveryScreen() {
		Application app = RuntimeEnvironment.getApplication();
		// ChatService.onStart stores the XMPP user under this name.
		app.getSharedPreferences("Area", 0).edit().putString("AreaUserName", "zhangsan@gsqzf").commit();

		TCComActivity activity = Robolectric.buildActivity(TCComActivity.class).create().get();
		// Both the getter and the public sendUserId field must show the stored value.
		assertEquals("zhangsan@gsqzf", activity.getAreaUserName());
		assertEquals("zhangsan@gsqzf", activity.sendUserId);

		// DBHelper files the recent-chat row under the activity's sender.
		User u = new User();
		u.setUserId("lisi@gsqzf");
		u.setUserName("李四");
		new DBHelper(activity).insertUserMsgList(u, "UserMsgList");
		// Reads back through DatabaseManager's shared connection, the database the DBHelper above
		// wrote to, and filters by the other user's id.
		Cursor c = DatabaseManager.getInstance().openDatabase()
				.rawQuery("select userMyId from UserMsgList where userId = ?", new String[] { "lisi@gsqzf" });
		assertTrue(c.moveToFirst());
		assertEquals("zhangsan@gsqzf", c.getString(0));
		c.close();
	}

	@Test
	public void avatarsStoredByTheGroupRefreshAreReadBackPerMember() {
		TCComActivity activity = Robolectric.buildActivity(TCComActivity.class).create().get();
		// The member ids in this JSON have no domain, while the reads below pass "@gsqzf" JIDs, so
		// storing and reading must agree on the full id.
		new JsonUtile(activity).parenJson("{\"groups\":[{\"id\":\"g1\",\"name\":\"组一\",\"members\":["
				+ "{\"id\":\"lisi\",\"name\":\"李四\",\"type\":\"0\",\"avatarid\":\"a1\"},"
				+ "{\"id\":\"wangwu\",\"name\":\"王五\",\"type\":\"1\",\"avatarid\":\"a2\"}]}]}");
		// ToChatAdapter builds the avatar URL from this id.
		assertEquals("a1", activity.getSpAvatarid("lisi@gsqzf"));
		// The second member has a different type, yet its avatar id is stored and found in the
		// same way.
		assertEquals("a2", activity.getSpAvatarid("wangwu@gsqzf"));
	}
}
