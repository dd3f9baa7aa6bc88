/*
 * Hosts the messaging screen, a four-page ViewPager of messages, contacts, departments and groups,
 * with a bottom tab bar and a shared head bar. Tab clicks and page swipes both go through
 * setBaCkGroudChange, which highlights the active tab and sets the static itemSelected. The head
 * bar's right image, the back control and the group dialog all branch on itemSelected. Group
 * create and delete calls run on worker threads and post their results to the handler. A result
 * containing "true" triggers a reload of groups and members, and the group page is refreshed when
 * it is showing. getLocationData queries the local contacts database and posts the list to the
 * handler a fragment supplies.
 */
package com.lorvinia.mainfun.msg.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.keyboard.KeyboardUtil1;
import com.lorvinia.mainfun.msg.fragment.GroupFrament;
import com.lorvinia.mainfun.msg.fragment.MessageFrament;
import com.lorvinia.mainfun.msg.fragment.TCContactsActFragment;
import com.lorvinia.mainfun.msg.fragment.TCDepartFragment;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.view.TCHeadBar;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 消息的分组放在这里，有创建的群
 */
public class MActivity extends TCComActivity implements View.OnClickListener {

	RelativeLayout fl;
	private ViewPager viewPager;
	RelativeLayout Layout_xiaoxi, Layout_quzu;// 消息，群组
	RelativeLayout Layout_image1, Layout_image2;// 通信录，部门
	private TextView tv_message, tv_department, tv_mail_list, tv_group;
	private ImageView iv_message, iv_department, iv_mail_list, iv_group;
	/**
	 * Holds the pages in ViewPager order: index 0 messages, 1 contacts (shopFragment), 2
	 * departments, 3 groups. The adapter and every setCurrentItem index depend on this order.
	 */
	private List<Fragment> framentList = new ArrayList<Fragment>();
	FragmentManager fm;
	FragmentTransaction ft;
	private viewPagerAdapter pagerAdapter;
	/**
	 * Set by setBaCkGroudChange from the page position minus one. Page 0 gives -1, page 1 gives 0,
	 * page 2 gives 1, page 3 gives 2. The right-image click, the back handling and the handler's
	 * group refresh all branch on it.
	 */
	public static int itemSelected = 0;// 0通信录,1部门,2群组
	public boolean isLocation = true;
	TCContactsActFragment shopFragment;
	TCDepartFragment departmentYWFragment;
	GroupFrament group;
	// 对话框
	Dialog alertDialog;
	private Button btnCreate, btnClear;
	EditText edtGroupName;

	// 获取Headbar跟布局放置按钮的布局
	public static TCHeadBar headBar;
	LinearLayout layoutHead;
	private Button btnGroupMember;
	public static int width;
	/**
	 * Both static values are filled from the same "uuid" entry of the "id" bundle in onCreate.
	 * They keep an empty string when no bundle is passed.
	 */
	public static String uuid = "";
	public static String parendUuid = "";
	/**
	 * Created lazily in the back handling, only when the department search view is visible.
	 */
	private KeyboardUtil1 keyBoard;
	private InputMethodManager inputMethodManager;

