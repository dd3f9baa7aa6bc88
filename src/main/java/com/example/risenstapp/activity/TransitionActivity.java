/*
 * Copies four intent extras into fields and passes them to ActionUtil.getConfigInfo, quoted, as
 * the first four arguments of an openView action with an empty fifth one.
 */
package com.example.risenstapp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.example.risenstapp.R;
import com.example.risenstapp.util.ActionUtil;

/**
 * Opens a config page from intent extras by building an openView action and passing it to
 * ActionUtil.
 */
public class TransitionActivity extends BaseActivity {
    String vduuid = "";
    String vdtitle = "";
    String vdurl = "";
    String appaction = "";
    ActionUtil actionUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        Intent i = getIntent();
        vduuid = i.getStringExtra("vduuid");
        vdtitle = i.getStringExtra("vdtitle");
        vdurl = i.getStringExtra("vdurl");
        appaction = i.getStringExtra("appaction");

        actionUtil = ActionUtil.newInstance(this);
        // dataUrl is set before the call. An extra that is missing is read as null, and it appears
        // as the text "null" in the action.
        actionUtil.dataUrl = vdurl;
        actionUtil.getConfigInfo("openView('"+vduuid+"','"+vdtitle+"','"+vdurl+"','"+appaction+"','')", "");
    }
}
