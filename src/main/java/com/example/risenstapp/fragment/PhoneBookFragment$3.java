package com.example.risenstapp.fragment;

import android.content.Intent;
import android.view.View;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.util.StringUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Same as the first menu handler but uses the second top-right menu item.
 */
class PhoneBookFragment$3 implements View.OnClickListener {
    final /* synthetic */ PhoneBookFragment this$0;

    PhoneBookFragment$3(PhoneBookFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent();
        if (this.this$0.flcModel != null) {
            // the second menu item is used below
            if (this.this$0.flcModel.viewDesign.menus.topRightMenu.items.size() < 2) {
                ((BaseActivity) this.this$0.getActivity()).toast("数据配置错误！");
                // Close the trace event before the early return, as on the normal path.
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            // Index 1 of the split onClick text is taken as the replacement URL, so it needs at
            // least two parts.
            String[] strUrl = StringUtil.subTxtArray(this.this$0.flcModel.viewDesign.menus.topRightMenu.items.get(1).onClick);
            intent.setClass(this.this$0.getActivity(), PhoneBookListActivity.class);
            intent.putExtra("model", this.this$0.configJson.replace(this.this$0.flcModel.viewData.ds_Main.url, strUrl[1]));
        } else {
            // Without a list config the address book is opened at the current organization id.
            intent.putExtra("uuid", MyApplication.getOrganizeId());
            intent.setClass(this.this$0.getActivity(), AddressBookActivity.class);
        }
        this.this$0.startActivity(intent);
        NBSEventTraceEngine.onClickEventExit();
    }
}
