/*
 * Turns XML text into model lists with pull parsers: parse walks a stream of user elements into
 * User objects, and getUserMsg walks a string of message elements into UserMsg objects. Both keep
 * one current object that child tags fill in, and they add it to the list when its closing tag
 * arrives. At each message end, getUserMsg also rewrites the content and the file name, using the
 * download base from TCHttpUrlUtil and Base64 decoding for the ftp and http protocols. In
 * getUserMsg, IO, number-format and pull-parser errors are printed, and the messages gathered so
 * far are returned.
 */
package com.lorvinia.util;

import android.util.Xml;

import com.lorvinia.modle.User;
import com.lorvinia.modle.UserMsg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import sun.misc.BASE64Decoder;

public class PullXmIUtil {
	/**
	 * Reads the stream as UTF-8. The list is created at START_DOCUMENT, the parser's first event,
	 * and tags not named below are skipped; IO and parser errors propagate to the caller.
	 */
	public static List<User> parse(InputStream is) throws Exception {
		List<User> users = null;
		User user = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");

		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				users = new ArrayList<User>();
				break;
			case XmlPullParser.START_TAG:
				if (parser.getName().equals("user")) {
					user = new User();
				} else if (parser.getName().equals("id")) {
					// Every id gets the server name suffix from TCHttpUrlUtil. Ids of 32 or more
					// characters also get an extra group segment before that suffix, so a
					// 32-character id takes the longer form and a 31-character one the shorter.
					String userId = parser.nextText();
					if (userId.length() >= 32 ) {
						userId = userId+"@"+"linktimegroup."+TCHttpUrlUtil.ServerYUMING;
					}else{
						userId = userId+"@"+TCHttpUrlUtil.ServerYUMING;
					}
					user.setUserId(userId);
				} else if (parser.getName().equals("name")) {
					// next() moves onto the text event, so getText() returns the element's text.
					// For an empty element, next() lands on the END_TAG instead, where getText()
					// returns null.
					parser.next();
					user.setUserName(parser.getText());
				} else if (parser.getName().equals("type")) {
					parser.next();
					user.setUserType(parser.getText());
				} else if (parser.getName().equals("lasttime")) {
					parser.next();
					user.setMsgTime(parser.getText());
				} else if (parser.getName().equals("lastmsg")) {
					parser.next();
					user.setUserLastMsg(parser.getText());
				} else if (parser.getName().equals("avatarid")) {
					parser.next();
					user.setAvatarid(parser.getText());
				}
				break;
			case XmlPullParser.END_TAG:
				// The User is added only at its closing tag and then cleared, so the next user tag
				// starts a fresh object.
				if (parser.getName().equals("user")) {
					users.add(user);
					user = null;
				}
				break;
			default:
				break;
			}
			eventType = parser.next();
		}
		return users;
	}

	/**
	 * Encodes the string as UTF-8 bytes and pulls message elements from them. It returns null only
	 * if that encoding fails; otherwise it returns a list, which may be empty.
	 */
	public static List<UserMsg> getUserMsg(String bufXmlmsg) {
		InputStream inputStrem = null;
		try {
			inputStrem = new ByteArrayInputStream(bufXmlmsg.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (inputStrem == null) {
			return null;
		}
		UserMsg imUserMessage = null;
		List<UserMsg> msgList = new ArrayList<UserMsg>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(inputStrem, "UTF-8");
			int eventCode = xmlPullParser.getEventType();
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				// getName() is read once per event and is null for text and document events, so
				// every comparison calls equals on the constant, which then just yields false.
				String nodename = xmlPullParser.getName();
				try {
					switch (eventCode) {
					case XmlPullParser.START_DOCUMENT:
						// Types used below are 2 when the type tag says file, 3 for image and 1
						// otherwise; each new message starts as 1.
						imUserMessage = new UserMsg();
						imUserMessage.setMsgType(1);
						break;
					case XmlPullParser.START_TAG:
						if (MESSAGE.equals(nodename)) {
							// The receiver id is the attribute at index 1, the second attribute,
							// while sender and message id are looked up by name in the default
							// namespace. String.valueOf turns a missing value into the text
							// "null".
							String receiverId = String.valueOf(xmlPullParser
									.getAttributeValue(1));
							String senderId = String.valueOf(xmlPullParser
									.getAttributeValue("", "from"));
							String msgId = String.valueOf(xmlPullParser
									.getAttributeValue("", "id"));
							imUserMessage.setReceiveUserId(receiverId);
							imUserMessage.setSendUserId(senderId);
							imUserMessage.setMsgId(msgId);
						} else if (BODY.equals(nodename)) {
							// Body text is kept only while the content is unset, meaning null or
							// empty; a name tag below overwrites the content regardless.
							boolean noContent = String
									.valueOf(imUserMessage.getMsgContent())
									.equals("null") | String.valueOf(imUserMessage.getMsgContent()).equals("");
							if (noContent) {
								imUserMessage.setMsgContent(xmlPullParser
										.nextText());
							}
						} else if (URL.equals(nodename)) {
							imUserMessage.setFileName(xmlPullParser.nextText());
						} else if (SIZE.equals(nodename)) {
							imUserMessage.setFileSize(String
									.valueOf(xmlPullParser.nextText()));
						} else if (NAME.equals(nodename)) {
							imUserMessage.setMsgContent(xmlPullParser.nextText());
						} else if (TYPE.equals(nodename)) {
							String nodeType = String.valueOf(xmlPullParser
									.nextText());
							if (nodeType.equals("image")) {
								imUserMessage
										.setMsgType(3);
							} else if (nodeType.equals("file")) {
								imUserMessage
										.setMsgType(2);
							} else {
								imUserMessage.setMsgType(1);
							}
						} else if (FROMNAME.equals(nodename)) {
							String fromname = String.valueOf(xmlPullParser
									.nextText());
							// The same sender name is stored as both sender and receiver name.
							imUserMessage.setSendUserName(fromname);
							imUserMessage.setReceiveUserName(fromname);
						} else if (SENDTIME.equals(nodename)) {
							String sendtime = String.valueOf(xmlPullParser
									.nextText());
							// One sendtime value fills both the send and the receive time.
							imUserMessage.setSendTime(sendtime);
							imUserMessage.setReceiveTime(sendtime);
						} else if ("img".equals(nodename)) {
							imUserMessage.img = String.valueOf(xmlPullParser
									.nextText());
						} else if ("protocol".equals(nodename)) {
							imUserMessage.protocol = String
									.valueOf(xmlPullParser.nextText());
						} else if ("fromid".equals(nodename)) {
							imUserMessage.fromid = String
									.valueOf(xmlPullParser.nextText());
						}
						break;
					case XmlPullParser.END_TAG:
						if (MESSAGE.equals(nodename)) {
							// Content holding the #img_1# marker is replaced by a fixed notice,
							// and the file name is built from img split on '#', with segment 4 as
							// the folder and segment 0 as the file: for img "a#b#c#d#e" the name
							// ends in ftp/tempimage/e/a.
							if (String.valueOf(imUserMessage.getMsgContent())
									.contains("#img_1#")) {
								imUserMessage.setMsgContent("您收到一张图片");
								imUserMessage.setFileName(TCHttpUrlUtil.DOWNLOADURL
										+ "ftp/tempimage/"
										+ imUserMessage.img.split("#")[4]
										+ "/" + imUserMessage.img.split("#")[0]);
								imUserMessage
										.setMsgType(3);
							}
							// For ftp, the content is Base64-decoded and read as GB2312 text, and
							// the file name has backslashes turned into slashes under
							// ftp/offlinfile/ of the download base, so "a\b.txt" ends in
							// ftp/offlinfile/a/b.txt. For http, the content is decoded the same
							// way, but the name gets no prefix.
							if (String.valueOf(imUserMessage.protocol).equals(
									"ftp")) {
								BASE64Decoder decoser = new BASE64Decoder();
								String nodetxt = new String(decoser
										.decodeBuffer(imUserMessage
												.getMsgContent()), "GB2312");
								imUserMessage.setMsgContent(nodetxt);
								imUserMessage
										.setFileName(TCHttpUrlUtil.DOWNLOADURL
												+ "ftp/offlinfile/"
												+ String.valueOf(imUserMessage
														.getFileName())
														.replace("\\", "/"));
							} else if (String.valueOf(imUserMessage.protocol)
									.equals("http")) {
								BASE64Decoder decoser = new BASE64Decoder();
								String nodetxt = new String(decoser
										.decodeBuffer(imUserMessage
												.getMsgContent()), "GB2312");
								imUserMessage.setMsgContent(nodetxt);
								imUserMessage.setFileName(String.valueOf(imUserMessage
										.getFileName()).replace("\\", "/"));
							}
							// The finished message is stored and a fresh type-1 object replaces
							// it, so no field carries over to the next message.
							msgList.add(imUserMessage);
							imUserMessage = new UserMsg();
							imUserMessage.setMsgType(1);
						}
						break;
					default:
						break;
					}
					eventCode = xmlPullParser.next();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return msgList;
	}

	/**
	 * Element names matched by getUserMsg; img, protocol and fromid are matched by literal strings
	 * instead.
	 */
	private static final String MESSAGE = "message";
	private static final String BODY = "body";
	private static final String URL = "url";
	private static final String SIZE = "size";
	private static final String NAME = "name";
	private static final String TYPE = "type";
	private static final String FROMNAME = "fromname";
	private static final String SENDTIME = "sendtime";
}
