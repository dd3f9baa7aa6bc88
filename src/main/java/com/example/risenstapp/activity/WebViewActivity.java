/*
 * Shows a web page whose URL comes from the launching intent, under a head bar styled from the
 * home page's shared config, or with its own title and back button when a "title" extra is
 * present. onCreate finds the views and sets up the head bar. It then runs initWebView, which
 * attaches the settings, chrome client, page client and script bridge before the page loads, so
 * they apply to the first load. The chrome client moves full-screen video into mVideoContainer and
 * flips the orientation through fullScreen. The back button and onHideCustomView restore the page
 * layout, and mCallBack carries the video callback from show to hide.
 */
package com.example.risenstapp.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.example.risenstapp.R;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.TagUtils;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

public class WebViewActivity extends BaseActivity implements View.OnClickListener{
	private WebView webview;
	private HeadBar headBar;
	private FrameLayout mVideoContainer;
	/**
	 * Set by onShowCustomView and invoked in onHideCustomView to tell the WebView its custom view
	 * is gone; it is null until a video first goes full screen.
	 */
	private WebChromeClient.CustomViewCallback mCallBack;
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		webview = (WebView) findViewById(R.id.webview);
		headBar = (HeadBar) findViewById(R.id.headBar);
		mVideoContainer = (FrameLayout) findViewById(R.id.videoContainer);
		if (HomePageActivity.model != null) {
			// A copy, so that this page's title and back button stay out of the home page's config.
			ConfigModel model = new Gson().fromJson(new Gson().toJson(HomePageActivity.model), ConfigModel.class);
			// The inner classes are non-static, so the throwaway mode and viewDesign instances
			// exist only to construct a LeftButton; only the copy's left button and title are
			// replaced.
			if(getIntent().hasExtra("title")){
				ConfigModel mode = new ConfigModel();
				ConfigModel.ViewDesign viewDesign = mode.new ViewDesign();
				ConfigModel.ViewDesign.Top top = viewDesign .new Top();
				ConfigModel.ViewDesign.Top.LeftButton leftButton = top .new LeftButton();
				leftButton.caption = "返回";
				leftButton.onClick = "return()";
				model.viewDesign.top.leftButton = leftButton;
				model.viewDesign.top.title =getIntent().getStringExtra("title");
			}
			// When HomePageActivity.model is null this is skipped and the head bar keeps its
			// layout defaults.
			headBar.setTopInfo(model.viewDesign.top);
		}
		headBar.setHeadBarOnclick(this);
		
		initWebView();

		// The url extra is loaded as given, after initWebView, so JavaScript, both clients and the
		// bridge are active for this load.
		String url = getIntent().getStringExtra("url");
		webview.loadUrl(url);
	}
	private void initWebView() {
		webview.getSettings().setDomStorageEnabled(true);// 开启Dom 支持
		webview.getSettings().setPluginState(WebSettings.PluginState.ON);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setAllowFileAccess(true); // 设置可以访问文件
		webview.getSettings().setDefaultTextEncodingName("UTF-8");
		webview.getSettings().setLoadWithOverviewMode(true); // 设置webview支持自适应屏幕大小
		webview.getSettings().setAppCacheEnabled(true);
		if(Api.CONFIGCODE ==10019){
			webview.getSettings().setUseWideViewPort(true); //10019配置号的设得配置为true
		}
		webview.getSettings().setJavaScriptEnabled(true);  //与js交互
		webview.setWebChromeClient(new CustomWebViewChromeClient());
		webview.setWebViewClient(new CustomWebClient());
		// Page scripts reach JsObject as the global object onClick, e.g. onClick.fullscreen();
		// only its @JavascriptInterface methods are callable.
		webview.addJavascriptInterface(new JsObject(), "onClick");
	}
	private class CustomWebViewChromeClient extends WebChromeClient {
		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The page and head bar are hidden before the supplied video view goes into the
			// container, and the callback is kept for onHideCustomView.
			fullScreen();
			webview.setVisibility(View.GONE);
			headBar.setVisibility(View.GONE);
			mVideoContainer.setVisibility(View.VISIBLE);
			mVideoContainer.addView(view);
			mCallBack = callback;
			super.onShowCustomView(view, callback);
		}

		@Override
		public void onHideCustomView() {
			// fullScreen toggles rather than sets, so calling it again here reverses the rotation
			// made on show: portrait goes to landscape on show, and landscape goes back to
			// portrait on hide.
			fullScreen();
			if (mCallBack != null) {
				mCallBack.onCustomViewHidden();
			}
			headBar.setVisibility(View.VISIBLE);
			webview.setVisibility(View.VISIBLE);
			mVideoContainer.removeAllViews();
			mVideoContainer.setVisibility(View.GONE);
			super.onHideCustomView();
		}

	}

	private class CustomWebClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After every finished page, a script chosen by TagUtils.getJs for that URL is run by
			// loading it into the same view.
			String js = TagUtils.getJs(url);
			view.loadUrl(js);
		}
	}

	private class JsObject {
		@JavascriptInterface
		public void fullscreen() {
			// Reached from page JavaScript, so this runs on a WebView thread rather than the main
			// thread.
			fullScreen();
		}
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if(v.getId()==R.id.tvBack){
			// In landscape, back only restores the page and head bar from the video layout and
			// leaves the orientation as it is; in portrait it closes the activity.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				webview.setVisibility(View.VISIBLE);
				headBar.setVisibility(View.VISIBLE);
				mVideoContainer.removeAllViews();
				mVideoContainer.setVisibility(View.GONE);
			} else {
				finish();
			}
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// WebView.onPause exists from API 11; it pauses the page's work while the activity is in
		// the background.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		webview.onPause();
		}
	}
	private void fullScreen() {
		// Portrait requests landscape; any other current orientation requests portrait.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
}
