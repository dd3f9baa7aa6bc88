/*
 * Exercises accounts, version updates, polling, usage and login logs, push, the gesture lock, the
 * crash handler, debug settings and the pad home. It builds real activities and services under
 * Robolectric against the local servers that the StandIns rule starts. Private helpers log in, tap
 * footer tabs, find views by their text, and pick out started intents or dialogs once they appear.
 * Each helper waits through StandIns.until, because answers arrive on other threads. Tests that
 * swap the default crash handler or change Api.CONFIGCODE put them back in finally blocks, so
 * later tests in the same run are unaffected.
 */
package com.example.risenstapp.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.StandIns;
import com.example.risenstapp.activity.A_DebugActivity;
import com.example.risenstapp.activity.ChangePasswordActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.PadHomeActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.TransitionActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.service.PollingService;
import com.example.risenstapp.util.CrashHandler;
import com.example.risenstapp.util.HttpUtil;
import com.example.risenstapp.util.UpdataVersion;
import com.huawei.android.pushagent.PushReceiver;
import com.lorvinia.mainfun.unlock.FristActivity;
import com.lorvinia.mainfun.unlock.LockPatternView;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 8: account, update, polling, logs, push, gesture lock, crash handler, debug and pad screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	@Rule
	public StandIns standIns = new StandIns();

	private static HomePageActivity home(String user, String password) {
		return homeController(user, password).get();
	}

	/**
	 * Unlike StandIns.home, this returns the controller so a test can pause, stop or destroy the
	 * home page itself. It does not wait for the home data; callers that need the footer get that
	 * wait from tab.
	 */
	private static ActivityController<HomePageActivity> homeController(String user, String password) {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		LoginActivity login = StandIns.next(index, LoginActivity.class);
		((EditText) login.findViewById(R.id.edtUserName)).setText(user);
		((EditText) login.findViewById(R.id.edtPassword)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		// started matches a component class name as well as an action, so it finds the intent the
		// login fired for HomePageActivity.
		return Robolectric.buildActivity(HomePageActivity.class, started(login, HomePageActivity.class.getName())).setup();
	}

	/** Taps the home footer's tab with this title. */
	private static void tab(HomePageActivity home, String title) {
		ViewGroup foot = (ViewGroup) home.findViewById(R.id.llFootView);
		// the footer and the first tab come with the home data
		StandIns.until(() -> home.findViewById(R.id.rlContent).getVisibility() == View.VISIBLE);
		// Every child whose tv_message text equals the title is clicked; children without that
		// view are skipped.
		for (int i = 0; i < foot.getChildCount(); i++) {
			TextView t = (TextView) foot.getChildAt(i).findViewById(R.id.tv_message);
			if (t != null && title.equals(t.getText().toString())) {
				foot.getChildAt(i).performClick();
			}
		}
		// A condition that is already true still idles the main looper once, so work the click
		// posted runs before the caller goes on.
		StandIns.until(() -> true);
	}

	/** The first view under root whose text is this, or null. */
	private static View withText(View root, String text) {
		// Depth-first and pre-order, so a parent's own text is checked before its children and the
		// first match in that order wins.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = withText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) return v;
			}
		}
		return null;
	}

	/** Waits for the activity to start an intent with this action or class, and returns it. */
	private static Intent started(Activity from, String action) {
		Intent[] found = new Intent[1];
		StandIns.until(() -> {
			Intent i;
			// Each call drains every intent started since the last drain, and the last match wins.
			// Intents that do not match are consumed too, so a later call on the same activity no
			// longer sees them.
			while ((i = shadowOf(from).getNextStartedActivity()) != null) {
				if (action.equals(i.getAction())
						|| i.getComponent() != null && action.equals(i.getComponent().getClassName())) found[0] = i;
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static AlertDialog dialogWith(String message) {
		// String.valueOf turns a missing message into "null", so a dialog without a message simply
		// fails to match instead of throwing.
		StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens 修改密码 from the home page's 我的 tab. */
	private static ChangePasswordActivity changePassword(HomePageActivity home) {
		tab(home, "我的");
		home.findViewById(R.id.tvUserChangePassword).performClick();
		return StandIns.next(home, ChangePasswordActivity.class);
	}

	@Test
	public void j31ChangePasswordFromMyTab() {
		HomePageActivity home = home("zhangsan", "123456");
		ChangePasswordActivity change = changePassword(home);
		((EditText) change.findViewById(R.id.edit_oldpassword)).setText("bad");
		((EditText) change.findViewById(R.id.edit_newpassword)).setText("abc789");
		((EditText) change.findViewById(R.id.edit_confirmpassword)).setText("abc789");
		change.findViewById(R.id.btn_selected).performClick();
		// The wrong old password is refused with a dialog. Its negative button dismisses it so the
		// same form can be sent again with the right password.
		dialogWith("原密码错误").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		((EditText) change.findViewById(R.id.edit_oldpassword)).setText("123456");
		change.findViewById(R.id.btn_selected).performClick();
		dialogWith("密码修改成功").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling once lets the success dialog's handler finish both screens and start the launcher
		// before the asserts run.
		StandIns.until(() -> true);
		assertTrue(home.isFinishing());
		assertTrue(change.isFinishing());
		StandIns.next(change, IndexActivity.class);
		// the new password logs in
		home("zhangsan", "abc789");
	}

	@Test
	public void j31ANewPasswordWithSignsGoesInTheRequestBodyAndLogsIn() {
		ChangePasswordActivity change = changePassword(home("zhangsan", "123456"));
		type(change, R.id.edit_oldpassword, "123456");
		type(change, R.id.edit_newpassword, "a&b+c d#1");
		type(change, R.id.edit_confirmpassword, "a&b+c d#1");
		change.findViewById(R.id.btn_selected).performClick();
		dialogWith("密码修改成功");
		// The new password holds &, +, a space and #, which a query string would mangle. No
		// debugUrl log line may carry Pwd=, and the login below must accept the password exactly
		// as typed.
		assertTrue(ShadowLog.getLogsForTag("debugUrl").stream().noneMatch(l -> l.msg.contains("Pwd=")));
		home("zhangsan", "a&b+c d#1");
	}

	@Test
	public void j32LogOutFromMyTabClearsTheUser() {
		// twice in one run: the second time the menu belongs to the new home page
		for (int round = 0; round < 2; round++) {
			// Each round builds a fresh launcher, login and home page, so the second logout goes
			// through the new home page's menu.
			ActivityController<HomePageActivity> controller = homeController("zhangsan", "123456");
			HomePageActivity home = controller.get();
			tab(home, "我的");
			View root = home.getWindow().getDecorView();
			StandIns.until(() -> withText(root, "退出登录") != null);
			// the row is the clickable parent of its title
			((View) withText(root, "退出登录").getParent()).performClick();
			// The latest dialog is the logout confirmation that the row's click opened.
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals("确定要退出登录并且清除所有缓存吗?", ((TextView) dialog.findViewById(R.id.tvMsgContext)).getText().toString());
			dialog.findViewById(R.id.btnConfirm).performClick();
			assertTrue(home.isFinishing());
			// The home page is taken through pause, stop and destroy before the user id is
			// checked, so the second round starts with no live home page left from the first.
			controller.pause().stop().destroy();
			assertEquals("", MyApplication.getId());
			// the next start asks for a login again
			IndexActivity index = StandIns.next(home, IndexActivity.class);
			StandIns.next(index, LoginActivity.class);
		}
	}

	@Test
	public void j33NewerVersionOffersTheDownload() {
		// an older build is installed than the one the server offers
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(Api.CONFIGPACKGE).versionCode = 0;
		HomePageActivity home = home("zhangsan", "123456");
		AlertDialog[] shown = new AlertDialog[1];
		StandIns.until(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && "版本更新".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) shown[0] = (AlertDialog) d;
			}
			// the dialog is shown on the version check's own thread: its buttons exist once that show is done
			return shown[0] != null && shown[0].getButton(DialogInterface.BUTTON_POSITIVE) != null;
		});
		AlertDialog dialog = shown[0];
		// The message is the update log that the local HTTP server returns for the version check.
		assertEquals("更新日志:\n当前为最新版本", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent browse = started(home, Intent.ACTION_VIEW);
		// The browser intent's address must point at the local HTTP server's port, and its path at
		// the apk file.
		assertEquals(standIns.http.port(), browse.getData().getPort());
		assertTrue(browse.getData().getPath().endsWith("/risen_stapp_gs.apk"));
	}

	@Test
	public void j33ANewerVersionFoundOnTheMainThreadOffersTheDownloadToo() throws Exception {
		HomePageActivity home = home("zhangsan", "123456");
		// Port 0 lets the system choose a free port, which the test reads back to build the base
		// address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		// The body is JSON whose result field is itself an escaped JSON string, carrying
		// versionCode 9 and a download URL on this server.
		byte[] info = ("{\"result\":\"{\\\"versionCode\\\":\\\"9\\\",\\\"URL\\\":\\\"" + base + "/new.apk\\\"}\"}").getBytes("UTF-8");
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, info.length);
			ex.getResponseBody().write(info);
			ex.close();
		});
		server.start();
		try {
			// the answer comes back on the main thread, which already has its looper
			new UpdataVersion().upDate(home, base + "/version");
			StandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("发现新版本"));
		} finally {
			// The server stops even if the wait times out, so its port and thread do not outlive
			// the test.
			server.stop(0);
		}
	}

	@Test
	public void j33ServerErrorsToTheSameHostDoNotUseUpItsConnections() throws Exception {
		// the version check's client: each error answer's connection goes back to the pool (two per host)
		String[] got = new String[3];
		// The requests run on their own thread because httpGet blocks. join waits at most 30 s: if
		// a call hangs on a used-up pool, got keeps nulls and the assertion fails instead of the
		// test hanging.
		Thread t = new Thread(() -> {
			HttpUtil http = new HttpUtil();
			for (int i = 0; i < 3; i++) got[i] = http.httpGet("http://127.0.0.1:" + standIns.http.port() + "/files/none.apk");
		});
		t.setDaemon(true);
		t.start();
		t.join(30000);
		// Each call to the missing file must return "1". If only two connections per host existed
		// and errors kept them, the third call would never return.
		assertArrayEquals(new String[] {"1", "1", "1"}, got);
	}

	@Test
	public void j34PendingCountIsPolledIntoANotification() throws Exception {
		HomePageActivity home = home("zhangsan", "123456");
		// the system runs the service that the login started
		Intent polling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// Started services are drained until the one naming PollingService turns up; others that
		// the login started are skipped.
		while (!PollingService.class.getName().equals(polling.getComponent().getClassName())) {
			polling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		}
		// Robolectric does not run started services itself, so the test creates it and delivers
		// one start command.
		ServiceController<PollingService> service = Robolectric.buildService(PollingService.class, polling).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// the first poll comes after a minute
		long end = System.currentTimeMillis() + 80000;
		while (shadowOf(nm).size() == 0 && System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(100);
		}
		Notification n = shadowOf(nm).getNotification(0);
		assertEquals("您有2份待处理文件", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the timer ends with the service, so that it does not poll into later tests
		service.destroy();
		Field timer = PollingService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Timer.schedule throws IllegalStateException on a cancelled timer, so this proves that
		// destroying the service cancelled its timer.
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(service.get())).schedule(new TimerTask() {
			public void run() {}
		}, 1));
	}

	@Test
	public void j35LoginAndUsageLogsReachTheServer() {
		ActivityController<HomePageActivity> controller = homeController("zhangsan", "123456");
		HomePageActivity home = controller.get();
		StandIns.until(() -> !standIns.http.log("loginlog").isEmpty());
		// The logged line is the user id, "android-" followed by the android_id that StandIns
		// wrote, the device model and the version 1.0.
		assertEquals("U-0001 android-a1b2c3d4e5f60718 " + home.getModel() + " 1.0", standIns.http.log("loginlog").get(0));
		// opening a page is recorded
		tab(home, "应用");
		StandIns.until(() -> home.findViewById(R.id.gvApps) != null
				&& ((GridView) home.findViewById(R.id.gvApps)).getCount() > 0);
		GridView grid = (GridView) home.findViewById(R.id.gvApps);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Grid positions follow HomePageActivity.indexDataModel.data, so the tile is found by
			// the title at the same index.
			if ("通知公告".equals(HomePageActivity.indexDataModel.data.get(i).title)) grid.performItemClick(null, i, 0);
		}
		started(home, FromListActivity.class.getName());
		// the app goes to the background
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(home.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// The test relies on the process showing as cached when the home page pauses and stops,
		// which is when the usage log is sent.
		controller.pause().stop();
		StandIns.until(() -> !standIns.http.log("appuselog").isEmpty());
		// The usage record starts with the device id, the user and the page's code for the notice
		// list.
		assertTrue(standIns.http.log("appuselog").get(0).startsWith("a1b2c3d4e5f60718 zhangsan NOTICE_LIST "));
		// After the send, the locally kept usage records in logInfo must be emptied.
		StandIns.until(() -> home.getSharedPreferences("logInfo", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void j36PushTokenAndTappedMessageOpensItsPage() {
		Application app = RuntimeEnvironment.getApplication();
		// The registration broadcast carries the push token; one looper idle lets the receiver
		// store it in MyApplication.CHANNELID.
		app.sendBroadcast(new Intent(PushReceiver.ACTION_REGISTRATION).putExtra(PushReceiver.EXTRA_TOKEN, "tok-1"));
		StandIns.until(() -> true);
		assertEquals("tok-1", MyApplication.CHANNELID);
		home("zhangsan", "123456");
		// The message is a one-element JSON array. Its vdurl keeps [app.userId] as written, and
		// the app fills it in before the request.
		String pushMsg = "[{\"vduuid\":\"DOC_DETAIL\",\"vdtitle\":\"通知\",\"vdurl\":\"http://127.0.0.1:"
				+ standIns.http.port() + "/rsmas2/app/doc/get?id=N7&userid=[app.userId]\"}]";
		app.sendBroadcast(new Intent(PushReceiver.ACTION_CLICK).putExtra("pushMsg", pushMsg));
		StandIns.until(() -> true);
		// The click is started from the application context, so the intents are drained from the
		// application's shadow until TransitionActivity appears.
		Intent tapped = shadowOf(app).getNextStartedActivity();
		while (!TransitionActivity.class.getName().equals(tapped.getComponent().getClassName())) {
			tapped = shadowOf(app).getNextStartedActivity();
		}
		TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class, tapped).setup().get();
		PushFromActivity page = StandIns.next(transition, PushFromActivity.class);
		View root = page.getWindow().getDecorView();
		StandIns.until(() -> withText(root, "国庆放假安排") != null);
	}

	@Test
	public void j36PushedRecordWithoutSignFlagAndAPushPageWithoutModel() {
		// a tapped push starts the transition page with the message's view and data address
		TransitionActivity transition = Robolectric.buildActivity(TransitionActivity.class, new Intent().putExtra("vduuid", "SIGN_FORM")
				.putExtra("vdurl", "http://127.0.0.1:" + standIns.http.port() + "/files/forms/unsigned.txt")).setup().get();
		PushFromActivity page = StandIns.next(transition, PushFromActivity.class);
		View root = page.getWindow().getDecorView();
		StandIns.until(() -> withText(root, "信息系统升级安排") != null);
		ViewGroup tools = (ViewGroup) page.findViewById(R.id.llFootView);
		// The record has no sign flag, so the footer holds only the single 催办 tool.
		assertEquals(1, tools.getChildCount());
		assertEquals("催办", ((TextView) tools.getChildAt(0)).getText().toString());
		// started without its model it says so, and closes
		ActivityController<PushFromActivity> bare = Robolectric.buildActivity(PushFromActivity.class).setup();
		assertTrue(ShadowToast.showedToast("数据加载失败,请稍候再试!"));
		bare.destroy();
	}

	/** Draws a pattern through the cells numbered row * 3 + column. */
	private static void draw(LockPatternView view, int... cells) {
		// Cells are laid out 3 by 3 over the view's width, and each touch lands in a cell's
		// centre. For a width of 300, cell is 100; cell 5 gives column 5 % 3 = 2 and row 5 / 3 =
		// 1, so x = 250 and y = 150.
		float cell = view.getWidth() / 3f;
		for (int k = 0; k < cells.length; k++) {
			// The first point presses down and the rest move; an up at the last point ends the
			// pattern.
			int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			float x = cells[k] % 3 * cell + cell / 2, y = cells[k] / 3 * cell + cell / 2;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
			if (k == cells.length - 1) view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	@Test
	public void j37GestureLockSetUpUnlockOnStartAndLockAfterTooManyTries() {
		Application app = RuntimeEnvironment.getApplication();
		// first use (from the manifest): skip leaves the lock off, then set it up by drawing twice
		FristActivity first = Robolectric.buildActivity(FristActivity.class).setup().get();
		// The back button on the first-use screen skips the setup, so the lock stays off.
		first.findViewById(com.example.TCLibrary.R.id.back).performClick();
		assertTrue(first.isFinishing());
		assertFalse(ShareUtils.getIsLock(app));
		first = Robolectric.buildActivity(FristActivity.class).setup().get();
		first.findViewById(com.example.TCLibrary.R.id.button).performClick();
		MainActivity setUp = StandIns.next(first, MainActivity.class);
		draw(setUp.lockPatternView, 0, 1, 2, 5);
		assertEquals("请再次绘制手势密码", setUp.titleTV.getText().toString());
		// The second drawing must repeat the first one, 0-1-2-5, for the lock to be saved as on.
		draw(setUp.lockPatternView, 0, 1, 2, 5);
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShareUtils.getIsLock(app));
		// the next start asks for it: a wrong pattern, then the right one goes on to the login
		ActivityController<IndexActivity> start = Robolectric.buildActivity(IndexActivity.class).setup();
		Intent ask = started(start.get(), MainActivity.class.getName());
		MainActivity unlock = Robolectric.buildActivity(MainActivity.class, ask).setup().get();
		assertEquals("请绘制手势密码解锁", unlock.titleTV.getText().toString());
		draw(unlock.lockPatternView, 0, 4, 8);
		// One wrong pattern leaves 4 of the 5 tries.
		assertEquals("密码输入错误，还可以输入4次", unlock.titleTV.getText().toString());
		draw(unlock.lockPatternView, 0, 1, 2, 5);
		assertEquals(1, shadowOf(unlock).getResultCode());
		// Robolectric does not pass results between activities, so the unlock's result is handed
		// to the launcher by hand.
		shadowOf(start.get()).receiveResult(ask, 1, shadowOf(unlock).getResultIntent());
		ActivityController<LoginActivity> back = Robolectric.buildActivity(LoginActivity.class,
				started(start.get(), LoginActivity.class.getName())).setup();
		LoginActivity login = back.get();
		// back from the background it asks again; too many wrong tries turn the lock off and close the app
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// Going through pause, stop, restart, start and resume while the process shows as cached
		// makes the login screen ask for the pattern again.
		back.pause().stop().restart().start().resume();
		ask = started(login, MainActivity.class.getName());
		unlock = Robolectric.buildActivity(MainActivity.class, ask).setup().get();
		// Five wrong patterns use up every try, which turns the lock off.
		for (int i = 0; i < 5; i++) {
			draw(unlock.lockPatternView, 0, 4, 8);
		}
		assertEquals("输入次数已用完，手势密码已关闭", ShadowToast.getTextOfLatestToast());
		assertFalse(ShareUtils.getIsLock(app));
		// Delivering the exhausted unlock's result must close the login screen.
		shadowOf(login).receiveResult(ask, shadowOf(unlock).getResultCode(), shadowOf(unlock).getResultIntent());
		assertTrue(login.isFinishing());
	}

	@Test
	public void j38CrashOnAWorkerThreadIsCaughtAndLogged() throws Exception {
		// MyApplication installed the handler when the app started
		Thread worker = new Thread(() -> {
			// Thrown on a worker thread, so it reaches the default uncaught-exception handler and
			// never reaches the test thread.
			throw new IllegalStateException("坏数据");
		});
		worker.start();
		worker.join();
		assertEquals("UnHandledException: 坏数据", ShadowLog.getLogsForTag("全局异常捕捉").get(0).msg);
	}

	@Test
	public void j38TheCrashGoesOnToTheDefaultHandlerAfterItIsLogged() throws Exception {
		// the system's handler, which ends the app, stands in place when the app installs its own
		List<Throwable> passedOn = new ArrayList<>();
		Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
		// CrashHandler keeps one instance in a static field. The field is saved, cleared so
		// newinstance builds a fresh handler, and then restored.
		Field single = CrashHandler.class.getDeclaredField("crashHandler");
		single.setAccessible(true);
		Object kept = single.get(null);
		try {
			single.set(null, null);
			Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
			// The lambda is installed just before CrashHandler.newinstance, and the test expects
			// the new handler to pass the crash on to it after logging.
			Thread.setDefaultUncaughtExceptionHandler(CrashHandler.newinstance(RuntimeEnvironment.getApplication()));
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("坏数据");
			});
			worker.start();
			worker.join();
			assertEquals("UnHandledException: 坏数据", ShadowLog.getLogsForTag("全局异常捕捉").get(0).msg);
			assertEquals("坏数据", passedOn.get(0).getMessage());
		} finally {
			// Restoring both the singleton and the default handler keeps later tests on the
			// handler MyApplication installed.
			single.set(null, kept);
			Thread.setDefaultUncaughtExceptionHandler(installed);
		}
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void j39DebugSettingsApplySaveAndClear() {
		int code = Api.CONFIGCODE;
		String index = Api.INDEX;
		try {
			// A value no test uses shows whether a refused apply still rewrote Api.INDEX.
			Api.INDEX = "http://127.0.0.1:1/none";
			A_DebugActivity debug = Robolectric.buildActivity(A_DebugActivity.class).setup().get();
			// a blank code or port field stops the apply before anything is set or saved
			debug.findViewById(R.id.btnLink).performClick();
			assertEquals("配置编号和VPN端口须为数字", ShadowToast.getTextOfLatestToast());
			type(debug, R.id.edtCONFIGZWTCODE, "10000");
			// Filling only the code still leaves the port blank, so the apply is refused again:
			// Api.INDEX stays unchanged and nothing reaches the DebugInfo preferences.
			debug.findViewById(R.id.btnLink).performClick();
			assertEquals("http://127.0.0.1:1/none", Api.INDEX);
			assertFalse(debug.getSharedPreferences("DebugInfo", Context.MODE_PRIVATE).contains("INDEXCONFIG"));
			type(debug, R.id.edtSTRURL, index);
			type(debug, R.id.edtINDEXCONFIG, Api.INDEXCONFIG);
			type(debug, R.id.edtLOGIN, Api.LOGIN);
			type(debug, R.id.edtPHONEBOOK, Api.PHONEBOOK);
			type(debug, R.id.edtPHONEBOOKDETAIL, Api.PHONEBOOKDETAIL);
			type(debug, R.id.edtUPLOADFILE, Api.UPLOADFILE);
			type(debug, R.id.edtALLPHONEBOOKTITLE, Api.ALLPHONEBOOKTITLE);
			type(debug, R.id.edtPHONEBOOKTITLE, Api.PHONEBOOKTITLE);
			type(debug, R.id.edtVpn, "127.0.0.1");
			type(debug, R.id.edtProt, "443");
			type(debug, R.id.edtVpnUserName, Api.USER);
			type(debug, R.id.edtVpnPWD, Api.PASSWD);
			debug.findViewById(R.id.btnLink).performClick();
			// edtSTRURL was given the old Api.INDEX, so a successful apply puts that address back.
			assertEquals(index, Api.INDEX);
			// A successful apply restarts from the launcher, which must reach the login screen
			// with the restored addresses.
			IndexActivity start = StandIns.next(debug, IndexActivity.class);
			StandIns.next(start, LoginActivity.class);
			// the saved settings fill the form again, until they are cleared
			A_DebugActivity again = Robolectric.buildActivity(A_DebugActivity.class).setup().get();
			assertEquals(index, text(again, R.id.edtSTRURL));
			assertEquals("443", text(again, R.id.edtProt));
			// Clear empties the form and removes every saved DebugInfo entry.
			again.findViewById(R.id.btnClear).performClick();
			assertEquals("", text(again, R.id.edtSTRURL));
			assertTrue(again.getSharedPreferences("DebugInfo", Context.MODE_PRIVATE).getAll().isEmpty());
		} finally {
			Api.CONFIGCODE = code;
		}
	}

	@Test
	public void j40PadHomeLoadsTheHomeData() {
		// Clearing the static model first ensures the pad home's model comes from this run's load.
		PadHomeActivity.indexDataModel = null;
		home("zhangsan", "123456");
		// a pad build has the start open its own home class
		ActivityController<IndexActivity> start = Robolectric.buildActivity(IndexActivity.class);
		// The class is set before setup, so the launcher's start-up opens PadHomeActivity instead
		// of HomePageActivity.
		start.get().setCls(PadHomeActivity.class);
		PadHomeActivity pad = StandIns.next(start.setup().get(), PadHomeActivity.class);
		assertEquals("NT_APP_001", PadHomeActivity.model.viewTemplate.id);
		// the pad home lists the home items
		ListView list = (ListView) pad.findViewById(R.id.xListView);
		StandIns.until(() -> list.getAdapter() != null && !StandIns.rows(list, R.id.tv_appname).isEmpty());
		List<String> shown = StandIns.rows(list, R.id.tv_appname);
		// StandIns.rows skips the list's header and footer rows, so these 9 are only the home
		// items; the second one is 通知公告.
		assertEquals(9, shown.size());
		assertEquals("通知公告", shown.get(1));
	}
}
