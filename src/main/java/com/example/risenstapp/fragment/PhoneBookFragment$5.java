package com.example.risenstapp.fragment;

import android.content.Intent;
import android.view.View;

import com.example.risenstapp.activity.AddressBookActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Opens the address book with no extras, unlike the third handler, which passes the organization
 * id.
 */
class PhoneBookFragment$5 implements View.OnClickListener {
    final /* synthetic */ PhoneBookFragment this$0;

    PhoneBookFragment$5(PhoneBookFragment fragment) {
        this.this$0 = fragment;
    }

    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        Intent intent = new Intent(this.this$0.getActivity(), AddressBookActivity.class);
        this.this$0.startActivity(intent);
        NBSEventTraceEngine.onClickEventExit();
    }
}
