/*
 * Robolectric tests that log in as zhangsan, open the configured meeting, file search, address
 * book, app centre, GPS sign-in and web pages from the home page, drive them with clicks and typed
 * text, and check what is shown, which intents are started, which toasts appear and what the
 * server recorded. home() gives a logged-in home page, open() runs an action string through
 * ActionUtil and takes the page it starts, screen() collects the visible text of a page, and
 * started() takes the next intent an activity started. Server requests are read back through the
 * http field of the standIns rule.
 */
package com.example.risenstapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.StandIns;
import com.example.risenstapp.activity.AddressListActivity;
import com.example.risenstapp.activity.AppCenterActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.GPSSignInActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.MeetingActivity;
import com.example.risenstapp.activity.SearchFileActivity;
import com.example.risenstapp.activity.WebViewActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.util.ActionUtil;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, jobs J12-J17: the configured page kinds, reached from the home page of a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MorePageJobsTest {

	/**
	 * JUnit builds a new rule for each test; its http field is where the tests read the server's
	 * request log and port.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	/** Launcher -> login as zhangsan -> home page. */
	private static HomePageActivity home() {
		return StandIns.home("zhangsan", "123456");
	}

	/** Runs a configured action through the program's action code, as a menu item does, and starts the page. */
	private static <T extends Activity> T open(Activity from, String action, String itemId, Class<T> cls) {
		// getConfigInfo receives the action string and the item id together, so a page opened this
		// way can read that id back, as j17 does with N7.
		ActionUtil.newInstance(from).getConfigInfo(action, itemId);
		return StandIns.next(from, cls);
	}

	private static List<String> texts(View v, List<String> out) {
		// Only TextViews that are shown and hold at least one character are collected, so hidden
		// or empty labels cannot satisfy a containsAll check; groups are walked depth first, in
		// child order.
		if (v instanceof TextView && v.isShown() && ((TextView) v).length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
		return out;
	}

	private static List<String> screen(Activity a) {
		// Idling the main looper first runs any posted work, such as adapter updates or text
		// changes, before the view tree is read.
		ShadowLooper.idleMainLooper();
		return texts(a.getWindow().getDecorView(), new ArrayList<String>());
	}

	private static Intent started(Activity a) {
		// A one-element array is used because the lambda cannot assign a local variable.
		// getNextStartedActivity removes the intent it returns, so repeated calls to started()
		// yield the started intents one by one, in order.
		Intent[] i = new Intent[1];
		StandIns.until(() -> (i[0] = shadowOf(a).getNextStartedActivity()) != null);
		return i[0];
	}

	@Test
	public void j12MeetingRoomsShowTheirSlotsAndASlotOpensItsDetail() {
		MeetingActivity meeting = open(home(), "openRSView('MEETING_LIST')", "", MeetingActivity.class);
		ListView lv = (ListView) meeting.findViewById(R.id.lvMeeting);
		// Both counts must reach 2: the adapter must hold the rows and the list must have laid
		// them out, since the next steps read and click the child views.
		StandIns.until(() -> lv.getAdapter().getCount() == 2 && lv.getChildCount() == 2);
		assertTrue(screen(meeting).containsAll(Arrays.asList("会议安排", "第一会议室", "2024-06-11 14:00", "信息化工作例会", "第二会议室")));
		((ViewGroup) lv.getChildAt(0).findViewById(R.id.llMeetingContent)).getChildAt(1).performClick();
		// Clicking the second child of the first room's content must open the detail page with
		// item id M2, which then shows the meeting's subject.
		FromActivity detail = StandIns.next(meeting, FromActivity.class);
		assertEquals("M2", detail.getIntent().getStringExtra("onclickItemId"));
		StandIns.until(() -> screen(detail).contains("信息化工作例会"));
	}

	/**
	 * Each row is built freshly with getView and a null convertView, so titles can be read even
	 * when the list has not laid its children out; rows that have no tvTitle, or an empty one, are
	 * skipped.
	 */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView t = row == null ? null : (TextView) row.findViewById(R.id.tvTitle);
			if (t != null && t.length() > 0) out.add(t.getText().toString());
		}
		return out;
	}

	@Test
	public void j13FileSearchFindsByTitleAndByDepartment() {
		SearchFileActivity page = StandIns.tile(home(), "文件搜索", SearchFileActivity.class);
		ListView list = (ListView) page.findViewById(R.id.xlvTabList);
		// All seven files are listed before any search is made.
		StandIns.until(() -> titles(list).size() == 7);
		ViewGroup search = (ViewGroup) page.findViewById(R.id.fsvTabList);
		// The search text is typed only after the first child of fsvTabList has been clicked.
		search.getChildAt(0).performClick();
		((EditText) page.findViewById(R.id.edtSearch)).setText("会议");
		// With the default search type, "会议" matches a single title.
		StandIns.until(() -> titles(list).equals(Arrays.asList("关于召开年度工作会议的通知")));
		ViewGroup types = (ViewGroup) page.findViewById(R.id.llSearchFoot);
		assertEquals("部门", ((TextView) types.getChildAt(1)).getText().toString());
		// After switching to the second type, 部门, the same text "会议" matches no department, so the
		// list is empty and the empty-list message is shown.
		types.getChildAt(1).performClick();
		StandIns.until(() -> titles(list).isEmpty() && screen(page).contains("没有找到相关记录"));
		((EditText) page.findViewById(R.id.edtSearch)).setText("信息中心");
		StandIns.until(() -> titles(list).equals(Arrays.asList("网络安全培训通知", "邮箱系统维护公告", "信息系统升级安排")));
	}

	@Test
	public void j13ASearchWithAnEmptyTypeListStillListsTheFiles() throws Exception {
		HomePageActivity home = home();
		// The FILE_SEARCH definition is set after login and before the tile is tapped, so the page
		// reads the edited JSON. ${server} is replaced with Api.STRURL, and the regex blanks the
		// type list. Its lazy .*? stops at the first ']', and '.' does not match line breaks, so
		// the list must sit on one line in the file.
		MyApplication.setIndexRsViewVD_ID("FILE_SEARCH", Files.readString(Path.of("stubs/standin/data/views/FILE_SEARCH.json")).replace("${server}", Api.STRURL)
				.replaceAll("\"type\": \\[.*?]", "\"type\": []"));
		SearchFileActivity page = StandIns.tile(home, "文件搜索", SearchFileActivity.class);
		ListView list = (ListView) page.findViewById(R.id.xlvTabList);
		// Even with no search types, the page still lists all seven files.
		StandIns.until(() -> titles(list).size() == 7);
	}

	@Test
	public void j14AddressListShowsPersonsAndCallsTheTappedNumber() {
		AddressListActivity page = StandIns.tile(home(), "科室通讯录", AddressListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		// The address book lays out four rows.
		StandIns.until(() -> list.getChildCount() == 4);
		assertTrue(screen(page).containsAll(Arrays.asList("张三", "13800000001", "科员", "李四", "主任", "王五")));
		((ViewGroup) list.getChildAt(1).findViewById(R.id.llContent)).getChildAt(0).performClick();
		// Tapping the first child of the second row's content must start a call to that person's
		// number, 13900000002.
		Intent call = started(page);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:13900000002"), call.getData());
	}

	/** The system's package broadcast, delivered to the receivers the manifest registers for it. */
	private static void added(Intent intent) {
		// Only the action is put into the query, which is how the manifest's receivers are
		// matched. The first receiver must be AppCenterActivity.MyReceiver, and it is then handed
		// the full intent, including the package URI.
		List<android.content.BroadcastReceiver> receivers = shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent(intent.getAction()));
		assertEquals(AppCenterActivity.MyReceiver.class, receivers.get(0).getClass());
		receivers.get(0).onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	@Test
	public void j15AppCentreInstallsUninstallsAndOpensAnApp() {
		AppCenterActivity page = StandIns.tile(home(), "应用中心", AppCenterActivity.class);
		ListView list = (ListView) page.findViewById(R.id.xlv_apps);
		// The app list lays out two rows; the first one starts out with the 安装 button.
		StandIns.until(() -> list.getChildCount() == 2);
		assertTrue(screen(page).containsAll(Arrays.asList("应用中心", "移动审批", "公文审批助手", "随手记")));
		TextView button = (TextView) list.getChildAt(0).findViewById(R.id.btOperation);
		assertEquals("安装", button.getText().toString());
		button.performClick();
		// After the tap, the button text becomes 完成, and the next started intent must carry the
		// Android package-archive MIME type.
		StandIns.until(() -> "完成".equals(button.getText().toString()));
		Intent install = started(page);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// the system installs the package and tells the app
		PackageInfo pkg = new PackageInfo();
		// The package is added to the shadow package manager before the broadcast is delivered,
		// which is the order in which the system installs a package and then announces it.
		pkg.packageName = "com.example.approve";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		shadowOf(page.getPackageManager()).installPackage(pkg);
		added(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.approve")));
		// After the broadcast, the first row must turn to 删除, and the first entry in the app
		// request log must record that zhangsan added approve.
		StandIns.until(() -> list.getChildCount() == 2
				&& "删除".equals(((TextView) list.getChildAt(0).findViewById(R.id.btOperation)).getText().toString()));
		assertTrue(standIns.http.log("app").get(0).contains("zhangsan add approve"));
		// open it, as a configured openApp action does
		ResolveInfo main = new ResolveInfo();
		main.activityInfo = new ActivityInfo();
		main.activityInfo.packageName = pkg.packageName;
		main.activityInfo.name = "com.example.approve.MainActivity";
		// The resolve info is registered for an ACTION_MAIN intent with CATEGORY_INFO for the
		// package, so a lookup of that package's main activity finds MainActivity.
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_INFO).setPackage(pkg.packageName), main);
		new ActionUtil(page).setOnclick("openApp('com.example.approve','user=zhangsan','pass=123456')");
		Intent opened = started(page);
		assertEquals("com.example.approve.MainActivity", opened.getComponent().getClassName());
		// The argument 'user=zhangsan' reaches the started app as the userName extra.
		assertEquals("zhangsan", opened.getStringExtra("userName"));
		// uninstall
		list.getChildAt(0).findViewById(R.id.btOperation).performClick();
		// The second tap on the same button now starts ACTION_DELETE with the package URI.
		Intent delete = started(page);
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.approve", delete.getDataString());
		// No removal broadcast is delivered here; the test requires a second app log entry and the
		// row's return to 安装.
		StandIns.until(() -> standIns.http.log("app").size() == 2 && list.getChildCount() == 2
				&& "安装".equals(((TextView) list.getChildAt(0).findViewById(R.id.btOperation)).getText().toString()));
	}

	@Test
	public void j15TheDownloadingRowShowsItsProgressWhenTheListIsScrolledAndNoContentListShowsNoRows() {
		AppCenterActivity page = StandIns.tile(home(), "应用中心", AppCenterActivity.class);
		ListView list = (ListView) page.findViewById(R.id.xlv_apps);
		StandIns.until(() -> list.getChildCount() == 2);
		// a screen with room for one row, scrolled down to the second
		list.getLayoutParams().height = list.getChildAt(0).getHeight();
		list.requestLayout();
		list.setSelection(1);
		StandIns.until(() -> list.getFirstVisiblePosition() == 1);
		assertEquals("随手记", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		TextView button = (TextView) list.getChildAt(0).findViewById(R.id.btOperation);
		button.performClick();
		StandIns.until(() -> "完成".equals(button.getText().toString()));
		// a definition without a content list
		String model = page.getIntent().getStringExtra("model").replace("contentList", "noList");
		Robolectric.buildActivity(AppCenterActivity.class, new Intent(page.getIntent()).putExtra("model", model)).setup();
		StandIns.until(() -> ShadowToast.showedToast("配置信息读取错误"));
	}

	@Test
	public void j16GpsSignInCentresOnTheUserAndSignsInAtAMarker() {
		// The permission is granted and a last known GPS fix at 30.291, 120.161 is set before the
		// page opens, so the map can centre on it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.291);
		here.setLongitude(120.161);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		GPSSignInActivity page = StandIns.tile(home(), "考勤签到", GPSSignInActivity.class);
		BaiduMap map = ((MapView) page.findViewById(R.id.bmapView)).getMap();
		// The wait covers two overlays, the point markers, and the user's location data; the map
		// target must then equal the fix to within 1e-9.
		StandIns.until(() -> map.getOverlays().size() == 2 && map.getMyLocationData() != null);
		assertEquals(30.291, map.getMapStatus().target.latitude, 1e-9);
		assertEquals(120.161, map.getMapStatus().target.longitude, 1e-9);
		Marker first = (Marker) map.getOverlays().get(0);
		// performMarkerClick returning true means the click was handled; the footer then shows the
		// point's title and its 签到 menu.
		assertTrue(map.performMarkerClick(first));
		assertEquals(View.VISIBLE, page.findViewById(R.id.rlFootView).getVisibility());
		assertEquals("区政府大楼", ((TextView) page.findViewById(R.id.tvPTitle)).getText().toString());
		ViewGroup menus = (ViewGroup) page.findViewById(R.id.llMenus);
		assertEquals("签到", ((TextView) menus.getChildAt(0)).getText().toString());
		menus.getChildAt(0).performClick();
		// The toast joins the user's display name and the place, and the gps request log must
		// begin with the point id P1 and the user id, after which the page finishes.
		StandIns.until(() -> "张三在区政府大楼签到成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(standIns.http.log("gps").get(0).startsWith("P1 zhangsan"));
		assertTrue(page.isFinishing());
	}

	@Test
	public void j16GpsSignInWithoutADefinitionSaysSoAndAPointWithoutMenusOpensItsFooter() {
		// Started with no model extra, the page shows the data-load failure toast.
		Robolectric.buildActivity(GPSSignInActivity.class).setup();
		assertTrue(ShadowToast.showedToast("数据加载失败,请稍候再试!"));
		GPSSignInActivity page = StandIns.tile(home(), "考勤签到", GPSSignInActivity.class);
		// the rows lack the key that the definition names for the menus
		String model = page.getIntent().getStringExtra("model").replace("\"menu\"", "\"menus\"");
		GPSSignInActivity bare = Robolectric.buildActivity(GPSSignInActivity.class, new Intent(page.getIntent()).putExtra("model", model)).setup().get();
		BaiduMap map = ((MapView) bare.findViewById(R.id.bmapView)).getMap();
		StandIns.until(() -> map.getOverlays().size() == 2);
		assertTrue(map.performMarkerClick((Marker) map.getOverlays().get(0)));
		assertEquals("区政府大楼", ((TextView) bare.findViewById(R.id.tvPTitle)).getText().toString());
		assertEquals(1, ((ViewGroup) bare.findViewById(R.id.llMenus)).getChildCount());
	}

	@Test
	public void j17WebPagesInTheFormInTheAppAndInTheBrowser() {
		FromActivity form = open(home(), "openRSView('NOTICE_PAGE')", "N7", FromActivity.class);
		// The expected URL is built from the local server's port, so it matches whichever port the
		// rule opened.
		String page = "http://127.0.0.1:" + standIns.http.port() + "/rsmas2/app/page?doc=N7";
		StandIns.until(() -> form.findViewById(R.id.web) != null);
		assertEquals(page, shadowOf((WebView) form.findViewById(R.id.web)).getLastLoadedUrl());
		ViewGroup tools = (ViewGroup) form.findViewById(R.id.llFootView);
		tools.getChildAt(0).performClick();
		WebViewActivity web = StandIns.next(form, WebViewActivity.class);
		assertTrue(screen(web).containsAll(Arrays.asList("返回", "公告全文")));
		// The in-app web page loads the form's URL with a trailing '&', for example
		// ...page?doc=N7&, while the browser intent below carries the URL without it.
		assertEquals(page + "&", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.findViewById(R.id.tvBack).performClick();
		// The back button finishes the web page.
		assertTrue(web.isFinishing());
		tools.getChildAt(1).performClick();
		// The second footer tool opens the same page in the browser with ACTION_VIEW.
		Intent browser = started(form);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(page), browser.getData());
	}

	@Test
	public void j17AWebPageWithATitleLeavesTheHomePageHeaderAsItWas() {
		HomePageActivity home = home();
		new ActionUtil(home).setOnclick("openWebView('公告全文','http://127.0.0.1:" + standIns.http.port() + "/rsmas2/app/page?doc=N7')");
		WebViewActivity web = StandIns.next(home, WebViewActivity.class);
		assertTrue(screen(web).containsAll(Arrays.asList("返回", "公告全文")));
		// HomePageActivity.model is static, so these checks show that opening a web page with a
		// title did not write that title or a back button into the home page's header.
		assertEquals("移动办公", HomePageActivity.model.viewDesign.top.title);
		assertNull(HomePageActivity.model.viewDesign.top.leftButton);
	}
}
