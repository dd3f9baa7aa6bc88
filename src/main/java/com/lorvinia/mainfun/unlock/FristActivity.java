/*
 * Offers two choices. The button opens MainActivity to draw a new pattern and finishes this
 * screen, so back does not return here. The skip control is handled by UnlockSkipClickListener.
 */
package com.lorvinia.mainfun.unlock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.example.TCLibrary.R;

/**
 * 首次使用时询问是否开启手势锁：开启则进入设置手势界面，跳过则关闭手势锁。
 */
public class FristActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frist_activity);
		findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(FristActivity.this, MainActivity.class));
				finish();
			}
		});
		findViewById(R.id.back).setOnClickListener(new UnlockSkipClickListener(this));
	}
}
