/*
 * Wraps HTTP access for the app. Each instance builds one pooled HttpClient at construction, and
 * the GET and POST helpers send through an instrumentation wrapper; they give back the body only
 * on status 200 and drain it otherwise. Two download methods stream a URL into a file, either
 * under the photo directory or under an external-storage path. Each first checks with isWithin
 * that the name resolves inside that directory, then broadcasts progress intents while copying.
 * Both delete the partial file when the transfer fails.
 */
package com.lorvinia.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import com.TCApplication;
import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class TCHttpUtil {
	/**
	 * Shared by every request of this instance; its thread-safe connection manager lets several
	 * threads use it at once.
	 */
	HttpClient httpClient = null;

	public TCHttpUtil() {
		httpClient = createHttpClient();
	}

	/**
	 * 用Get方式通过网络请求URL返回请求的信息 成功返回String字符串 失败返回空字符串
	 * 
	 * @param url
	 *            (网络请求URl 类型：String)
	 * @return String(返回HTML TXT的内容)
	 * */
	public String httpGet(String url) {
		Log.i("TCHttpUtil", url);
		// An empty string stands alike for a null URL, any non-200 status and an IO failure.
		String requeString = "";
		if (url == null)
			return "";
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse httpResponse = NBSInstrumentation.execute(httpClient,
					request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				requeString = EntityUtils.toString(httpResponse.getEntity());
				Log.i("TCHttpUtil", "request:" + requeString);
			} else {
				// Consuming the entity on other statuses releases the connection back to the pool
				// for later requests.
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
			requeString = "";
		}
		return requeString;
	}

	/**
	 * 用Get方式通过网络请求URL返回请求的信息 成功返回InputStream 失败返回null
	 * 
	 * @param url
	 *            (网络请求URl 类型：String)
	 * @return InputStream(返回HTML TXT的内容)
	 * */
	public InputStream httpGetInputStream(String url) {
		InputStream inputStream = null;

		if (url == null)
			return null;
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse httpResponse = NBSInstrumentation.execute(httpClient,
					request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// The stream is handed over unread, so the caller owns it and closing it releases
				// the pooled connection. Null means a null URL, a non-200 status or an IO failure.
				inputStream = httpResponse.getEntity().getContent();
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
		}
		return inputStream;
	}

	/**
	 * 用Get方式通过网络请求URL返回请求的信息 成功返回HttpEntity 失败返回null
	 * 
	 * @param url
	 *            (网络请求URl 类型：String)
	 * @return HttpEntity(包含HTML TXT的内容)
	 * */
	public HttpEntity httpGetHttpEntity(String url) {

		Log.i("TEST", "httpGetHttpEntity(String url)__________" + url);
		HttpEntity requeString = null;
		HttpGet request = new HttpGet(url);
		try {
			HttpResponse httpResponse = NBSInstrumentation.execute(httpClient,
					request);
			Log.i("TEST", "httpResponse.getStatusLine().getStatusCode():"
					+ httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				// The entity is returned unconsumed for the caller to read; null means a non-200
				// status or an IO failure.
				requeString = httpResponse.getEntity();
				Log.i("TEST", "request:" + requeString);

			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
			requeString = null;
		}
		return requeString;
	}

	/**
	 * 用Post方式通过网络请求URL返回请求的信息
	 * 
	 * @param url
	 * @return
	 */
	public String httpPost(String url) {
		Log.i("TCHttpUtil", url);
		// Sends a POST with no body; results follow httpGet, with the body on 200 and ""
		// otherwise.
		HttpPost request = new HttpPost(url);
		String requeString = "";
		try {

			HttpResponse httpResponse = NBSInstrumentation.execute(httpClient,
					request);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				requeString = EntityUtils.toString(httpResponse.getEntity());
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
			requeString = "";
			System.out.println("aaaaaaaaaaaaaaaaaaaa" + requeString);
		}
		return requeString;
	}

	/**
	 * 用Post方式通过网络请求URL返回请求的信息
	 * 
	 * @param url
	 * @param parem
	 * @return
	 */
	public String httpPost(String url, List<NameValuePair> parem) {
		HttpPost request = new HttpPost(url);
		String requeString = null;
		try {
			// Set to "" before anything can throw, so every caught failure returns "". A null
			// parameter list sends no body; otherwise the pairs are form-encoded as UTF-8.
			requeString = "";
			if (parem != null) {
				request.setEntity(new UrlEncodedFormEntity(parem, HTTP.UTF_8));
			}
			HttpResponse httpResponse = NBSInstrumentation.execute(httpClient,
					request);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				requeString = EntityUtils.toString(httpResponse.getEntity());
			} else {
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (IOException e) {
		}
		return requeString;
	}

	/***
	 * 下载文件或图片到photoPath目录并广播下载进度
	 */
	public boolean downloadFileOrImg(String urlStr, String sAction,
			final String name, final Context context, final String mapIndex) {
		// True only when the whole stream was copied and flushed; flag is set before flush, so a
		// failing flush resets it in the IOException handler.
		boolean flag = false;
		FileOutputStream fileOutputStream = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		File written = null;
		try {

			URL url = new URL(urlStr);

			conn = (HttpURLConnection) NBSInstrumentation
					.openConnection(url.openConnection());
			String pathName = TCApplication.photoPath;
			File filePath = new File(pathName);
			// mkdir creates only the last directory level, so the parent of photoPath must already
			// exist.
			if (!filePath.exists()) {
				filePath.mkdir();
			}
			File file = new File(pathName + "/" + name);
			// A name such as ../x, which resolves outside photoPath, returns false before any file
			// is created.
			if (!isWithin(filePath, file)) {
				return false;
			}
			// written is set only after the path check, so the cleanup in finally deletes only
			// files inside the directory.
			written = file;
			if (!file.exists()) {
				file.createNewFile();
			}
			is = conn.getInputStream();
			fileOutputStream = new FileOutputStream(file);

			// getContentLength is -1 when no length is sent. The ratio is then negative, and the
			// count > fileSize test maps that case to 100. With a length of 2048 and 1024 bytes
			// read, p is 0.5 and 50 is sent.
			float fileSize = conn.getContentLength();
			byte[] buffer = new byte[1024];
			int len = 0;
			float count = 0.0f;
			float p = 0.0f;
			while ((len = is.read(buffer)) != -1) {

				fileOutputStream.write(buffer, 0, len);
				count += (double) len;
				Log.i("debugdownload", count / fileSize + "");
				p = 1.0f * count / fileSize * 1.0f;
				// A new intent goes out after every read of up to 1024 bytes, carrying mapIndex
				// under the mapUploadIndexl key.
				Intent sintent = new Intent("ServiceSend");
				sintent.putExtra("type", "ServiceProgressBar");
				sintent.putExtra("mapUploadIndexl", mapIndex);
				sintent.putExtra("progress",
						count > fileSize ? 100 : (int) (p * 100));
				context.sendBroadcast(sintent);
			}
			flag = true;
			fileOutputStream.flush();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			flag = false;
		} catch (IOException e) {

			e.printStackTrace();
			// An IOException during the transfer returns false: the file is not complete.
			flag = false;
		} finally {
			// Streams are closed before the delete, so the file is no longer open when removed,
			// and the connection is disconnected last.
			try {
				if (fileOutputStream != null) {
					fileOutputStream.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// 下载失败：删掉建好或写了一半的文件，下次点击时重新下载
			if (!flag && written != null) {
				written.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return flag;

	}

	/***
	 * 下载文件
	 */
	public void httpDownload(final String urlStr, final String name,
			String localpath, final String fileSize, final String btn,
			final Context context) {
		// Works in two stages. The calling thread opens a connection, builds the local directory
		// and checks the target file; the copy runs on a new thread with a second connection.
		// Errors on the calling thread are only printed.
		try {
			URL url = new URL(urlStr);

			// 创建连接

			HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation
					.openConnection(url.openConnection());
			String sdcarPath = "" + Environment.getExternalStorageDirectory();
			// Each segment of localpath is created one level at a time under external storage, so
			// "a/b" yields <storage>/a, then <storage>/a/b. An empty segment from a leading or
			// doubled slash maps back to the same directory.
			for (int i = 0; i < localpath.split("/").length; i++) {
				File f = new File(sdcarPath + "/" + localpath.split("/")[i]);
				if (!f.exists()) {
					f.mkdir();
				}
				sdcarPath = f.getPath();
			}
			String saveFile = sdcarPath + "/" + name;
			final File file = new File(saveFile);
			if (!isWithin(new File(sdcarPath), file)) {
				return;
			}
			// 输出流
			final FileOutputStream[] fileOutputStream = new FileOutputStream[1];
			// 输入流
			final InputStream[] is = new InputStream[1];
			// Opening the stream here makes a connection failure throw on the calling thread,
			// before any broadcast or thread; the stream itself is not read.
			conn.getInputStream();
			// An existing file is not fetched again; the adapter instead receives a fixed label
			// for the button index btn.
			if (file.exists()) {
				System.out.println("exits");
				Intent intent = new Intent();
				intent.putExtra("ft", "已下载");
				intent.putExtra("index", btn);
				intent.setAction("Adapter");
				context.sendBroadcast(intent);
			} else {
				new Thread(new Runnable() {// 开始运行线程
					@Override
					public void run() {
						try {
							
							URL url = new URL(urlStr);
							HttpURLConnection conn = (HttpURLConnection) NBSInstrumentation.openConnection(url.openConnection());
							
							is[0] = conn.getInputStream();
							long count = conn.getContentLength();
							// When there is no content length, the size is taken from fileSize
							// text such as "12kb", giving 12×1024 = 12288; "1.5kb" gives 1536.
							if (count == -1L) {
								// The fallback applies only when fileSize is not empty, not "null"
								// and not "0.0kb" in any case. Units are tested in the order kb,
								// mb, gb, b, so "kb" is never read as plain bytes; "300b" gives
								// 300.
								boolean flag1 = !fileSize.equals("") ? true : false;
								boolean flag2 = !fileSize.equals("null") ? true : false;
								boolean flag3 = !fileSize.toLowerCase().equals("0.0kb") ? true : false;
								if (flag1&flag2&flag3) {
									// 返回-1则通过传入的文件大小来计算
									String newFileSize = fileSize.toLowerCase();
									if (newFileSize.toLowerCase().contains("kb")) {
										newFileSize = (long) (Double.valueOf(newFileSize.replace("kb", ""))* 1024)+ "";
									} else if (newFileSize.toLowerCase().contains("mb")) {
										newFileSize = (long) (Double.valueOf(newFileSize.replace("mb", ""))* 1024* 1024)+ "";
									} else if (newFileSize.toLowerCase().contains("gb")) {
										newFileSize = (long) (Double.valueOf(newFileSize.replace("gb", ""))* 1024* 1024* 1024)+ "";
									} else if (newFileSize.toLowerCase().contains("b")) {
										newFileSize = Double.valueOf(newFileSize.replace("b", "")).longValue()+ "";
									}
									boolean sizeFlag = !newFileSize.equals("") ? true: false;
									boolean numFlag = !newFileSize.equals("0") ? true: false;
									// A converted value of "0" leaves count at -1.
									if (sizeFlag&numFlag) {
										count = Double.valueOf(newFileSize).longValue();
									}
								}
							}
							// len is a double, so len / count divides in floating point, and p
							// keeps two decimals: 5120 of 20480 bytes gives 25.0, sent as "25.0%".
							double len = 00000;
							if (is[0] != null) {
								fileOutputStream[0] = new FileOutputStream(file);
								byte[] buf = new byte[1024 * 10];
								int ch = 0;
								// One intent is reused for every progress broadcast, with its
								// extras overwritten each time.
								Intent intent = new Intent();
								while ((ch = is[0].read(buf)) != -1) {// 还有数据下载就执行
									
									len += ch;
									fileOutputStream[0].write(buf, 0, ch);
									double p = Math.round(len / count * 10000.0) / 100.0;
									intent.putExtra("ft", p + "%");
									intent.putExtra("index", btn);
									intent.setAction("Adapter");
									context.sendBroadcast(intent);
								}
								// After the copy, the label switches to a resource string and the
								// file is opened through GroupFileActivity, so context must be
								// that activity or the cast throws ClassCastException. The type
								// passed is the text after the last dot: "report.pdf" gives "pdf",
								// and "readme" gives the whole name.
								intent.putExtra(
										"ft",
										context.getResources().getString(R.string.tsxdk));
								intent.putExtra("index", btn);
								intent.setAction("Adapter");
								((GroupFileActivity) context).startActivity(GroupFileActivity.openFile(file.getPath(), file.getName().substring(file.getName().lastIndexOf(".")+ 1, file.getName().length())));
								context.sendBroadcast(intent);

							}
							fileOutputStream[0].flush();
							if (fileOutputStream[0] != null) {
								fileOutputStream[0].close();
							}
							if (is[0] != null) {
								is[0].close();
							}
						} catch (MalformedURLException e) {
						} catch (FileNotFoundException e) {
						} catch (IOException e) {
							// 下载中断：删掉不完整的文件，按钮回到“下载”，可以重新下载
							file.delete();
							Intent intent = new Intent();
							intent.putExtra("ft", "下载");
							intent.putExtra("index", btn);
							intent.setAction("Adapter");
							context.sendBroadcast(intent);
						}
					}
				}).start();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resolves both paths canonically, which removes . and .. and follows symbolic links, then
	 * requires the target to start with the directory plus a separator. That separator stops
	 * /data/photo2/x from matching /data/photo, and a target equal to the directory itself returns
	 * false.
	 */
	private static boolean isWithin(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String target = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base
				+ File.separator;
		return target.startsWith(prefix);
	}

	/**
	 * 进行网络请求必须先创建HttpClient
	 * 
	 * @return
	 */
	public HttpClient createHttpClient() {
		// Builds an HTTP/1.1 client with a UTF-8 content charset, expect-continue handshakes, and
		// 30-second connect and read timeouts (30 × 1000 ms). http and https are registered on
		// ports 80 and 443 and share one thread-safe pool.
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setConnectionTimeout(params, 30 * 1000);
		HttpConnectionParams.setSoTimeout(params, 30 * 1000);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));
		ClientConnectionManager connMgr = new ThreadSafeClientConnManager(
				params, schReg);
		return new DefaultHttpClient(connMgr, params);
	}

}
