/*
 * Stand-in for the app's HTTP server, which cannot be had here. It is not that server: it serves
 * the same paths on one port of 127.0.0.1 (screen definitions, login with the SMS-code step,
 * list, form and submit data, the phone-book service, uploads and files, pending count, logs,
 * version info) and the chat module's HTTP plugins (groups, favourite files, history, avatars).
 * Every answer is computed per request from the plain files in its data folder (see
 * data/README.txt); changes are kept in memory.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class HttpStandIn {

	private static final String JSON = "application/json; charset=UTF-8";
	private static final String GROUP_DOMAIN = "@linktimegroup.gsqzf";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final File dataDir;
	private final File filesDir;
	private HttpServer server;
	private ExecutorService executor;
	private final Random random = new Random();

	private final Map<String, String> views = new TreeMap<String, String>();
	private String homeId = "";
	private String rootId = "";
	private List<Map<String, Object>> users;
	private List<Map<String, Object>> orgs;
	private List<Map<String, Object>> documents;
	private List<Map<String, Object>> tiles;
	private List<Map<String, Object>> apps;
	private List<Map<String, Object>> points;
	private Map<String, Object> versions;
	private List<Map<String, Object>> groups;
	private List<Map<String, Object>> groupFiles;
	private List<Map<String, Object>> favorites;
	private List<Map<String, Object>> messages;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, List<String>> installed = new HashMap<String, List<String>>();
	private final Map<String, List<String>> logs = new LinkedHashMap<String, List<String>>();

	private HttpStandIn(File dataDir) throws IOException {
		this.dataDir = dataDir;
		this.filesDir = new File(dataDir, "files");
		load();
	}

	public static HttpStandIn start(int port, File dataDir) throws IOException {
		final HttpStandIn s = new HttpStandIn(dataDir);
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", exchange -> s.handle(exchange));
		s.executor = Executors.newCachedThreadPool();
		s.server.setExecutor(s.executor);
		s.server.start();
		return s;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File dir = new File(args.length > 1 ? args[1] : "stubs/standin/data");
		HttpStandIn s = start(port, dir);
		XmppStandIn x = XmppStandIn.start(5222, new File(dir, "xmpp-users.txt"), s::groupMembers);
		System.out.println("HttpStandIn on http://127.0.0.1:" + s.port() + "/ data " + dir.getAbsolutePath());
		System.out.println("XmppStandIn on 127.0.0.1:" + x.port() + ", domain " + XmppStandIn.DOMAIN);
		Thread.currentThread().join();
	}

	/** Members of a chat group (ids without domain), as the group endpoints hold them. */
	public synchronized List<String> groupMembers(String groupId) {
		List<String> out = new ArrayList<String>();
		Map<String, Object> g = find(groups, "id", chatId(groupId));
		if (g != null) {
			for (Map<String, Object> m : HttpStandIn.<Map<String, Object>>list(g, "members")) {
				out.add(s(m, "id"));
			}
		}
		return out;
	}

	/** Adds a chat message to the history the chat endpoints serve (for the XMPP stand-in). */
	public synchronized void recordMessage(String from, String to, String body) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", "m" + (messages.size() + 1) + "-" + System.currentTimeMillis());
		m.put("from", chatId(from));
		m.put("to", chatId(to));
		m.put("body", body);
		m.put("time", now("yyyy-MM-dd HH:mm:ss"));
		m.put("read", "0");
		messages.add(m);
	}

	/** What the stand-in recorded under a name: login, loginlog, appuselog, sms, upload, scan, gps, app, view, assign. */
	public synchronized List<String> log(String name) {
		List<String> l = logs.get(name);
		return l == null ? new ArrayList<String>() : new ArrayList<String>(l);
	}

	/** The SMS code last sent to a user and not yet used, or null. */
	public synchronized String smsCode(String userId) {
		for (Map.Entry<String, String> e : smsCodes.entrySet()) {
			if (e.getKey().startsWith(userId + "|")) {
				return e.getValue();
			}
		}
		return null;
	}

	/** A stored document, as it stands now, or null. */
	public synchronized Map<String, Object> document(String id) {
		return find(documents, "id", id);
	}

	/** Bytes stored by an upload under its savePath (without the leading '/'), or null. */
	public synchronized byte[] uploaded(String path) {
		return uploads.get(trimSlashes(path));
	}

	// ------------------------------------------------------------------ data

	private void load() throws IOException {
		File[] files = new File(dataDir, "views").listFiles();
		if (files == null) {
			throw new IOException("no views in " + dataDir);
		}
		CRC32 crc = new CRC32();
		for (File f : files) {
			if (f.getName().endsWith(".json")) {
				String text = read(f);
				JsonObject o = JsonParser.parseString(text).getAsJsonObject();
				String id = o.get("id").getAsString();
				views.put(id, text);
				if ("NT_APP_001".equals(o.getAsJsonObject("viewTemplate").get("id").getAsString())) {
					homeId = id;
				}
			}
		}
		for (String text : views.values()) {
			crc.update(text.getBytes(StandardCharsets.UTF_8));
		}
		rootId = homeId + "_" + Long.toHexString(crc.getValue());
		users = readList("users.json");
		orgs = readList("orgs.json");
		documents = readList("documents.json");
		tiles = readList("home.json");
		apps = readList("apps.json");
		points = readList("gps.json");
		versions = gson.fromJson(read(new File(dataDir, "version.json")), new TypeToken<Map<String, Object>>() {}.getType());
		Map<String, List<Map<String, Object>>> chat = gson.fromJson(read(new File(dataDir, "chat.json")),
				new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
		groups = chat.get("groups");
		groupFiles = chat.get("groupFiles");
		favorites = chat.get("favorites");
		messages = chat.get("messages");
	}

	private List<Map<String, Object>> readList(String name) throws IOException {
		return gson.fromJson(read(new File(dataDir, name)), new TypeToken<List<Map<String, Object>>>() {}.getType());
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	// ------------------------------------------------------------------ transport

	/** One request: path, parameters from the query and an url-encoded body (decoded once). */
	private static class Req {
		String path;
		String rawQuery = "";
		String base;
		byte[] body;
		String contentType;
		final Map<String, String> p = new LinkedHashMap<String, String>();

		String q(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}
	}

	private static class Reply {
		int status;
		String type;
		byte[] body;

		Reply(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = new Req();
			String uri = ex.getRequestURI().toString();
			int qi = uri.indexOf('?');
			r.path = dec((qi < 0 ? uri : uri.substring(0, qi)).replace("+", "%2B"));
			if (qi >= 0) {
				r.rawQuery = uri.substring(qi + 1);
				parseParams(r.rawQuery, r.p);
			}
			String host = ex.getRequestHeaders().getFirst("Host");
			r.base = "http://" + (host != null ? host : "127.0.0.1:" + port());
			r.contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			r.body = readAll(ex.getRequestBody());
			if (r.contentType.startsWith("application/x-www-form-urlencoded")) {
				parseParams(new String(r.body, StandardCharsets.UTF_8), r.p);
			}
			synchronized (this) {
				reply = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream os = ex.getResponseBody();
		os.write(reply.body);
		os.close();
	}

	private static void parseParams(String text, Map<String, String> into) {
		for (String part : text.split("&")) {
			if (part.isEmpty()) {
				continue;
			}
			int eq = part.indexOf('=');
			String k = dec(eq < 0 ? part : part.substring(0, eq));
			if (!into.containsKey(k)) {
				into.put(k, eq < 0 ? "" : dec(part.substring(eq + 1)));
			}
		}
	}

	private static String dec(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Second decoding, for values the client encodes before its transport encodes them again. */
	private static String dec2(String s) {
		return s.matches("(?s).*%[0-9A-Fa-f]{2}.*") || s.contains("+") ? dec(s) : s;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private Reply json(Object o) {
		return new Reply(200, JSON, gson.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private Reply text(String type, String s) {
		return new Reply(200, type + "; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
	}

	private Reply ok(String msg) {
		return json(map("success", "true", "msg", msg));
	}

	/** A failure body; its message must not contain the word the client looks for. */
	private Reply fail(String msg) {
		return json(map("success", "false", "msg", msg, "error", msg));
	}

	// ------------------------------------------------------------------ routing

	private Reply route(Req r) throws IOException {
		String p = r.path;
		if (p.startsWith("/files/")) {
			// the file host (TCHttpUrlUtil.DOWNLOADURL) under one prefix, so "//name" stays a path
			String rest = p.substring("/files".length());
			return rest.equals("/upload/upload.action") ? upload(r) : file(rest);
		}
		switch (p) {
		case "/rsmas2/vd/vdroot":
			return json(map("RSUIViewVD_ID", rootId));
		case "/rsmas2/vd/vdcode":
			return view(r);
		case "/rsmas2/mdm/login":
			return login(r);
		case "/rsmas2/mam/appuselog":
			return useLog(r);
		case "/risen-app-gsweb/public/login/addLoginlog.action":
			addLog("loginlog", r.q("oamlCauuid") + " " + r.q("oamlIdcode") + " " + r.q("oamlPhone") + " " + r.q("expand1"));
			return ok("");
		case "/domcfg.nsf/MobileGetService":
			return json(map("data", Collections.singletonList(map("pendingCount", String.valueOf(todo(r.q("curuserid"), "0").size())))));
		case "/yhyd/public/risen/parser/control/doProcess.action":
			return version(r);
		case "/public/app/updatePwd.action":
			return changePassword(r);
		case "/upload/upload.action":
			return upload(r);
		case "/pt/public/service/findChildrenOrgMixedAccount.action":
			return orgChildren(r);
		case "/pt/public/service/getAccountRelevanceOrgPath.action":
			return personRecord(r);
		case "/rsmas2/app/home":
			return home(r);
		case "/rsmas2/app/todo/list":
			return todoList(r);
		case "/rsmas2/app/doc/read":
			return markRead(r);
		case "/rsmas2/app/notice/list":
			return docList(r, Collections.singletonList("notice"));
		case "/rsmas2/app/search/list":
			return docList(r, Arrays.asList("doc", "notice"));
		case "/rsmas2/app/notice/delete":
			return deleteNotice(r);
		case "/rsmas2/app/doc/get":
			return docGet(r);
		case "/rsmas2/app/doc/submit":
			return docSubmit(r);
		case "/rsmas2/app/doc/assign":
			return docAssign(r);
		case "/rsmas2/app/pics":
			return pictures(r);
		case "/rsmas2/app/page":
			return page(r);
		case "/rsmas2/app/meeting/list":
			return meetings();
		case "/rsmas2/app/apps":
			return appList(r);
		case "/rsmas2/app/appdone":
			return appDone(r);
		case "/rsmas2/app/gps/points":
			return gpsPoints(r);
		case "/rsmas2/app/gps/sign":
			return gpsSign(r);
		case "/rsmas2/app/gps/info":
			return gpsInfo(r);
		case "/rsmas2/app/table/list":
			return tableList(r);
		case "/rsmas2/app/table/more":
			return tableMore(r);
		case "/rsmas2/app/pbk/list":
			return pbkList(r);
		case "/rsmas2/app/pbk/person":
			return pbkPerson(r);
		case "/rsmas2/app/address":
			return addressList(r);
		case "/rsmas2/app/scan":
			addLog("scan", r.rawQuery);
			return ok("扫码已记录");
		case "/plugins/linktimegroup/linktimegroup":
			return groupPlugin(r);
		case "/plugins/linktimefile/linktimefile":
			return favoritePlugin(r);
		case "/plugins/linktimechathistory/linktimechathistory":
			return historyPlugin(r);
		case "/plugins/linktimeuserinfo/linktimeuserinfo":
			return avatarPlugin(r);
		default:
			return file(p);
		}
	}

	// ------------------------------------------------------------------ views and login

	private Reply view(Req r) {
		String id = r.q("vduuid");
		addLog("view", id);
		String text = id.equals(rootId) ? views.get(homeId) : views.get(id);
		if (text == null) {
			return fail("视图" + id + "不存在");
		}
		JsonObject o = JsonParser.parseString(text.replace("${server}", r.base)).getAsJsonObject();
		o.addProperty("id", id);
		return text(JSON.split(";")[0], gson.toJson(o));
	}

	private Reply login(Req r) {
		String[] names = {r.q("user"), dec(r.q("user"))};
		String[] words = {r.q("password"), dec(r.q("password"))};
		Map<String, Object> u = user(names[0]) != null ? user(names[0]) : user(names[1]);
		if (u == null || !(words[0].equals(s(u, "password")) || words[1].equals(s(u, "password")))) {
			return json(map("authenticated", "0", "success", "false", "error", "用户名与密码不匹配"));
		}
		String id = s(u, "id");
		String device = r.q("deviceid");
		@SuppressWarnings("unchecked")
		List<String> devices = (List<String>) u.get("devices");
		if (devices != null && !devices.contains(device)) {
			String code = r.q("registercode");
			String key = id + "|" + device;
			if (code.isEmpty()) {
				if (s(u, "mobile").isEmpty()) {
					return json(map("authenticated", "4", "success", "false", "error", "用户手机不存在"));
				}
				String sent = String.format("%06d", random.nextInt(1000000));
				smsCodes.put(key, sent);
				addLog("sms", s(u, "mobile") + " " + sent);
				return json(map("authenticated", "2", "success", "false", "error", "验证码已发送"));
			}
			if (!code.equals(smsCodes.get(key))) {
				return json(map("authenticated", "3", "success", "false", "error", "短信验证码验证失败"));
			}
			smsCodes.remove(key);
			devices.add(device);
		}
		addLog("login", id + " " + device + " " + r.q("os") + " " + r.q("osver") + " " + r.q("model"));
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		for (String k : new String[] {"id", "uuid", "departmentId", "mobile", "sex", "post", "email", "virtualNum",
				"officeShort", "officeNum", "realName", "avatarid"}) {
			info.put(k, s(u, k));
		}
		info.put("name", id);
		info.put("organizeId", s(u, "departmentId"));
		info.put("departmentFullPath", orgPath(s(u, "departmentId")));
		return json(map("authenticated", "1", "success", "true", "error", "", "user", info));
	}

	private Reply changePassword(Req r) {
		Map<String, Object> u = find(users, "uuid", r.q("pendingUserUuid"));
		String oldPwd = dec2(r.q("oldPwd"));
		String newPwd = dec2(r.q("newPwd"));
		if (u == null) {
			return json(map("result", "false", "msg", "用户不存在"));
		}
		if (!oldPwd.equals(s(u, "password"))) {
			return json(map("result", "false", "msg", "原密码错误"));
		}
		if (newPwd.isEmpty() || !newPwd.equals(dec2(r.q("cfmPwd")))) {
			return json(map("result", "false", "msg", "两次输入的新密码不一致"));
		}
		u.put("password", newPwd);
		return json(map("result", "true", "msg", "密码修改成功"));
	}

	private Reply useLog(Req r) {
		try {
			JsonObject o = JsonParser.parseString(new String(r.body, StandardCharsets.UTF_8)).getAsJsonObject();
			String device = o.has("devicecode") ? o.get("devicecode").getAsString() : "";
			for (com.google.gson.JsonElement e : o.getAsJsonArray("data")) {
				JsonObject d = e.getAsJsonObject();
				addLog("appuselog", device + " " + str(d, "userid") + " " + str(d, "appid") + " " + str(d, "usetime"));
			}
			return json(map("success", "true"));
		} catch (RuntimeException e) {
			return fail("日志格式错误");
		}
	}

	private static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	private Reply version(Req r) {
		if (!"IF_GETSYSVERSION".equals(r.q("parserKey"))) {
			return fail("未知接口" + r.q("parserKey"));
		}
		String type = "";
		try {
			type = str(JsonParser.parseString(r.q("parserRemark")).getAsJsonObject(), "phoneType");
		} catch (RuntimeException e) {
			// no remark: no phone type
		}
		@SuppressWarnings("unchecked")
		Map<String, Object> v = (Map<String, Object>) versions.get(type);
		if (v == null) {
			return fail("没有" + type + "的版本信息");
		}
		return json(map("version", s(v, "version"), "downloadURL", fileUrl(r, s(v, "downloadURL")),
				"versionRemark", s(v, "versionRemark")));
	}

	// ------------------------------------------------------------------ home, lists, forms

	private Reply home(Req r) {
		Map<String, Object> u = user(r.q("userid"));
		if (u == null) {
			return fail("用户不存在");
		}
		String id = s(u, "id");
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> t : tiles) {
			String count = "";
			if ("todo".equals(s(t, "count"))) {
				count = String.valueOf(todo(id, "0").size());
			} else if ("unread".equals(s(t, "count"))) {
				int n = 0;
				for (Map<String, Object> d : kind("notice")) {
					n += list(d, "readBy").contains(id) ? 0 : 1;
				}
				count = String.valueOf(n);
			}
			data.add(map("title", s(t, "title"), "iconType", "0", "iconUrl", s(t, "iconUrl"), "hintCount", count,
					"action", "openRSView('" + s(t, "view") + "')"));
		}
		List<Map<String, Object>> banners = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : newest(kind("notice"))) {
			if (banners.size() < 3) {
				banners.add(map("id", s(d, "id"), "title", s(d, "title"), "iconUrl", fileUrl(r, "icons/notice.png"),
						"onClick", "openRSView('DOC_DETAIL')"));
			}
		}
		Map<String, Object> org = find(orgs, "uuid", s(u, "departmentId"));
		return json(map("success", "true", "error", "", "recordcount", String.valueOf(data.size()), "data", data,
				"listData", banners, "newsList", new ArrayList<Object>(),
				"userInfo", map("userName", s(u, "realName"), "userType", s(u, "post"), "userOther", org == null ? "" : s(org, "shortName"))));
	}

	/** Documents a user has to handle (state 0) or has handled (state 1). */
	private List<Map<String, Object>> todo(String userId, String state) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : kind("doc")) {
			if ("1".equals(state) ? list(d, "doneBy").contains(userId) : userId.equals(s(d, "handler"))) {
				out.add(d);
			}
		}
		return newest(out);
	}

	private Reply todoList(Req r) {
		Map<String, Object> u = user(r.q("userid"));
		if (u == null) {
			return json(map("success", "false", "error", "用户不存在", "data", new ArrayList<Object>()));
		}
		String id = s(u, "id");
		String state = "1".equals(r.q("state")) ? "1" : "0";
		List<Map<String, Object>> all = todo(id, state);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : page(all, r)) {
			rows.add(map("id", s(d, "id"), "title", s(d, "title"), "dept", s(d, "dept"), "time", s(d, "time"),
					"iconType", "0", "icon", "2".equals(s(d, "urgency")) ? "icon_supervision_1" : "icon_file_1",
					"unread", list(d, "readBy").contains(id) ? "0" : "1",
					"link", "0".equals(state) ? "openRSView('DOC_FORM')" : "openRSView('DOC_DETAIL')"));
		}
		return json(map("success", "true", "error", "", "recordcount", String.valueOf(all.size()), "data", rows,
				"records", map("todoCount", String.valueOf(todo(id, "0").size()), "doneCount", String.valueOf(todo(id, "1").size()))));
	}

	private Reply markRead(Req r) {
		Map<String, Object> d = find(documents, "id", itemId(dec2(r.q("id"))));
		Map<String, Object> u = user(dec2(r.q("userid")));
		if (d == null || u == null) {
			return fail("记录不存在");
		}
		if (!list(d, "readBy").contains(s(u, "id"))) {
			list(d, "readBy").add(s(u, "id"));
		}
		return ok("已标为已读");
	}

	/** A page of documents of the given kinds, searched by "where" in the field "type". */
	private Reply docList(Req r, List<String> kinds) {
		String userId = s(user(r.q("userid")), "id");
		String where = dec2(r.q("where")).trim();
		String field = r.q("type").isEmpty() ? "title" : r.q("type");
		List<Map<String, Object>> hits = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : newest(documents)) {
			if (kinds.contains(s(d, "kind")) && s(d, field).contains(where)) {
				hits.add(d);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : page(hits, r)) {
			rows.add(map("id", s(d, "id"), "title", s(d, "title"), "dept", s(d, "dept"), "time", s(d, "time"),
					"isRead", list(d, "readBy").contains(userId) ? "1" : "0", "iconType", "0",
					"icon", "notice".equals(s(d, "kind")) ? "icon_notice_1" : "icon_file_1",
					"link", "openRSView('DOC_DETAIL')"));
		}
		return json(map("success", "true", "error", "", "tips", hits.isEmpty() ? "没有找到相关记录" : "",
				"recordcount", String.valueOf(hits.size()), "data", rows));
	}

	private Reply deleteNotice(Req r) {
		Map<String, Object> d = find(documents, "id", itemId(dec2(r.q("id"))));
		if (d == null || !"notice".equals(s(d, "kind"))) {
			return fail("记录不存在");
		}
		documents.remove(d);
		return ok("删除成功");
	}

	private Reply docGet(Req r) {
		Map<String, Object> d = find(documents, "id", itemId(r.q("id")));
		if (d == null) {
			return json(map("success", "false", "error", "文件不存在"));
		}
		Map<String, Object> u = user(r.q("userid"));
		if (u != null && d.containsKey("readBy") && !list(d, "readBy").contains(s(u, "id"))) {
			list(d, "readBy").add(s(u, "id"));
		}
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		for (String k : new String[] {"id", "title", "dept", "time", "urgency", "deadline", "opinion", "body"}) {
			row.put(k, s(d, k));
		}
		if ("meeting".equals(s(d, "kind"))) {
			row.put("dept", s(d, "room"));
		}
		row.put("urgencyText", "2".equals(s(d, "urgency")) ? "紧急" : "普通");
		row.put("page", r.base + "/rsmas2/app/page?doc=" + s(d, "id"));
		List<Map<String, Object>> files = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : HttpStandIn.<Map<String, Object>>list(d, "attachments")) {
			String path = s(a, "path");
			boolean image = path.matches("(?i).*\\.(png|jpe?g|gif)$");
			byte[] bytes = bytes(path);
			files.add(map("fileName", s(a, "fileName"),
					"fileUrl", image ? r.base + "/rsmas2/app/pics?doc=" + s(d, "id") : fileUrl(r, path),
					"fileSize", bytes == null ? "0KB" : ((bytes.length + 1023) / 1024) + "KB", "downloadType", image ? "1" : "0"));
		}
		row.put("attachments", files);
		List<Map<String, Object>> flow = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : HttpStandIn.<Map<String, Object>>list(d, "workflow")) {
			flow.add(map("state", s(w, "state"), "activityProcessorName", s(w, "name"),
					"activityDateTime", s(w, "time"), "activityOpinion", s(w, "opinion")));
		}
		if (!s(d, "handler").isEmpty()) {
			flow.add(map("state", "2", "activityProcessorName", s(user(s(d, "handler")), "realName") + "（待办）",
					"activityDateTime", "", "activityOpinion", ""));
		}
		row.put("workflowchart", flow);
		return json(map("success", "true", "error", "", "recordcount", "1", "data", Collections.singletonList(row)));
	}

	/** Hands a document on to the person picked for it: "personCode=names&&&codes&prjdtUuid=id". */
	private Reply docAssign(Req r) {
		Matcher m = Pattern.compile("personCode=[^&]*&&&([^&@]*)[^&]*&prjdtUuid=([^&]*)").matcher(dec(r.rawQuery));
		Map<String, Object> d = m.find() ? find(documents, "id", m.group(2)) : null;
		if (d == null || user(m.group(1)) == null) {
			return fail("参数错误");
		}
		d.put("handler", m.group(1));
		addLog("assign", m.group(2) + " " + m.group(1));
		return ok("已转办");
	}

	private Reply docSubmit(Req r) {
		Map<String, Object> d = find(documents, "id", itemId(dec2(r.q("id"))));
		Map<String, Object> u = user(dec2(r.q("userid")));
		if (d == null || !"doc".equals(s(d, "kind"))) {
			return fail("文件不存在");
		}
		if (u == null || !s(u, "id").equals(s(d, "handler"))) {
			return fail("该文件不在您的待办中");
		}
		String opinion = dec2(r.q("opinion")).trim();
		if (opinion.isEmpty()) {
			return fail("办理意见不能为空");
		}
		String next = dec2(r.q("next"));
		Map<String, Object> nextUser = null;
		if (next.contains("&&&")) {
			for (String code : next.substring(next.indexOf("&&&") + 3).split("[@;,；]")) {
				nextUser = nextUser != null ? nextUser : user(code.trim());
			}
		}
		if (!next.isEmpty() && nextUser == null) {
			return fail("下一步办理人不存在");
		}
		List<Map<String, Object>> added = new ArrayList<Map<String, Object>>();
		for (String f : dec2(r.q("files")).split("@@@")) {
			if (!f.trim().isEmpty()) {
				if (bytes(f.trim()) == null) {
					return fail("附件" + f + "未上传");
				}
				added.add(map("fileName", f.substring(f.lastIndexOf('/') + 1).trim(), "path", trimSlashes(f.trim())));
			}
		}
		list(d, "attachments").addAll(added);
		d.put("opinion", opinion);
		if (!dec2(r.q("urgency")).isEmpty()) {
			d.put("urgency", dec2(r.q("urgency")));
		}
		if (!dec2(r.q("deadline")).isEmpty()) {
			d.put("deadline", dec2(r.q("deadline")));
		}
		String agree = dec2(r.q("agree"));
		list(d, "workflow").add(map("state", "4", "name", s(u, "realName") + ("0".equals(agree) ? "（不同意）" : "（办理）"),
				"time", now("yyyy-MM-dd HH:mm"), "opinion", opinion));
		if (!list(d, "doneBy").contains(s(u, "id"))) {
			list(d, "doneBy").add(s(u, "id"));
		}
		d.put("handler", nextUser == null ? "" : s(nextUser, "id"));
		if (nextUser != null) {
			list(d, "readBy").remove(s(nextUser, "id"));
		}
		return ok("提交成功");
	}

	private Reply pictures(Req r) {
		Map<String, Object> d = find(documents, "id", itemId(r.q("doc")));
		if (d == null) {
			return fail("文件不存在");
		}
		List<Map<String, Object>> pics = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : HttpStandIn.<Map<String, Object>>list(d, "attachments")) {
			if (s(a, "path").matches("(?i).*\\.(png|jpe?g|gif)$")) {
				pics.add(map("p" + (pics.size() + 1), fileUrl(r, s(a, "path"))));
			}
		}
		return json(map("success", "true", "records", gson.toJson(map("list", pics))));
	}

	private Reply page(Req r) {
		Map<String, Object> d = find(documents, "id", itemId(r.q("doc")));
		if (d == null) {
			return text("text/plain", "文件不存在");
		}
		return text("text/html", "<html><head><meta charset=\"UTF-8\"></head><body><h3>" + esc(s(d, "title")) + "</h3><p>"
				+ esc(s(d, "dept") + s(d, "room") + " " + s(d, "time")) + "</p><p>" + esc(s(d, "body")) + "</p></body></html>");
	}

	private Reply meetings() {
		Map<String, List<Map<String, Object>>> rooms = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> d : kind("meeting")) {
			if (!rooms.containsKey(s(d, "room"))) {
				rooms.put(s(d, "room"), new ArrayList<Map<String, Object>>());
			}
			rooms.get(s(d, "room")).add(map("id", s(d, "id"), "time", s(d, "time"), "title", s(d, "title"),
					"color", s(d, "color"), "size", "16"));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : rooms.entrySet()) {
			rows.add(map("id", e.getKey(), "room", e.getKey(), "meetingBook", e.getValue()));
		}
		return json(map("success", "true", "recordcount", String.valueOf(rows.size()), "data", rows));
	}

	private Reply appList(Req r) {
		Map<String, Object> u = user(r.q("userid"));
		if (u == null) {
			return json(map("success", "false", "error", "用户不存在", "data", new ArrayList<Object>()));
		}
		List<String> mine = installed(s(u, "id"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : apps) {
			boolean has = mine.contains(s(a, "id"));
			String done = r.base + "/rsmas2/app/appdone?app=" + s(a, "id") + "&act=" + (has ? "delete" : "add") + "&user=" + s(u, "id");
			rows.add(map("id", s(a, "id"), "name", s(a, "name"), "desc", s(a, "desc"), "iconType", "1",
					"icon", fileUrl(r, s(a, "icon")),
					"op", (has ? "deleteAPP('" : "addAPP('") + fileUrl(r, s(a, "apk")) + "','x','" + done
							+ "','packageName=" + s(a, "packageName") + "')"));
		}
		return json(map("success", "true", "recordcount", String.valueOf(rows.size()), "data", rows));
	}

	private List<String> installed(String userId) {
		if (!installed.containsKey(userId)) {
			installed.put(userId, new ArrayList<String>());
		}
		return installed.get(userId);
	}

	private Reply appDone(Req r) {
		Map<String, Object> u = user(r.q("user"));
		if (u == null || find(apps, "id", r.q("app")) == null) {
			return fail("应用不存在");
		}
		List<String> mine = installed(s(u, "id"));
		mine.remove(r.q("app"));
		if ("add".equals(r.q("act"))) {
			mine.add(r.q("app"));
		}
		addLog("app", s(u, "id") + " " + r.q("act") + " " + r.q("app"));
		return ok("");
	}

	private Reply gpsPoints(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> pt : points) {
			String id = s(pt, "id");
			rows.add(map("id", id, "name", s(pt, "name"), "lng", s(pt, "lng"), "lat", s(pt, "lat"),
					"menu", "签到@@@actionServer('sign','" + r.base + "/rsmas2/app/gps/sign','point=" + id + "','userid=[app.userId]')"
							+ "&&&记录@@@openWebView('签到记录','" + r.base + "/rsmas2/app/gps/info?point=" + id + "')"));
		}
		return json(map("success", "true", "recordcount", String.valueOf(rows.size()), "data", rows));
	}

	private Reply gpsSign(Req r) {
		Map<String, Object> pt = find(points, "id", itemId(dec2(r.q("point"))));
		Map<String, Object> u = user(dec2(r.q("userid")));
		if (pt == null || u == null) {
			return fail("签到地点或用户不存在");
		}
		addLog("gps", s(pt, "id") + " " + s(u, "id") + " " + now("yyyy-MM-dd HH:mm:ss"));
		return ok(s(u, "realName") + "在" + s(pt, "name") + "签到成功");
	}

	private Reply gpsInfo(Req r) {
		Map<String, Object> pt = find(points, "id", r.q("point"));
		if (pt == null) {
			return text("text/plain", "签到地点不存在");
		}
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><h3>" + esc(s(pt, "name")) + "</h3><ul>");
		for (String line : log("gps")) {
			String[] f = line.split(" ", 3);
			if (f[0].equals(s(pt, "id"))) {
				sb.append("<li>").append(esc(s(user(f[1]), "realName") + " " + f[2])).append("</li>");
			}
		}
		return text("text/html", sb.append("</ul></body></html>").toString());
	}

	private Map<String, Object> tableItem(Req r, Map<String, Object> d) {
		return map("id", s(d, "id"), "pic", fileUrl(r, "icons/notice.png"), "name", s(d, "title"),
				"views", String.valueOf(list(d, "readBy").size()), "time", s(d, "time"));
	}

	private Reply tableList(Req r) {
		Map<String, List<Map<String, Object>>> byDept = new LinkedHashMap<String, List<Map<String, Object>>>();
		for (Map<String, Object> d : newest(kind("notice"))) {
			if (!byDept.containsKey(s(d, "dept"))) {
				byDept.put(s(d, "dept"), new ArrayList<Map<String, Object>>());
			}
			byDept.get(s(d, "dept")).add(tableItem(r, d));
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, List<Map<String, Object>>> e : byDept.entrySet()) {
			rows.add(map("group", e.getKey(), "more", "更多", "goodVoice", e.getValue()));
		}
		return json(map("success", "true", "data", rows));
	}

	private Reply tableMore(Req r) {
		String group = dec2(r.q("group"));
		String search = dec2(r.q("search")).trim();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : newest(kind("notice"))) {
			if ((group.isEmpty() || group.equals(s(d, "dept"))) && s(d, "title").contains(search)) {
				rows.add(tableItem(r, d));
			}
		}
		return json(map("success", "true", "recordcount", String.valueOf(rows.size()), "data", rows));
	}

	// ------------------------------------------------------------------ org tree and persons

	private List<Map<String, Object>> childOrgs(String parent) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : orgs) {
			if (parent.equals(s(o, "parent"))) {
				out.add(o);
			}
		}
		return out;
	}

	private List<Map<String, Object>> members(String orgUuid) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : users) {
			if (orgUuid.equals(s(u, "departmentId"))) {
				out.add(u);
			}
		}
		return out;
	}

	private String orgPath(String orgUuid) {
		Map<String, Object> o = find(orgs, "uuid", orgUuid);
		if (o == null) {
			return "";
		}
		String up = orgPath(s(o, "parent"));
		return up.isEmpty() ? s(o, "shortName") : up + "/" + s(o, "shortName");
	}

	private Map<String, Object> orgNode(Map<String, Object> o) {
		return map("cmmNodeType", "O", "uuid", s(o, "uuid"), "crorgUuid", s(o, "uuid"), "crorgShortName", s(o, "shortName"),
				"crorgFullName", s(o, "fullName"), "crorgLevelCode", s(o, "levelCode"), "crorgParentUuid", s(o, "parent"),
				"crorgType", "1", "crorgNum", String.valueOf(members(s(o, "uuid")).size()));
	}

	private Map<String, Object> personNode(Map<String, Object> u) {
		Map<String, Object> o = find(orgs, "uuid", s(u, "departmentId"));
		return map("cmmNodeType", "U", "uuid", s(u, "uuid"), "cractUuid", s(u, "uuid"), "cractCode", s(u, "id"),
				"cractName", s(u, "realName"), "cractPost", s(u, "post"), "cractMobile", s(u, "mobile"),
				"cractEmail", s(u, "email"), "cractVirtualNum", s(u, "virtualNum"), "cractOfficeNum", s(u, "officeNum"),
				"cractOfficeShort", s(u, "officeShort"), "cractSex", s(u, "sex"),
				"cractdepartment", o == null ? "" : s(o, "shortName"), "cractCrorgUuid", s(u, "departmentId"),
				"relevanceOrgPath", orgPath(s(u, "departmentId")));
	}

	/** The phone-book service: children of parentUuid, or persons and orgs matching text. */
	private Reply orgChildren(Req r) {
		String text = dec2(r.q("text")).trim();
		String parent = dec2(r.q("parentUuid")).trim();
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		if (!text.isEmpty()) {
			for (Map<String, Object> o : orgs) {
				if (s(o, "shortName").contains(text) || s(o, "fullName").contains(text)) {
					rows.add(orgNode(o));
				}
			}
			for (Map<String, Object> u : users) {
				if (s(u, "realName").contains(text) || s(u, "id").contains(text.toLowerCase()) || s(u, "mobile").contains(text)) {
					rows.add(personNode(u));
				}
			}
		} else {
			for (Map<String, Object> o : childOrgs(parent)) {
				rows.add(orgNode(o));
			}
			for (Map<String, Object> u : members(parent)) {
				rows.add(personNode(u));
			}
		}
		int start = toInt(r.q("page.start"), 0);
		int limit = toInt(r.q("page.limit"), 150);
		return json(rows.subList(Math.min(start, rows.size()), Math.min(start + limit, rows.size())));
	}

	private Reply personRecord(Req r) {
		String uuid = r.q("cractUuid");
		Map<String, Object> u = find(users, "uuid", uuid.substring(uuid.lastIndexOf('=') + 1));
		if (u == null) {
			return json(map("success", "false", "actionErrors", "人员不存在"));
		}
		return json(map("success", "true", "records", personNode(u)));
	}

	private Reply pbkList(Req r) {
		String parent = "ROOT".equals(r.q("parent")) ? "" : itemId(r.q("parent"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> o : childOrgs(parent)) {
			rows.add(map("type", "10000", "uuid", s(o, "uuid"), "name", s(o, "shortName"), "phone", "", "single", "1", "checkable", "false"));
		}
		for (Map<String, Object> u : members(parent)) {
			rows.add(map("type", "U", "uuid", s(u, "uuid"), "name", s(u, "realName"), "phone", s(u, "mobile"), "single", "1", "checkable", "false",
					"icon", "icon_pk_call", "iconType", "0"));
		}
		return json(rows);
	}

	private Reply pbkPerson(Req r) {
		Map<String, Object> u = find(users, "uuid", itemId(r.q("uuid")));
		if (u == null) {
			return json(map("success", "false", "error", "人员不存在"));
		}
		Map<String, Object> o = find(orgs, "uuid", s(u, "departmentId"));
		return json(map("success", "true", "data", Collections.singletonList(map("uuid", s(u, "uuid"), "code", s(u, "id"),
				"name", s(u, "realName"), "post", s(u, "post"), "dept", o == null ? "" : s(o, "shortName"),
				"mobile", s(u, "mobile"), "officeNum", s(u, "officeNum"), "email", s(u, "email")))));
	}

	private Reply addressList(Req r) {
		String org = itemId(r.q("org"));
		List<Map<String, Object>> all = org.isEmpty() ? users : members(org);
		int size = Math.max(1, toInt(r.q("pageSize"), 50));
		int from = (Math.max(1, toInt(r.q("pageNo"), 1)) - 1) * size;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))) {
			rows.add(map("uuid", s(u, "uuid"), "code", s(u, "id"), "name", s(u, "realName"), "mobile", s(u, "mobile"), "post", s(u, "post")));
		}
		return json(rows);
	}

	// ------------------------------------------------------------------ uploads and files

	private Reply upload(Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.contentType);
		if (!bm.find()) {
			return new Reply(500, "text/plain; charset=UTF-8", "not multipart".getBytes(StandardCharsets.UTF_8));
		}
		byte[] sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		String savePath = null;
		byte[] content = null;
		int at = indexOf(r.body, sep, 0);
		while (at >= 0) {
			int headStart = at + sep.length + 2;
			int headEnd = indexOf(r.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
			int next = indexOf(r.body, ("\r\n" + new String(sep, StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1), headStart);
			if (headEnd < 0 || next < 0 || headEnd > next) {
				break;
			}
			String head = new String(r.body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
			byte[] part = Arrays.copyOfRange(r.body, headEnd + 4, Math.max(next, headEnd + 4));
			Matcher nm = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(head);
			String name = nm.find() ? nm.group(1) : "";
			if (name.equals("savePath")) {
				savePath = new String(Arrays.copyOfRange(r.body, headEnd + 4, next), StandardCharsets.UTF_8).trim();
			} else if (head.contains("filename=")) {
				content = part;
			}
			at = next + 2;
		}
		if (savePath == null || content == null || trimSlashes(savePath).isEmpty()) {
			return new Reply(500, "text/plain; charset=UTF-8", "savePath or file missing".getBytes(StandardCharsets.UTF_8));
		}
		uploads.put(trimSlashes(savePath), content);
		addLog("upload", trimSlashes(savePath) + " " + content.length);
		return ok("上传成功");
	}

	private static int indexOf(byte[] data, byte[] pat, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (data[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** An uploaded file, or a file of the data folder, by its path; null if there is none. */
	private byte[] bytes(String path) {
		path = trimSlashes(path);
		if (uploads.containsKey(path)) {
			return uploads.get(path);
		}
		try {
			File f = new File(filesDir, path).getCanonicalFile();
			if (f.isFile() && f.getPath().startsWith(filesDir.getCanonicalPath() + File.separator)) {
				return Files.readAllBytes(f.toPath());
			}
		} catch (IOException e) {
			// not readable: no such file
		}
		return null;
	}

	/** The address of a file of the stand-in, each path segment %-escaped. */
	private static String fileUrl(Req r, String path) {
		StringBuilder sb = new StringBuilder(r.base).append("/files");
		for (String seg : trimSlashes(path).split("/")) {
			try {
				sb.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalStateException(e);
			}
		}
		return sb.toString();
	}

	private Reply file(String path) {
		path = trimSlashes(path);
		if (path.startsWith("ftp/groupfiles/")) {
			// the client drops the extension of a group file's path
			String rest = path.substring("ftp/groupfiles/".length());
			for (Map<String, Object> g : groupFiles) {
				String fp = s(g, "filepath");
				if (fp.equals(rest) || (fp.contains(".") && fp.substring(0, fp.lastIndexOf('.')).equals(rest))) {
					g.put("donwloadcount", String.valueOf(toInt(s(g, "donwloadcount"), 0) + 1));
					path = "groupfiles/" + fp;
					break;
				}
			}
		}
		byte[] b = bytes(path);
		if (b == null) {
			return new Reply(404, "text/plain; charset=UTF-8", ("没有文件 " + path).getBytes(StandardCharsets.UTF_8));
		}
		String type = "application/octet-stream";
		if (path.matches("(?i).*\\.png$")) {
			type = "image/png";
		} else if (path.matches("(?i).*\\.jpe?g$")) {
			type = "image/jpeg";
		} else if (path.matches("(?i).*\\.txt$")) {
			type = "text/plain; charset=UTF-8";
		}
		return new Reply(200, type, b);
	}

	// ------------------------------------------------------------------ chat plugins

	/** A chat id without its domain or resource, e.g. "Bob@gsqzf/lkmobile" gives "bob". */
	private static String chatId(String id) {
		int at = id.indexOf('@');
		return (at < 0 ? id : id.substring(0, at)).trim().toLowerCase();
	}

	private List<Map<String, Object>> memberList(String ids, String managers) {
		List<String> admins = new ArrayList<String>();
		for (String m : managers.split("[$|,]")) {
			admins.add(chatId(m));
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<String> seen = new ArrayList<String>();
		for (String m : (ids + "$" + managers).split("[$|,]")) {
			String id = chatId(m);
			if (!id.isEmpty() && !seen.contains(id)) {
				seen.add(id);
				out.add(map("id", id, "type", admins.contains(id) ? "1" : "0"));
			}
		}
		return out;
	}

	private Reply groupPlugin(Req r) {
		String act = r.q("act");
		String gid = chatId(r.q("groupid"));
		Map<String, Object> g = find(groups, "id", gid);
		if ("getGroupsAndUsers".equals(act)) {
			String owner = chatId(r.q("owner"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> grp : groups) {
				if (groupMembers(s(grp, "id")).contains(owner)) {
					List<Map<String, Object>> ms = new ArrayList<Map<String, Object>>();
					for (Map<String, Object> m : HttpStandIn.<Map<String, Object>>list(grp, "members")) {
						Map<String, Object> u = user(s(m, "id"));
						ms.add(map("id", s(m, "id"), "name", u == null ? s(m, "id") : s(u, "realName"), "type", s(m, "type"),
								"avatarid", s(u, "avatarid")));
					}
					out.add(map("id", s(grp, "id"), "name", s(grp, "name"), "desc", s(grp, "desc"), "members", ms));
				}
			}
			return json(map("groups", out));
		} else if ("createGroup".equals(act)) {
			if (gid.isEmpty() || g != null) {
				return fail("群组已存在或群组编号为空");
			}
			String name = dec2(r.q("groupname")).trim();
			groups.add(map("id", gid, "name", name, "desc", name, "members", memberList(r.q("members"), r.q("managers"))));
			return json(map("success", "true"));
		} else if ("updateGroup".equals(act)) {
			if (g == null) {
				return fail("群组不存在");
			}
			if (!dec2(r.q("groupname")).trim().isEmpty()) {
				g.put("name", dec2(r.q("groupname")).trim());
			}
			g.put("members", memberList(r.q("members"), r.q("managers")));
			return json(map("success", "true"));
		} else if ("deleteGroup".equals(act)) {
			if (g == null) {
				return fail("群组不存在");
			}
			groups.remove(g);
			return json(map("success", "true"));
		} else if ("listFile".equals(act)) {
			String query = dec2(r.q("query"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : groupFiles) {
				if (gid.equals(s(f, "groupid")) && s(f, "filename").contains(query)) {
					rows.add(groupFileRow(f));
				}
			}
			sortFiles(rows, r.q("orderby"), "filepublishtime");
			return json(page(rows, r));
		}
		return fail("未知操作" + act);
	}

	private Map<String, Object> groupFileRow(Map<String, Object> f) {
		byte[] b = bytes("groupfiles/" + s(f, "filepath"));
		Map<String, Object> owner = user(s(f, "owner"));
		String name = s(f, "filename");
		return map("id", s(f, "fileid"), "fileid", s(f, "fileid"), "groupid", s(f, "groupid"), "filename", name,
				"filepath", s(f, "filepath"), "filesiez", String.valueOf(b == null ? 0 : (b.length + 1023) / 1024),
				"filetype", name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "",
				"filepublishtime", s(f, "filepublishtime"), "owner", owner == null ? s(f, "owner") : s(owner, "realName"),
				"ownerjid", s(f, "owner") + "@gsqzf", "fileversion", "1", "fileactive", "1", "filedelete", "0",
				"donwloadcount", f.containsKey("donwloadcount") ? s(f, "donwloadcount") : "0");
	}

	private static void sortFiles(List<Map<String, Object>> rows, String orderBy, final String timeKey) {
		final String key = "FILESIZE".equals(orderBy) ? "filesiez" : "FILENAME".equals(orderBy) ? "filename" : timeKey;
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				if (key.equals("filesiez")) {
					return toInt(s(b, key), 0) - toInt(s(a, key), 0);
				}
				return key.equals("filename") ? s(a, key).compareTo(s(b, key)) : s(b, key).compareTo(s(a, key));
			}
		});
	}

	private Reply favoritePlugin(Req r) {
		String act = r.q("act");
		if (act.contains("getFavoriteFiles")) {
			String owner = chatId(r.q("owner"));
			String query = dec2(r.q("query"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : favorites) {
				if (owner.equals(s(f, "owner")) && s(f, "filename").contains(query)) {
					String url = s(f, "fileurl");
					byte[] b = url.startsWith("http") ? null : bytes(url);
					rows.add(map("id", s(f, "fileid"), "fileid", s(f, "fileid"), "filename", s(f, "filename"),
							"filesiez", f.containsKey("filesize") ? s(f, "filesize") : String.valueOf(b == null ? 0 : (b.length + 1023) / 1024),
							"filetype", s(f, "filetype"), "fileurl", url.startsWith("http") ? url : fileUrl(r, url),
							"owner", owner, "recvtime", s(f, "recvtime"), "sender", s(f, "sender"),
							"sendername", s(f, "sendername"), "submittime", s(f, "recvtime")));
				}
			}
			sortFiles(rows, r.q("orderby"), "recvtime");
			return json(map("data", page(rows, r)));
		} else if (act.equals("addFavoriteFile")) {
			String owner = chatId(r.q("owner"));
			if (owner.isEmpty() || r.q("fileid").isEmpty()) {
				return fail("收藏参数不全");
			}
			for (Map<String, Object> f : favorites) {
				if (owner.equals(s(f, "owner")) && r.q("fileid").equals(s(f, "fileid"))) {
					return json(map("success", "true"));
				}
			}
			Map<String, Object> f = new LinkedHashMap<String, Object>();
			for (String k : new String[] {"fileid", "filename", "filetype", "fileurl", "filesize", "sender", "sendername", "recvtime"}) {
				f.put(k, dec2(r.q(k)));
			}
			f.put("owner", owner);
			favorites.add(f);
			return json(map("success", "true"));
		} else if (act.equals("deleteFavoriteFile")) {
			Map<String, Object> f = find(favorites, "fileid", r.q("fileid"));
			if (f == null) {
				return fail("收藏文件不存在");
			}
			favorites.remove(f);
			return json(map("success", "true"));
		}
		return fail("未知操作" + act);
	}

	/** Recent conversations (no act), one conversation as XML (msglist), or a read receipt. */
	private Reply historyPlugin(Req r) {
		String act = r.q("act");
		String owner = chatId(r.q("owner"));
		String peer = chatId(r.q("to"));
		if (act.isEmpty()) {
			Map<String, Map<String, Object>> last = new LinkedHashMap<String, Map<String, Object>>();
			Map<String, Integer> unread = new HashMap<String, Integer>();
			for (Map<String, Object> m : messages) {
				String other = mine(m, owner);
				if (other != null) {
					last.put(other, m);
					boolean toMe = owner.equals(s(m, "to")) && !"1".equals(s(m, "read"));
					unread.put(other, (unread.containsKey(other) ? unread.get(other) : 0) + (toMe ? 1 : 0));
				}
			}
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map.Entry<String, Map<String, Object>> e : last.entrySet()) {
				Map<String, Object> g = find(groups, "id", e.getKey());
				Map<String, Object> u = user(e.getKey());
				rows.add(map("id", e.getKey(), "type", g != null ? "1" : "0",
						"name", g != null ? s(g, "name") : u != null ? s(u, "realName") : e.getKey(), "isonline", "0",
						"lasttime", s(e.getValue(), "time"), "lastmsg", s(e.getValue(), "body"),
						"avatarid", s(u, "avatarid"), "unreadcount", String.valueOf(unread.get(e.getKey()))));
			}
			Collections.reverse(rows);
			return json(map("data", rows));
		} else if (act.equals("msglist")) {
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><messages>");
			for (Map<String, Object> m : messages) {
				if (peer.equals(mine(m, owner))) {
					String to = s(m, "to") + (find(groups, "id", s(m, "to")) != null ? GROUP_DOMAIN : "@gsqzf");
					Map<String, Object> u = user(s(m, "from"));
					sb.append("<message id=\"").append(esc(s(m, "id"))).append("\" to=\"").append(esc(to))
							.append("\" from=\"").append(esc(s(m, "from"))).append("@gsqzf/lkmobile\" type=\"chat\"><body>")
							.append(esc(s(m, "body"))).append("</body><fromid>").append(esc(s(m, "from")))
							.append("</fromid><fromname>").append(esc(u == null ? s(m, "from") : s(u, "realName")))
							.append("</fromname><sendtime>").append(esc(s(m, "time"))).append("</sendtime></message>");
				}
			}
			return text("text/xml", sb.append("</messages>").toString());
		} else if (act.equals("msgrecvreceipt")) {
			for (Map<String, Object> m : messages) {
				if (owner.equals(s(m, "to")) && peer.equals(s(m, "from"))) {
					m.put("read", "1");
				}
			}
			return json(map("success", "true"));
		}
		return fail("未知操作" + act);
	}

	/** The other side of a message the owner takes part in (a group counts for its members), else null. */
	private String mine(Map<String, Object> m, String owner) {
		if (find(groups, "id", s(m, "to")) != null) {
			return groupMembers(s(m, "to")).contains(owner) ? s(m, "to") : null;
		}
		if (owner.equals(s(m, "from"))) {
			return s(m, "to");
		}
		return owner.equals(s(m, "to")) ? s(m, "from") : null;
	}

	private Reply avatarPlugin(Req r) {
		Map<String, Object> u = user(chatId(r.q("owner")));
		if (!"setAvatar".equals(r.q("act")) || u == null) {
			return fail("用户不存在或未知操作");
		}
		String id = trimSlashes(dec2(r.q("avatarid")));
		if (id.toLowerCase().endsWith(".jpg")) {
			id = id.substring(0, id.length() - 4);
		}
		if (bytes(id + ".jpg") == null) {
			return fail("头像文件未上传");
		}
		u.put("avatarid", id);
		return json(map("success", "true", "data", Collections.singletonList(map("avatarid", id))));
	}

	// ------------------------------------------------------------------ helpers

	private void addLog(String name, String line) {
		if (!logs.containsKey(name)) {
			logs.put(name, new ArrayList<String>());
		}
		logs.get(name).add(line);
	}

	private Map<String, Object> user(String idOrUuid) {
		String id = itemId(idOrUuid).trim();
		Map<String, Object> u = find(users, "id", chatId(id));
		return u != null ? u : find(users, "uuid", id);
	}

	private List<Map<String, Object>> kind(String kind) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> d : documents) {
			if (kind.equals(s(d, "kind"))) {
				out.add(d);
			}
		}
		return out;
	}

	private static List<Map<String, Object>> newest(List<Map<String, Object>> in) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(in);
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return s(b, "time").compareTo(s(a, "time"));
			}
		});
		return out;
	}

	/** One page of rows: page (from 1) and count, or pagestart and pageend (rows from 1). */
	private static <T> List<T> page(List<T> rows, Req r) {
		int from = 0;
		int to = rows.size();
		if (!r.q("pagestart").isEmpty()) {
			from = toInt(r.q("pagestart"), 1) - 1;
			to = toInt(r.q("pageend"), rows.size());
		} else if (!r.q("count").isEmpty()) {
			int count = Math.max(1, toInt(r.q("count"), rows.size()));
			from = (Math.max(1, toInt(r.q("page"), 1)) - 1) * count;
			to = from + count;
		}
		from = Math.max(0, Math.min(from, rows.size()));
		return new ArrayList<T>(rows.subList(from, Math.max(from, Math.min(to, rows.size()))));
	}

	private static Map<String, Object> find(List<Map<String, Object>> in, String key, String value) {
		for (Map<String, Object> m : in) {
			if (value != null && value.equals(s(m, key))) {
				return m;
			}
		}
		return null;
	}

	private static String s(Map<String, Object> m, String k) {
		Object v = m == null ? null : m.get(k);
		return v == null ? "" : String.valueOf(v);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> list(Map<String, Object> m, String k) {
		if (!(m.get(k) instanceof List)) {
			m.put(k, new ArrayList<Object>());
		}
		return (List<T>) m.get(k);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** An id as the client sends it: "[D42]" and "D42" are the same. */
	private static String itemId(String s) {
		return s.replace("[", "").replace("]", "");
	}

	private static String trimSlashes(String s) {
		int i = 0;
		while (i < s.length() && (s.charAt(i) == '/' || s.charAt(i) == '\\')) {
			i++;
		}
		return s.substring(i).replace('\\', '/');
	}

	private static int toInt(String s, int dflt) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return dflt;
		}
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
