package com.example.risenstapp;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.util.RecordUtil;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.XmppConnectTool;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import standin.HttpStandIn;
import standin.XmppStandIn;

/**
 * Starts the stand-in servers on 127.0.0.1 and points every address setting of the app at them
 * before an activity or service starts; stops them afterwards.
 */
public class StandIns extends ExternalResource {

	public HttpStandIn http;
	public XmppStandIn xmpp;
	/** The screens this test opened. */
	private final List<Activity> opened = new ArrayList<>();

	@Override
	protected void before() throws Throwable {
		// A relative path, read against the test's working directory; both servers answer from the
		// files under it.
		File data = new File("stubs/standin/data");
		http = HttpStandIn.start(0, data);
		xmpp = XmppStandIn.start(5222, new File(data, "xmpp-users.txt"), http::groupMembers);
		String base = "http://127.0.0.1:" + http.port();
		Api.STRURL = base;
		Api.INDEX = base + "/rsmas2/vd/vdroot?appid=rsapp";
		Api.INDEXCONFIG = base + "/rsmas2/vd/vdcode";
		Api.LOGIN = base + "/rsmas2/mdm/login";
		Api.LOGURL = base + "/rsmas2/mam/appuselog";
		Api.PHONEBOOK = base + "/pt/public/service/findChildrenOrgMixedAccount.action?strMap.typeEnum=1,2,3&strMap.cractNature=2&";
		Api.PHONEBOOKDETAIL = base + "/pt/public/service/getAccountRelevanceOrgPath.action?cractUuid=";
		Api.UPLOADFILE = base + "/upload/upload.action";
		Api.POLLINGURL = base + "/domcfg.nsf/MobileGetService?OpenAgent&CurrentActionOS=HomeGetPendingCount";
		Api.GONGSHUSHENMEGUI = base + "/risen-app-gsweb/public/login/addLoginlog.action";
		Api.VPN_IP = "127.0.0.1";
		RecordUtil.updateUrl = base + "/yhyd/public/risen/parser/control/doProcess.action?parserKey=";
		TCHttpUrlUtil.host = "127.0.0.1";
		TCHttpUrlUtil.URL = base + "/";
		TCHttpUrlUtil.DOWNLOADURL = base + "/files/";
		TCHttpUrlUtil.UPLOADURL = base + "/upload/upload.action";
		// These are built from URL, so they must be set after it.
		TCHttpUrlUtil.UPDATAGROUP = TCHttpUrlUtil.URL + "plugins/linktimegroup/linktimegroup";
		TCHttpUrlUtil.SETACATAR = TCHttpUrlUtil.URL + "plugins/linktimeuserinfo/linktimeuserinfo?act=setAvatar";
		TCHttpUrlUtil.MsgList = TCHttpUrlUtil.URL + "plugins/linktimechathistory/linktimechathistory";
		// Built from MsgList, so set after it.
		TCHttpUrlUtil.histMsg = TCHttpUrlUtil.MsgList + "?act=msglist";
		TCHttpUrlUtil.clearMsgNum = TCHttpUrlUtil.MsgList + "?act=msgrecvreceipt";
		TCHttpUrlUtil.addFavoriteFile = TCHttpUrlUtil.URL + "plugins/linktimefile/linktimefile?act=addFavoriteFile";
		TCHttpUrlUtil.deleteFavoriteFile = TCHttpUrlUtil.URL + "plugins/linktimefile/linktimefile?act=deleteFavoriteFile";
		// The list lets after() close screens that the test never held a reference to.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				opened.add(a);
			}

			public void onActivityStarted(Activity a) {}

			public void onActivityResumed(Activity a) {}

			public void onActivityPaused(Activity a) {}

			public void onActivityStopped(Activity a) {}

			public void onActivitySaveInstanceState(Activity a, Bundle state) {}

