/*
 * Downloads an APK on a worker thread into external storage under a timestamp name. Percentage
 * progress goes out as ordered "appDownload" broadcasts restricted to this app's package.
 * Completion and failure are posted to the handler's thread: completion opens the package
 * installer on the saved file, and failure shows an error dialog and sends an error broadcast. The
 * fields downLoadIntent and appNamecurrent are written by the worker and read later by these
 * posted callbacks. The class can also uninstall an app and then call a server URL, and it can
 * launch another installed app with login extras.
 */
package com.example.risenstapp.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.text.format.Time;

import com.android.volley.Response;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadApp {
	private Context context;
    private String appNamecurrent;
    /**
     * new Handler() binds to the Looper of the constructing thread, so build this object on the UI
     * thread for the posted dialog and activity start to run there.
     */
    private Handler handler = new Handler();
    /**
     * One Intent is reused for every broadcast of a download, so extras such as done and
     * appPackageName carry over into later sends, including the error broadcast.
     */
    Intent downLoadIntent;

	public DownloadApp(Context context)
	{
		this.context = context;
	}

    /**
     * tag is sent as "num" so receivers can tell downloads apart, and done is attached only to the
     * final 100 broadcast. A null or empty url skips the download and reports 100 at once.
     */
    public void downFile(final String url,final String appPackageName,final String tag,final String done)
    {
            new Thread()
            {
                public void run()
                {
                    // 连接失败时的错误广播也带上进度接收方读取的条目
                    downLoadIntent=new Intent().putExtra("msg", "0").putExtra("num", tag+"");
                    // 下载进度只发给本应用
                    downLoadIntent.setPackage(context.getPackageName());
                    if(url==null||url.equals("")){
                        downLoadIntent.setAction("appDownload");
                        downLoadIntent.putExtra("msg", "100");
                        downLoadIntent.putExtra("num", tag+"");
                        downLoadIntent.putExtra("done", done);
                        downLoadIntent.putExtra("appPackageName", appPackageName);
                        context.sendOrderedBroadcast(downLoadIntent, null);
                    }else{
                        int      count = 0;
                        FileOutputStream fos = null;
                        InputStream is = null;
                        int mProgress = 0;
                         appNamecurrent = appPackageName;


                        DefaultHttpClient client = new DefaultHttpClient();
                        HttpGet get = new HttpGet(url);
                        try{
                            // Only this fixed substring of the url is replaced by its UTF-8
                            // percent-encoded form; the rest of the url is used as given.
                            String encodingurl=URLEncoder.encode("示例机构客户端", "UTF-8");
                            URL loadURL=new URL(url.replace("示例机构客户端", encodingurl));

                            HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(loadURL.openConnection());

                            is = conn.getInputStream();
                            // getContentLength returns -1 when the server sends no length; the
                            // loop then writes the file with no progress broadcasts and no sleeps.
                            int length = conn.getContentLength();
                            if (is != null) {
                                Time t = new Time();
                                t.setToNow();
                                String year=String.valueOf(t.year);
                                String month=String.valueOf(t.month);
                                String monthDay=String.valueOf(t.monthDay);
                                String hour=String.valueOf(t.hour);
                                String minute=String.valueOf(t.minute);
                                String second=String.valueOf(t.second);
                                // Each field below 10 is zero-padded to two digits, for example
                                // minute 7 becomes 07. Time.month counts from 0, so the month part
                                // is one less than the calendar month.
                                String timestring=year+(month.length()<2?"0"+month:month)+(monthDay.length()<2?"0"+monthDay:monthDay)+(hour.length()<2?"0"+hour:hour)+(minute.length()<2?"0"+minute:minute)+(second.length()<2?"0"+second:second);
                                File file = new File(Environment.getExternalStorageDirectory(),timestring+".apk");

                                // From here on, the field holds the file name rather than the
                                // package name, so update() opens the file just written.
                                appNamecurrent=timestring+".apk";
                                fos = new FileOutputStream(file);
                                byte[] bytes = new byte[1024*10];
                                int i=0;
                                while (true) {
                                    i = is.read(bytes);
                                    if (i == -1)
                                        break;
                                    fos.write(bytes, 0, i);
                                    count += i;
                                    if (length>0){
                                        // Percent is truncated to an integer; for example, 51200
                                        // of 204800 bytes gives 25. The value reaches 100 only
                                        // when every byte has arrived.
                                        int messageVlue = (int) ((float)count/(float)length*100f);
                                        // A broadcast goes out only when the percentage changes,
                                        // so at most one is sent per percent step. The 100 case
                                        // also carries done.
                                        if (mProgress != messageVlue){
                                            if (messageVlue<100) {
                                                downLoadIntent.setAction("appDownload");
                                                downLoadIntent.putExtra("msg", messageVlue+"");
                                                downLoadIntent.putExtra("num", tag+"");
                                                downLoadIntent.putExtra("appPackageName", appPackageName);
                                                context.sendOrderedBroadcast(downLoadIntent, null);
                                            }else{
                                                downLoadIntent.setAction("appDownload");
                                                downLoadIntent.putExtra("msg", messageVlue+"");
                                                downLoadIntent.putExtra("num", tag+"");
                                                downLoadIntent.putExtra("done", done);
                                                downLoadIntent.putExtra("appPackageName", appPackageName);
                                                context.sendOrderedBroadcast(downLoadIntent, null);
                                            }
                                        }
                                        mProgress = messageVlue;
                                        // Pauses 50 ms after each chunk of up to 10 KB when the
                                        // length is known, which slows the whole download.
                                        Thread.sleep(50);
                                    }
                                }

                            }
                            fos.flush();
                            if(fos!=null)
                            {
                                fos.close();
                            }
                            if(is!=null)
                            {
                                is.close();
                            }
                            // Runs only when the streams closed without an exception. An
                            // InterruptedException is printed but triggers neither the error path
                            // nor the install.
                            finishDown();
                        } catch(InterruptedException e){
                             e.printStackTrace();
                        }
                        catch(ClientProtocolException e){
                        	e.printStackTrace();
                        	errorDown();
  		                }
                        catch (IOException e) {
                            e.printStackTrace();
                            errorDown();
                      }catch (Exception e){
                          e.printStackTrace();
                          errorDown();
                      }
                    }

                };
            }.start();
    }
	 
	
	public void finishDown()
	{
		// update() calls startActivity, so it is posted to the handler's thread rather than run on
		// the worker.
		handler.post(new Runnable() {

			@Override
			public void run() {
				update();
			}
			
		});;
	}
	
	/**
	 * Shows the dialog and then sends an error=true broadcast on the reused intent, which still
	 * holds the last msg, num and appPackageName.
	 */
	public void errorDown()
	{
		handler.post(new Runnable() {

			@Override
			public void run() {
				showError("软件下载过程中出现错误，请您稍候再试！");
				downLoadIntent.setAction("appDownload");
				downLoadIntent.putExtra("error", true);
				context.sendOrderedBroadcast(downLoadIntent, null);
			}
		});
	}
	
	public void showError(String errorMsg)
	{
		// The dialog needs a context that can show windows, such as an Activity. Its button only
		// closes the dialog.
		Dialog dialog = new AlertDialog.Builder(context).setTitle("软件下载提醒")
		        .setMessage(errorMsg)
		        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		               
		            }
		        }).create();
		dialog.show();		
	}

 	public void update()
	{
		 Intent intent = new Intent(Intent.ACTION_VIEW); 
		 // Builds a file Uri from appNamecurrent, so it must follow a successful downFile on this
		 // instance.
		 intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), appNamecurrent)),  "application/vnd.android.package-archive");
		 context.startActivity(intent);
	}

	/**
	 * appPackageName is expected as "package:<name>". The prefix is stripped for the installed
	 * check, while the full string becomes the uninstall Uri.
	 */
	public void delete(String appPackageName,String done){

		if (checkApkExist(context,appPackageName.replace("package:",""))){
			Uri packageURI = Uri.parse(appPackageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
			context.startActivity(uninstallIntent);
		}
		// This request is made whether or not an uninstall was started, and it does not wait for
		// the uninstall to finish. A response triggers a plain "fresh" broadcast.
		new StringRequestUtil(context,done, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Intent i = new Intent();
				i.setAction("fresh");
				context.sendBroadcast(i);
			}
		});
	}

	public void startApp(String pkName,String username,String passWord)
	{
		// Does nothing for an empty name or when the package has no launch intent.
		if(pkName!=null&&!pkName.equals("")){
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkName);
			if(intent!=null){
				try {
					// If encoding fails, the original username is passed unchanged. The password
					// is passed as it is.
					username= URLEncoder.encode(username, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				intent.putExtra("userName",username);
				intent.putExtra("passWord", passWord);
				context.startActivity(intent);
			}
		}

	}

	public boolean checkApkExist(Context context, String packageName) {
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were removed but kept their
			// data, so those count as present.
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	 
}
