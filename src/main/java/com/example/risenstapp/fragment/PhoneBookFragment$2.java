package com.example.risenstapp.fragment;

import android.content.Intent;
import android.view.View;

import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Opens the first top-right menu target when a list config is loaded, otherwise the address book.
 */
class PhoneBookFragment$2 implements View.OnClickListener {
    final /* synthetic */ PhoneBookFragment this$0;

    PhoneBookFragment$2(PhoneBookFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent();
        if (this.this$0.flcModel != null) {
            // Item 0 is read below, so an empty menu shows a config error and returns early.
            if (this.this$0.flcModel.viewDesign.menus.topRightMenu.items.size() < 1) {
                ((BaseActivity) this.this$0.getActivity()).toast("数据配置错误！");
                // The early return must still close the trace event opened above.
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // subTxtArray must yield at least two parts; index 1 is the URL that replaces the main
            // data source URL.
            String[] strUrl = StringUtil.subTxtArray(this.this$0.flcModel.viewDesign.menus.topRightMenu.items.get(0).onClick);
            intent.setClass(this.this$0.getActivity(), PhoneBookListActivity.class);
            // The config JSON is passed on as text with the ds_Main url swapped, so the list
            // screen loads the menu's URL with the same layout.
            intent.putExtra("model", this.this$0.configJson.replace(this.this$0.flcModel.viewData.ds_Main.url, strUrl[1]));
        } else {
            intent.setClass(this.this$0.getActivity(), AddressBookActivity.class);
        }
        this.this$0.startActivity(intent);
        NBSEventTraceEngine.onClickEventExit();
    }
}
