/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven by onTouchEvent.
 * Dragging at the top changes the header's height, and dragging at the bottom changes the footer's
 * bottom margin. On release, pulling past a threshold calls the listener's onRefresh or onLoadMore
 * and sets a busy flag. The flag stays set until the caller calls stopRefresh or stopLoadMore. The
 * list registers itself as its own scroll listener and forwards events to any listener set from
 * outside.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.R;

/**
 * 下拉刷新、上拉（或点击底部）加载更多的ListView。
 * 顶部的刷新头占第0行，点击事件的position已减去它，和数据的下标一致。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉刷新和加载更多的回调 */
	public interface IXListViewListener {
		/**
		 * onRefresh is called after the header is released past its full height. onLoadMore is
		 * called after a release past the footer threshold, or a tap on the footer.
		 */
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger movement is divided by this value. For example, a 90px drag moves the header by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;
	/** 上拉超过这个距离（px）松开时加载更多 */
	private static final int PULL_LOAD_MORE_DELTA = 50;

	private IXListViewListener mListViewListener;
	private OnScrollListener mScrollListener;
	/**
	 * -1 means there is no previous touch position, so the next event records its own position.
	 */
	private float mLastY = -1;

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Taken from the header content's layout height. Pulling further than this arms a refresh, and
	 * while refreshing the header is held at this height.
	 */
	private int mHeaderViewHeight;
	private boolean mPullRefreshing = false;

	private LinearLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = mHeaderView.findViewById(R.id.xlv_header);
		RelativeLayout headerContent = (RelativeLayout) mHeaderView.findViewById(R.id.xlv_header_content);
		mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlv_header_hint);
		mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlv_header_time);
		mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlv_header_progress);
		mHeaderViewHeight = headerContent.getLayoutParams().height;
		addHeaderView(mHeaderView, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlv_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlv_footer_hint);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlv_footer_progress);
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在setAdapter之前
		if (!mIsFooterReady) {
			// The footer is added only once, before the first adapter is set, even if setAdapter
			// is called again.
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 点击的position减去顶部刷新头，点到刷新头或底部时不回调 */
	@Override
	public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions are shifted past the header. For example, with one header, a click at
				// position 3 is reported as index 2. Clicks on the header or footer rows are
				// dropped.
				int index = position - getHeaderViewsCount();
				int count = getCount() - getHeaderViewsCount() - getFooterViewsCount();
				if (index >= 0 && index < count) {
					listener.onItemClick(parent, view, index, id);
				}
			}
		});
	}

	/** 是否可以加载更多（底部显示“查看更多”） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!mEnablePullLoad) {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setOnClickListener(null);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling load-more clears any load still marked as pending.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(false, false);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/** 结束刷新，收起刷新头 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderVisibleHeight(0);
			setHeaderState(false);
		}
	}

	/** 结束加载更多 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(false, false);
		}
	}

	/** 刷新头上显示的上次更新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	/** 刷新头当前露出的高度（px） */
	int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(boolean ready) {
		if (mPullRefreshing) {
			mHeaderProgress.setVisibility(View.VISIBLE);
			mHeaderHint.setText(R.string.xlv_header_hint_loading);
		} else {
			mHeaderProgress.setVisibility(View.INVISIBLE);
			mHeaderHint.setText(ready ? R.string.xlv_header_hint_ready
					: R.string.xlv_header_hint_normal);
		}
	}

	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlv_footer_hint_ready
				: R.string.xlv_footer_hint_normal);
	}

	private int getFooterPull() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int margin) {
		if (margin < 0) {
			margin = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = margin;
		mFooterContent.setLayoutParams(lp);
	}

	private void startLoadMore() {
		// While a load is already running, or when load-more is disabled, taps and pulls do
		// nothing.
		if (mPullLoading || !mEnablePullLoad) {
			return;
		}
		mPullLoading = true;
		setFooterState(false, true);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// This branch handles a downward drag at the top, or any drag while the header is
			// already showing. Consuming the event keeps the list from scrolling, and
			// setSelection(0) keeps the header row in view.
			if (getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 顶部下拉：露出刷新头
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + deltaY / OFFSET_RADIO));
				if (!mPullRefreshing) {
					setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight);
				}
				setSelection(0);
				return true;
			} else if (mEnablePullLoad && !mPullLoading
					&& getLastVisiblePosition() == getCount() - 1
					&& (getFooterPull() > 0 || deltaY < 0)) {
				// 底部上拉
				setFooterPull((int) (getFooterPull() - deltaY / OFFSET_RADIO));
				setFooterState(getFooterPull() > PULL_LOAD_MORE_DELTA, false);
				return true;
			}
			break;
		default:
			// Every action other than down and move is treated as a release.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0 && getHeaderVisibleHeight() > 0) {
				// A refresh starts only if the header was pulled past its full height. Otherwise
				// the header collapses to 0, or stays at full height while a refresh is still
				// running.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(false);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				setHeaderVisibleHeight(mPullRefreshing ? mHeaderViewHeight : 0);
			}
			if (getFooterPull() > 0) {
				// On release the footer's margin goes back to 0. If it was pulled more than 50px,
				// a load-more starts.
				boolean load = getFooterPull() > PULL_LOAD_MORE_DELTA;
				setFooterPull(0);
				if (load) {
					startLoadMore();
				} else if (!mPullLoading) {
					setFooterState(false, false);
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// The list's own scroll-listener slot is already used by this class, so an outside
		// listener is stored here and called from the two callbacks below.
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
