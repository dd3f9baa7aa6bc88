/*
 * Searches the local SQLite contact table and hands the rows to a Handler. getLocationData builds
 * the WHERE clause from the optional search text and parent uuid with bound parameters and runs
 * the query read-only on the caller's thread. It maps every row to an ActAndXiHUOrg and sends the
 * list as one message. If the database file is missing, it shows a toast and sends nothing.
 */
package com.lorvinia.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.modle.ActAndXiHUOrg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取本地公共通讯录(common 表)
 */
public class DBGetData {

	/**
	 * 获取本地数据库的公共联系人数据，结果以 what=4、obj=List&lt;ActAndXiHUOrg&gt; 发给 handler
	 * 
	 * @param text
	 *            搜索的值，""不按搜索值查询
	 * @param parendUuid
	 *            父类uuID，""不按父类查询
	 */
	public static void getLocationData(String text, String parendUuid,
			Handler handler, Context context) {
		File file = new File(TCComActivity.databaseFilePath);
		if (!file.exists()) {
			Toast.makeText(context,
					context.getResources().getString(R.string.tsbdsjjzsb),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String sql = "select DISTINCT * from common where 1=1";
		List<String> args = new ArrayList<String>();
		// text and parendUuid must not be null. A non-blank text is matched as a substring of four
		// columns: each of the four placeholders gets the same %text% pattern, and any % or _
		// inside text acts as a LIKE wildcard.
		if (!text.trim().equals("")) {
			sql = sql + " and (crActAndOrgName like ? or crActAndOrgMoblie like ?"
					+ " or cractPyjx like ? or crActAndVirnum like ?)";
			for (int i = 0; i < 4; i++) {
				args.add("%" + text + "%");
			}
		}
		if (!parendUuid.equals("")) {
			sql = sql + " and crorgParentUuid=?";
			args.add(parendUuid);
		}
		// Grouping by name collapses rows that share a name into one. Results sort by type, then
		// by crActOrd.
		sql = sql + " group by crActAndOrgName order by crActAndOrgType,crActOrd asc";
		List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(
				TCComActivity.databaseFilePath, null, SQLiteDatabase.OPEN_READONLY);
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
		while (cursor.moveToNext()) {
			ActAndXiHUOrg m = new ActAndXiHUOrg();
			m.setCractName(cursor.getString(cursor.getColumnIndex("crActAndOrgName")));
			// addTime records the moment of this read, not a stored value.
			m.setAddTime(TimeUtile.getDate());
			m.setCmmNodeType(cursor.getString(cursor.getColumnIndex("crActAndOrgType")));
			m.setCractFullName(cursor.getString(cursor.getColumnIndex("crActAndOrgPost")));
			m.setCractCode(cursor.getString(cursor.getColumnIndex("cractCode")));
			m.setCractCrorgUuid(cursor.getString(cursor.getColumnIndex("crorgParentUuid")));
			m.setCractdepartment(cursor.getString(cursor.getColumnIndex("crActAndOrgPost")));
			m.setCractEmail(cursor.getString(cursor.getColumnIndex("crActEmail")));
			m.setCractMobile(cursor.getString(cursor.getColumnIndex("crActAndOrgMoblie")));
			m.setCractVirtualNum(cursor.getString(cursor.getColumnIndex("crActAndVirnum")));
			m.setUuid(cursor.getString(cursor.getColumnIndex("crActAndOrgUnid")));
			m.setCrorgFullName(cursor.getString(cursor.getColumnIndex("crActAndOrgName")));
			list.add(m);
		}
		cursor.close();
		db.close();
		// An empty match still sends an empty list. The handler processes the message on its own
		// looper's thread.
		Message msg = handler.obtainMessage();
		msg.what = 4;
		msg.obj = list;
		handler.sendMessage(msg);
	}
}
