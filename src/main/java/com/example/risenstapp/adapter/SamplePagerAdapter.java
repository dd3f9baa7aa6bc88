/*
 * Supplies one full-size ImageView per URL to a ViewPager. instantiateItem creates the view, adds
 * it to the container and starts an asynchronous load through ImageLoader with TCApplication's
 * shared options, which must already be initialised. The view itself is the page key, so
 * isViewFromObject compares by identity and destroyItem removes that same view.
 */
package com.example.risenstapp.adapter;

import java.util.List;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.TCApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片预览的ViewPager Adapter：每个图片地址一页。使用调用者传入的list本身。
 */
public class SamplePagerAdapter extends PagerAdapter {

	private Context mContext;
	private List<String> pictureUrls;

	public SamplePagerAdapter(Context context, List<String> pictureUrls) {
		this.mContext = context;
		this.pictureUrls = pictureUrls;
	}

	@Override
	public int getCount() {
		// A null list gives no pages.
		return pictureUrls == null ? 0 : pictureUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(mContext);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ImageLoader.getInstance().displayImage(pictureUrls.get(position), imageView,
				TCApplication.options);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
