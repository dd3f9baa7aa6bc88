/*
 * Shows one contact's detail card and the actions that use it. onCreate binds the views and click
 * listeners, reads uuid and department from the intent, and sets btnSendMsg visibility from the
 * configuration codes. It then calls getInfo, whose response callback parses an OrgAndAct, fills
 * the texts and hides the rows for numbers that are missing. The callback also sets talkcode,
 * talkname and personName, which stay null until a response has been parsed. onClick reads the
 * text of the displayed views to dial, text or copy, and uses the stored fields to open chat or
 * compose.
 */
package com.example.risenstapp.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

// 通讯录信息详情
public class TELCallActivity extends BaseActivity {
    HeadBar headbar;// 头部
    TextView who;
    TextView name;
    TextView nname;
    TextView tvPost;
    Button btnSendMsg;// 发送交流探讨
    TextView phonenumber;
    ImageView callimage;
    ImageView saveimage;
    ImageView sendimage;
    TextView department;
    TextView calltext;
    TextView sendtext;
    TextView savetext;
    TextView mail;
    ImageView sendmessageimage;
    TextView sendmessagetext;
    RelativeLayout callofficelo;// 拨打办公电话
    RelativeLayout callofficeshortlo;// 拨打办公短号
    RelativeLayout calllo;// 拨打手机
    RelativeLayout callshortlo;// 拨打虚拟短号
    RelativeLayout sendmsglo;// 发送短信
    RelativeLayout shortsendmsglo;
    TextView callshorttext;
    TextView shortnumber;
    ImageView callshortimage;
    RelativeLayout bgsdhlayout;//办公短号的布局
    TextView tvOfficePhone;//办公整号
    TextView tvOfficeDH;//办公短号
    TextView tvOfficeDHcalltext;//拨打办公短号的文本
    ImageView ivOfficeDHimage;//拨打办公短号的图片
    /**
     * Appended directly to the detail URL, so it stays empty and the request goes to the bare base
     * URL when the intent carries no uuid.
     */
    String uuid = "";// uuid
    String getdepartment = "";// 单位名称
    OrgAndAct orgAndAct = null;// 详细信息
    /**
     * Set only by the detail callback. It is null before a successful load, and the literal "null"
     * if the record has no code.
     */
    String talkcode;
    String talkname;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before any findViewById call, and every view must be bound before
        // getInfo, because the callback writes into these fields.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_telcall);
        headbar = (HeadBar) findViewById(R.id.headbar);
        headbar.setBackIsHide(false);
        headbar.setRightIsHide(true);
        headbar.setTitle("个人详情");
        headbar.setRightBackground(R.drawable.icon_selectedmessage);
        // onClick also handles the tvBack and ivRight ids, besides the body rows and buttons
        // registered below.
        headbar.setHeadBarOnclick(this);
        //办公短号的布局
        bgsdhlayout = (RelativeLayout) findViewById(R.id.bgsdhlayout);
        who = (TextView) findViewById(R.id.who);
        name = (TextView) findViewById(R.id.name);
        nname = (TextView) findViewById(R.id.nname);
        tvPost = (TextView) findViewById(R.id.tvPost);
        btnSendMsg = (Button) findViewById(R.id.btnSendMsg);
        btnSendMsg.setOnClickListener(this);
        phonenumber = (TextView) findViewById(R.id.phonenumber);
        shortnumber = (TextView) findViewById(R.id.shortnumber);
        callimage = (ImageView) findViewById(R.id.callimage);
        saveimage = (ImageView) findViewById(R.id.saveimage);
        saveimage.setOnClickListener(this);
        sendimage = (ImageView) findViewById(R.id.sendimage);
        ivOfficeDHimage = (ImageView) findViewById(R.id.ivOfficeDHimage);
        sendmessageimage = (ImageView) findViewById(R.id.sendmessageimage);
        callshortimage = (ImageView) findViewById(R.id.callshortimage);
        department = (TextView) findViewById(R.id.department);
        callshorttext = (TextView) findViewById(R.id.callshorttext);
        calltext = (TextView) findViewById(R.id.calltext);
        sendtext = (TextView) findViewById(R.id.sendtext);
        savetext = (TextView) findViewById(R.id.savetext);
        tvOfficePhone = (TextView) findViewById(R.id.tvOfficePhone);
        tvOfficeDH = (TextView) findViewById(R.id.tvOfficeDH);
        tvOfficeDHcalltext = (TextView) findViewById(R.id.tvOfficeDHcalltext);
        sendmessagetext = (TextView) findViewById(R.id.sendmessagetext);
        mail = (TextView) findViewById(R.id.mail);
        callofficelo = (RelativeLayout) findViewById(R.id.callofficelo);
        callofficelo.setOnClickListener(this);
        callofficeshortlo = (RelativeLayout) findViewById(R.id.callofficeshortlo);
        callofficeshortlo.setOnClickListener(this);
        calllo = (RelativeLayout) findViewById(R.id.calllo);
        calllo.setOnClickListener(this);
        callshortlo = (RelativeLayout) findViewById(R.id.callshortlo);
        callshortlo.setOnClickListener(this);
        sendmsglo = (RelativeLayout) findViewById(R.id.sendmsglo);
        sendmsglo.setOnClickListener(this);
        shortsendmsglo = (RelativeLayout) findViewById(R.id.shortsendmsglo);
        shortsendmsglo.setOnClickListener(this);
        Intent getIntent = getIntent();
        if (getIntent != null) {
            // Each extra is checked before use, so a missing one leaves the empty-string default
            // rather than null.
            if (getIntent.getStringExtra("uuid") != null) {
                uuid = getIntent.getStringExtra("uuid");
            }
            if (getIntent.getStringExtra("department") != null) {
                getdepartment = getIntent.getStringExtra("department");
            }
        }

