/*
 * Checks DownLoadFile and DownloadApp against a local HTTP server that each test starts. setUp
 * fills a 200 KB body with a repeating byte pattern. It serves that body at /files/report.pdf and
 * answers 404 for any other path. It also registers a receiver that records every "com.download"
 * and "appDownload" broadcast in received. Each test starts a download, then drains the main
 * looper until the last progress broadcast reaches 1, a toast appears or a broadcast arrives. The
 * assertions then read the recorded intents, the saved file under TCApplication.photoPath and the
 * latest toast, and tearDown stops the server.
 */
package com.example.risenstapp.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.TCApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Downloads: an attachment's "com.download" progress that the form and flow-chart receivers read, and an app centre download. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadFileTest {

	/**
	 * Served content of 200 * 1024 = 204800 bytes; the first test expects a file this size to
	 * produce more than one progress broadcast.
	 */
	private final byte[] body = new byte[200 * 1024];
	private final List<Intent> received = new ArrayList<Intent>();
	private HttpServer server;
	private String base;
	private Application app;

	@Before
	public void setUp() throws IOException {
		for (int i = 0; i < body.length; i++) {
			// The cast keeps only the low eight bits, so the pattern changes from byte to byte: i
			// = 9 gives 279, stored as 23. assertArrayEquals would then catch dropped or reordered
			// bytes.
			body[i] = (byte) (i * 31);
		}
		// Port 0 lets the system pick a free port; base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/files/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if (ex.getRequestURI().getPath().equals("/files/report.pdf")) {
					ex.sendResponseHeaders(200, body.length);
					OutputStream os = ex.getResponseBody();
					os.write(body);
					os.close();
				} else {
					// A length of -1 sends the 404 with no body at all.
					ex.sendResponseHeaders(404, -1);
					ex.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files/";
		app = RuntimeEnvironment.getApplication();
		// the attachment progress, and the app centre's download progress (DownloadApp)
		IntentFilter filter = new IntentFilter("com.download");
		filter.addAction("appDownload");
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				received.add(intent);
			}
		}, filter);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * A download counts as finished once the newest broadcast's "data" extra is at least 1. A
	 * missing extra reads as 0, so it never counts as finished.
	 */
	private boolean finished() {
		return !received.isEmpty() && received.get(received.size() - 1).getDoubleExtra("data", 0) >= 1;
	}

	private void waitFor(boolean toast) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		// Robolectric runs the main looper only when told, and broadcasts and toasts are delivered
		// there, so each pass idles it. After 10 seconds the loop gives up and leaves the
		// assertions to fail.
		while (System.currentTimeMillis() < deadline && !(toast ? ShadowToast.getLatestToast() != null : finished())) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	@Test
	public void progressRisesToOneAndTheLastBroadcastNamesTheSavedFile() throws Exception {
		// attachment names arrive URL-encoded ("报告.pdf")
		new DownLoadFile(app).donwloadFile(base + "report.pdf", "%E6%8A%A5%E5%91%8A.pdf", "200KB");
		waitFor(false);
		assertTrue(finished());
		assertTrue(received.size() > 1);
		double last = 0;
		// Every broadcast except the last must carry a progress strictly above the one before,
		// starting from 0, and below 1. A repeated or falling value fails.
		for (int i = 0; i < received.size() - 1; i++) {
			double p = received.get(i).getDoubleExtra("data", -1);
			assertTrue(p > last && p < 1);
			last = p;
		}
		// The file is expected under its decoded name, and its path must match the last
		// broadcast's "fileUrl" extra.
		File saved = new File(TCApplication.photoPath, "报告.pdf");
		assertEquals(saved.getPath(), received.get(received.size() - 1).getStringExtra("fileUrl"));
		assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void aMissingFileIsReportedAndNeverFinishes() throws Exception {
		// The server answers 404 for this path, so no progress broadcast and no file are expected,
		// only the failure toast.
		new DownLoadFile(app).donwloadFile(base + "gone.pdf", "gone.pdf", "null");
		waitFor(true);
		assertEquals("文件下载失败", ShadowToast.getTextOfLatestToast());
		assertTrue(received.isEmpty());
		assertTrue(!new File(TCApplication.photoPath, "gone.pdf").exists());
	}

	@Test
	public void anAppThatCannotBeFetchedIsBroadcastAsAnErrorToTheAppCentre() throws Exception {
		// Same 404 path. The loop below waits for the first broadcast of either action, because an
		// error intent is expected rather than progress reaching 1.
		new DownloadApp(app).downFile(base + "gone.apk", null, "0", "");
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline && received.isEmpty()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// The error broadcast has error=true, and its "msg" equals the "0" passed as the third
		// argument.
		assertTrue(received.get(0).getBooleanExtra("error", false));
		assertEquals("0", received.get(0).getStringExtra("msg"));
	}
}
