/*
 * Home screen that reads a URL-encoded JSON page configuration from its launch intent, fetches
 * index data from the URL that configuration names, and builds a bottom navigation bar whose taps
 * swap fragments into R.id.layout_content. onCreate runs in a fixed order: the contacts copy
 * service, the update check, setup of the fixed tabs and the fragment map, then
 * configThisActivity, which parses the static model and starts the request. The response handler
 * fills the static indexDataModel, rebuilds the footer through setHomePagerNavButtons and
 * configFootMenus, and shows the first fragment. Returning from a child activity fetches the data
 * again unless a MyCenter button is active. A "close" broadcast finishes the activity, and back
 * must be pressed twice within two seconds to exit.
 */
package com.example.risenstapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.fragment.ApplicationFragment;
import com.example.risenstapp.fragment.ApplicationTwoFragment;
import com.example.risenstapp.fragment.MessageFragment;
import com.example.risenstapp.fragment.MyCenterFragment;
import com.example.risenstapp.fragment.NewsTabFragment;
import com.example.risenstapp.fragment.PhoneBookFragment;
import com.example.risenstapp.fragment.UserFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.UpdataVersion;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.utils.ContactsSqliteCopyService;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 首页
 */
public class HomePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recreated as an empty HashMap in every onCreate, replacing whatever instance a previous
     * creation left in this public static field.
     */
    public static Map<String, Integer> ids;
    /**
     * Fragments looked up by key when switching content: fixed names such as "messageFragment" are
     * put in init, while Application01 buttons are stored under their full onClick string. A key
     * must be put before it is looked up, or replace receives null.
     */
    Map<String, Fragment> mapFragment;
    private LinearLayout layout_content;
    private RelativeLayout layout_message;
    private RelativeLayout layout_application;
    private RelativeLayout layout_phoneBook;
    private RelativeLayout layout_user;
    private MessageFragment messageFragment;
    private ApplicationFragment applicationFragment;
    private ApplicationTwoFragment applicationTwoFragment;
    private NewsTabFragment newsTabFragment;
    private MyCenterFragment myCenterFragment;
    private PhoneBookFragment phoneBookFragment;
    private UserFragment userFragment;
    /**
     * Support fragment manager taken in init; every content switch in this class is a transaction
     * that replaces R.id.layout_content and commits with commitAllowingStateLoss.
     */
    private FragmentManager fragmentManager;

    /**
     * 当前选中的底部按钮
     */
    private int state = 0;
    /**
     * 底部按钮的选中，未选中的图标
     */
    private int[][] array = new int[4][2];

    /**
     * Icon and label of the fixed tab that is highlighted now. init seeds them with the message or
     * the application tab, and setItemChange resets them to the unselected look before moving the
     * highlight.
     */
    ImageView ivHistSelected;
    TextView tvHistSelected;

    public static int count = 0;
    public static boolean isNewDialogShow;
    /**
     * -1 means no newer version is known; onRestart runs the update check again only when the
     * value differs from -1.
     */
    public static double newVersion = -1;

    /**
     * Parsed page configuration, null until configThisActivity decodes the intent extra. onClick,
     * configFootMenus, the response handler and onActivityResult all dereference it, so they
     * depend on that parse having run.
     */
    public static ConfigModel model;
    public static IndexDataModel indexDataModel;
    /**
     * Collections.synchronizedList makes each single call synchronized; iterating it still needs a
     * manual lock on the list itself.
     */
    public static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());//图片列表

    /**
     * Supplies the window width that configFootMenus divides evenly among the footer buttons.
     */
    WindowsManagerUtil windowsManagerUtil;
    ActionUtil actionUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init, because init calls findViewById, and init must
        // come before configThisActivity, which uses headBar and the fragments that init creates.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_homepage);
        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);
        Intent intent = new Intent(this, ContactsSqliteCopyService.class);
        // Started on every creation of the activity, not only the first.
        startService(intent);//复制通讯录DBHelper到指定目录下
        ids = new HashMap<String, Integer>();
        appUpdate();//应用自动更新
        initArray();//底部按钮的选中 未选中的图标集合赋值
        init();//底部按钮赋值
        // Only starts the request; the fragment shown first and the footer are set later, when the
        // response listener runs.
        configThisActivity();
        CloseActivityBroadCast broadcast = new CloseActivityBroadCast();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("close");
        // Listens only for the "close" action; CloseActivityBroadCast finishes the activity when
        // it arrives.
        registerReceiver(broadcast, intentFilter);
        // Defaults to refreshing, so onActivityResult fetches the data again unless a MyCenter
        // button sets this to true.
        notRefresh = false;
    }

    /**
     * 应用自动更新
     */
    private void appUpdate() {
        // In debug builds no update check runs at all. Otherwise each known Api.CONFIGCODE selects
        // one identifier passed to UpdataVersion.getVerCode, and a code that matches no branch
        // starts no check.
        if (!MyApplication.isDebug) {
            UpdataVersion uv = new UpdataVersion();
            if (Api.CONFIGCODE == 10001) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_gs");
            } else if (Api.CONFIGCODE == 10003) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ywj");
            } else if (Api.CONFIGCODE == 10000) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yh");
            } else if (Api.CONFIGCODE == 10004) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_spb");
            } else if (Api.CONFIGCODE == 10008) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ykjw");
            } else if (Api.CONFIGCODE == 10002) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yy");
            } else if (Api.CONFIGCODE == 10006) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_wy");
            } else if (Api.CONFIGCODE == 10005) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_la");
            } else if (Api.CONFIGCODE == 10007) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_xs");
            } else if (Api.CONFIGCODE == 10010) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yw");
            } else if (Api.CONFIGCODE == 10012) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ykgd");
            } else if (Api.CONFIGCODE == 10014) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jg");
            } else if (Api.CONFIGCODE == 10015) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_xh");
            } else if (Api.CONFIGCODE == 10016) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_lx");
            } else if (Api.CONFIGCODE == 10017) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_lajtj");
            } else if (Api.CONFIGCODE == 10018) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_fy");
            } else if (Api.CONFIGCODE == 10019) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_gsdj");
            } else if (Api.CONFIGCODE == 10020) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jd");
            } else if (Api.CONFIGCODE == 10013) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_ca");
            } else if (Api.CONFIGCODE == 10021) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_lxgtj");
            } else if (Api.CONFIGCODE == 10022) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_jc");
            } else if (Api.CONFIGCODE == 10023) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_xn");
            } else if (Api.CONFIGCODE == 10025) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_hzjtj");
            } else if (Api.CONFIGCODE == 10024) {
                uv.getVerCode(HomePageActivity.this, "risen_stapp_yhjk");
            }
        }

    }

    HeadBar headBar;
    RelativeLayout rlContent;
    private LinearLayout llFootView;

    @Override
    protected void onRestart() {
        super.onRestart();
        // The update check runs again on restart only when a version value has been set, meaning
        // it is no longer -1.
        if (newVersion != -1) {
            appUpdate();
        }
        if (headBar.getTitle().equals("我的应用")) {
        }
    }

    /**
     * 底部按钮的选中 未选中的图标集合赋值
     */
    private void initArray() {
        // The row index is the tab index that onClick passes to setItemChange: 0 message, 1
        // application, 2 phone book, 3 user. Column 0 holds the selected icon and column 1 the
        // unselected one.
        array[0] = new int[]{R.drawable.icon_selectedmessage, R.drawable.icon_unmessage};
        array[1] = new int[]{R.drawable.icon_selectedmyappclicion, R.drawable.icon_unmyappclicion};
        array[2] = new int[]{R.drawable.icon_selectedtxl, R.drawable.icon_untxl};
        array[3] = new int[]{R.drawable.icon_selectedmy, R.drawable.icon_unmy};
    }

    /**
     * 底部按钮点击
     */
    private void init() {
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        layout_content = (LinearLayout) findViewById(R.id.layout_content);
        layout_message = (RelativeLayout) findViewById(R.id.layout_message);
        layout_application = (RelativeLayout) findViewById(R.id.layout_application);
        layout_phoneBook = (RelativeLayout) findViewById(R.id.layout_phonebook);
        layout_user = (RelativeLayout) findViewById(R.id.layout_user);
        llFootView = (LinearLayout) findViewById(R.id.llFootView);

        headBar = (HeadBar) findViewById(R.id.headBar);
        headBar.setTitle("我的应用");

        // With CONFIGZWTCODE 10000 the message tab starts selected, otherwise the application tab
        // does; these are the views that setItemChange resets first.
        if (Api.CONFIGZWTCODE == 10000) {
            tvHistSelected = (TextView) findViewById(R.id.tv_message);
            ivHistSelected = (ImageView) findViewById(R.id.iv_message);
        } else {
            tvHistSelected = (TextView) findViewById(R.id.tv_application);
            ivHistSelected = (ImageView) findViewById(R.id.iv_application);
        }

        // All four fixed tabs route to this activity's onClick.
        layout_message.setOnClickListener(this);
        layout_application.setOnClickListener(this);
        layout_phoneBook.setOnClickListener(this);
        layout_user.setOnClickListener(this);

        mapFragment = new HashMap<String, Fragment>();
        messageFragment = new MessageFragment();
        // The user name is attached as an argument before the fragment is ever added, because
        // setArguments may only be called on a fragment that is not yet attached.
        Bundle bundle = new Bundle();
        bundle.putString("name", MyApplication.getName());
        messageFragment.setArguments(bundle);

        applicationFragment = new ApplicationFragment();
        applicationTwoFragment = new ApplicationTwoFragment();
        phoneBookFragment = new PhoneBookFragment();
        userFragment = new UserFragment();

        // These keys must match the strings used by onClick, viewAddFragment and the response
        // handler.
        mapFragment.put("messageFragment", messageFragment);
        mapFragment.put("applicationFragment", applicationFragment);
        mapFragment.put("applicationTwoFragment", applicationTwoFragment);
        mapFragment.put("phoneBookFragment", phoneBookFragment);
        mapFragment.put("userFragment", userFragment);

        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.commitAllowingStateLoss();
        // Matches the seed choice above: without code 10000 the message tab is hidden and the
        // application tab starts selected.
        if (Api.CONFIGZWTCODE != 10000) {
            layout_message.setVisibility(View.GONE);
        }
    }

    /**
     * 底部按钮的点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // One transaction per click. Each tab branch replaces the content and commits it, while
        // the two header-button branches leave the transaction unused.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (v.getId() == R.id.layout_message) {
            transaction.replace(R.id.layout_content, mapFragment.get("messageFragment"));
            setItemChange(0, v);
            headBar.setTitle("消息");
            transaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.layout_application) {
            // Template id "NT_APP_001" selects ApplicationFragment; any other id selects
            // ApplicationTwoFragment.
            if (model.viewTemplate.id.equals("NT_APP_001")) {
                transaction.replace(R.id.layout_content, mapFragment.get("applicationFragment"));
            } else {
                transaction.replace(R.id.layout_content, mapFragment.get("applicationTwoFragment"));
            }
            setItemChange(1, v);
            headBar.setTitle("我的应用");
            transaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.layout_phonebook) {
            setItemChange(2, v);
            headBar.setTitle("通讯录");
            String item3 = StringUtil.getString(model.viewDesign.bottom.navButtons.item3);
            // Arguments are set only when item3 contains "openRSView", and only while the fragment
            // is not shown: setArguments on an active Fragment throws IllegalStateException, and a
            // shown one already has them.
            if (item3.contains("openRSView") && !mapFragment.get("phoneBookFragment").isAdded()) {
                Bundle bundle = new Bundle();
                bundle.putString("item3", item3);
                mapFragment.get("phoneBookFragment").setArguments(bundle);
            }
            transaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
            transaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.layout_user) {
            transaction.replace(R.id.layout_content, mapFragment.get("userFragment"));
            setItemChange(3, v);
            headBar.setTitle("个人中心");
            transaction.commitAllowingStateLoss();
        } else if (v.getId() == R.id.tvBack) {
            // Header buttons pass their configured onClick, caption, the menu list and the
            // template id to ActionUtil, which carries out the action.
            actionUtil.setOnclick(model.viewDesign.top.leftButton.onClick, model.viewDesign.top.leftButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        } else if (v.getId() == R.id.ivRight) {
            actionUtil.setOnclick(model.viewDesign.top.rightButton.onClick, model.viewDesign.top.rightButton.caption, model.viewDesign.menus, "", model.viewTemplate.id);
        }
    }

    /**
     * 底部按钮的选中
     *
     * @param i    0-3
     * @param view
     */
    private void setItemChange(int i, View view) {
        // The tab view must be a RelativeLayout with the ImageView at child 0 and the TextView at
        // child 1, or the casts throw ClassCastException.
        RelativeLayout rl = (RelativeLayout) view;
        if (tvHistSelected != null)
            tvHistSelected.setTextColor(getResources().getColor(R.color.txtunselectedcolor));
        tvHistSelected = (TextView) rl.getChildAt(1);
        ((TextView) rl.getChildAt(1)).setTextColor(getResources().getColor(R.color.txtheadcolor));
        // No icon has been seeded yet, so only the new icon is set to its selected image.
        if (ivHistSelected == null) {
            ivHistSelected = (ImageView) rl.getChildAt(0);
            ivHistSelected.setImageResource(array[i][0]);
        } else {
            // Example: with state 1 (application) and a tap on the phone book (i = 2), the old
            // icon gets array[1][1], the new icon gets array[2][0], and state becomes 2. state
            // must still hold the previous tab here, which is why it is updated last.
            ivHistSelected.setImageResource(array[state][1]);
            ivHistSelected = (ImageView) rl.getChildAt(0);
            ivHistSelected.setImageResource(array[i][0]);
        }
        state = i;
    }

    /**
     * 配置页面
     */
    private void configThisActivity() {
        Intent intent = getIntent();
        if (intent.hasExtra("RSUIViewVD_ID")) {
            String json = null;
            if (intent.hasExtra("RSUIViewVD_ID")) {
                // The extra holds URL-encoded JSON; it is decoded as UTF-8 (for example "%7B"
                // becomes "{" and "+" becomes a space) before Gson parses it. If decoding throws,
                // the stack trace is printed and the undecoded string is parsed instead.
                json = intent.getStringExtra("RSUIViewVD_ID");
            } else {
                json = getRsViewVD("RSUIViewVD_ID");
            }
            try {
                json = URLDecoder.decode(json, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Gson gson = new Gson();
            model = gson.fromJson(json, ConfigModel.class);
            // The header's click listener is this activity, so its back and right buttons reach
            // the tvBack and ivRight branches of onClick.
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick(this);
            headBar.setTopInfo(model.viewDesign.top);
            headBar.setHeadBarOnclick(this);
            // isUpdate is false on this first load, so the response shows the initial fragment
            // rather than refreshing one.
            getMyApplicationData(model.viewData.ds_Main.url, false);//我的应用
        } else {
            Toast.makeText(this, "配置信息读取错误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 选中每个节点点击碎片添加布局
     */
    private void configFootMenus() {
        // The footer is hidden only when the config has no bottom section and the selected tab is
        // not 0; a configured bottomMenus.navButtons list then makes it visible again and rebuilds
        // it.
        if (model.viewDesign.bottom != null || state == 0) {

        } else {
            llFootView.setVisibility(View.GONE);
        }
        if (model.viewDesign.bottomMenus == null || model.viewDesign.bottomMenus.navButtons == null) {

        } else {
            llFootView.setVisibility(View.VISIBLE);
            // Cleared first because this method runs on every data refresh, and it would otherwise
            // append a second set of buttons.
            llFootView.removeAllViews();
            List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons = model.viewDesign.bottomMenus.navButtons;
            for (int i = 0; i < navButtons.size(); i++) {
                ConfigModel.ViewDesign.BottomMenus.NavButtons navButtonsM = navButtons.get(i);
                View view;
                // menusType "0" uses the layout with a title text; any other value uses the layout
                // without one. The tv_message null checks here and in viewFootOnclick cover
                // layouts that lack that view.
                if (navButtonsM.menusType.equals("0")) {
                    view = getLayoutInflater().inflate(R.layout.view_footview_item, null);
                    // Each button gets an equal share of the window width; for example, 1080 px
                    // across 4 buttons gives 270 px each. An empty list skips the loop, so the
                    // division never sees zero.
                    view.setLayoutParams(new RelativeLayout.LayoutParams(windowsManagerUtil.getWindowsWidth() / navButtons.size(), RelativeLayout.LayoutParams.MATCH_PARENT));
                    ((TextView) view.findViewById(R.id.tv_message)).setText(navButtonsM.title);
                    llFootView.addView(view);
                    // Called after addView, because viewFootOnclick styles the buttons by walking
                    // llFootView's current children.
                    viewFootConfig(view, i, navButtons);
                } else {
                    view = getLayoutInflater().inflate(R.layout.view_footviewnotitle_item, null);
                    view.setLayoutParams(new RelativeLayout.LayoutParams(windowsManagerUtil.getWindowsWidth() / navButtons.size(), RelativeLayout.LayoutParams.MATCH_PARENT));
                    llFootView.addView(view);
                    viewFootConfig(view, i, navButtons);
                }
                // The first button's fragment is shown at once. The text colours set here are
                // resource defaults, applied after viewFootConfig has styled the buttons added so
                // far.
                if (i == 0) {
                    viewAddFragment(navButtonsM);
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_message);
                    if (tvTitle != null)
                        tvTitle.setTextColor(getResources().getColor(R.color.txtheadcolor));
                } else {
                    TextView tvTitle = (TextView) view.findViewById(R.id.tv_message);
                    if (tvTitle != null)
                        tvTitle.setTextColor(getResources().getColor(R.color.txtunselectedcolor));
                }
            }
        }
    }

    /**
     * 加载布局 设置点击事件 默认加载第一个点击事件<br/>
     * 引用自 {@link HomePageActivity#configFootMenus() }
     *
     * @param view
     * @param i
     * @param navButtons
     */
    private void viewFootConfig(final View view, final int i, final List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtons) {
        // When called from configFootMenus, i is always below the list size, so each call restyles
        // all buttons added so far with button 0 selected. The listener then restyles with the
        // tapped button selected and switches to its fragment.
        if (i < navButtons.size()) {
            viewFootOnclick(0, navButtons);
        }
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                viewFootOnclick(i, navButtons);
                viewAddFragment(navButtons.get(i));
            }
        });
    }

    /**
     * Set by viewAddFragment from the onClick string of the button tapped last; while it is true,
     * onActivityResult skips the data refresh.
     */
    boolean notRefresh;

    /**
     * 底部按钮 对应fragment 切换 NextActivity
     *
     * @param navButtons
     */
    private void viewAddFragment(ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons) {
        // notRefresh depends only on whether the string contains "MyCenter", whatever branch runs
        // below. The branches test substrings in order and the first match wins, so a string
        // containing both "Application01" and "MyCenter" shows the Application01 fragment.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (navButtons.onClick.contains("MyCenter")) {
            notRefresh = true;
        } else {
            notRefresh = false;
        }

        if (navButtons.onClick.contains("openQRCodeView")) {
            actionUtil.setOnclick(navButtons.onClick, "", null, "", "");
        } else if (navButtons.onClick.contains("addRsView")) {
            if (navButtons.onClick.contains("Application01")) {
                // A new fragment is built on every tap and stored under the full onClick string,
                // replacing the previous one under that key.
                mapFragment.put(navButtons.onClick, ApplicationFragment.newInstance(navButtons.onClick));
                transaction.replace(R.id.layout_content, mapFragment.get(navButtons.onClick));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("Application02")) {
                transaction.replace(R.id.layout_content, mapFragment.get("applicationTwoFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("Application03")) {
                // Created only once and reused after that, so a later button with a different
                // onClick string still shows the instance built from the first string. The
                // MyCenter branch below works the same way.
                if (newsTabFragment == null) {
                    newsTabFragment = NewsTabFragment.newInstance(navButtons.onClick);
                    mapFragment.put("newsTabFragment", newsTabFragment);
                }
                transaction.replace(R.id.layout_content, mapFragment.get("newsTabFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("Application04")) {
            } else if (navButtons.onClick.contains("MyCenter")) {
                if (myCenterFragment == null) {
                    myCenterFragment = new MyCenterFragment(navButtons.onClick);
                    mapFragment.put("myCenterFragment", myCenterFragment);
                }
                transaction.replace(R.id.layout_content, mapFragment.get("myCenterFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("IM")) {
                transaction.replace(R.id.layout_content, mapFragment.get("messageFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else if (navButtons.onClick.contains("PhoneBook")) {
                transaction.replace(R.id.layout_content, mapFragment.get("phoneBookFragment"));
                headBar.setTitle(navButtons.title);
                transaction.commitAllowingStateLoss();
            } else {
                // An addRsView target that matches no branch shows a toast and returns before
                // subTxt runs.
                toast("未找到该应用");
                return;
            }
            // Runs for every addRsView branch that matched.
            actionUtil.subTxt(navButtons.onClick);
        } else {
            toast("onclick配置错误");
        }
    }

    /**
     * 底部按钮 选中/未选中的文字颜色与图标配置, iconType 1-网络url 其他为本地图标
     *
     * @param selectedItem        0-size
     * @param navButtonList
     */
    private void viewFootOnclick(final int selectedItem, List<ConfigModel.ViewDesign.BottomMenus.NavButtons> navButtonList) {
        // Walks the footer's children and reads navButtonList at the same index, so the list needs
        // at least as many entries as llFootView has children. Unselected buttons use fontColor: a
        // blank value or the literal "null" falls back to the resource colour, and anything else
        // goes to Color.parseColor, which throws IllegalArgumentException on a malformed value.
        for (int i = 0; i < llFootView.getChildCount(); i++) {
            ConfigModel.ViewDesign.BottomMenus.NavButtons navButtons = navButtonList.get(i);
            if (i != selectedItem) {
                TextView tvTitle = (TextView) llFootView.getChildAt(i).findViewById(R.id.tv_message);
                if (tvTitle != null) {
                    if (StringUtil.getString(navButtons.fontColor).trim().equals("") | StringUtil.getString(navButtons.fontColor).trim().equals("null")) {
                        tvTitle.setTextColor(getResources().getColor(R.color.txtunselectedcolor));
                    } else {
                        tvTitle.setTextColor(Color.parseColor(StringUtil.getString(navButtons.fontColor)));
                    }

                    // iconType "1" loads iconUrl over the network with ImageLoader. Any other
                    // value treats iconUrl as a key that IndexDictionaries.getMapV maps to a local
                    // drawable id. The icon update sits inside the tvTitle null check, so buttons
                    // without a title keep their icon here.
                    if (StringUtil.getString(navButtons.iconType).equals("1")) {// url
                        if (navButtons.iconUrl.equals("") | navButtons.iconUrl.equals("null")) {
                            toast("图片路径配置错误");
                        } else {
                            ImageLoader.getInstance().displayImage(StringUtil.getString(navButtons.iconUrl), (ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message));
                        }
                    } else {
                        ((ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message)).setImageResource(new IndexDictionaries().getMapV(StringUtil.getString(navButtons.iconUrl)));
                    }
                }
            } else {
                // The selected button follows the same rules, using fontSelectedColor and
                // iconSelectedUrl.
                TextView tvTitle = (TextView) llFootView.getChildAt(i).findViewById(R.id.tv_message);
                if (tvTitle != null) {
                    if (StringUtil.getString(navButtons.fontSelectedColor).trim().equals("") | StringUtil.getString(navButtons.fontSelectedColor).trim().equals("null")) {
                        tvTitle.setTextColor(getResources().getColor(R.color.txtheadcolor));
                    } else {
                        tvTitle.setTextColor(Color.parseColor(StringUtil.getString(navButtons.fontSelectedColor)));
                    }

                    if (StringUtil.getString(navButtons.iconType).equals("1")) {// url
                        if (StringUtil.getString(navButtons.iconSelectedUrl).equals("") | StringUtil.getString(navButtons.iconSelectedUrl).equals("null")) {
                            toast("图片路径配置错误");
                        } else {
                            ImageLoader.getInstance().displayImage(StringUtil.getString(navButtons.iconSelectedUrl), (ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message));
                        }
                    } else {
                        ((ImageView) llFootView.getChildAt(i).findViewById(R.id.iv_message)).setImageResource(new IndexDictionaries().getMapV(navButtons.iconSelectedUrl));
                    }
                }
            }
        }
    }

    /**
     * 获取首页数据并配置底部按钮<br/>
     * 引用自 {@link HomePageActivity#configThisActivity()}
     *
     * @param viewData
     * @param isUpdate 当前请求是否为刷新
     */
    private void getMyApplicationData(String viewData, final boolean isUpdate) {
        // StringRequestUtil sends the request with the given loading message. Volley delivers
        // onResponse on the main thread, so the UI calls in the handler run there.
        String url = getHttpUrl(viewData);
        new StringRequestUtil(HomePageActivity.this, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d("response", s);
                rlContent.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                try {
                    Gson gson = new Gson();
                    // An exception anywhere in this block, including a Gson parse failure, is
                    // caught below, and the only result is a toast.
                    indexDataModel = gson.fromJson(s, IndexDataModel.class);
                    setHomePagerNavButtons();
                    // A refresh (isUpdate true) with template "NT_APP_001" reinitialises the
                    // existing ApplicationFragment in place. With any other template it builds a
                    // fresh ApplicationTwoFragment, puts it under the same map key and shows it.
                    if (isUpdate) {// 解析当前IndexDataModel 刷新 Fragment 默认ApplicationFragment
                        if (model.viewTemplate.id.equals("NT_APP_001")) {
                            applicationFragment.init();
                        } else {
                            applicationTwoFragment = new ApplicationTwoFragment();
                            mapFragment.put("applicationTwoFragment", applicationTwoFragment);
                            transaction.replace(R.id.layout_content, mapFragment.get("applicationTwoFragment"));
                            transaction.commitAllowingStateLoss();
                        }
                    } else {
                        // On the first load, code 10000 shows the message fragment. Otherwise the
                        // message tab is hidden, the seeded application tab is drawn as selected,
                        // and the template picks the application fragment.
                        if (Api.CONFIGZWTCODE == 10000) {
                            transaction.replace(R.id.layout_content, messageFragment);
                            headBar.setTitle("消息");
                        } else {
                            layout_message.setVisibility(View.GONE);
                            tvHistSelected.setTextColor(getResources().getColor(R.color.txtheadcolor));
                            ivHistSelected.setImageResource(R.drawable.icon_selectedmyappclicion);
                            if (model.viewTemplate.id.equals("NT_APP_001")) {
                                transaction.replace(R.id.layout_content, applicationFragment);
                            } else {
                                transaction.replace(R.id.layout_content, applicationTwoFragment);
                            }
                        }
                        transaction.commitAllowingStateLoss();
                    }
                    // A static dialog shared through StringRequestUtil; it is dismissed only on
                    // this success path.
                    if (StringRequestUtil.dialog != null) {
                        StringRequestUtil.dialog.dismiss();
                    }
                } catch (Exception e) {
                    toast("数据转换错误");
                }
            }
        }, "正在加载数据,请稍候...");
    }

    /**
     * 刷新底部按钮事件
     */
    public void setHomePagerNavButtons() {
        if (indexDataModel.navButtons != null) {
            // The configured bottom menu list is emptied and refilled from the index data, so the
            // server's buttons replace the configured ones. If indexDataModel.navButtons is null,
            // the configured buttons are kept; a config without the section gets one.
            if (model.viewDesign.bottomMenus == null) {
                // BottomMenus is an inner class of ViewDesign, so it needs an enclosing instance,
                // which is why the qualified new syntax is used.
                model.viewDesign.bottomMenus = model.viewDesign.new BottomMenus();
                model.viewDesign.bottomMenus.navButtons = new ArrayList<ConfigModel.ViewDesign.BottomMenus.NavButtons>();
            }
            // Entries are copied in server order, so any duplicates in the response stay as they
            // are.
            model.viewDesign.bottomMenus.navButtons.clear();
            for (ConfigModel.ViewDesign.BottomMenus.NavButtons b : indexDataModel.navButtons) {
                model.viewDesign.bottomMenus.navButtons.add(b);
            }
        }
        // Runs even when the server sent no buttons, in which case the configured buttons are laid
        // out again.
        configFootMenus();
    }

    boolean isExit = false;

    @Override
    public void onBackPressed() {
        exitBy2Click();
    }

    /**
     * 双击退出函数
     */
    @Override
    public void exitBy2Click() {
        // Example: a press at 0 s shows the toast and arms the flag; a second press at 1.5 s
        // exits, while one at 2.5 s only shows the toast again. Each first press creates a new
        // Timer, and its task clears the flag after 2000 ms on the Timer's own thread.
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态

        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data is fetched again with isUpdate true, so the current application fragment is
        // refreshed rather than the first fragment shown again.
        if (!notRefresh)
            getMyApplicationData(model.viewData.ds_Main.url, true);//我的应用
    }

    /**
     * 接收广播关闭HomePageActivity
     */
    class CloseActivityBroadCast extends TCComActivity.Broadcast {
        /**
         * The receiver is registered in onCreate with a filter for "close" only; this check still
         * guards against any other action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            if (intent.getAction().equals("close")) {
                finish();
            }
        }
    }

}
