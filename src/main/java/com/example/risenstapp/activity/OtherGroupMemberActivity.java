/*
 * Shows the members of one group in a grid, reading them from the local UserMember table and
 * keeping their ids in a pipe-joined string. If the logged-in user has a manager row for the
 * group, an extra "add" tile, a right header icon and long-press delete mode are enabled. Adding
 * members through a picker or a QR scan, or removing one, builds an updateGroup URL that is
 * fetched on a background thread. A response containing "true" triggers a server reload of groups
 * and members, after which the handler re-reads the table and refreshes the grid.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.adapter.GroupMemberAdapter;
import com.lorvinia.modle.Member;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.util.ArrayList;
import java.util.List;

public class OtherGroupMemberActivity extends BaseActivity implements
		View.OnClickListener {

	TCHeadBar bar;
	GridView lv;
	List<Member> list;
	String groupId;
	String groupName;
	GroupMemberAdapter adapter;
	String url = "";
	ProgressDialog pro;
	String memberArrary = "";
	/**
	 * Runs on the thread that created the activity, so the list and adapter are only touched
	 * there; what 0 carries an updateGroup response and what 1 signals that the server reload
	 * finished.
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				// Success is judged by a plain substring match on the raw response text, not by
				// parsing it.
				if (msg.obj.toString().contains("true")) {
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

		groupId = getIntent().getStringExtra("groupId");
		groupName = getIntent().getStringExtra("receiveName");
		list = new ArrayList<Member>();
		adapter = new GroupMemberAdapter(this);
		lv = (GridView) this.findViewById(R.id.lvGroupMember);
		adapter.setList(list);
		lv.setAdapter(adapter);
		bar = (TCHeadBar) this.findViewById(R.id.xhBar);
		bar.setTitle(getResourcesString(R.string.gourpMember));
		bar.setWidgetClickListener(this);
		getData();
		setLvItemClick();
	}

	/**
	 * A row with userType 1 for this group and user marks a manager. As a side effect it sets the
	 * header's right icon and, for managers, installs the long-press handler; it runs on every
	 * getData, so this state is re-evaluated after each reload.
	 */
	private boolean isLoginUserQx() {
		// 取当前登录用户ID
		String userName = getAreaUserName();
		// 判断是否有权限
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

		String sql = "select * from UserMember where groupId = ? and userType = 1 "
				+ "and userId = ?";
		String[] ss = { groupId, String.valueOf(userName) };
		Cursor c;
		if (!(db instanceof SQLiteDatabase)) {
			c = db.rawQuery(sql, ss);
		} else {
			c = NBSSQLiteInstrumentation.rawQuery(db, sql, ss);
		}

		if (c.getCount() > 0) {
			bar.getImgRight().setVisibility(View.VISIBLE);
			bar.setRightImg(R.drawable.bg_qrgroupm);
			setLvItemLongClick();
		} else {
			bar.getImgRight().setVisibility(View.INVISIBLE);
		}

		// Only a manager gets the add tile.
		return c.getCount() > 0;

	}

	/**
	 * Rebuilds list and memberArrary from scratch so a reload after an update never duplicates
	 * entries.
	 */
	private void getData() {
		list.clear();
		memberArrary = "";
		DatabaseManager.initializeInstance(new DBOpenHelper(getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String sql = "select * from UserMember where groupId = ? ";
		String[] ss = { groupId };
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
			// The first id is added without a separator; e.g. ids "a@gsqzf" then "b@gsqzf" give
			// "a" then "a|b".
			if (memberArrary.equals("")) {
				memberArrary = memberArrary
						+ userId.replace("@gsqzf", "");
			} else {
				memberArrary = memberArrary + "|"
						+ userId.replace("@gsqzf", "");
			}
			list.add(member);

		}

		// The sentinel tile is appended after all members, so every member position still matches
		// its index in list; its fields hold "$$Add$$" and it has no userId.
		if (isLoginUserQx()) {
			Member member = new Member();
			member.setGroupId("$$Add$$");
			member.setUserType("$$Add$$");
			member.setUserName("$$Add$$");
			list.add(member);
		}

		adapter.setList(list);
		adapter.notifyDataSetChanged();
		c.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	// list
	private void setLvItemClick() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
									final int position, long id) {
				NBSEventTraceEngine.onItemClickEnter(view, position, this);
				// The sentinel is checked before delete mode, so tapping the add tile always opens
				// the picker, even while deleting.
				if ("$$Add$$".equals(list.get(position).getUserName())) {
					Intent intent = new Intent(OtherGroupMemberActivity.this,
							SelectMuchActivity.class);
					intent.putExtra("selectpart", "onlyPerson");
					startActivityForResult(intent, 1000);
				} else if (!adapter.isDel()) {
					Intent in = new Intent(OtherGroupMemberActivity.this,
							OtherToChatActivity.class);
					in.putExtra("friendName1", list.get(position).getUserId());
					in.putExtra("receiveName", list.get(position).getUserName());
					startActivity(in);
				} else { // 删除模式
					AlertDialog.Builder builder = new AlertDialog.Builder(
							OtherGroupMemberActivity.this);
					builder.setMessage(getResources().getString(R.string.tssccy));
					builder.setTitle(getResources().getString(R.string.ts));
					builder.setPositiveButton(
							getResources().getString(R.string.tsqd),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									String member = "";
									// 若不为空：去掉该userId这一整项，其余成员不变
									if (!memberArrary.equals("")) {
										// Wrapping in pipes makes only whole ids match, then outer
										// pipes are trimmed; e.g. "a|b|c" minus b gives "|a|c|"
										// then "a|c", and removing the only member "a" gives "".
										member = ("|" + memberArrary + "|")
												.replace("|" + list.get(position).getUserId().replace("@gsqzf", "") + "|", "|")
												.replaceAll("^\\||\\|$", "");
									}
									url = TCHttpUrlUtil.UPDATAGROUP
											+ "?act=updateGroup&groupid="
											+ groupId
													.replace("@linktimegroup.gsqzf", "")
											+ "&groupname="
											+ Uri.encode(groupName)
											+ "&members=" + member
											+ "&managers="
											+ sendUserId.replace("@gsqzf", "");

									// Every '|' in the whole URL, including the member separators,
									// is sent as '$'.
									url = url.replace("|", "$");
									updateGroup(Utf8URLencode(url));
									dialog.dismiss();
								}
							});
					builder.setNegativeButton(
							getResources().getString(R.string.tsqx),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
				NBSEventTraceEngine.onItemClickExit();
			}
		});

	}

	/**
	 * Long press switches the adapter into delete mode and shows the finish button; returning true
	 * consumes the event so the item click does not also fire.
	 */
	private void setLvItemLongClick() {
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

	private void addGroupMember() {
		Intent intent = new Intent(this, TCMipcaActivityCapture.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1000 is the picker started from the add tile; the picked id is appended to the existing
		// members, or sent alone when there are none.
		if (requestCode == 1000) {
			if (data != null) {
				String cractCode = data.getStringExtra("cractCode").replace("@gsqzf", "");
				// 已有成员时追加
				if (!memberArrary.equals(""))
					cractCode = memberArrary + "|" + cractCode;
				url = TCHttpUrlUtil.UPDATAGROUP
						+ "?act=updateGroup&groupid="
						+ groupId.replace("@linktimegroup.gsqzf", "") + "&groupname="
						+ Uri.encode(groupName) + "&members=" + cractCode + "&managers="
						+ sendUserId.replace("@gsqzf", "");
				url = url.replace("|", "$");
				updateGroup(Utf8URLencode(url));
			}
		} else {
			if (data != null) {
				String code = data.getStringExtra("title").replace("@gsqzf", "");
				// Takes the text between the last "USERID:" and the last "END:VCARD", dropping the
				// character just before the end marker; e.g. "USERID:u1\nEND:VCARD" gives "u1".
				// Without both markers in that order, a scan-failed toast is shown instead.
				if (code.lastIndexOf("USERID:") != -1 && code.lastIndexOf("END:VCARD") > code.lastIndexOf("USERID:")) {
					code = code.substring(code.lastIndexOf("USERID:")
							+ "USERID:".length(),
							code.lastIndexOf("END:VCARD") - 1);

					// 已有成员时追加
					if (!memberArrary.equals(""))
						code = memberArrary + "|" + code;
					url = TCHttpUrlUtil.UPDATAGROUP + "?act=updateGroup&groupid="
							+ groupId.replace("@linktimegroup.gsqzf", "") + "&groupname="
							+ Uri.encode(groupName) + "&members=" + code + "&managers="
							+ sendUserId.replace("@gsqzf", "");
					url = url.replace("|", "$");
					updateGroup(Utf8URLencode(url));
				} else
					Toast.makeText(this,
							getResourcesString(R.string.tssmsb), Toast.LENGTH_LONG)
							.show();
				Log.d("debugQR", code);
			}
		}
	}

	/**
	 * The HTTP GET runs off the main thread and its response is handed back as message 0, where
	 * the success check and reload happen.
	 */
	private void updateGroup(final String url) {
		new ProgressDialog(this);

		new Thread() {
			public void run() {
				TCHttpUtil htu = new TCHttpUtil();// 组实例化http建链对象
				String json = htu.httpGet(url);
				Log.d("debugQR", json);
				Message msg = handler.obtainMessage(0, json);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void initGroupAndMember() {

		// Fetches all groups and members for the current user, lets JsonUtile parse the response,
		// then posts message 1 so getData re-reads the local table. If anything throws, the trace
		// is printed and no message is sent, so the grid stays as it was.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					TCHttpUtil u = new TCHttpUtil();
					// 取群组与组员
					String strUrl = TCHttpUrlUtil.UPDATAGROUP
							+ "?act=getGroupsAndUsers&owner="
							+ getAreaUserName().replace("@gsqzf", "");
					String strReturn = u.httpGet(strUrl);
					JsonUtile jsonUtile = new JsonUtile(OtherGroupMemberActivity.this);
					jsonUtile.parenJson(strReturn);
					Message msg = handler.obtainMessage(1);
					handler.sendMessage(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.Btn_Back06:
			finish();
			break;
		// The right icon opens the QR scanner with request code 1, handled in the else branch of
		// onActivityResult.
		case R.id.ib_right:
			addGroupMember();
			break;
		// The finish button leaves delete mode and hides itself, so item taps open a chat again.
		case R.id.btnSend:
			bar.getBtnSend().setVisibility(View.GONE);
			adapter.setIsDel(false);
			adapter.notifyDataSetChanged();
			break;
		}
		NBSEventTraceEngine.onClickEventExit();

	}

}
