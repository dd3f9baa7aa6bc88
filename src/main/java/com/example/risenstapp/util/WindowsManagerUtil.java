/*
 * Screen measurements built from one stored Context. The width and height come from the window
 * manager's default display. The app height comes from the activity's visible frame, or from the
 * screen height minus the status bar when that frame is empty.
 */
package com.example.risenstapp.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸工具：屏幕宽高、应用区域高度和dp转px。
 */
public class WindowsManagerUtil {

	private Context mContext;

	public WindowsManagerUtil(Context context) {
		mContext = context;
	}

	private DisplayMetrics getMetrics() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// If the window service is not available, the resource display metrics are used instead.
		if (wm != null) {
			wm.getDefaultDisplay().getMetrics(dm);
		} else {
			dm.setTo(mContext.getResources().getDisplayMetrics());
		}
		return dm;
	}

	/** 屏幕宽度（px） */
	public int getWindowsWidth() {
		return getMetrics().widthPixels;
	}

	/** 屏幕高度（px） */
	public int getWindowsHeight() {
		return getMetrics().heightPixels;
	}

	/** dp转px */
	public int dip2px(float dpValue) {
		float scale = mContext.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel. For example, 3dp at density 1.5 gives 4.5 + 0.5
		// = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 应用区域的高度（px）：屏幕高度减去状态栏 */
	public int getAppclitionHeight(Activity activity) {
		Rect rect = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The visible frame is empty before layout. In that case the height is worked out from the
		// status bar dimension, which counts as 0 if the resource is missing.
		if (rect.height() > 0) {
			return rect.height();
		}
		int statusBar = 0;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBar = activity.getResources().getDimensionPixelSize(resId);
		}
		return getWindowsHeight() - statusBar;
	}
}
