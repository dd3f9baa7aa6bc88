/*
 * Password change screen built on BaseActivity: it reads the old, new and confirm passwords,
 * rejects any empty one, and posts all three to the updatePwd action through StringRequestUtil. On
 * a success reply it broadcasts "close", clears the stored password, opens IndexActivity and
 * finishes; on a "false" reply or unparsable JSON it only shows a dialog.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
	private HeadBar headBar;
	private EditText edit_password1;
	private EditText edit_password2;
	private EditText edit_password3;
	private Button btn_confirm;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_changepassword);
		edit_password1 = (EditText) findViewById(R.id.edit_oldpassword);
		edit_password2 = (EditText) findViewById(R.id.edit_newpassword);
		edit_password3 = (EditText) findViewById(R.id.edit_confirmpassword);
		headBar = (HeadBar)findViewById(R.id.HeadBra);
		headBar.setTitle("修改密码");
		headBar.setBackIsHide(false);
		// The head bar gets this activity as its click listener, so its back view reaches onClick.
		headBar.setHeadBarOnclick(this);
		btn_confirm = (Button) findViewById(R.id.btn_selected);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_selected){
			String psw1 = edit_password1.getText().toString().trim();
			String psw2 = edit_password2.getText().toString().trim();
			String psw3 = edit_password3.getText().toString().trim();
			// Values are trimmed first, so a field holding only spaces counts as empty.
			if(!psw1.equals("")&&!psw2.equals("")&&!psw3.equals("")){
				String url = Api.STRURL + "/public/app/updatePwd.action?";
				// CONFIGCODE picks a fixed host for two configurations; all others use Api.STRURL.
				if(Api.CONFIGCODE == 10007){
					url = "http://192.168.30.150/public/app/updatePwd.action?";
				}else if(Api.CONFIGCODE == 10012){
					url = "http://203.0.113.10:8088/public/app/updatePwd.action?";
				}
				// The base URL ends in "?", so this gives
				// "...updatePwd.action?pendingUserUuid=<uuid>".
				url = url + "pendingUserUuid="+MyApplication.getUuid();
				// 密码编码后放在POST表单里，不进地址
				Map<String, String> form = new HashMap<String, String>();
				// Uri.encode percent-encodes each value, e.g. "a b" becomes "a%20b".
				form.put("oldPwd", Uri.encode(psw1));
				form.put("newPwd", Uri.encode(psw2));
				form.put("cfmPwd", Uri.encode(psw3));
				new StringRequestUtil(this, Request.Method.POST, url, form, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The progress dialog is a static field on StringRequestUtil and is
						// dismissed only if set.
						if(StringRequestUtil.dialog!=null){
							StringRequestUtil.dialog.dismiss();
						}
						JSONObject object;
						try {
							object = new JSONObject(response);
							// getString throws if "result" or "msg" is missing, which leads to the
							// parse-error dialog.
							if(object.getString("result").equals("false")){
								new AlertDialog.Builder(ChangePasswordActivity.this)
								.setTitle("提示")
								.setMessage(object.getString("msg"))
								.setNegativeButton("确定",null)
								.show();
							}else{
								new AlertDialog.Builder(ChangePasswordActivity.this)
								.setTitle("提示")
								.setMessage(object.getString("msg"))
								.setNegativeButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The "close" broadcast goes out first, then the stored
										// password is cleared so it is no longer kept after the
										// change.
										Intent closeIntent = new Intent("close");
										sendBroadcast(closeIntent);
										saveUserNameAndPassWord("passWord", "");
										Intent intent = new Intent(ChangePasswordActivity.this,IndexActivity.class);
										startActivity(intent);
										finish();
									}
								})
								.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							new AlertDialog.Builder(ChangePasswordActivity.this)
							.setTitle("提示")
							.setMessage("数据解析出错")
							.setNegativeButton("确定",null)
							.show();
						}
					}
				});
			}else{
				new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage("密码不能为空！")
				.setNegativeButton("确定",null)
				.show();
			}
		}else if(v.getId() == R.id.tvBack){
			finish();
		}
	}
}
