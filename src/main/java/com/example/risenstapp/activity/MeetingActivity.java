/*
 * Shows a MeetingFragment in the llMeetingContent container, built from the intent's "model"
 * string extra and the flag true, and commits it without failing after state is saved.
 */
package com.example.risenstapp.activity;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.example.risenstapp.R;
import com.example.risenstapp.fragment.MeetingFragment;

public class MeetingActivity extends BaseActivity {
	LinearLayout llMeetingContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting);
		llMeetingContent = (LinearLayout) findViewById(R.id.llMeetingContent);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.llMeetingContent,
						MeetingFragment.newInstance(
								getIntent().getStringExtra("model"), true))
				.commitAllowingStateLoss();
	}
}
