/*
 * Shows attachment images in a swipeable pager. It fetches JSON from the "pictureURL" extra,
 * collects one image path per entry of records.list, and hands the list to SamplePagerAdapter. A
 * "current/total" counter is refreshed on every page change. Without the extra no request is made
 * and the counter keeps its layout text. The head bar's back button finishes the activity.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.example.risenstapp.R;
import com.example.risenstapp.adapter.SamplePagerAdapter;
import com.example.risenstapp.util.StringRequestUtil;
import com.example.risenstapp.view.HeadBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScanPicActivity extends BaseActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private TextView tv_page;

    /**
     * Shared with the pager adapter; paths are appended in the response callback, and the
     * counter's total is its size.
     */
    private List<String> picturepath;

    private String mFrom;
    private HeadBar headBar;
    private SamplePagerAdapter adapter;
    /**
     * 1-based page number for the counter. onPageSelected sets it to position + 1, so position 0
     * shows "1/n".
     */
    private int selectedPageNo = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        picturepath = new ArrayList<String>();
        init();
        getData();
    }

    /**
     * @describe init views
     */
    private void init() {
        mViewPager = (ViewPager) findViewById(R.id.Layout_Login1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPageNo = position + 1;
                tv_page.setText(selectedPageNo + "/" + picturepath.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        headBar = (HeadBar) findViewById(R.id.HeadBra);
        headBar.setRightIsHide(true);
        headBar.setTitle("附件预览");
        headBar.setBackIsHide(false);
        headBar.setHeadBarOnclick(this);

        tv_page = (TextView) findViewById(R.id.tv_page);

    }

    private void getData() {
        String uri = getIntent().getStringExtra("pictureURL");
        if (uri != null) {
            new StringRequestUtil(this, uri, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if(StringRequestUtil.dialog!=null){
                        StringRequestUtil.dialog.dismiss();
                    }
                    try{
                        Log.d("response",response);
                        JSONObject temp=new JSONObject(response);
                        if(temp.has("records")){
                            // records is a string holding JSON, so it is parsed a second time.
                            // Each entry of its "list" adds the value of the first key its
                            // iterator returns. Example: records
                            // "{\"list\":[{\"url\":\"a.jpg\"}]}" adds "a.jpg".
                            String records=(String)temp.get("records");
                            JSONObject recordsjson=new JSONObject(records);
                            if(recordsjson.has("list")){
                                JSONArray listJsonArray=recordsjson.getJSONArray("list");
                                for(int i=0;i<listJsonArray.length();i++){
                                    JSONObject listJsonObject=listJsonArray.getJSONObject(i);
                                    String key=String.valueOf(listJsonObject.keys().next());
                                    String picture=(String)listJsonObject.get(key);
                                    picturepath.add(picture);
                                }
                            }
                        }

                        // The adapter is created on the first response and only notified after
                        // that. It holds the same picturepath list, so appended paths appear once
                        // notifyDataSetChanged runs.
                        if (adapter == null) {
                            adapter = new SamplePagerAdapter(
                                    ScanPicActivity.this, picturepath);
                            mViewPager.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }
                        // Also set after loading, since onPageSelected does not fire for the
                        // initial page.
                        tv_page.setText(selectedPageNo + "/" + picturepath.size());
                    }catch (Exception e){
                        e.printStackTrace();
                        toast("数据转换错误");
                    }
                }
            },"正在加载,请稍候...");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvBack) {
            finish();
        }
    }

}