	private RelativeLayout KeyboardView;
	ProgressDialog pro;
	Bundle savedInstanceState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adress_xi_hu);
		this.savedInstanceState = savedInstanceState;
		// Lower-cases the passed user name and appends "@gsqzf". The group requests later strip
		// that same suffix back off getAreaUserName().
		if (null != getIntent() & null != getIntent().getStringExtra("userName")) {
			sendUserId = getIntent().getStringExtra("userName").toLowerCase()
					+ "@" + "gsqzf";
			setUserName(sendUserId);
		}
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(NOTIFICATION_SERVICE);
		// Clears every notification this app has posted once the screen opens.
		mNotificationManager.cancelAll();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		Layout_xiaoxi = (RelativeLayout) findViewById(R.id.Layout_xiaoxi);
		Layout_xiaoxi.setOnClickListener(this);
		Layout_quzu = (RelativeLayout) findViewById(R.id.Layout_quzu);
		Layout_quzu.setOnClickListener(this);

		tv_message = (TextView) findViewById(R.id.tv_message);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_mail_list = (TextView) findViewById(R.id.tv_mail_list);
		tv_group = (TextView) findViewById(R.id.tv_group);

		iv_message = (ImageView) findViewById(R.id.iv_message);
		iv_department = (ImageView) findViewById(R.id.iv_department);
		iv_mail_list = (ImageView) findViewById(R.id.iv_mail_list);
		iv_group = (ImageView) findViewById(R.id.iv_group);
		iv_message.setBackgroundResource(R.drawable.message);
		iv_department.setBackgroundResource(R.drawable.department_1);
		iv_mail_list.setBackgroundResource(R.drawable.mail_list_1);
		iv_group.setBackgroundResource(R.drawable.group_1);

		tv_message.setTextColor(Color.parseColor("#4396B2"));
		tv_department.setTextColor(Color.parseColor("#848484"));
		tv_mail_list.setTextColor(Color.parseColor("#848484"));
		tv_department.setTextColor(Color.parseColor("#848484"));
		btnGroupMember = (Button) findViewById(R.id.btnGroupMember);
		btnGroupMember.setOnClickListener(this);
		layoutHead = (LinearLayout) findViewById(R.id.layoutHead);
		// Only page selection matters here, so a swipe restyles tabs and header exactly as a tab
		// click does.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {
				// 保存背景切换的方法
				setBaCkGroudChange(position);
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			public void onPageScrollStateChanged(int state) {
			}
		});
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 从 Intent 中取传入的 uuid
		Intent intent = getIntent();
		// The bundle is optional; without it uuid and parendUuid keep their previous static
		// values.
		if (intent != null) {
			Bundle bundle = intent.getBundleExtra("id");
			if (bundle != null) {
				uuid = bundle.getString("uuid");
				parendUuid = bundle.getString("uuid");
			}
		}
		// framentList must be filled before the adapter is created, because getCount reads its
		// size.
		initFramentList();
		pagerAdapter = new viewPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		KeyboardView = (RelativeLayout) findViewById(R.id.KeyboardView01);
		width = getWindowManager().getDefaultDisplay().getWidth();
		// 获取头部布局
		headBar = (TCHeadBar) findViewById(R.id.HeadBra01);
		headBar.setTitle(getResources().getString(R.string.tszwt));
		headBar.setWidgetClickListener(this);
		// Hidden at start because the first page is messages, which has no search or menu button.
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.getImgRight().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// itemSelected 0 is the contacts page (ViewPager index 1). The right image toggles
				// its search bar and opens or closes the soft keyboard with it.
				if (itemSelected == 0) {// 通信录
					if (shopFragment.searchView.getVisibility() == View.GONE) {
						shopFragment.searchView.setVisibility(View.VISIBLE);
						shopFragment.search.requestFocus();
						// 打开键盘
						inputMethodManager.toggleSoftInput(
								InputMethodManager.SHOW_IMPLICIT, 0);
					} else {
						// 关闭键盘
						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.HIDE_IMPLICIT_ONLY
										| InputMethodManager.HIDE_NOT_ALWAYS);
						shopFragment.searchView.setVisibility(View.GONE);
					}
				} else if (itemSelected == 1) {// 部门
					if (departmentYWFragment.searchView.getVisibility() == View.GONE) {
						departmentYWFragment.searchView
								.setVisibility(View.VISIBLE);
						departmentYWFragment.search.requestFocus();
						// 打开键盘
						if (KeyboardView.getVisibility() == View.VISIBLE) {
							KeyboardView.setVisibility(View.GONE);
							KeyboardUtil1.hideKeyboard();
						}

						inputMethodManager.toggleSoftInput(
								InputMethodManager.SHOW_IMPLICIT, 0);

					} else {
						// 关闭键盘
						departmentYWFragment.searchView
								.setVisibility(View.GONE);
						departmentYWFragment.searchView
								.setVisibility(View.GONE);
						if (KeyboardView.getVisibility() == View.VISIBLE) {
							KeyboardView.setVisibility(View.GONE);
							KeyboardUtil1.hideKeyboard();
						}

						inputMethodManager.toggleSoftInput(0,
								InputMethodManager.HIDE_IMPLICIT_ONLY
										| InputMethodManager.HIDE_NOT_ALWAYS);
					}
				} else if (itemSelected == 2) {// 群组
					// On the group page the right image toggles layoutHead, which holds the
					// create-group button.
					if (layoutHead.getVisibility() == View.VISIBLE) {
						layoutHead.setVisibility(View.GONE);
					} else {
						layoutHead.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		Layout_image1 = (RelativeLayout) findViewById(R.id.Layout_img);
		Layout_image1.setOnClickListener(this);
		Layout_image2 = (RelativeLayout) findViewById(R.id.Layout_image04);
		Layout_image2.setOnClickListener(this);
		// Starts the first background fetch of groups and members. Its result reaches the handler
		// as message 1.
		initGroupAndMember();

	}

	/**
	 * 
	 * 描述:保存背景切换的方法
	 * 
	 * @param position
	 *            the int
	 */
	private void setBaCkGroudChange(int position) {
		// Position 0 sets itemSelected to -1, so no right-image branch matches on the messages
		// page. Positions 1 to 3 map to 0 to 2 and show a search or group-menu image. Each case
		// also hides layoutHead.
		switch (position) {
		case 0:
			iv_message.setBackgroundResource(R.drawable.message);
			iv_department.setBackgroundResource(R.drawable.department_1);
			iv_mail_list.setBackgroundResource(R.drawable.mail_list_1);
			iv_group.setBackgroundResource(R.drawable.group_1);
			tv_message.setTextColor(Color.parseColor("#4396B2"));
			tv_department.setTextColor(Color.parseColor("#848484"));
			tv_mail_list.setTextColor(Color.parseColor("#848484"));
			tv_group.setTextColor(Color.parseColor("#848484"));
			// 消息隐藏搜索按钮
			headBar.getImgRight().setVisibility(View.INVISIBLE);
			// 隐藏掉输入框，以及排序
			layoutHead.setVisibility(View.GONE);
			itemSelected = -1;
			headBar.setTitle(this.getStr(R.string.titleXX));
			break;
		case 1:
			iv_message.setBackgroundResource(R.drawable.message_1);
			iv_department.setBackgroundResource(R.drawable.department);
			iv_mail_list.setBackgroundResource(R.drawable.mail_list_1);
			iv_group.setBackgroundResource(R.drawable.group_1);
			tv_message.setTextColor(Color.parseColor("#848484"));
			tv_department.setTextColor(Color.parseColor("#4396B2"));
			tv_mail_list.setTextColor(Color.parseColor("#848484"));
			tv_group.setTextColor(Color.parseColor("#848484"));
			// 显示搜索按钮
			headBar.getImgRight().setVisibility(View.VISIBLE);
			headBar.setRightImg(R.drawable.bg_search);
			// 隐藏掉输入框，以及排序
			layoutHead.setVisibility(View.GONE);
			itemSelected = 0;
			headBar.setTitle(this.getStr(R.string.titleBBM));
			break;
		case 2:
			iv_message.setBackgroundResource(R.drawable.message_1);
			iv_department.setBackgroundResource(R.drawable.department_1);
			iv_mail_list.setBackgroundResource(R.drawable.mail_list);
			iv_group.setBackgroundResource(R.drawable.group_1);
			tv_message.setTextColor(Color.parseColor("#848484"));
			tv_department.setTextColor(Color.parseColor("#848484"));
			tv_mail_list.setTextColor(Color.parseColor("#4396B2"));
			tv_group.setTextColor(Color.parseColor("#848484"));
			// 显示搜索按钮
			headBar.getImgRight().setVisibility(View.VISIBLE);
			// 隐藏掉输入框，以及排序
			layoutHead.setVisibility(View.GONE);
			headBar.setRightImg(R.drawable.bg_search);
			itemSelected = 1;
			headBar.setTitle(this.getStr(R.string.titleTXL));
			break;

		case 3:
			iv_message.setBackgroundResource(R.drawable.message_1);
			iv_department.setBackgroundResource(R.drawable.department_1);
			iv_mail_list.setBackgroundResource(R.drawable.mail_list_1);
			iv_group.setBackgroundResource(R.drawable.group);
			tv_message.setTextColor(Color.parseColor("#848484"));
			tv_department.setTextColor(Color.parseColor("#848484"));
			tv_mail_list.setTextColor(Color.parseColor("#848484"));
			tv_group.setTextColor(Color.parseColor("#4396B2"));
			// 显示群组菜单按钮
			headBar.getImgRight().setVisibility(View.VISIBLE);
			// 隐藏掉输入框，以及排序
			layoutHead.setVisibility(View.GONE);
			headBar.setRightImg(R.drawable.bg_groupmenus);
			itemSelected = 2;
			headBar.setTitle(this.getStr(R.string.titleQZ));
			break;
		}
	}

	/**
	 * 设置对应的界面。
	 */
	private void initFramentList() {
		// The add order here fixes the page indices the rest of the class uses.
		Fragment messageFragment = new MessageFrament();
		departmentYWFragment = new TCDepartFragment();// 部门
		group = new GroupFrament();
		shopFragment = new TCContactsActFragment();
		framentList.add(messageFragment);
		framentList.add(shopFragment);
		framentList.add(departmentYWFragment);
		framentList.add(group);
	}

	/**
	 * 
	 * 方法描述: 通信录模式
	 */
	public void setMemberMode() {
		// Sets the contacts mode directly. onClick calls this after setCurrentItem(1), whose page
		// listener has already set the same value.
		itemSelected = 0;
		headBar.getBtnBack().setVisibility(View.VISIBLE);

	}

	/**
	 * 
	 * 方法描述: 部门模式
	 */
	public void setShopMode() {
		itemSelected = 1;
		headBar.getBtnBack().setVisibility(View.VISIBLE);

	}

	class viewPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Each page comes from framentList, so a FragmentPagerAdapter created instance is the one
		 * this activity holds a field reference to.
		 */
		public viewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return framentList.get(position);
		}

		@Override
		public int getCount() {
			return framentList.size();
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Opens the contacts page. The title is set again after setMemberMode so it matches the
		// page.
		if (id == R.id.Layout_img) {// 传到联系人
			viewPager.setCurrentItem(1);
			this.setMemberMode();
			// 设置活动界面标题
			headBar.setTitle(this.getStr(R.string.titleBBM));
		} else if (id == R.id.Layout_image04) {// 部门
			// Leaving for the department page hides the custom keyboard and the contacts search
			// bar first.
			if (KeyboardView.getVisibility() == View.VISIBLE) {
				KeyboardView.setVisibility(View.GONE);
				KeyboardUtil1.hideKeyboard();
			}
			shopFragment.searchView.setVisibility(View.GONE);
			viewPager.setCurrentItem(2);
			this.setShopMode();
			headBar.setTitle(TCDepartFragment.titleName);
		} else if (id == R.id.Btn_Back06) {
			// Back steps up one level of the department navigation stack, TCDepartFragment.mapT.
			// With no stack at all the activity just finishes.
			if (TCDepartFragment.mapT == null) {
				finish();
				return;
			}
			// 移除掉最后一个位置的值
			TCDepartFragment.mapT.remove(TCDepartFragment.mapT.size() - 1);
			departmentYWFragment.isSeaChange = false;
			departmentYWFragment.isAddMore = false;
			departmentYWFragment.currentPage = 0;
			// The stack is now empty, so behaviour depends on the active page. Contacts walks its
			// own parent map, departments reloads the top list once, and anything else finishes.
			if (TCDepartFragment.mapT.size() == 0) {
				if (itemSelected == 0) {
					// mapPartenUuid is keyed by its own size as a string. With size 3, entry "3"
					// is removed and "2" becomes the parent to reload. One entry, or no entry
					// under the current size key, means there is no level to return to.
					if (shopFragment.mapPartenUuid.size() == 1
							| shopFragment.mapPartenUuid
									.get(shopFragment.mapPartenUuid.size() + "") == null) {
						finish();
					} else {
						shopFragment.mapPartenUuid.remove(shopFragment.mapPartenUuid
								.size() + "");
						StringBuilder sb = new StringBuilder();
						sb.append(shopFragment.action);
						sb.append("parentUuid=");
						sb.append(shopFragment.mapPartenUuid
								.get(shopFragment.mapPartenUuid.size() + ""));// 拿前一个父类UUid
						sb.append("&page.start=");
						sb.append(1);
						sb.append("&page.limit=");
						sb.append(200);
						// Reloads the contacts list from the local database under the previous
						// parent. isClearList tells the fragment to replace its list instead of
						// appending.
						getLocationData(
								"",
								shopFragment.mapPartenUuid
										.get(shopFragment.mapPartenUuid.size()
												+ ""), shopFragment.uiHandler);
						shopFragment.isClearList = true;
					}
				} else if (itemSelected == 1) {
					// isDitTimes lets the first back press at the top reload the department list
					// under a fixed parent uuid with an empty search. Only a later press finishes.
					if (!departmentYWFragment.isDitTimes) {
						departmentYWFragment.parentUuid = "5011D45697FC4CBC8F2E61879F50ACE2";
						departmentYWFragment.searchName = "";
						headBar.setTitle(this.getStr(R.string.titleTXL));
						TCDepartFragment.search.getText().clear();
						getLocationData(departmentYWFragment.searchName,
								departmentYWFragment.parentUuid,
								TCDepartFragment.uiHandler);
						departmentYWFragment.isDitTimes = true;
					} else {
						finish();
					}

				} else {
					finish();
				}
				// If the department search bar is open, both the system keyboard and the custom
				// keyboard are closed. The custom keyboard is built on first use.
				if (TCDepartFragment.searchView.getVisibility() == View.VISIBLE) {
					closeInputMethod();
					if (keyBoard == null) {
						keyBoard = new KeyboardUtil1(
								this,
								(EditText) TCDepartFragment.searchView.findViewById(R.id.search));
					}
					KeyboardUtil1.hideKeyboard();
				}
			} else {
				// 获取最后一个位置 判断有没有数据
				TCDepartFragment.titleName = TCDepartFragment.mapT.get(
						TCDepartFragment.mapT.size() - 1).split(",")[2];
				departmentYWFragment.searchName = TCDepartFragment.mapT.get(
						TCDepartFragment.mapT.size() - 1).split(",")[1];
				departmentYWFragment.parentUuid = TCDepartFragment.mapT.get(
						TCDepartFragment.mapT.size() - 1).split(",")[0];
				headBar.setTitle(TCDepartFragment.titleName);
				getLocationData(departmentYWFragment.searchName,
						departmentYWFragment.parentUuid,
						TCDepartFragment.uiHandler);
				// The search box shows the restored search text only while the search bar is
				// visible; otherwise it is cleared.
				if (TCDepartFragment.searchView.getVisibility() == View.GONE) {
					TCDepartFragment.search.getText().clear();
				} else {
					TCDepartFragment.search.setText(TCDepartFragment.mapT
							.get(TCDepartFragment.mapT.size() - 1)
							.split(",")[1]);
					closeInputMethod();
				}
			}
			// Set back to true only after the level has been restored and reloaded.
			departmentYWFragment.isSeaChange = true;
		} else if (id == R.id.Layout_xiaoxi) {
			setBaCkGroudChange(0);
			viewPager.setCurrentItem(0);
		} else if (id == R.id.Layout_quzu) {
			// The page is set first and then restyled directly. The page listener may restyle it
			// too, which gives the same result.
			viewPager.setCurrentItem(3);
			setBaCkGroudChange(3);
		} else if (id == R.id.btnGroupMember) {
			// Builds the create-group dialog from a layout. Its two buttons route back into this
			// onClick through their ids.
			View view = getLayoutInflater().inflate(R.layout.layout_creategroup,
					null);
			btnCreate = (Button) view.findViewById(R.id.btnCreate);
			btnCreate.setOnClickListener(this);
			btnClear = (Button) view.findViewById(R.id.btnClear);
			btnClear.setOnClickListener(this);
			edtGroupName = (EditText) view.findViewById(R.id.edtGroupName);
			alertDialog = new Dialog(this);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
			// The content view is set after show(), on the dialog's window, with the title feature
			// removed.
			alertDialog.getWindow().setContentView(view);
			layoutHead.setVisibility(View.GONE);
		} else if (id == R.id.btnCreate) {
			// Blank or whitespace-only names are refused with a toast and the dialog stays open.
			// Otherwise the untrimmed text goes to addGroup, which trims it before encoding.
			if (!edtGroupName.getText().toString().trim().equals("")) {
				addGroup(edtGroupName.getText() + "");
				alertDialog.dismiss();
			} else {
				Toast.makeText(this, "请输入群名称", Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.btnClear) {
			alertDialog.dismiss();
		}
	}

	/**
	 * Hides the soft keyboard for the focused view. Any failure, such as no focused view making
	 * getCurrentFocus return null, is ignored.
	 */
	public void closeInputMethod() {
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {

		}
	}

	@Override
	public String Utf8URLencode(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= 0 && c <= 255) {
				result.append(c);
			} else {
				byte[] b = new byte[0];
				try {
					b = Character.toString(c).getBytes("UTF-8");
				} catch (Exception ex) {
				}
				for (int j = 0; j < b.length; j++) {
					// Java bytes are signed, so adding 256 turns -60 into 196, which is "C4" in
					// hex.
					int k = b[j];
					if (k < 0)
						k += 256;
					result.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return result.toString();
	}

	// 群组和联系人
	private void initGroupAndMember() {
		// Runs the network call off the main thread. On success message 1 is posted, and failures
		// are only printed, so no message is sent.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					TCHttpUtil u = new TCHttpUtil();
					// The owner parameter is the area user name without the "@gsqzf" suffix.
					String result = u.httpGet(TCHttpUrlUtil.UPDATAGROUP
							+ "?act=getGroupsAndUsers" + "&owner="
							+ getAreaUserName().replace("@gsqzf", ""));
					JsonUtile jsonUtile = new JsonUtile(MActivity.this);
					jsonUtile.parenJson(result);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 添加群
	private void addGroup(final String sGroupName) {
		// Creates a group on the server with a new id and the current user as both member and
		// manager. The raw server reply goes to the handler as message 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A random UUID with the dashes removed, which gives 32 hex characters.
					String uuid = UUID.randomUUID().toString().replace("-", "");
					String url = TCHttpUrlUtil.UPDATAGROUP
							+ "?act=createGroup&groupid="
							+ uuid
							+ "&groupname="
							+ URLEncoder.encode(sGroupName.trim(), "UTF-8")
							+ "&members="
							+ getAreaUserName().replace("@gsqzf", "")
							+ "&managers="
							+ getAreaUserName().replace("@gsqzf", "");

					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(url);
					// obtainMessage(0, result) puts the server reply in msg.obj for the "true"
					// check in the handler.
					Message msg = handler.obtainMessage(0, result);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 更新群
	private void updateGroup(final String sGroupName) {
		// Sends an updateGroup request built the same way as addGroup, with a freshly generated
		// group id. The reply is posted as message 0.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String uuid = UUID.randomUUID().toString().replace("-", "");
					String url = TCHttpUrlUtil.UPDATAGROUP
							+ "?act=updateGroup&groupid="
							+ uuid
							+ "&groupname="
							+ URLEncoder.encode(sGroupName.trim(), "UTF-8")
							+ "&members="
							+ getAreaUserName().replace("@gsqzf", "")
							+ "&managers="
							+ getAreaUserName().replace("@gsqzf", "");

					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(url);
					Message msg = handler.obtainMessage(0, result);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	// 删除群
	public void deleteGroup(final String groupId) {
		// Public so other code can remove a group by id. The id is appended to the URL as it is,
		// without encoding.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = TCHttpUrlUtil.UPDATAGROUP
							+ "?act=deleteGroup&groupid=" + groupId;
					TCHttpUtil u = new TCHttpUtil();
					String result = u.httpGet(url);
					Message msg = handler.obtainMessage(0, result);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is built, so it is bound to the main thread's looper
	 * and its callbacks can touch views. It overrides dispatchMessage, not handleMessage, so the
	 * switch runs after the default dispatch.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);

			switch (msg.what) {
			case 0:
				// Any reply containing "true" counts as success and triggers a full reload of
				// groups and members.
				if (msg.obj.toString().contains("true")) {
					initGroupAndMember();
				}
				break;
			case 1:
				// The group list is refreshed only when the group page (itemSelected 2) is
				// current; otherwise the parsed data waits for the next refresh.
				if (itemSelected == 2)// 组群当前视图
				{
					group.getGroupList();
				}
				break;
			}
		};
	};

	/**
	 * 获取本地数据库的公共联系人数据 当parendUUid==""的时候就不根据父类UUid来查询 当searchText传进去"" 就不根据
	 * searchText来查询 所有的都传进去的时候就是根据父类UUid跟模糊来查询
	 * 
	 * @param text
	 *            搜索的值
	 * @param parendUuid
	 *            父类uuID
	 * @param handler
	 *            查询之后回数据
	 */
	@SuppressWarnings({ "static-access", "deprecation" })
	public void getLocationData(String text, String parendUuid, Handler handler) {
		// Runs the query on the caller's thread and delivers the result to the given handler as
		// what=4 with a List of ActAndXiHUOrg in obj. text and parendUuid must be non-null,
		// because trim and equals are called on them. If dbSql is null, only a toast is shown and
		// nothing is posted.
		ActAndXiHUOrg m;
		List<ActAndXiHUOrg> list = new ArrayList<ActAndXiHUOrg>();
		if (dbSql != null) {
			// "where 1=1" lets each filter be appended with " and ..." whether or not one came
			// before it.
			String sql = "select DISTINCT * from common where 1=1";
			List<String> args = new ArrayList<String>();
			// A non-blank search adds one pattern per column. For text "li" the args become four
			// "%li%" values, filled in before the parent uuid so their order matches the
			// placeholders.
			if (!text.trim().equals("")) {
				sql = sql + " and (crActAndOrgName like ? or crActAndOrgMoblie like ?"
						+ " or cractPyjx like ? or crActAndVirnum like ?)";
				for (int i = 0; i < 4; i++) {
					args.add("%" + text + "%");
				}
			}
			// An empty parent uuid means no parent filter.
			if (!parendUuid.equals("")) {
				sql = sql + " and crorgParentUuid=?";
				args.add(parendUuid);
			}
			// 排序方式
			sql = sql + " group by crActAndOrgName order by crActAndOrgType,crActOrd asc";
			Log.d("Mactivity", sql);
			File file = new File(databaseFilePath);
			// Reopens the database from databaseFilePath when that file exists, which replaces the
			// dbSql reference.
			if (file.exists()) {
				dbSql = SQLiteDatabase.openOrCreateDatabase(databaseFilePath, null);
			}
			// Values are bound as selection arguments rather than pasted into the SQL text.
			Cursor cursor = dbSql.rawQuery(sql, args.toArray(new String[args.size()]));
			while (cursor.moveToNext()) {
				m = new ActAndXiHUOrg();
				// crActAndOrgName,crActAndOrgMoblie,crActAndVirnum,cractPyjx
				m.setCractName(cursor.getString(cursor
						.getColumnIndex("crActAndOrgName")));
				// The add time is the time of this query, not a stored value.
				m.setAddTime(TimeUtile.getDate());
				m.setCmmNodeType(cursor.getString(cursor
						.getColumnIndex("crActAndOrgType")));
				m.setCractFullName(cursor.getString(cursor
						.getColumnIndex("crActAndOrgPost")));
				// cractCode,crorgParentUuid,crActAndOrgPost
				m.setCractCode(cursor.getString(cursor
						.getColumnIndex("cractCode")));
				m.setCractCrorgUuid(cursor.getString(cursor
						.getColumnIndex("crorgParentUuid")));
				// crActAndOrgPost,crActEmail,crActAndOrgMoblie
				m.setCractdepartment(cursor.getString(cursor
						.getColumnIndex("crActAndOrgPost")));
				m.setCractEmail(cursor.getString(cursor
						.getColumnIndex("crActEmail")));
				// crActAndVirnum,crActAndOrgUnid,crActAndOrgName
				m.setCractMobile(cursor.getString(cursor
						.getColumnIndex("crActAndOrgMoblie")));
				m.setCractVirtualNum(cursor.getString(cursor
						.getColumnIndex("crActAndVirnum")));
				m.setUuid(cursor.getString(cursor
						.getColumnIndex("crActAndOrgUnid")));
				m.setCrorgFullName(cursor.getString(cursor
						.getColumnIndex("crActAndOrgName")));
				list.add(m);
			}
			// The database handle is closed after every query, so the next call relies on the
			// reopen step above.
			dbSql.close();
			cursor.close();
			Message msg = handler.obtainMessage();
			// Receiving fragments recognise the query result by what=4.
			msg.what = 4;
			msg.obj = list;
			handler.sendMessage(msg);
		} else {
			Toast.makeText(this, getResourcesString(R.string.tsbdsjjzsb), Toast.LENGTH_LONG)
					.show();
		}
	}
}
