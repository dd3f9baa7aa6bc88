package com.example.risenstapp.fragment;

import android.content.Intent;
import android.view.View;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.activity.TELCallActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Opens the call screen from the phone book.
 */
class PhoneBookFragment$1 implements View.OnClickListener {
    final /* synthetic */ PhoneBookFragment this$0;

    PhoneBookFragment$1(PhoneBookFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        // The trace enter and exit calls bracket the whole handler so each click is recorded as
        // one event.
        NBSEventTraceEngine.onClickEventEnter(v, this);
        this.this$0.startActivity(new Intent(this.this$0.getActivity(), TELCallActivity.class).putExtra("uuid", MyApplication.getUuid()));
        NBSEventTraceEngine.onClickEventExit();
    }
}
