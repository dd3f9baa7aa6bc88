/*
 * A collapsible search bar. Tapping it shows an edit box, a clear button and a row of type tabs,
 * and tapping again hides them, with each change reported through the changeViewHeight callback.
 * Typed text is debounced with a Timer: once input pauses for 400 ms, the text is URL-encoded and
 * passed to startSearch through a Handler. setChangeSearchType must be called before setSearch
 * when the config has types, because setSearch at once reports the first tab. The selected tab is
 * kept in tv so a click can restore the previous tab's style.
 */
package com.example.risenstapp.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.WindowsManagerUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.Timer;
import java.util.TimerTask;

public class FileSearchView extends RelativeLayout {

	Context context;
	private changeViewHeight changeViewHeight;
	private changeSearchType changeSearchType;
	private startSearch startSearch;
	WindowsManagerUtil wmUtil;
	View view;
	TextView tvSearchTitle;
	TextView tvClean;
	public FileSearchView(Context context) {
		super(context);
		initView(context);
	}

	public FileSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public FileSearchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	
	LinearLayout llSearchFoot;
	EditText edtSearch;
	/**
	 * The layout is inflated and added before the findViewById calls, which could not find these
	 * children otherwise.
	 */
	private void initView(Context context) {
		this.context = context;
		wmUtil = new WindowsManagerUtil(context);
		view = LayoutInflater.from(context).inflate(R.layout.view_filesearch,
				null);
		addView(view);

		tvSearchTitle = (TextView) findViewById(R.id.tvSearchTitle);
		tvClean = (TextView) findViewById(R.id.tvClean);
		llSearchFoot = (LinearLayout) findViewById(R.id.llSearchFoot);
		edtSearch = (EditText) findViewById(R.id.edtSearch);
		// Each change cancels the pending timer and schedules a new one, so only the last change
		// in a burst can trigger a search.
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(
					final CharSequence s
					, final int start, final int before, final int count) {
				
				Log.d("onTextChanged", "_______初始化进入");
				final Timestamp now = new Timestamp(System.currentTimeMillis());
				
				// On the first change, time is still null, and the subtraction inside the task
				// needs a value.
				if(time==null){
					time = now.getTime();
				}
				

				if(timer!=null){
					timer.cancel();
				}
				
				timer = new Timer();

				// 输入停止400毫秒后且文本未变化时才开始搜索
				timer.schedule(new TimerTask() {
				    @Override
				    public void run() {			
					boolean isfit = oldText.equals(s.toString());
				    	// When the task runs 400 ms later, time holds the latest change's moment.
				    	// With no newer change the difference is 0 and the search fires: a change
				    	// at 1000 ms runs at 1400 ms and sees 1000-1000. A newer change at 1200 ms
				    	// gives -200, so no search; | and & evaluate both sides.
				    	if(((now.getTime() - time>400) | (now.getTime() - time==0)) & isfit ){
							// The Timer thread cannot call back into the UI directly, so the text
							// goes through handler.
							Message msg = handler.obtainMessage();
							msg.what = 1;
							msg.obj = s;
							handler.sendMessage(msg);  
				    	}
				    }
				}, 400);
				
				time = now.getTime();
				oldText = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void setTvSearchTitleTxt(String txt) {
		tvSearchTitle.setHint(txt);
		edtSearch.setHint(txt);
	}

	Long time;
	String oldText = "";
	
	Timer timer;
	public void setOnClick(final ConfigModel.ViewDesign.Body.Search search) {
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The edit box's visibility decides whether the tap expands or collapses the bar.
				if (edtSearch.getVisibility() == View.GONE) {
					edtSearch.setVisibility(View.VISIBLE);
					tvClean.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.VISIBLE);
					tvSearchTitle.setVisibility(View.GONE);

					// With no search types, the bar expands without calling
					// changeViewHeight(true).
					if (search.type == null) {
						return;
					} else if (search.type.size() == 0) {
						return;
					}
					changeViewHeight.changeViewHeight(true);
				} else {
					edtSearch.setVisibility(View.GONE);
					tvClean.setVisibility(View.GONE);
					tvSearchTitle.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.GONE);
					changeViewHeight.changeViewHeight(false);
				}
			}
		});

		tvClean.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty box collapses the bar. Otherwise clearing the text fires onTextChanged,
				// which searches for the empty string after 400 ms.
				if(edtSearch.getText().toString().equals("")){
					edtSearch.setVisibility(View.GONE);
					tvClean.setVisibility(View.GONE);
					tvSearchTitle.setVisibility(View.VISIBLE);
					llSearchFoot.setVisibility(View.GONE);
					changeViewHeight.changeViewHeight(false);
				}else{
					edtSearch.setText("");
				}
			}
		});
	}

	private ConfigModel.ViewDesign.Body.Search search;
	
	public void setSearch(ConfigModel.ViewDesign.Body.Search search) {
		this.search = search;
		MyApplication.search = search;
		// Concatenating with "" turns a null defaultValue into "null", so the hint is set only for
		// a real, non-empty value.
		if ( !("" +(search.defaultValue)).equals("") &   !("" +(search.defaultValue)) .equals("null")    ) {
			setTvSearchTitleTxt(search.defaultValue);
		} 
		setOnClick(search);
		if (search.type != null && search.type.size() > 0) {
		
				TextView item;
				// Screen width less a 10 dp margin is shared equally among the tabs; at 1080 px,
				// if dip2px(10) returns 30, three tabs get 350 px each.
				int width = wmUtil.getWindowsWidth() - wmUtil.dip2px(10);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / search.type.size(), LinearLayout.LayoutParams.MATCH_PARENT);
				int i = 0;
				for (ConfigModel.ViewDesign.Body.Search.Type type: search.type) {
				item = new TextView(context);
				item.setText(type.typeName);
				item.setTag(type.typeId);
				item.setBackgroundResource(R.drawable.shap_txt);
				item.setLayoutParams(lp);
				item.setTextColor(Color.parseColor("#45484A"));
				item.setGravity(Gravity.CENTER);
				llSearchFoot.addView(item);
				
				// The first tab starts selected and is reported with isSearch false.
				if (i == 0) {
					item.setBackgroundColor(Color.parseColor("#3D8DF4"));
					item.setTextColor(Color.parseColor("#ffffff"));
					tv = item;
					changeSearchType.changeSearchType(tv.getTag().toString(), false);
				}
				i++;
				item.setOnClickListener(new OnClickListener() {
					

					@Override
					public void onClick(View v) {
						// Restores the old tab's default style before highlighting the clicked tab
						// and reporting it with isSearch true.
						tv.setBackgroundResource(R.drawable.shap_txt);
						tv.setTextColor(Color.parseColor("#45484A"));
						tv = (TextView) v;
						tv.setBackgroundColor(Color.parseColor("#3D8DF4"));
						tv.setTextColor(Color.parseColor("#ffffff"));
						changeSearchType.changeSearchType(tv.getTag()
								.toString(), true);
					}
				});
			}
		}
	}

	/**
	 * 改变搜索框动画效果
	 */
	public void setChangeViewHeight(changeViewHeight changeViewHeight) {
		this.changeViewHeight = changeViewHeight;
	}

	public interface changeViewHeight{
		public void changeViewHeight(boolean isShow);
	}
	
	/**
	 * 切换搜索文件类型
	 */
	public void setChangeSearchType(changeSearchType changeSearchType) {
		this.changeSearchType = changeSearchType;
	}

	public interface changeSearchType{
		public void changeSearchType(String searchType, boolean isSearch);
	}
	
	public void setStartSearch(startSearch startSearch){
		this.startSearch = startSearch;
	}
	
	public interface startSearch{
		public void startSearch(String searchText);
	}
	
	TextView tv;
	
	/**
	 * Created with the view, so it dispatches on that thread's Looper. URL-encoding with UTF-8
	 * turns "a b" into "a+b".
	 */
	Handler handler = new Handler() {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
            switch (msg.what) {
            case 1: 
            	try {
					startSearch.startSearch(URLEncoder.encode(msg.obj.toString(),"UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
            }
		};
	};
}
