/*
 * Shows a QR code for the "itemId" intent extra, under a head bar titled from a copy of the home
 * page's config. onCreate fills the head bar, renders the extra through generateBitmap at 400×400
 * and sets the image; onClick closes the page from the back button.
 */
package com.example.risenstapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.view.HeadBar;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.HashMap;
import java.util.Map;

public class CreateQRCodeActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_qrcode;
	private HeadBar headBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createqrcode);
		headBar = (HeadBar) findViewById(R.id.headBar);
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrview);
		// Without a loaded home config the head bar gets no top info and keeps its layout
		// defaults.
		if (HomePageActivity.model != null) {
			// A copy, so that this page's title and back button stay out of the home page's config.
			ConfigModel model = new Gson().fromJson(new Gson().toJson(HomePageActivity.model), ConfigModel.class);
			// The left button is built through inner-class instances, so each needs an enclosing
			// ViewDesign and Top, but only the LeftButton itself is put into the copied model.
			ConfigModel.ViewDesign viewDesign = new ConfigModel().new ViewDesign();
			ConfigModel.ViewDesign.Top top = viewDesign.new Top();
			ConfigModel.ViewDesign.Top.LeftButton leftButton = top.new LeftButton();
			leftButton.caption = "返回";
			leftButton.onClick = "return()";
			model.viewDesign.top.leftButton = leftButton;
			model.viewDesign.top.title = "二维码";
			headBar.setTopInfo(model.viewDesign.top);
		}
		if(getIntent() != null && getIntent().hasExtra("itemId")){
			// Without the extra no bitmap is made and the image view keeps its layout content.
			Bitmap bitmap = generateBitmap(getIntent().getStringExtra("itemId"), 400, 400);
			iv_qrcode.setImageBitmap(bitmap);
		}
		headBar.setHeadBarOnclick(this);
	}

	/**

	 * method desc：传入文字，生成Bitmap显示在ImageView上

	 *

	 * @param content

	 *            要生成二维码的文字内容

	 * @param widthPix

	 *            生成的图片宽度

	 * @param heightPix

	 *            生成的图片高度

	 * @return bitmap

	 */

	private Bitmap generateBitmap(String content, int widthPix, int heightPix) {

		QRCodeWriter writer = new QRCodeWriter();

		try {
			// UTF-8 is set so that non-ASCII text, such as Chinese, encodes into the QR data.
			Map<EncodeHintType, String> hsts = new HashMap<EncodeHintType, String>();
			hsts.put(EncodeHintType.CHARACTER_SET, "utf-8");

			// The writer scales the code into the requested size, so the matrix is widthPix ×
			// heightPix and the loops below can read every cell.
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE,

			widthPix, heightPix, hsts);

			// Row-major buffer: pixel (x, y) sits at y * widthPix + x, so (3, 2) at width 400 is
			// index 803.
			int[] pixels = new int[widthPix * heightPix];

			for (int y = 0; y < heightPix; y++) {

				for (int x = 0; x < widthPix; x++) {

					if (matrix.get(x, y)) {

						// Value 0 is transparent black; RGB_565 keeps no alpha, so it shows as
						// black.
						pixels[y * widthPix + x] = 0;

					} else {

						pixels[y * widthPix + x] = 0xffffffff;

					}
				}
			}
			// The stride equals widthPix because each buffer row is exactly one bitmap row.
			Bitmap bitmap = Bitmap.createBitmap(pixels, 0, widthPix, widthPix, heightPix,
					Bitmap.Config.RGB_565);

			return bitmap;

		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Reached only on WriterException; the caller then sets a null bitmap.
		return null;
	}

	@Override
	public void onClick(View v) {
		// The tracing enter and exit calls bracket the handler body, so any new branch must stay
		// between them.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if(v.getId() == R.id.tvBack){
			finish();
		}
		NBSEventTraceEngine.onClickEventExit();
	}
}
