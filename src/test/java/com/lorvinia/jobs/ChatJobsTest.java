/*
 * End-to-end tests of the chat module. Each test logs a user in through StandIns.home, starts the
 * ChatService the app asked for and waits for its XMPP login. It then drives the home page, the
 * chat module's MActivity and the chat, group, member, file and contact screens, while second
 * users connect as plain Smack clients. The StandIns rule supplies the XMPP and HTTP servers whose
 * logs and member lists the assertions read. resetChatState runs before and after every test: it
 * disconnects second users, destroys started services and clears ChatService's statics and the
 * DatabaseManager singleton, so no state carries into the next test.
 */
package com.lorvinia.jobs;

import static com.example.risenstapp.StandIns.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.inputmethodservice.KeyboardView;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.example.risenstapp.R;
import com.example.risenstapp.StandIns;
import com.example.risenstapp.activity.GroupActivity;
import com.example.risenstapp.activity.HomePageActivity;
import com.example.risenstapp.activity.OtherGroupMemberActivity;
import com.example.risenstapp.activity.OtherToChatActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.utils.ContactsSqliteCopyService;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.addgroupmember.AddGroupMember;
import com.lorvinia.mainfun.msg.activity.GroupMemberActivity;
import com.lorvinia.db.DatabaseManager;
import com.lorvinia.mainfun.detail.PersonalInfoActivity;
import com.lorvinia.mainfun.detail.TCDetailActivity;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.mainfun.msg.activity.MActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.service.ChatService;
import com.lorvinia.service.FileService;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.XmppConnectTool;
import com.lorvinia.zxing.TCMipcaActivityCapture;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Issue 11: the chat module, as a logged-in user whose ChatService is connected to the XMPP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/**
	 * The rule's xmpp and http fields are used here to close server sessions and to read the
	 * upload log and group member lists.
	 */
	@Rule
	public StandIns standIns = new StandIns();

	/** The chat services the running test started; they are destroyed after it, which ends their watchdog timers. */
	static final List<ServiceController<ChatService>> services = new ArrayList<>();

	/** Logs in through the login screen, starts the ChatService it asked for and waits for its XMPP login. */
	static HomePageActivity logIn(String user, String password) {
		HomePageActivity home = StandIns.home(user, password);
		// started(ChatService.class) takes the intent the login screen fired, so the service runs
		// with the extras the app chose. The controller is kept in services so resetChatState can
		// destroy it.
		services.add(Robolectric.buildService(ChatService.class, started(ChatService.class)).create().startCommand(0, 1));
		// Waits until isLoad is set and cm is non-null. resetChatState clears both, so this wait
		// cannot pass on values left from an earlier test.
		StandIns.until(() -> ChatService.isLoad && ChatService.cm != null);
		return home;
	}

	/** The latest intent by which the app started a service of this class. */
	static Intent started(Class<?> cls) {
		Intent i, found = null;
		// Each getNextStartedService call removes the intent it returns, so this drains the queue:
		// the last matching intent wins, and later calls see only services started afterwards.
		while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) found = i;
		}
		// null when no service of this class was started since the queue was last drained.
		return found;
	}

	/** Second users of the running test; they leave before their server stops, so none reconnects into a later test. */
	static final List<XMPPConnection> others = new ArrayList<>();

	/** A second chat user: a plain Smack connection to the stand-in. */
	static XMPPConnection other(String user) throws Exception {
		// Plain Smack client on the loopback address, port 5222, logged in with the resource
		// "lkmobile". Adding it to others lets resetChatState end it.
		XMPPConnection con = new XMPPConnection(new ConnectionConfiguration("127.0.0.1", 5222));
		con.connect();
		con.login(user + "@gsqzf", "XMPP_PASSWORD", "lkmobile");
		others.add(con);
		return con;
	}

	@Before
	@After
	public void resetChatState() {
		// The JID is read before disconnecting, because the server-side close passed to
		// StandIns.disconnect needs it after the client has gone.
		for (XMPPConnection con : others) {
			String jid = con.getUser();
			StandIns.disconnect(con::disconnect, () -> standIns.xmpp.close(jid));
		}
		others.clear();
		services.forEach(ServiceController::destroy);
		services.clear();
		// ChatService keeps its login state in statics that outlive a test; logIn waits on them,
		// so they must start false and null.
		ChatService.isLoad = false;
		ChatService.cm = null;
		// the chat database of the next test is a new file
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
	}

	/** Picks a file of the phone's storage in the chat's file picker and starts the upload that the chat asked for. */
	static void sendFromStorage(Activity chat, String name, String content) throws Exception {
		// The intent returned by pickFromStorage is the upload the chat requested; running it
		// through a FileService sends the file.
		Robolectric.buildService(FileService.class, pickFromStorage(chat, name, content)).create().startCommand(0, 1);
	}

	/** Picks a file of the phone's storage in the chat's file picker; returns the upload that the chat asked for. */
	static Intent pickFromStorage(Activity chat, String name, String content) throws Exception {
		// The file is written first, so the picker's storage list includes it.
		File f = new File(Environment.getExternalStorageDirectory(), name);
		Files.write(f.toPath(), content.getBytes("UTF-8"));
		chat.findViewById(R.id.btnChatFile).performClick();
		GroupFileActivity picker = StandIns.next(chat, GroupFileActivity.class);
		ListView files = (ListView) picker.findViewById(R.id.lvSdkFile);
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			// Rows are rendered through the adapter's getView rather than read from child views,
			// so matching works whether or not they are on screen. Every row with the name is
			// clicked.
			if (text(files.getAdapter().getView(i, null, files), R.id.tvFileName).equals(name)) files.performItemClick(null, i, 0);
		}
		// Robolectric does not deliver activity results by itself, so the picker's result code and
		// intent are handed back to the chat by hand.
		shadowOf(chat).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		// The chat's result handling starts FileService; this returns the latest such intent.
		return started(FileService.class);
	}

	static String text(View row, int id) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if the
		// row has no view with this id.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void j41OneToOneChatWithTextImageFileNotificationAndUnreadCount() throws Exception {
		// External storage is reported as mounted, because the test writes and picks files there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePageActivity home = logIn("zhangsan", "123456");
		XMPPConnection lisi = other("lisi");
		// The listener is attached before anything is sent, so no message to this user is missed.
		List<Message> got = inbox(lisi);
		lisi.getChatManager().createChat("zhangsan@gsqzf", null).sendMessage("你好");

		// the notification names the sender and opens his chat
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is posted after the message reaches ChatService's connection, so the
		// test polls for it.
		StandIns.until(() -> shadowOf(nm).size() > 0);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("李四", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("你好", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(ToChatActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("lisi@gsqzf", open.getStringExtra("friendName1"));

		// the message tab: the conversation with its unread count; a tap opens it
		ListView conversations = (ListView) home.findViewById(R.id.lvMessage);
		StandIns.until(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1);
		View row = conversations.getAdapter().getView(0, null, conversations);
		// The name is followed by the unread count in full-width parentheses: one unread message
		// gives "李四（1）".
		assertEquals("李四（1）", text(row, R.id.tvMsgName));
		assertEquals("你好", text(row, R.id.tvMsgContent));
		conversations.performItemClick(null, 0, 0);
		OtherToChatActivity chat = StandIns.next(home, OtherToChatActivity.class);
		ListView lines = (ListView) chat.findViewById(R.id.lvChat);
		// Opening the conversation shows the received text as the chat's first line.
		assertEquals("你好", text(lines.getAdapter().getView(0, null, lines), R.id.tv_chatcontent));

		// text, a file and an image reach the other user
		((EditText) chat.findViewById(R.id.edtChatMsg)).setText("收到");
		chat.findViewById(R.id.btnChatSend).performClick();
		// Each send is awaited before the next, which fixes the order of got: text, then file,
		// then image.
		StandIns.until(() -> got.size() == 1);
		assertEquals("收到", got.get(0).getBody());
		sendFromStorage(chat, "plan.txt", "计划");
		StandIns.until(() -> got.size() == 2);
		// Files and images travel as message extensions whose XML carries a <type> of "file" or
		// "image".
		assertTrue(got.get(1).toXML().contains("<type>file</type>"));
		sendFromStorage(chat, "photo.jpg", "jpg");
		StandIns.until(() -> got.size() == 3);
		String image = got.get(2).toXML();
		assertTrue(image.contains("<type>image</type>"));
		// The upload log lists each name with its byte count: "计划" is two 3-byte UTF-8 characters,
		// so 6, and "jpg" is 3.
		assertEquals(Arrays.asList("plan.txt 6", "photo.jpg 3"), standIns.http.log("upload"));

		// an image from the other user shows in the open chat, which has marked all as read
		String url = image.substring(image.indexOf("<url>") + 5, image.indexOf("</url>"));
		// The other user replies with an image message built from the URL cut out above, where + 5
		// skips the five characters of "<url>". The body marker and the "x" extension carry url,
		// size and type.
		Message m = new Message("zhangsan@gsqzf", Message.Type.chat);
		m.setBody("##mediadata##");
		DefaultPacketExtension x = new DefaultPacketExtension("x", "linktime:x:msg");
		x.setValue("url", url);
		x.setValue("size", "3");
		x.setValue("type", "image");
		m.addExtension(x);
		lisi.sendPacket(m);
		// One received line, three sent lines and this image make five, so index 4 is the new
		// image.
		StandIns.until(() -> lines.getAdapter().getCount() == 5);
		assertTrue(lines.getAdapter().getView(4, null, lines).findViewById(R.id.ivSendImg) != null);
		// The received image makes the chat start a FileService download whose filePath is the
		// image's URL.
		Intent download = started(FileService.class);
		assertEquals(url, download.getStringExtra("filePath"));
		// The open chat marks the conversation read, so the tab's name loses its "（1）" suffix.
		StandIns.until(() -> text(conversations.getAdapter().getView(0, null, conversations), R.id.tvMsgName).equals("李四"));
	}

	@Test
	public void j41TwoFilesSentAtOnceOnACommaLocaleEachReachTheGroup() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePageActivity home = logIn("zhangsan", "123456");
		List<Message> got = inbox(other("lisi"));
		OtherToChatActivity chat = openGroup(groups(home), "办公室工作群");
		// Both files are picked before any upload runs, so two upload intents are ready to feed
		// one service.
		Intent plan = pickFromStorage(chat, "plan.txt", "计划"), photo = pickFromStorage(chat, "photo.jpg", "jpg");
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		// The locale is set to one that writes decimals with a comma only while the uploads run,
		// and restored in finally so later tests keep the original.
		try {
			// the running FileService gets the second file while it still sends the first
			Robolectric.buildService(FileService.class, plan).create().startCommand(0, 1).withIntent(photo).startCommand(0, 2);
			// One controller received both intents, so the second startCommand reached a
			// FileService still sending the first; both messages must still arrive.
			StandIns.until(() -> got.size() == 2);
		} finally {
			Locale.setDefault(locale);
		}
		String both = got.get(0).toXML() + got.get(1).toXML();
		// Either message may come first, so the two XMLs are joined and searched for both URL
		// endings. The joined text is the failure message.
		assertTrue(both, both.contains("/plan.txt</url>") && both.contains("/photo.jpg</url>"));
	}

	@Test
	public void j41AFileGoneFromTheServerLeavesNoConnectionOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a plain server socket as the file server, which sees whether the app closes its connection
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// The server socket has a backlog of 1 on the loopback address, and try-with-resources
			// closes it. The intent asks FileService to download a.jpg from it.
			Intent download = new Intent().putExtra("filePath", "http://127.0.0.1:" + server.getLocalPort() + "/files/a.jpg")
					.putExtra("fileType", "download").putExtra("fileName", "a.jpg").putExtra("mapIndex", "0");
			Robolectric.buildService(FileService.class, download).create().startCommand(0, 1);
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				// Reads request header lines up to the blank line that ends them before answering.
				while (!in.readLine().isEmpty()) {}
				// A 404 with a declared three-byte body, so the client can read the complete
				// response.
				s.getOutputStream().write("HTTP/1.1 404 Not Found\r\nContent-Length: 3\r\n\r\n404".getBytes("UTF-8"));
				s.setSoTimeout(5000);
				// read() returns -1 only once the app closes its end of the connection; otherwise
				// the 5-second timeout throws and the test fails.
				assertEquals(-1, in.read());
			}
		}
		// the download has ended: no empty file is left for the next tap to open
		assertFalse(new File(Environment.getExternalStorageDirectory(), "AndroidMobile/a.jpg").exists());
	}

	@Test
	public void j41AUserWhoseIdHoldsMineIsShownAsTheOtherSideAndALoginElsewhereIsToldOnScreen() throws Exception {
		HomePageActivity home = logIn("zhangsan", "123456");
		// The sender's id contains the logged-in user's id, yet the message must be treated as
		// received from someone else.
		other("xiaozhangsan").getChatManager().createChat("zhangsan@gsqzf", null).sendMessage("你好");
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.until(() -> shadowOf(nm).size() > 0);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		ToChatActivity chat = Robolectric.buildActivity(ToChatActivity.class, open).setup().get();
		ListView lines = (ListView) chat.findViewById(R.id.listmessge);
		View line = lines.getAdapter().getView(0, null, lines);
		assertEquals("小张三", text(line, R.id.tv_username));
		// The line uses the bubble_receive colour of received messages, not the colour of the
		// user's own.
		assertEquals(chat.getColor(R.color.bubble_receive), ((ColorDrawable) line.findViewById(R.id.tv_chatcontent).getBackground()).getColor());

		// the same account logs in on another phone: this one is told so and leaves the chat
		other("zhangsan");
		// The same account logs in from a second client; the app must show this toast, which the
		// test waits for.
		StandIns.until(() -> "您的账号在其他设备登录，已被迫下线".equals(ShadowToast.getTextOfLatestToast()));
		// The stored user name is set to an empty string rather than removed, since the default
		// null is not what comes back.
		assertEquals("", home.getSharedPreferences("Area", 0).getString("AreaUserName", null));
	}

	/** Messages that reach this user. */
	static List<Message> inbox(XMPPConnection con) {
		// CopyOnWriteArrayList because the packet listener adds from Smack's reader thread while
		// the test thread polls size and reads entries.
		List<Message> got = new CopyOnWriteArrayList<>();
		// Only chat-type messages are collected; the cast is safe because the filter admits only
		// Message packets of that type.
		con.addPacketListener(p -> got.add((Message) p), new MessageTypeFilter(Message.Type.chat));
		return got;
	}

	static List<String> texts(AdapterView<?> list, int id) {
		List<String> out = new ArrayList<>();
		// Renders every adapter position with getView, so the list covers all items, not only
		// those laid out on screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			out.add(text(list.getAdapter().getView(i, null, list), id));
		}
		return out;
	}

	/** From the home page's phone book tab to the group screen. */
	static GroupActivity groups(HomePageActivity home) {
		((ViewGroup) home.findViewById(R.id.llFootView)).getChildAt(2).performClick(); // 通讯录
		// The group entry may not exist right after the tab click, so the test waits for it before
		// clicking.
		StandIns.until(() -> home.findViewById(R.id.tvPbGroup) != null);
		home.findViewById(R.id.tvPbGroup).performClick();
		return StandIns.next(home, GroupActivity.class);
	}

	static OtherToChatActivity openGroup(GroupActivity groups, String name) {
		ListView lv = (ListView) groups.findViewById(R.id.lvGroup);
		// Waits until the list is loaded and holds the name, then clicks the row at that name's
		// index.
		StandIns.until(() -> lv.getAdapter() != null && texts(lv, R.id.tvGroupName).contains(name));
		lv.performItemClick(null, texts(lv, R.id.tvGroupName).indexOf(name), 0);
		return StandIns.next(groups, OtherToChatActivity.class);
	}

	@Test
	public void j42GroupsListCreateDeleteAndAGroupMessageReachesEachMember() throws Exception {
		HomePageActivity home = logIn("zhangsan", "123456");
		List<Message> toLisi = inbox(other("lisi")), toWangwu = inbox(other("wangwu"));
		GroupActivity groups = groups(home);
		ListView lv = (ListView) groups.findViewById(R.id.lvGroup);
		// The logged-in user starts in exactly one group.
		StandIns.until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("办公室工作群"), texts(lv, R.id.tvGroupName));

		groups.findViewById(R.id.btnGroupMember).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		create.findViewById(R.id.btnCreate).performClick();
		// An empty name is refused with a toast, and the dialog stays open for the retry below.
		assertEquals("请输入群名称", ShadowToast.getTextOfLatestToast());
		((EditText) create.findViewById(R.id.edtGroupName)).setText("项目组");
		// With a name entered, the same button creates the group, which then appears as a second
		// row.
		create.findViewById(R.id.btnCreate).performClick();
		StandIns.until(() -> lv.getAdapter().getCount() == 2);
		assertTrue(texts(lv, R.id.tvGroupName).contains("项目组"));

		OtherToChatActivity chat = openGroup(groups, "办公室工作群");
		((EditText) chat.findViewById(R.id.edtChatMsg)).setText("下午三点开会");
		chat.findViewById(R.id.btnChatSend).performClick();
		StandIns.until(() -> toLisi.size() == 1 && toWangwu.size() == 1);
		assertEquals("下午三点开会", toWangwu.get(0).getBody());
		// Group messages reach members from the group's JID on the linktimegroup domain; the
		// resource after "/" is dropped before comparing.
		assertEquals("0123456789abcdef0123456789abcdef@linktimegroup.gsqzf", toLisi.get(0).getFrom().split("/")[0]);

		// the chat module's own screen: its message page lists the group's talk, its group tab deletes a group on a long press
		MActivity m = chatModule("zhangsan");
		ListView talks = (ListView) m.findViewById(R.id.listmessge);
		View talk = talks.getAdapter().getView(0, null, talks);
		// The message page's first entry shows the group's name and its last message.
		assertEquals(Arrays.asList("办公室工作群", "下午三点开会"), Arrays.asList(text(talk, R.id.nametext), text(talk, R.id.tvHisMsg)));
		m.findViewById(R.id.Layout_quzu).performClick();
		// Idles the main looper so the tab switch completes before its list is read.
		ShadowLooper.idleMainLooper();
		ListView tab = (ListView) m.findViewById(R.id.lvGroup);
		StandIns.until(() -> tab.getAdapter().getCount() == 2);
		int i = texts(tab, R.id.tvGroupName).indexOf("项目组");
		// The long-click listener is called directly, with the row index as both position and id.
		tab.getOnItemLongClickListener().onItemLongClick(tab, null, i, i);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog deletes the group, leaving only the original one in the tab.
		StandIns.until(() -> tab.getAdapter().getCount() == 1);
		assertEquals(Arrays.asList("办公室工作群"), texts(tab, R.id.tvGroupName));
	}

	@Test
	public void j42AGroupNameWithASpaceAndAnAmpersandReachesTheServerWhole() throws Exception {
		logIn("zhangsan", "123456");
		MActivity m = chatModule("zhangsan");
		m.findViewById(R.id.Layout_quzu).performClick();
		ListView tab = (ListView) m.findViewById(R.id.lvGroup);
		StandIns.until(() -> tab.getAdapter().getCount() == 1);
		m.findViewById(R.id.btnGroupMember).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.edtGroupName)).setText("研发 & 测试");
		create.findViewById(R.id.btnCreate).performClick();
		// A space and "&" would split or cut a URL query if sent unencoded; the test waits for the
		// whole name to come back in the list.
		StandIns.until(() -> texts(tab, R.id.tvGroupName).contains("研发 & 测试"));
	}

	@Test
	public void j42AGroupNameWithASpaceIsKeptOnCreateAndOnAMemberAdded() throws Exception {
		GroupActivity groups = groups(logIn("zhangsan", "123456"));
		groups.findViewById(R.id.btnGroupMember).performClick();
		Dialog create = ShadowDialog.getLatestDialog();
		((EditText) create.findViewById(R.id.edtGroupName)).setText("项目 一组");
		create.findViewById(R.id.btnCreate).performClick();
		OtherToChatActivity chat = openGroup(groups, "项目 一组");
		chat.findViewById(R.id.ivRight).performClick();
		OtherGroupMemberActivity members = StandIns.next(chat, OtherGroupMemberActivity.class);
		GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
		// A new group holds only its creator, so position 1 is the add tile.
		grid.performItemClick(null, 1, 1);
		Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
		// Result code 1000 with a "cractCode" extra is the form of the person picker's answer, as
		// in the member tests below.
		shadowOf(members).receiveResult(pick, 1000, new Intent(pick).putExtra("cractCode", "lisi"));
		// The empty name is the add tile, which stays last after the new member.
		StandIns.until(() -> texts(grid, R.id.tvMemberName).equals(Arrays.asList("张三", "李四", "")));
	}

	/** The row on screen that shows this text. */
	static View shown(ListView list, int id, String text) {
		// A one-element array lets the lambda record the matching row.
		View[] found = new View[1];
		StandIns.until(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(id);
				if (t != null && t.getText().toString().equals(text)) found[0] = list.getChildAt(i);
			}
			// Re-lays out the list each pass so rows for newly loaded data become child views for
			// the next check.
			list.layout(0, 0, 1080, 1920);
			return found[0] != null;
		});
		return found[0];
	}

	static void tapShown(ListView list, int id, String text) {
		View row = shown(list, id, text);
		// getPositionForView maps the child back to its list position, which is what
		// performItemClick expects.
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	@Test
	public void j43GroupMembersViewAddByPickerAndQrAndRemove() throws Exception {
		HomePageActivity home = logIn("zhangsan", "123456");
		OtherToChatActivity chat = openGroup(groups(home), "办公室工作群");
		chat.findViewById(R.id.ivRight).performClick();
		OtherGroupMemberActivity members = StandIns.next(chat, OtherGroupMemberActivity.class);
		GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
		// A manager sees the three members followed by the empty-named add tile.
		assertEquals(Arrays.asList("张三", "李四", "王五", ""), texts(grid, R.id.tvMemberName));

		// a long press turns on delete mode; a tap on a member and the confirmation remove him
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		// The long press switched the grid to delete mode, so this tap on position 1 asks to
		// remove that member.
		grid.performItemClick(null, 1, 1);
		// The positive button confirms the removal.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIns.until(() -> texts(grid, R.id.tvMemberName).equals(Arrays.asList("张三", "王五", "")));
		// the "+" tile opens the person picker; its choice is added
		grid.performItemClick(null, 2, 2);
		// After the removal the add tile is at position 2; the tap must open SelectMuchActivity
		// for a result.
		Intent pick = shadowOf(members).getNextStartedActivityForResult().intent;
		assertEquals(SelectMuchActivity.class.getName(), pick.getComponent().getClassName());
		// the picker's answer (SelectMuchActivity returns the ticked codes as "cractCode")
		shadowOf(members).receiveResult(pick, 1000, new Intent(pick).putExtra("cractCode", "zhaoliu"));
		// Three members plus the add tile make four cells, and the new member sits before the tile
		// at index 2.
		StandIns.until(() -> grid.getAdapter().getCount() == 4);
		assertEquals("赵六", texts(grid, R.id.tvMemberName).get(2));

		// the admin's QR button opens the scanner; a scanned card adds its user back
		// (the scanner's result: the card text that TCMipcaActivityCapture hands back as "title")
		members.findViewById(R.id.ib_right).performClick();
		Intent scan = shadowOf(members).getNextStartedActivityForResult().intent;
		assertEquals(TCMipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(members).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("title", "BEGIN:VCARD\nUSERID:lisi\nEND:VCARD"));
		// The server's member list for the group is polled until the scanned user has been added
		// there.
		StandIns.until(() -> standIns.http.groupMembers("0123456789abcdef0123456789abcdef").contains("lisi"));

		// The server keeps members in the order they were added, so the removed user returns at
		// the end.
		assertEquals(Arrays.asList("zhangsan", "wangwu", "zhaoliu", "lisi"), standIns.http.groupMembers("0123456789abcdef0123456789abcdef"));

		StandIns.until(() -> texts(grid, R.id.tvMemberName).contains("李四"));
		// a scanned text with the user marker but no card end is no card
		members.findViewById(R.id.ib_right).performClick();
		scan = shadowOf(members).getNextStartedActivityForResult().intent;
		shadowOf(members).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("title", "USERID:wang"));
		// Without the END:VCARD line the text is refused at once with a toast.
		assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
		// removing a member whose id begins another member's id leaves the others as they are
		shadowOf(members).receiveResult(pick, 1000, new Intent(pick).putExtra("cractCode", "wang"));
		// The reused picker result adds "wang", whose id begins another member's id.
		StandIns.until(() -> texts(grid, R.id.tvMemberName).contains("wang"));
		// Delete mode is still on, so this tap asks to remove "wang".
		grid.performItemClick(null, texts(grid, R.id.tvMemberName).indexOf("wang"), 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIns.until(() -> !texts(grid, R.id.tvMemberName).contains("wang"));
		// Compared as sets, because the server's order after this add and remove is not asserted;
		// every earlier member must remain.
		assertEquals(new HashSet<>(Arrays.asList("zhangsan", "wangwu", "zhaoliu", "lisi")),
				new HashSet<>(standIns.http.groupMembers("0123456789abcdef0123456789abcdef")));
	}

	@Test
	public void j43AMemberWhoIsNoManagerGetsNoAddTile() throws Exception {
		// Logs in as a group member who is not its manager.
		OtherToChatActivity chat = openGroup(groups(logIn("wangwu", "123456")), "办公室工作群");
		chat.findViewById(R.id.ivRight).performClick();
		OtherGroupMemberActivity members = StandIns.next(chat, OtherGroupMemberActivity.class);
		GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
		// No add tile: the grid holds only the three members.
		assertEquals(Arrays.asList("张三", "李四", "王五"), texts(grid, R.id.tvMemberName));
		grid.performItemClick(null, 2, 2);
		// A tap on the last cell starts a chat, showing the cell is a member rather than an add
		// tile.
		assertEquals(OtherToChatActivity.class.getName(), shadowOf(members).getNextStartedActivity().getComponent().getClassName());
	}

	/** Runs the copy of the phone book database that the home page asked for, as on a first start. */
	static void copyPhoneBook() {
		// The file is deleted first, so the copy runs as on a first start and the wait below only
		// passes on the new file.
		File db = new File(TCComActivity.databaseFilePath);
		db.delete();
		// Uses the intent the home page started, so the service runs with the extras the app
		// chose.
		Robolectric.buildService(ContactsSqliteCopyService.class, started(ContactsSqliteCopyService.class)).create().startCommand(0, 1);
		// Waits only until the file exists.
		StandIns.until(db::exists);
	}

	/** The chat module's own screen (nothing in the app starts it), as its onCreate expects to be started. */
	static MActivity chatModule(String user) {
		// userName is the intent extra MActivity's onCreate reads.
		return Robolectric.buildActivity(MActivity.class, new Intent().putExtra("userName", user)).setup().get();
	}

	@Test
	public void j44GroupFilesListSortDownloadAndOpen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("zhangsan", "123456");
		MActivity m = chatModule("zhangsan");
		m.findViewById(R.id.Layout_quzu).performClick();
		ListView tab = (ListView) m.findViewById(R.id.lvGroup);
		// The group tab lists the user's one group; clicking it opens its chat.
		StandIns.until(() -> tab.getAdapter().getCount() == 1);
		tab.performItemClick(null, 0, 0);
		ToChatActivity chat = StandIns.next(m, ToChatActivity.class);
		chat.findViewById(R.id.btnGroupFile).performClick();
		GroupFileActivity files = StandIns.next(chat, GroupFileActivity.class);
		ListView lv = (ListView) files.findViewById(R.id.lvGroupFile);
		StandIns.until(() -> lv.getAdapter().getCount() == 2);
		// Initial order, with each file's sender shown beside it.
		assertEquals(Arrays.asList("工作安排.txt", "场地示意.png"), texts(lv, R.id.tvFileName));
		assertEquals(Arrays.asList("李四", "王五"), texts(lv, R.id.tvOwner));
		// Sorting by sender puts 场地示意.png first; sorting by time then brings 工作安排.txt back to the
		// top.
		files.findViewById(R.id.layoutSendUser).performClick();
		StandIns.until(() -> texts(lv, R.id.tvFileName).get(0).equals("场地示意.png"));
		files.findViewById(R.id.layoutTime).performClick();
		StandIns.until(() -> texts(lv, R.id.tvFileName).get(0).equals("工作安排.txt"));

		// a tap downloads the file, opens it, and its button then says so
		ShadowLooper.idleMainLooper();
		// After the looper has run, the first child view is the row for 工作安排.txt.
		View row = lv.getChildAt(0);
		row.findViewById(R.id.itemRl).performClick();
		Button button = (Button) row.findViewById(R.id.btnDownload);
		// The button text changes to "打开" once the download has finished and the file has been
		// opened.
		StandIns.until(() -> button.getText().toString().equals("打开"));
		File got = new File(Environment.getExternalStorageDirectory(), "AndroidMobile/Cache/工作安排.txt");
		// The downloaded bytes must equal the server's copy of the file in the group's folder.
		assertEquals(new String(Files.readAllBytes(new File("stubs/standin/data/files/groupfiles/0123456789abcdef0123456789abcdef/plan.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(got.toPath()), "UTF-8"));
		Intent open = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		// The ACTION_VIEW intent must point at the file saved in the cache folder.
		assertEquals(got.getPath(), open.getData().getPath());
	}

	@Test
	public void j44BGroupFileDeleteDropsItsRowLocalSizesInKilobytesAndTheReceiverEndsWithTheScreen() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A 2048-byte file on storage, which the local list must show as "2kb" (2048 / 1024).
		Files.write(new File(Environment.getExternalStorageDirectory(), "notes.txt").toPath(), new byte[2048]);
		logIn("zhangsan", "123456");
		// a row's delete goes to the favourites' delete endpoint: the user keeps this group file there too
		new TCHttpUtil().httpGet(TCHttpUrlUtil.addFavoriteFile + "&owner=zhangsan&fileid=F1&filename=plan.txt");
		// The favourite added just above gives the row's delete an entry on the server to remove.
		ToChatActivity chat = groupChat("zhangsan");
		chat.findViewById(R.id.btnGroupFile).performClick();
		GroupFileActivity files = StandIns.next(chat, GroupFileActivity.class);
		ListView local = (ListView) files.findViewById(R.id.lvSdkFile);
		// Names and sizes are read in the same row order, so the name's index picks notes.txt's
		// size.
		assertEquals("2kb", rows(local, R.id.tvFileSize).get(rows(local, R.id.tvFileName).indexOf("notes.txt")));
		ListView lv = (ListView) files.findViewById(R.id.lvGroupFile);
		StandIns.until(() -> lv.getAdapter().getCount() == 2);
		// The first row's delete button is clicked on a view rendered through getView.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.btnDel).performClick();
		StandIns.until(() -> texts(lv, R.id.tvFileName).equals(Arrays.asList("场地示意.png")));
		// Destroys the screen; afterwards none of the application's registered receivers may be
		// its recivesmg receiver.
		new Instrumentation().callActivityOnDestroy(files);
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			assertFalse(w.getBroadcastReceiver() instanceof GroupFileActivity.recivesmg);
		}
	}

	static void tap(ListView list, int id, String text) {
		int i = rows(list, id).indexOf(text);
		assertTrue(text, i >= 0);
		// List positions count header rows, so the index found in rows() is shifted by
		// getHeaderViewsCount.
		list.performItemClick(null, i + list.getHeaderViewsCount(), 0);
	}

	@Test
	public void j46ContactsAndDepartmentsWithSearchAndDetail() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("zhangsan", "123456");
		copyPhoneBook();
		MActivity m = chatModule("zhangsan");

		// contacts: the local copy of the phone book, searched by pinyin initials; a person's card
		m.findViewById(R.id.Layout_img).performClick();
		// The contacts list is filled from the copied phone book.
		ListView contacts = (ListView) m.findViewById(R.id.lv_ContactsAct);
		StandIns.until(() -> rows(contacts, R.id.tv_ActName).contains("赵六"));
		MActivity.headBar.getImgRight().performClick();
		// The head bar's right icon must move focus into the contact search field.
		assertTrue(m.findViewById(R.id.search_act).isFocused());
		((EditText) m.findViewById(R.id.search_act)).setText("ls");
		// The initials "ls" must leave exactly one contact.
		StandIns.until(() -> rows(contacts, R.id.tv_ActName).equals(Arrays.asList("李四")));
		tap(contacts, R.id.tv_ActName, "李四");
		PersonalInfoActivity card = StandIns.next(m, PersonalInfoActivity.class);
		// The card's fields load after it opens, so the name is awaited before the phone and email
		// are read.
		StandIns.until(() -> text(card.getWindow().getDecorView(), R.id.tvName).equals("李四"));
		assertEquals("13900000002", text(card.getWindow().getDecorView(), R.id.tvMoblie));
		assertEquals("lisi@example.org", text(card.getWindow().getDecorView(), R.id.tvEmail));

		// departments: from the root organisation down to a person's detail
		m.findViewById(R.id.Layout_image04).performClick();
		// The department tab opens at the root organisation, and each tap below descends one
		// level.
		ListView depart = (ListView) m.findViewById(R.id.lv_Org);
		StandIns.until(() -> rows(depart, R.id.tv_ActName).equals(Arrays.asList("示例区政府")));
		tap(depart, R.id.tv_ActName, "示例区政府");
		StandIns.until(() -> rows(depart, R.id.tv_ActName).equals(Arrays.asList("办公室", "信息中心")));
		tap(depart, R.id.tv_ActName, "信息中心");
		StandIns.until(() -> rows(depart, R.id.tv_ActName).contains("王五"));
		tap(depart, R.id.tv_ActName, "王五");
		TCDetailActivity detail = StandIns.next(m, TCDetailActivity.class);
		StandIns.until(() -> text(detail.getWindow().getDecorView(), R.id.tv_name).equals("王五"));
		assertEquals("13700000003", text(detail.getWindow().getDecorView(), R.id.tv_phone));
		detail.findViewById(R.id.imgbtn_bgemail).performClick();
		// The email button must start an intent whose data is a mailto: URI with the person's
		// address.
		assertEquals("mailto:wangwu@example.org", shadowOf(detail).getNextStartedActivity().getDataString());
		MActivity.headBar.getImgRight().performClick();
		// a tap on the search field brings up the custom keyboard, which types into it
		m.findViewById(R.id.search).performClick();
		// A click on the search field must show the keyboard view.
		assertEquals(View.VISIBLE, m.findViewById(R.id.KeyboardView01).getVisibility());
		// KeyboardView's getOnKeyboardActionListener is protected, so it is called by reflection.
		Object keys = ReflectionHelpers.callInstanceMethod(m.findViewById(R.id.keyboard_view01), "getOnKeyboardActionListener");
		// Two presses of 'w' type "ww", which must leave only one person in the list.
		for (int i = 0; i < 2; i++) ((KeyboardView.OnKeyboardActionListener) keys).onKey('w', null);
		StandIns.until(() -> rows(depart, R.id.tv_ActName).equals(Arrays.asList("王五")));
	}

	@Test
	public void j44APersonsCardOpensTheUsersFavourites() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("zhangsan", "123456");
		copyPhoneBook();
		MActivity m = chatModule("zhangsan");
		m.findViewById(R.id.Layout_img).performClick();
		ListView contacts = (ListView) m.findViewById(R.id.lv_ContactsAct);
		StandIns.until(() -> rows(contacts, R.id.tv_ActName).contains("李四"));
		tap(contacts, R.id.tv_ActName, "李四");
		PersonalInfoActivity card = StandIns.next(m, PersonalInfoActivity.class);
		// The card's favourites row opens GroupFileActivity on that person's favourites.
		card.findViewById(R.id.layoutscj).performClick();
		GroupFileActivity favourites = StandIns.next(card, GroupFileActivity.class);
		ListView lv = (ListView) favourites.findViewById(R.id.lvGroupFile);
		StandIns.until(() -> lv.getAdapter().getCount() == 1);
		// The favourites hold one file, shown with its owner.
		assertEquals(Arrays.asList("会议议程.txt"), texts(lv, R.id.tvFileName));
		assertEquals(Arrays.asList("李四"), texts(lv, R.id.tvOwner));
	}

	@Test
	public void j45AReceivedFileIsDownloadedAndOpenedInTheFileManager() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePageActivity home = logIn("zhangsan", "123456");
		Message m = new Message("zhangsan@gsqzf", Message.Type.chat);
		// as the app's FileService sends a file: its name Base64 (GB2312) in <name>
		m.setBody("##mediadata##");
		// The extension is built by hand in the same namespace the app's messages use.
		DefaultPacketExtension x = new DefaultPacketExtension("x", "linktime:x:msg");
		x.setValue("url", TCHttpUrlUtil.DOWNLOADURL + "docs/agenda.txt");
		x.setValue("size", "1");
		x.setValue("type", "file");
		// getMimeEncoder puts line breaks between 76-character lines but none at the end, so the
		// trailing newline is added here.
		x.setValue("name", Base64.getMimeEncoder().encodeToString("会议议程.txt".getBytes("GB2312")) + "\n");
		x.setValue("fromname", "李四");
		m.addExtension(x);
		other("lisi").sendPacket(m);
		ListView conversations = (ListView) home.findViewById(R.id.lvMessage);
		StandIns.until(() -> conversations.getAdapter() != null && conversations.getAdapter().getCount() == 1);
		conversations.performItemClick(null, 0, 0);
		OtherToChatActivity chat = StandIns.next(home, OtherToChatActivity.class);
		ListView lines = (ListView) chat.findViewById(R.id.lvChat);
		View file = lines.getAdapter().getView(0, null, lines);
		assertEquals("会议议程.txt", text(file, R.id.tvFileName));
		// A tap on the file line opens the file manager with the file's name and sender.
		file.performClick();
		FileManagerActivity manager = StandIns.next(chat, FileManagerActivity.class);
		assertEquals("会议议程.txt", text(manager.getWindow().getDecorView(), R.id.tvFileName));
		assertEquals("李四", text(manager.getWindow().getDecorView(), R.id.tvSendName));

		// the first tap downloads it, the next opens it
		manager.findViewById(R.id.btnAction).performClick();
		// The download intent the file manager started is run by hand through a FileService.
		Robolectric.buildService(FileService.class, started(FileService.class)).create().startCommand(0, 1);
		File got = new File(Environment.getExternalStorageDirectory(), "AndroidMobile/会议议程.txt");
		// Polls until the saved file is as long as the server's copy, which marks the end of the
		// download.
		StandIns.until(() -> got.length() == new File("stubs/standin/data/files/docs/agenda.txt").length());
		manager.findViewById(R.id.btnAction).performClick();
		// With the file on storage, the second tap opens it through an ACTION_VIEW intent.
		Intent open = shadowOf(manager).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(got.getPath(), open.getData().getPath());
	}

	@Test
	public void j45BTheFileManagerOpensWithoutAFileName() {
		FileManagerActivity manager = Robolectric.buildActivity(FileManagerActivity.class, new Intent()).setup().get();
		// An intent with no extras must still open the screen and show an empty name.
		assertEquals("", text(manager.getWindow().getDecorView(), R.id.tvFileName));
	}

	@Test
	public void j43TheChatModulesMemberScreenAddsByPickerAndByQr() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		logIn("zhangsan", "123456");
		copyPhoneBook();
		MActivity m = chatModule("zhangsan");
		m.findViewById(R.id.Layout_quzu).performClick();
		ListView tab = (ListView) m.findViewById(R.id.lvGroup);
		StandIns.until(() -> tab.getAdapter().getCount() == 1);
		tab.performItemClick(null, 0, 0);
		ToChatActivity chat = StandIns.next(m, ToChatActivity.class);
		chat.findViewById(R.id.ib_right).performClick();
		GroupMemberActivity members = StandIns.next(chat, GroupMemberActivity.class);
		GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
		// Three members plus the add tile, as in the phone book's member screen.
		assertEquals(Arrays.asList("张三", "李四", "王五", ""), texts(grid, R.id.tvMemberName));

		// the "+" tile opens the chat module's picker on the local phone book
		grid.performItemClick(null, 3, 3);
		// Position 3, the add tile, opens AddGroupMember on the local phone book.
		AddGroupMember pick = StandIns.next(members, AddGroupMember.class);
		tapShown((ListView) pick.findViewById(R.id.lv_Org), R.id.tv_ActName, "赵六");
		pick.findViewById(R.id.btnSend).performClick();
		// The picker's result is delivered back to the member screen by hand.
		shadowOf(members).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		StandIns.until(() -> texts(grid, R.id.tvMemberName).contains("赵六"));

		// delete mode removes 李四; the scanned card of 李四 adds him back
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		// Delete mode is on after the long press, so this tap asks to remove the member at
		// position 1.
		grid.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StandIns.until(() -> !texts(grid, R.id.tvMemberName).contains("李四"));
		members.findViewById(R.id.ib_right).performClick();
		Intent scan = shadowOf(members).getNextStartedActivityForResult().intent;
		assertEquals(TCMipcaActivityCapture.class.getName(), scan.getComponent().getClassName());
		shadowOf(members).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("title", "BEGIN:VCARD\nUSERID:lisi\nEND:VCARD"));
		StandIns.until(() -> texts(grid, R.id.tvMemberName).contains("李四"));
		// The server's order has the scanned member appended after the one picked earlier.
		assertEquals(Arrays.asList("zhangsan", "wangwu", "zhaoliu", "lisi"), standIns.http.groupMembers("0123456789abcdef0123456789abcdef"));
	}

	/** The chat of the user's group, from the chat module's group tab. */
	static ToChatActivity groupChat(String user) {
		MActivity m = chatModule(user);
		m.findViewById(R.id.Layout_quzu).performClick();
		ListView tab = (ListView) m.findViewById(R.id.lvGroup);
		StandIns.until(() -> tab.getAdapter().getCount() == 1);
		tab.performItemClick(null, 0, 0);
		return StandIns.next(m, ToChatActivity.class);
	}

	@Test
	public void j43AMemberWhoIsNoManagerGetsNoAddCell() throws Exception {
		logIn("wangwu", "123456");
		ToChatActivity chat = groupChat("wangwu");
		chat.findViewById(R.id.ib_right).performClick();
		GroupMemberActivity members = StandIns.next(chat, GroupMemberActivity.class);
		GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
		assertEquals(Arrays.asList("张三", "李四", "王五"), texts(grid, R.id.tvMemberName));
		// the last cell is a member: a tap opens a chat
		grid.performItemClick(null, 2, 2);
		// The member's cell opens a one-to-one chat with the member's full JID.
		assertEquals("wangwu@gsqzf", StandIns.next(members, ToChatActivity.class).getIntent().getStringExtra("friendName1"));
	}

	@Test
	public void j43BTheManagersAddCellOnARecycledPhotoABadCardAndThePickersSearch() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HomePageActivity home = logIn("zhangsan", "123456");
		copyPhoneBook();
		// the group chat from a group message's notification, as in a session started from the app:
		// the phone book's group screen has the group's members, the chat module's main screen (an
		// earlier test's may be left) is not open
		ListView synced = (ListView) groups(home).findViewById(R.id.lvGroup);
		StandIns.until(() -> synced.getAdapter() != null && synced.getAdapter().getCount() == 1);
		// headBar is static and may still hold a view from an earlier test, so it is cleared
		// before the chat opens.
		MActivity.headBar = null;
		// A message sent to the group's JID produces the group notification whose intent opens the
		// chat.
		other("lisi").getChatManager().createChat("0123456789abcdef0123456789abcdef@linktimegroup.gsqzf", null).sendMessage("你好");
		NotificationManager nm = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
		StandIns.until(() -> shadowOf(nm).size() > 0);
		Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		ToChatActivity chat = Robolectric.buildActivity(ToChatActivity.class, open).setup().get();
		chat.findViewById(R.id.ib_right).performClick();
		GroupMemberActivity members = StandIns.next(chat, GroupMemberActivity.class);
		GridView grid = (GridView) members.findViewById(R.id.lvGroupMember);
		// the add cell bound to the cell that showed 张三's photo shows no photo
		View cell = grid.getAdapter().getView(0, null, grid);
		ImageView head = (ImageView) cell.findViewById(R.id.ivGroupMemberHead);
		// Waits for the first member's photo to load into the cell.
		StandIns.until(() -> head.getDrawable() != null);
		// Rebinds the same cell view to position 3, the add tile; the photo must be cleared rather
		// than kept from the member.
		grid.getAdapter().getView(3, cell, grid);
		assertEquals(null, head.getDrawable());

		// a scanned code with a user id but no card end is refused
		members.findViewById(R.id.ib_right).performClick();
		Intent scan = shadowOf(members).getNextStartedActivityForResult().intent;
		// A code with a user id but no card end is refused.
		shadowOf(members).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("title", "USERID:lisi"));
		assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());

		// the picker's search shows the server's matches; the clear icon ends it at the top level
		grid.performItemClick(null, 3, 3);
		// The add cell opens the person picker, whose search is tested next.
		AddGroupMember pick = StandIns.next(members, AddGroupMember.class);
		ListView found = (ListView) pick.findViewById(R.id.lv_Org);
		((EditText) pick.findViewById(R.id.search)).setText("李");
		// The matches come from the server's search.
		StandIns.until(() -> rows(found, R.id.tv_ActName).equals(Arrays.asList("李四")));
		// a search with a space in it reaches the server too (and matches no one)
		((EditText) pick.findViewById(R.id.search)).setText("李 五");
		// A query with a space in it must reach the server; it matches no one, so the list
		// empties.
		StandIns.until(() -> rows(found, R.id.tv_ActName).isEmpty());
		pick.findViewById(R.id.iv_delete).performClick();
		// The clear icon empties the search field.
		assertEquals("", text(pick.getWindow().getDecorView(), R.id.search));
	}
}
