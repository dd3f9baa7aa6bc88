/*
 * Drives the app's pickers, attachment upload and download, and QR-code screens under Robolectric,
 * starting from a logged-in user's configured forms and lists. The tests check form fields, result
 * intents and what the HTTP server received. open logs in and opens a configured view, field waits
 * for a form field by its id tag, and row and tap find list rows by their shown text, laying the
 * list out until the text appears. Picker answers come back either as broadcasts, which
 * sentInTheApp checks are addressed to this package, or as result intents, which answer hands to
 * the calling activity. Some tests change global state such as the default locale, configured
 * views in MyApplication or the ChatService statics; the locale is restored in a finally block and
 * the statics are reset in tearDown.
 */
package com.example.risenstapp.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.StandIns;
import com.example.risenstapp.activity.CreateQRCodeActivity;
import com.example.risenstapp.activity.FileUpLoadActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.PhoneBookListActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.SecondFromListActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.FileUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorvinia.mainfun.msg.activity.GroupMemberActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.service.ChatService;
import com.lorvinia.zxing.TCMipcaActivityCapture;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import standin.HttpStandIn;

/** Jobs J18-J25: pickers, attachments and QR codes, from a logged-in user's screens. */
@RunWith(RobolectricTestRunner.class)
public class PickerFileJobsTest {

	/**
	 * JUnit rule that prepares the app environment for each test; the tests assert on its http
	 * server's request logs by kind, its uploaded bytes and its stored documents.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	/** Logs in and opens a configured page the way a tapped row or tile does. */
	private static <T extends Activity> T open(String view, String itemId, Class<T> cls) {
		// Logs in, then runs openRSView with the item id the way a tapped row does. StandIns.next
		// returns the activity that call started, typed as cls.
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		ActionUtil.newInstance(home).getConfigInfo("openRSView('" + view + "')", itemId);
		return StandIns.next(home, cls);
	}

	private static View field(Activity form, String id) {
		// Form fields are built after the configured view loads and each is tagged with its id, so
		// the lookup polls until the tag exists.
		StandIns.until(() -> form.findViewById(R.id.xmlListView).findViewWithTag(id) != null);
		return form.findViewById(R.id.xmlListView).findViewWithTag(id);
	}

	private static String text(Activity form, String id) {
		return ((TextView) field(form, id).findViewById(R.id.tvContent)).getText().toString();
	}

