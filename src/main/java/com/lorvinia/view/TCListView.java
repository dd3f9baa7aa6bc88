/*
 * A ListView whose hidden header grows as the user drags down at the top, and whose footer fires a
 * load when it is reached or clicked. onTouchEvent tracks finger movement to resize the header; on
 * release it either starts a refresh or collapses the header. onScroll and the footer click both
 * go through startLoadMore. The refreshing and loading flags block repeat callbacks until the
 * caller answers with stopRefresh or stopLoadMore.
 */
package com.lorvinia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.TCLibrary.R;

/**
 * 可下拉刷新、上拉加载更多的列表。下拉头部超过一定高度松手时回调 onRefresh，
 * 滑到底部或点击底部"查看更多"时回调 onLoadMore；调用方加载完后调用 stopRefresh/stopLoadMore。
 */
public class TCListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ProgressBar headerProgress;
	private View headerArrow;
	private View footerContent;
	private TextView footerHint;
	private ProgressBar footerProgress;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = false;
	private boolean refreshing = false;
	private boolean loading = false;
	private boolean footerAdded = false;
	private float lastY = -1;
	private int headerHeight = 0;
	/**
	 * This is the pull distance in pixels past which releasing starts a refresh: 60dp, so 120px at
	 * density 2.
	 */
	private final int refreshHeight;

	public TCListView(Context context) {
		this(context, null);
	}

	public TCListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xi_hu_xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		headerArrow = header.findViewById(R.id.xlistview_header_arrow);
		// The header is added as a non-selectable row, so it counts as adapter position 0.
		addHeaderView(header, null, false);
		setHeaderHeight(0);
		View footer = inflater.inflate(R.layout.xi_hu_xlistview_foot, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 底部需在 setAdapter 之前加入，先加入再按 pullLoadEnable 显示或隐藏
		addFooterView(footer, null, false);
		footerAdded = true;
		footerContent.setVisibility(View.GONE);
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		if (footerAdded) {
			footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
			footerHint.setText(getContext().getString(R.string.xlistview_footer_hint_normal));
			footerProgress.setVisibility(View.GONE);
		}
		// This also clears loading, so the next scroll to the end or footer click can call
		// onLoadMore again.
		loading = false;
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	/**
	 * 点击回调中的 position 为数据在 adapter 中的位置(不含下拉头部)
	 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener l) {
		if (l == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header occupies position 0, so the first data row, at position 1, is
				// reported as 0.
				l.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		// Until this runs, refreshing stays true and pulls are ignored.
		if (refreshing) {
			refreshing = false;
		}
		headerProgress.setVisibility(View.GONE);
		headerArrow.setVisibility(View.VISIBLE);
		headerHint.setText(getContext().getString(R.string.xlistview_header_hint_normal));
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
		}
		footerProgress.setVisibility(View.GONE);
		footerHint.setText(getContext().getString(R.string.xlistview_footer_hint_normal));
	}

	private void setHeaderHeight(int height) {
		// Negative heights clamp to 0, and a zero-height header is set GONE so it takes no space.
		headerHeight = Math.max(0, height);
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = headerHeight;
		headerContent.setLayoutParams(lp);
		headerContent.setVisibility(headerHeight == 0 ? View.GONE : View.VISIBLE);
	}

	private void startLoadMore() {
		// The loading guard matters because onScroll calls this on every scroll event while the
		// end is visible.
		if (!pullLoadEnable || loading || listener == null) {
			return;
		}
		loading = true;
		footerProgress.setVisibility(View.VISIBLE);
		footerHint.setText(getContext().getString(R.string.xlistview_header_hint_loading));
		listener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A MOVE with no DOWN seen before it starts from its own position, giving dy = 0.
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float dy = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// This applies only at the top of the list, and only when pulling down or when the
			// header is already open, so an upward move can shrink it.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || headerHeight > 0)) {
				// Movement is halved: a 100px drag adds 50px, so at density 2 the header passes
				// 120px only after a drag of more than 240px.
				setHeaderHeight(headerHeight + (int) (dy / 2));
				headerHint.setText(getContext().getString(headerHeight > refreshHeight ? R.string.xlistview_header_hint_ready
						: R.string.xlistview_header_hint_normal));
				// Consuming the event keeps the list from scrolling while the header resizes.
				return true;
			}
			break;
		default:
			// This branch covers UP, CANCEL and every other action; each release decides between a
			// refresh and a collapse.
			lastY = -1;
			if (pullRefreshEnable && !refreshing && headerHeight > 0) {
				if (headerHeight > refreshHeight && listener != null) {
					refreshing = true;
					setHeaderHeight(refreshHeight);
					headerArrow.setVisibility(View.GONE);
					headerProgress.setVisibility(View.VISIBLE);
					headerHint.setText(getContext().getString(R.string.xlistview_header_hint_loading));
					listener.onRefresh();
				} else {
					// If the pull was too short, or there is no listener to call, the header snaps
					// back closed.
					setHeaderHeight(0);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 滑到最后一行(底部)时自动加载更多
		if (pullLoadEnable && totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount includes the header and footer rows, so a count above 2 requires at
			// least one data row.
			startLoadMore();
		}
	}
}
