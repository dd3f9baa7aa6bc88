/*
 * Sends blocking HTTP GET and POST requests through one Apache HttpClient per instance, built by
 * createHttpClient on a thread-safe pooled connection manager. The calls do network work
 * synchronously, so they must run off the Android main thread. Each method returns the body only
 * on status 200. What it returns on another status or an IOException differs by method, as noted
 * on each.
 */
package com.example.risenstapp.util;

import android.util.Log;

import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class HttpUtil {
	/**
	 * Shared by every request of this instance. The thread-safe manager lets several threads use
	 * it at once.
	 */
	HttpClient httpClient;

	public HttpUtil() {
		httpClient = createHttpClient();
	}

	/**
	 * 访问网络，请求获得数据的结果
	 * 
	 * @param url 请求路径
	 * @return 结果字符串
	 */
	public String httpGet(String url) {
		Log.i("TEST", "request:开始请求");

		// Stays "1" when the status is not 200, and becomes "" on an IOException, so callers can
		// tell the two apart.
		String request = "1";
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = NBSInstrumentation.execute(
					httpClient, httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				request = EntityUtils.toString(httpResponse.getEntity());
			} else {
				// 读完响应体，连接才回到连接池
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
			request = "";
		}
		Log.i("TEST", "request:" + request);
		return request;
	}

	/**
	 * On 200 the entity is returned unread, so the caller must read or consume it to free the
	 * pooled connection. Null means any other status or an IOException.
	 */
	public HttpEntity httpGetHttpEntity(String url) {
		Log.i("TEST", "httpGetHttpEntity(String url)__________" + url);

		HttpEntity request = null;
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse httpResponse = NBSInstrumentation.execute(
					httpClient, httpGet);
			Log.i("TEST", "httpResponse.getStatusLine().getStatusCode():"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				request = httpResponse.getEntity();
				Log.i("TEST", "request:" + request);
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
			request = null;
		}

		return request;
	}

	/**
	 * 访问网络，请求获得数据的结果
	 * 
	 * @param url 请求路径
	 * @return 结果字符串
	 */
	public String httpPost(String url) {
		HttpPost httpPost = new HttpPost(url);
		String request;
		try {
			// The result is "" both for a non-200 status and for an IOException.
			request = "";
			HttpResponse httpResponse = NBSInstrumentation.execute(
					httpClient,
					httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				request = EntityUtils.toString(httpResponse.getEntity());
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
			request = "";
			System.out.println("aaaaaaaaaaaaaaaaaaaa" + request);
		}

		return request;
	}

	/**
	 * 访问网络，请求获得数据的结果
	 * 
	 * @param url 请求路径
	 * @param parem 参数
	 * @return 结果字符串
	 */
	public String httpPost(String url, List<NameValuePair> parem) {
		HttpPost httpPost = new HttpPost(url);
		String request = null;
		try {
			request = "";
			// A null parameter list sends a POST with no body. Values are form-encoded as UTF-8.
			if (parem != null) {
				httpPost.setEntity(new UrlEncodedFormEntity(parem, "UTF-8"));
			}
			HttpResponse httpResponse = NBSInstrumentation.execute(
					httpClient,
					httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				request = EntityUtils.toString(httpResponse.getEntity());
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {

		}
		// Returns "" for a non-200 status or any IOException, including one from encoding the
		// form, because request is set before anything can throw.
		return request;
	}

	public HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		// POSTs with a body first send "Expect: 100-continue" and wait for the server before
		// sending the body.
		HttpProtocolParams.setUseExpectContinue(params, true);
		// A connection attempt and each wait for data time out after 30 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 30000);
		HttpConnectionParams.setSoTimeout(params, 30000);

		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		// Uses the default SSL socket factory on port 443 and plain sockets on port 80.
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
				params, schReg);

		return new DefaultHttpClient(connMgr, params);
	}
}
