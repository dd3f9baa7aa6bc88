/*
 * A started service that copies the bundled raw database to UtilPath.DATABASE_PATH on a background
 * thread and then stops itself.
 */
package com.example.risenstapp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.risenstapp.R;

/**
 * 把随应用带的通讯录数据库复制到 UtilPath.DATABASE_PATH/DATABASE_FILENAME，已存在时不复制。
 * 复制在子线程进行，完成后服务自己停止。
 */
public class ContactsSqliteCopyService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				copyDatabase();
				// stopSelf(startId) stops the service only if no newer start request has arrived
				// since.
				stopSelf(startId);
			}
		}.start();
		// The service is not restarted if it is killed. The existence check makes a later start
		// safe to repeat.
		return START_NOT_STICKY;
	}

	private void copyDatabase() {
		File dir = new File(UtilPath.DATABASE_PATH);
		File file = new File(dir, UtilPath.DATABASE_FILENAME);
		if (file.exists()) {
			return;
		}
		dir.mkdirs();
		// The copy goes to a .tmp file first and is then renamed, so an interrupted copy never
		// appears under the real name. On failure the temp file is deleted.
		File temp = new File(dir, UtilPath.DATABASE_FILENAME + ".tmp");
		InputStream is = null;
		OutputStream os = null;
		try {
			is = getResources().openRawResource(R.raw.risendb_yh);
			os = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			os = null;
			temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			temp.delete();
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
}
