/*
 * Turns action strings from a view configuration, such as openRSView('id',org,'k=v'), into Android
 * operations. These include starting activities from a template-id table, opening web pages or the
 * browser, posting form data with Volley, dialing, texting, scanning QR codes and passing app
 * actions to DownloadApp. setOnclick picks a branch by the first keyword the string contains, and
 * subTxt and subTxtArray cut the argument list out of the parentheses. getConfigInfo first
 * resolves the view configuration, from the MyApplication cache or the server, then calls
 * setOnclick with its menus, raw JSON and template id. One shared instance comes from newInstance
 * and is rebound to the calling activity each time; many branches cast that activity to
 * BaseActivity.
 */
package com.example.risenstapp.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.activity.AppCenterActivity;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.CreateQRCodeActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.GPSSignInActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.MeetingActivity;
import com.example.risenstapp.activity.PhoneBookDetailActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.SearchFileActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.TabLayoutActivity;
import com.example.risenstapp.activity.TableActivity;
import com.example.risenstapp.activity.TableDetailActivity;
import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.HeadMenusModel;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionUtil {
    /**
     * Activity the actions start intents from, finish or toast on; newInstance overwrites it on
     * every call.
     */
    Activity mContext;
    /**
     * Last configuration parsed by getConfigInfo, from either the cache or the server response.
     */
    ConfigModel flcModel;
    /**
     * Must be set by the caller before an openView action; while it is null, openView only shows a
     * toast and starts nothing.
     */
    public String dataUrl;
    /**
     * Created once in the constructor with the activity passed at that time; rebinding mContext in
     * newInstance does not replace it.
     */
    DownloadApp da;
    /**
     * Shared instance, created by the first newInstance call.
     */
    public static ActionUtil actionUtil;
    /**
     * Maps a template id to the activity class that shows it; filled by configMapClass.
     */
    Map<String, Class> clsMap;
    /**
     * Receives reloadRSView action strings and dates picked in the openRSDateView selector; both
     * are skipped while it is null.
     */
    ChangeActivityData changeActivityData;
    public ActionUtil(Activity mContext) {
        this.mContext = mContext;
        da = new DownloadApp(mContext);
        configMapClass();
    }

    /**
     * Returns the shared instance, creating it on first use, and in both paths points mContext at
     * the given activity so later actions run against the newest caller.
     */
    public static ActionUtil newInstance(Activity mContext) {
        if (actionUtil == null) {
            actionUtil = new ActionUtil(mContext);
            actionUtil.mContext = mContext;
            return actionUtil;
        }
        actionUtil.mContext = mContext;
        return actionUtil;
    }


    /**
     * Ids absent from the table and FT_IM_001, which maps to null, both make get return null, and
     * setOnclick treats that as an unsupported page.
     */
    private void configMapClass() {
        clsMap = new HashMap<String, Class>();
        clsMap.put("NT_APP_001", HomePageActivity.class); // 首页
        clsMap.put("LT_APP_001", AppCenterActivity.class); // 应用中心page app
        clsMap.put("GPS_APP_001", GPSSignInActivity.class); // GPS考勤page app
        clsMap.put("LT_STR_001", FromListActivity.class); //一级表单页面
        clsMap.put("FT_STR_001", FromActivity.class); //单条表单模板
        clsMap.put("FTD_STR_001", FromActivity.class); //单条表单模板
        clsMap.put("LTST_STR_001", SecondFromListActivity.class);//二级表单列表
        clsMap.put("FT_TAB_001", TabLayoutActivity.class); //更多页面 tabhost
        clsMap.put("LTSH_STR_001", SearchFileActivity.class); //搜索文件页面
        clsMap.put("LT_MTR_001", MeetingActivity.class); //会议室申请 一级页面
        clsMap.put("LT_ADDRESS_001", AddressListActivity.class); //有层级结构的通讯录
        clsMap.put("TABLT_STR_001", TableActivity.class); //表格信息列表
        clsMap.put("TABLT_MOR_001", TableDetailActivity.class); //表格信息详情

        clsMap.put("FT_PBK_001", PhoneBookListActivity.class); // 通讯录
        clsMap.put("FT_PBKD_001", PhoneBookDetailActivity.class); // 联系人详情

        clsMap.put("FT_IM_001", null); //聊天页面
    }

    private Class getClsMapValue(String key) {
        return clsMap.get(key);
    }

    public void setChangeActivityData(
            ChangeActivityData changeActivityData) {
        this.changeActivityData = changeActivityData;
    }

    /**
     * Shortcut with an empty item id, no menus, an empty config and an empty template id; an
     * openRSView action through it always ends at the unsupported-page toast, because the empty id
     * is not a clsMap key.
     */
    public void setOnclick(String txt) {
        setOnclick(txt, "", null, "", "");
    }


    /**
     * Dispatches an action string. Branches are tried in the order written using contains, so the
     * first keyword found anywhere in txt decides the action. onclickItemId, menusModel,
     * configInfo and vTempId are the clicked item's id, the header menus, the raw view
     * configuration JSON and the template id; each branch uses only some of them. Results come
     * back under request code 1.
     */
    public void setOnclick(final String txt, String onclickItemId,
                           HeadMenusModel menusModel, String configInfo, String vTempId) {
        // 开启界面
        if (txt == null || txt.equals(""))
            return;

        if (txt.contains("openRSView")) {
            // Spaces are stripped so an id written with blanks still matches a clsMap key.
            vTempId = vTempId.replaceAll(" ", "");
            // 聊天模板和未登记的模板没有对应的界面
            if (getClsMapValue(vTempId) == null) {
                Toast.makeText(mContext, "暂不支持该页面!", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(mContext, getClsMapValue(vTempId));
            // param gets the whole argument text; for openRSView('A',o1,'k1=v1') it is
            // 'A',o1,'k1=v1' with the quotes kept.
            intent.putExtra("param", subTxt(txt));
            intent.putExtra("onclickItemId", onclickItemId);
            // openRSView('模板id',orgUuid,'key1={上个页面传递过来的key的值}',...)
            String[] strings = subTxtArray(txt);
            Log.d("debug", txt);
            // Index 0 is the template id and index 1 is orgUuid, which is sent only when at least
            // one key=value pair follows. Each pair becomes an extra: 'k1=v1','k2=' gives k1=v1
            // and an empty k2, because split drops the trailing empty piece, and 'k=a=b' keeps
            // only a.
            if (strings.length > 2) {
                intent.putExtra("orgUuid", strings[1]);
            }
            for (int i = 2; i < strings.length; i++) {
                String key = strings[i].split("=")[0];
                intent.putExtra(key, strings[i].split("=").length > 1 ? strings[i].split("=")[1]
                        : "");
            }
            // The same raw configuration is passed under both model and RSUIViewVD_ID.
            intent.putExtra("model", configInfo);
            intent.putExtra("RSUIViewVD_ID", configInfo);
            // After the launch, the template id in strings[0] is logged through saveLogInfo.
            mContext.startActivityForResult(intent, 1);
            ((BaseActivity) mContext).saveLogInfo(strings[0]);
        } else if (txt.contains("openView")) {
            // openView ignores its arguments and opens PushFromActivity with the configuration and
            // the dataUrl field.
            Intent intent = new Intent(mContext, PushFromActivity.class);
            intent.putExtra("model", configInfo);
            if (dataUrl == null)
                Toast.makeText(mContext, "推送消息的接口Url拼接错误", Toast.LENGTH_SHORT)
                        .show();
            else {
                intent.putExtra("dataUrl", dataUrl);
                mContext.startActivityForResult(intent, 1);

            }
        } else if (txt.contains("openWebView")) {
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("model", configInfo);
            // Arguments are (title, url): index 1 becomes the url and index 0 the title, both
            // expanded by getHttpUrl with quotes removed. An empty title falls back to
            // onclickItemId, and at least two arguments are needed.
            intent.putExtra("url", ((BaseActivity) mContext)
                    .getHttpUrl(subTxtArray(txt)[1]).replaceAll("'", ""));
            if (((BaseActivity) mContext).getHttpUrl(subTxtArray(txt)[0])
                    .replaceAll("'", "").equals("")) {
                intent.putExtra("title", onclickItemId);
            } else {
                intent.putExtra("title", ((BaseActivity) mContext)
                        .getHttpUrl(subTxtArray(txt)[0]).replaceAll("'", ""));
            }
            mContext.startActivity(intent);
            // 记录日志
            ((BaseActivity) mContext).saveLogInfo(subTxtArray(txt)[0]);
        } else if (txt.contains("openRSBrowser")) {// 直接在手机上调用浏览器访问
            // The first argument is opened as a URI with ACTION_VIEW, outside this app.
            Uri uri = Uri.parse(subTxtArray(txt)[0]);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(intent);
        } else if (txt.contains("close")) {
            // System.exit ends the whole process, not just this activity.
            mContext.finish();
            System.exit(0);
        } else if (txt.contains("return()")) {
            // Only the current activity is finished.
            mContext.finish();
        } else if (txt.contains("showMenu")) {
            // showMenu点击后弹出的数据
            if (menusModel != null && menusModel.topRightMenu != null
                    && menusModel.topRightMenu.items != null) {
                // Shows the top-right menu items; nothing happens when any link of the menu chain
                // is null.
                MenuPopWindwUtil menu = new MenuPopWindwUtil(mContext);
                menu.show(menusModel.topRightMenu.items, onclickItemId);

            }
        } else if (txt.contains("reloadRSView")) {
            // The whole action string, not just its arguments, is handed to the listener.
            if (changeActivityData != null)
                changeActivityData.changeData(txt);
        } else if (txt.contains("openRSDateView")) {
            // Here configInfo holds the default date, expected as yyyy-MM-dd, because timeSelected
            // appends 00:00 before parsing.
            timeSelected(configInfo);
        } else if (txt.contains("openQRCodeView")) { //打开二维码头部为蓝色还是红色
            Intent intent = new Intent(mContext, TCMipcaActivityCapture.class);
            // Header colour for the scanner: red when Api.CONFIGCODE equals 10019, otherwise the
            // literal string null.
            if (Api.CONFIGCODE == 10019)
                intent.putExtra("headbar", "red");
            else
                intent.putExtra("headbar", "null");
            // 用户信息在扫码前替换，扫到的内容原样带回，不再替换
            intent.putExtra("action", ((BaseActivity) mContext).getHttpUrl(txt));
            // The whole action string, after getHttpUrl, is sent as the action extra.
            mContext.startActivityForResult(intent, 1);
        } else if (txt.contains("actionServer")) {
            // Arguments are (type, url, key=value, ...). type picks the follow-up on success, url
            // is expanded by getHttpUrl, and the pairs become POST form fields; fewer than two
            // arguments means nothing is sent.
            final String[] urlArrary = subTxtArray(txt);
            if (urlArrary.length >= 2) {
                // The progress dialog is dismissed in both the response listener and the error
                // listener.
                final ProgressDialog dialog = new ProgressDialog(mContext);
                dialog.setMessage("正在提交数据,请稍候...");
                dialog.show();
                String url = urlArrary[1];
                url = ((BaseActivity) mContext).getHttpUrl(url);
                Log.e("- -", "actionServer------" + url);
                // A new request queue is created for each submission.
                RequestQueue requestQueue = Volley.newRequestQueue(mContext);
                StringRequest stringRequest = new StringRequest(Request.Method.POST,
                        url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("debug", "response -> " + response);
                        dialog.dismiss();
                        // Success is judged by text alone: the body must contain true and must not
                        // contain html, so an HTML error page never counts as success.
                        boolean isSuccess = response.contains("true");
                        //用&，两个条件都会执行
                        if (!response.contains("html") & isSuccess) {
                            try {
                                // A msg field that is present and non-empty becomes the toast,
                                // otherwise a generic success text. A body that is not JSON shows
                                // a failure dialog but still runs the follow-up below.
                                JSONObject object = NBSJSONObjectInstrumentation.init(response);
                                if (object.has("msg")
                                        && !object.get("msg").equals("")) {
                                    ((BaseActivity) mContext).toast(object
                                            .get("msg").toString());
                                } else {
                                    ((BaseActivity) mContext).toast("操作成功");

                                }
                            } catch (JSONException e) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                builder.setTitle("提示").setMessage("操作失败")
                                        .setNegativeButton("确定", null).show();
                            }

                            // Follow-up by type: update and attachment close the page, listdelete
                            // and isread broadcast refresh with their type, sign broadcasts
                            // com.closethis and closes the page, and update2 broadcasts
                            // com.updatemsg. Any other type does nothing more.
                            if (urlArrary[0].equals("update")) {
                                mContext.finish();
                            }
                            else if (urlArrary[0].equals("listdelete")) {
                                Intent intent = new Intent("refresh");
                                intent.putExtra("isSuccess", true);
                                intent.putExtra("type", "listdelete");
                                mContext.sendBroadcast(intent);
                            }
                            else if (urlArrary[0].equals("isread")) {
                                Intent intent = new Intent("refresh");
                                intent.putExtra("isSuccess", true);
                                intent.putExtra("type", "isread");
                                mContext.sendBroadcast(intent);
                            }
                            // 添加考勤关闭页面
                            else if (urlArrary[0].equals("sign")) {
                                mContext.sendBroadcast(new Intent("com.closethis"));
                                mContext.finish();
                            }
                            // 回复提醒
                            else if (urlArrary[0].equals("update2")) {
                                mContext.sendBroadcast(new Intent("com.updatemsg"));
                            } else if (urlArrary[0].equals("attachment")) {
                                mContext.finish();
                            }

                        } else {
                            try {
                                // On failure, a non-empty msg is shown in a dialog; a missing or
                                // empty msg, or a non-JSON body, gives a short failure toast
                                // instead.
                                JSONObject object = NBSJSONObjectInstrumentation.init(response);
                                if (object.has("msg")
                                        && !object.get("msg").equals("")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setTitle("提示").setMessage(object.get("msg").toString())
                                            .setNegativeButton("确定", null).show();

                                } else {
                                    ((BaseActivity) mContext).toast("操作失败");
                                }
                            } catch (JSONException e) {
                                ((BaseActivity) mContext).toast("操作失败");
                            }
                        }

                    }
                }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Network and server errors, timeouts included, dismiss the dialog
                                // and show a failure toast.
                                dialog.dismiss();
                                Log.e("debug", error.getMessage(), error);
                                ((BaseActivity) mContext).toast("提交失败");
                            }
                        }) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> map = new HashMap<String, String>();
                        for (int i = 2; i < urlArrary.length; i++) {
                            String key = urlArrary[i].split("=")[0];
                            String value = (urlArrary[i].split("=").length > 1 ? urlArrary[i].split("=")[1]
                                    : "");
                            if (value.contains("[this.itemId]")) {
                                value = value.replace("[this.itemId]", onclickItemId);
                            }
                            value = ((BaseActivity) mContext).getHttpUrl(value);
                            try {
                                value = URLEncoder.encode(value, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            map.put(key, value);
                        }
                        Log.e("SubmitMap", map.toString());
                        return map;
                    }
                };
                // Sets a 50000 ms timeout with Volley's default retry count and backoff
                // multiplier.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000,
                        DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                requestQueue.add(stringRequest);

            }
            // 删除APP
        } else if (txt.contains("deleteAPP")) {
            String[] urlArrary = subTxtArray(txt);
            // Index 2 is passed on in both calls. When index 3 exists and holds key=value, its
            // value is prefixed with package: as the package name; otherwise null is passed. At
            // least three arguments are needed.
            if (urlArrary.length > 3 && urlArrary[3].contains("=")) {
                da.delete("package:" + urlArrary[3].split("=")[1],
                        urlArrary[2]);
            } else
                da.delete(null, urlArrary[2]);
        } else if (txt.contains("openApp")) {// 直接打开手机上安装的APP
            String[] urlArrary = subTxtArray(txt);

            // Needs three arguments: the first is passed as is and logged, while the second and
            // third must be key=value and only their values are passed.
            da.startApp(urlArrary[0], urlArrary[1].split("=")[1],
                    urlArrary[2].split("=")[1]);
            ((BaseActivity) mContext).saveLogInfo(urlArrary[0]);
        } else if (txt.contains("addAPP")) {
            String[] urlArrary = subTxtArray(txt);
            // 有packagename
            if (urlArrary.length > 3 && urlArrary[3].contains("=")) {
                da.downFile(urlArrary[0], "package:"
                        + urlArrary[3].split("=")[1], configInfo,
                        urlArrary[2]);
            } else
                da.downFile(urlArrary[0], null, configInfo,
                        urlArrary[2]);
        } else if (txt.contains("openPeopleView")) {
            // Opens the person picker with fixed settings: addressSelect 1, addressUnique 0 and
            // the other extras empty.
            Intent intent = new Intent(mContext, SelectActivity.class);
            intent.putExtra("addressBook", "");//组织树结构
            intent.putExtra("addressSelect", "1");
            intent.putExtra("addressTop", "");
            intent.putExtra("addressUnique", "0");
            intent.putExtra("actAndOrgInfo", "");
            mContext.startActivityForResult(intent, 1);

        } else if (txt.contains("openCallView")) {
            // The first argument must pass StringUtil.isMobileNum; the number is then put in the
            // dialer, not called.
            String phone = subTxtArray(txt)[0];
            if (StringUtil.isMobileNum(phone))
                call(phone, mContext);
            else
                ((BaseActivity) mContext).toast("号码不合法");

            // 发送短信
        } else if (txt.contains("openSMSView")) {
            // Same check as openCallView; the SMS app opens addressed to that number with an empty
            // body.
            String phone = subTxtArray(txt)[0];
            if (StringUtil.isMobileNum(phone))
                sms(phone, mContext);
            else
                ((BaseActivity) mContext).toast("号码不合法");
        } else if (txt.contains("createQRCode")) {// 生成二维码

            Intent intent = new Intent(mContext, CreateQRCodeActivity.class);
            // The item id comes from the current activity's own launch intent, not from the
            // onclickItemId parameter.
            intent.putExtra("itemId", mContext.getIntent().getStringExtra("onclickItemId"));
            mContext.startActivityForResult(intent, 1);

        }
    }

    /**
     * 截取括符中的字符串
     */
    public String subTxt(String txt) {
        String str = "";
        if (txt.equals("")) {
            Toast.makeText(mContext, "数据传输错误!", Toast.LENGTH_SHORT).show();
            return str;
        }
        // Takes everything between the first ( and the last ), so openRSView('A',o1) gives 'A',o1
        // with the quotes kept. An empty txt only toasts and returns an empty string.
        int start = txt.indexOf("(") + 1;
        int end = txt.lastIndexOf(")");
        str = txt.substring(start, end);
        return str;
    }

    /**
     * 拆分括符中的字符串成数组
     */
    public String[] subTxtArray(String txt) {
        String[] array = "".split(",");

        // Empty input, and null or the text null through String.valueOf, only toast and return the
        // default array.
        if ((String.valueOf(txt).equals("") | String.valueOf(txt).equals("null"))) {
            Toast.makeText(mContext, "数据传输错误!", Toast.LENGTH_SHORT).show();
            return array;
        }
        // With a comma present, quotes are stripped and the argument list is split on every comma,
        // including commas inside values: openRSView('A',o1,'k=v') gives [A, o1, k=v]. Without a
        // comma, the single argument comes back as a one-element array, because the ], separator
        // cannot occur.
        if (txt.indexOf(",") != -1) {
            txt = txt.replaceAll("'", "");
            array = txt.substring(txt.indexOf("(") + 1, txt.lastIndexOf(")"))
                    .split(",");
        } else {
            return subTxt(txt.replaceAll("'", "")).split("],");
        }
        return array;
    }

    /**
     * 当json是一个字符串时获取存到shared中的模板。 若为 ''则请求服务器下载
     *
     * @param action action
     */
    public void getConfigInfo(final String action, final String onclickItemId) {
        // The first argument is the view design id. A cached configuration for it is parsed into
        // flcModel and passed to setOnclick along with its menus and template id.
        if (subTxtArray(action).length == 0)
            return;
        if (!MyApplication.getRsViewVD(subTxtArray(action)[0])
                .equals("")) {
            String strConfig = MyApplication
                    .getRsViewVD(subTxtArray(action)[0]);
            Gson gson = new Gson();
            flcModel = NBSGsonInstrumentation.fromJson(gson, strConfig, ConfigModel.class);
            setOnclick(action, onclickItemId,
                    flcModel.viewDesign.menus,
                    MyApplication.getRsViewVD(subTxtArray(action)[0]),
                    flcModel.viewTemplate.id);
        } else {
            // With no cached entry, the configuration is fetched from Api.INDEXCONFIG with vduuid
            // set to that id. A response that parses to null or lacks an id only toasts; otherwise
            // it is cached under its id and the action is dispatched.
            if (!subTxtArray(action)[0].equals("")) {
                String url = Api.INDEXCONFIG + "?" + "vduuid="
                        + subTxtArray(action)[0];
                new StringRequestUtil(mContext, url,
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                Gson gson = new Gson();
                                flcModel = NBSGsonInstrumentation.fromJson(gson, response,
                                        ConfigModel.class);
                                if (flcModel == null) {
                                    Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT)
                                            .show();
                                } else if (flcModel.id == null) {
                                    Toast.makeText(mContext, "数据读取失败!", Toast.LENGTH_SHORT)
                                            .show();
                                } else {
                                    MyApplication.setIndexRsViewVD_ID(
                                            flcModel.id, response);
                                    setOnclick(action, onclickItemId,
                                            flcModel.viewDesign.menus,
                                            response,
                                            flcModel.viewTemplate.id
                                    );
                                }

                            }
                        });
            }
        }
    }

    /**
     * Opens a date-only picker limited to the range given in the call, and sends the chosen time
     * to changeActivityData when one is set. The default time is applied after show, parsed from
     * the given date plus 00:00 in yyyy-MM-dd HH:mm form.
     */
    private void timeSelected(String time) {
        TimeSelector timeSelector = new TimeSelector(mContext,
                new TimeSelector.ResultHandler() {
                    @Override
                    public void handle(String time) {
                        if (changeActivityData != null) {
                            changeActivityData.changeData(time);
                        }
                    }
                }, "2013-01-01 01:01", "2099-12-31 23:59");
        timeSelector.setMode(TimeSelector.MODE.YMD);
        timeSelector.show();
        timeSelector.setDefaultTime(TimeUtile.getsimpleDateForString(time
                + " 00:00", "yyyy-MM-dd HH:mm"));
    }

    /**
     * Callback for screens that reload from an action string or a picked date.
     */
    public interface ChangeActivityData {
        public void changeData(String txt);
    }

    public void phoneAction(String phoneType, String tel, String tencentid, String personName) {
        Intent intent = new Intent();
        if (phoneType.equals("@Telephone")) {
            Uri data = Uri.parse("tel:" + tel);
            intent = new Intent(Intent.ACTION_CALL, data);
        } else if (phoneType.equals("@Sms")) {
            Uri data = Uri.parse("smsto:" + tel);
            intent = new Intent(Intent.ACTION_SENDTO, data);
        } else if (phoneType.equals("@@Im")) {

            intent = new Intent(mContext, ToChatActivity.class);
            intent.putExtra("friendName1", tencentid);
            intent.putExtra("receiveName", personName);
        }
        mContext.startActivity(intent);
    }

    /**
     * 通过包名来打开程序
     */
    @SuppressLint("NewApi")
    private void doStartApplicationWithPackageName(String packagename) {

        // 通过包名获取此APP详细信息，包括Activities、services、versioncode、name等等
        PackageInfo packageinfo = null;
        // A package that is not installed is logged, and the method returns without starting
        // anything.
        try {
            packageinfo = mContext.getPackageManager().getPackageInfo(
                    packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageinfo == null) {
            return;
        }

        // 创建一个类别为CATEGORY_LAUNCHER的该包名的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        // Limits the launcher query to this package's entry activities.
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(packageinfo.packageName);

        // 通过getPackageManager()的queryIntentActivities方法遍历
        List<ResolveInfo> resolveinfoList = mContext.getPackageManager()
                .queryIntentActivities(resolveIntent, 0);

        // The first launcher activity found is started through an explicit component built from
        // its package and class name.
        ResolveInfo resolveinfo = resolveinfoList.iterator().next();
        if (resolveinfo != null) {
            // packagename = 参数packname
            String packageName = resolveinfo.activityInfo.packageName;
            // 这个就是我们要找的该APP的LAUNCHER的Activity[组织形式：packagename.mainActivityname]
            String className = resolveinfo.activityInfo.name;
            // LAUNCHER Intent
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            // 设置ComponentName参数1:packagename参数2:MainActivity路径
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            mContext.startActivity(intent);
        }
    }

    /**
     * 打电话
     */
    public static void call(String phone, Context context) {
        // DIAL only fills in the dialer; the user still has to start the call.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + phone));
        context.startActivity(intent);
    }

    /**
     * 发送短信
     */
    public static void sms(String phone, Context context) {
        // smsto opens a messaging app addressed to phone, with an empty sms_body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
        intent.putExtra("sms_body", ""); //短信内容
        context.startActivity(intent);
    }
}
