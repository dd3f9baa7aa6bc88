/*
 * Handles finished gestures on the lock screen in two modes chosen by ShareUtils.getIsLock. With
 * the lock on, a drawing is checked against the saved pattern, and the activity finishes with
 * result 1 on a match. With it off, the user draws a new pattern twice; a matching second drawing
 * is saved and turns the lock on. Both modes count failed tries down through the activity's
 * inputNum and show the count in its red title text.
 */
package com.lorvinia.mainfun.unlock;

import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.example.TCLibrary.R;

import java.util.List;

class PatternListener implements LockPatternView.OnPatternListener{
	final MainActivity mainActivity;
	/**
	 * String form of the first drawing in setup mode; the second drawing is compared with it once
	 * isFristGestrue is false.
	 */
	String currentPattern = ""; 
	 PatternListener(MainActivity mainActivity) {
		 this.mainActivity = mainActivity;
	}
	@Override
	public void onPatternStart()
	{
	   
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern)
	{
		if(ShareUtils.getIsLock(mainActivity))//已经开启手势锁的时候先判断密码是否正确
		{
			int checkResult = mainActivity.lockPatternUtils.checkPattern(pattern);
			// Any result other than 1 or 0 leaves the screen as it is.
			if(checkResult == 1)
			{
			  	mainActivity.lockPatternView.clearPattern();
		    	mainActivity.setResult(1,mainActivity.getIntent());
				mainActivity.finish();
			}else if(checkResult == 0)
			{
				// The count is shown before it is decremented. Starting from 3, wrong tries show
				// 3, 2 and 1, and the fourth wrong try disables the lock and closes with result 0.
				if(mainActivity.inputNum == 0)
				{
					Toast.makeText(mainActivity, mainActivity.getResources().getString(R.string.tssrcs), Toast.LENGTH_LONG).show();//输入次数用完后关闭手势锁功能并关闭该界面
					ShareUtils.setIsLock(mainActivity, false);
					mainActivity.setResult(0,mainActivity.getIntent());
					mainActivity.finish();
					return;
				}else
				{
					mainActivity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					mainActivity.titleTV.setText(mainActivity.getString(R.string.tsmmsrcw)+mainActivity.inputNum+mainActivity.getString(R.string.tsc));
					mainActivity.inputNum = mainActivity.inputNum-1;
					mainActivity.titleTV.setTextColor(Color.RED);
					mainActivity.lockPatternView.clearPattern();
				}
			}
		}else
		{
			if(!mainActivity.isFristGestrue)   //第一次手势已设置，校验第二次手势
		    {
				if(currentPattern.equals(LockPatternUtils.patternToString(pattern)))
				{
					Toast.makeText(mainActivity,mainActivity.getString(R.string.tsmmszcg), Toast.LENGTH_LONG).show();
					mainActivity.lockPatternUtils.saveLockPattern(pattern);
					ShareUtils.setIsLock(mainActivity, true);
					mainActivity.lockPatternView.clearPattern();
					mainActivity.setResult(0,mainActivity.getIntent());
					mainActivity.finish();
					
				}else
				{
					if(mainActivity.inputNum == 0)
					{
						mainActivity.titleTV.setText(mainActivity.getString(R.string.tscxhz));
						mainActivity.lockPatternView.clearFocus();
						mainActivity.titleTV.setTextColor(Color.RED);
						mainActivity.cliearBtn.setVisibility(View.VISIBLE);
					}else
					{
						mainActivity.titleTV.setText(mainActivity.getString(R.string.tskyhz)+mainActivity.inputNum+mainActivity.getString(R.string.tsc));
						mainActivity.inputNum = mainActivity.inputNum-1;
						mainActivity.titleTV.setTextColor(Color.RED);
						mainActivity.lockPatternView.clearPattern();
					}
				}
				
			}else
			{
				currentPattern = LockPatternUtils.patternToString(pattern);
				mainActivity.titleTV.setText(mainActivity.getString(R.string.tszychzmm));
				mainActivity.titleTV.setTextColor(Color.WHITE);
				mainActivity.lockPatternView.clearPattern();
				mainActivity.isFristGestrue = false;
				
			}
		}
		
	}

	@Override
	public void onPatternCleared()
	{
		
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern)
	{
		
	} 

}
