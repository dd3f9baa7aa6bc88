/*
 * Builds a conversation list from the local UserMsg table. loadMessages reads every message the
 * current account sent or received and folds them into one entry per peer, holding the latest
 * text, the time and the unread count. It then binds those entries to the ListView with the newest
 * first. onResume registers a MessageReceiver and reloads, the receiver reloads again on message
 * broadcasts, and onPause unregisters it, so a receiver is live only between resume and pause. The
 * list field backs both the adapter and the click handler, which opens OtherToChatActivity for the
 * tapped peer.
 */
package com.example.risenstapp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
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
import com.lorvinia.TCComActivity;
import com.lorvinia.db.DBOpenHelper;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.util.TCHttpUrlUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息: 本地聊天记录(UserMsg 表)按会话列出最近一条消息, 点击进入聊天
 */
public class MessageFragment extends Fragment {
	ListView lvMessage;
	TextView tvMessageEmpty;
	/**
	 * Replaced as a whole by each loadMessages call; the click listener indexes the list last
	 * bound, so positions match the adapter rows.
	 */
	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	/**
	 * A new instance is created on each resume, and onPause unregisters that same instance, so the
	 * two callbacks must stay paired.
	 */
	MessageReceiver receiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, container, false);
		lvMessage = (ListView) view.findViewById(R.id.lvMessage);
		tvMessageEmpty = (TextView) view.findViewById(R.id.tvMessageEmpty);
		lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), OtherToChatActivity.class);
				// "friendName1" carries the peer id (a user or group id) and "receiveName" the
				// display name computed in loadMessages.
				intent.putExtra("friendName1", list.get(position).get("peer"));
				intent.putExtra("receiveName", list.get(position).get("peerName"));
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		receiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("ServiceSendMessage");
		filter.addAction("ServiceSend");
		// From Android 13, receivers for app broadcasts must declare whether they are exported;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(receiver, filter);
		}
		// Reloading on each resume shows messages stored while the fragment was paused.
		loadMessages();
	}

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	/**
	 * 当前登录的聊天账号 "<用户>@gsqzf"
	 */
	private String getMyId() {
		// Prefers the account name held by the host activity, which must be a TCComActivity; only
		// when that is empty does it build "<name>@<ServerYUMING>" from the "name" argument, else
		// it returns "".
		String me = ((TCComActivity) getActivity()).getAreaUserName();
		if (StringUtil.getString(me).equals("") && getArguments() != null
				&& !StringUtil.getString(getArguments().getString("name")).equals("")) {
			me = getArguments().getString("name") + "@" + TCHttpUrlUtil.ServerYUMING;
		}
		return StringUtil.getString(me);
	}

	/**
	 * 读取与每个联系人/群组的最后一条消息和未读条数
	 */
	void loadMessages() {
		String me = getMyId();
		// Keyed by peer id in insertion order; removing and re-putting an entry moves it to the
		// end. Example: messages with A (msgId 1), B (2), A (3) leave the order B, A.
		Map<String, Map<String, String>> chats = new LinkedHashMap<String, Map<String, String>>();
		DatabaseManager.initializeInstance(new DBOpenHelper(getActivity().getApplicationContext()));
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		// Ascending msgId means the last row seen for a peer is its newest, so that row's content,
		// time and peerName win.
		Cursor c = db.rawQuery("select * from UserMsg where sendUserId=? or receiveUserId=? order by msgId",
				new String[]{me, me});
		while (c.moveToNext()) {
			String sendUserId = c.getString(c.getColumnIndex("sendUserId"));
			// The peer is the other party: the receiver for outgoing rows and the sender for
			// incoming ones. Rows with no peer are skipped.
			boolean isSend = me.equals(sendUserId);
			String peer = isSend ? c.getString(c.getColumnIndex("receiveUserId")) : sendUserId;
			if (StringUtil.getString(peer).equals("")) {
				continue;
			}
			// remove rather than get, so the put at the end re-appends the entry and keeps the
			// order by latest message.
			Map<String, String> chat = chats.remove(peer);
			if (chat == null) {
				chat = new HashMap<String, String>();
				chat.put("peer", peer);
				chat.put("unread", "0");
			}
			if (isSend) {
				chat.put("peerName", StringUtil.getString(c.getString(c.getColumnIndex("receiveUserName"))));
			} else {
				chat.put("peerName", StringUtil.getString(c.getString(c.getColumnIndex("sendUserName"))));
				// Only incoming rows whose isreaded value is the string "false" count as unread;
				// the count is kept as a decimal string, e.g. "2" becomes "3".
				if ("false".equals(c.getString(c.getColumnIndex("isreaded")))) {
					chat.put("unread", String.valueOf(Integer.parseInt(chat.get("unread")) + 1));
				}
			}
			String msgType = StringUtil.getString(c.getString(c.getColumnIndex("msgType")));
			String content = StringUtil.getString(c.getString(c.getColumnIndex("msgContent")));
			// Type "3" shows an image placeholder instead of the content, "2" and "21" get a file
			// prefix, and any other type shows the stored text.
			if (msgType.equals("3")) {
				content = "[图片]";
			} else if (msgType.equals("2") || msgType.equals("21")) {
				content = "[文件]" + content;
			}
			chat.put("content", content.replace("##remind##", "抖动了一下"));
			chat.put("time", StringUtil.getString(c.getString(c.getColumnIndex("sendTime"))));
			chats.put(peer, chat);
		}
		c.close();
		// 群组会话显示群名称
		for (Map<String, String> chat : chats.values()) {
			// Peers whose id contains "linktimegroup" are looked up in UserGroup, whose
			// groupManager column holds the group name; a blank result keeps the name from the
			// messages.
			if (chat.get("peer").contains("linktimegroup")) {
				Cursor g = db.rawQuery("select groupManager from UserGroup where groupId=?", new String[]{chat.get("peer")});
				if (g.moveToFirst() && !StringUtil.getString(g.getString(0)).equals("")) {
					chat.put("peerName", g.getString(0));
				}
				g.close();
			}
			// Falls back to the id before the first "@", e.g. "bob@host" gives "bob".
			if (chat.get("peerName").equals("")) {
				chat.put("peerName", chat.get("peer").split("@")[0]);
			}
			// The unread count is appended in full-width parentheses only when nonzero, e.g.
			// "bob（2）".
			chat.put("title", chat.get("unread").equals("0") ? chat.get("peerName")
					: chat.get("peerName") + "（" + chat.get("unread") + "）");
		}
		// Closed only after the group lookups, because those queries reuse the same db handle.
		DatabaseManager.getInstance().closeDatabase();
		list = new ArrayList<Map<String, String>>(chats.values());
		// The map runs from oldest to newest activity, so reversing puts the most recent
		// conversation at the top.
		Collections.reverse(list);
		// Binding is skipped when the view has not been created; the list is still refreshed for
		// the click handler.
		if (lvMessage != null) {
			lvMessage.setAdapter(new SimpleAdapter(getActivity(), list, R.layout.item_message,
					new String[]{"title", "content", "time"},
					new int[]{R.id.tvMsgName, R.id.tvMsgContent, R.id.tvMsgTime}));
			tvMessageEmpty.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 收到新消息或消息入库后刷新
	 */
	class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any "ServiceSendMessage" action reloads; other actions reload only when their "type"
			// extra equals "ServiceSend".
			if (intent.getAction().equals("ServiceSendMessage")
					|| "ServiceSend".equals(intent.getStringExtra("type"))) {
				loadMessages();
			}
		}
	}
}
