/*
 * A Smack message subclass that lets callers attach a raw x element under a chosen namespace.
 */
package com.lorvinia.util;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 带自定义扩展节点的聊天消息：setX 后 toXML() 里多出 &lt;x xmlns="命名空间"&gt;…&lt;/x&gt;
 */
public class ChatMessage extends Message {

	public void setX(final String namespace, final String xml) {
		addExtension(new PacketExtension() {
			public String getElementName() {
				return "x";
			}

			public String getNamespace() {
				return namespace;
			}

			public String toXML() {
				// Both strings are concatenated unescaped, so xml must already be well-formed.
				// Each setX call adds another element.
				return "<x xmlns=\"" + namespace + "\">" + xml + "</x>";
			}
		});
	}
}
