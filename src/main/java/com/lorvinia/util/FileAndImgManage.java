/*
 * Creates folders under the external storage root and keeps image files in them. createFolder
 * makes each missing directory along a relative path, and getTypeFolderPath maps three Type
 * constants to fixed subfolders. The getters return an existing file or create one: QR codes are
 * drawn by ZXing into a 180×180 black-and-white bitmap, and saveBitmap writes images as JPEG. The
 * path-returning methods report failure as an empty string, not null.
 */
package com.lorvinia.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 操作文件和生成二维码的类
 * 
 * @ClassName: FileAndImgManage
 */
public class FileAndImgManage {
	final String TAG = "FileAndImgManage";

	/** 二维码宽度 */
	final int QR_WIDTH = 180;
	/** 二维码高度 */
	final int QR_HEIGHT = 180;

	Context mContext;

	/**
	 * Root that createFolder puts before the first segment; it is read once in the constructor.
	 */
	private String sdkPath = "";

	public FileAndImgManage(Context context) {
		this.mContext = context;
		sdkPath = Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 创建文件夹
	 */
	public String createFolder(String folderPath) {
		String resultFolderPath = ""; // 缓存文件夹路径
		// Example: "AndroidMobile/Cache" makes sdkPath/AndroidMobile, then
		// sdkPath/AndroidMobile/Cache; parents come first because mkdir creates only one level.
		String[] folderPathSplit = folderPath.split("/");
		for (String filePath : folderPathSplit) {

			File folder = new File((resultFolderPath.equals("") ? sdkPath
					: resultFolderPath)
					+ "/" + filePath);
			if (!folder.exists()) {
				folder.mkdir();
			}

			// The next segment is appended to this, so the returned path is the deepest folder.
			resultFolderPath = folder.getPath();
		}

		return resultFolderPath;
	}

	/**
	 * getTypeFolderPath compares by reference, so only these three constants select a folder;
	 * anything else, including null, gives "".
	 */
	public static class Type {

		public static final Type HEADPORTRAIT = new Type("headportrait");
		public static final Type CACHE = new Type("cache");
		public static final Type ZXING = new Type("zxing");

		String value = "";

		private Type(String type) {
			if (type != null) {
				value = type;
			}
		}

		@Override
		public String toString() {
			return value;
		}
	}

	/**
	 * 获取文件夹路径（根据type 文件夹类别）
	 */
	public String getTypeFolderPath(Type type) {
		String path = "";
		if (type == Type.CACHE) {
			path = createFolder("AndroidMobile/Cache");
		} else if (type == Type.HEADPORTRAIT) {

			path = createFolder("AndroidMobile/headportrait");
		} else if (type == Type.ZXING) {
			path = createFolder("AndroidMobile/zxing");
		}
		return path;
	}

	/**
	 * 获取二维码path
	 * 
	 * @param strBarCode
	 *            二维码的内容
	 * @param fileName
	 *            保存到本地的文件名称
	 */
	public String getQRPath(String strBarCode, String fileName) {

		// An existing image is returned without checking its content, so new strBarCode text under
		// an old fileName still yields the old picture.
		File filePath = new File(getTypeFolderPath(Type.ZXING) + "/" + fileName
				+ ".jpg");
		if (filePath.exists()) {
			return filePath.getPath();
		} else {
			return createImage(strBarCode, fileName);
		}
	}

	/**
	 * 获取头像 path
	 */
	public String getHeadPath(String path, Bitmap bitmap) {
		// bitmap is used only when the file is missing; "" is returned if saving fails.
		File file = new File(getTypeFolderPath(Type.HEADPORTRAIT) + "/" + path);

		if (file.exists()) {
			return file.getPath();
		}

		if (saveBitmap(bitmap, file.getPath())) {
			return file.getPath();
		}

		return "";
	}

	public String getHeadSKCPath(String path) {

		String resultPath = "";
		// Lookup only: it never writes, and gives "" when the image is absent.
		File file = new File(getTypeFolderPath(Type.HEADPORTRAIT) + "/" + path);

		if (file.exists()) {
			resultPath = file.getPath();
		}

		return resultPath;
	}

	public String getTypePath(Type type) {
		return getTypeFolderPath(type);
	}

	/**
	 * 生成二维码
	 * 
	 * @param strBarCode
	 *            二维码的内容
	 * @param fileName
	 *            保存到本地的文件名称
	 */

	public String createImage(String strBarCode, String fileName) {

		String filePath = "";

		try {
			File file = new File(getTypeFolderPath(Type.ZXING) + "/" + fileName
					+ ".jpg");

			// Used only as the fallback result if the save below fails; a successful save
			// overwrites the file.
			if (file.exists()) {
				filePath = file.getPath();
			}

			QRCodeWriter writer = new QRCodeWriter();

			Log.i(TAG, "生成的文本：" + strBarCode);
			// Null or empty content returns "" before any encoding or writing.
			if (strBarCode == null || "".equals(strBarCode)
					|| strBarCode.length() < 1) {
				return "";
			}
			BitMatrix martix = writer.encode(strBarCode, BarcodeFormat.QR_CODE,
					QR_WIDTH, QR_HEIGHT);

			System.out.println("w:" + martix.getWidth() + "h:"
					+ martix.getHeight());

			// The UTF-8 hint lets non-ASCII text be encoded; martix2 is the matrix that gets
			// drawn.
			Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();
			hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

			QRCodeWriter writer2 = new QRCodeWriter();
			BitMatrix martix2 = writer2.encode(strBarCode,
					BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hst);

			int width = QR_WIDTH;
			int height = QR_HEIGHT;
			// Row-major buffer: pixel x=3, y=2 sits at 2*180+3 = 363; set modules become opaque
			// black, the rest opaque white.
			int[] pixels = new int[width * height];

			/**
			 * 下面这里按照二维码的算法，逐个生成二维码的图片， 两个for循环是图片横列扫描的结果
			 */
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (martix2.get(x, y))
						pixels[y * width + x] = 0xff000000;
					else
						pixels[y * width + x] = 0xffffffff;
				}
			}

			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			if (saveBitmap(bitmap, file.getPath())) {
				return file.getPath();
			}

		} catch (WriterException e) {
			filePath = "";
		}

		return filePath;
	}

	/**
	 * Writes bm as a quality-100 JPEG, creating or overwriting the file; the parent folder must
	 * already exist. Returns true only if writing and closing raise no IOException.
	 */
	public boolean saveBitmap(Bitmap bm, String fileName) {
		boolean isSave = false;
		File f = new File(fileName);
		try {

			if (!f.exists()) {
				f.createNewFile();
			}
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			isSave = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return isSave;
	}

}
