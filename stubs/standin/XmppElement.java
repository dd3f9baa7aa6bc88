/*
 * Stand-in for the chat (XMPP) server: one XML element of a stanza, read from the client's
 * stream and written out again, so that extension elements pass through as they came.
 */
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

final class XmppElement {

	final String name;
	final String ns;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	/** Text (String) and child elements (XmppElement), in document order. */
	final List<Object> content = new ArrayList<Object>();

	XmppElement(String name, String ns) {
		this.name = name;
		this.ns = ns == null ? "" : ns;
	}

	/** Reads the element the reader stands on (START_ELEMENT) up to its end tag. */
	static XmppElement read(XMLStreamReader r) throws XMLStreamException {
		XmppElement e = new XmppElement(r.getLocalName(), r.getNamespaceURI());
		for (int i = 0; i < r.getAttributeCount(); i++) {
			String prefix = r.getAttributePrefix(i);
			String n = r.getAttributeLocalName(i);
			e.attrs.put(prefix == null || prefix.isEmpty() ? n : prefix + ":" + n, r.getAttributeValue(i));
		}
		// Comments and processing instructions inside the element are dropped here. Only elements
		// and text are kept and written out again.
		while (true) {
			int ev = r.next();
			if (ev == XMLStreamReader.START_ELEMENT) {
				e.content.add(read(r));
			} else if (ev == XMLStreamReader.CHARACTERS || ev == XMLStreamReader.CDATA
					|| ev == XMLStreamReader.SPACE) {
				e.content.add(r.getText());
			} else if (ev == XMLStreamReader.END_ELEMENT) {
				return e;
			}
		}
	}

	String attr(String n) {
		return attrs.get(n);
	}

	/** First child with this name and namespace (any namespace when ns is null). */
	XmppElement child(String n, String namespace) {
		for (Object o : content) {
			if (o instanceof XmppElement) {
				XmppElement c = (XmppElement) o;
				if (c.name.equals(n) && (namespace == null || c.ns.equals(namespace))) {
					return c;
				}
			}
		}
		return null;
	}

	/** The first child element, whatever its name. */
	XmppElement firstChild() {
		for (Object o : content) {
			if (o instanceof XmppElement) {
				return (XmppElement) o;
			}
		}
		return null;
	}

	String text() {
		StringBuilder sb = new StringBuilder();
		for (Object o : content) {
			if (o instanceof String) {
				sb.append(o);
			}
		}
		return sb.toString();
	}

	XmppElement add(Object o) {
		content.add(o);
		return this;
	}

	XmppElement set(String n, String v) {
		if (v == null) {
			attrs.remove(n);
		} else {
			attrs.put(n, v);
		}
		return this;
	}

	String toXML(String parentNs) {
		StringBuilder sb = new StringBuilder();
		write(sb, parentNs);
		return sb.toString();
	}

	private void write(StringBuilder sb, String parentNs) {
		sb.append('<').append(name);
		if (!ns.equals(parentNs)) {
			sb.append(" xmlns=\"").append(esc(ns)).append('"');
		}
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(esc(a.getValue())).append('"');
		}
		if (content.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		for (Object o : content) {
			if (o instanceof XmppElement) {
				((XmppElement) o).write(sb, ns);
			} else {
				sb.append(esc((String) o));
			}
		}
		sb.append("</").append(name).append('>');
	}

	static String esc(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
