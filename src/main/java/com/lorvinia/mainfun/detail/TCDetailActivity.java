/*
 * Shows one contact's details. On each start it posts the uuid from the launching intent to a
 * detail URL on a worker thread and parses the JSON reply into the shared field ao. It then sends
 * message 1 to UiHandler, which fills the views on the UI thread. The handler also hides buttons
 * for missing numbers and lists the org path segments. Button clicks later read ao to open dialer,
 * SMS, mail or chat screens. A missing uuid or a failed parse shows a dialog whose button closes
 * the activity.
 */
package com.lorvinia.mainfun.detail;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.modle.ActAndXiHUOrg;
import com.lorvinia.modle.PeopleXiHuModel;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.view.TCHeadBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TCDetailActivity extends TCComActivity implements
		View.OnClickListener {
	TextView tv_name, tv_phone, tv_phoneduanhao, tv_phoneguding,
			 tv_emailvalue, tv_workdetail;
	ImageButton imgbtnbgdail, imgbtnbgdail1, imgbtn_smsyd,
			imgbtnbgsms, imgbtnbgdail2, imgbtn_bgemail;
	String action = "";
	TCHeadBar headBar;
	String uuid;
	List<PeopleXiHuModel> listPle;
	ListView lvdepartment;
	UiHandler uiHandler;
	ProgressDialog pro;
	/**
	 * Written by the worker thread in getDetail and read on the UI thread after message 1 arrives.
	 * It stays null when parsing fails, and chat and onClick dereference it without a check.
	 */
	ActAndXiHUOrg ao;
	String cractUnid;

	String cractCrorgUuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detailed_xihu);
		// Base URL for the detail request; getDetail appends the cractUuid query to it.
		action = getAreaPhoneBookDetailUrl();
		headBar = (TCHeadBar) findViewById(R.id.HeadBra);
		headBar.setTitle("");
		headBar.getImgRight().setVisibility(View.INVISIBLE);
		headBar.setWidgetClickListener(this);
		listPle = new ArrayList<PeopleXiHuModel>();
		uuid = (String) getIntent().getSerializableExtra("Uuid");
		// show_finish only queues a dialog, so onCreate goes on wiring views and onStart still
		// runs getDetail.
		if (uuid == null) {
			show_finish("");
		}
		uiHandler = new UiHandler();
		lvdepartment = (ListView) findViewById(R.id.lv_department);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_emailvalue = (TextView) findViewById(R.id.tv_emailvalue);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phoneduanhao = (TextView) findViewById(R.id.tv_phoneduanhao);
		tv_phoneguding = (TextView) findViewById(R.id.tv_phoneguding);
		tv_workdetail = (TextView) findViewById(R.id.tv_workdetail);
		imgbtnbgdail = (ImageButton) findViewById(R.id.imgbtn_dail);
		imgbtnbgdail.setOnClickListener(this);
		imgbtnbgdail1 = (ImageButton) findViewById(R.id.imgbtn_dail1);
		imgbtnbgdail1.setOnClickListener(this);
		imgbtnbgdail2 = (ImageButton) findViewById(R.id.imgbtn_dail2);

		imgbtnbgdail2.setOnClickListener(this);
		imgbtn_smsyd = (ImageButton) findViewById(R.id.imgbtn_smsyd);
		imgbtn_smsyd.setOnClickListener(this);

		imgbtnbgsms = (ImageButton) findViewById(R.id.imgbtn_sms);
		imgbtnbgsms.setOnClickListener(this);
		imgbtn_bgemail = (ImageButton) findViewById(R.id.imgbtn_bgemail);
		imgbtn_bgemail.setOnClickListener(this);
	
	}

	@Override
	protected void onStart() {
		// Runs on every start, not only the first, so coming back from the dialer or SMS app
		// refetches the contact and shows a new progress dialog.
		getDetail();
		super.onStart();
	}
	
	public void chat(View v){
		Intent in = new Intent(TCDetailActivity.this,ToChatActivity.class);
		// togetJson sets cractCode only when the reply has that key, so this value depends on the
		// server including it.
		in.putExtra("friendName1", ao.getCractCode()+"@"+"");
		in.putExtra("receiveName",ao.getCractName());
		
		startActivity(in);
	}

	private void getDetail() {
		pro = new ProgressDialog(this);
		// ProgressDialog.show builds and shows its own dialog and replaces the instance from the
		// line above; pro is the one UiHandler dismisses.
		pro = ProgressDialog.show(TCDetailActivity.this, "", "");
		// For example, a uuid of "a1" gives the action URL followed by "?cractUuid=a1".
		final String str = action + "?cractUuid=" + uuid;
		new Thread() {
			@Override
			public void run() {
				TCHttpUtil http = new TCHttpUtil();
				// Network and JSON parsing stay off the UI thread. ao is assigned before the
				// message is sent, so the handler reads the finished result.
				ao = togetJson(http.httpPost(str));
				Message msg = new Message();
				// 1 is the only value UiHandler's switch acts on.
				msg.what = 1;
				uiHandler.sendMessage(msg);
			}
		}.start();
	}

	private void show_finish(String str) {
		// The dialog's only button finishes the activity and then dismisses itself.
		new AlertDialog.Builder(this).setTitle("\ufffd\ufffd\ufffd\ufffd").setMessage(str).setNegativeButton("", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				finish();
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * 设置显示的值
	 */
	private void setText() {
		// A null field in the model shows the placeholder str and hides the button that would use
		// it. A missing mobile hides both imgbtn_dail2 and imgbtn_smsyd, a missing virtual number
		// hides imgbtn_dail, and a missing office number hides imgbtn_dail1. imgbtn_sms and the
		// email button are never hidden.
		if(ao!=null){
		String str = "\ufffd\ufffd\ufffd\ufffd";
		tv_name.setText(ao.getCractName());
		if (ao.getCractMobile() == null) {
			tv_phone.setText(str);
			imgbtnbgdail2.setVisibility(View.GONE);
			imgbtn_smsyd.setVisibility(View.GONE);
		} else {
			tv_phone.setText(ao.getCractMobile());
		}
		if (ao.getCractVirtualNum() == null) {
			tv_phoneduanhao.setText(str);
			imgbtnbgdail.setVisibility(View.GONE);
		} else {
			tv_phoneduanhao.setText(ao.getCractVirtualNum());
		}
		if (ao.getCractOfficeNum() == null) {
			tv_phoneguding.setText(str);
			imgbtnbgdail1.setVisibility(View.GONE);
		} else {
			tv_phoneguding.setText(ao.getCractOfficeNum());
		}
		if (ao.getCractFullName() == null) {
			tv_workdetail.setText(str);
		} else {
			tv_workdetail.setText(ao.getCractFullName());
		}
		if (ao.getCractEmail() == null) {
			tv_emailvalue.setText(str);
		} else {
			tv_emailvalue.setText(ao.getCractEmail());
		}
		}
	}

	@SuppressLint("HandlerLeak")
	class UiHandler extends Handler {
		@Override
		public void dispatchMessage(Message msg) {
			// The base dispatch runs handleMessage, which this class does not override, and then
			// the switch below does the work.
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:// 解析完毕
				// On a failed fetch the progress dialog is dismissed, and the break skips the
				// adapter, whose code reads ao.
				if (ao != null) {
					setText();
				} else {
					pro.dismiss();
					show_finish("");
					break;
				}
				
				// "[$]" matches a literal dollar sign, so "A$B$C" gives three rows: A, B and C. A
				// null path gives an empty array and an empty list. String.split drops trailing
				// empty pieces, so "A$B$" gives two rows.
				String[] strs = ao.getRelevanceOrgPath() == null ? new String[0] : ao.getRelevanceOrgPath().split("[$]");
				BaseAdapter adapter = new MyArrayAdapter(strs, TCDetailActivity.this);
				lvdepartment.setAdapter(adapter);

				pro.dismiss();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch below runs between these enter and exit trace calls.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		Intent intent = new Intent();
		// 库工程中的 R.id 不是常量，不能用于 switch
		int id = v.getId();
		if (id == R.id.imgbtn_dail1) {
			intent.setAction(Intent.ACTION_DIAL);
			// Each of the three dial branches passes the raw number string as the intent data and
			// only pre-fills the dialer; it does not place a call.
			intent.setData(Uri.parse("" + ao.getCractOfficeNum()));
			startActivity(intent);
		} else if (id == R.id.imgbtn_dail) {
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("" + ao.getCractVirtualNum()));
			startActivity(intent);
		} else if (id == R.id.imgbtn_dail2) {
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("" + ao.getCractMobile()));
			startActivity(intent);

		} else if (id == R.id.imgbtn_smsyd) {
			// Both SMS buttons address the mobile number; imgbtn_sms and imgbtn_smsyd differ only
			// in which one setText may hide.
			Uri sms2ToUri = Uri.parse("smsto://" + ao.getCractMobile());
			Intent intent1 = new Intent(Intent.ACTION_SENDTO, sms2ToUri);
			startActivity(intent1);

		} else if (id == R.id.imgbtn_sms) {
			Uri smsToUri = Uri.parse("smsto://" + ao.getCractMobile());
			Intent intent2 = new Intent(Intent.ACTION_SENDTO, smsToUri);
			startActivity(intent2);
		} else if (id == R.id.imgbtn_bgemail) {
			// When there is no email, the tap does nothing.
			if (ao.getCractEmail() != null) {
				Uri uri = Uri.parse("mailto:" + ao.getCractEmail());
				Intent intent4 = new Intent(Intent.ACTION_SENDTO, uri);
				startActivity(intent4);
			}
		} else if (id == R.id.Btn_Back06) {
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Returns a model only when "success" is true. Any exception, such as a missing key or an
	 * unparsable reply, is caught, and the method returns null. For a JSON null value, org.json's
	 * getString returns the text "null", so those fields stay unset and setText shows the
	 * placeholder. Every key except cractCode must be present, or getString throws and the whole
	 * result is null.
	 */
	public ActAndXiHUOrg togetJson(String str) {
		try {
			JSONObject job = NBSJSONObjectInstrumentation.init(str);
			boolean bo = job.getBoolean("success");
			if (bo == true) {
				ActAndXiHUOrg p = new ActAndXiHUOrg();
				JSONObject jb = job.getJSONObject("records");
				p.setCractName(jb.getString("cractName"));
				if (!jb.getString("cractPost").equals("null")) {
					p.setCractFullName(jb.getString("cractPost"));
				}
				if (!jb.getString("cractMobile").equals("null")) {
					p.setCractMobile(jb.getString("cractMobile"));
				}
				if (!jb.getString("cractVirtualNum").equals("null")) {
					p.setCractVirtualNum(jb.getString("cractVirtualNum"));
				}
				if (!jb.getString("cractEmail").equals("null")) {
					p.setCractEmail(jb.getString("cractEmail"));
				}
				if (!jb.getString("cractOfficeNum").equals("null")) {
					p.setCractOfficeNum(jb.getString("cractOfficeNum"));
				}
				if (!jb.getString("relevanceOrgPath").equals("null")) {
					p.setRelevanceOrgPath(jb.getString("relevanceOrgPath"));
				}
				
				if(jb.has("cractCode")){
					p.setCractCode(jb.getString("cractCode"));
				}
				return p;
			}
		} catch (Exception e) {
			System.out.println(e.getMessage().toString());
		}
		return null;
	}

	
 
	/**
	 * Backs lvdepartment with one row per org path segment.
	 */
	class MyArrayAdapter extends BaseAdapter {
		String[] texts;
		Context context;

		public MyArrayAdapter(String[] texts, Context context) {
			this.texts = texts;
			this.context = context;
		}

		@Override
		public int getCount() {
			return texts.length;
		}

		@Override
		public Object getItem(int position) {
			return texts[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row when the list offers one and inflates detailed_item_xihu only
			// otherwise.
			if (convertView == null) {
				view = View.inflate(context, R.layout.detailed_item_xihu, null);
			} else {
				view = convertView;
			}
			TextView text = (TextView) view.findViewById(R.id.text1);
			// Both branches show the segment at this position unchanged.
			if (position == 0) {
				text.setText(texts[position]);
			} else {
				text.setText(texts[position] + "");
			}

			return view;
		}
	}

}
