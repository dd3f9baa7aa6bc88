/*
 * Lets the user browse an organization tree level by level, search it, and pick several entries,
 * then hands the picks back to whoever opened it. onCreate reads the intent extras and seeds the
 * pick map orgMapAct, either from the static allmaps kept per inputTag or from a "names&&&ids"
 * string. It then loads the first level: updateContactsAndPeo builds a paged URL and
 * getListOrgAndAct fetches it. Each response either replaces the rows, pushing the old level and
 * its parent uuid onto listUitil for Back, or appends them when onLoadMore has set isloadmore.
 * Tapping an organization row drills down, and the selected button returns the picks as a result,
 * or as an ordered broadcast plus a result.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SelMuchAdapter;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.OrgAndAct;
import com.example.risenstapp.util.BackupTxt;
import com.example.risenstapp.util.ListUtil;
import com.example.risenstapp.util.MenuPopWindwUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;
import com.example.risenstapp.view.XListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class SelectMuchActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener,
        MenuPopWindwUtil.ChangeData {
    XListView lvContacts;
    /**
     * Rows on screen; the adapter is handed this same list, so Back refills it in place rather
     * than replacing it.
     */
    List<OrgAndAct> list;
    /**
     * Rows parsed from the latest response, before they are merged into or replace list.
     */
    List<OrgAndAct> list11;
    /**
     * Static, reassigned on each onCreate; its dispatchMessage handles the message codes 1 and 2.
     */
    public static UiHandler uiHandler;
    /**
     * Debounce timer for the search box; each keystroke cancels the pending search and schedules a
     * new one.
     */
    Timer searchtimer;
    EditText search;
    Button btn_selected;
    public static String Puuid = "";
    public static String Pname = "";
    ImageView iv_delete; // 清除图标
    public static Activity activity;
    public static Map<Integer, String> MapAct;
    public static SelMuchAdapter adapter;
    public HeadBar headBar;
    public String selectpart = "";
    /**
     * Stays "false" when the intent carries no selecttype extra.
     */
    public String selecttype = "false";
    String UserID = "";
    String UserName = "";
    String typeSelect = "";
    /**
     * Static, so it outlives this activity; it maps each inputTag to the picks last confirmed for
     * it, and is created only once per process.
     */
    public static Map<String, LinkedHashMap<String, OrgAndAct>> allmaps = null;

    String strWjkUuId = "";
    String wjkUrl = "";
    MenuPopWindwUtil menu;
    String inputTag = "";
    String elderdata = "";
    Intent sendIntent;
    Intent intent;
    /**
     * Current picks keyed by code; the insertion order of the LinkedHashMap sets the order of the
     * names and ids sent back.
     */
    public static LinkedHashMap<String, OrgAndAct> orgMapAct;
    String names = "";
    String ids = "";
    private ListUtil listUitil;
    /**
     * Page index for updateContactsAndPeo, whose page.start is currentPage * 150.
     */
    int currentPage = 0;
    /**
     * True only while a load-more request is in flight; it makes the response append to list
     * instead of replacing it.
     */
    boolean isloadmore = false;
    public String orgId;
    /**
     * Uuid of the level being shown; "" asks for the top level and is also used for search
     * results.
     */
    String parentUuid = "";
    /** The level on screen, kept in listUitil with its list when another list replaces it. */
    BackupTxt shown = new BackupTxt();
    String seniorSelectPeople = "";
    /**
     * Main-thread handler that onLoadMore posts to.
     */
    Handler mhandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_organ);
        menu = new MenuPopWindwUtil(this);
        menu.setChangeData(this);
        listUitil = new ListUtil();
        list = new ArrayList<OrgAndAct>();
        mhandler = new Handler();
        intent = this.getIntent();
        if (intent != null) {
            // Any of these extras may be null when the caller leaves them out.
            this.selectpart = intent.getStringExtra("selectpart");
            this.selecttype = intent.getStringExtra("selecttype") == null ? "false" : intent
                    .getStringExtra("selecttype");
            orgId = intent.getStringExtra("orgId");
            inputTag = intent.getStringExtra("inputTag");
            elderdata = intent.getStringExtra("actAndOrgInfo");
        }

        if (allmaps == null) {
            allmaps = new HashMap<String, LinkedHashMap<String, OrgAndAct>>();
        }
        orgMapAct = new LinkedHashMap<String, OrgAndAct>();
        // Picks saved for this inputTag win over elderdata, so reopening a field shows what was
        // confirmed last time.
        if (inputTag != null) {
            if (allmaps.containsKey(inputTag)) {
                orgMapAct = allmaps.get(inputTag);
            } else {
                if (elderdata != null) {
                    // String.split drops trailing empty strings, so "A&&&" splits into one part
                    // and leaves the map empty; "A,B&&&1,2" yields two entries keyed "1" and "2",
                    // named "A" and "B".
                    if (elderdata.split("&&&").length > 1) {
                        orgMapAct = new LinkedHashMap<String, OrgAndAct>();
                        names = elderdata.split("&&&")[0];
                        ids = elderdata.split("&&&")[1];
                        String[] split1 = names.split(",");
                        String[] split2 = ids.split(",");
                        // Names and ids are paired by index.
                        for (int i = 0; i < split2.length; i++) {
                            OrgAndAct model = new OrgAndAct();
                            model.setCractName(split1[i]);
                            model.setCractCode(split2[i]);
                            orgMapAct.put(split2[i], model);
                        }
                    }
                }
            }
        }
        Log.i("TEST", "selecttype________" + selecttype);
        uiHandler = new UiHandler();
        search = (EditText) findViewById(R.id.searched);
        // Keeps the keyboard hidden on entry, even though the search box is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (searchtimer != null) {
                    searchtimer.cancel();
                }
                searchtimer = new Timer();
                // The search runs 500 ms after the last change, on the Timer's background thread.
                searchtimer.schedule(new TimerTask() {
                    @Override
                    public void run() { // 根据输入框中的文字对联系人进行过滤
                        // Results replace the list, whatever was loaded before.
                        isloadmore = false;
                        // An empty box reloads the top level rather than sending an empty search.
                        if (search.getText().toString().equals("")) {
                            parentUuid = "";
                            updateContactsAndPeo("", 0);
                        } else {
                            // A search asks for at most 50 rows. That is fewer than the 150 that
                            // getListOrgAndAct needs to turn pull-to-load on, so a search of that
                            // size leaves pull-to-load off.
                            String urlStr = com.example.risenstapp.api.Api.PHONEBOOK;
                            if (Api.CONFIGCODE == 10002) {
                                urlStr += MyApplication.getUuid();
                            }
                            // Adds "&" only when the base URL doesn't already end in "?": "…?"
                            // becomes "…?parentUuid=", while "…?a=1" becomes "…?a=1&parentUuid=".
                            urlStr = urlStr
                                    + (urlStr.substring(urlStr.length() - 1, urlStr.length()).equals("?") ? "" : "&")
                                    + "parentUuid=" + "" + "&text=" + Uri.encode(search.getText().toString()) + "&page.start=0"
                                    + "&page.limit=50";
                            getListOrgAndAct(urlStr);
                        }
                    }
                }, 500);
            }
        });

        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_delete.setOnClickListener(this);


        headBar = (HeadBar) findViewById(R.id.HeadBra);
        headBar.setTitle("提交选人");
        headBar.setHeadBarOnclick(this);
        headBar.setBackIsHide(false);
        headBar.setRightIsHide(false);
        headBar.setTvRightText("已选");

        lvContacts = (XListView) findViewById(R.id.lv_Org);
        lvContacts.setXListViewListener(this);
        MapAct = new HashMap<Integer, String>();
        btn_selected = (Button) findViewById(R.id.btn_selected);
        btn_selected.setOnClickListener(this);
        lvContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.i("TEST", "进入下一界面");
                // Only rows with an organization uuid drill down; other rows are ignored here.
                OrgAndAct model = list.get(position); // 获取用户点击条目的对象
                // A new level starts from page 0 and replaces the rows.
                currentPage = 0;
                isloadmore = false;
                if (model.getCrorgUuid() != null) { // 是组织
                    parentUuid = model.getCrorgUuid();
                    updateContactsAndPeo(parentUuid, currentPage);
                }
            }

        });
        currentPage = 0;
        isloadmore = false;
        adapter = new SelMuchAdapter(this);
        // An orgId extra makes that organization the first level shown instead of the top.
        if (orgId != null) {
            parentUuid = orgId;
        }
        setListData();
        lvContacts.setAdapter(adapter); // 适配适配器
    }

    private void setListData() {
        // Each "@@@"-separated entry is "name&&&code&&&nodeType"; the code becomes both cractCode
        // and uuid. For example, "A&&&c1&&&t" gives a row named A with code and uuid c1.
        if (intent.hasExtra("seniorSelectPeople")) {
            String[] people = intent.getStringExtra("seniorSelectPeople").split("@@@");
            for (String str : people) {
                OrgAndAct model = new OrgAndAct();
                model.setCractName(str.split("&&&")[0]);
                model.setCractCode(str.split("&&&")[1]);
                model.setUuid(str.split("&&&")[1]);
                model.setCmmNodeType(str.split("&&&")[2]);
                list.add(model);
            }
            adapter.setList(list);  // 设置适配器数据
            adapter.notifyDataSetChanged();
            // These rows are fixed and no request is made, so pull-to-load stays off.
            lvContacts.setPullLoadEnable(false);
        } else {
            updateContactsAndPeo(parentUuid, currentPage);
        }
    }

    /**
     * 按父组织分页加载下级组织和人员
     *
     * @param parentUuid
     * @param begin
     */
    public void updateContactsAndPeo(String parentUuid, int begin) {
        // For example, updateContactsAndPeo("p1", 2) asks for parentUuid=p1 with page.start=300
        // and page.limit=150.
        String urlStr = com.example.risenstapp.api.Api.PHONEBOOK;
        if (Api.CONFIGCODE == 10002) {
            urlStr += MyApplication.getUuid();
        }
        // Pages hold 150 rows, and page.start is begin * 150.
        urlStr = urlStr
                + (urlStr.substring(urlStr.length() - 1, urlStr.length()).equals("?") ? "" : "&") + "parentUuid="
                + parentUuid + "&page.start=" + (begin * 150) + "&page.limit=150";
        getListOrgAndAct(urlStr);
    }

    public void getListOrgAndAct(String urlStr) {
        // StringRequestUtil runs the GET; its static dialog is dismissed here before the body is
        // parsed.
        new StringRequestUtil(this, urlStr, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (StringRequestUtil.dialog != null) {
                    StringRequestUtil.dialog.dismiss();
                }
                try {
                    // A body that is not a JSON array of OrgAndAct throws, which lands in the
                    // catch below.
                    list11 = new Gson().fromJson(response, new TypeToken<List<OrgAndAct>>() {
                    }.getType());
                    // Only a full page of 150 rows suggests more may follow, so only then is
                    // pull-to-load enabled.
                    if (list11.size() < 150) {
                        lvContacts.setPullLoadEnable(false);
                    } else {
                        lvContacts.setPullLoadEnable(true);
                    }
                    if (isloadmore) {
                        list.addAll(list11);
                    } else {
                        // Before the list is replaced, a non-empty current level is pushed to
                        // listUitil, with its parent uuid, so Back can return to it.
                        if (list.size() > 0) {
                            listUitil.addList(list);
                            listUitil.addbackupTxt(shown);
                        }
                        list = list11;
                        shown = new BackupTxt();
                        // The new level's record holds the parentUuid that was requested, so Back
                        // can restore it.
                        shown.setActAndOrgUuid(parentUuid);
                    }
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Tries to read the body as a JSON object with an actionErrors message. If
                    // that fails too, the error is only printed.
                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(SelectMuchActivity.this).create();
                        alertDialog.setTitle("提示");
                        alertDialog.setMessage(new JSONObject(response).getString("actionErrors"));
                        alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Clearing the search text fires the TextWatcher, which reloads
                                // the top level after 500 ms.
                                search.setText("");
                            }
                        });
                        alertDialog.show();
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Message 1 replaces the rows outright. Message 2 pushes the current list onto listUitil
     * without a BackupTxt, then appends or replaces as a response does.
     */
    public class UiHandler extends Handler {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    list = (List<OrgAndAct>) msg.obj;
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    Log.w("orm_con", list.toString());
                    break;
                case 2:
                    List<OrgAndAct> nlist = (List<OrgAndAct>) msg.obj;
                    listUitil.addList(list);
                    if (nlist.size() < 150) {
                        lvContacts.setPullLoadEnable(false);
                    } else {
                        lvContacts.setPullLoadEnable(true);
                    }
                    if (isloadmore) {
                        list.addAll(nlist);
                    } else {
                        list = nlist;
                    }

                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                    Log.w("orm_con", list.toString());
                    break;
                default:
                    break;
            }
        }
    }

    // 自定义PopupWindow中listiv中adapter回调函数
    @Override
    public void ChangeData() {
        adapter.notifyDataSetChanged();

    }

    public String callbackparem, jsname;

    @Override
    public void onClick(View v) {
        // Back first restores the previous level from listUitil, with its parent uuid and its
        // load-more state. The activity closes only when listUitil returns null.
        if (v.getId() == R.id.tvBack) {
            isloadmore = false;
            List<OrgAndAct> list01 = listUitil.getList();
            if (list01 != null) {
                shown = listUitil.getBackupTxt();
                parentUuid = shown.getActAndOrgUuid();
                // A restored level with a multiple of 150 rows may have more pages: 150 rows
                // enable pull-to-load, while 120 leave it off.
                lvContacts.setPullLoadEnable(list01.size() % 150 == 0);
                list.clear();
                list.addAll(list01);
                adapter.notifyDataSetChanged();
            } else {
                finish();
            }
        } else if (v.getId() == R.id.btn_selected) {
            // Without an inputTag, the codes are joined with "$" (c1 and c2 give "c1$c2") and
            // returned with result code 1000. With no picks, the result carries no intent.
            if (inputTag == null) {
                String g = "";
                if (orgMapAct.size() > 0) {
                    for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
                        OrgAndAct orgAndAct = entry.getValue();
                        if (g.equals("")) {
                            g = orgAndAct.getCractCode();
                        } else {
                            g += "$" + orgAndAct.getCractCode();
                        }
                    }
                    Intent intent2 = getIntent();
                    intent2.putExtra("cractCode", g);
                    setResult(1000, intent2);
                    finish();
                } else {
                    setResult(1000, null);
                    finish();
                }
            } else {
                // With an inputTag, names are joined with a full-width semicolon and ids with "@":
                // picks A/1 and B/2 give "A；B&&&1@2". This is sent as an ordered broadcast limited
                // to this package and also set as result 666.
                String name = "";
                String id = "";
                if (orgMapAct.size() > 0) {
                    for (Map.Entry<String, OrgAndAct> entry : orgMapAct.entrySet()) {
                        OrgAndAct orgAndAct = entry.getValue();
                        typeSelect = "person";
                        if (name.equals("")) {
                            name = orgAndAct.getCractName();
                        } else {
                            name = name + "；" + orgAndAct.getCractName();
                        }
                        if (id.equals("")) {
                            id = orgAndAct.getCractCode();
                        } else {
                            id = id + "@" + orgAndAct.getCractCode();
                        }
                    }
                    String info = name + "&&&" + id;
                    sendIntent = new Intent();
                    sendIntent.setAction("com.jsr");
                    sendIntent.setPackage(getPackageName());
                    sendIntent.putExtra("data", info);
                    sendIntent.putExtra("inputTag", inputTag);
                    sendOrderedBroadcast(sendIntent, null);
                    setResult(666, sendIntent);
                    finish();
                } else {
                    sendIntent = new Intent();
                    sendIntent.setAction("com.jsr");
                    sendIntent.setPackage(getPackageName());
                    // No picks sends "&&&", with empty names and ids.
                    sendIntent.putExtra("data", "&&&");
                    sendIntent.putExtra("inputTag", inputTag);
                    sendOrderedBroadcast(sendIntent, null);
                    setResult(666, sendIntent);
                    finish();
                }
                // finish() only schedules closing, so this still runs and stores the picks for the
                // next time this inputTag is opened.
                allmaps.put(inputTag, orgMapAct); // 已选
            }
            // onCreate always builds a new map, so clearing the static here does not affect the
            // next launch.
            orgMapAct = null;
        } else if (v.getId() == R.id.ivRight) {
            // Shows the current picks in a popup, which reports changes back through ChangeData.
            menu.show(orgMapAct, adapter);
        } else if (v.getId() == R.id.iv_delete) { // 清除搜索框中的内容
            isloadmore = false;
            // Clearing the text fires the TextWatcher, which reloads the top level.
            search.setText("");
        }
    }

    /**
     * Stops the list's refresh and load-more indicators; onLoadMore calls it right after sending
     * the request, before any response.
     */
    private void onLoad() {
        lvContacts.stopRefresh();
        lvContacts.stopLoadMore();
        lvContacts.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page number and isloadmore are set before the request, so the response
                // appends to the list instead of replacing it. The next page follows the full
                // pages the list on screen holds.
                currentPage = list.size() / 150;
                isloadmore = true;
                updateContactsAndPeo(parentUuid, currentPage);
                onLoad();
            }
        }, 0);
    }

}
