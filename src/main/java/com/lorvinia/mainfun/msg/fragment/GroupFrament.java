/*
 * Shows the groups stored in the local UserGroup table as a list. getGroupList fills the shared
 * groups list from the database and notifies GroupAdapter, which renders straight from that list,
 * so positions in the click handlers line up with adapter rows. A tap opens ToChatActivity with
 * the group id and name. A long press asks for confirmation, then hands the group id without its
 * suffix to the hosting MActivity. The casts need a host that is both a TCComActivity and an
 * MActivity.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TCLibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组页：列出本地 UserGroup 表中的群，点击进入群聊，长按删除群。
 */
public class GroupFrament extends Fragment {
	private ListView lvGroup;
	private GroupAdapter adapter;
	/** 每项为 {groupId, 群名称} */
	private final List<String[]> groups = new ArrayList<String[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_group, container, false);
		lvGroup = (ListView) view.findViewById(R.id.lvGroup);
		adapter = new GroupAdapter();
		lvGroup.setAdapter(adapter);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String[] group = groups.get(position);
				Intent intent = new Intent(getActivity(), ToChatActivity.class);
				// Group chats reuse the private-chat extras: the group id goes in friendName1 and
				// the display name in receiveName, the same keys MessageFrament sets for a
				// conversation.
				intent.putExtra("friendName1", group[0]);
				intent.putExtra("receiveName", group[1]);
				intent.putExtra("phonebookurl", ((TCComActivity) getActivity()).getAreaPhoneBookUrl());
				startActivity(intent);
			}
		});
		lvGroup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				final String[] group = groups.get(position);
				new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.ts)).setMessage(getString(R.string.tsscqz))
						.setPositiveButton(getString(R.string.tsqd), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((MActivity) getActivity()).deleteGroup(group[0].replace("@linktimegroup.gsqzf", ""));
								dialog.dismiss();
							}
						}).setNegativeButton(getString(R.string.tsqx), null).show();
				// Returning true consumes the long press, so the normal item click does not also
				// open the chat.
				return true;
			}
		});
		getGroupList();
		return view;
	}

	/**
	 * 重新读取本地群组(群组同步完成后由 MActivity 调用)
	 */
	public void getGroupList() {
		// A call can arrive before onCreateView has run or after the fragment has left its
		// activity; both cases return without touching the list.
		if (lvGroup == null || getActivity() == null) {
			return;
		}
		// Clearing first keeps repeated reloads from duplicating rows.
		groups.clear();
		DatabaseManager.initializeInstance(new DBOpenHelper(getActivity().getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// 群名称存在 groupManager 列中(见 JsonUtile.parenJson)
		Cursor c = db.rawQuery("select groupId, groupManager from UserGroup", null);
		while (c.moveToNext()) {
			// String.valueOf turns a null group name into the text "null", so getView never calls
			// length() on null.
			groups.add(new String[] { c.getString(0), String.valueOf(c.getString(1)) });
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
		adapter.notifyDataSetChanged();
	}

	class GroupAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return groups.size();
		}

		@Override
		public Object getItem(int position) {
			return groups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_group, parent, false);
			}
			String name = groups.get(position)[1];
			((TextView) convertView.findViewById(R.id.tvGroupName)).setText(name);
			// 群头像显示群名称的第一个字
			((TextView) convertView.findViewById(R.id.tvGroupImage)).setText(name.length() > 0 ? name.substring(0, 1) : "");
			return convertView;
		}
	}
}
