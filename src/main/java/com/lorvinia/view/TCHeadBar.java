/*
 * A header bar that inflates a fixed layout into itself and exposes its title and four buttons.
 * The constructor inflates and then looks up the widgets, so the layout must contain all five ids
 * or later calls throw NullPointerException.
 */
package com.lorvinia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.TCLibrary.R;

public class TCHeadBar extends RelativeLayout {
	private View view;
	private TextView tvTitle;
	private ImageButton btnBack;
	private ImageButton btnResh;
	private ImageButton imgRight;
	private Button btnSend;

	public TCHeadBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating without a parent drops the layout root's own layout attributes, so addView
		// gives it default parameters.
		view = layoutInflater.inflate(R.layout.view_headbar1, null);
		addView(view);

		initWidget();
	}

	public void initWidget() {
		btnBack = (ImageButton) view.findViewById(R.id.Btn_Back06);
		btnResh = (ImageButton) view.findViewById(R.id.Btn_Backshuaxin);
		imgRight = (ImageButton) view.findViewById(R.id.ib_right);
		tvTitle = (TextView) view.findViewById(R.id.tv_Title);
		btnSend = (Button) view.findViewById(R.id.btnSend);
	

	}


	public Button getBtnSend() {
		return btnSend;
	}
	
	/**
	 * Only swaps the field; the button shown in the layout is unchanged, but a later
	 * setWidgetClickListener targets the new one.
	 */
	public void setBtnSend(Button btnSend) {
		this.btnSend = btnSend;
	}

	public ImageButton getBtnResh() {
	
		return btnResh;
	}


	public void setBtnResh(ImageButton btnResh) {
		
		this.btnResh = btnResh;
	}


	public ImageButton getBtnBack() {
		return btnBack;
	}

	public void setBtnBack(ImageButton btnBack) {
		this.btnBack = btnBack;
	}

	public ImageButton getImgRight() {
		return imgRight;
	}

	public String getTitle() {
		return tvTitle.getText().toString();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Sets the background, not the image source, of the right button.
	 */
	public void setRightImg(int id) {
		imgRight.setBackgroundResource(id);
	
	}

	// 设置通用监听
	public void setWidgetClickListener(OnClickListener clickListener) {

		// One listener serves all four buttons, so it must tell them apart by view id.
		btnBack.setOnClickListener(clickListener);
		btnResh.setOnClickListener(clickListener);
		imgRight.setOnClickListener(clickListener);
		btnSend.setOnClickListener(clickListener);
	}
}
