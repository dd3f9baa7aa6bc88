// Stand-in for the Huawei push SDK's event receiver base class: the same broadcast dispatch as PushReceiver.
package com.huawei.android.pushagent.api;

import com.huawei.android.pushagent.PushReceiver;

public abstract class PushEventReceiver extends PushReceiver {
}
