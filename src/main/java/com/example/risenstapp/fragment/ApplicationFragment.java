/*
 * Shows the home carousel and app grid from the static models on HomePageActivity. init rebuilds
 * both: the grid always gets a new IndexGridAdapter. The carousel takes its pages from
 * indexDataModel.listData when it has entries, otherwise from the configured CarouselList, whose
 * comma-separated iconUrl gives one page per URL. With more than one page, a Timer moves the
 * MyScrollView on every CAROUSEL_PERIOD and wraps to page 0 after the last page. Grid, carousel
 * and other fragments' button clicks all go through runAction.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.adapter.IndexGridAdapter;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.IndexDataModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.MyScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 我的应用(NT_APP_001): 顶部轮播图 + 应用图标九宫格, 数据取自 HomePageActivity.indexDataModel
 */
public class ApplicationFragment extends Fragment {
	/** 轮播间隔 */
	private static final long CAROUSEL_PERIOD = 4000;

	MyScrollView sv;
	/** 配置中的轮播图(body.CarouselList.iconUrl, 逗号分隔) */
	String[] strings;
	LinearLayout llCarousel;
	GridView gvApps;
	Timer timer;
	ActionUtil actionUtil;
	WindowsManagerUtil wmUtil;

	public static ApplicationFragment newInstance(String onClick) {
		ApplicationFragment fragment = new ApplicationFragment();
		Bundle bundle = new Bundle();
		bundle.putString("onClick", onClick);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_application, container, false);
		actionUtil = new ActionUtil(getActivity());
		wmUtil = new WindowsManagerUtil(getActivity());
		sv = (MyScrollView) view.findViewById(R.id.svCarousel);
		llCarousel = (LinearLayout) view.findViewById(R.id.llCarousel);
		gvApps = (GridView) view.findViewById(R.id.gvApps);
		gvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// position indexes indexDataModel.data directly, because init builds the grid
				// adapter from that same list.
				IndexDataModel.Data data = HomePageActivity.indexDataModel.data.get(position);
				runAction(actionUtil, data.action, "");
			}
		});
		init();
		return view;
	}

	/**
	 * 根据当前的首页数据刷新轮播图和应用列表; 页面未创建时不做处理
	 */
	public void init() {
		// gvApps is nulled in onDestroyView, so a call before the view exists or after it is gone
		// does nothing.
		if (gvApps == null || getActivity() == null) {
			return;
		}
		IndexDataModel indexData = HomePageActivity.indexDataModel;
		gvApps.setAdapter(new IndexGridAdapter(getActivity(), indexData == null ? null : indexData.data, gvApps));
		// The old timer is cancelled and the pages cleared first, so repeated init calls do not
		// stack timers or duplicate pages.
		stopTimer();
		llCarousel.removeAllViews();
		// Resets the scroll position to the first page before the pages are rebuilt.
		sv.gotoPage(0);
		if (indexData != null && indexData.listData != null && indexData.listData.size() > 0) {
			for (Map<String, String> page : indexData.listData) {
				addPage(page.get("iconUrl"), "1", page.get("title"), page.get("onClick"));
			}
			// A single page does not rotate. With three entries, the task first runs after 4000 ms
			// and then every 4000 ms.
			if (indexData.listData.size() > 1) {
				timer = new Timer();
				timer.schedule(new ListCarouselTask(this), CAROUSEL_PERIOD, CAROUSEL_PERIOD);
			}
		} else if (getCarousel() != null && !StringUtil.getString(getCarousel().iconUrl).equals("")) {
			ConfigModel.ViewDesign.Body.CarouselList carousel = getCarousel();
			// For example, "a.png,b.png" yields two pages that share the same iconType, title and
			// onClick.
			strings = carousel.iconUrl.split(",");
			for (String url : strings) {
				addPage(url, carousel.iconType, carousel.title, carousel.onClick);
			}
			if (strings.length > 1) {
				timer = new Timer();
				timer.schedule(new ConfigCarouselTask(this), CAROUSEL_PERIOD, CAROUSEL_PERIOD);
			}
		}
		// The carousel area is hidden when neither source produced a page.
		sv.setVisibility(llCarousel.getChildCount() == 0 ? View.GONE : View.VISIBLE);
	}

	private ConfigModel.ViewDesign.Body.CarouselList getCarousel() {
		ConfigModel model = HomePageActivity.model;
		if (model == null || model.viewDesign == null || model.viewDesign.body == null) {
			return null;
		}
		return model.viewDesign.body.CarouselList;
	}

	/**
	 * 添加一页轮播图, 宽度为屏幕宽度; iconType 1-网络url 其他为本地图标
	 */
	private void addPage(String icon, String iconType, String title, final String onClick) {
		View page = LayoutInflater.from(getActivity()).inflate(R.layout.item_carousel, llCarousel, false);
		// Each page is exactly as wide as the window, so one page fills the screen width.
		page.setLayoutParams(new LinearLayout.LayoutParams(wmUtil.getWindowsWidth(), LinearLayout.LayoutParams.MATCH_PARENT));
		ImageView ivCarousel = (ImageView) page.findViewById(R.id.ivCarousel);
		// iconType "1" loads icon as a URL. Any other value, null included, maps the icon name
		// through IndexDictionaries to a drawable resource.
		if (StringUtil.getString(iconType).equals("1")) {
			ImageLoader.getInstance().displayImage(StringUtil.getString(icon), ivCarousel, MyApplication.options);
		} else {
			ivCarousel.setImageResource(new IndexDictionaries().getMapV(StringUtil.getString(icon)));
		}
		TextView tvTitle = (TextView) page.findViewById(R.id.tvCarouselTitle);
		// A blank title hides the caption view.
		if (StringUtil.getString(title).equals("")) {
			tvTitle.setVisibility(View.GONE);
		} else {
			tvTitle.setText(title);
		}
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				runAction(actionUtil, onClick, "");
			}
		});
		llCarousel.addView(page);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDestroyView() {
		// Cancelling here stops the timer from paging a view that is gone, and nulling gvApps
		// makes later init calls return early.
		stopTimer();
		gvApps = null;
		super.onDestroyView();
	}

	/**
	 * 执行配置的点击事件: openRSView 先取页面配置, 其他直接执行
	 */
	static void runAction(ActionUtil actionUtil, String action, String itemId) {
		// A null or empty action is ignored. itemId is passed to both paths unchanged; the grid
		// and carousel pass "".
		if (StringUtil.getString(action).equals("")) {
			return;
		}
		if (action.contains("openRSView")) {
			actionUtil.getConfigInfo(action, itemId);
		} else {
			actionUtil.setOnclick(action, itemId, null, "", "");
		}
	}

	/**
	 * Runs on the Timer's thread. It wraps to page 0 when currentPage is the last index of strings
	 * (with three URLs, page 2 goes back to 0) and otherwise moves on one page.
	 */
	private static class ConfigCarouselTask extends TimerTask {
		final ApplicationFragment fragment;

		ConfigCarouselTask(ApplicationFragment fragment) {
			this.fragment = fragment;
		}

		public void run() {
			if (this.fragment.sv.currentPage == this.fragment.strings.length - 1) {
				this.fragment.sv.gotoPage(0);
			} else {
				this.fragment.sv.nextPage();
			}
		}
	}

	/**
	 * Same wrap rule as ConfigCarouselTask, but it reads the listData size on each tick, so it
	 * follows whatever HomePageActivity.indexDataModel holds at that moment.
	 */
	private static class ListCarouselTask extends TimerTask {
		final ApplicationFragment fragment;

		ListCarouselTask(ApplicationFragment fragment) {
			this.fragment = fragment;
		}

		public void run() {
			if (this.fragment.sv.currentPage == HomePageActivity.indexDataModel.listData.size() - 1) {
				this.fragment.sv.gotoPage(0);
			} else {
				this.fragment.sv.nextPage();
			}
		}
	}
}
