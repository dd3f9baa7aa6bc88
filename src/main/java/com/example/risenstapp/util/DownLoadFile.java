/*
 * Downloads attachments and opens them. A download runs on its own thread and streams into
 * TCApplication.photoPath, sending progress broadcasts as it goes, and it shows a toast on the
 * main thread if it fails. Opening a file records its path in CustomXmlListView's static fields,
 * starts a file observer on it, and then hands the file to another app through an ACTION_VIEW
 * intent. getExtension is shared by the icon lookup and the MIME lookup.
 */
package com.example.risenstapp.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Locale;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.view.CustomXmlListView;

/**
 * 附件下载和打开。下载在子线程进行，进度通过广播"com.download"发出：
 * double "data" 为 0~1 的进度（1 表示下载完成），String "fileUrl" 为保存到本地的文件路径。
 */
public class DownLoadFile {

	private Context mContext;
	/**
	 * Bound to the main looper so the worker thread can post toasts.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public DownLoadFile(Context context) {
		mContext = context;
	}

	/** 按文件后缀返回对应的图标资源id */
	public int getMIMEType(String fileName) {
		String type = getExtension(fileName);
		if (type.equals("jpg") || type.equals("jpeg") || type.equals("png")
				|| type.equals("gif") || type.equals("bmp")) {
			return R.drawable.picture_icon;
		} else if (type.equals("pdf")) {
			return R.drawable.pdf_icon;
		} else if (type.equals("apk")) {
			return R.drawable.apk_icon;
		} else if (type.equals("mp3") || type.equals("wav") || type.equals("amr")
				|| type.equals("aac") || type.equals("m4a") || type.equals("ogg")) {
			return R.drawable.audio_icon;
		} else if (type.equals("zip") || type.equals("rar") || type.equals("7z")
				|| type.equals("gz") || type.equals("tar")) {
			return R.drawable.comp_icon;
		}
		return R.drawable.text_icon;
	}

	/**
	 * Only the text after the last dot is used, lowercased: "a.tar.GZ" gives "gz". A null name or
	 * a name with no dot gives "".
	 */
	private static String getExtension(String fileName) {
		if (fileName == null) {
			return "";
		}
		int dot = fileName.lastIndexOf(".");
		if (dot < 0) {
			return "";
		}
		return fileName.substring(dot + 1).trim().toLowerCase(Locale.US);
	}

	/**
	 * 下载文件到 TCApplication.photoPath 目录。
	 * @param fileUrl 文件地址
	 * @param fileName 文件名（可为URL编码），为空时取地址的最后一段
	 * @param fileSize 文件大小的显示文字（不使用）
	 */
	public void donwloadFile(final String fileUrl, final String fileName, String fileSize) {
		new Thread() {
			public void run() {
				InputStream is = null;
				OutputStream os = null;
				try {
					URLConnection conn = new URL(fileUrl).openConnection();
					// For HTTP, an error status is thrown here, so it reaches the failure toast
					// and no file is created.
					if (conn instanceof HttpURLConnection
							&& ((HttpURLConnection) conn).getResponseCode() >= 400) {
						throw new java.io.IOException("HTTP "
								+ ((HttpURLConnection) conn).getResponseCode());
					}
					File dir = new File(TCApplication.photoPath);
					dir.mkdirs();
					File file = new File(dir, localName(fileUrl, fileName));
					// The length is -1 when the server does not send it. In that case no
					// intermediate progress is sent, only the final 1.0.
					long length = conn.getContentLength();
					is = conn.getInputStream();
					os = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long count = 0;
					int lastPercent = 0;
					int len;
					while ((len = is.read(buffer)) != -1) {
						os.write(buffer, 0, len);
						count += len;
						if (length > 0) {
							// A broadcast goes out only when the whole percent rises and stays
							// below 100. That means at most 99 intermediate broadcasts. For
							// example, with 100000 bytes, the first 8192-byte read gives 8 percent
							// and sends 0.08192.
							int percent = (int) (count * 100 / length);
							if (percent > lastPercent && percent < 100) {
								lastPercent = percent;
								sendProgress((double) count / length, file.getPath());
							}
						}
					}
					// The stream is closed before the final broadcast, so receivers of 1.0 see the
					// complete file. Setting it to null stops the finally block from closing it
					// again.
					os.close();
					os = null;
					sendProgress(1.0, file.getPath());
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(mContext, "文件下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					try {
						if (is != null) {
							is.close();
						}
						if (os != null) {
							os.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * A blank name, or the literal "null", falls back to the last segment of the URL. The name is
	 * then URL-decoded.
	 */
	private static String localName(String fileUrl, String fileName) {
		String name = fileName;
		if (name == null || name.trim().equals("") || name.equals("null")) {
			name = Uri.parse(fileUrl).getLastPathSegment();
		}
		try {
			name = URLDecoder.decode(name, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 只保留文件名，不能跳出下载目录
		name = name.substring(name.lastIndexOf('/') + 1);
		// Anything up to the last forward or back slash is cut off. For example, "a/b\c.pdf"
		// becomes "c.pdf".
		name = name.substring(name.lastIndexOf('\\') + 1);
		// A name that would be empty or refer to a directory is replaced with the current time in
		// milliseconds.
		if (name.equals("") || name.equals(".") || name.equals("..")) {
			name = String.valueOf(System.currentTimeMillis());
		}
		return name;
	}

	private void sendProgress(double progress, String path) {
		Intent intent = new Intent("com.download");
		intent.putExtra("data", progress);
		intent.putExtra("fileUrl", path);
		mContext.sendBroadcast(intent);
	}

	/**
	 * 用其它应用打开本地文件；文件被修改后，提交表单时会重新上传（CustomXmlListView.FILEPATH）。
	 */
	public void openDonwload(String path) {
		// A null path becomes the string "null", which is not a file, so it shows the missing-file
		// toast.
		File file = new File(String.valueOf(path));
		if (!file.isFile()) {
			Toast.makeText(mContext, "文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		CustomXmlListView.FILEPATH = file.getPath();
		// Only one file is watched at a time, so the previous observer is stopped before a new one
		// is started.
		if (CustomXmlListView.mFileObserver != null) {
			CustomXmlListView.mFileObserver.stopWatching();
		}
		CustomXmlListView.mFileObserver = new CustomXmlListView.SDCardFileObserver(file.getPath());
		CustomXmlListView.mFileObserver.startWatching();

		String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The context may not be an activity, and starting an activity from a non-activity context
		// needs a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file), mime == null ? "*/*" : mime);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		}
	}
}
