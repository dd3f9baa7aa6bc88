/*
 * Shows a page of tabs built from a ConfigModel passed as JSON in the "model" intent extra. The
 * page config fills the head bar, and its formView.tabLayout list becomes a row of tab views. The
 * first tab's content loads while the row is built. Tapping a tab moves the highlight to it and
 * loads its content. getConfigInfo turns a tab's onClick action into a second ConfigModel, taken
 * from the application cache or fetched over the network, and replaces rlContent with one of four
 * fragments chosen by that config's template id. vBottomFgx and selectTvTitle always point at the
 * selected tab's underline and title, so the next tap can clear them. init must run before
 * addHeadMenus, which uses hsv and fills rlContent.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.fragment.MeetingFragment;
import com.example.risenstapp.fragment.TabFragment;
import com.example.risenstapp.fragment.TabIMFragment;
import com.example.risenstapp.fragment.TabListFragment;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;

import java.util.List;

public class TabLayoutActivity extends BaseActivity{

    /**
     * Page config parsed in onCreate, used by the head bar, the tab list and the head-bar click
     * handling.
     */
    ConfigModel configModel;
    /**
     * Config of the tab content loaded most recently, overwritten by each getConfigInfo call.
     */
    ConfigModel flcModel;
    //顶部状态栏
    HeadBar headBar;
    //菜单列表
    LinearLayout llHeadMenus;
    HorizontalScrollView hsv;
    //内容
    RelativeLayout rlContent;

    /**
     * Supplies the screen width used to size each tab.
     */
    WindowsManagerUtil windowsManagerUtil;

    /**
     * Underline view of the selected tab, hidden when another tab is chosen.
     */
    View vBottomFgx;
    /**
     * Title of the selected tab, painted colorPrimary while selected and black once deselected.
     */
    TextView selectTvTitle;

    ActionUtil actionUtil;

    /**
     * Kept so onClick can read the "onclickItemId" extra.
     */
    Intent intent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tablayout);

        windowsManagerUtil = new WindowsManagerUtil(this);
        actionUtil = new ActionUtil(this);
        intent = getIntent();
        // Parsing this extra yields the page config, which the following steps rely on.
        String json = intent.getStringExtra("model");
        Gson gson = new Gson();
        configModel = gson.fromJson(json, ConfigModel.class);
        init();
        addHeadMenus();
    }

    private void init() {
        headBar = (HeadBar) findViewById(R.id.headBar);
        llHeadMenus = (LinearLayout) findViewById(R.id.llHeadMenus);
        rlContent = (RelativeLayout) findViewById(R.id.rlContent);
        hsv = (HorizontalScrollView) findViewById(R.id.hsv);

        headBar.setTopInfo(configModel.viewDesign.top);
        headBar.setHeadBarOnclick(this);
    }

    /**
     * Each entry becomes one tab, and the first entry is selected and loaded at once. Widths: with
     * more than four tabs each is a quarter of the screen, so the row scrolls (1080 px wide, 6
     * tabs gives 270 px each, 1620 px in all). With 2 to 4 tabs they split the width (3 tabs gives
     * 360 px each). A single tab hides the scroll row, and its width stays at the initial 10.
     */
    private void addHeadMenus() {
        final List<ConfigModel.ViewDesign.Body.FormView.TabLayout> tabLayout = configModel.viewDesign.body.formView.tabLayout;
        //布局
        for(int i=0 ;i<tabLayout.size() ; i++){
            View tabView = getLayoutInflater().inflate(R.layout.view_tab_item, null);
            // The width of 10 is a placeholder that the branches below replace, except when there
            // is a single tab.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(10, RelativeLayout.LayoutParams.MATCH_PARENT);

            if(tabLayout.size() > 4){
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / 4;
            }else if(tabLayout.size() == 1){
                hsv.setVisibility(View.GONE);
            }else{
                layoutParams.width = windowsManagerUtil.getWindowsWidth() / tabLayout.size();
            }

            TextView tvTitle = (TextView) tabView.findViewById(R.id.tvTitle);
            View vBottom = tabView.findViewById(R.id.vBottom);

            // The first tab becomes the selection before any listener exists, and its action is
            // loaded here, so the page opens with content.
            if(i == 0){
                vBottomFgx = vBottom;
                selectTvTitle = tvTitle;
                vBottom.setVisibility(View.VISIBLE);
                getConfigInfo(tabLayout.get(i).onClick);
                tvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
            }else{
                vBottom.setVisibility(View.GONE);
            }

            tvTitle.setText(tabLayout.get(i).title);

            tabView.setLayoutParams(layoutParams);
            llHeadMenus.addView(tabView);

            // Copies the loop index so the anonymous listener can capture it.
            final int finalI = i;
            tabView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Clears the previous selection before marking the tapped view. Tapping the
                    // selected tab again reselects it and reloads its content.
                    vBottomFgx.setVisibility(View.GONE);
                    v.findViewById(R.id.vBottom).setVisibility(View.VISIBLE);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.black));
                    selectTvTitle = (TextView) v.findViewById(R.id.tvTitle);
                    selectTvTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
                    vBottomFgx = v.findViewById(R.id.vBottom);

                    getConfigInfo(tabLayout.get(finalI).onClick);
                }
           });
        }
    }

    //详情配置表
    public void getConfigInfo(String action){
        // Only element 0 of the split action is used here, as the config id for both the cache
        // lookup and the request. An action that splits into nothing loads nothing.
        String [] actions = actionUtil.subTxtArray(action);
        if(actions.length ==0){
            return ;
        }
        // The cache is looked up by the id from the action. An empty result counts as not cached
        // and goes to the network.
        if(MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]).equals("")){
            //本地没有配置表 从网络上加载
            if(!actionUtil.subTxtArray(action)[0].equals(""))
            {
                // The id is passed as the vduuid query parameter of Api.INDEXCONFIG.
                String url = Api.INDEXCONFIG + "?vduuid="+actionUtil.subTxtArray(action)[0];
                new StringRequestUtil(this, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        // A response that parses to null, or to a config without an id, only shows
                        // a toast and leaves the current content in place.
                        flcModel = gson.fromJson(response, ConfigModel.class);
                        if (flcModel == null) {
                            Toast.makeText(TabLayoutActivity.this, "数据读取失败!", Toast.LENGTH_SHORT).show();
                        } else {
                            if (flcModel.id == null) {
                                Toast.makeText(TabLayoutActivity.this, "数据读取失败!", Toast.LENGTH_SHORT).show();
                            } else {
                                //设置缓存
                                MyApplication.setIndexRsViewVD_ID(flcModel.id, response);
                                // The page was closed before the answer came: there is no tab to show.
                                if (isFinishing()) {
                                    return;
                                }
                                // Template id, with spaces removed, picks the fragment: form
                                // templates, list, meeting, and any other id falls back to the IM
                                // fragment. The same mapping is repeated for the cached path
                                // below, so both must change together. The answer may come after
                                // the page has stopped, so it commits allowing state loss.
                                if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_STR_001") |
                                        flcModel.viewTemplate.id.replaceAll(" ", "").equals("FTD_STR_001")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, TabFragment.newInstance(response)).commitAllowingStateLoss();
                                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_STR_001")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, TabListFragment.newInstance(response)).commitAllowingStateLoss();
                                } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_MTR_001")) {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, MeetingFragment.newInstance(response)).commitAllowingStateLoss();
                                } else {
                                    getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, TabIMFragment.newInstance(response)).commitAllowingStateLoss();
                                }
                            }
                        }
                    }
                });
            }
        }else{
            //本地有 从本地取
            String local = MyApplication.getRsViewVD(actionUtil.subTxtArray(action)[0]);
            Gson gson = new Gson();
            flcModel = gson.fromJson(local, ConfigModel.class);
            if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("FT_STR_001")|flcModel.viewTemplate.id.replaceAll(" ", "").equals("FTD_STR_001")) {
                // Plain commit is used here, because this path runs synchronously from onCreate or
                // a tab tap. The network path uses commitAllowingStateLoss instead.
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, TabFragment.newInstance(local)).commit();
            } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_STR_001")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, TabListFragment.newInstance(local)).commit();
            } else if (flcModel.viewTemplate.id.replaceAll(" ", "").equals("LT_MTR_001")) {
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, MeetingFragment.newInstance(local)).commit();
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.rlContent, TabIMFragment.newInstance(local)).commit();
            }
        }
    }


    /**
     * The back view runs the left button's action with its caption. The right view sends actions
     * containing "openRSView(" to ActionUtil.getConfigInfo and all other actions to setOnclick,
     * and both carry the "onclickItemId" extra.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvBack){
            actionUtil.setOnclick(configModel.viewDesign.top.leftButton.onClick, configModel.viewDesign.top.leftButton.caption, configModel.viewDesign.menus, "", configModel.viewTemplate.id);
        }else if (v.getId() == R.id.ivRight){
            if (configModel.viewDesign.top.rightButton.onClick.contains("openRSView(")){
                actionUtil.getConfigInfo(configModel.viewDesign.top.rightButton.onClick, intent.getStringExtra("onclickItemId"));
            }else {
                actionUtil.setOnclick(configModel.viewDesign.top.rightButton.onClick, intent.getStringExtra("onclickItemId"), configModel.viewDesign.menus, "", configModel.viewTemplate.id);
            }
        }
    }
}
