/*
 * A RelativeLayout subclass that adds no behaviour; each constructor only forwards to the matching
 * RelativeLayout constructor, which lets it be used from code and from XML layouts.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomHeadBar extends RelativeLayout {

	public CustomHeadBar(Context context) {
		super(context);
	}

	public CustomHeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHeadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
