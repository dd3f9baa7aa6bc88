/*
 * A horizontal scroller that treats each child of its single ViewGroup child as one page. Fling is
 * turned off, and when a touch is released or cancelled it smooth-scrolls to the page whose
 * position is nearest the current scroll offset. gotoPage clamps the page index and records it in
 * currentPage, which prePage and nextPage step from.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 按页滑动的HorizontalScrollView：它的子布局里的每个子控件是一页，松手后停在最近的一页。
 */
public class MyScrollView extends HorizontalScrollView {

	/** 当前页，从0开始 */
	public int currentPage = 0;

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * There are no pages if the first child is missing or is not a ViewGroup.
	 */
	private int getPageCount() {
		if (getChildCount() == 0 || !(getChildAt(0) instanceof ViewGroup)) {
			return 0;
		}
		return ((ViewGroup) getChildAt(0)).getChildCount();
	}

	/** 第page页的横向滚动位置 */
	private int getPageX(int page) {
		ViewGroup content = (ViewGroup) getChildAt(0);
		View child = content.getChildAt(page);
		// A page's position is capped at the largest possible scroll. For example, with 900px of
		// content in a 300px view, the cap is 600, so a page whose left edge is at 700 scrolls to
		// 600.
		int max = Math.max(0, content.getWidth() - getWidth());
		return Math.min(child.getLeft(), max);
	}

	/** 滚动到第page页 */
	public void gotoPage(int page) {
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		// Out-of-range pages are clamped to the first or last page. This lets prePage and nextPage
		// run at either end without error.
		if (page < 0) {
			page = 0;
		} else if (page >= count) {
			page = count - 1;
		}
		currentPage = page;
		smoothScrollTo(getPageX(page), 0);
	}

	/** 上一页 */
	public void prePage() {
		gotoPage(currentPage - 1);
	}

	/** 下一页 */
	public void nextPage() {
		gotoPage(currentPage + 1);
	}

	@Override
	public void fling(int velocityX) {
		// 不惯性滑动，松手时由onTouchEvent停到最近的一页
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = super.onTouchEvent(ev);
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			int count = getPageCount();
			int nearest = 0;
			for (int i = 1; i < count; i++) {
				// The strict comparison means a tie keeps the lower page.
				if (Math.abs(getPageX(i) - getScrollX()) < Math.abs(getPageX(nearest) - getScrollX())) {
					nearest = i;
				}
			}
			if (count > 0) {
				gotoPage(nearest);
			}
		}
		return result;
	}
}