        // The order of these two checks matters, because the second overrides the first. For
        // example, with CONFIGZWTCODE 5 and CONFIGCODE 10000, the button is hidden first and then
        // shown with the discussion label.
        if(Api.CONFIGZWTCODE!=10000){
            btnSendMsg.setVisibility(View.GONE);
        }

        if(Api.CONFIGCODE == 10000){
            btnSendMsg.setVisibility(View.VISIBLE);
            btnSendMsg.setText("发送交流探讨");
        }

        getInfo();
    }

    //个人详情的方法
    private void getInfo() {
        // The URL is the base path with the uuid appended, so the base must end where the uuid
        // value belongs.
        String urlStr = Api.PHONEBOOKDETAIL;
        urlStr = urlStr + uuid;

        // Configurations 10014 to 10016 add the current user's uuid as owner, and 10020 also adds
        // a fixed levelcode. Any other code sends only the base URL and uuid.
        if (Api.CONFIGCODE == 10016 || Api.CONFIGCODE == 10014 || Api.CONFIGCODE == 10015) {
            urlStr = urlStr + "&strMap.ownerUuid=" + MyApplication.getUuid();
        } else if (Api.CONFIGCODE == 10020) {
            urlStr = urlStr + "&levelcode=000600&strMap.ownerUuid=" + MyApplication.getUuid();
        }

        new StringRequestUtil(this, urlStr, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // StringRequestUtil keeps a shared dialog, which is dismissed here once the
                // response arrives; it was shown with the loading message passed below.
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                OrgAndAct orgAndAct = null;
                try {
                    JSONObject object = new JSONObject(response);
                    // Two response shapes are accepted: the record wrapped in a "records" field,
                    // or the record as the whole body.
                    if (object.has("records")) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<OrgAndAct>() {
                        }.getType();
                        orgAndAct = gson.fromJson(object.getString("records"), type);
                    } else {
                        Gson gson = new Gson();
                        Type type = new TypeToken<OrgAndAct>() {
                        }.getType();
                        orgAndAct = gson.fromJson(response, type);
                    }

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If parsing threw above, orgAndAct is still null here and the card stays empty.
                if (orgAndAct == null) {
                    return;
                }
                who.setText(String.valueOf(orgAndAct.getCractName()));
                name.setText(orgAndAct.getCractName());
                // String.valueOf turns a null post into "null", so a missing post, a literal
                // "null" and an empty string all show the placeholder.
                if (String.valueOf(orgAndAct.getCractPost()).equals("null")) {
                    tvPost.setText("暂无职务");
                } else {
                    if (orgAndAct.getCractPost().equals("")) {
                        tvPost.setText("暂无职务");
                    } else {
                        tvPost.setText(String.valueOf(orgAndAct.getCractPost()));
                    }

                }
                // Shows the last two characters of the name as an avatar-style short name. For
                // example, a four-character name shows its final two, and a one-character name
                // shows itself. A null name becomes the four-character text "null" and shows "ll".
                nname.setText(String.valueOf(orgAndAct.getCractName()).substring(Math.max(0, String.valueOf(orgAndAct.getCractName()).length() - 2), String.valueOf(orgAndAct.getCractName()).length()));
                // String.valueOf makes these non-null after any successful load, even when the
                // record lacks a code or name. The talkcode != null check in onClick therefore
                // only guards the time before loading.
                talkcode = String.valueOf(orgAndAct.getCractCode());
                talkname = String.valueOf(orgAndAct.getCractName());
                // A missing mobile hides every mobile action (call, save, SMS), so the placeholder
                // text in phonenumber can never be dialed or texted.
                if (String.valueOf(orgAndAct.getCractMobile()).equals("") | String.valueOf(orgAndAct.getCractMobile()).equals("null")) {
                    phonenumber.setText("未填写");
                    calllo.setVisibility(View.GONE);
                    savetext.setVisibility(View.GONE);
                    saveimage.setVisibility(View.GONE);
                    sendmsglo.setVisibility(View.GONE);
                } else {
                    phonenumber.setText(orgAndAct.getCractMobile());
                }

                //办公短号  cractOfficeShort
                if (String.valueOf(orgAndAct.getCractOfficeShort()).equals("") | String.valueOf(orgAndAct.getCractOfficeShort()).equals("null") ) {
                    bgsdhlayout.setVisibility(View.GONE);
                }else {
                    tvOfficeDH.setText(orgAndAct.getCractOfficeShort());
                }
                // Only a null virtual number, or the literal "null", counts as missing. An empty
                // string is shown as it is and its call and copy rows stay visible.
                if (String.valueOf(orgAndAct.getCractVirtualNum()).equals("null")) {
                    shortnumber.setText("未填写");
                    callshortlo.setVisibility(View.GONE);
                    shortsendmsglo.setVisibility(View.GONE);
                } else {
                    shortnumber.setText(orgAndAct.getCractVirtualNum());
                }
                //cractOfficeNum
                if(null != orgAndAct.getCractOfficeNum() && !orgAndAct.getCractOfficeNum().equals("")){
                    tvOfficePhone.setText(orgAndAct.getCractOfficeNum());
                }else{
                    if (orgAndAct.FEW != null) {
                        if (orgAndAct.FEW == null | String.valueOf(orgAndAct.FEW.cractOfficePhone).equals("null") | String.valueOf(orgAndAct.FEW.cractOfficePhone).equals("")) {
                            tvOfficePhone.setText("未填写");
                            callofficelo.setVisibility(View.GONE);
                        } else {
                            tvOfficePhone.setText(orgAndAct.FEW.cractOfficePhone);
                        }
                    } else if(orgAndAct.getCractOfficeNum() == null || orgAndAct.getCractOfficeNum().equals("")){
                        tvOfficePhone.setText("未填写");
                        callofficelo.setVisibility(View.GONE);
                    }
                }
                // relevanceOrgPath is shown as the department. The department extra read in
                // onCreate is not used here.
                if (String.valueOf(orgAndAct.relevanceOrgPath).equals("null") | String.valueOf(orgAndAct.relevanceOrgPath).equals("")) {
                    department.setText("未填写");
                } else {
                    department.setText(orgAndAct.relevanceOrgPath);
                }
                // Only a null email is treated as missing, and that hides the mail action icon and
                // text.
                if (orgAndAct.getCractEmail() == null) {
                    mail.setText("未填写");
                    sendmessageimage.setVisibility(View.GONE);
                    sendmessagetext.setVisibility(View.GONE);
                } else {
                    mail.setText(orgAndAct.getCractEmail());
                }

                // Builds the compose preselection value as name, "&&&", then code. For example,
                // name A with code x gives "A&&&x". It stays null if either part is missing.
                if (orgAndAct.getCractName() != null && orgAndAct.getCractCode() != null) {
                    personName = String.valueOf(orgAndAct.getCractName()) + "&&&" + orgAndAct.getCractCode();
                }
            }
        }, "正在加载数据，请稍后...");
    }

    private String personName;

    public void chat() {
        Intent in = new Intent(TELCallActivity.this, ToChatActivity.class);
        in.putExtra("friendName1", talkcode + "@" + "gsqzf");
        in.putExtra("receiveName", talkname);
        startActivity(in);
    }

    @Override
    public void onClick(View v) {
        // The base class sees each click first, before the branches below.
        super.onClick(v);
        if (v.getId() == R.id.tvBack) {
            finish();
        } else if (v.getId() == R.id.calllo) {
            //拨打手机号码
            Intent intents = new Intent();
            intents.setAction(Intent.ACTION_DIAL);
            // ACTION_DIAL only opens the dialer with the number filled in. The number is whatever
            // text the view shows, which the callback has set.
            intents.setData(Uri.parse("tel:" + phonenumber.getText()));
            startActivity(intents);
        } else if (v.getId() == R.id.callofficelo) {
            //拨打办公号码
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // When the office phone shows the placeholder, callofficelo is hidden, so this branch
            // only sees a real number.
            intent.setData(Uri.parse("tel:" + tvOfficePhone.getText()));
            startActivity(intent);
        } else if (v.getId() == R.id.callshortlo) {
            //虚拟短号
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + shortnumber.getText()));
            startActivity(intent);
        } else if (v.getId() == R.id.callofficeshortlo) {
            //办公短号
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            // When tvOfficeDH has no number, its whole block is hidden, so this branch only sees a
            // real number.
            intent.setData(Uri.parse("tel:" + tvOfficeDH.getText()));
            startActivity(intent);
        } else if (v.getId() == R.id.ivRight) {
            // The right header button opens a chat with fixed identifiers, not with the person on
            // this card. onCreate hides that button.
            Intent in = new Intent(TELCallActivity.this, ToChatActivity.class);
            in.putExtra("friendName1", "demo-user" + "@" + "gsqzf");
            in.putExtra("receiveName", "示例测试");
            startActivity(in);
        } else if (v.getId() == R.id.btnSendMsg) {
            // With CONFIGCODE 10000, a compose view is opened with this person preselected via
            // personName. Other configurations open a chat instead, once the detail has loaded
            // the person's code.
            if (Api.CONFIGCODE == 10000) {
                // The person's personName goes into the inputSelectPeopleID parameter of the
                // action string. For example, "A&&&x" gives inputSelectPeopleID=A&&&x. If the
                // detail has not loaded, the text "null" is sent instead.
                String action = "openRSView('YHZXJLTT','撰写','inputSelectPeopleID=" + personName + "')";
                ActionUtil actionUtil = new ActionUtil(TELCallActivity.this);
                actionUtil.getConfigInfo(action, "");
            } else if (talkcode != null) {
                Intent in = new Intent(TELCallActivity.this, ToChatActivity.class);
                // Unlike chat(), this branch lowercases the code before adding the suffix. For
                // example, code AB12 gives ab12@gsqzf.
                in.putExtra("friendName1", talkcode.toLowerCase() + "@" + "gsqzf");
                in.putExtra("receiveName", talkname);
                startActivity(in);
            }

        } else if (v.getId() == R.id.sendmsglo) {
            //短信
            Intent intent = new Intent();
            // SENDTO with an smsto: URI opens a messaging app addressed to the displayed mobile
            // number. This row is hidden when the mobile is missing.
            intent.setAction(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + phonenumber.getText()));
            startActivity(intent);
        } else if (v.getId() == R.id.shortsendmsglo) {
            // The virtual short number row copies the number to the clipboard instead of sending a
            // message, and a toast confirms the copy.
            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // 将文本内容放到系统剪贴板里。
            cm.setText(shortnumber.getText());
            Toast.makeText(TELCallActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
        }
    }

}
