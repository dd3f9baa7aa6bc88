/*
 * Shows the group screen: it clears all notifications, hosts an OtherGroupFrament in rlContent
 * with the phonebook URL as an argument, and lets the user create a group through a dialog. Groups
 * and users are fetched on a background thread and parsed by JsonUtile. A message to handler then
 * makes the fragment reload its list on the main thread. Creating a group sends a request on
 * another thread and, when the reply contains "true", repeats the fetch so the fragment shows the
 * new group.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.fragment.OtherGroupFrament;
import com.lorvinia.TCComActivity;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.util.UUID;

public class GroupActivity extends TCComActivity implements View.OnClickListener {
	/**
	 * Static, so it holds the head bar of whichever instance ran onCreate last.
	 */
	public static TCHeadBar headBar;
	RelativeLayout rlContent;
	private Button btnGroupMember;
	private Button btnCreate;
	private Button btnClear;
	Dialog alertDialog;
	EditText edtGroupName;
	LinearLayout layoutHead;
	FragmentManager fragmentManager;
	Bundle savedInstanceState;
	OtherGroupFrament group;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		// 清除通知栏的消息
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		this.savedInstanceState = savedInstanceState;
		group = new OtherGroupFrament();
		rlContent = (RelativeLayout) findViewById(R.id.rlContent);
		btnGroupMember = (Button) findViewById(R.id.btnGroupMember);
		btnGroupMember.setOnClickListener(this);
		layoutHead = (LinearLayout) findViewById(R.id.layoutHead);
		headBar = (TCHeadBar) findViewById(R.id.HeadBra01);
		headBar.setTitle("群组");
		headBar.setWidgetClickListener(this);

		headBar.getImgRight().setVisibility(View.VISIBLE);
		headBar.setRightImg(R.drawable.bg_groupmenus);

		// The right image toggles the menu row that holds btnGroupMember.
		headBar.getImgRight().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (layoutHead.getVisibility() == View.VISIBLE) {
					layoutHead.setVisibility(View.GONE);
				} else {
					layoutHead.setVisibility(View.VISIBLE);
				}
			}
		});
		fragmentManager = getSupportFragmentManager();
		// 开启Fragment事务
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Bundle b = new Bundle();
		b.putString("phonebookurl", Api.PHONEBOOK);
		group.setArguments(b);
		fragmentTransaction.add(R.id.rlContent, group);
		// commitAllowingStateLoss does not throw if state is already saved, though the add can
		// then be lost on restore.
		fragmentTransaction.commitAllowingStateLoss();
		// The fetch starts after the fragment transaction is queued, and its handler message is
		// what calls the fragment's getGroupList.
		initGroupAndMember();
	}

	/**
	 * If nothing has focus, getCurrentFocus returns null, the exception is swallowed, and the call
	 * does nothing.
	 */
	@SuppressLint("NewApi")
	public void closeInputMethod() {

		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	private void initGroupAndMember() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					TCHttpUtil u = new TCHttpUtil();
					// The owner parameter is the user name with the "@gsqzf" suffix removed; the
					// same stripping is used when creating a group.
					String url = TCHttpUrlUtil.UPDATAGROUP + "?act=getGroupsAndUsers&owner=" + getAreaUserName().replace("@gsqzf", "");
					String result = u.httpGet(url);
					JsonUtile jsonUtile = new JsonUtile(GroupActivity.this);
					jsonUtile.parenJson(result);
					// Only reached after parsing succeeds; any exception skips the message, so the
					// list is not refreshed.
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();

	}

	/**
	 * Created during construction on the main thread, so messages from worker threads run there.
	 * dispatchMessage is overridden, so any message, whatever its what value, reloads the list.
	 */
	android.os.Handler handler = new android.os.Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);

			group.getGroupList();

		}

	};

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.Btn_Back06) {
			// 退出时关闭软键盘
			closeInputMethod();
			finish();

		} else if (v.getId() == R.id.btnGroupMember) {

			// The dialog layout is inflated again on each click, and its buttons route back to
			// this onClick.
			View vl = getLayoutInflater().inflate(R.layout.layout_creategroup, null);
			btnCreate = (Button) vl.findViewById(R.id.btnCreate);
			btnCreate.setOnClickListener(this);
			btnClear = (Button) vl.findViewById(R.id.btnClear);
			btnClear.setOnClickListener(this);
			edtGroupName = (EditText) vl.findViewById(R.id.edtGroupName);

			alertDialog = new Dialog(GroupActivity.this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
			alertDialog.getWindow().setContentView(vl);
			layoutHead.setVisibility(View.GONE);

		} else if (v.getId() == R.id.btnCreate) {

			// A blank or whitespace-only name shows a toast and leaves the dialog open; addGroup
			// trims the name itself.
			if (!edtGroupName.getText().toString().trim().equals("")) {
				addGroup(edtGroupName.getText() + "");
				alertDialog.dismiss();
			} else {
				Toast.makeText(GroupActivity.this, "请输入群名称", Toast.LENGTH_LONG).show();
			}

		} else if (v.getId() == R.id.btnClear) {

			alertDialog.dismiss();
		}

	}

	private void addGroup(final String sGroupName) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					// A random UUID without hyphens, 32 hex characters.
					String groupid = UUID.randomUUID().toString().replace("-", "");
					// The group name is URL-encoded into the URL, and the creator is sent as both
					// the sole member and the manager.
					String url = TCHttpUrlUtil.UPDATAGROUP + "?act=createGroup" + "&groupid=" + groupid + "&groupname=" + Uri.encode(sGroupName.trim()) + "&members=" + getAreaUserName().replace("@gsqzf", "") + "&managers=" + getAreaUserName().replace("@gsqzf", "");
					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(url);
					// Success is a substring test on the reply; on success the group list is
					// fetched again, which refreshes the fragment.
					if (result.toString().contains("true")) {
						initGroupAndMember();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

}
