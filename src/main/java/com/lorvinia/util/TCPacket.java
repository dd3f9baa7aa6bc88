/*
 * Parses incoming group IQs and records each group in the UserGroup table, inserting only ids not
 * already stored. The constructor opens the database, parseIQ fills one shared ContentValues per
 * group element, and the database is closed once the closing iq tag is reached.
 */
package com.lorvinia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.provider.IQProvider;
import org.xmlpull.v1.XmlPullParser;

public class TCPacket implements IQProvider {

	String id;
	SQLiteDatabase db;

	public TCPacket(Context context) {
		// 初始化数据库
		DatabaseManager.initializeInstance(new DBOpenHelper(context));
		this.db = DatabaseManager.getInstance().openDatabase();
	}

	public IQ parseIQ(XmlPullParser xp) throws Exception {

		ContentValues cv = new ContentValues();
		int eventType;
		while (true) {
			eventType = xp.nextTag();
			if (eventType == XmlPullParser.START_TAG) {
				if ("member".equals(xp.getName())) {
				} else if ("group".equals(xp.getName())) {
					// Attributes are read by position (first id, second description, third
					// manager), so the sender's attribute order matters; the suffix turns the bare
					// id into a full group address.
					id = xp.getAttributeValue(0)
							+ "@linktimegroup.risenmobile";
					String desc = xp.getAttributeValue(1);
					String manager = xp.getAttributeValue(2);
					cv.put("groupId", id);
					cv.put("groupDesc", desc);
					cv.put("groupManager", manager);
				}
			}
			if (eventType == XmlPullParser.END_TAG) {
				if ("member".equals(xp.getName())) {
				} else if ("group".equals(xp.getName())) {
					// 群组不存在时才插入
					Cursor c = db.rawQuery("select * from UserGroup where groupId=?",
							new String[] { id });
					if (c.getCount() < 1) {
						db.insert("UserGroup", null, cv);
					}
					c.close();
				} else if ("iq".equals(xp.getName())) {
					break;
				}
			}
		}
		DatabaseManager.getInstance().closeDatabase();
		// Returning null means no IQ object is produced for this packet.
		return null;
	}

}
