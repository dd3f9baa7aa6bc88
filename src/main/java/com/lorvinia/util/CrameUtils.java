/*
 * Picks an image from the gallery and turns the returned Uri into a readable file path. getPath
 * trusts file Uris and otherwise asks the content resolver for the _data column. Only when that
 * yields no existing file does it copy the content into the app cache under a timestamped name.
 */
package com.lorvinia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 相册选图工具
 */
public class CrameUtils {

	/**
	 * 打开相册选图，结果在 onActivityResult 中以请求码 4 返回
	 */
	public void album(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, 4);
	}

	/**
	 * 把相册返回的 Uri 转为文件绝对路径；没有本地路径的内容先复制到缓存目录
	 */
	public String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A file Uri already carries its path, so no query is needed.
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try {
			Cursor cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index != -1 && cursor.moveToFirst()) {
					path = cursor.getString(index);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// 该内容没有 _data 列，下面复制一份
		}
		// A null path, or one naming a file that does not exist, falls through to the copy below.
		if (path != null && new File(path).exists()) {
			return path;
		}
		try {
			// The .jpg suffix is used whatever the real image type is.
			File file = new File(context.getCacheDir(), FileUtils.setFileName() + ".jpg");
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			in.close();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
