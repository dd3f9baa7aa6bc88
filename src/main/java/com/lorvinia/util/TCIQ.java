/*
 * Builds a hand-written group-update IQ. The constructor's addresses, group id and name feed only
 * getChildElementXML, which toXML wraps in an iq element with the packet id, the base-class to and
 * from, and the type.
 */
package com.lorvinia.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.DiscoverItems;

public class TCIQ extends IQ {
	private String node;
	private IQ.Type type;
	String from;
	String to;
	String jid;
	String groupName;
	/**
	 * Copy-on-write list; getItems returns an iterator over an unmodifiable view of it.
	 */
	private final List<DiscoverItems.Item> items;

	public TCIQ(String from, String to,String jid,String groupName) {
		this.from = from;
		this.to = to;

		this.jid=jid;
		this.groupName = groupName;
		items = new CopyOnWriteArrayList<DiscoverItems.Item>();
	}

	public IQ.Type getType() {
		return type;
	}

	/**
	 * Null falls back to GET, so getType returns null only before setType is first called.
	 */
	public void setType(IQ.Type iqType) {
		if (iqType == null) {
			this.type = IQ.Type.GET;
		} else {
			this.type = iqType;
		}
	}

	public void addItem(DiscoverItems.Item item) {
		synchronized (items) {
			items.add(item);
		}
	}

	public Iterator<DiscoverItems.Item> getItems() {
		synchronized (items) {
			return Collections.unmodifiableList(items).iterator();
		}
	}

	public String getNode() {
		return node;
	}

	public void setNode(String node) {
		this.node = node;
	}

	/**
	 * Each address loses its domain suffix before escaping, so a to of u1 plus that suffix becomes
	 * member u1; jid, from and to must be non-null or replace throws NullPointerException.
	 */
	public String getChildElementXML() {
		String group = "<group desc=\"" + StringUtils.escapeForXML(groupName) + "\" id=\""
				+StringUtils.escapeForXML(jid.replace("@linktimegroup.lkmobile", ""))
				+ "\" managers=\""
				+StringUtils.escapeForXML(from.replace("@lkmobile", ""))
				+ "\"><member>"
				+StringUtils.escapeForXML(to.replace("@lkmobile", ""))
				+ "</member></group>";
		return "<query xmlns=\"linktime:iq:group\">" + group + "</query>";
	}

	public String toXML() {
		StringBuilder xml = new StringBuilder();
		xml.append("<iq ");
		if (getPacketID() != null) {
			xml.append("id=\"" + StringUtils.escapeForXML(getPacketID()) + "\" action=\"UpdateGroup\" ");
		}
		// getTo and getFrom read the Packet base's addresses, not the constructor's from and to
		// fields, so they appear only if set via setTo and setFrom.
		if (getTo() != null) {
			xml.append("to=\"").append(StringUtils.escapeForXML(getTo()))
					.append("\" ");
		}
		if (getFrom() != null) {
			xml.append("from=\"").append(StringUtils.escapeForXML(getFrom()))
					.append("\" ");
		}
		if (this.type == null) {
			xml.append(" type=\"get\">");
		} else {
			xml.append(" type=\"").append(getType()).append("\">");
		}

		String childXml = getChildElementXML();
		if (childXml != null) {
			xml.append(childXml);
		}
		XMPPError error = getError();
		if (error != null) {
			xml.append(error.toXML());
		}

		xml.append("</iq>");

		return xml.toString();
	}
}
