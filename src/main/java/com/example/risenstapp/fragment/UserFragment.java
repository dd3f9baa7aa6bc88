/*
 * A profile page that reads the logged-in user's name, post, department path, mobile and email
 * from MyApplication and shows them when the view is created. It also offers a link that opens the
 * change-password screen. The values are read only once, in onCreateView, so changes made after
 * that appear only when the view is created again.
 */
package com.example.risenstapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.ChangePasswordActivity;

/**
 * 个人中心: 当前登录用户的信息和修改密码
 */
public class UserFragment extends Fragment {
	View view;
	TextView tvUserCardName, tvUserCardType, tvUserCardOther;
	LinearLayout llUserMenus;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_user, container, false);
		tvUserCardName = (TextView) view.findViewById(R.id.tvUserCardName);
		tvUserCardType = (TextView) view.findViewById(R.id.tvUserCardType);
		tvUserCardOther = (TextView) view.findViewById(R.id.tvUserCardOther);
		llUserMenus = (LinearLayout) view.findViewById(R.id.llUserMenus);
		tvUserCardName.setText(MyApplication.getName());
		// The post and department path are read by key from the stored user info.
		tvUserCardType.setText(MyApplication.getUserInfoValue("post"));
		tvUserCardOther.setText(MyApplication.getUserInfoValue("departmentFullPath"));
		((TextView) view.findViewById(R.id.tvUserMobile)).setText("手机：" + MyApplication.getMobile());
		((TextView) view.findViewById(R.id.tvUserEmail)).setText("邮箱：" + MyApplication.getUserInfoValue("email"));
		// Tapping the change-password entry starts ChangePasswordActivity as a new screen.
		view.findViewById(R.id.tvUserChangePassword).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
			}
		});
		return view;
	}
}
