/*
 * Robolectric tests that log in as zhangsan and exercise the configured list, two-level list,
 * form, tab and table pages, either by tapping tiles on the home page or by building a page with a
 * hand-written model JSON. They check rows, colours, toasts, dialogs, started intents and the
 * documents the server holds afterwards. row() and rows() look through the HeaderViewListAdapter
 * the lists use, so positions and counts cover data rows only. field() and content() find form
 * components by their id tag, waiting until the component has been built, because forms fill in
 * after their data arrives.
 */
package com.example.risenstapp.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.StandIns;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.FromListActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.TabLayoutActivity;
import com.example.risenstapp.activity.TableActivity;
import com.example.risenstapp.activity.TableDetailActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.StringRequestUtil;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 9: the configured page kinds, reached from the home page as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class PageJobsTest {

	@Rule
	public StandIns standIns = new StandIns();

	private static HomePageActivity home() {
		return StandIns.home("zhangsan", "123456");
	}

	/**
	 * Data position i is shifted past the header views; a list whose adapter is not a
	 * HeaderViewListAdapter fails here with a ClassCastException.
	 */
	private static View row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		return a.getView(i + ((android.widget.HeaderViewListAdapter) a).getHeadersCount(), null, list);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// The result is -1 while no adapter is set, which keeps it apart from a loaded empty list
		// (0). Only the wrapped adapter is counted, so header and footer views are left out.
		return a == null ? -1 : ((android.widget.HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	@Test
	public void j6PlainListPagesSearchesDeletesAndOpens() {
		FromListActivity page = StandIns.tile(home(), "通知公告", FromListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.xlvTabList);
		StandIns.until(() -> rows(list) == 3);
		assertEquals("国庆放假安排", text(row(list, 0), R.id.tvTitle));
		// A red title marks a row the user has not read: the first row is red and the second is
		// not.
		assertEquals(Color.RED, ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getCurrentTextColor());
		assertTrue(Color.RED != ((TextView) row(list, 1).findViewById(R.id.tvTitle)).getCurrentTextColor());
		// load more: the next page is added below
		page.findViewById(R.id.xlv_footer_content).performClick();
		StandIns.until(() -> rows(list) == 4);
		assertEquals("邮箱系统维护公告", text(row(list, 3), R.id.tvTitle));
		// search by title finds nothing, then by department
		((EditText) page.findViewById(R.id.edtSearch)).setText("信息中心");
		TextView tips = (TextView) page.findViewById(R.id.tvTabListTs);
		// A department name searched as a title matches nothing, so the list empties and the tip
		// text appears.
		StandIns.until(() -> rows(list) == 0 && tips.isShown());
		assertEquals("没有找到相关记录", tips.getText().toString());
		((ViewGroup) page.findViewById(R.id.llSearchFoot)).getChildAt(1).performClick();
		// The second search type searches by department, and two rows match "信息中心".
		StandIns.until(() -> rows(list) == 2);
		assertEquals("网络安全培训通知", text(row(list, 0), R.id.tvTitle));
		// the swipe button deletes the row on the server
		row(list, 1).findViewById(R.id.tvAction1).performClick();
		// The second row's first swipe action deletes document N10 on the server; the test waits
		// until the server no longer has it, and one row is left.
		StandIns.until(() -> standIns.http.document("N10") == null);
		assertEquals(1, rows(list));
		// a tap opens the detail page of that row, which reads it
		assertEquals(Color.RED, ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getCurrentTextColor());
		// The tap turns the title from red at once, since the next line checks the colour before
		// the detail page is taken.
		row(list, 0).findViewById(R.id.rlLeft).performClick();
		assertTrue(Color.RED != ((TextView) row(list, 0).findViewById(R.id.tvTitle)).getCurrentTextColor());
		FromActivity detail = StandIns.next(page, FromActivity.class);
		assertEquals("N9", detail.getIntent().getStringExtra("onclickItemId"));
		// Opening the detail page for N9 adds zhangsan to that document's readBy list on the
		// server.
		StandIns.until(() -> ((java.util.List<?>) standIns.http.document("N9").get("readBy")).contains("zhangsan"));
	}

	/** A notice list page started as a tapped tile starts it, with these row settings; its list once loaded. */
	private static ListView notices(String where, String rowSettings) {
		// The model is built by hand: rowSettings is appended inside contentList after the title
		// template, so it must start with a comma. For example, ",onClick:'[ds.url]'" gives
		// contentList:{title:'[ds.title]',onClick:'[ds.url]'}. The wait ends once at least one row
		// is loaded.
		FromListActivity page = Robolectric.buildActivity(FromListActivity.class, new Intent().putExtra("model", "{viewData:{ds_Main:{url:'"
				+ Api.STRURL + "/rsmas2/app/notice/list?where=" + where + "'}},viewDesign:{body:{contentList:{title:'[ds.title]'" + rowSettings + "}}}}")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.xlvTabList);
		StandIns.until(() -> rows(list) > 0);
		return list;
	}

	@Test
	public void j6RowsWithoutATargetAndAListOpenedOverAnother() {
		// a tap on a row whose settings name no target, or a field the row lacks, does nothing
		ListView all = notices("", "");
		// These taps have no assertion; the test fails only if one of them throws.
		row(all, 0).findViewById(R.id.rlLeft).performClick();
		row(notices("", ",onClick:'[ds.url]'"), 0).findViewById(R.id.rlLeft).performClick();
		ListView one = notices("培训", ",action:'[ds.url]'");
		row(one, 0).findViewById(R.id.rlLeft).performClick();
		// a web page row without an item id opens its page
		ListView web = notices("", ",onClick:\"openWebView('正文','" + Api.STRURL + "/rsmas2/app/page?doc=N7')\"");
		row(web, 0).findViewById(R.id.rlLeft).performClick();
		// The row's onClick holds a full openWebView call with no item id, and the started page's
		// url extra must still point at doc=N7.
		assertTrue(shadowOf((Activity) web.getContext()).getNextStartedActivity().getStringExtra("url").contains("page?doc=N7"));
		// the first list keeps its own rows
		assertEquals(1, rows(one));
		// After three more lists were built, the first list still has its own four rows and its
		// first title, so the pages do not share row data.
		assertEquals(4, rows(all));
		assertEquals("国庆放假安排", text(row(all, 0), R.id.tvTitle));
	}

	@Test
	public void j7TwoLevelListShowsCountsMarksReadAndSwitchesTabs() {
		SecondFromListActivity page = StandIns.tile(home(), "待办事宜", SecondFromListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		StandIns.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.llHeadMenus);
		// Each tab title carries its item count in brackets.
		assertEquals("待办 (2)", text(tabs.getChildAt(0), R.id.tvTitle));
		assertEquals("已办 (1)", text(tabs.getChildAt(1), R.id.tvTitle));
		View unread = list.getAdapter().getView(1, null, list);
		assertEquals("关于召开年度工作会议的通知", text(unread, R.id.tvTitle));
		// Position 1 is the unread item, and its badge shows 1.
		assertEquals("1", text(unread, R.id.tvNum));
		// the second slide button opens the item's text
		unread.findViewById(R.id.tvAction2).performClick();
		// The second slide button starts a page whose url extra points at D42.
		assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").contains("page?doc=D42"));
		// the slide button marks it read on the server, and the list reloads without the badge
		ListAdapter before = list.getAdapter();
		unread.findViewById(R.id.tvAction1).performClick();
		StandIns.until(() -> list.getAdapter() != before);
		assertTrue(((java.util.List<?>) standIns.http.document("D42").get("readBy")).contains("zhangsan"));
		// After the reload, the now-read row hides its badge.
		assertEquals(View.GONE, list.getAdapter().getView(1, null, list).findViewById(R.id.tvNum).getVisibility());
		// the second tab lists the handled ones; a row opens its detail page
		tabs.getChildAt(1).performClick();
		// The second tab lists the single handled item.
		StandIns.until(() -> list.getAdapter().getCount() == 1);
		View done = list.getAdapter().getView(0, null, list);
		assertEquals("信息系统升级安排", text(done, R.id.tvTitle));
		done.findViewById(R.id.rlLeft).performClick();
		FromActivity detail = StandIns.next(page, FromActivity.class);
		assertEquals("文件详情", ((TextView) detail.findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void j7ReusedRowShowsItsCountAndPagesWithoutTheirModelOrRowSettings() {
		SecondFromListActivity page = StandIns.tile(home(), "待办事宜", SecondFromListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		StandIns.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// the read row's view, reused for the unread one, shows its count
		View unread = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
		assertEquals(View.VISIBLE, unread.findViewById(R.id.tvNum).getVisibility());
		Robolectric.buildActivity(SecondFromListActivity.class).setup();
		// Started without a model, the two-level page shows the init failure toast.
		assertTrue(ShadowToast.showedToast("初始化失败,请稍候重试"));
		// With an empty body, the page still lays out two rows but shows the config read error
		// toast.
		assertEquals(2, todos("").getChildCount());
		assertTrue(ShadowToast.showedToast("配置信息读取错误"));
		// a tap on a row whose onClick field the row lacks does nothing
		todos("contentList:{title:'[ds.title]',icontype:'[ds.iconType]',iconurl:'[ds.icon]',onClick:'[ds.url]'}").getChildAt(0).findViewById(R.id.rlLeft).performClick();
	}

	/** A to-do list page started as a tapped tile starts it, with this body config; its list once laid out. */
	private static ListView todos(String body) {
		// The model takes the given text as the whole body object and an empty top object.
		SecondFromListActivity page = Robolectric.buildActivity(SecondFromListActivity.class, new Intent().putExtra("model", "{viewData:{ds_Main:{url:'"
				+ Api.STRURL + "/rsmas2/app/todo/list?userid=zhangsan'}},viewDesign:{top:{},body:{" + body + "}}}")).setup().get();
		ListView list = (ListView) page.findViewById(R.id.listview);
		StandIns.until(() -> list.getAdapter() != null);
		// An explicit layout at 1080 by 1920 creates the child views that callers count and click.
		list.layout(0, 0, 1080, 1920);
		return list;
	}

	/** The to-do list's unread item, opened as a form. */
	private static FromActivity todoForm() {
		SecondFromListActivity page = StandIns.tile(home(), "待办事宜", SecondFromListActivity.class);
		ListView list = (ListView) page.findViewById(R.id.listview);
		StandIns.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Position 1 is the unread D42 item, and tapping its left area opens it as a form.
		list.getAdapter().getView(1, null, list).findViewById(R.id.rlLeft).performClick();
		return StandIns.next(page, FromActivity.class);
	}

	private static View field(Activity form, String id) {
		View root = form.getWindow().getDecorView();
		// Components are tagged with their id, and the wait covers forms that build their fields
		// after the data arrives.
		StandIns.until(() -> root.findViewWithTag(id) != null);
		return root.findViewWithTag(id);
	}

	private static String content(Activity form, String id) {
		return text(field(form, id), R.id.tvContent);
	}

	@Test
	public void j8FormAndDetailShowEachComponentKindAndTheFlowChart() {
		FromActivity form = todoForm();
		assertEquals("关于召开年度工作会议的通知", content(form, "title"));
		assertEquals("普通", content(form, "urgency"));
		field(form, "urgency").performClick();
		// Choosing item 1 in the urgency dialog changes the shown value from 普通 to 紧急.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("紧急", content(form, "urgency"));
		assertEquals("2024-06-30", content(form, "deadline"));
		assertTrue(field(form, "opinion").findViewById(R.id.tvContent) instanceof EditText);
		RadioGroup agree = (RadioGroup) field(form, "agree").findViewById(R.id.rdoGp);
		assertEquals("同意", ((RadioButton) agree.findViewById(agree.getCheckedRadioButtonId())).getText().toString());
		assertEquals("请选择下一步办理人", content(form, "next"));
		ViewGroup files = (ViewGroup) field(form, "attach").findViewById(R.id.llArrachFile);
		// In the attachment field, child 1 holds the file name 会场.png.
		assertEquals("会场.png", text(files.getChildAt(1), R.id.tvAttachFileName));
		assertTrue(field(form, "files").findViewById(R.id.tvAddAttachFile).isShown());
		ListView chart = (ListView) form.findViewById(R.id.listview);
		// The flow chart lists two steps, the drafting step and the current to-do step.
		assertEquals(2, chart.getAdapter().getCount());
		assertEquals("李四（拟稿）", text(chart.getAdapter().getView(0, null, chart), R.id.tvTitle));
		assertEquals("张三（待办）", text(chart.getAdapter().getView(1, null, chart), R.id.tvTitle));
		// the remaining kinds, on a detail page opened by the action code
		ActionUtil.newInstance(form).getConfigInfo("openRSView('FORM_KINDS')", "D42");
		FromActivity more = StandIns.next(form, FromActivity.class);
		assertEquals("2024-06-01", content(more, "time"));
		assertEquals(2, ((ViewGroup) field(more, "notify").findViewById(R.id.layout_check)).getChildCount());
		assertEquals("办公室", content(more, "dept"));
		assertTrue(content(more, "body").startsWith("定于六月十日"));
		assertTrue(shadowOf((WebView) field(more, "page").findViewById(R.id.web)).getLastLoadedUrl().endsWith("page?doc=D42"));
		assertEquals(2, ((ViewGroup) field(more, "kind").findViewById(R.id.llTerm)).getChildCount());
		assertEquals("13800000001", content(more, "phone"));
		assertEquals("相关通知", text(field(more, "more"), R.id.tvTitle));
	}

	/** FORM_KINDS with fields that leave out their optional keys, and a button bound to a radio field without items. */
	@Test
	public void j8FieldsWithoutOptionalKeysBuildAndEachFormKeepsItsOwnRows() throws Exception {
		HomePageActivity home = home();
		// The FORM_KINDS JSON is edited with literal replaces: it drops the lines key and two
		// isEdited flags, gives the empty toolsBar one button, and inserts eight fields in front
		// of the more field by matching its opening text. A replace whose text is not found
		// changes nothing, so these strings must match the file exactly, spacing included.
		MyApplication.setIndexRsViewVD_ID("FORM_KINDS", Files.readString(Path.of("stubs/standin/data/views/FORM_KINDS.json")).replace("${server}", Api.STRURL)
				.replace(", \"lines\": \"5\"", "").replace("\"ds.[time]\", \"isEdited\": \"true\"", "\"ds.[time]\"").replace("\"13800000001\", \"isEdited\": \"true\"", "\"13800000001\"")
				.replace("\"toolsBar\": []", """
					"toolsBar": [{"caption": "相关", "requireField": "", "defaultValue": "", "onClick": "openRSView('NOTICE_LIST','id=[this.itemId]','type=[this.r]')"}]""")
				.replace("{\"id\": \"more\"", """
					{"id": "attach", "component": "attachFile", "lable": "附件：", "value": "ds.[attachments]"},
					{"id": "attach2", "component": "attachFile", "lable": "附件二："},
					{"id": "note", "component": "inputText", "lable": "备注："},
					{"id": "next", "component": "inputSelectPeople", "lable": "办理人："},
					{"id": "copyTo", "component": "inputSelectedType", "lable": "抄送：", "onClick": "openRSView('PICK_PEOPLE')"},
					{"id": "level", "component": "inputDialog", "lable": "密级：", "items": "1=普通,机密"},
					{"id": "r", "component": "radio", "lable": "选项："},
					{"id": "code", "component": "inputQRCode", "lable": "编号："},
					{"id": "more\""""));
		ActionUtil.newInstance(home).getConfigInfo("openRSView('FORM_KINDS')", "D42");
		FromActivity form = StandIns.next(home, FromActivity.class);
		// An attachment field with no value shows 无 in its first child.
		assertEquals("无", ((TextView) ((ViewGroup) field(form, "attach2").findViewById(R.id.llArrachFile)).getChildAt(0)).getText().toString());
		assertEquals("", content(form, "note"));
		assertEquals("请选择办理人", content(form, "next"));
		// The latest dialog is kept so that assertSame can show the level tap opened no new one.
		// Its items "1=普通,机密" include an entry without '=', which gives the data-source format
		// toast.
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		field(form, "level").performClick();
		assertEquals("数据源格式有误", ShadowToast.getTextOfLatestToast());
		assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
		field(form, "time").performClick();
		// The year picker's maximum is above 2026, both when opened from the time field and when
		// opened by openRSDateView with the date 2026-12-13.
		assertTrue(((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.timesel_year)).getMaxValue() > 2026);
		new ActionUtil(form).setOnclick("openRSDateView()", "", null, "2026-12-13", "");
		assertTrue(((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.timesel_year)).getMaxValue() > 2026);
		((ViewGroup) form.findViewById(R.id.llFootView)).getChildAt(0).performClick();
		// The added toolbar button opens NOTICE_LIST in a list page.
		StandIns.next(form, FromListActivity.class);
		// a row of this form still acts on its own configuration once another form is built
		ActionUtil.newInstance(form).getConfigInfo("openRSView('PICK_FORM')", "M1");
		field(StandIns.next(form, FromActivity.class), "copyTo");
		field(form, "more").performClick();
		StandIns.next(form, FromListActivity.class);
	}

	@Test
	public void j8RecordWithoutSignFlagShowsItsOwnButtonsAndFlowChartFiles() {
		HomePageActivity home = home();
		ActionUtil.newInstance(home).getConfigInfo("openRSView('SIGN_FORM')", "D44");
		FromActivity form = StandIns.next(home, FromActivity.class);
		assertEquals("信息系统升级安排", content(form, "title"));
		ViewGroup tools = (ViewGroup) form.findViewById(R.id.llFootView);
		// The SIGN_FORM record with id D44 has exactly one footer button, 催办.
		assertEquals(1, tools.getChildCount());
		assertEquals("催办", ((TextView) tools.getChildAt(0)).getText().toString());
		// the first step's row, reused for the step with a file, shows the file
		ListView chart = (ListView) form.findViewById(R.id.listview);
		// The view of step 0 is reused for step 1; step 1 has a file, so the attachment label must
		// be set visible again.
		View step = chart.getAdapter().getView(1, chart.getAdapter().getView(0, null, chart), chart);
		assertEquals(View.VISIBLE, step.findViewById(R.id.tvAttachment).getVisibility());
		// started without its model, or with a form without data url whose button has no value
		Robolectric.buildActivity(FromActivity.class).setup();
		assertTrue(ShadowToast.showedToast("数据加载失败,请稍候再试!"));
		// A form whose data url is empty still builds its button component from the definition
		// alone.
		FromActivity local = Robolectric.buildActivity(FromActivity.class, new Intent().putExtra("model",
				"{viewData:{ds_Main:{url:''}},viewDesign:{body:{formView:{components:[{id:'more',component:'inputButton',lable:'相关通知'}]}},bottom:{}}}")).setup().get();
		assertEquals("相关通知", text(field(local, "more"), R.id.tvTitle));
	}

	@Test
	public void j9SubmitAsksForRequiredFieldsConfirmsAndClosesThePage() {
		FromActivity form = todoForm();
		ViewGroup tools = (ViewGroup) form.findViewById(R.id.llFootView);
		StandIns.until(() -> tools.getChildCount() > 0);
		// Submitting with no opinion and no next handler gives both required-field toasts, and the
		// server's handler stays zhangsan.
		tools.getChildAt(0).performClick();
		assertTrue(ShadowToast.showedToast("办理意见不能为空!"));
		assertTrue(ShadowToast.showedToast("下一步办理人不能为空!"));
		assertEquals("zhangsan", standIns.http.document("D42").get("handler"));
		((EditText) field(form, "opinion").findViewById(R.id.tvContent)).setText("同意办理");
		field(form, "next").performClick();
		SelectActivity select = StandIns.next(form, SelectActivity.class);
		ListView people = (ListView) select.findViewById(R.id.lv_Org);
		// as a user does, the search is typed once the picker shows its first list
		StandIns.until(() -> rows(people) > 0);
		((EditText) select.findViewById(R.id.searched)).setText("王五");
		// The test presses btnClear after typing, and the loop below waits for the filtered list
		// that follows.
		select.findViewById(R.id.btnClear).performClick();
		View[] wang = new View[1];
		// Each poll lays the list out again so its children reflect the current adapter, then
		// keeps the last row titled 王五; an earlier match is kept if this poll finds none.
		StandIns.until(() -> {
			people.layout(0, 0, 1080, 1920);
			for (int i = 0; i < people.getChildCount(); i++) {
				View t = people.getChildAt(i).findViewById(R.id.tv_Title);
				wang[0] = t != null && ((TextView) t).getText().toString().equals("王五") ? people.getChildAt(i) : wang[0];
			}
			return wang[0] != null;
		});
		wang[0].findViewById(R.id.chk_Select).performClick();
		select.findViewById(R.id.btn_selected).performClick();
		// The form shows the chosen person's name once the selection comes back.
		StandIns.until(() -> content(form, "next").equals("王五"));
		tools.getChildAt(0).performClick();
		// The confirm dialog uses its own layout, so its message is read from tvMsgContext.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定提交办理意见吗？", text(confirm.getWindow().getDecorView(), R.id.tvMsgContext));
		confirm.findViewById(R.id.btnConfirm).performClick();
		StandIns.until(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The server records the handler by user id, wangwu, while the form shows the name 王五.
		assertEquals("wangwu", standIns.http.document("D42").get("handler"));
		assertEquals("同意办理", standIns.http.document("D42").get("opinion"));
	}

	@Test
	public void j10TabPageShowsTheListTabAndTheFormTab() {
		TabLayoutActivity page = StandIns.tile(home(), "公文处理", TabLayoutActivity.class);
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.llHeadMenus);
		assertEquals(3, tabs.getChildCount());
		assertEquals("通知公告", text(tabs.getChildAt(0), R.id.tvTitle));
		// The first tab, the notice list, loads its three rows.
		StandIns.until(() -> page.findViewById(R.id.xlvTabList) != null && rows((ListView) page.findViewById(R.id.xlvTabList)) == 3);
		tabs.getChildAt(2).performClick();
		assertEquals("张三", content(page, "name"));
		assertEquals("办公室", content(page, "dept"));
		// Once the third tab, the form, is shown, the list view is no longer in the page.
		assertNull(page.findViewById(R.id.xlvTabList));
	}

	@Test
	public void j10ATabAnsweredAfterThePageIsLeftShowsOnReturnOrIsDropped() {
		TabLayoutActivity page = StandIns.tile(home(), "公文处理", TabLayoutActivity.class);
		ViewGroup tabs = (ViewGroup) page.findViewById(R.id.llHeadMenus);
		StandIns.until(() -> page.findViewById(R.id.xlvTabList) != null);
		// Instrumentation drives the lifecycle callbacks directly, so the page can be paused,
		// stopped and resumed while a tab's definition is still being fetched.
		Instrumentation in = new Instrumentation();
		// another app comes to the front before the tab's definition arrives; back to the page
		tabs.getChildAt(2).performClick();
		// The page is paused and stopped right after the tab tap; once MyApplication holds a
		// non-empty MY_INFO definition, the page is resumed and must show the form's name field.
		in.callActivityOnPause(page);
		in.callActivityOnStop(page);
		StandIns.until(() -> !MyApplication.getRsViewVD("MY_INFO").equals(""));
		in.callActivityOnRestart(page);
		in.callActivityOnStart(page);
		in.callActivityOnResume(page);
		assertEquals("张三", content(page, "name"));
		// the page is closed before it arrives
		tabs.getChildAt(1).performClick();
		// The page is finished and destroyed before MEETING_LIST arrives; there is no assertion
		// after the wait, so the test fails only if the late answer throws.
		page.finish();
		in.callActivityOnDestroy(page);
		StandIns.until(() -> !MyApplication.getRsViewVD("MEETING_LIST").equals(""));
	}

	@Test
	public void j11TablePageShowsGroupedGridsAndItsMorePageSearches() {
		TableActivity page = StandIns.tile(home(), "信息专栏", TableActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lv_zxsp);
		StandIns.until(() -> rows(list) == 2);
		View group = row(list, 0);
		// Each list row is a group with its title, here 办公室, and a grid of its items.
		assertEquals("办公室", text(group, R.id.tv_title));
		GridView grid = (GridView) group.findViewById(R.id.gv_item);
		assertEquals(2, grid.getAdapter().getCount());
		View item = grid.getAdapter().getView(0, null, grid);
		assertEquals("国庆放假安排", text(item, R.id.textView1));
		item.findViewById(R.id.iv_zxsp).performClick();
		// Tapping a grid item's image starts a page whose url extra points at doc=N7.
		assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra("url").contains("page?doc=N7"));
		group.findViewById(R.id.tv_more).performClick();
		TableDetailActivity more = StandIns.next(page, TableDetailActivity.class);
		GridView all = (GridView) more.findViewById(R.id.gv_items);
		StandIns.until(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
		((EditText) more.findViewById(R.id.searched)).setText("食堂");
		more.findViewById(R.id.btnClear).performClick();
		// After searching for "食堂" and pressing btnClear, the more page's grid narrows from two
		// items to one.
		StandIns.until(() -> all.getAdapter().getCount() == 1);
		assertEquals("食堂就餐时间调整", text(all.getAdapter().getView(0, null, all), R.id.textView1));
	}

	/** The page's definition with its list address pointed at a file on the server that holds the server's failure answer. */
	private Intent failing(Activity page) throws Exception {
		// A multipart upload with boundary b stores a file named failed.json that holds
		// {"IsSuccess":false}; the upload must answer 200.
		HttpURLConnection c = (HttpURLConnection) new URL(Api.STRURL + "/upload/upload.action").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
		c.getOutputStream().write(("--b\r\nContent-Disposition: form-data; name=\"savePath\"\r\n\r\nfailed.json\r\n--b\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"failed.json\"\r\n\r\n{\"IsSuccess\":false}\r\n--b--\r\n").getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		// The pattern [^"]* stops at the closing quote of the JSON string, so only the table
		// address is replaced with /files/failed.json. The returned intent is a copy with the new
		// model.
		String model = page.getIntent().getStringExtra("model").replaceAll("/rsmas2/app/table/[^\"]*", "/files/failed.json");
		return new Intent(page.getIntent()).putExtra("model", model);
	}

	@Test
	public void j11AFailedAnswerClosesTheLoadingDialogAndTheMoreLinkKeepsItsParameterNames() throws Exception {
		TableActivity page = StandIns.tile(home(), "信息专栏", TableActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lv_zxsp);
		StandIns.until(() -> rows(list) == 2);
		Robolectric.buildActivity(TableActivity.class, failing(page)).setup();
		StandIns.until(() -> ShadowToast.showedToast("数据读取错误"));
		// StringRequestUtil.dialog is static; after the failure answer it must not be showing.
		assertFalse(StringRequestUtil.dialog.isShowing());
		row(list, 0).findViewById(R.id.tv_more).performClick();
		TableDetailActivity more = StandIns.next(page, TableDetailActivity.class);
		GridView all = (GridView) more.findViewById(R.id.gv_items);
		StandIns.until(() -> all.getAdapter() != null && all.getAdapter().getCount() == 2);
		// Clearing the recorded toasts makes the next check depend on the second failing page
		// alone.
		ShadowToast.reset();
		Robolectric.buildActivity(TableDetailActivity.class, failing(more)).setup();
		StandIns.until(() -> ShadowToast.showedToast("数据读取错误"));
		assertFalse(StringRequestUtil.dialog.isShowing());
		// a more link whose parameter is named like the row key that fills it
		String model = page.getIntent().getStringExtra("model").replace("k=[ds.group]", "group=group");
		TableActivity named = Robolectric.buildActivity(TableActivity.class, new Intent(page.getIntent()).putExtra("model", model)).setup().get();
		ListView groups = (ListView) named.findViewById(R.id.lv_zxsp);
		StandIns.until(() -> rows(groups) == 2);
		row(groups, 0).findViewById(R.id.tv_more).performClick();
		assertEquals("办公室", shadowOf(named).getNextStartedActivity().getStringExtra("group"));
	}
}
