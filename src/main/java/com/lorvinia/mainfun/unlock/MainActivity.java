/*
 * Hosts the pattern view and passes its events to a PatternListener built with this activity,
 * which can reach the public fields holding attempts, stage and views. The prompt depends on
 * ShareUtils.getIsLock: with the lock on, the user is asked for the existing pattern, otherwise to
 * draw a new one.
 */
package com.lorvinia.mainfun.unlock;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.TCLibrary.R;

/**
 * 手势锁界面。已开启手势锁时校验手势：正确返回结果 1，次数用完返回 0；
 * 未开启时设置手势：画两次相同的手势后保存并开启手势锁。
 */
public class MainActivity extends Activity {
	/** 校验或设置失败时还可以再试的次数 */
	static final int MAX_INPUT_NUM = 4;
	public LockPatternView lockPatternView;
	public LockPatternUtils lockPatternUtils;
	public int inputNum = MAX_INPUT_NUM;
	public TextView titleTV;
	public boolean isFristGestrue = true;
	public Button cliearBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		titleTV = (TextView) findViewById(R.id.title_text);
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		cliearBtn = (Button) findViewById(R.id.button);
		lockPatternUtils = new LockPatternUtils(this);
		lockPatternView.setOnPatternListener(new PatternListener(this));
		if (ShareUtils.getIsLock(this)) {
			titleTV.setText(getString(R.string.tsqsrssmm));
		} else {
			titleTV.setText(getString(R.string.tsqhzndssmm));
		}
		cliearBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 重新设置：从第一次绘制开始
				isFristGestrue = true;
				inputNum = MAX_INPUT_NUM;
				titleTV.setText(getString(R.string.tsqhzndssmm));
				titleTV.setTextColor(Color.WHITE);
				cliearBtn.setVisibility(View.GONE);
				lockPatternView.clearPattern();
			}
		});
	}
}
