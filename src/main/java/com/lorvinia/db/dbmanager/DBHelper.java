/*
 * Wraps one SQLiteDatabase connection and offers insert, update, delete and query helpers for two
 * kinds of rows: organization contact records (ActAndXiHUOrg) and recent-message entries (User).
 * The constructor sets up the shared DatabaseManager and opens the connection, and every other
 * method then works through the db field. Callers pass the table name to most methods, but
 * getAddTime always reads UserDepartment. The two list methods run SQL and arguments that the
 * caller supplies, map each cursor row to a model object and close the cursor before returning.
 */
package com.lorvinia.db.dbmanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.modle.User;

import java.util.ArrayList;
import java.util.List;

public class DBHelper {
	/**
	 * Kept only so insertUserMsgList can cast it to TCComActivity and read the sending user's id.
	 */
	Context mcontext;
	/**
	 * Opened once in the constructor and shared by every method, and no method here closes it.
	 */
	SQLiteDatabase db;
	public DBHelper(Context context) {
		// Runs on each construction with a fresh DBOpenHelper, before the connection is taken from
		// the manager's instance.
		DatabaseManager.initializeInstance(
				new DBOpenHelper(context)
				);
		db = DatabaseManager.getInstance().openDatabase();// 获取数据库链接
		this.mcontext=context;
	}

