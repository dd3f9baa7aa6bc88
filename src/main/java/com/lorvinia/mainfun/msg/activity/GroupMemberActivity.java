/*
 * Shows one chat group's members in a grid, loaded from the local UserMember table, and lets a
 * group manager add or remove members through a remote updateGroup request. getData fills the
 * shared list and the pipe-joined memberArrary string. isLoginUserQx then decides whether the
 * current user manages the group and, if so, unlocks the add cell and delete mode. Each add or
 * remove rebuilds the member string and sends it from a background thread. The handler then
 * refreshes groups from the server and finally reloads the grid by calling getData on the main
 * thread.
 */
package com.lorvinia.mainfun.msg.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.addgroupmember.AddGroupMember;
import com.lorvinia.mainfun.msg.adapter.GroupMemberAdapter;
import com.lorvinia.modle.Member;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GroupMemberActivity extends TCComActivity implements View.OnClickListener{
	/**
	 * Backing list for the grid; the adapter holds this same instance, and getData clears and
	 * refills it.
	 */
	List<Member> list;
	GridView lv;
	GroupMemberAdapter adapter;
	TCHeadBar bar;
	String groupId;
	String groupName;
	ProgressDialog pro;
	/**
	 * Last updateGroup request URL, shared by the add and delete paths.
	 */
	String url = "";
	String memberArrary="";
	String PHONEBOOK = "";
	
	/**
	 * Created with the activity, so messages are handled on the main thread: what 0 carries the
	 * updateGroup response, and what 1 means the server data was parsed and the grid can be
	 * reloaded.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){ 
			case 0:
				// Only a response containing "true" starts the refresh; any other response leaves
				// the grid as it is, with no message shown.
				if(msg.obj.toString().contains("true")){
					initGroupAndMember();
				}
				break;
			case 1:
				getData();
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupmember);
		// The extras are read before getData because both queries filter by groupId.
		PHONEBOOK = getIntent().getStringExtra("phonebookurl");
		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("receiveName");
		list = new ArrayList<Member>();
		adapter = new GroupMemberAdapter(this);
		lv = (GridView) findViewById(R.id.lvGroupMember);
		adapter.setList(list);
		lv.setAdapter(adapter);
		bar = ((TCHeadBar) findViewById(R.id.xhBar));
		bar.setTitle(getResourcesString(R.string.gourpMember));
		bar.setWidgetClickListener(this);
		getData();
		setLvItemClick();
	}
	
	/**
	 * Returns true when the current area user is stored for this group with userType 1. As side
	 * effects it shows the header's right image and installs the long-press handler, or hides the
	 * image otherwise.
	 */
	private boolean isLoginUserQx(){
		String userName = getAreaUserName();
		
		DatabaseManager.initializeInstance(new DBOpenHelper(this
				.getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String sql = "select * from UserMember " + "where groupId = ? and userType = 1 and userId = ?";
		String[] ss = { groupId, String.valueOf(userName)};
		Cursor c;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.rawQuery(sql, ss);
		} else {
			c = NBSSQLiteInstrumentation.rawQuery(db, sql, ss);
		}
		if(c.getCount()>0){
			bar.getImgRight().setVisibility(View.VISIBLE);
			bar.setRightImg(R.drawable.bg_qrgroupm);
			setLvItemLongClick();
		}else{
			bar.getImgRight().setVisibility(View.INVISIBLE);
		}
		
		return c.getCount()>0;
	}
	
	/**
	 * Reads every UserMember row for groupId into list, rebuilding memberArrary along the way. It
	 * appends the add placeholder when isLoginUserQx allows it, then notifies the adapter and
	 * closes the cursor and database.
	 */
	private void getData(){
		list.clear();
		memberArrary="";
		DatabaseManager.initializeInstance(new DBOpenHelper(this
				.getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String sql = "select * from UserMember " + "where groupId = ? ";
		String[] ss = { groupId};
		Cursor c;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.rawQuery(sql, ss);
		} else {
			c = NBSSQLiteInstrumentation.rawQuery(db, sql, ss);
		}
		while (c.moveToNext()) {
			Member member = new Member();
			member.setGroupId(c.getString(c.getColumnIndex("groupId")));
			member.setUserType(c.getString(c.getColumnIndex("userType")));
			String userId = c.getString(c.getColumnIndex("userId"));
			member.setUserId(userId);
			member.setUserName(c.getString(c.getColumnIndex("userName")));
			member.setAvatarid(c.getString(c.getColumnIndex("avatarid")));
			// Example: user ids "a@gsqzf" then "b@gsqzf" give "a" and then "a|b".
			if(memberArrary.equals(""))
			{
				memberArrary+=userId.replace("@gsqzf", "");
			}
			else
			{
				memberArrary+="|"+userId.replace("@gsqzf", "");
			}
			list.add(member);
		}
		if(isLoginUserQx()){
			// placeholder cell shown as the "add member" button
			Member member = new Member();
			member.setGroupId("$$Add$$");
			member.setUserType("$$Add$$");
			// The "$$Add$$" userName is the sentinel that onItemClick checks; the cell is added
			// last so that it sits at position size-1.
			member.setUserName("$$Add$$");
			list.add(member);
		}
		
		adapter.setList(list);
		adapter.notifyDataSetChanged();
		c.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void setLvItemClick(){
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// The add cell opens AddGroupMember under request code 1000; its result arrives in
				// the first branch of onActivityResult.
				if (position == list.size() - 1 && list.get(position).getUserName().equals("$$Add$$")) {
					Intent intent ;
					// Both branches start the same activity; the phonebook URL is forwarded only
					// when it is non-empty.
					if(PHONEBOOK!=null&&!PHONEBOOK.equals(""))
					{
						intent = new Intent(GroupMemberActivity.this,
								AddGroupMember.class);
						intent.putExtra("phonebookurl", PHONEBOOK);
					}
					else
					{
						intent = new Intent(GroupMemberActivity.this,
								AddGroupMember.class);
					}
					
					startActivityForResult(intent, 1000);
				} else {
					// Outside delete mode a tap opens a chat with that member; in delete mode it
					// asks for confirmation first.
					if(!adapter.isDel()){
						Intent i = new Intent(GroupMemberActivity.this,
								ToChatActivity.class);
						i.putExtra("friendName1", list.get(position)
								.getUserId());
						i.putExtra("receiveName", list.get(position)
								.getUserName());
						startActivity(i);
					}else{
						AlertDialog.Builder builder=new AlertDialog.Builder(GroupMemberActivity.this);
						builder.setMessage(getResources().getString(R.string.tssccy));
						builder.setTitle(getResources().getString(R.string.ts));
						builder.setPositiveButton(getResources().getString(R.string.tsqd), new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								String member="";
								if(!memberArrary.equals(""))
								{									
									// Appending "|" lets a middle or last id match as "|id|".
									// Example: "a|b|c", remove b: "a|b|c|" becomes "a|c|", then
									// the trailing pipe is cut to give "a|c".
									if((memberArrary+"|").contains("|"+list.get(position).getUserId().replace("@gsqzf", "")+"|"))
									{
										member=(memberArrary+"|").replace("|"+list.get(position).getUserId().replace("@gsqzf", "")+"|", "|").replaceAll("\\|$", "");
									}
									else if((memberArrary+"|").startsWith(list.get(position).getUserId().replace("@gsqzf", "")+"|"))
									{
										// The first id has no leading pipe, so it is cut as a
										// prefix: removing a from "a|b|c|" gives "b|c|" and then
										// "b|c". If nothing matches, member stays empty.
										member=(memberArrary+"|").substring(list.get(position).getUserId().replace("@gsqzf", "").length()+1).replaceAll("\\|$", "");
									}
								}
								// The groupId suffix is removed and groupName is URL-encoded;
								// managers is the sender id without @gsqzf.
								url = TCHttpUrlUtil.UPDATAGROUP+"?act=updateGroup&groupid="+groupId.replace("@linktimegroup.gsqzf", "")+"&groupname="+encodeParam(groupName)+"&members="+member+"&managers="+sendUserId.replace("@gsqzf", "");
								// Pipes become "$" in the query before the whole URL goes through
								// Utf8URLencode.
								url = url.replace("|", "$");
								updateGroup(Utf8URLencode(url));
								dialog.dismiss();
							}
						});
						builder.setNegativeButton(getResources().getString(R.string.tsqx), new android.content.DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
					}
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});
	}
	
	/**
	 * A long press puts the adapter in delete mode and shows the header send button labelled as
	 * done. The btnSend branch of onClick leaves delete mode again.
	 */
	private void setLvItemLongClick(){
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				adapter.setIsDel(true);
				adapter.notifyDataSetChanged();
				bar.getBtnSend().setVisibility(View.VISIBLE);
				bar.getBtnSend().setText(getResourcesString(R.string.tswc));
				bar.getImgRight().setVisibility(View.INVISIBLE);
					
				return true;
			}
			
		});
	}
	
	/**
	 * Starts the QR scanner under request code 1; its result is handled by the else branch of
	 * onActivityResult.
	 */
	private void addGroupMember(){
		Intent intent = new Intent(this,TCMipcaActivityCapture.class);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// AddGroupMember returns the id in "cractCode", which is appended to the existing members.
		// Example: "a|b" plus "c@gsqzf" gives "a|b|c", sent as "a$b$c".
		if( requestCode == 1000){
			if(data != null){
				String code = data.getStringExtra("cractCode");
				code = code.replace("@gsqzf", "");
				if(!memberArrary.equals(""))
				{
					code=memberArrary+"|"+code;
				}
				
				url = TCHttpUrlUtil.UPDATAGROUP+"?act=updateGroup&groupid="+groupId.replace("@linktimegroup.gsqzf", "")+"&groupname="+encodeParam(groupName)+"&members="+code+"&managers="+sendUserId.replace("@gsqzf", "");
				url = url.replace("|", "$");
				updateGroup(Utf8URLencode(url));
			}
		}else{
			if(data != null){
				String title = data.getStringExtra("title");
				title = title.replace("@gsqzf", "");
				// END:VCARD must start past the USERID: marker; otherwise a scan-failure toast is
				// shown and no request is sent.
				if(title.lastIndexOf("USERID:")!=-1 && title.lastIndexOf("END:VCARD")>title.lastIndexOf("USERID:")+"USERID:".length())
				{
					title = title.substring(title.lastIndexOf("USERID:")+"USERID:".length(),title.lastIndexOf("END:VCARD")-1);
					// Here the scanned id is URL-encoded before it is joined, unlike the id on the
					// 1000 path.
					title = encodeParam(title);
					if(!memberArrary.equals(""))
					{
						title=memberArrary+"|"+title;
					}
					url = TCHttpUrlUtil.UPDATAGROUP+"?act=updateGroup&groupid="+groupId.replace("@linktimegroup.gsqzf", "")+"&groupname="+encodeParam(groupName)+"&members="+title+"&managers="+sendUserId.replace("@gsqzf", "");
					url = url.replace("|", "$");
					updateGroup(Utf8URLencode(url));
				}
				else
				{
					Toast.makeText(GroupMemberActivity.this, getResourcesString(R.string.tssmsb), Toast.LENGTH_LONG).show();
				}
				Log.d("debugQR",title);
			}
		}
	}
	
	/**
	 * The platform always supports UTF-8, so the checked exception is only rethrown as an
	 * unchecked one.
	 */
	private static String encodeParam(String value){
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Runs the GET off the main thread and posts the raw response as message 0, so the "true"
	 * check runs on the main thread.
	 */
	private void updateGroup(final String requestUrl){
		new ProgressDialog(this);
		new Thread(){
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				String strJson = http.httpGet(requestUrl);
				Log.d("debugQR",strJson);
				Message msg = handler.obtainMessage(0, strJson);
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Fetches all groups and users for the current user and hands the result to JsonUtile. It then
	 * sends message 1 so that getData rereads the table. Any exception is only printed, and no
	 * reload follows.
	 */
	private void initGroupAndMember(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(TCHttpUrlUtil.UPDATAGROUP+"?act=getGroupsAndUsers&owner="+getAreaUserName().replace("@gsqzf", ""));
					JsonUtile jsonUtile = new JsonUtile(GroupMemberActivity.this);
					jsonUtile.parenJson(result);
					
					Message msg = handler.obtainMessage(1);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		int id = view.getId();
		if(id==R.id.Btn_Back06){
			GroupMemberActivity.this.finish();
			}else if(id==R.id.ib_right){
				addGroupMember();
			}
		else if(id==R.id.btnSend)
				{
					// Leaving delete mode hides the send button.
					bar.getBtnSend().setVisibility(View.GONE);
					adapter.setIsDel(false);
					adapter.notifyDataSetChanged();
				}
		NBSEventTraceEngine.onClickEventExit();
	}

}
