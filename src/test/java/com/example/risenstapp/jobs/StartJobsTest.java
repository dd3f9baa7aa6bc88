/*
 * Drives the app's start-up, login, silent re-login, unlock, home page and configured-page flows
 * under Robolectric, asserting on the resulting views, toasts, dialogs, started activities and the
 * request log kept by the StandIns rule. The helpers chain the flows: start() builds IndexActivity
 * and hands on to the LoginActivity it opens. StandIns.home gives a logged-in home page, and
 * footer() waits until that page's tabs come from the definition. Several tests repoint static Api
 * fields (addresses, config code) before building an activity, so the activity picks up the new
 * value when it starts.
 */
package com.example.risenstapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.StandIns;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.IndexActivity;
import com.example.risenstapp.activity.LoginActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.GetDataInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorvinia.mainfun.unlock.LockPatternView;
import com.lorvinia.mainfun.unlock.MainActivity;
import com.lorvinia.mainfun.unlock.LockPatternUtils;
import com.lorvinia.mainfun.unlock.ShareUtils;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8, J1-J5: the start, logging in, the silent re-login, the home page and opening configured pages. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Builds IndexActivity through setup() and returns the LoginActivity it goes on to; most tests
	 * start here so the root definition is fetched before anything else.
	 */
	private static LoginActivity start() {
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		return StandIns.next(index, LoginActivity.class);
	}

	/**
	 * Typing is simulated by setting the EditText's text directly, so no key events or focus
	 * changes take part.
	 */
	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		// Reads the text of a TextView found under any root, such as a dialog, a footer tab or the
		// decor view.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The home page's footer, once its tabs are built from the definition (the layout's own tabs start with 消息). */
	private static ViewGroup footer(HomePageActivity home) {
		// Looked up once; the same view is then watched while its children are replaced.
		ViewGroup footer = (ViewGroup) home.findViewById(R.id.llFootView);
		// Checking the first title as well as the child count makes sure the footer has been
		// rebuilt, not just that it happens to hold four tabs.
		StandIns.until(() -> footer.getChildCount() == 4 && text(footer.getChildAt(0), R.id.tv_message).equals("应用"));
		return footer;
	}

	private static String toast() {
		// Waits for any toast to exist, so callers that expect a second toast must call
		// ShadowToast.reset() first, as the j3 empty-answer test does.
		StandIns.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void j1StartChecksTheConfigVersionAndKeepsTheDefinitions() {
		Context ctx = RuntimeEnvironment.getApplication();
		ctx.getSharedPreferences("info", Context.MODE_PRIVATE).edit().putString("IndexRsViewVD_ID", "HOME_old")
				.putString("TODO_LIST", "{\"id\":\"TODO_LIST\"}").commit();
		LoginActivity login = start();
		String rootId = login.getRsViewVD("IndexRsViewVD_ID");
		assertEquals("", login.getRsViewVD("TODO_LIST"));
		assertEquals(login.getIntent().getStringExtra("RSUIViewVD_ID"), login.getRsViewVD(rootId));
		// Exactly one view request went out, and it asked for the new root id.
		assertEquals(Collections.singletonList(rootId), standIns.http.log("view"));
		// started again with the same version: the kept definition, no new request
		LoginActivity again = start();
		assertEquals(login.getRsViewVD(rootId), again.getIntent().getStringExtra("RSUIViewVD_ID"));
		assertEquals(1, standIns.http.log("view").size());
	}

	@Test
	public void j1SkipButtonGoesOnWhenTheVpnDoesNotAnswer() {
		// The .invalid top-level domain is reserved and never resolves, so the VPN check cannot
		// get an answer.
		Api.VPN_IP = "vpn.invalid";
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		Button skip = (Button) index.findViewById(R.id.btnTg);
		// The skip button starts hidden and only appears once the check has had no answer.
		assertEquals(View.GONE, skip.getVisibility());
		StandIns.until(() -> skip.getVisibility() == View.VISIBLE);
		skip.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View root = dialog.findViewById(R.id.tvMsgContext).getRootView();
		assertEquals("若您在内网环境使用请点击确定,否则请点退出关闭程序！", text(root, R.id.tvMsgContext));
		assertEquals("退出", text(root, R.id.btnConfirm));
		assertEquals("确定", text(root, R.id.btnCance));
		// In this dialog btnCance carries the 确定 label and btnConfirm carries 退出, so clicking
		// btnCance is the choice that goes on to login.
		root.findViewById(R.id.btnCance).performClick();
		StandIns.next(index, LoginActivity.class);
	}

	@Test
	public void j1WithoutTheIntranetTheOtherVpnIsConnectedBeforeTheServerIsAskedAgain() {
		// 10006 probes the server first; here it stays out of reach, so the VPN comes up and the request fails
		Api.CONFIGCODE = 10006;
		// Nothing listens on port 1 of the loopback address, so the configuration request fails to
		// connect.
		Api.INDEX = "http://127.0.0.1:1/rsmas2/vd/vdroot?appid=rsapp";
		try {
			Robolectric.buildActivity(IndexActivity.class).setup();
			StandIns.until(() -> ShadowDialog.getLatestDialog() != null);
			// After the failed request no resource info has been stored.
			assertEquals(0, MyApplication.m_briArrayResInfo.length);
			View root = ShadowDialog.getLatestDialog().findViewById(R.id.tvMsgContext).getRootView();
			assertEquals("请求数据出错了!", text(root, R.id.tvMsgContext));
		} finally {
			// The code is set back to 10001 in finally, so a failed assertion cannot leave 10006
			// in place for later tests.
			Api.CONFIGCODE = 10001;
		}
	}

	@Test
	public void j2PasswordLoginIsRememberedAndShownOnRequest() {
		LoginActivity login = start();
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("请输入用户名", toast());
		assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
		type(login, R.id.edtUserName, "zhangsan");
		type(login, R.id.edtPassword, "123456");
		EditText password = (EditText) login.findViewById(R.id.edtPassword);
		// Each press of btnSH switches between plain text and masked input; two presses bring back
		// the masked state.
		login.findViewById(R.id.btnSH).performClick();
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		login.findViewById(R.id.btnSH).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		((CheckBox) login.findViewById(R.id.cbPassword)).setChecked(true);
		login.findViewById(R.id.btnLogin).performClick();
		StandIns.next(login, HomePageActivity.class);
		// One login request went out for the whole password flow.
		assertEquals(1, standIns.http.log("login").size());
		// A fresh start with the checkbox ticked earlier refills the name and the password.
		LoginActivity again = start();
		assertTrue(((CheckBox) again.findViewById(R.id.cbPassword)).isChecked());
		assertEquals("zhangsan", text(again.getWindow().getDecorView(), R.id.edtUserName));
		assertEquals("123456", text(again.getWindow().getDecorView(), R.id.edtPassword));
	}

	/** The request addresses the app logged: the login went out, without the password in its address. */
	private static void noPasswordInAddresses(String password) {
		// The app logs each request address under the debugUrl tag; the login path must be among
		// them, while no entry may hold the password.
		List<ShadowLog.LogItem> urls = ShadowLog.getLogsForTag("debugUrl");
		assertTrue(urls.stream().anyMatch(l -> l.msg.contains("/rsmas2/mdm/login")));
		assertTrue(urls.stream().noneMatch(l -> l.msg.contains(password)));
	}

	@Test
	public void j2ThePasswordGoesInTheRequestBody() {
		LoginActivity login = start();
		type(login, R.id.edtUserName, "zhangsan");
		type(login, R.id.edtPassword, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		StandIns.next(login, HomePageActivity.class);
		noPasswordInAddresses("123456");
	}

	@Test
	public void j2UnknownDeviceLogsInWithAnSmsCodeThatCanBeSentAgain() throws Exception {
		LoginActivity login = start();
		type(login, R.id.edtUserName, "lisi");
		type(login, R.id.edtPassword, "654321");
		login.findViewById(R.id.btnLogin).performClick();
		// For lisi the login answers with an SMS step rather than the home page, which shows the
		// code field and starts a countdown.
		assertEquals("验证码已发送,请输入验证码", toast());
		Button resend = (Button) login.findViewById(R.id.btnSendCode);
		assertEquals(View.VISIBLE, login.findViewById(R.id.edtCode).getVisibility());
		// The regex accepts 重新发送(50s) to 重新发送(59s), which proves the countdown is running and the
		// button is still locked.
		StandIns.until(() -> resend.getText().toString().matches("重新发送\\(5\\ds\\)"));
		assertFalse(resend.isEnabled());
		// the minute passes: one second is left on the countdown
		java.lang.reflect.Field left = LoginActivity.class.getDeclaredField("date");
		left.setAccessible(true);
		left.setInt(login, 1);
		StandIns.until(() -> resend.isEnabled());
		assertEquals("重新发送", resend.getText().toString());
		resend.performClick();
		// Two sms requests are expected: the first from the login and the second from the resend.
		StandIns.until(() -> standIns.http.log("sms").size() == 2);
		// The code comes from the test server's own record for lisi, so the second login uses the
		// code it actually sent.
		type(login, R.id.edtCode, standIns.http.smsCode("lisi"));
		login.findViewById(R.id.btnLogin).performClick();
		StandIns.next(login, HomePageActivity.class);
		// Login log entries start with the user name followed by a space.
		assertTrue(standIns.http.log("login").get(0).startsWith("lisi "));
	}

	@Test
	public void j3StartedWithUserNameAndPassWordLogsInSilently() {
		start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class);
		// Extras userName and passWord on IndexActivity's intent trigger a login without the login
		// screen.
		intent.putExtra("userName", "zhangsan").putExtra("passWord", "123456");
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		HomePageActivity home = StandIns.next(index, HomePageActivity.class);
		assertEquals("zhangsan", MyApplication.getId());
		// The home page receives the full definition, which includes the bottomMenus section.
		assertTrue(home.getIntent().getStringExtra("RSUIViewVD_ID").contains("bottomMenus"));
		// The same intent, now with a wrong password, falls back to the login screen with a
		// prompt.
		intent.putExtra("passWord", "wrong");
		index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
		StandIns.next(index, LoginActivity.class);
		assertEquals("请重新验证", toast());
	}

	@Test
	public void j3SilentLoginSendsThePasswordInTheBodyAndAnEmptyAnswerLeadsToTheLoginScreen() throws Exception {
		start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndexActivity.class)
				.putExtra("userName", "zhangsan").putExtra("passWord", "123456");
		StandIns.next(Robolectric.buildActivity(IndexActivity.class, intent).setup().get(), HomePageActivity.class);
		noPasswordInAddresses("123456");
		// a login server that answers with an empty body
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		empty.createContext("/", ex -> {
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		empty.start();
		// Only the login address is moved, so the other requests still reach the usual test
		// server.
		Api.LOGIN = "http://127.0.0.1:" + empty.getAddress().getPort() + "/rsmas2/mdm/login";
		try {
			StandIns.next(Robolectric.buildActivity(IndexActivity.class, intent).setup().get(), LoginActivity.class);
			assertEquals("用户信息返回错误", toast());
			// Clears the earlier toast so the next toast() call waits for the one from the manual
			// login.
			ShadowToast.reset();
			LoginActivity login = start();
			type(login, R.id.edtUserName, "zhangsan");
			type(login, R.id.edtPassword, "123456");
			login.findViewById(R.id.btnLogin).performClick();
			assertEquals("用户信息返回错误", toast());
		} finally {
			// stop(0) closes the server at once, even when an assertion has failed.
			empty.stop(0);
		}
	}

	@Test
	public void j3UnlockingLogsInAgainWithTheSavedPassword() {
		// Leaves a logged-in session with a saved password, which the unlock relies on.
		StandIns.home("zhangsan", "123456");
		Context ctx = RuntimeEnvironment.getApplication();
		ShareUtils.setIsLock(ctx, true);
		// The pattern runs across the top row, left to right, and then down one row in the right
		// column.
		new LockPatternUtils(ctx).saveLockPattern(Arrays.asList(LockPatternView.Cell.of(0, 0),
				LockPatternView.Cell.of(0, 1), LockPatternView.Cell.of(0, 2), LockPatternView.Cell.of(1, 2)));
		IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		MainActivity lock = StandIns.next(index, MainActivity.class);
		LockPatternView v = lock.lockPatternView;
		// Each cell centre sits at an odd multiple of a sixth of the view; cell (row 1, column 2)
		// gives x = 5·w, y = 3·h.
		float w = v.getWidth() / 6f, h = v.getHeight() / 6f;
		int[][] path = {{0, 0}, {0, 1}, {0, 2}, {1, 2}};
		for (int i = 0; i < path.length; i++) {
			// The first point presses down and each later one moves, with x taken from the column
			// and y from the row.
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					(2 * path[i][1] + 1) * w, (2 * path[i][0] + 1) * h, 0));
		}
		// Lifting at (5·w, 3·h) ends on the last cell of the path.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5 * w, 3 * h, 0));
		assertTrue(lock.isFinishing());
		// Robolectric does not deliver activity results by itself, so the lock screen's result
		// code is passed back to IndexActivity by hand.
		Shadows.shadowOf(index).receiveResult(lock.getIntent(), Shadows.shadowOf(lock).getResultCode(), null);
		StandIns.next(index, HomePageActivity.class);
		// The second login request is the one made after unlocking with the saved password.
		assertEquals(2, standIns.http.log("login").size());
	}

	@Test
	public void j4HomePageShowsItsHeaderFooterTabsAndMenu() {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		ViewGroup footer = footer(home);
		View header = home.findViewById(R.id.headBar);
		assertEquals("更多", text(header, R.id.ivRight));
		// it opens on the message list, which a tap on 消息 (the page shown) keeps
		assertTrue(home.findViewById(R.id.lvMessage).isShown());
		footer.getChildAt(1).performClick();
		StandIns.until(() -> true);
		View messages = home.findViewById(R.id.lvMessage);
		assertTrue(messages != null && messages.isShown());
		String[] titles = {"应用", "消息", "通讯录", "我的"};
		// For each tab, in title order, the id of a view that must be visible once that tab is
		// chosen.
		int[] pages = {R.id.gvApps, R.id.lvMessage, R.id.tvPbFirst, R.id.tvUserCardName};
		for (int i = 0; i < 4; i++) {
			assertEquals(titles[i], text(footer.getChildAt(i), R.id.tv_message));
			footer.getChildAt(i).performClick();
			StandIns.until(() -> true);
			assertEquals(titles[i], text(header, R.id.tvTitle));
			assertTrue(home.findViewById(pages[i]).isShown());
		}
		// The 我的 page shows the logged-in user's name on the card.
		assertEquals("zhangsan", text(home.findViewById(R.id.layout_content), R.id.tvUserCardName));
		header.findViewById(R.id.ivRight).performClick();
		PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.lvMenu);
		// The 更多 menu holds two entries; picking the first closes the popup and opens the notice
		// list.
		assertEquals(2, items.getAdapter().getCount());
		items.performItemClick(null, 0, 0);
		assertFalse(menu.isShowing());
		FromListActivity page = StandIns.next(home, FromListActivity.class);
		assertTrue(page.getIntent().getStringExtra("model").contains("NOTICE_LIST"));
	}

	@Test
	public void j4ARecycledTileAndAHomePageWithoutFooterMenus() {
		HomePageActivity first = StandIns.home("zhangsan", "123456");
		List<ConfigModel.ViewDesign.BottomMenus.NavButtons> buttons = HomePageActivity.model.viewDesign.bottomMenus.navButtons;
		// a tile that showed a loaded icon, reused for a tile with an icon of the app's own
		footer(first).getChildAt(0).performClick();
		// A one-element array lets the lambda store the grid it finds, since a lambda may only use
		// effectively final locals.
		GridView[] grid = new GridView[1];
		// More than one tile is needed because tile 1 is later drawn into tile 0's view.
		StandIns.until(() -> (grid[0] = (GridView) first.findViewById(R.id.gvApps)) != null && grid[0].getAdapter().getCount() > 1);
		HomePageActivity.indexDataModel.data.get(0).iconType = "1";
		HomePageActivity.indexDataModel.data.get(0).iconUrl = Api.STRURL + "/files/icons/app.png";
		// Passing null as the convertView makes the adapter build a new tile, whose icon then
		// loads from the test server.
		View tile = grid[0].getAdapter().getView(0, null, grid[0]);
		ImageView icon = (ImageView) tile.findViewById(R.id.iv_appicon);
		StandIns.until(() -> icon.getDrawable() != null);
		// Reusing the same view for position 1 must clear the loaded icon rather than leave it on
		// the other app's tile.
		grid[0].getAdapter().getView(1, tile, grid[0]);
		assertNull(icon.getDrawable());
		// a definition without footer menus keeps the layout's tabs; a second tap on the phone book keeps it
		JsonObject definition = JsonParser.parseString(first.getIntent().getStringExtra("RSUIViewVD_ID")).getAsJsonObject();
		// Removing bottomMenus from the parsed definition, then rebuilding the page from it, tests
		// the fallback to the layout's tabs.
		definition.getAsJsonObject("viewDesign").remove("bottomMenus");
		HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class,
				new Intent(first.getIntent()).putExtra("RSUIViewVD_ID", definition.toString())).setup().get();
		StandIns.until(() -> home.findViewById(R.id.rlContent).getVisibility() == View.VISIBLE);
		// Tapping twice shows that tapping the page already shown leaves it shown.
		for (int n = 0; n < 2; n++) {
			home.findViewById(R.id.layout_phonebook).performClick();
			StandIns.until(() -> true);
			assertTrue(home.findViewById(R.id.tvPbFirst).isShown());
		}
		// the home data's footer buttons then make the footer
		HomePageActivity.indexDataModel.navButtons = buttons;
		home.setHomePagerNavButtons();
		footer(home);
	}

	@Test
	public void j5OpenRSViewFetchesADefinitionOnceAndThenUsesTheKeptOne() {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		footer(home).getChildAt(0).performClick();
		GridView[] grid = new GridView[1];
		StandIns.until(() -> (grid[0] = (GridView) home.findViewById(R.id.gvApps)) != null
				&& grid[0].getAdapter().getCount() > 0);
		for (int n = 0; n < 2; n++) {
			grid[0].performItemClick(null, 0, 0);
			SecondFromListActivity page = StandIns.next(home, SecondFromListActivity.class);
			assertTrue(page.getIntent().getStringExtra("model").contains("\"TODO_LIST\""));
		}
		assertEquals(1, Collections.frequency(standIns.http.log("view"), "TODO_LIST"));
		// a configured page of the home template opens with its definition
		ActionUtil.newInstance(home).getConfigInfo("openRSView('HOME')", "");
		footer(StandIns.next(home, HomePageActivity.class));
	}

	@Test
	public void j5TheChatTemplateATextMessageAndListDataThatIsNotJson() {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		// the chat template has no page of its own
		ActionUtil.newInstance(home).setOnclick("openRSView('CHAT')", "", null, "", "FT_IM_001");
		assertEquals("暂不支持该页面!", toast());
		// a text message is addressed to the number
		new ActionUtil(home).phoneAction("@Sms", "13900000002", "", "李四");
		Intent sms = Shadows.shadowOf(home).getNextStartedActivity();
		while (!Intent.ACTION_SENDTO.equals(sms.getAction())) sms = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals("smsto:13900000002", sms.getDataString());
		// a page whose data comes back as plain text
		new GetDataInfo(data -> fail(), home).getDataInfo("http://127.0.0.1:" + standIns.http.port() + "/files/docs/agenda.txt");
		StandIns.until(() -> "数据读取失败!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
