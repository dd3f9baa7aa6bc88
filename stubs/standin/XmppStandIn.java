/*
 * Stand-in for the chat (XMPP) server that the chat module (com.lorvinia, Smack 3) logs in to.
 * Plain TCP, no TLS. Users and their password come from a data file (data/xmpp-users.txt:
 * "id<TAB>password<TAB>display name" a line); group members come from the HTTP stand-in
 * through Groups. It routes type=chat messages between users, keeps them for a user who is
 * offline until that user logs in, and sends a message to <group>@linktimegroup.gsqzf on to
 * each member of the group. A second login with the same resource closes the first with a
 * conflict stream error.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class XmppStandIn {

	/** The XMPP domain the client uses (TCHttpUrlUtil.ServerYUMING). */
	public static final String DOMAIN = "gsqzf";
	/** The group service (JsonUtile, ChatService: "linktimegroup." + domain). */
	public static final String GROUP_DOMAIN = "linktimegroup." + DOMAIN;
	static final String MSG_NS = "linktime:x:msg";
	/**
	 * The client adds its chat listener only after login returns (ChatService:117-140), so
	 * messages kept for it go out this long after its first presence.
	 */
	static final long HELD_DELAY_MS = 1000;

	/** Members of a group, as bare user ids; the lead joins this to HttpStandIn.groupMembers. */
	public interface Groups {
		List<String> members(String groupId);
	}

	private final ServerSocket server;
	private final Groups groups;
	/** user id -> { password, display name } */
	private final Map<String, String[]> users = new HashMap<String, String[]>();
	/** user id -> the session that receives its messages (available) */
	private final Map<String, XmppSession> online = new HashMap<String, XmppSession>();
	/** user id -> messages kept while it is offline */
	private final Map<String, List<XmppElement>> held = new HashMap<String, List<XmppElement>>();
	private final List<XmppSession> sessions = new ArrayList<XmppSession>();
	final Timer timer = new Timer("xmpp-standin-timer", true);
	private int ids;

	private XmppStandIn(ServerSocket server, File usersFile, Groups groups) throws IOException {
		this.server = server;
		this.groups = groups;
		BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(usersFile), "UTF-8"));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				String[] f = line.split("\t");
				if (f.length >= 2 && !line.startsWith("#")) {
					users.put(f[0].trim().toLowerCase(), new String[] { f[1].trim(), f.length > 2 ? f[2].trim() : f[0].trim() });
				}
			}
		} finally {
			in.close();
		}
	}

	/** Starts the server on 127.0.0.1:port (0 = any free port). */
	public static XmppStandIn start(int port, File usersFile, Groups groups) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		final XmppStandIn x = new XmppStandIn(ss, usersFile, groups);
		Thread t = new Thread(new Runnable() {
			public void run() {
				x.acceptLoop();
			}
		}, "xmpp-standin-accept");
		t.setDaemon(true);
		t.start();
		return x;
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
		List<XmppSession> all;
		synchronized (this) {
			all = new ArrayList<XmppSession>(sessions);
		}
		for (XmppSession s : all) {
			s.close();
		}
		timer.cancel();
	}

	/** Closes the session that bound this full JID. */
	public synchronized void close(String jid) {
		for (XmppSession s : new ArrayList<XmppSession>(sessions)) {
			if (jid != null && jid.equals(s.jid)) {
				s.close();
			}
		}
	}

	private void acceptLoop() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				XmppSession session = new XmppSession(this, s);
				synchronized (this) {
					sessions.add(session);
				}
				Thread t = new Thread(session, "xmpp-standin-" + s.getPort());
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** The user id (local part, lower case) for a SASL name given with or without "@gsqzf", if the password fits. */
	synchronized String authenticate(String name, String password) {
		String id = local(name);
		String[] u = users.get(id);
		return u != null && u[0].equals(password) ? id : null;
	}

	synchronized String nextId() {
		return "standin-" + (++ids);
	}

	/** The session sent its first presence: hand it what was kept, then route to it directly. */
	void available(final XmppSession s) {
		timer.schedule(new TimerTask() {
			public void run() {
				synchronized (XmppStandIn.this) {
					if (s.isClosed()) {
						return;
					}
					List<XmppElement> list = held.remove(s.user);
					if (list != null) {
						for (XmppElement m : list) {
							s.send(m.toXML(XmppSession.CLIENT_NS));
						}
					}
					online.put(s.user, s);
				}
			}
		}, HELD_DELAY_MS);
	}

	/**
	 * A session bound the full JID of another one (the same user logged in elsewhere): the older
	 * session gets a conflict stream error and is closed.
	 */
	void bound(XmppSession s) {
		List<XmppSession> older = new ArrayList<XmppSession>();
		synchronized (this) {
			for (XmppSession o : sessions) {
				if (o != s && s.jid.equals(o.jid)) {
					older.add(o);
				}
			}
		}
		for (XmppSession o : older) {
			o.send("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error></stream:stream>");
			o.close();
		}
	}

	synchronized void closed(XmppSession s) {
		sessions.remove(s);
		if (s.user != null && online.get(s.user) == s) {
			online.remove(s.user);
		}
	}

	/**
	 * A message from a logged-in session. Returns an error condition name, or null when it was
	 * routed (to a user) or sent on (to a group's members).
	 */
	String route(XmppSession from, XmppElement msg) {
		String to = msg.attr("to");
		if (to == null) {
			return "bad-request";
		}
		// Only the bare JID decides where a message goes. A resource in "to" is dropped, and the
		// message reaches the user's one available session. An XMPP server instead delivers to the
		// named resource while it is online.
		String bare = to.indexOf('/') < 0 ? to : to.substring(0, to.indexOf('/'));
		int at = bare.indexOf('@');
		String domain = at < 0 ? bare : bare.substring(at + 1);
		String local = at < 0 ? "" : bare.substring(0, at).toLowerCase();
		msg.set("from", from.jid);
		if (msg.attr("id") == null) {
			msg.set("id", nextId());
		}
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		synchronized (this) {
			if (domain.equals(DOMAIN) && users.containsKey(local)) {
				stamp(msg, null, users.get(from.user)[1], now);
				deliver(local, msg);
				return null;
			}
			if (domain.equals(GROUP_DOMAIN) && groups != null) {
				List<String> members = groups.members(local);
				if (members == null || members.isEmpty()) {
					return "item-not-found";
				}
				// From the bare group JID, so that the member's client files it under the group.
				msg.set("from", bare);
				stamp(msg, from.user, users.get(from.user)[1], now);
				for (String m : members) {
					String id = local(m);
					if (!id.equals(from.user) && users.containsKey(id)) {
						XmppElement copy = copy(msg);
						copy.set("to", id + "@" + DOMAIN);
						deliver(id, copy);
					}
				}
				return null;
			}
		}
		return "item-not-found";
	}

	private void deliver(String user, XmppElement msg) {
		XmppSession s = online.get(user);
		if (s != null) {
			s.send(msg.toXML(XmppSession.CLIENT_NS));
			return;
		}
		List<XmppElement> list = held.get(user);
		if (list == null) {
			list = new ArrayList<XmppElement>();
			held.put(user, list);
		}
		list.add(msg);
	}

	/**
	 * Adds what the client reads from the server's <x xmlns="linktime:x:msg"> (ChatService:168-217):
	 * fromid (groups only), fromname and sendtime; the sender's own children stay as they are.
	 */
	private static void stamp(XmppElement msg, String fromId, String fromName, String sendTime) {
		XmppElement x = msg.child("x", MSG_NS);
		if (x == null) {
			x = new XmppElement("x", MSG_NS);
			msg.add(x);
		}
		if (fromId != null && x.child("fromid", null) == null) {
			x.add(new XmppElement("fromid", MSG_NS).add(fromId));
		}
		if (x.child("fromname", null) == null) {
			x.add(new XmppElement("fromname", MSG_NS).add(fromName));
		}
		if (x.child("sendtime", null) == null) {
			x.add(new XmppElement("sendtime", MSG_NS).add(sendTime));
		}
	}

	private static XmppElement copy(XmppElement e) {
		XmppElement c = new XmppElement(e.name, e.ns);
		c.attrs.putAll(e.attrs);
		for (Object o : e.content) {
			c.content.add(o instanceof XmppElement ? copy((XmppElement) o) : o);
		}
		return c;
	}

	/** "Alice@gsqzf/lkmobile" -> "alice" */
	static String local(String jid) {
		int at = jid.indexOf('@');
		return (at < 0 ? jid : jid.substring(0, at)).trim().toLowerCase();
	}
}
