package com.lorvinia.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.db.dbmanager.DBHelper;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.modle.User;
import com.lorvinia.util.JsonUtile;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The shared chat database connection, which its callers open and close unevenly. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

	private Application app;

	@Before
	@After
	public void resetManager() throws Exception {
		// The singleton outlives a test in Robolectric's sandbox; each test starts from none.
		Field f = DatabaseManager.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void groupRefreshClosingLeavesTheDepartmentStoreUsable() {
		// DBHelper keeps its connection for its whole life; JsonUtile opens and closes one.
		DBHelper helper = new DBHelper(app);
		new JsonUtile(app).parenJson("{\"groups\":[{\"id\":\"g1\",\"name\":\"组一\",\"desc\":\"d\"}]}");

		ActAndXiHUOrg org = new ActAndXiHUOrg();
		org.setUuid("u1");
		org.setCrorgFullName("办公室");
		// The insert must still return a row id above 0 after JsonUtile has closed its connection.
		assertTrue(helper.insertUserDepartment(org, "UserDepartment") > 0);

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = db.rawQuery("select groupId from UserGroup", null);
		assertTrue(c.moveToFirst());
		// A group id is stored with "@linktimegroup.gsqzf" appended.
		assertEquals("g1@linktimegroup.gsqzf", c.getString(0));
		c.close();
	}

	@Test
	public void theRecentChatsListHoldsTheStoredRows() {
		DBHelper helper = new DBHelper(app);
		ContentValues cv = new ContentValues();
		cv.put("userId", "lisi@gsqzf");
		cv.put("userLastMsg", "你好");
		cv.put("userMyId", "zhangsan@gsqzf");
		// The row is written straight to the database, so only DBHelper's read path is exercised.
		DatabaseManager.getInstance().openDatabase().insert("UserMsgList", null, cv);
		// The query and its arguments are passed in, one argument for each "?".
		List<User> users = helper.getUserList(new String[] {"zhangsan@gsqzf"}, "select * from UserMsgList where userMyId=?");
		assertEquals(1, users.size());
		assertEquals("你好", users.get(0).getUserLastMsg());
	}

	@Test
	public void anUpgradeKeepsTheTablesAndTheirRows() {
		DBOpenHelper helper = new DBOpenHelper(app);
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("groupId", "g1");
		db.insert("UserGroup", null, cv);
		// what SQLiteOpenHelper calls once a release raises DATABASE_VERSION
		helper.onUpgrade(db, 1, 2);
		Cursor c = db.rawQuery("select groupId from UserGroup", null);
		assertEquals(1, c.getCount());
		c.close();
		helper.close();
	}

	@Test
	public void onlyTheLastCloseClosesAndAnExtraCloseIsNotCounted() {
		// The manager counts opens. Every open adds one and every close subtracts one, and the
		// connection closes only when the count reaches zero.
		DatabaseManager.initializeInstance(new DBOpenHelper(app));
		DatabaseManager m = DatabaseManager.getInstance();
		// Opened twice and closed once, as GroupMemberActivity.getData does.
		SQLiteDatabase first = m.openDatabase();
		// A second open returns the same connection object rather than a new one.
		assertSame(first, m.openDatabase());
		m.closeDatabase();
		assertTrue(first.isOpen());
		m.closeDatabase();
		assertFalse(first.isOpen());

		// A close with nothing open must not leave the count below zero.
		m.closeDatabase();
		SQLiteDatabase again = m.openDatabase();
		assertTrue(again.isOpen());
		m.closeDatabase();
		assertFalse(again.isOpen());
	}

	@Test
	public void laterInitialisationKeepsTheOpenConnection() {
		DatabaseManager.initializeInstance(new DBOpenHelper(app));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Every caller initialises again with a new helper before it opens.
		DatabaseManager.initializeInstance(new DBOpenHelper(app));
		assertSame(db, DatabaseManager.getInstance().openDatabase());
		DatabaseManager.getInstance().closeDatabase();
		// After two opens and one close, the count is 1, so the connection stays open.
		assertTrue(db.isOpen());
	}
}
