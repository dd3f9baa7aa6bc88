/*
 * A title bar built from the view_headbar layout, with back text on the left, a title, and a text
 * button on the right. Its setters change the visibility, text, color and icons of these three
 * views. setTopInfo applies a config top section in one call, choosing an icon and the visibility
 * of each button from which fields are present.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.StringUtil;

public class HeadBar extends RelativeLayout {

	Context context;
	View headView;
	private TextView tvBack, tvTitle;
	private TextView ivRight;

	public HeadBar(Context context) {
		super(context);
		addHeadView(context);
	}

	public HeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The XML constructor reads the first HeadBar styleable attribute as the title.
		// addHeadView must run before setText because tvTitle is null until then.
		TypedArray array = context.obtainStyledAttributes(attrs,
				R.styleable.HeadBar);
		String title = array.getString(0);
		addHeadView(context);
		tvTitle.setText(title);
		array.recycle();
	}

	public HeadBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		addHeadView(context);
	}

	private void addHeadView(Context context) {
		this.context = context;

		headView = LayoutInflater.from(context)
				.inflate(R.layout.view_headbar, null);
		// Child views are looked up on headView itself, so this works before headView is added to
		// the bar.
		initView();
		addView(headView);
	}

	private void initView() {
		tvBack = (TextView) headView.findViewById(R.id.tvBack);
		tvTitle = (TextView) headView.findViewById(R.id.tvTitle);
		ivRight = (TextView) headView.findViewById(R.id.ivRight);
	}

	/**
	 * 设置back是否隐藏
	 */
	public void setBackIsHide(boolean isHide) {
		if (isHide) {
			// INVISIBLE hides the button but keeps its layout space.
			tvBack.setVisibility(View.INVISIBLE);
		} else {
			tvBack.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右按钮是否隐藏
	 */
	public void setRightIsHide(boolean isHide) {
		if (isHide) {
			ivRight.setVisibility(View.INVISIBLE);
		} else {
			ivRight.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 设置右按钮的背景
	 */
	public void setRightBackground(int id) {
		ivRight.setBackgroundResource(id);
	}

	/**
	 * 设置右按钮字体颜色
	 */
	public void setRightTextColor(int color) {
		ivRight.setTextColor(color);
	}

	/**
	 * 设置左按钮字体颜色
	 */
	public void setLeftTextColor(int color) {
		tvBack.setTextColor(color);
	}

	/**
	 * 设置标题字体颜色
	 */
	public void setTitleTextColor(int color) {
		tvTitle.setTextColor(color);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * 设置左按钮的text
	 */
	public void setLeftText(String txt) {
		tvBack.setText(txt);
	}

	/**
	 * 设置左按钮的text和图标
	 */
	public void setLeftText(String txt, int imgId) {
		tvBack.setText(txt);
		Drawable id = context.getResources().getDrawable(imgId);
		// setCompoundDrawables draws using the drawable's own bounds, so a fixed 45x50 px box is
		// set first.
		id.setBounds(0, 0, 45, 50);
		tvBack.setCompoundDrawables(id, null, null, null);
	}

	/**
	 * 设置右按钮的text
	 */
	public void setTvRightText(String txt) {
		ivRight.setText(txt);
		// Removing the background lets the caption show as plain text.
		ivRight.setBackground(null);
	}

	/**
	 * 获取标题
	 */
	public String getTitle() {
		return tvTitle.getText().toString();
	}

	/**
	 * 返回按钮和右按钮的点击监听
	 */
	public void setHeadBarOnclick(OnClickListener onClickListener) {
		// Both buttons share one listener, so it must tell them apart by the clicked view.
		tvBack.setOnClickListener(onClickListener);
		ivRight.setOnClickListener(onClickListener);
	}

	public void setTopInfo(ConfigModel.ViewDesign.Top top) {
		if (top == null) {
			return;
		}
		// Color.parseColor throws IllegalArgumentException for a malformed color string.
		if (top.fontColor != null) {
			setRightTextColor(Color.parseColor(top.fontColor));
			setLeftTextColor(Color.parseColor(top.fontColor));
			setTitleTextColor(Color.parseColor(top.fontColor));
		}
		if (top.backgroundCcolor != null) {
			headView.setBackgroundColor(Color.parseColor(top.backgroundCcolor));
		}
		
		setTitle(top.title);
		// A custom background color switches the back button to the white back icon.
		if((top.leftButton!=null)&(top.backgroundCcolor!=null)){
			setLeftText(top.leftButton.caption, R.drawable.bg_white_back);
			setBackIsHide(false);
		}else if (top.leftButton != null) {
			setLeftText(top.leftButton.caption);
			setBackIsHide(false);
		} else {
			setBackIsHide(true);
		}
		if (top.rightButton != null) {
			setTvRightText(StringUtil.getString(top.rightButton.caption));
			// The right button is hidden when its caption, after StringUtil.getString, is empty.
			if (StringUtil.getString(top.rightButton.caption).equals("")) {
				setRightIsHide(true);
			} else {
				setRightIsHide(false);
			}
		} else {
			setRightIsHide(true);
		}
	}
}
