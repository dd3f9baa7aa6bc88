/*
 * Opens every activity the app's manifest declares, under Robolectric with the StandIns rule, and
 * asserts that each one put a view into its content frame. Extras come from the EXTRAS table,
 * looked up by simple class name; activities missing from it start with a bare Intent. Any
 * exception while starting is rethrown as an AssertionError carrying the activity's name.
 */
package com.example.risenstapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import com.example.risenstapp.api.Api;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Issue 6: every activity of the manifest opens with its layout, given the extras its caller hands on. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Rule
	public StandIns standIns = new StandIns();

	private static final String GROUP = "0123456789abcdef0123456789abcdef@linktimegroup.gsqzf";

	/** Class name, then extra name and value pairs; "@ID" is the stand-in's screen definition ID, "~" the stand-in's address. */
	private static final String[][] EXTRAS = {
		{"AddressListActivity", "model", "@ADDRESS_LIST", "orgUuid", "ORG-02"},
		{"AppCenterActivity", "model", "@APP_CENTER"},
		{"CreateQRCodeActivity", "itemId", "M-2024-06"},
		{"FromActivity", "model", "@DOC_FORM", "onclickItemId", "D42"},
		{"FromListActivity", "model", "@NOTICE_LIST"},
		{"SearchFileActivity", "model", "@FILE_SEARCH"},
		{"GPSSignInActivity", "model", "@GPS_SIGN"},
		{"HomePageActivity", "RSUIViewVD_ID", "@HOME"},
		{"PadHomeActivity", "RSUIViewVD_ID", "@HOME"},
		{"MeetingActivity", "model", "@MEETING_LIST"},
		{"PhoneBookListActivity", "model", "@PBK_ROOT"},
		{"PhoneBookDetailActivity", "model", "@PBK_DETAIL", "onclickItemId", "U-0002"},
		{"PushFromActivity", "model", "@DOC_DETAIL", "dataUrl", "~/rsmas2/app/doc/get?id=N7&userid=zhangsan"},
		{"SecondFromListActivity", "model", "@TODO_LIST"},
		{"TabLayoutActivity", "model", "@DOC_TABS"},
		{"TableActivity", "model", "@TABLE_LIST"},
		{"TableDetailActivity", "model", "@TABLE_MORE"},
		{"TransitionActivity", "vduuid", "DOC_DETAIL", "vdtitle", "通知", "vdurl", "~/rsmas2/app/doc/get?id=N7&userid=zhangsan"},
		{"WebViewActivity", "model", "@NOTICE_PAGE", "url", "~/files/docs/agenda.txt", "title", "议程"},
		{"SelectActivity", "addressBook", "", "addressSelect", "1", "addressTop", "", "addressUnique", "0"},
		{"SelectMuchActivity", "selectpart", "onlyPerson"},
		{"OtherToChatActivity", "friendName1", "lisi", "receiveName", "李四"},
		{"ToChatActivity", "friendName1", "lisi", "receiveName", "李四"},
		{"OtherGroupMemberActivity", "groupId", GROUP, "receiveName", "办公室工作群"},
		{"GroupMemberActivity", "groupId", GROUP, "receiveName", "办公室工作群"},
		{"GroupFileActivity", "groupOrfavorite", "group", "groupId", GROUP},
		{"MActivity", "userName", "zhangsan"},
		{"TCDetailActivity", "Uuid", "U-0002"},
		{"PersonalInfoActivity", "Uuid", "U-0002"},
		{"FileManagerActivity", "fileName", "会议议程.txt", "fileUrl", "docs/agenda.txt", "sendName", "李四"},
	};

	@Test
	public void everyActivityOpensWithItsLayout() throws Exception {
		// This runs before any activity is built, so every screen opens after StandIns.home has
		// run for zhangsan.
		StandIns.home("zhangsan", "123456");
		// Each ~ in an extra value is replaced with this address, so those URLs point at the port
		// of standIns.http.
		String server = "http://127.0.0.1:" + standIns.http.port();
		Map<String, String[]> extras = new HashMap<>();
		for (String[] row : EXTRAS) {
			// Rows are keyed by their first column, so a later row with the same class name would
			// replace an earlier one.
			extras.put(row[0], row);
		}
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
			Class<? extends Activity> cls = Class.forName(info.name).asSubclass(Activity.class);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
			// The one-slot default makes the loop below run zero times.
			String[] row = extras.getOrDefault(cls.getSimpleName(), new String[1]);
			for (int i = 1; i < row.length; i += 2) {
				String v = row[i + 1].replace("~", server);
				// A value starting with @ is replaced by the screen definition fetched for the id
				// after it; for example, @HOME fetches vduuid=HOME.
				intent.putExtra(row[i], v.startsWith("@") ? view(v.substring(1)) : v);
			}
			Activity a;
			try {
				// setup() runs create, start and resume, so a failure in any of them surfaces
				// here.
				a = Robolectric.buildActivity(cls, intent).setup().get();
			} catch (RuntimeException e) {
				throw new AssertionError(info.name, e);
			}
			ViewGroup content = (ViewGroup) a.findViewById(android.R.id.content);
			// A child under android.R.id.content means the activity set a layout.
			assertTrue(info.name, content.getChildCount() > 0);
		}
	}

	/** The screen definition the stand-in serves under this view id. */
	private static String view(String id) throws Exception {
		// Requests Api.INDEXCONFIG with the id as vduuid and reads the whole UTF-8 body, because
		// the \A delimiter makes the entire stream one token. An empty body makes next() throw.
		try (Scanner in = new Scanner(new URL(Api.INDEXCONFIG + "?vduuid=" + id).openStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}
}
