/*
 * Shows one contact's details, looked up by the "Uuid" extra. getDetail posts the detail address
 * on a worker thread, parses the reply with JsonUtile, and hands the result back to the main
 * thread through handler. There, showDetail fills the text views and, when the contact has a code,
 * shows a QR image of a vCard built from the fields. onClick handles back and favorites at any
 * time. Dial, SMS and chat do nothing until person has loaded, and each also needs its own field
 * to be present.
 */
package com.lorvinia.mainfun.detail;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.util.FileAndImgManage;
import com.lorvinia.util.JsonUtile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

/**
 * 人员信息：按传入的 Uuid 从通讯录取人员详情，显示姓名、职务、电话、邮箱与名片二维码，可拨号、发短信、发消息。
 */
public class PersonalInfoActivity extends TCComActivity {
	String uuid;
	ActAndXiHUOrg person;
	TextView tvName, tvPost, tvMoblie, tvPhone, tvEmail;
	ImageView ewm1;
	/**
	 * Created while the activity is built on the main thread, so the Runnables posted here run on
	 * the UI thread.
	 */
	final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_info);
		uuid = getIntent().getStringExtra("Uuid");
		((TextView) findViewById(R.id.title)).setText(getString(R.string.title_activity_personal_info));
		tvName = (TextView) findViewById(R.id.tvName);
		tvPost = (TextView) findViewById(R.id.tvPost);
		tvMoblie = (TextView) findViewById(R.id.tvMoblie);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvEmail = (TextView) findViewById(R.id.tvEmail);
		ewm1 = (ImageView) findViewById(R.id.ewm1);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.dh).setOnClickListener(this);
		findViewById(R.id.dx).setOnClickListener(this);
		findViewById(R.id.xx).setOnClickListener(this);
		findViewById(R.id.layoutscj).setOnClickListener(this);
		getDetail();
	}

	private void getDetail() {
		// The detail address has its query removed by getAreaPhoneBookDetailUrl, so the uuid is
		// its only parameter.
		final String url = getAreaPhoneBookDetailUrl() + "?cractUuid=" + uuid;
		new Thread() {
			@Override
			public void run() {
				// The network call and the parsing run off the UI thread; the views are touched
				// only inside the posted Runnable.
				final ActAndXiHUOrg p = new JsonUtile(PersonalInfoActivity.this).togetJson(new TCHttpUtil().httpPost(url));
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Assigned on the main thread, the same thread onClick runs on; a null
						// result makes showDetail show a toast.
						person = p;
						showDetail();
					}
				});
			}
		}.start();
	}

	private static String text(String s) {
		// Null fields are shown as empty text.
		return s == null ? "" : s;
	}

	void showDetail() {
		if (person == null) {
			Toast.makeText(this, getString(R.string.tswlljyc), Toast.LENGTH_SHORT).show();
			return;
		}
		tvName.setText(text(person.getCractName()));
		tvPost.setText(text(person.getCractFullName()));
		tvMoblie.setText(text(person.getCractMobile()));
		tvPhone.setText(text(person.getCractOfficeNum()));
		tvEmail.setText(text(person.getCractEmail()));
		// 名片二维码，扫描后可用 USERID 加入群组(见 GroupMemberActivity)
		if (person.getCractCode() != null) {
			// The vCard lines are joined with "\n", and the code is lowercased to match the user
			// id form used for chat below.
			String card = "BEGIN:VCARD\nFN:" + text(person.getCractName()) + "\nTEL:" + text(person.getCractMobile()) + "\nEMAIL:"
					+ text(person.getCractEmail()) + "\nUSERID:" + person.getCractCode().toLowerCase() + "\nEND:VCARD";
			String path = new FileAndImgManage(this).getQRPath(card, person.getCractCode().toLowerCase());
			// If no image path comes back, the image view is left as it was.
			if (path != null && !path.equals("")) {
				ewm1.setImageBitmap(BitmapFactory.decodeFile(path));
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();
		if (id == R.id.back) {
			finish();
		} else if (id == R.id.layoutscj) {// 收藏夹
			// Opens favorites whether or not the details have loaded.
			startActivity(new Intent(this, GroupFileActivity.class).putExtra("groupOrfavorite", "favoritePersonallInfo"));
		} else if (person == null) {
			return;
		} else if (id == R.id.dh && person.getCractMobile() != null) {// 拨打手机
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + person.getCractMobile())));
		} else if (id == R.id.dx && person.getCractMobile() != null) {// 发短信
			startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + person.getCractMobile())));
		} else if (id == R.id.xx && person.getCractCode() != null) {// 发消息
			Intent intent = new Intent(this, ToChatActivity.class);
			// The peer address is the lowercased code plus "@" plus ServerYUMING, the same form
			// ToChatActivity builds when no "@" is given.
			intent.putExtra("friendName1", person.getCractCode().toLowerCase() + "@" + TCHttpUrlUtil.ServerYUMING);
			intent.putExtra("receiveName", person.getCractName());
			startActivity(intent);
		}
	}
}
