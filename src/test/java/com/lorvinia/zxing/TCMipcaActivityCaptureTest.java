/*
 * Tests that the scan activity decodes QR codes from camera preview frames and returns the text.
 * The activity is built with a "FromQRCode" extra, and its preview surface is created by hand. The
 * test then feeds synthetic NV21 frames, sized to the camera's preview size, through the
 * Robolectric shadow camera's preview callback. A blank frame must leave it scanning. A frame
 * holding a vCard must finish it with the text under both "FromQRCode" and "title".
 */
package com.lorvinia.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.example.TCLibrary.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * 扫码：预览帧中的二维码被识别，结果按调用方传入的参数带回；没有二维码的帧继续扫描。
 */
@RunWith(RobolectricTestRunner.class)
public class TCMipcaActivityCaptureTest {

	/** NV21 预览帧：白底，中间为二维码 */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// NV21 holds a full-size luminance plane followed by interleaved chroma at quarter
		// resolution; 640×480 gives 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		Arrays.fill(data, 0, width * height, (byte) 0xFF);
		// Chroma 0x80 is neutral, so the frame carries no colour and only luminance matters.
		Arrays.fill(data, width * height, data.length, (byte) 0x80);
		if (text != null) {
			// The code fills three quarters of the shorter side, leaving a white margin; a
			// 480-pixel side gives 360.
			int side = Math.min(width, height) * 3 / 4;
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
			// Centring in 640×480 gives left = (640 − 360) / 2 = 140 and top = (480 − 360) / 2 =
			// 60.
			int left = (width - side) / 2;
			int top = (height - side) / 2;
			for (int y = 0; y < side; y++) {
				for (int x = 0; x < side; x++) {
					if (matrix.get(x, y)) {
						// Dark modules set only the luminance byte to black, with rows strided by
						// the frame width.
						data[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return data;
	}

	@Test
	public void codeInPreviewFrameIsReturned() throws Exception {
		String card = "BEGIN:VCARD\nUSERID:bob\nEND:VCARD";
		Intent start = new Intent(RuntimeEnvironment.getApplication(), TCMipcaActivityCapture.class);
		// The result is read back below under this same key.
		start.putExtra("FromQRCode", "[this.qRCode]");
		TCMipcaActivityCapture activity = Robolectric.buildActivity(TCMipcaActivityCapture.class, start).setup().get();
		// Calling surfaceCreated directly stands for the preview surface appearing; the camera is
		// read from the activity after it.
		activity.surfaceCreated(((SurfaceView) activity.findViewById(R.id.preview_view)).getHolder());
		Camera camera = activity.camera;
		// Frames are built at the preview size so the decoder reads them at the dimensions it
		// expects.
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A frame with no code must not end the scan.
		shadowOf(camera).invokePreviewCallback(frame(null, size.width, size.height));
		assertFalse(activity.isFinishing());

		shadowOf(camera).invokePreviewCallback(frame(card, size.width, size.height));
		assertTrue(activity.isFinishing());
		Intent result = shadowOf(activity).getResultIntent();
		assertEquals(card, result.getStringExtra("FromQRCode"));
		assertEquals(card, result.getStringExtra("title"));
	}
}