			public void onActivityDestroyed(Activity a) {}
		});
		// the device's id, which a real device answers from its secure settings
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3d4e5f60718");
	}

	@Override
	protected void after() {
		// the app's chat connection closes while its server is up, so that it does not reconnect (and log
		// in again) during a later test; the chat user is cleared, so that this test's ChatService
		// watchdog timer cancels itself instead of logging its user in on a later test's connection
		disconnect(XmppConnectTool::closeConnection, xmpp::stop);
		// the test's screens close: the home page's fragments stop their carousel timers, whose tasks scroll the
		// carousel from the timer's thread, and no window is left for other threads to lay out; either would
		// leave a layout barrier in the main looper that a later test waits behind
		for (Activity a : opened) {
			// A page the test already destroyed through its controller is not destroyed a second
			// time.
			if (a instanceof HomePageActivity && !a.isDestroyed()) {
				new Instrumentation().callActivityOnDestroy(a);
			}
			// peekDecorView creates no decor, so a window that was never shown is left alone.
			View decor = a.getWindow().peekDecorView();
			if (decor != null && decor.isAttachedToWindow()) {
				a.getWindowManager().removeViewImmediate(decor);
			}
		}
		// commit writes at once, so the watchdog's thread sees the empty user before the servers
		// stop.
		RuntimeEnvironment.getApplication().getSharedPreferences("Area", 0).edit().putString("AreaUserName", "").commit();
		// This may already have run as the disconnect's end; it runs here in either case.
		xmpp.stop();
		http.stop();
	}

	/**
	 * Runs a chat connection's disconnect. Smack 3.2.1's packet writer can miss the disconnect's wake-up and never
	 * send the stream's end and close the socket; the disconnect then waits for ever to close the reader that its
	 * reading thread holds. Once it waits there, the connection is marked closed: end, which closes the
	 * connection's sessions at the stand-in, then lets the reader end without a reconnect.
	 */
	public static void disconnect(Runnable disconnect, Runnable end) {
		Thread closing = Thread.currentThread();
		Thread unblock = new Thread(() -> {
			try {
				// Polls every 20 ms; end runs only once the caller is stuck in the shutdown.
				while (!blockedInTheChatShutdown(closing)) {
					Thread.sleep(20);
				}
				end.run();
			} catch (InterruptedException e) {
				// the disconnect ended by itself
			}
		}, "standins-chat-unblock");
		// A daemon, so a watcher still polling never holds the JVM open.
		unblock.setDaemon(true);
		unblock.start();
		disconnect.run();
		// If the disconnect returned by itself, this ends the watcher's sleep and end never runs.
		// If end is already running, the join waits for it.
		unblock.interrupt();
		try {
			unblock.join();
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the thread is in a chat connection's shutdown, blocked there on the lock of its reader or writer. */
	private static boolean blockedInTheChatShutdown(Thread t) {
		// BLOCKED means waiting for a monitor; a sleeping or waiting thread does not count.
		if (t.getState() != Thread.State.BLOCKED) return false;
		// Frames come innermost first, so the first Smack frame decides. It has to be
		// XMPPConnection.shutdown itself, not a Smack method it called.
		for (StackTraceElement e : t.getStackTrace()) {
			if (e.getClassName().startsWith("org.jivesoftware.")) {
				return e.getClassName().equals("org.jivesoftware.smack.XMPPConnection") && e.getMethodName().equals("shutdown");
			}
		}
		return false;
	}

	/** Runs the main looper until the condition holds (answers come from other threads); at most 30 s. */
	public static void until(BooleanSupplier condition) {
		// A condition that already holds returns without any wait.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			// Work that other threads post to the main thread runs only when the looper is idled
			// here.
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more round after the condition holds, so tasks queued with the answer also run;
		// until(() -> true) is just this round.
		ShadowLooper.idleMainLooper();
	}

	/** From the launcher, logs in as the given user and returns the home page it reaches. */
	public static HomePageActivity home(String user, String password) {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		LoginActivity login = next(index, LoginActivity.class);
		((EditText) login.findViewById(R.id.edtUserName)).setText(user);
		((EditText) login.findViewById(R.id.edtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		HomePageActivity home = next(login, HomePageActivity.class);
		// the footer's first page comes with the home data
		until(() -> home.findViewById(R.id.rlContent).getVisibility() == View.VISIBLE);
		return home;
	}

	/** The rows a list with header or footer rows shows, as the user sees them: the text of each row's view of this id. */
	public static List<String> rows(ListView list, int id) {
		List<String> out = new ArrayList<>();
		// Positions count headers and footers. With 1 header, 1 footer and a count of 11,
		// positions 1 to 9 are read.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return out;
	}

	/** Taps the home grid's tile with this title and starts the page it opens. */
	public static <T extends Activity> T tile(HomePageActivity home, String title, Class<T> cls) {
		((ViewGroup) home.findViewById(R.id.llFootView)).getChildAt(0).performClick();
		GridView[] g = new GridView[1];
		until(() -> (g[0] = (GridView) home.findViewById(R.id.gvApps)) != null && g[0].getAdapter().getCount() > 0);
		for (int i = 0; i < g[0].getAdapter().getCount(); i++) {
			// Grid position i is read as item i of the home data; every tile with the title is
			// clicked.
			if (title.equals(HomePageActivity.indexDataModel.data.get(i).title)) {
				g[0].performItemClick(null, i, 0);
			}
		}
		return next(home, cls);
	}

	/** Waits for the activity to start another one of the given class, and starts that one. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent[] started = new Intent[1];
		until(() -> {
			Intent i;
			// Each round drains every started intent. A later match replaces an earlier one, and
			// intents that do not match are gone for later calls.
			while ((i = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					started[0] = i;
				}
			}
			return started[0] != null;
		});
		// Built from the captured intent so that its extras reach the new page.
		return Robolectric.buildActivity(cls, started[0]).setup().get();
	}
}
