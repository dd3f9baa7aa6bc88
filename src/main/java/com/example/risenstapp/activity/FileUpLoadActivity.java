/*
 * Lets the user browse the SD card, check files and return their paths by broadcast, and holds a
 * multipart HTTP upload routine with its result dialogs. getFileDir rebuilds the adapter's list
 * for one directory and records it in thisPath, which item taps and the back key use to move down
 * and up. The confirm button joins the checked paths into paths and finishes, and onDestroy
 * broadcasts them. uploadFile posts a file on a worker thread and reports through MyHandler. Both
 * MyHandler and the ReSubmit dialog count finished files in upLoadNum against checkSum to decide
 * when to dismiss pro.
 */
package com.example.risenstapp.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.example.risenstapp.R;
import com.example.risenstapp.adapter.FileUpLoadAdapter;
import com.example.risenstapp.model.FileDesc;
import com.example.risenstapp.util.FileUtils;
import com.example.risenstapp.view.HeadBar;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.lorvinia.TCComActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;

public class FileUpLoadActivity extends TCComActivity implements 
							AdapterView.OnItemClickListener, View.OnClickListener {
	HeadBar headBar;
	ListView lv_file; 
	FileUpLoadAdapter fileadapter;
	ProgressDialog pro;
	AlertDialog alertDialog;
	Timer timer;
	/**
	 * Directory shown now; set by each getFileDir call.
	 */
	String thisPath;
	/**
	 * SD root with a trailing separator; browsing never goes above it.
	 */
	String androidMobilePath;
	/**
	 * upLoadNum counts files finished, whether by success or by giving up in the retry dialog.
	 */
	int upLoadNum=0, thisupNum=0;
	int checkSum=0;
	MyHandler mHandler;
	String text = "";
	/**
	 * Upload folder name built once in onCreate and shared by every upload from this screen.
	 */
	String time = "";
	/**
	 * Checked file paths joined by "@@@"; stays empty if nothing was submitted.
	 */
	String paths = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fileupload);
		headBar = (HeadBar)findViewById(R.id.HeadBar);
		lv_file = (ListView)findViewById(R.id.lv_file);
		headBar.setTitle("选择文件");
		headBar.setHeadBarOnclick(this);
		headBar.setTvRightText("确定");
		headBar.setBackIsHide(false);
		headBar.setRightIsHide(false);
		androidMobilePath =  FileUtils.getSDPath()+File.separator;
		fileadapter = new FileUpLoadAdapter(this);
		lv_file.setAdapter(fileadapter); 
		getFileDir(androidMobilePath);
		lv_file.setOnItemClickListener(this);		
		mHandler = new MyHandler();

	    //自定义文件名称 
	    Date date = new Date(); 
	    SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
	    Random r = new Random(date.getTime());
	    // nextInt(10) gives 0–9, so the appended text is "1000" through "10000" after the 14-digit
	    // timestamp.
	    time = sf.format(date)+(r.nextInt(10)+1)*1000;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, including back-out, so receivers may get an empty filesPath.
		Intent intent = new Intent("com.uploadFile");
		intent.putExtra("filesPath", paths);
		sendBroadcast(intent);
	}

	//遍历某个文件路径下所有文件  
	private void getFileDir(String filePath) {
		thisPath = filePath;
		File presentFile = new File(filePath);//获取当前文件夹  
		if (!presentFile.exists()) {
			// mkdir creates only the last level; if a parent is missing it does nothing.
			presentFile.mkdir();
		}
		// listFiles returns null for unreadable paths; that case gives an empty listing.
		List<File> fileList = Arrays.asList(presentFile.listFiles() == null ? new File[0] : presentFile.listFiles());//将文件夹下所有文件和文件夹全部加入list数组中  
		//list排序  
		Collections.sort(fileList, new Comparator<File>() {  
            @Override  
            public int compare(File lhs, File rhs) {  
                if (lhs.isDirectory() && rhs.isFile())  
                    return -1;  
                else if (lhs.isFile() && rhs.isDirectory())  
                    return 1;  
                else  
                    return lhs.getName().compareTo(rhs.getName());  
            }  
        });
		fileadapter.filelist.clear();	
		// The header row carries the root path, so tapping it jumps back to the root.
		fileadapter.filelist.add(new FileDesc("当前路径："+filePath, androidMobilePath, false));
		if(!filePath.equals(androidMobilePath)){
			// The Back row is omitted at the root in both forms, with or without the trailing
			// separator.
			if (!filePath.equals(androidMobilePath.subSequence(0, androidMobilePath.length()-1))){        
				fileadapter.filelist.add(new FileDesc("Back", presentFile.getParent(), false));
			}
		}	
		for (File temp : fileList) { 
			fileadapter.filelist.add(new FileDesc(temp.getName(), temp.getPath(), false));
		}
		fileadapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		NBSEventTraceEngine.onItemClickEnter(view, position, this);
		// The position indexes filelist directly, so the header and Back rows count as entries.
		String filepath = fileadapter.filelist.get(position).getFilePath();
		File file = new File(filepath);
		if (file.isDirectory()) {
			// Unreadable directories are ignored, and a tap on a plain file does not navigate.
			if (file.canRead()) {
				getFileDir(filepath);//用户点击的是文件夹  
			}
		}
		NBSEventTraceEngine.onItemClickExit();
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		if(v.getId() == R.id.tvBack){
			finish();
		}else if(v.getId() == R.id.ivRight){
			SubmitCheckedFile();//获取选中要上传的文件
		}		
		NBSEventTraceEngine.onClickEventExit();
	}

	private void SubmitCheckedFile() {
		// Every row is scanned, including header and Back; checked "a" and "b" give "…/a@@@…/b".
		for(int i=0; i<fileadapter.filelist.size();i++){
			if(fileadapter.filelist.get(i).isChecked()){
				if(paths.equals(""))
					paths += fileadapter.filelist.get(i).getFilePath();
				else
					paths += "@@@"+fileadapter.filelist.get(i).getFilePath();
			}
		}		
		// Finishing triggers onDestroy, which broadcasts the collected paths.
		finish();
	}

	/**
	 * Confirming retries the same file and URL; cancelling counts the file as finished and
	 * dismisses pro once the count reaches checkSum.
	 */
	private void ReSubmit(String msg, final String uploadFile, final String uploadUrl) {
        alertDialog = new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {  
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                            	uploadFile(uploadFile, uploadUrl);
                                dialog.dismiss();
                            }
                        })  
  
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {  
                  
                            @Override
							public void onClick(DialogInterface dialog, int which) {
                            	upLoadNum++;
            					if(checkSum == upLoadNum)
									pro.dismiss();
                                dialog.dismiss();
                            }
                        }).create(); 
        alertDialog.show();
		
		
	}

	@Override
	public void onBackPressed() {
		// the root may be reached with or without the trailing separator
		if(!thisPath.equals(androidMobilePath)
				&& !thisPath.equals(androidMobilePath.substring(0, androidMobilePath.length()-1))){
			File file = new File(thisPath);
			getFileDir(file.getParent());
		}else{
			finish();
		}
		
	}
	 //上传文件到服务器  
	 public void uploadFile(final String uploadFile, final String uploadUrl)  
	 {   
	     // Network I/O runs off the main thread; results return through mHandler, which was
	     // created in onCreate and so runs on the main thread.
	     new Thread()  
	    {  
	        @Override  
	        public void run()  
	        {  
	            String end = "\r\n";  
	            String twoHyphens = "--";  
	            String boundary = "---------7d4a6d158c9";  
	            try  
	            {  
	            	Log.i("time", time);
	            	URL url = new URL(uploadUrl);   
	                File targetFile = new File(uploadFile);  
	                Log.i("url", uploadUrl);
	                Log.d("targetFile", targetFile.length()+"");
	                // The connection is passed through the tracing library before use.
	                HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());  
	                conn.setDoOutput(true);// 允许对外传送数据  
	                conn.setDoInput(true);  
	                conn.setUseCaches(false);  
	                conn.setRequestMethod("POST");// Post方式  
	                conn.setRequestProperty("connection","Keep-Alive");  
	                conn.setRequestProperty("user-agent","Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");   
	                conn.setRequestProperty("Charsert", "UTF-8");
	                conn.setRequestProperty("Content-Type","multipart/form-data; boundary=" + boundary);  
	                conn.setReadTimeout(30000);
	                conn.setConnectTimeout(30000);
	                conn.connect();  
	                DataOutputStream out = new DataOutputStream(conn.getOutputStream());         
	                // This closing delimiter is written right after the file bytes; its leading CRLF
	                // ends the file part.
	                byte[] end_data = ("\r\n--"+boundary+"--\r\n").getBytes();
	                // The file goes into a per-screen folder, "/" + time + "/" + file name.
	                String savePath = "/"+time+"/"+targetFile.getName();
	                String fileHeader = "Content-Disposition: form-data;"+ "name=\"risenUpload\";"+"filename=\""+targetFile.getName()+"\"\r\n"; 
	                // The body starts with a savePath text part, then the header of the file part,
	                // whose field name is risenUpload.
	                byte[] data =(twoHyphens+boundary+"\r\n"
	                		+"Content-Disposition: form-data; name=\"savePath\"\r\n\r\n"	
	                		+savePath+end				
	                		+twoHyphens+boundary+end+fileHeader+"Content-Type:application/octet-stream\r\n\r\n").getBytes("UTF-8");
	                out.write(data);                
	                DataInputStream in = new DataInputStream(new FileInputStream(targetFile));  
	                int bytes = 0;  
	                byte[] bufferOut = new byte[1024];  
	                // The file is copied in 1 KB chunks straight after the part header.
	                while ((bytes = in.read(bufferOut)) != -1)  
	                {  
	                    out.write(bufferOut, 0, bytes);  
	                }                 
	                in.close();   
	                // The closing delimiter's leading CRLF ends the file bytes.
	                out.write(end_data);  
	                out.flush();   
	                out.close();   
	               
	                Log.e("getErrorStream", ""+conn.getErrorStream());
	                // Result codes for what: 500 gives 2, 404 gives 3, 200 gives 0, any other
	                // status with an error stream gives 4, otherwise 5, and an exception gives 1.
	                // For failures obj is the file path; for success it is a text.
	                if (conn.getResponseCode()==500)  
	                {  	                	
	                	Message msg = new Message();
	                	msg.what = 2;
	                	msg.obj = uploadFile;
	                	mHandler.sendMessage(msg);
	                }else if(conn.getResponseCode()==404){
	                	Message msg = new Message();
	                	msg.what = 3;
	                	msg.obj = uploadFile;
	                	mHandler.sendMessage(msg);
	                 }else if(conn.getResponseCode()==200){
	                     // The response body is only read and printed to stdout before success is
	                     // reported.
	                     BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));  
	                     String line = null;  
	                     while((line= reader.readLine())!=null)
	                     {          
		                     System.out.println(line);
	                     }
	                     Message msg = new Message();
		                 msg.what = 0;
		                 msg.obj = "上传成功";
		                 mHandler.sendMessage(msg);
	                 }else if(conn.getErrorStream() != null){
	                	 Message msg = new Message();
		                 msg.what = 4;
		                 msg.obj = uploadFile;
		                 mHandler.sendMessage(msg);
	                 }else{
	                	 Message msg = new Message();
		                 msg.what = 5;
		                 msg.obj = uploadFile;
		                 mHandler.sendMessage(msg);	                	 
	                 }
	            } catch (Exception e) {  
	                Log.i("uploadFile", e.toString());
	                Message msg = new Message();
	                msg.what = 1;
	                msg.obj = uploadFile;  
	                mHandler.sendMessage(msg);
	            }  
	        }  
	    }.start();  
	}  
		
	/**
	 * Only code 0 is acted on; messages with other codes have no effect here.
	 */
	class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				upLoadNum++;
				// With checkSum 3, only the third counted file dismisses pro and shows the success
				// dialog.
				if(checkSum == upLoadNum){
					pro.dismiss();
					alertDialog = new AlertDialog.Builder(FileUpLoadActivity.this)
			        .setTitle("提示")
			        .setMessage("上传成功！")
			        .setPositiveButton("确定",
			                new DialogInterface.OnClickListener() {
			  
			                    @Override
								public void onClick(DialogInterface dialog, int which) {
			                        // Finishing here also fires the filesPath broadcast in
			                        // onDestroy.
			                        finish();
                                    dialog.dismiss();
			                    }
			                }).create();
					alertDialog.show();				
				}
				break;
			}
		}
	}
}
