/*
 * Sends Volley string requests on the shared MyApplication.requestQueue after URL-encoding each
 * query value. Each constructor rewrites the query, builds a StringRequest with a very long
 * timeout and one retry, and queues it at once; one constructor also shows a shared ProgressDialog
 * first. Failures go to errorListener, which reports only the first error of each instance, closes
 * the dialog and broadcasts "com.login".
 */
package com.example.risenstapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 对请求参数编码后发起Volley字符串请求
 *
 */
public class StringRequestUtil {
	/**
	 * Static, so shared by all instances; dilogLoad replaces it and errorListener dismisses it.
	 */
	public static ProgressDialog dialog;
	Context mcontext;
	/**
	 * Count of errors this instance has already reported; errorListener acts only while it is 0.
	 */
	int num=0;
	/**
	 * Delegates with a null form, so getParams returns null.
	 */
	public StringRequestUtil(final Context mcontext,int method,String url,Response.Listener<String> success){
		this(mcontext,method,url,null,success);
	}
	/**
	 * As above; a non-null form goes in the request body, url-encoded (e.g. credentials in a POST).
	 */
	public StringRequestUtil(final Context mcontext,int method,String url,final Map<String,String> form,Response.Listener<String> success){
		this.mcontext=mcontext;
		try {
			// Only the text after the first "?" is rewritten. Each name=value pair has its value
			// encoded, and pairs without "=" are kept as they are, e.g. "a?q=x y&k=" becomes
			// "a?q=x+y&k=".
			if(url.contains("?")){
				String[] oriUrl=url.split("\\?");
				String[] sourceUrl=oriUrl[1].split("&");
				String vUrl="";
				for(String value:sourceUrl){
					if(value.contains("=")){
						String valueSonName=value.split("=")[0];
						// Only the text between the first and second "=" is kept: "k=a=b" yields
						// the value "a".
						String valueSonValue=value.split("=").length>1?value.split("=")[1]:"";
						if(valueSonValue.equals("")){
							vUrl+=valueSonName+"=";
						}else{
							vUrl+=valueSonName+"="+URLEncoder.encode(valueSonValue, "UTF-8");								
						}
					}else{
						vUrl+=value;
					}
					vUrl+="&";
				}
				url=oriUrl[0]+"?";
				// Every pair was followed by "&", so the last one is trimmed before the query is
				// joined back to the base.
				if(vUrl.substring(vUrl.length()-1,vUrl.length()).contains("&"))vUrl=vUrl.substring(0,vUrl.length()-1);
				url+=vUrl;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest stringRequest;
			stringRequest = new StringRequest(method,url,success,errorListener){
				@Override
				protected Map<String,String> getParams(){
					return form;
				}
			};
		// DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
		// multiplier: here a very long timeout and one retry.
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000000, 1, 1.0f)); 
		MyApplication.requestQueue.add(stringRequest); 
		Log.d("debugUrl",url);
	}
	/**
	 * Same query rewrite, for a GET built with Volley's url-only StringRequest constructor.
	 */
	public StringRequestUtil(final Context mcontext,final String url,Response.Listener<String> success){
		this.mcontext=mcontext;
		String httpUrl=url;
		try {
			if(url.contains("?")){
				String[] oriUrl=httpUrl.split("\\?");
				String[] sourceUrl=oriUrl[1].split("&");
				String vUrl="";
				for(String value:sourceUrl){
					if(value.contains("=")){
						String valueSonName=value.split("=")[0];
						String valueSonValue=value.split("=").length>1?value.split("=")[1]:"";
						if(valueSonValue.equals("")){
							vUrl+=valueSonName+"=";
						}else{
							vUrl+=valueSonName+"="+URLEncoder.encode(valueSonValue, "UTF-8");								
						}
					}else{
						vUrl+=value;
					}
					vUrl+="&";
				}
				httpUrl=oriUrl[0]+"?";
				if(vUrl.substring(vUrl.length()-1,vUrl.length()).contains("&"))vUrl=vUrl.substring(0,vUrl.length()-1);
				httpUrl+=vUrl;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringRequest stringRequest;
			stringRequest = new StringRequest(httpUrl,success,errorListener);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000000, 1, 1.0f)); 
		MyApplication.requestQueue.add(stringRequest); 
		Log.d("debugUrl",httpUrl);
	}
	/**
	 * Logs the raw URL, rewrites its query, shows a progress dialog with message, then queues a
	 * GET.
	 */
	public StringRequestUtil(final Context mcontext,String url,Response.Listener<String> success,String message){
		Log.e("debugUrl",url);
		this.mcontext=mcontext;
		try {
			if(url.contains("?")){
				String[] oriUrl=url.split("\\?");
				String[] sourceUrl=oriUrl[1].split("&");
				String vUrl="";
				for(String value:sourceUrl){
					if(value.contains("=")){
						String valueSonName=value.split("=")[0];
						String valueSonValue=value.split("=").length>1?value.split("=")[1]:"";
						if(valueSonValue.equals("")){
							vUrl+=valueSonName+"=";
						}else{
							vUrl+=valueSonName+"="+URLEncoder.encode(valueSonValue, "UTF-8");								
						}
					}else{
						vUrl+=value;
					}
					vUrl+="&";
				}
				// Here the trailing "&" is kept: "a?q=1" becomes "a?q=1&".
				url=oriUrl[0]+"?"+vUrl;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		dilogLoad(message);
		// getUrlParamEncoder hands back the URL it is given, so the request uses the rewritten URL
		// above.
		StringRequest stringRequest = new StringRequest(getUrlParamEncoder(url),success,errorListener);
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(500000000, 1, 1.0f)); 
		MyApplication.requestQueue.add(stringRequest); 
	}
	Response.ErrorListener errorListener=new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			Log.e("- -",error.toString());
			// Only the first error per instance shows a dialog; later ones are only logged.
			if(num<=0){
				num++;
				String str="请求数据出错了!";
				// The message switches to the offline text when isNetworkAvailable reports no
				// connection.
				if(!NetworkAvailable.isNetworkAvailable(mcontext)){
					str="网络不可用,请检查您的网络!";
				}
				new DialogUtil(mcontext).viewInfo(R.layout.dialog_cance, str, false, 1);
				MyApplication.requestQueue.cancelAll(this);
				if(dialog!=null)dialog.dismiss();
				// The "com.login" broadcast goes out after the error dialog is shown and the
				// progress dialog is closed.
				Intent intent=new Intent("com.login");
				mcontext.sendBroadcast(intent);
			}
		}
		
	};
	@SuppressWarnings("deprecation")
	public void dilogLoad(String msg){
		// Any dialog already showing is dismissed and replaced, so at most one progress dialog is
		// up at a time.
		if(dialog==null){
			dialog=new ProgressDialog(mcontext);
			dialog.setMessage(msg);
			dialog.show();
		}else{
			dialog.dismiss();
			dialog=null;
			dialog=new ProgressDialog(mcontext);
			dialog.setMessage(msg);
			dialog.show();
		}
	}
	private String getUrlParamEncoder(String url){
		String result=url.substring(0, url.indexOf("?")+1);
		String args=url.substring(url.indexOf("?")+1, url.length());
		String[] keyAndValue=args.split("\\&");
		return url;
		
	}
}
