/*
 * Drives the app's phone-book screens under Robolectric from a logged-in home page, checking what
 * they show and which intents they start against canned HTTP data. Most tests go through
 * phoneBookTab, which stores the home page in the home field; orgTree and StandIns.next then start
 * from that field. The list helpers rows, text, await and tap all shift row numbers past the
 * list's header views, so tests count data rows from 0. bigDepartment copies the served data into
 * a temporary directory, adds 161 users and serves the copy from a second HttpStandIn on a free
 * port. It also repoints Api.PHONEBOOK and Api.PHONEBOOKDETAIL at that server, and each test that
 * calls it stops the server in a finally block.
 */
package com.example.risenstapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.example.risenstapp.R;
import com.example.risenstapp.StandIns;
import com.example.risenstapp.activity.AddressBookActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.PhoneBookDetailActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.TELCallActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Collectors;
import org.junit.Rule;
import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.HttpStandIn;

/** J26-J30: the org tree, a person's card, the configured phone book, its search, calling and SMS. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookJobsTest {

	/**
	 * JUnit rule that prepares the app environment for each test; the sign-flag test builds its
	 * record URL from the port of its http server.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Set by phoneBookTab and read by orgTree and by tests that call StandIns.next from the home
	 * page; JUnit makes a new instance per test, so no value carries over between tests.
	 */
	private HomePageActivity home;

	/** Logs zhangsan in from the launcher and opens the home page's phone-book tab. */
	private HomePageActivity phoneBookTab() {
		// The footer's third child is the phone-book tab; waiting for tvPbFirst makes sure the
		// tab's entries exist before any of them is clicked.
		home = StandIns.home("zhangsan", "123456");
		((LinearLayout) home.findViewById(R.id.llFootView)).getChildAt(2).performClick();
		StandIns.until(() -> home.findViewById(R.id.tvPbFirst) != null);
		return home;
	}

	private static int rows(ListView lv) {
		// Counts data rows only, because the adapter's count includes header and footer views. A
		// list with no adapter yet counts as 0, which lets await poll before loading finishes. For
		// example, 150 people with one header and one footer give an adapter count of 152 and 150
		// rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String text(ListView lv, int row, int id) {
		// Builds a fresh row view from the adapter instead of reading on-screen children, so rows
		// outside the visible area, such as row 161 after load more, can be checked; the header
		// offset turns a data row into an adapter position.
		View v = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Waits until the list shows the given text in its first row. */
	private static void await(ListView lv, int id, String first) {
		// Checking the first row's text, not just that the list is non-empty, tells that the list
		// has moved to the expected level, since a non-empty list may still hold the previous
		// level's rows.
		StandIns.until(() -> rows(lv) > 0 && text(lv, 0, id).equals(first));
	}

	private static void tap(ListView lv, int row) {
		// performItemClick takes an adapter position, which counts the header views, so the data
		// row is shifted the same way text shifts it.
		int p = row + lv.getHeaderViewsCount();
		lv.performItemClick(lv.getAdapter().getView(p, null, lv), p, 0);
	}

	private static String title(Activity a, int headBar) {
		// The title sits inside the head-bar view, whose id differs between screens (headbar,
		// headBar), so the caller names it.
		return ((TextView) a.findViewById(headBar).findViewById(R.id.tvTitle)).getText().toString();
	}

	private static Intent started(Activity a) {
		// Takes the next started intent off the activity's queue, so each call consumes one; null
		// means nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	private AddressBookActivity orgTree(int entry) {
		// entry is the tab's view id for the wanted list; the tests use tvPbFirst for the
		// whole-district tree and tvPbSecond for the own department.
		phoneBookTab().findViewById(entry).performClick();
		return StandIns.next(home, AddressBookActivity.class);
	}

	/**
	 * A second HTTP stand-in, which the phone book's addresses point at: its 信息中心 holds 162 people
	 * (the first page holds 150, the rest comes with "load more"), its 办公室 also 晶, a one-character name.
	 */
	static HttpStandIn bigDepartment() throws Exception {
		// Copies the whole served data tree, so the added users go into a temporary copy and the
		// files the default server reads stay as they are.
		Path dir = Files.createTempDirectory("orgs");
		for (Path f : Files.walk(Paths.get("stubs/standin/data")).collect(Collectors.toList())) {
			// Relativizing against the source root and resolving against dir keeps each file's
			// place in the tree. Files.walk lists a directory before its contents, so each
			// directory exists before its files are copied into it.
			Path to = dir.resolve(Paths.get("stubs/standin/data").relativize(f).toString());
			if (Files.isDirectory(f)) Files.createDirectories(to); else Files.copy(f, to, StandardCopyOption.REPLACE_EXISTING);
		}
		// Adds one user with a one-character name in ORG-02, then 160 numbered users in ORG-03,
		// which with the people already served gives the 162 rows the paging test expects.
		StringBuilder more = new StringBuilder(",{\"id\":\"jing\",\"realName\":\"晶\",\"uuid\":\"X-jing\",\"departmentId\":\"ORG-02\"}");
		for (int i = 0; i < 160; i++) {
			// %1$d reuses the single index argument for id, name and uuid; for example, i = 7
			// gives u7, 员工7 and X-7.
			more.append(String.format(",{\"id\":\"u%1$d\",\"realName\":\"员工%1$d\",\"uuid\":\"X-%1$d\",\"departmentId\":\"ORG-03\"}", i));
		}
		String users = new String(Files.readAllBytes(dir.resolve("users.json")), StandardCharsets.UTF_8);
		// Splices the extra objects in before the array's closing bracket. The regex matches only
		// a ] followed by trailing whitespace at the end of the file, and each added object starts
		// with a comma so that it follows the existing last element.
		Files.write(dir.resolve("users.json"), users.replaceFirst("\\]\\s*$", more + "]").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server pick a free port, which is read back through port().
		HttpStandIn big = HttpStandIn.start(0, dir.toFile());
		// Replaces only the first :port/ in each URL, keeping host and path, so phone-book and
		// detail requests reach the new server while other Api URLs still go to the default one.
		Api.PHONEBOOK = Api.PHONEBOOK.replaceFirst(":\\d+/", ":" + big.port() + "/");
		Api.PHONEBOOKDETAIL = Api.PHONEBOOKDETAIL.replaceFirst(":\\d+/", ":" + big.port() + "/");
		return big;
	}

	@Test
	public void j26BrowsesTheOrgTreeGoesBackAndLoadsMore() throws Exception {
		HttpStandIn big = bigDepartment();
		try {
			AddressBookActivity book = orgTree(R.id.tvPbFirst);
			ListView lv = (ListView) book.findViewById(R.id.listview);
			assertEquals("全区通讯录", title(book, R.id.headbar));
			await(lv, R.id.tvName, "示例区政府");
			tap(lv, 0);
			await(lv, R.id.tvName, "办公室");
			assertEquals("信息中心", text(lv, 1, R.id.tvName));
			tap(lv, 1);
			await(lv, R.id.tvName, "王五");
			assertEquals("工程师", text(lv, 0, R.id.tvMoblie));
			// The first page holds 150 rows; the remaining 12 arrive only after the footer's
			// load-more view is clicked, and once all 162 are shown the footer is hidden.
			assertEquals(150, rows(lv));
			book.findViewById(R.id.xlv_footer_content).performClick();
			StandIns.until(() -> rows(lv) == 162);
			assertEquals("员工159", text(lv, 161, R.id.tvName));
			assertEquals(View.GONE, book.findViewById(R.id.xlv_footer_content).getVisibility());
			// Back restores the parent's two departments at once, so the assertions that follow
			// need no wait.
			book.findViewById(R.id.tvBack).performClick();
			assertEquals("办公室", text(lv, 0, R.id.tvName));
			assertEquals(2, rows(lv));
			// back from a full first page: the parent's own paging comes back, so "load more" cannot add the child's rows
			tap(lv, 1);
			await(lv, R.id.tvName, "王五");
			// Reopening the department shows its load-more footer again for the first page, and
			// going back to the two-row parent hides it.
			assertEquals(View.VISIBLE, book.findViewById(R.id.xlv_footer_content).getVisibility());
			book.findViewById(R.id.tvBack).performClick();
			assertEquals(View.GONE, book.findViewById(R.id.xlv_footer_content).getVisibility());
		} finally {
			// Stopped in finally, so a failed assertion does not leave the second server running.
			big.stop();
		}
	}

	@Test
	public void j26OwnDepartment() {
		AddressBookActivity book = orgTree(R.id.tvPbSecond);
		ListView lv = (ListView) book.findViewById(R.id.listview);
		assertEquals("部门通讯录", title(book, R.id.headbar));
		await(lv, R.id.tvName, "张三");
		assertEquals("李四", text(lv, 1, R.id.tvName));
		// The own department lists exactly two people.
		assertEquals(2, rows(lv));
	}

	/** The card of the person in this row of the own department's list. */
	private static TELCallActivity card(AddressBookActivity book, int row) {
		ListView lv = (ListView) book.findViewById(R.id.listview);
		// Waits until the own department's list shows its first person before tapping, so the tap
		// lands on loaded data.
		await(lv, R.id.tvName, "张三");
		tap(lv, row);
		return StandIns.next(book, TELCallActivity.class);
	}

	@Test
	public void j27PersonCardCallsTextsCopiesAndChats() {
		// The card's fields load asynchronously after it opens, hence the wait on the name before
		// any assertion.
		TELCallActivity card = card(orgTree(R.id.tvPbSecond), 1);
		TextView name = (TextView) card.findViewById(R.id.name);
		StandIns.until(() -> name.length() > 0);
		assertEquals("李四", name.getText().toString());
		assertEquals("主任", ((TextView) card.findViewById(R.id.tvPost)).getText().toString());
		assertEquals("示例区政府/办公室", ((TextView) card.findViewById(R.id.department)).getText().toString());
		card.findViewById(R.id.calllo).performClick();
		// The call button opens the dialler with the number instead of placing a call, and the SMS
		// button opens smsto with the same number.
		Intent dial = started(card);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
		card.findViewById(R.id.sendmsglo).performClick();
		assertEquals("smsto:13900000002", started(card).getDataString());
		card.findViewById(R.id.shortsendmsglo).performClick();
		// The short-number button copies the short number to the clipboard and shows a toast,
		// starting no activity.
		ClipboardManager cm = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("6002", cm.getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
		// with the chat on, the card shows 发消息, which opens the chat
		TextView send = (TextView) card.findViewById(R.id.btnSendMsg);
		assertEquals(View.VISIBLE, send.getVisibility());
		assertEquals("发消息", send.getText().toString());
		send.performClick();
		Intent chat = started(card);
		// The chat is addressed with the person's chat account, not with the phone number.
		assertEquals(ToChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("lisi@gsqzf", chat.getStringExtra("friendName1"));
	}

	@Test
	public void j27CardsOfAOneCharacterNameAndOfADetailThatIsNoJson() throws Exception {
		HttpStandIn big = bigDepartment();
		try {
			AddressBookActivity book = orgTree(R.id.tvPbSecond);
			// With bigDepartment's data the own department gains a third row, the one-character
			// name, whose card shows it in the nname view.
			TextView nname = (TextView) card(book, 2).findViewById(R.id.nname);
			StandIns.until(() -> nname.length() > 0);
			assertEquals("晶", nname.getText().toString());
			// a body that is no JSON leaves the card empty; 发消息 then opens no chat
			Api.PHONEBOOKDETAIL = Api.STRURL + "/files/docs/agenda.txt?cractUuid=";
			TELCallActivity empty = card(book, 1);
			// Waits for the shared request dialog to close, which marks the request as finished
			// even though nothing filled the card.
			StandIns.until(() -> !StringRequestUtil.dialog.isShowing());
			empty.findViewById(R.id.btnSendMsg).performClick();
			// null means the click started no activity at all.
			assertEquals(null, started(empty));
		} finally {
			big.stop();
		}
	}

	@Test
	public void j27OwnCardFromThePhoneBookTab() {
		// The my-card entry opens the logged-in user's own card directly, with no list in between.
		phoneBookTab().findViewById(R.id.tvPbMyCard).performClick();
		TELCallActivity card = StandIns.next(home, TELCallActivity.class);
		TextView name = (TextView) card.findViewById(R.id.name);
		StandIns.until(() -> name.length() > 0);
		assertEquals("张三", name.getText().toString());
		assertEquals("13800000001", ((TextView) card.findViewById(R.id.phonenumber)).getText().toString());
	}

	private static ImageView menuIcon(ListView lv, int row) {
		// Like text, builds the row view at its adapter position; the icon is the first child of
		// the row's right menu.
		View v = lv.getAdapter().getView(row + lv.getHeaderViewsCount(), null, lv);
		return (ImageView) ((ViewGroup) v.findViewById(R.id.llRightMenu)).getChildAt(0);
	}

	@Test
	public void j28ConfiguredPhoneBookListAndDetail() {
		// Runs the configured action that opens view PBK_ROOT; the empty second argument passes no
		// item id.
		new ActionUtil(phoneBookTab()).getConfigInfo("openRSView('PBK_ROOT')", "");
		PhoneBookListActivity list = StandIns.next(home, PhoneBookListActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.xListView);
		assertEquals("通讯录", title(list, R.id.headBar));
		// This list's rows use tvTitle and tvSTitle instead of the org tree's ids, and each tap
		// goes one level down: organisation, then department, then people.
		await(lv, R.id.tvTitle, "示例区政府");
		tap(lv, 0);
		await(lv, R.id.tvTitle, "办公室");
		tap(lv, 0);
		await(lv, R.id.tvTitle, "张三");
		assertEquals("13800000001", text(lv, 0, R.id.tvSTitle));
		// each row's menu icon shows the icon its row names and calls that row's number
		ImageView call = menuIcon(lv, 0);
		// getCreatedFromResId tells which drawable resource the icon was loaded from.
		assertEquals(R.drawable.icon_pk_call, shadowOf(call.getDrawable()).getCreatedFromResId());
		call.performClick();
		assertEquals("tel:13800000001", started(list).getDataString());
		// Row 1's icon dials its own number, which shows that each icon is bound to its own row.
		menuIcon(lv, 1).performClick();
		assertEquals("tel:13900000002", started(list).getDataString());
		// Back returns to the department level; the second department then opens on its people,
		// and tapping a person there opens the detail screen.
		list.findViewById(R.id.tvBack).performClick();
		await(lv, R.id.tvTitle, "办公室");
		tap(lv, 1);
		await(lv, R.id.tvTitle, "王五");
		tap(lv, 0);
		PhoneBookDetailActivity detail = StandIns.next(list, PhoneBookDetailActivity.class);
		TextView name = (TextView) detail.findViewById(R.id.tvUserName);
		StandIns.until(() -> name.length() > 0);
		assertEquals("王五", name.getText().toString());
		assertEquals("联系人详情", title(detail, R.id.headBar));
		// Detail fields are built after the record loads and are tagged with their field id, so
		// the wait looks them up by tag from the decor view.
		StandIns.until(() -> detail.getWindow().getDecorView().findViewWithTag("mobile") != null);
		View mobile = detail.getWindow().getDecorView().findViewWithTag("mobile");
		assertEquals("13700000003", ((TextView) mobile.findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void j28ADetailWhoseSignFlagHidesTheToolbarStillShowsTheRecord() {
		// Only logs in, so the app state the detail screen relies on exists before the screen is
		// built directly.
		phoneBookTab();
		// the record (stubs/standin/data/files/forms/unsigned.txt) has its sign flag false and its own toolbar
		PhoneBookDetailActivity detail = Robolectric.buildActivity(PhoneBookDetailActivity.class, new Intent().putExtra("model",
				"{viewData:{ds_Main:{url:'http://127.0.0.1:" + standIns.http.port() + "/files/forms/unsigned.txt'}},viewDesign:{top:{title:'联系人详情'},"
				+ "body:{formView:{name:'[ds.title]',components:[{id:'title',component:'inputText',lable:'标题：',value:'ds.[title]',isSign:'ds.[canSign]'}]}},"
				+ "bottom:{toolsBar:[{caption:'提交',onClick:'return()'}]}}}").putExtra("onclickItemId", "D44")).setup().get();
		// The title field is found by its tag once the record has been read from the url given in
		// the model extra.
		StandIns.until(() -> detail.getWindow().getDecorView().findViewWithTag("title") != null);
		assertEquals("信息系统升级安排", ((TextView) detail.getWindow().getDecorView().findViewWithTag("title").findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void j29SearchesThePhoneBook() {
		phoneBookTab();
		// setOnclick runs the configured action openPeopleView, which starts the people picker.
		new ActionUtil(home).setOnclick("openPeopleView()");
		SelectActivity select = StandIns.next(home, SelectActivity.class);
		ListView lv = (ListView) select.findViewById(R.id.lv_Org);
		// as a user does, the search is typed once the picker shows its first list
		await(lv, R.id.tv_Title, "示例区政府");
		((EditText) select.findViewById(R.id.searched)).setText("李");
		select.findViewById(R.id.btnClear).performClick();
		await(lv, R.id.tv_Title, "李四");
		// Only one person matches the one-character query.
		assertEquals(1, rows(lv));
		// a department found by the search opens on its own people
		((EditText) select.findViewById(R.id.searched)).setText("办公");
		select.findViewById(R.id.btnClear).performClick();
		await(lv, R.id.tv_Title, "办公室");
		// Tapping a department found by the search opens its people, as the tree does, instead of
		// selecting it.
		tap(lv, 0);
		await(lv, R.id.tv_Title, "张三");
	}

	@Test
	public void j30CallsAndTextsFromConfiguredActions() {
		phoneBookTab();
		// U-0002 is the item id passed to the configured detail view; the view's three toolbar
		// tabs are built once the record loads.
		new ActionUtil(home).getConfigInfo("openRSView('PBK_DETAIL')", "U-0002");
		PhoneBookDetailActivity detail = StandIns.next(home, PhoneBookDetailActivity.class);
		LinearLayout tabs = (LinearLayout) detail.findViewById(R.id.llTabLayout);
		// Waiting for all three children means every configured action is built before the tabs
		// are clicked by position.
		StandIns.until(() -> tabs.getChildCount() == 3);
		tabs.getChildAt(0).performClick();
		Intent dial = started(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
		tabs.getChildAt(1).performClick();
		Intent sms = started(detail);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		tabs.getChildAt(2).performClick();
		// The third action's number is refused: a toast is shown and no intent is started.
		assertEquals("号码不合法", ShadowToast.getTextOfLatestToast());
		assertEquals(null, started(detail));
	}
}
