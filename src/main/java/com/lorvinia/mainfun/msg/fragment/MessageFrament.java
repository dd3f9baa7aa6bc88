/*
 * Builds the recent-chats list from the local UserMsg table, one Conversation per peer.
 * loadConversations scans the current user's messages newest first and keeps the first row seen
 * for each peer as its summary. It also counts that peer's unread incoming rows, then swaps in
 * group names from UserGroup or falls back to the id before "@". It runs on every resume and
 * whenever the receiver registered in onResume gets a matching broadcast. onPause unregisters the
 * receiver, so updates arrive only while the page is in front.
 */
package com.lorvinia.mainfun.msg.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.service.ChatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息页：按会话列出最近的聊天(本地 UserMsg 表)，显示最后一条消息与未读数，点击进入聊天。
 */
public class MessageFrament extends Fragment {
	private ListView listmessge;
	private MsgAdapter adapter;
	private final List<Conversation> conversations = new ArrayList<Conversation>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing type extra also triggers a reload because the literal is compared against
			// it; only broadcasts typed ChatCL are ignored.
			if (!"ChatCL".equals(intent.getStringExtra("type"))) {
				loadConversations();
			}
		}
	};

	static class Conversation {
		String peerId;
		String name;
		String lastMsg;
		String time;
		int unread;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.messsge, container, false);
		listmessge = (ListView) view.findViewById(R.id.listmessge);
		adapter = new MsgAdapter();
		listmessge.setAdapter(adapter);
		listmessge.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Conversation c = conversations.get(position);
				Intent intent = new Intent(getActivity(), ToChatActivity.class);
				intent.putExtra("friendName1", c.peerId);
				intent.putExtra("receiveName", c.name);
				intent.putExtra("phonebookurl", ((TCComActivity) getActivity()).getAreaPhoneBookUrl());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ServiceSendMessage");
		filter.addAction("ServiceSend");
		getActivity().registerReceiver(receiver, filter);
		// Reloading on each resume refreshes counts and summaries after returning from a chat.
		loadConversations();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * The current user is ChatService.uName when that is set and non-empty, otherwise the host
	 * TCComActivity's sendUserId as text.
	 */
	private String myId() {
		return ChatService.uName != null && !ChatService.uName.equals("") ? ChatService.uName
				: String.valueOf(((TCComActivity) getActivity()).sendUserId);
	}

	void loadConversations() {
		if (getActivity() == null || adapter == null) {
			return;
		}
		String me = myId();
		conversations.clear();
		Map<String, Conversation> byPeer = new HashMap<String, Conversation>();
		DatabaseManager.initializeInstance(new DBOpenHelper(getActivity().getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		Cursor c = db.rawQuery("select sendUserId, receiveUserId, sendUserName, receiveUserName, msgContent, sendTime, isreaded, msgType"
				+ " from UserMsg where sendUserId = ? or receiveUserId = ? order by msgId desc", new String[] { me, me });
		while (c.moveToNext()) {
			// String.valueOf makes a null sender the text "null", so only the outgoing branch can
			// yield a null peer, which the check below skips.
			String sendUserId = String.valueOf(c.getString(0));
			boolean mine = sendUserId.equals(me);
			String peer = mine ? c.getString(1) : sendUserId;
			if (peer == null) {
				continue;
			}
			Conversation conv = byPeer.get(peer);
			if (conv == null) {
				// 按时间倒序，第一条即该会话最后一条消息
				conv = new Conversation();
				conv.peerId = peer;
				conv.name = mine ? c.getString(3) : c.getString(2);
				conv.lastMsg = summary(c.getString(4), c.getString(7));
				conv.time = c.getString(5);
				byPeer.put(peer, conv);
				conversations.add(conv);
			}
			// Only incoming rows whose isreaded column holds the text "false" are counted.
			// Example: for one peer, rows msgId 9 incoming unread, 7 outgoing and 5 incoming
			// unread give the summary from row 9 and an unread count of 2.
			if (!mine && "false".equals(c.getString(6))) {
				conv.unread++;
			}
		}
		c.close();
		// 群聊显示群名称
		for (Conversation conv : conversations) {
			// Peers whose id contains linktimegroup are looked up in UserGroup; the database stays
			// open through this loop and is closed only after it.
			if (conv.peerId.contains("linktimegroup")) {
				Cursor g = db.rawQuery("select groupManager from UserGroup where groupId = ?", new String[] { conv.peerId });
				if (g.moveToFirst()) {
					conv.name = g.getString(0);
				}
				g.close();
			}
			if (conv.name == null || conv.name.equals("")) {
				// The fallback name is the id up to the first "@": "1234@host" shows as "1234",
				// and an id without "@" is shown whole.
				conv.name = conv.peerId.substring(0, conv.peerId.indexOf("@") == -1 ? conv.peerId.length() : conv.peerId.indexOf("@"));
			}
		}
		DatabaseManager.getInstance().closeDatabase();
		adapter.notifyDataSetChanged();
	}

	private String summary(String content, String type) {
		// Types "2" and "21" show a file tag followed by the content, and type "3" a picture tag
		// alone. Any other type shows the content with the ##remind## marker replaced by a fixed
		// notice; null content appears as "null".
		if ("2".equals(type) || "21".equals(type)) {
			return "[文件]" + String.valueOf(content);
		} else if ("3".equals(type)) {
			return "[图片]";
		}
		return String.valueOf(content).replace("##remind##", "抖动了一下");
	}

	class MsgAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return conversations.size();
		}

		@Override
		public Object getItem(int position) {
			return conversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.messge_list_item, parent, false);
			}
			Conversation c = conversations.get(position);
			((TextView) convertView.findViewById(R.id.nametext)).setText(c.name);
			((TextView) convertView.findViewById(R.id.messgetime)).setText(c.time == null ? "" : c.time);
			((TextView) convertView.findViewById(R.id.tvHisMsg)).setText(c.lastMsg);
			TextView count = (TextView) convertView.findViewById(R.id.tvPhoneCount);
			count.setText(String.valueOf(c.unread));
			// The badge is hidden at zero unread; because views are recycled, both the text and
			// the visibility are set on every bind.
			count.setVisibility(c.unread > 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