	/** The list row showing the text, once the list shows it. */
	private static View row(ListView list, int textId, String text) {
		// A one-element array lets the lambda hand the found row out, since locals captured by a
		// lambda must be effectively final.
		View[] found = new View[1];
		StandIns.until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(textId);
				if (t != null && t.getText().toString().equals(text)) {
					found[0] = list.getChildAt(i);
					return true;
				}
			}
			// A ListView holds only laid-out children, so when the text is not among them the list
			// is laid out on a 1080×1920 frame and checked again on the next poll; rows beyond
			// that frame are never found.
			list.layout(0, 0, 1080, 1920);
			return false;
		});
		return found[0];
	}

	private static void tap(ListView list, int textId, String text) {
		View row = row(list, textId, text);
		// getPositionForView gives the on-screen row's adapter position, header views included,
		// which is what performItemClick needs.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Hands the finished screen's result back to the screen that started it. */
	private static void answer(Activity caller, Activity callee) {
		// Robolectric does not pass results between activities by itself, so the callee's result
		// code and intent are delivered to the caller, matched by the intent the callee was
		// started with.
		shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
	}

	@Test
	public void j18PeopleTickedInTheOrgTreeFillTheFormField() {
		FromActivity form = open("DOC_FORM", "D42", FromActivity.class);
		field(form, "next").performClick();
		SelectActivity select = StandIns.next(form, SelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lv_Org);
		tap(list, R.id.tv_Title, "示例区政府");
		tap(list, R.id.tv_Title, "办公室");
		// The picker lists the department's people with checkboxes; ticking two and confirming
		// fills the field with both names joined by a full-width semicolon.
		row(list, R.id.tv_Title, "张三").findViewById(R.id.chk_Select).performClick();
		row(list, R.id.tv_Title, "李四").findViewById(R.id.chk_Select).performClick();
		select.findViewById(R.id.btn_selected).performClick();
		StandIns.until(() -> text(form, "next").equals("张三；李四"));
		// Confirming also finishes the picker.
		assertTrue(select.isFinishing());
		sentInTheApp(form);
	}

	/** The pickers' "com.jsr" answers carry the picked people to this app alone. */
	static void sentInTheApp(Activity a) {
		// Checks that every com.jsr broadcast sent so far carries the app's package, so only this
		// app's receivers get it; if no such broadcast was sent, nothing is checked.
		for (Intent i : shadowOf(a.getApplication()).getBroadcastIntents()) {
			if ("com.jsr".equals(i.getAction())) assertEquals(a.getPackageName(), i.getPackage());
		}
	}

	/** The rows a picker's list holds, without its header and footer. */
	static int count(ListView list) {
		// Subtracts header and footer views, so the load-more footer is not counted; the big
		// department's first page gives 150.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Opens the picker of the form's field, with the big department's stand-in: 信息中心's first page,
	 * back to its parent, then both of its pages.
	 */
	static Activity pagesABigDepartment(String view, String itemId, String id, Class<? extends Activity> cls) {
		// Shared by the org-tree and multi-picker tests: the picker class and the field that opens
		// it differ, while the paging checks are the same.
		FromActivity form = open(view, itemId, FromActivity.class);
		field(form, id).performClick();
		Activity pick = StandIns.next(form, cls);
		ListView list = (ListView) pick.findViewById(R.id.lv_Org);
		View more = pick.findViewById(R.id.xlv_footer_content);
		tap(list, R.id.tv_Title, "示例区政府");
		tap(list, R.id.tv_Title, "信息中心");
		// The big department's first page holds 150 rows; clicking the footer's load-more view
		// later brings the total to 162.
		StandIns.until(() -> count(list) == 150);
		// back from a full first page: the parent's own paging comes back, so "load more" cannot add the child's rows
		pick.findViewById(R.id.tvBack).performClick();
		// After going back, the parent's two departments are shown and its footer is hidden.
		assertEquals(2, count(list));
		assertEquals(View.GONE, more.getVisibility());
		// Reopening starts the department again from its first page before load more is clicked.
		tap(list, R.id.tv_Title, "信息中心");
		StandIns.until(() -> count(list) == 150);
		more.performClick();
		StandIns.until(() -> count(list) == 162);
		return pick;
	}

	@Test
	public void j18TheOrgTreePagesABigDepartmentAndGoesBackToItsParent() throws Exception {
		// Starts the second server and repoints the phone-book URLs, whose data this picker's list
		// pages through.
		HttpStandIn big = PhoneBookJobsTest.bigDepartment();
		try {
			pagesABigDepartment("DOC_FORM", "D42", "next", SelectActivity.class);
		} finally {
			big.stop();
		}
	}

	@Test
	public void j18OneOrganisationPickedInTheTreeFillsTheFormField() {
		FromActivity form = open("PICK_FORM", "M1", FromActivity.class);
		field(form, "dept").performClick();
		SelectActivity select = StandIns.next(form, SelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lv_Org);
		tap(list, R.id.tv_Title, "示例区政府");
		// This field's picker chooses organisations: after ticking a second one, the field holds
		// only that one, prefixed with its parent's name.
		row(list, R.id.tv_Title, "办公室").findViewById(R.id.chk_Select).performClick();
		row(list, R.id.tv_Title, "信息中心").findViewById(R.id.chk_Select).performClick();
		select.findViewById(R.id.btn_selected).performClick();
		StandIns.until(() -> text(form, "dept").equals("示例区信息中心"));
		// clearing another picker keeps this choice, which the picker gets back when reopened
		SelectMuchActivity.allmaps = null; // the choices that earlier tests made in that picker
		field(form, "people").performClick();
		StandIns.next(form, SelectMuchActivity.class).findViewById(R.id.btn_selected).performClick();
		StandIns.until(() -> text(form, "people").isEmpty());
		field(form, "dept").performClick();
		// The reopened organisation picker receives the earlier choice in actAndOrgInfo, followed
		// by &&&. String.valueOf turns a missing extra into the text null, so the check fails
		// instead of throwing.
		assertTrue(String.valueOf(StandIns.next(form, SelectActivity.class).getIntent().getStringExtra("actAndOrgInfo")).startsWith("示例区信息中心&&&"));
	}

	@Test
	public void j18PeopleTickedInTheMultiPickerFillTheFormField() {
		FromActivity form = open("PICK_FORM", "M1", FromActivity.class);
		field(form, "people").performClick();
		SelectMuchActivity pick = StandIns.next(form, SelectMuchActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.lv_Org);
		tap(list, R.id.tv_Title, "示例区政府");
		tap(list, R.id.tv_Title, "信息中心");
		// The multi-picker's rows are ticked through list_right rather than through a checkbox.
		row(list, R.id.tv_Title, "王五").findViewById(R.id.list_right).performClick();
		row(list, R.id.tv_Title, "赵六").findViewById(R.id.list_right).performClick();
		pick.findViewById(R.id.btn_selected).performClick();
		StandIns.until(() -> text(form, "people").equals("王五；赵六"));
		sentInTheApp(form);
	}

	@Test
	public void j18TheMultiPickerPagesABigDepartmentGoesBackAndSearches() throws Exception {
		HttpStandIn big = PhoneBookJobsTest.bigDepartment();
		try {
			Activity pick = pagesABigDepartment("PICK_FORM", "M1", "people", SelectMuchActivity.class);
			// a search after "load more" shows its results alone
			((EditText) pick.findViewById(R.id.searched)).setText("员工15");
			// Typing alone runs the search here. The query matches 员工15 and 员工150 to 员工159, 11
			// rows in all, and the check expects none of the other loaded rows to remain.
			StandIns.until(() -> count((ListView) pick.findViewById(R.id.lv_Org)) == 11);
		} finally {
			big.stop();
		}
	}

	@Test
	public void j18APreselectedPersonUntickedIsLeftOut() {
		// Built directly with one person preselected through actAndOrgInfo, for department ORG-03
		// and a form field tagged reviewers.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectMuchActivity.class).putExtra("selectpart", "onlyPerson")
				.putExtra("selecttype", "check").putExtra("orgId", "ORG-03").putExtra("actAndOrgInfo", "王五&&&wangwu").putExtra("inputTag", "reviewers");
		SelectMuchActivity pick = Robolectric.buildActivity(SelectMuchActivity.class, i).setup().get();
		// Clicking the preselected person unticks them.
		row((ListView) pick.findViewById(R.id.lv_Org), R.id.tv_Title, "王五").findViewById(R.id.list_right).performClick();
		pick.findViewById(R.id.btn_selected).performClick();
		// With nobody ticked, the result's data is only the &&& separator.
		assertEquals("&&&", shadowOf(pick).getResultIntent().getStringExtra("data"));
	}

	@Test
	public void j18ThePickedListOpensOnThePickerAfterTheHomeMenuWasOpened() {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		ActionUtil.newInstance(home).getConfigInfo("openRSView('PICK_FORM')", "M1");
		FromActivity form = StandIns.next(home, FromActivity.class);
		field(form, "people").performClick();
		SelectMuchActivity pick = StandIns.next(form, SelectMuchActivity.class);
		// the home page's menu makes a menu helper of its own
		home.findViewById(R.id.headBar).findViewById(R.id.ivRight).performClick();
		// The picker's own menu button must open a popup that belongs to the picker, not to the
		// home page whose menu was opened first.
		pick.findViewById(R.id.ivRight).performClick();
		assertSame(pick, shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getContext());
	}

	@Test
	public void j19APersonFromTheFixedListFillsTheFormField() {
		FromActivity form = open("PICK_FORM", "M1", FromActivity.class);
		field(form, "checker").performClick();
		SelectMuchActivity pick = StandIns.next(form, SelectMuchActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.lv_Org);
		// This field's picker shows a fixed list straight away, with no org levels to tap through.
		row(list, R.id.tv_Title, "李四").findViewById(R.id.list_right).performClick();
		pick.findViewById(R.id.btn_selected).performClick();
		StandIns.until(() -> text(form, "checker").equals("李四"));
	}

	@Test
	public void j20NamesPickedInTheConfiguredListFillTheFormField() {
		FromActivity form = open("PICK_FORM", "M1", FromActivity.class);
		field(form, "copyTo").performClick();
		PhoneBookListActivity pick = StandIns.next(form, PhoneBookListActivity.class);
		ListView list = (ListView) pick.findViewById(R.id.xListView);
		// The configured list picker ticks rows through cbx and confirms with btnAction; the field
		// gets the names joined by a plain semicolon, with the count in full-width brackets.
		row(list, R.id.tvTitle, "张三").findViewById(R.id.cbx).performClick();
		row(list, R.id.tvTitle, "李四").findViewById(R.id.cbx).performClick();
		pick.findViewById(R.id.btnAction).performClick();
		StandIns.until(() -> text(form, "copyTo").equals("张三;李四（2）"));
		sentInTheApp(form);
	}

	/** A configured view as the server gives it, for a test to change. */
	private static String view(String id) throws Exception {
		// Reads the served view definition and fills ${server} with the current base URL, so a
		// test can change it and register it through MyApplication.setIndexRsViewVD_ID before
		// opening the view.
		return Files.readString(Path.of("stubs/standin/data/views/" + id + ".json")).replace("${server}", Api.STRURL);
	}

	/** A term field whose three options open the configured list: a third option after a chosen one asks, then empties the others. */
	@Test
	public void j20AnotherOptionOfTheTermFieldClearsTheEarlierChoices() throws Exception {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		// Replaces the term field's two options with three that each open PICK_PEOPLE, each
		// written as key=caption=action like the text it replaces.
		MyApplication.setIndexRsViewVD_ID("FORM_KINDS", view("FORM_KINDS").replace(
				"notice=选择通知=openRSView('NOTICE_LIST'),todo=选择待办=openRSView('TODO_LIST')",
				"a=甲=openRSView('PICK_PEOPLE'),b=乙=openRSView('PICK_PEOPLE'),c=丙=openRSView('PICK_PEOPLE')"));
		ActionUtil.newInstance(home).getConfigInfo("openRSView('FORM_KINDS')", "D42");
		FromActivity form = StandIns.next(home, FromActivity.class);
		ViewGroup term = (ViewGroup) field(form, "kind").findViewById(R.id.llTerm);
		// The first option only opens the list, which is left unanswered; the second option is
		// then answered with one name.
		term.getChildAt(0).performClick();
		StandIns.next(form, PhoneBookListActivity.class);
		term.getChildAt(1).performClick();
		PhoneBookListActivity pick = StandIns.next(form, PhoneBookListActivity.class);
		row((ListView) pick.findViewById(R.id.xListView), R.id.tvTitle, "张三").findViewById(R.id.cbx).performClick();
		pick.findViewById(R.id.btnAction).performClick();
		TextView chosen = (TextView) term.getChildAt(1).findViewById(R.id.tvItem);
		StandIns.until(() -> chosen.length() > 0);
		// Choosing the third option while another option holds a value asks for confirmation;
		// confirming empties the second option's text and opens the list again.
		term.getChildAt(2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
		assertEquals("", chosen.getText().toString());
		StandIns.next(form, PhoneBookListActivity.class);
	}

	@Test
	public void j21APersonPickedForTheItemIsSubmittedAndTheListReloads() {
		// The list's right header button opens the person picker for item D43.
		SecondFromListActivity todo = open("ASSIGN_LIST", "D43", SecondFromListActivity.class);
		todo.findViewById(R.id.ivRight).performClick();
		SelectActivity select = StandIns.next(todo, SelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.lv_Org);
		tap(list, R.id.tv_Title, "示例区政府");
		tap(list, R.id.tv_Title, "办公室");
		row(list, R.id.tv_Title, "张三").findViewById(R.id.chk_Select).performClick();
		row(list, R.id.tv_Title, "李四").findViewById(R.id.chk_Select).performClick();
		select.findViewById(R.id.btn_selected).performClick();
		// The list reads the picked person from the returned result, hence answer; it then posts
		// an assign request.
		answer(todo, select);
		StandIns.until(() -> !standIns.http.log("assign").isEmpty());
		// A single assign request is logged, naming only the second ticked person, and the server
		// stores that person as the document's handler.
		assertEquals("[D43 lisi]", standIns.http.log("assign").toString());
		assertEquals("lisi", standIns.http.document("D43").get("handler"));
	}

	@Test
	public void j22FilesFromTheBrowserAreUploadedAndATooLargeOneIsRefused() throws Exception {
		// Files are placed in the app's SD path, which the file browser lists.
		File dir = new File(FileUtils.getSDPath());
		dir.mkdirs();
		Files.write(new File(dir, "请示.txt").toPath(), "请批示".getBytes("UTF-8"));
		try (RandomAccessFile big = new RandomAccessFile(new File(dir, "录像.mp4"), "rw")) {
			// setLength makes an 11 MiB file without writing its bytes, which is enough for it to
			// be refused as too large.
			big.setLength(11L * 1024 * 1024);
		}
		FromActivity form = open("DOC_FORM", "D42", FromActivity.class);
		field(form, "files").findViewById(R.id.tvAddAttachFile).performClick();
		// The add button shows a popup whose layoutWJ entry starts the file browser; the browser
		// is then built from that started intent.
		shadowOf(form.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutWJ).performClick();
		Intent started = shadowOf(form).getNextStartedActivity();
		ActivityController<FileUpLoadActivity> browser = Robolectric.buildActivity(FileUpLoadActivity.class, started).setup();
		ListView files = (ListView) browser.get().findViewById(R.id.lv_file);
		row(files, R.id.fileName, "请示.txt").findViewById(R.id.checkBox).performClick();
		row(files, R.id.fileName, "录像.mp4").findViewById(R.id.checkBox).performClick();
		browser.get().findViewById(R.id.ivRight).performClick();
		// The browser is taken through pause, stop and destroy as when it closes; the refusal
		// toast and the upload follow asynchronously.
		browser.pause().stop().destroy();
		StandIns.until(() -> "录像.mp4该文件太大，无法上传".equals(ShadowToast.getTextOfLatestToast()));
		TextView state = (TextView) field(form, "files").findViewById(R.id.tvAttachFileSize);
		StandIns.until(() -> state.getText().toString().equals("上传成功"));
		// The server's copy of the upload is looked up by MyApplication.filePath and must equal
		// the small file's text.
		assertEquals("请批示", new String(standIns.http.uploaded(MyApplication.filePath), "UTF-8"));
	}

	/** Under a comma locale, both uploads store the bytes sent; a file skipped as too large holds no submit. */
	@Test
	public void j22UploadsKeepTheirBytesAndASkippedFileHoldsNoSubmit() throws Exception {
		File dir = new File(FileUtils.getSDPath());
		dir.mkdirs();
		File doc = new File(dir, "批示单.txt");
		byte[] sent = "请批示\r\n".getBytes("UTF-8");
		Files.write(doc.toPath(), sent);
		try (RandomAccessFile big = new RandomAccessFile(new File(dir, "录像.mp4"), "rw")) {
			big.setLength(11L * 1024 * 1024);
		}
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		// The served DOC_FORM is changed by removing its opinion,next text, then registered so the
		// form opens from the changed definition.
		MyApplication.setIndexRsViewVD_ID("DOC_FORM", view("DOC_FORM").replace("opinion,next", ""));
		ActionUtil.newInstance(home).getConfigInfo("openRSView('DOC_FORM')", "D42");
		FromActivity form = StandIns.next(home, FromActivity.class);
		Locale locale = Locale.getDefault();
		// The German locale writes decimals with a comma; the uploads run under it and must still
		// store the exact bytes, CRLF included.
		Locale.setDefault(Locale.GERMANY);
		try {
			field(form, "files").findViewById(R.id.tvAddAttachFile).performClick();
			shadowOf(form.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutWJ).performClick();
			ActivityController<FileUpLoadActivity> browser = Robolectric.buildActivity(FileUpLoadActivity.class, shadowOf(form).getNextStartedActivity()).setup();
			// uploadFile is called directly first; the server logs one upload line whose first
			// space-separated token is the stored name.
			browser.get().uploadFile(doc.getPath(), Api.UPLOADFILE);
			StandIns.until(() -> standIns.http.log("upload").size() == 1);
			assertArrayEquals(sent, standIns.http.uploaded(standIns.http.log("upload").get(0).split(" ")[0]));
			ListView files = (ListView) browser.get().findViewById(R.id.lv_file);
			row(files, R.id.fileName, "批示单.txt").findViewById(R.id.checkBox).performClick();
			row(files, R.id.fileName, "录像.mp4").findViewById(R.id.checkBox).performClick();
			browser.get().findViewById(R.id.ivRight).performClick();
			browser.pause().stop().destroy();
			TextView state = (TextView) field(form, "files").findViewById(R.id.tvAttachFileSize);
			StandIns.until(() -> state.getText().toString().equals("上传成功"));
			assertArrayEquals(sent, standIns.http.uploaded(MyApplication.filePath));
		} finally {
			Locale.setDefault(locale);
		}
		((ViewGroup) form.findViewById(R.id.llFootView)).getChildAt(0).performClick();
		// The submit still reaches its confirmation prompt even though the large file was skipped.
		assertEquals("确定提交办理意见吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsgContext)).getText().toString());
	}

	@Test
	public void j22PhotosFromTheAlbumAndTheCameraAreUploaded() throws Exception {
		File picked = new File(FileUtils.getSDPath(), "合影.jpg");
		// An 8×8 JPEG written into the SD path is used as the album pick and, once copied, as the
		// camera shot.
		picked.getParentFile().mkdirs();
		try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		FromActivity form = open("DOC_FORM", "D42", FromActivity.class);
		View files = field(form, "files");
		files.findViewById(R.id.tvAddAttachFile).performClick();
		shadowOf(form.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutTK).performClick();
		// layoutTK starts an ACTION_PICK for a result; the pick is answered with the file's Uri.
		Intent album = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, album.getAction());
		shadowOf(form).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ViewGroup rows = (ViewGroup) files.findViewById(R.id.llArrachFile);
		StandIns.until(() -> rows.getChildCount() == 1
				&& ((TextView) rows.getChildAt(0).findViewById(R.id.tvAttachFileSize)).getText().toString().equals("上传成功"));

		files.findViewById(R.id.tvAddAttachFile).performClick();
		shadowOf(form.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.layoutPZ).performClick();
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes the picture
		// there itself and answers with no data.
		Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.copy(picked.toPath(), new File(shot.getPath()).toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		// Two rows and two upload requests show that the shot was uploaded as well.
		StandIns.until(() -> rows.getChildCount() == 2
				&& ((TextView) rows.getChildAt(0).findViewById(R.id.tvAttachFileSize)).getText().toString().equals("上传成功"));
		assertEquals(2, standIns.http.log("upload").size());
	}

	@Test
	public void j23AnAttachmentIsDownloadedAndOpenedAndAPictureIsPreviewed() throws Exception {
		FromActivity form = open("DOC_FORM", "D42", FromActivity.class);
		ViewGroup attachments = (ViewGroup) field(form, "attach").findViewById(R.id.llArrachFile);
		attachments.getChildAt(0).performClick();
		Intent[] opened = new Intent[1];
		// The view intent may be started from the application or from the form, so both queues are
		// polled.
		StandIns.until(() -> (opened[0] = shadowOf(form.getApplication()).getNextStartedActivity()) != null
				|| (opened[0] = shadowOf(form).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, opened[0].getAction());
		assertEquals("text/plain", opened[0].getType());
		// The opened file must hold exactly the bytes of the served agenda.txt.
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin/data/files/docs/agenda.txt").toPath()),
				Files.readAllBytes(new File(opened[0].getData().getPath()).toPath()));

		attachments.getChildAt(1).performClick();
		ScanPicActivity pager = StandIns.next(form, ScanPicActivity.class);
		TextView page = (TextView) pager.findViewById(R.id.tv_page);
		// The second attachment is a picture, and its previewer shows page 1 of 1.
		StandIns.until(() -> page.getText().toString().equals("1/1"));
	}

	/** Two taps open the attachment twice, not three times; an edited attachment is sent with the submit, whose receiver then goes. */
	@Test
	public void j23EachDownloadOpensOnceAndTheSubmitOfAnEditedAttachmentEnds() throws Exception {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		// Removes the opinion,next text and the confirmation prompt, and turns the submit's update
		// action into an attachment action.
		MyApplication.setIndexRsViewVD_ID("DOC_FORM", view("DOC_FORM").replace("opinion,next", "")
				.replace("确定提交办理意见吗？", "").replace("actionServer('update'", "actionServer('attachment'"));
		ActionUtil.newInstance(home).getConfigInfo("openRSView('DOC_FORM')", "D42");
		FromActivity form = StandIns.next(home, FromActivity.class);
		View agenda = ((ViewGroup) field(form, "attach").findViewById(R.id.llArrachFile)).getChildAt(0);
		List<Intent> opened = new ArrayList<>();
		// Drains the application's started-activity queue and keeps only ACTION_VIEW intents, so
		// other starts do not count as opens.
		Runnable drain = () -> {
			for (Intent i; (i = shadowOf(form.getApplication()).getNextStartedActivity()) != null; ) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) opened.add(i);
			}
		};
		for (int n = 1; n <= 2; n++) {
			int count = n;
			agenda.performClick();
			// Each round waits until n opens have been seen; a final drain after both taps picks
			// up any third open, which the count of 2 rules out.
			StandIns.until(() -> {
				drain.run();
				return opened.size() >= count;
			});
		}
		drain.run();
		assertEquals(2, opened.size());
		// lc_submit is a private static flag of CustomXmlListView, read by reflection;
		// getBoolean(null) works because the field is static.
		java.lang.reflect.Field edited = com.example.risenstapp.view.CustomXmlListView.class.getDeclaredField("lc_submit");
		edited.setAccessible(true);
		// Overwriting the file opened by the second tap makes the app mark the attachment as
		// edited; the test waits for the flag before submitting.
		Files.write(new File(opened.get(1).getData().getPath()).toPath(), "议程（修改）".getBytes("UTF-8"));
		StandIns.until(() -> {
			try {
				return edited.getBoolean(null);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		((EditText) field(form, "opinion").findViewById(R.id.tvContent)).setText("已阅");
		((ViewGroup) form.findViewById(R.id.llFootView)).getChildAt(0).performClick();
		StandIns.until(() -> "已阅".equals(standIns.http.document("D42").get("opinion")));
		// Only one upload was logged: the edited attachment was sent once, with the submit.
		assertEquals(1, standIns.http.log("upload").size());
		// After the submit, no receiver for com.submitLC is left registered.
		assertFalse(shadowOf(form.getApplication()).hasReceiverForIntent(new Intent("com.submitLC")));
	}

	@Test
	public void j24TheFormItemIsShownAsAQRCode() throws Exception {
		// The item id given to the form is the text the QR code must encode.
		FromActivity form = open("PICK_FORM", "M-2024-06", FromActivity.class);
		ViewGroup tools = (ViewGroup) form.findViewById(R.id.llFootView);
		StandIns.until(() -> tools.getChildCount() > 0);
		tools.getChildAt(0).performClick();
		CreateQRCodeActivity qr = StandIns.next(form, CreateQRCodeActivity.class);
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrview)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		// The bitmap's ARGB pixels are fed to ZXing's QRCodeReader to read back the encoded text.
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		assertEquals("M-2024-06", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText());
		// the code page's title and back button stay out of the home page's header
		assertEquals("移动办公", HomePageActivity.model.viewDesign.top.title);
		assertNull(HomePageActivity.model.viewDesign.top.leftButton);
	}

	/** Shows the code to the capture screen's camera and hands its result back. */
	private static void scan(Activity caller, String code) throws Exception {
		// The caller started the capture screen for a result, and the screen is built from that
		// intent.
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		TCMipcaActivityCapture capture = Robolectric.buildActivity(TCMipcaActivityCapture.class, started).setup().get();
		// surfaceCreated starts the camera preview whose frames onPreviewFrame later decodes.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(com.example.TCLibrary.R.id.preview_view)).getHolder());
		Camera camera = Camera.open();
		Camera.Size size = camera.getParameters().getPreviewSize();
		camera.release();
		// A YUV 4:2:0 frame: width×height luma bytes followed by half as many chroma bytes, 3/2 of
		// the pixel count in all; only the luma plane is drawn on.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// Filling the luma with 0xFF gives a white background.
		Arrays.fill(frame, (byte) 0xFF);
		// The code takes three quarters of the shorter side; for example, a 640×480 preview gives
		// a side of 360.
		int side = Math.min(size.width, size.height) * 3 / 4;
		BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (m.get(x, y)) {
					// Dark modules become 0 in the luma plane, centred by offsets of half the
					// spare height and width; with 640×480 and a side of 360, drawing starts at
					// row 60, column 140.
					frame[(y + (size.height - side) / 2) * size.width + x + (size.width - side) / 2] = 0;
				}
			}
		}
		capture.onPreviewFrame(frame, camera);
		// A successful decode finishes the capture screen, whose result answer then delivers.
		assertTrue(capture.isFinishing());
		answer(caller, capture);
	}

	@Test
	public void j25AScannedCodeReachesTheServerAndAFormField() throws Exception {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		// Runs the second item of the home page's top-right menu, which starts the scanner.
		ActionUtil.newInstance(home).setOnclick(HomePageActivity.model.viewDesign.menus.topRightMenu.items.get(1).onClick);
		scan(home, "DEV-0042");
		StandIns.until(() -> "扫码已记录".equals(ShadowToast.getTextOfLatestToast()));
		// The server's scan log holds the form body that was sent, beginning with the user and the
		// code.
		assertTrue(standIns.http.log("scan").get(0).startsWith("userid=zhangsan&code=DEV-0042"));

		ActionUtil.newInstance(home).getConfigInfo("openRSView('PICK_FORM')", "M1");
		FromActivity form = StandIns.next(home, FromActivity.class);
		field(form, "device").performClick();
		scan(form, "DEV-0043");
		StandIns.until(() -> text(form, "device").equals("DEV-0043"));
		// The scan fills the form field and leaves the form open.
		assertFalse(form.isFinishing());
		sentInTheApp(form);
	}

	@Test
	public void j25AScannedCodeGoesToTheServerAsItReads() throws Exception {
		HomePageActivity home = StandIns.home("zhangsan", "123456");
		ActionUtil.newInstance(home).setOnclick(HomePageActivity.model.viewDesign.menus.topRightMenu.items.get(1).onClick);
		// a code holding an address on the app.email domain
		scan(home, "sales@app.email");
		StandIns.until(() -> !standIns.http.log("scan").isEmpty());
		// The code reaches the server as read, with the @ unchanged.
		assertTrue(standIns.http.log("scan").get(0).startsWith("userid=zhangsan&code=sales@app.email"));
	}

	@Test
	public void j25AScannedCardAddsItsUserToTheChatGroup() throws Exception {
		StandIns.home("zhangsan", "123456");
		Intent service = null;
		// Finds the ChatService start queued by the login, keeping the last such intent; the
		// service is then created and started from it.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			if (i.getComponent().getClassName().equals(ChatService.class.getName())) service = i;
		}
		// startCommand(0, 1) passes no flags and start id 1.
		Robolectric.buildService(ChatService.class, service).create().startCommand(0, 1);
		// isLoad and cm are static and are reset in tearDown, so each test waits for its own
		// service start.
		StandIns.until(() -> ChatService.isLoad && ChatService.cm != null);
		MActivity chat = Robolectric.buildActivity(MActivity.class, new Intent().putExtra("userName", "zhangsan")).setup().get();
		chat.findViewById(R.id.Layout_quzu).performClick();
		ListView groups = (ListView) chat.findViewById(R.id.lvGroup);
		StandIns.until(() -> groups.getAdapter().getCount() == 1);
		// Clicks the only group by position, passing no row view.
		groups.performItemClick(null, 0, 0);
		ToChatActivity talk = StandIns.next(chat, ToChatActivity.class);
		talk.findViewById(R.id.ib_right).performClick();
		GroupMemberActivity members = StandIns.next(talk, GroupMemberActivity.class);
		members.findViewById(R.id.ib_right).performClick();
		// The vCard text carries the user's id in a USERID line; the server should then list that
		// user among the group's members.
		scan(members, "BEGIN:VCARD\nUSERID:zhaoliu\nEND:VCARD");
		StandIns.until(() -> standIns.http.groupMembers("0123456789abcdef0123456789abcdef").contains("zhaoliu"));
	}

	@After
	public void tearDown() {
		// Clears the statics the chat test sets, so a later test does not see a loaded service.
		ChatService.isLoad = false;
		ChatService.cm = null;
	}
}
