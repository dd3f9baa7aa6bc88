/*
 * Loads a URL, resolved through BaseActivity.getHttpUrl, with StringRequestUtil while a loading
 * message shows. The response is parsed with Gson into InfoValueModel and handed to the DataInfo
 * callback. Unparseable or empty responses show a toast instead, and the callback is not called.
 * The context must be a BaseActivity.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.model.InfoValueModel;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * 加载网络下拉数据设置方法
 * 
 * */
public class GetDataInfo {
	Context mContext;
	DataInfo dataInfo;

	public interface DataInfo {
		public void dataInfo(InfoValueModel StringData);
	}

	public GetDataInfo(DataInfo datainfo, Context context) {
		mContext = context;
		dataInfo = datainfo;
	}

	public void getDataInfo(String url) {
		String httpUrl = ((BaseActivity) mContext).getHttpUrl(url);

		new StringRequestUtil(mContext, httpUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						// The loading dialog is a static field on StringRequestUtil, so it is
						// dismissed here once the response arrives.
						if (StringRequestUtil.dialog != null) {
							StringRequestUtil.dialog.dismiss();
						}
						// 返回为数组时包装成统一的对象格式
						if (response.startsWith("[")) {
							response = "{\"success\":\"true\",\"error\":\"\",\"data\":"
									+ response + "}";
						}
						Gson gson = new Gson();
						InfoValueModel flcModel = null;
						try {
							flcModel = gson.fromJson(response, InfoValueModel.class);
						} catch (JsonSyntaxException e) {
							// 非JSON（如出错页面）同空内容一样按读取失败处理
						}
						// Gson returns null for empty JSON input.
						if (flcModel == null) {
							Toast.makeText(mContext, "数据读取失败!",
									Toast.LENGTH_SHORT).show();
						} else {
							dataInfo.dataInfo(flcModel);
						}
					}
				}, "正在加载，请稍候...");
	}
}
