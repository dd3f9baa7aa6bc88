/*
 * Lists the groups stored in the local UserGroup table and opens OtherToChatActivity for the
 * tapped group. getGroupList rebuilds the list field from the database and rebinds the adapter. It
 * is public so callers can trigger a refresh, and it does nothing unless the view exists. The
 * click handler reads the same list field, so rows and positions match the last refresh.
 */
package com.example.risenstapp.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.activity.OtherToChatActivity;
import com.example.risenstapp.util.StringUtil;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组列表: 本地 UserGroup 表(由 JsonUtile.parenJson 写入), 点击进入群聊
 */
public class OtherGroupFrament extends Fragment {
	ListView lvGroup;
	TextView tvGroupEmpty;
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_group, container, false);
		lvGroup = (ListView) view.findViewById(R.id.lvGroup);
		tvGroupEmpty = (TextView) view.findViewById(R.id.tvGroupEmpty);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), OtherToChatActivity.class);
				// Sends the group id as the chat peer and the computed group name as the title,
				// the same keys used for one-to-one chats.
				intent.putExtra("friendName1", list.get(position).get("groupId"));
				intent.putExtra("receiveName", list.get(position).get("groupName"));
				// "phonebookurl" is passed through only when the fragment was given arguments.
				if (getArguments() != null) {
					intent.putExtra("phonebookurl", getArguments().getString("phonebookurl"));
				}
				startActivity(intent);
			}
		});
		getGroupList();
		return view;
	}

	@Override
	public void onDestroyView() {
		// Cleared so that getGroupList calls after the view is gone return early.
		lvGroup = null;
		super.onDestroyView();
	}

	/**
	 * 重新读取群组表并刷新列表; 页面未创建时不做处理
	 */
	public void getGroupList() {
		// Covers calls made before onCreateView, after onDestroyView, or while detached.
		if (lvGroup == null || getActivity() == null) {
			return;
		}
		// A new list rather than clearing the old one, so the adapter keeps its own data until it
		// is replaced below.
		list = new ArrayList<Map<String, String>>();
		DatabaseManager.initializeInstance(new DBOpenHelper(getActivity().getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = db.rawQuery("select groupId, groupDesc, groupManager from UserGroup", null);
		while (c.moveToNext()) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("groupId", c.getString(0));
			group.put("groupDesc", StringUtil.getString(c.getString(1)));
			// groupManager 列存的是群名称
			String name = StringUtil.getString(c.getString(2));
			// Falls back to the id before the first "@", e.g. "team@host" gives "team".
			group.put("groupName", name.equals("") ? StringUtil.getString(c.getString(0)).split("@")[0] : name);
			list.add(group);
		}
		c.close();
		DatabaseManager.getInstance().closeDatabase();
		lvGroup.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.item_group,
				new String[]{"groupName", "groupDesc"}, new int[]{R.id.tvGroupName, R.id.tvGroupDesc}));
		// The empty-state text shows only when the table has no rows.
		tvGroupEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