	/**
	 * @param contact
	 * 单个插入
	 */
	public int insertUserDepartment(ActAndXiHUOrg contact,String tableName) {

		// Column names must match the table's schema. The same set of values, without addTime and
		// cractCrorgUuid, is reused in updataDepart.
		ContentValues values = new ContentValues();
		values.put("uuid", contact.getUuid());
		values.put("crorgLevelCode", contact.getCrorgLevelCode());
		values.put("crorgFullName", contact.getCrorgFullName());
		values.put("cmmNodeType", contact.getCmmNodeType());
		values.put("cractName", contact.getCractName());
		values.put("cractMobile", contact.getCractMobile());
		values.put("cractEmail", contact.getCractEmail());
		values.put("cractdepartment", contact.getCractdepartment());
		values.put("cractFullName", contact.getCractFullName());
		values.put("cractVirtualNum", contact.getCractVirtualNum());
		values.put("cractOfficeNum", contact.getCractOfficeNum());
		values.put("relevanceOrgPath", contact.getRelevanceOrgPath());
		values.put("cractCode", contact.getCractCode());
		values.put("cractCrorgUuid", contact.getCractCrorgUuid()); 
		// Stored so that getAddTime can later find the newest record of an organization.
		values.put("addTime", contact.getAddTime()); 
		// SQLiteDatabase.insert returns the new row ID, or -1 on error, as a long that is narrowed
		// to int here.
		return (int) db.insert(tableName, null, values);

	}
	/**
	 * @param contact
	 * 单个插入
	 */
	public int insertUserMsgList(User contact,String tableName) {

		ContentValues values = new ContentValues();
		values.put("userId", contact.getUserId());
		values.put("userLastMsg", contact.getUserLastMsg());
		values.put("userLastTime", contact.getMsgTime());
		// Throws ClassCastException unless the constructor was given a TCComActivity, and it
		// stores that activity's current sendUserId.
		values.put("userMyId", ((TCComActivity) mcontext).sendUserId);
		values.put("userAvatar", contact.getAvatarid());
		values.put("userName", contact.getUserName());
		return (int) db.insert(tableName, null, values);

	}
	/**
	 * @param uuid
	 * 删除该组织下的数据
	 */
	public boolean isDel(String uuid,String tableName)
	{   
		
		// Removes every contact row whose cractCrorgUuid matches, so the result is true only when
		// at least one row went. An organization with no rows gives false.
		int i = db.delete(tableName, "cractCrorgUuid=?", new String[]{uuid});
		if (i>0) {
			return true;
		}
		return false;
	}
	/**
	 * @param uuid  查询当前组织最新的时间
	 */
	public String getAddTime(String uuid)
	{   
		// Returned unchanged when the organization has no rows.
		String  timeStamp="";
		// Sorting by addTime descending and keeping one row yields the newest addTime for this
		// organization.
		Cursor cursor = db.rawQuery("select * from UserDepartment where cractCrorgUuid=? order by addTime desc limit 0,1", new String[]{uuid});
		if(cursor.getCount()>0){
			if(cursor.moveToFirst()){
				timeStamp= cursor.getString(cursor.getColumnIndex("addTime")); 
			}
		}
		cursor.close();
		return timeStamp;
	}
	/**
	 * @param db_table_name
	 * 删除表中所有数据
	 */
	public void deleteTable(String db_table_name)
	{
		// Empties the table but keeps its definition. The name is concatenated straight into the
		// SQL, so it must be a literal table name.
		db.execSQL("delete from "+db_table_name);
	}
	/**
	 * @param contact
	 * 单个修改数据
	 */
	public boolean updataDepart(String UUID,ActAndXiHUOrg contact,String tableName) {
		// Rows are matched by the UUID argument, but the uuid column is rewritten from
		// contact.getUuid(), so the key can change. addTime and cractCrorgUuid keep their stored
		// values.
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put("uuid", contact.getUuid());
		values.put("crorgLevelCode", contact.getCrorgLevelCode());
		values.put("crorgFullName", contact.getCrorgFullName());
		values.put("cmmNodeType", contact.getCmmNodeType());
		values.put("cractName", contact.getCractName());
		values.put("cractMobile", contact.getCractMobile());
		values.put("cractEmail", contact.getCractEmail());
		values.put("cractdepartment", contact.getCractdepartment());
		values.put("cractFullName", contact.getCractFullName());
		values.put("cractVirtualNum", contact.getCractVirtualNum());
		values.put("cractOfficeNum", contact.getCractOfficeNum());
		values.put("relevanceOrgPath", contact.getRelevanceOrgPath());
		values.put("cractCode", contact.getCractCode());
		// update returns the number of rows changed, so true means at least one row matched UUID.
		int row_id = db.update(tableName, values, "uuid=?", new String[]{UUID});
		if (row_id > 0) {
			flag = true;
		}

		return flag;

	}
	/**
	 * 查询用户所有的组织人员部门信息
	 */
	public List<ActAndXiHUOrg> getActAndOrgList(String[] strings,String sql) {

		List<ActAndXiHUOrg> personList = new ArrayList<ActAndXiHUOrg>();
		// Every column read below must be in the query's result set, because getColumnIndex gives
		// -1 for a missing column.
		Cursor mCursor = db.rawQuery(sql, strings);
		while (mCursor.moveToNext()) {
			ActAndXiHUOrg person = new ActAndXiHUOrg();
			person.setCractCode(mCursor.getString(mCursor
					.getColumnIndex("cractCode")));
			person.setCmmNodeType(mCursor.getString(mCursor
					.getColumnIndex("cmmNodeType")));
			person.setCractdepartment(mCursor.getString(mCursor
					.getColumnIndex("cractdepartment")));
			person.setCractEmail(mCursor.getString(mCursor
					.getColumnIndex("cractEmail")));
			// The full name falls back to cractName when it is null, empty or the text "null". For
			// example, cractFullName "null" with cractName "Li" gives the full name "Li".
			if (mCursor.getString(mCursor
					.getColumnIndex("cractFullName")) == null) {
				person.setCractFullName(mCursor.getString(mCursor
						.getColumnIndex("cractName")));
			} else if ((mCursor.getString(mCursor
					.getColumnIndex("cractFullName")).equals(""))
					| (mCursor.getString(mCursor
							.getColumnIndex("cractFullName"))
							.equals("null"))) {
				person.setCractFullName(mCursor.getString(mCursor
						.getColumnIndex("cractName")));
			} else {
				person.setCractFullName(mCursor.getString(mCursor
						.getColumnIndex("cractFullName")));
			}

			person.setCractMobile(mCursor.getString(mCursor
					.getColumnIndex("cractMobile")));
			person.setCractName(mCursor.getString(mCursor
					.getColumnIndex("cractName")));
			person.setCractOfficeNum(mCursor.getString(mCursor
					.getColumnIndex("cractOfficeNum")));
			person.setCractVirtualNum(mCursor.getString(mCursor
					.getColumnIndex("cractVirtualNum")));
			person.setCrorgFullName(mCursor.getString(mCursor
					.getColumnIndex("crorgFullName")));
			person.setCrorgLevelCode(mCursor.getString(mCursor
					.getColumnIndex("crorgLevelCode")));
			person.setRelevanceOrgPath(mCursor.getString(mCursor
					.getColumnIndex("relevanceOrgPath")));
			person.setUuid(mCursor.getString(mCursor
					.getColumnIndex("uuid")));
			// addTime and cractCrorgUuid are not copied into the object. A query that matches no
			// rows returns an empty list.
			personList.add(person);
		}
		mCursor.close();
		return personList;

	}
	/**
	 * 查询用户所有最近消息
	 */
	public List<User> getUserList(String[] strings,String sql) {

		List<User> personList = new ArrayList<User>();
		// Same contract as getActAndOrgList: the caller's SQL must return the user columns read
		// below, and userMyId is not read back.
		Cursor mCursor = db.rawQuery(sql, strings);
		while (mCursor.moveToNext()) {
			User user = new User();
			user.setAvatarid(mCursor.getString(mCursor.getColumnIndex("userAvatar")));
			user.setMsgTime(mCursor.getString(mCursor.getColumnIndex("userLastTime")));
			user.setUserId(mCursor.getString(mCursor.getColumnIndex("userId")));
			user.setUserLastMsg(mCursor.getString(mCursor.getColumnIndex("userLastMsg")));
			user.setUserMseCount(mCursor.getString(mCursor.getColumnIndex("userAvatar")));
			user.setAvatarid(mCursor.getString(mCursor.getColumnIndex("userAvatar")));
			user.setAvatarid(mCursor.getString(mCursor.getColumnIndex("userAvatar")));
			personList.add(user);

		}
		mCursor.close();
		return personList;

	}

	public void isDelete(String uuid) {
		
	}

}
