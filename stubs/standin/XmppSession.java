/*
 * Stand-in for the chat (XMPP) server: one client connection. Stream header and features,
 * SASL PLAIN, stream restart, resource bind (the requested resource is kept), session, an
 * empty roster, presence, messages handed to XmppStandIn for routing, and answers to disco,
 * ping and other IQs. A connection that does not speak XML (ChatService.socketSend's
 * "Login|..." line) is closed.
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.Base64;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class XmppSession implements Runnable {

	static final String CLIENT_NS = "jabber:client";
	static final String STREAM_NS = "http://etherx.jabber.org/streams";
	static final String SASL_NS = "urn:ietf:params:xml:ns:xmpp-sasl";
	static final String BIND_NS = "urn:ietf:params:xml:ns:xmpp-bind";
	static final String SESSION_NS = "urn:ietf:params:xml:ns:xmpp-session";
	static final String STANZAS_NS = "urn:ietf:params:xml:ns:xmpp-stanzas";
	static final String DISCO_INFO_NS = "http://jabber.org/protocol/disco#info";
	static final String DISCO_ITEMS_NS = "http://jabber.org/protocol/disco#items";
	static final String PING_NS = "urn:xmpp:ping";
	static final Charset UTF8 = Charset.forName("UTF-8");

	private final XmppStandIn server;
	private final Socket socket;
	private Writer out;
	private volatile boolean closed;
	/** Set by SASL: the user id (local part). */
	volatile String user;
	/** Set by bind: user@gsqzf/resource. */
	volatile String jid;
	private boolean presenceSeen;

	XmppSession(XmppStandIn server, Socket socket) {
		this.server = server;
		this.socket = socket;
	}

	public void run() {
		try {
			out = new OutputStreamWriter(socket.getOutputStream(), UTF8);
			// Only an XMPP client gets past this: the first thing it sends is the stream header.
			socket.setSoTimeout(30000);
			XMLInputFactory f = XMLInputFactory.newInstance();
			f.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			XMLStreamReader r = f.createXMLStreamReader(new InputStreamReader(socket.getInputStream(), UTF8));
			int depth = 0;
			int streamDepth = -1;
			while (r.hasNext()) {
				int ev = r.next();
				if (ev == XMLStreamReader.START_ELEMENT) {
					depth++;
					if ("stream".equals(r.getLocalName()) && STREAM_NS.equals(r.getNamespaceURI())) {
						// The first header, or the restart after SASL (nested in the first).
						streamDepth = depth;
						socket.setSoTimeout(0);
						openStream();
					} else if (streamDepth > 0 && depth == streamDepth + 1) {
						XmppElement e = XmppElement.read(r);
						depth--;
						handle(e);
					} else {
						break;
					}
				} else if (ev == XMLStreamReader.END_ELEMENT) {
					depth--;
					if (depth < streamDepth) {
						send("</stream:stream>");
						break;
					}
				}
			}
		} catch (XMLStreamException e) {
			// not XML (or not well-formed): drop the connection
		} catch (IOException e) {
			// connection lost or timed out
		} finally {
			close();
		}
	}

	private void openStream() {
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>");
		sb.append("<stream:stream xmlns=\"").append(CLIENT_NS).append("\" xmlns:stream=\"").append(STREAM_NS)
				.append("\" from=\"").append(XmppStandIn.DOMAIN).append("\" id=\"").append(server.nextId())
				.append("\" version=\"1.0\"><stream:features>");
		if (user == null) {
			sb.append("<mechanisms xmlns=\"").append(SASL_NS).append("\"><mechanism>PLAIN</mechanism></mechanisms>");
		} else {
			sb.append("<bind xmlns=\"").append(BIND_NS).append("\"/><session xmlns=\"").append(SESSION_NS).append("\"/>");
		}
		send(sb.append("</stream:features>").toString());
	}

	private void handle(XmppElement e) {
		if (user == null) {
			if ("auth".equals(e.name) && SASL_NS.equals(e.ns) && "PLAIN".equals(e.attr("mechanism"))) {
				auth(e.text().trim());
			} else {
				send("<failure xmlns=\"" + SASL_NS + "\"><not-authorized/></failure>");
			}
		} else if ("iq".equals(e.name)) {
			iq(e);
		} else if (jid == null) {
			// nothing but IQs before a resource is bound
		} else if ("message".equals(e.name)) {
			String type = e.attr("type");
			if (type == null || "chat".equals(type) || "normal".equals(type)) {
				String err = server.route(this, e);
				if (err != null) {
					error(e, "cancel", err);
				}
			}
		} else if ("presence".equals(e.name)) {
			if (e.attr("to") == null && e.attr("type") == null && !presenceSeen) {
				presenceSeen = true;
				server.available(this);
			}
		}
	}

	/** SASL PLAIN: [authzid] NUL authcid NUL password; the authcid may carry "@gsqzf". */
	private void auth(String b64) {
		String id = null;
		try {
			String[] f = new String(Base64.getMimeDecoder().decode(b64), UTF8).split("\u0000", -1);
			if (f.length == 3) {
				id = server.authenticate(f[1], f[2]);
			}
		} catch (IllegalArgumentException e) {
			// not base64
		}
		if (id == null) {
			send("<failure xmlns=\"" + SASL_NS + "\"><not-authorized/></failure>");
		} else {
			user = id;
			send("<success xmlns=\"" + SASL_NS + "\"/>");
		}
	}

	private void iq(XmppElement iq) {
		String type = iq.attr("type");
		if (!"get".equals(type) && !"set".equals(type)) {
			return; // results and errors need no answer
		}
		XmppElement q = iq.firstChild();
		String ns = q == null ? "" : q.ns;
		XmppElement result = new XmppElement("iq", CLIENT_NS).set("type", "result").set("id", iq.attr("id"));
		result.set("from", iq.attr("to"));
		if (BIND_NS.equals(ns) && "set".equals(type)) {
			XmppElement res = q.child("resource", null);
			String resource = res == null || res.text().trim().isEmpty() ? "standin" : res.text().trim();
			jid = user + "@" + XmppStandIn.DOMAIN + "/" + resource;
			server.bound(this);
			result.add(new XmppElement("bind", BIND_NS).add(new XmppElement("jid", BIND_NS).add(jid)));
		} else if (SESSION_NS.equals(ns) || PING_NS.equals(ns)) {
			// an empty result
		} else if ("jabber:iq:roster".equals(ns) && "get".equals(type)) {
			result.add(new XmppElement("query", ns));
		} else if (DISCO_INFO_NS.equals(ns) && "get".equals(type) && isServer(iq.attr("to"))) {
			result.add(new XmppElement("query", ns)
					.add(new XmppElement("identity", ns).set("category", "server").set("type", "im"))
					.add(new XmppElement("feature", ns).set("var", DISCO_INFO_NS))
					.add(new XmppElement("feature", ns).set("var", DISCO_ITEMS_NS))
					.add(new XmppElement("feature", ns).set("var", PING_NS)));
		} else if (DISCO_ITEMS_NS.equals(ns) && "get".equals(type) && isServer(iq.attr("to"))) {
			result.add(new XmppElement("query", ns));
		} else {
			error(iq, "cancel", "service-unavailable");
			return;
		}
		if (jid != null) {
			result.set("to", jid);
		}
		send(result.toXML(CLIENT_NS));
	}

	private static boolean isServer(String to) {
		return to == null || to.equals(XmppStandIn.DOMAIN);
	}

	/** Sends the stanza back to this client as an error. */
	private void error(XmppElement stanza, String type, String condition) {
		XmppElement e = new XmppElement(stanza.name, CLIENT_NS).set("type", "error").set("id", stanza.attr("id"));
		e.set("from", stanza.attr("to")).set("to", jid);
		for (Object o : stanza.content) {
			e.add(o);
		}
		e.add(new XmppElement("error", CLIENT_NS).set("type", type).add(new XmppElement(condition, STANZAS_NS)));
		send(e.toXML(CLIENT_NS));
	}

	void send(String xml) {
		synchronized (this) {
			if (closed) {
				return;
			}
			try {
				out.write(xml);
				out.flush();
				return;
			} catch (IOException e) {
				// fall through to close
			}
		}
		close();
	}

	boolean isClosed() {
		return closed;
	}

	void close() {
		synchronized (this) {
			if (closed) {
				return;
			}
			closed = true;
		}
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
		server.closed(this);
	}
}
