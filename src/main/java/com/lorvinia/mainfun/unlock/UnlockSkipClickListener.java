/*
 * Skips gesture-lock setup: a click turns the lock setting off through ShareUtils and finishes
 * FristActivity, wrapped in NBSEventTraceEngine enter and exit calls.
 */
package com.lorvinia.mainfun.unlock;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

class UnlockSkipClickListener implements View.OnClickListener
{
final FristActivity activity;
UnlockSkipClickListener(FristActivity activity) {
	this.activity = activity;
}
	@Override
	public void onClick(View v)
	{
		NBSEventTraceEngine.onClickEventEnter(v, this);
		ShareUtils.setIsLock(activity, false);
		activity.finish();
		NBSEventTraceEngine.onClickEventExit();
	}

}
