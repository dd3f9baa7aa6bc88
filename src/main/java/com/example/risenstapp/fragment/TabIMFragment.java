/*
 * A tab page that shows the same conversation list as its parent MessageFragment, built from the
 * tab's page-configuration JSON passed in the arguments.
 */
package com.example.risenstapp.fragment;

import android.os.Bundle;

/**
 * 选项卡中的消息页: 与首页消息页相同的会话列表, 参数 "model" 为该选项卡的页面配置
 */
public class TabIMFragment extends MessageFragment {

	public static TabIMFragment newInstance(String configJson) {
		TabIMFragment fragment = new TabIMFragment();
		Bundle bundle = new Bundle();
		bundle.putString("model", configJson);
		fragment.setArguments(bundle);
		return fragment;
	}
}
