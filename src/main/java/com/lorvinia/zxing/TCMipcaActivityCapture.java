/*
 * Scans a QR code from the live camera preview and returns its text to the caller. The camera
 * opens once the preview surface exists and the activity is resumed, and it closes on pause.
 * Frames are requested one at a time, decoded with ZXing's QRCodeReader on their luminance plane,
 * and re-requested on failure. The first successful read closes the camera and finishes with
 * RESULT_OK.
 */
package com.lorvinia.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.TCLibrary.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

/**
 * 扫描二维码：从相机预览帧中识别二维码，识别到后把文本放进返回的 Intent：
 * "title" 为扫描结果；调用方传入的 "action"、"FromQRCode" 中的 [this.qRCode] 替换为扫描结果后带回。
 */
public class TCMipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	static final String QR_PLACEHOLDER = "[this.qRCode]";
	Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * This is set by surfaceCreated and cleared by surfaceDestroyed, so onResume opens the camera
	 * only when a surface is there to preview into; otherwise surfaceCreated opens it.
	 */
	private boolean hasSurface = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tccapture);
		// 标题栏：headbar 为 red 时用红色，否则为蓝色
		View headBar = findViewById(R.id.layout_headbar);
		headBar.setBackgroundColor("red".equals(getIntent().getStringExtra("headbar")) ? Color.parseColor("#D32F2F") : Color.parseColor("#1E88E5"));
		((TextView) findViewById(R.id.textview_title)).setText(getString(R.string.scan_text));
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (hasSurface) {
			openCamera(surfaceHolder);
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	private void openCamera(SurfaceHolder holder) {
		// Both onResume and surfaceCreated can call this, and the null check makes a second call
		// do nothing.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			// Camera.open() returns null when there is no back-facing camera; throwing here sends
			// that case down the same error path.
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// This rotates only the on-screen preview; frames still arrive in sensor orientation.
			camera.setDisplayOrientation(90);
			camera.startPreview();
			// A one-shot callback delivers a single frame, so frames never pile up while one is
			// being decoded.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			Log.e("TCMipcaActivityCapture", "open camera", e);
			closeCamera();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			// Clearing the callback before release keeps a pending frame from reaching
			// onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		String text = decode(data, size.width, size.height);
		if (text == null) {
			// 本帧未识别到，等待下一帧
			cam.setOneShotPreviewCallback(this);
		} else {
			returnResult(text);
		}
	}

	/**
	 * 识别一帧 YUV(NV21/YV12) 预览数据中的二维码，只用到亮度平面。
	 * 
	 * @return 二维码文本，未识别到时为 null
	 */
	static String decode(byte[] data, int width, int height) {
		// The first width×height bytes of NV21 or YV12 data are the Y plane, which is all this
		// source reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (ReaderException e) {
			return null;
		}
	}

	private void returnResult(String text) {
		closeCamera();
		Intent intent = getIntent();
		Intent result = new Intent();
		result.putExtra("title", text);
		if (intent.hasExtra("action")) {
			// Every [this.qRCode] is replaced: "open?c=[this.qRCode]" scanned as "A1" comes back
			// as "open?c=A1".
			result.putExtra("action", String.valueOf(intent.getStringExtra("action")).replace(QR_PLACEHOLDER, text));
		}
		if (intent.hasExtra("FromQRCode")) {
			result.putExtra("FromQRCode", String.valueOf(intent.getStringExtra("FromQRCode")).replace(QR_PLACEHOLDER, text));
		}
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
