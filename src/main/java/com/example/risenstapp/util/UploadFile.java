/*
 * Uploads one local file to a server URL as a multipart/form-data POST on a background thread, and
 * reports progress and outcome to a TextView through a Handler. The constructor fixes a
 * timestamp-based folder token. That token prefixes the savePath form field and, on HTTP 200, is
 * joined with the file name and appended to the shared MyApplication.filePath list, separated by
 * "@@@". Each new instance empties that shared list, so constructing one starts a fresh batch. The
 * worker thread only posts message codes; MyHandler turns them into status text, counts successful
 * attachments, and broadcasts when a success message carries no TextView.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.view.CustomXmlListView;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class UploadFile {
	
	/**
	 * Used only by MyHandler to send the completion broadcast.
	 */
	Context mContext;
	
	public UploadFile(Context mContext) {
		super();
		this.mContext = mContext;
		
		// The token is the 14-digit yyyyMMddHHmmss string followed by (nextInt(10)+1)*1000, a
		// number from 1000 to 10000 joined by string concatenation; if nextInt returns 2, the
		// suffix is 3000.
		Date date = new Date();
		SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
		Random rand = new Random(date.getTime());
		
		time = sf.format(date)+(rand.nextInt(10)+1)*1000;
		// Clears the shared path list so uploads made through this instance start a new batch.
		MyApplication.filePath = "";
	}
	
	/**
	 * Field initializers run before the constructor body, so this empty value is always replaced
	 * by the token built above.
	 */
	public String time="";
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construct UploadFile on the UI thread for MyHandler to update views.
	 */
	MyHandler mHandler = new MyHandler();
	
	/**
	 * Returns at once; the network work runs on a new thread, and every outcome reaches textView
	 * only as a message handled by mHandler.
	 */
	public void uploadFile(final String uploadFile,final String uploadUrl,final TextView textView){
		new Thread(){
            @Override
            public void run() {
                try {
                	Log.i("time", time);
            		URL url = new URL(uploadUrl);
            		
            		
                	File targetFile = null;
                	
                	// Only config 10001 re-encodes images. They are decoded at half width and
                	// height (a quarter of the pixels) and written to a fixed path on the SD card,
                	// after any earlier file there is deleted.
                	if(Api.CONFIGCODE == 10001){
	            		if(uploadFile.contains(".jpg") || uploadFile.contains(".png")){
		            		targetFile = new File(FileUtils.getSDPath(), uploadFile.contains(".jpg")?"newpic.jpg":"newpic.png" );
		            		if(targetFile.exists()){
		            			targetFile.delete();
		            		}
		            		BitmapFactory.Options options = new BitmapFactory.Options();  
	                	    options.inSampleSize = 2;   
	                	    Bitmap bm = NBSBitmapFactoryInstrumentation.decodeFile(uploadFile,options);	
		            		FileOutputStream fos = new FileOutputStream(targetFile);
		            		if(bm.compress(uploadFile.contains(".jpg")?Bitmap.CompressFormat.PNG:Bitmap.CompressFormat.PNG, 100, fos)){  	
		            		fos.flush();  
		            		fos.close(); 
		            		}
	            		}else{
	            			// Files that are neither .jpg nor .png are uploaded unchanged.
	            			targetFile = new File(uploadFile);
	            		}
                	}else{
                		// With any other config code, every file is sent as-is.
                		targetFile = new File(uploadFile);
                	}
            		Log.i("url", uploadUrl);						
            		Log.d("targetFile",targetFile.length()+"");
            		
                	
                
            		// The same boundary must appear in the Content-Type header, before each part
            		// and in the closing delimiter, or the server cannot split the body.
            		String BOUNDARY = "---------7d4a6d158c9";
            		
            		HttpURLConnection conn = (HttpURLConnection)NBSInstrumentation.openConnection(url.openConnection());
            		conn.setDoOutput(true);
            		conn.setDoInput(true);
            		conn.setUseCaches(false);
            		conn.setRequestMethod("POST");
            		conn.setRequestProperty("connection", "Keep-Alive");
            		conn.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    conn.setRequestProperty("Charsert", "UTF-8");
                    conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    // Both connecting and reading give up after 30 seconds, which throws and is
                    // reported as code 1.
                    conn.setReadTimeout(30000);
        			conn.setConnectTimeout(30000);
                    conn.connect();
                    OutputStream out = new DataOutputStream(conn.getOutputStream());
                    
                    //添加文件格式参数
                    byte[] end_data = ("\r\n--" + BOUNDARY + "--\r\n").getBytes();//定义数据最后分隔线 
                    // Builds two parts: a text field savePath holding "/token/filename", then the
                    // risenUpload file part whose headers end with a blank line so the raw bytes
                    // follow directly.
                    StringBuilder sb = new StringBuilder();
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; name=\"savePath\"");
                    sb.append("\r\n");
                    sb.append("\r\n");
                    sb.append("/"+time+"/"+targetFile.getName());
                    sb.append("\r\n");
                    sb.append("--");
                    sb.append(BOUNDARY);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data;name=\"risenUpload\";filename=\""+ targetFile.getName() +"\"\r\n");
                    sb.append("Content-Type:application/octet-stream\r\n\r\n");
                    // The headers are encoded as UTF-8, so non-ASCII file names reach the server
                    // as UTF-8 bytes.
                    byte[] data = sb.toString().getBytes("UTF-8");
                    
                    out.write(data);
                	DataInputStream in = new DataInputStream(new FileInputStream(targetFile));
                 
                    byte[] bufferOut = new byte[1024];
                    int bytes = 0;
                    double uploadToal = 0;
                    // For an empty file, read returns -1 at once, so no progress message is sent
                    // and no division by this zero length happens.
                    double fLength = targetFile.length();
                    Long time1 = Calendar.getInstance().getTimeInMillis();
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                        uploadToal = uploadToal + bytes;
                        // Fraction sent so far: 512 of 2048 bytes gives 0.25.
                        double progress = uploadToal/fLength;
                        // The US locale forces a dot separator so parseFloat can read the result;
                        // "###.00" prints 0.25 as ".25", which parseFloat accepts.
                        DecimalFormat df = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
                        progress = Float.parseFloat(df.format(progress));
                        Long time2 = Calendar.getInstance().getTimeInMillis();
                        // 每隔2秒或上传完毕时更新进度
                        if(time2-time1>2000 || (int)(progress*100)>=100){
                        	// Resetting the reference time makes the next report wait another two
                        	// seconds.
                        	time1 = time2;
	                        Message msg = mHandler.obtainMessage();
	                        msg.obj = textView;
	                        msg.what = 200;
	                        msg.arg1 = (int)(progress*100);
	                        mHandler.sendMessage(msg);
                        }
                    }
                    in.close();
                    // The closing delimiter has to follow the last file byte, and the body must be
                    // closed before the response code is read.
                    out.write(end_data);
                    out.flush();
                    out.close();
                    
                    // Maps the outcome to a message code: 500 gives 2, 404 gives 3, 200 gives 0
                    // after recording the path, other codes give 4 when an error stream exists and
                    // 5 otherwise.
                    if(conn.getResponseCode()==500){
                    	Message msg = new Message();
                    	msg.what = 2;
                    	msg.obj = textView;
		        		mHandler.sendMessage(msg);
		        		return;
                    }else if(conn.getResponseCode()==404){
                    	Message msg = new Message();
                    	msg.what = 3;
                    	msg.obj = textView;
		        		mHandler.sendMessage(msg);
		        		return;
                    }else if(conn.getResponseCode()==200){
                    	// The first entry has no separator. Two uploads through one instance give
                    	// "T/a.jpg@@@T/b.png", where T is that instance's token; the leading slash
                    	// sent in savePath is not recorded here.
                    	if(MyApplication.filePath.equals("")){
                    		MyApplication.filePath += time+"/"+targetFile.getName();
                    	}else{
                    		MyApplication.filePath += "@@@"+time+"/"+targetFile.getName();
                    	}
                    	Log.e("upload", MyApplication.filePath);

                    	Message msg = new Message();
                    	msg.what = 0;
                    	msg.obj = textView;
                		mHandler.sendMessage(msg);
                		return;
                    }else if(conn.getErrorStream()!=null){
                    	Message msg = new Message();
                    	msg.what = 4;
                    	msg.obj = textView;
		        		mHandler.sendMessage(msg);
		        		return;
                    }else{
                    	Message msg = new Message();
                    	msg.what = 5;
                    	msg.obj = textView;
		        		mHandler.sendMessage(msg);
		        		return;
                    }


                } catch (Exception e) {
                	// Any exception, including a failed decode or an I/O error, is reported as
                	// code 1.
                	Log.i("uploadFile", e.toString());
                	Message msg = new Message();
                	msg.what = 1;
                	msg.obj = textView;
	        		mHandler.sendMessage(msg);
                }
            }
        }.start();
	}
	
	/**
	 * Runs on the thread whose Looper mHandler was bound to, and maps message codes to status text
	 * on the TextView carried in obj.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					// With a TextView, success only updates its text and increments the attachment
					// count. Without one, it clears CustomXmlListView.FILEPATH and broadcasts the
					// com.submitLC action.
					if(msg.obj!=null){
						((TextView)msg.obj).setText("上传成功");
						CustomXmlListView.attachment ++;
						return;
					}
					CustomXmlListView.FILEPATH = "";
					//附件上传完成
			        Intent filepathintent = new Intent("com.submitLC");
			        mContext.sendBroadcast(filepathintent);	
					break;
				case 1:
					if(msg.obj!=null)
					((TextView)msg.obj).setText("上传失败");
					break;
				case 2:
					if(msg.obj!=null)
					((TextView)msg.obj).setText("请求服务器错误");
					break;
				case 3:
					if(msg.obj!=null)
					((TextView)msg.obj).setText("网络错误,请检查您的网络");
					break;
				case 4:
					if(msg.obj!=null)
					((TextView)msg.obj).setText("文件写入错误");
					break;
				case 5:
					if(msg.obj!=null)
					((TextView)msg.obj).setText("上传错误");
					break;
				case 200:
					if(msg.obj!=null){
						// At 100% every byte is written but the server has not yet answered, so a
						// waiting text replaces the percentage.
						if(msg.arg1>=100){
							((TextView)msg.obj).setText("正在写入文件,请稍候...");
						}else{
							((TextView)msg.obj).setText(msg.arg1+"%");
						}
					}
					break;
			}
		}
	}
}
