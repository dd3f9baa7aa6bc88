package com.example.risenstapp.fragment;

import android.content.Intent;
import android.view.View;

import com.example.risenstapp.activity.GroupActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Opens the group screen; the trace calls wrap the click as one recorded event.
 */
class PhoneBookFragment$4 implements View.OnClickListener {
    final /* synthetic */ PhoneBookFragment this$0;

    PhoneBookFragment$4(PhoneBookFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent(this.this$0.getActivity(), GroupActivity.class);
        this.this$0.startActivity(intent);
        NBSEventTraceEngine.onClickEventExit();
    }
}
