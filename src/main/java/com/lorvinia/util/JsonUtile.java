/*
 * Turns server JSON strings into model objects, and for groups into database rows. Most parsers
 * read a field only when its key is present, and return what they have collected so far when a
 * JSONException stops them. parenJson is different: it rewrites the UserGroup and UserMember
 * tables through the database handle opened in the constructor, then closes it through
 * DatabaseManager. It also passes member avatar ids to the context cast to TCComActivity. So when
 * members carry avatarid, the context passed in must be a TCComActivity.
 */
package com.lorvinia.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.networkbench.agent.impl.instrumentation.NBSJSONArrayInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.modle.FavoriteFiles;
import com.lorvinia.modle.GroupFile;
import com.lorvinia.modle.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtile {
	/**
	 * Opened once in the constructor from the shared DatabaseManager instance; only parenJson uses
	 * it, and parenJson closes it at the end.
	 */
	SQLiteDatabase db;
	Context mContext;

	public JsonUtile(Context context) {
		DatabaseManager.initializeInstance(new DBOpenHelper(context));
		db = DatabaseManager.getInstance().openDatabase();

		this.mContext = context;
	}

	/**
	 * 解析user 数据
	 */
	public List<User> parenUser(String str) {
		// Users are added one at a time, so after a JSONException the catch returns those parsed
		// before it.
		List<User> list = new ArrayList<User>();
		try {
			JSONObject job = NBSJSONObjectInstrumentation.init(str);
			JSONArray jsonArray = job.getJSONArray("data");

			for (int i = 0; i < jsonArray.length(); i++) {
				User m = new User();
				JSONObject j = jsonArray.getJSONObject(i);
				// 用户类型
				if (j.has("type")) {
					m.setUserType(j.getString("type"));
				}

				// 用户id
				if (j.has("id")) {
					String userId = j.getString("id");
					if (j.getString("type").equals("1")) 
					{
						userId = userId + "@" + "linktimegroup." + "gsqzf";
					} else {
						userId = userId + "@" + "gsqzf";
					}

					m.setUserId(userId);
				}
				// 用户在线状态
				if (j.has("isonline")) {
					m.setIsonline(j.getString("isonline"));
				}
				// 离线消息时间
				if (j.has("lasttime")) {
					m.setMsgTime(j.getString("lasttime"));
				}
				// 离线消息内容
				if (j.has("lastmsg")) {
					m.setUserLastMsg(j.getString("lastmsg"));
				}
				// 用户名
				if (j.has("name")) {
					m.setUserName(j.getString("name"));
				}
				// 头像id
				if (j.has("avatarid")) {
					m.setAvatarid(j.getString("avatarid"));
				}
				// 用户未读消息总数
				if (j.has("unreadcount")) {
					m.setUnreadcount(j.getString("unreadcount"));
				}

				// The count starts at "0" for every user, whatever unreadcount holds.
				m.setUserMseCount("0");

				list.add(m);
			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	public void parenJson(String str) {
		try {
			JSONObject job = NBSJSONObjectInstrumentation.init(str);
			JSONArray jsonArray = job.getJSONArray("groups");

			// Every group is deleted first, so the table ends up with only the groups in this
			// response.
			db.execSQL("delete from " + "UserGroup");
			
			String isOnline = "";

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject j = jsonArray.getJSONObject(i);
				ContentValues cv = new ContentValues();

				if (j.has("id")) {

					// Uses the same suffix as group-type ids in parenUser; member rows below link
					// back through this value.
					cv.put("groupId", j.getString("id") + "@" + "linktimegroup." + "gsqzf");

					if (!isOnline.equals("")) {
						isOnline = isOnline + "," + cv.getAsString("userId");
					} else {
						isOnline = isOnline + "," + cv.getAsString("userId");
					}
					
				}
				if (j.has("desc")) {
					cv.put("groupDesc", j.getString("desc"));
				}
				if (j.has("name")) {
					cv.put("groupManager", j.getString("name"));
				}

				long rowId = db
						.insert("UserGroup", null, cv);

				if (j.has("members")) {
					JSONArray members = j.getJSONArray("members");
					isOnline = "";
					
					// 删除之前的成员
					db.delete("UserMember", "groupId" + " = ?", new String[]{j.getString("id") + "@" + "linktimegroup." + "gsqzf"});
					
					for (int y = 0; y < members.length(); y++) {

						JSONObject object = members.getJSONObject(y);
						ContentValues cvm = new ContentValues();

						if (object.has("id")) {
							cvm.put("userId", object.getString("id") + "@" + "gsqzf");

							if (!isOnline.equals("")) {
								isOnline = isOnline + ","
										+ cvm.getAsString("userId");
							} else {
								isOnline = isOnline + ","
										+ cvm.getAsString("userId");
							}

						}
						if (object.has("name")) {
							cvm.put("userName", object.getString("name"));
						}
						if (object.has("type")) {
							cvm.put("userType", object.getString("type"));
						}

						// 保存头像信息
						if (object.has("avatarid")) {
							// The cast needs mContext to be a TCComActivity; otherwise a
							// ClassCastException escapes, since only JSONException is caught.
							cvm.put("avatarid",
									object.getString("avatarid"));
							
							 ((TCComActivity)mContext).setSpAvatarid(object.getString("id") + "@" + "gsqzf",
									 object.getString("avatarid"));
						}
						
						cvm.put("groupId", cv.getAsString("groupId"));

						String sql = "select * from " + "UserMember"
								+ " where " + "userId" + " = ?"
								+ " and groupId = ?";

						// Looks for an existing row with this userId and groupId; the cursor is
						// closed after either branch.
						Cursor rss = db.rawQuery(sql, new String[] {
								cvm.getAsString("userId"),
								cv.getAsString("groupId") });

						if (rss.getCount() > 0) {
							db.update("UserMember", cvm,
									"groupId" + " = ? and "
											+ "userId" + " = ?",
									new String[] {
											j.getString("id") + "@" + "linktimegroup." + "gsqzf",
											cvm.getAsString("userId") });
						} else {
							db.insert("UserMember", null, cvm);
						}
						rss.close();

					}

				}

			}
			
			// Pairs with openDatabase in the constructor; it is skipped when a JSONException is
			// thrown.
			DatabaseManager.getInstance().closeDatabase();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 西湖公文 验证人员 解析
	 */
	public ActAndXiHUOrg togetJson(String strJson) {

		try {

			JSONObject job = NBSJSONObjectInstrumentation.init(strJson);
			// A false success returns null, and so does any missing key or parse error, through
			// the catch.
			if (job.getBoolean("success")) {
				ActAndXiHUOrg modlre = new ActAndXiHUOrg();

				JSONObject jb = job.getJSONObject("records");

				modlre.setCractName(jb.getString("cractName"));

				// getString turns a JSON null into the text "null", and these checks leave such
				// fields unset. cractName has no such check, so it can hold "null". Only cractCode
				// may be absent; any other missing key throws.
				if (!jb.getString("cractPost").equals("null")) {
					modlre.setCractFullName(jb.getString("cractPost"));
				}
				if (!jb.getString("cractMobile").equals("null")) {
					modlre.setCractMobile(jb.getString("cractMobile"));
				}
				if (!jb.getString("cractVirtualNum").equals("null")) {
					modlre.setCractVirtualNum(jb
							.getString("cractVirtualNum"));
				}
				if (!jb.getString("cractEmail").equals("null")) {
					modlre.setCractEmail(jb.getString("cractEmail"));
				}
				if (!jb.getString("cractOfficeNum").equals("null")) {
					modlre.setCractOfficeNum(jb
							.getString("cractOfficeNum"));
				}
				if (!jb.getString("relevanceOrgPath").equals("null")) {
					modlre.setRelevanceOrgPath(jb
							.getString("relevanceOrgPath"));
				}
				if (jb.has("cractCode")) {
					modlre.setCractCode(jb.getString("cractCode"));
				}
				return modlre;
			} else {
				return null;
			}

		} catch (Exception e) {
			System.out.println(e.getMessage().toString());
			return null;
		}

	}

	/**
	 * 解析头像接口
	 */
	public String togetAvatar(String strJson) {

		String avatarid = "";
		try {
			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(strJson);
			// data is read as a string and parsed again as an array. Only the first element is
			// used, so an empty array throws and "" is returned.
			JSONArray jsonArray = NBSJSONArrayInstrumentation.init(jsonObject.getString("data"));
			JSONObject object = jsonArray.getJSONObject(0);
			if (object.has("avatarid")) {
				avatarid = object.getString("avatarid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return avatarid;
	}

	/**
	 * 群文件解析
	 */
	public List<GroupFile> parenGroupFile(String str) {
		List<GroupFile> list = new ArrayList<GroupFile>();

		try {

			// Unlike the other parsers, the input is a bare JSON array, not an object with a data
			// key.
			JSONArray job = NBSJSONArrayInstrumentation.init(str);

			for (int i = 0; i < job.length(); i++) {

				GroupFile group = new GroupFile();
				JSONObject object = job.getJSONObject(i);

				if (object.has("filepublishtime")) {
					group.setFilePublishTime(object
							.getString("filepublishtime"));
				}
				if (object.has("filedelete")) {
					group.setFileDelete(object.getString("filedelete"));
				}
				if (object.has("groupid")) {
					group.setGroupId(object.getString("groupid"));
				}
				if (object.has("filename")) {
					group.setFileName(object.getString("filename"));
				}
				if (object.has("fileactive")) {
					group.setFileActive(object.getString("fileactive"));
				}
				if (object.has("filetype")) {
					group.setFileType(object.getString("filetype"));
				}
				if (object.has("owner")) {
					group.setOwner(object.getString("owner"));
				}
				if (object.has("ownerjid")) {
					group.setOwnerJID(object.getString("ownerjid"));
				}

				if (object.has("filepath")) {
					group.setFilePath(object.getString("filepath"));
				}
				if (object.has("id")) {
					group.setId(object.getString("id"));
				}
				if (object.has("fileversion")) {
					group.setFileVersion(object.getString("fileversion"));
				}
				if (object.has("fileid")) {
					group.setFileId(object.getString("fileid"));
				}
				// The keys donwloadcount and filesiez are matched exactly as spelled here.
				if (object.has("donwloadcount")) {
					group.setDonwLoadCount(object
							.getString("donwloadcount"));
				}
				if (object.has("filesiez")) {
					group.setFileSize(object.getString("filesiez"));
				}

				list.add(group);

			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 收藏的文件解析
	 */
	public List<FavoriteFiles> getFavoriteFiles(String str) {

		// Entries parsed before a JSONException stay in the returned list; if data is missing or
		// not an array, the list is empty.
		List<FavoriteFiles> list = new ArrayList<FavoriteFiles>();

		try {

			JSONObject jsonObject = NBSJSONObjectInstrumentation.init(str);
			// data is fetched as a string and parsed again, so it works whether data is a nested
			// array or a string holding one.
			JSONArray jsonArray = NBSJSONArrayInstrumentation.init(jsonObject.getString("data"));

			for (int i = 0; i < jsonArray.length(); i++) {
				FavoriteFiles m = new FavoriteFiles();
				JSONObject j = jsonArray.getJSONObject(i);

				// fileid
				if (j.has("fileid")) {
					m.setFileid(j.getString("fileid"));
				}

				// filename
				if (j.has("filename")) {
					m.setFilename(j.getString("filename"));
				}

				// filesiez
				if (j.has("filesiez")) {
					m.setFilesiez(j.getString("filesiez"));
				}

				// filetype
				if (j.has("filetype")) {
					m.setFiletype(j.getString("filetype"));
				}

				// fileurl
				if (j.has("fileurl")) {
					m.setFileurl(j.getString("fileurl"));
				}

				// id
				if (j.has("id")) {
					m.setId(j.getString("id"));
				}

				// owner
				if (j.has("owner")) {
					m.setOwner(j.getString("owner"));
				}

				// recvtime
				if (j.has("recvtime")) {
					m.setRecvtime(j.getString("recvtime"));
				}

				// sender
				if (j.has("sender")) {
					m.setSender(j.getString("sender"));
				}

				// sendername
				if (j.has("sendername")) {
					m.setSendername(j.getString("sendername"));
				}

				// submittime
				if (j.has("submittime")) {
					m.setSubmittime(j.getString("submittime"));
				}

				list.add(m);

			}

			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

}
