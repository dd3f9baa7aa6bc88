/*
 * Shows a chat conversation of UserMsg items and picks a sent or received layout by matching each
 * sender id against the local user id given to the constructor. Type 1 is text, types 2 and 21 are
 * files and type 3 is an image. getView inflates a new layout for each row, fills a ViewHodler,
 * binds it, and records the row's tvFileType in OtherToChatActivity.pdMap under the message id.
 * Avatars and the local name come from the owning OtherToChatActivity, so the Context passed in
 * must be that activity. Image rows without a local copy start FileService to fetch one, and file
 * rows open FileManagerActivity on click.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TCApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.OtherToChatActivity;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.modle.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OtherToChatAdapter extends BaseAdapter {
	Context mContext;
	private List<UserMsg> list;
	LayoutInflater layoutInflater;
	/**
	 * Public so outside code can reach it; setMapUpload swaps in an empty map and drops every
	 * TextView reference it held.
	 */
	public Map<String, TextView> mapUpload;
	OtherToChatActivity activity;

	public class ViewHodler {
		public ImageView ivSendImg, imgFileType, iv_userhead, imgJd;
		public ProgressBar pSendBar;
		public TextView tvProgress, tvFileName, tvFileSize, tvFileType,
				tv_sendtime, tv_username, tv_chatcontent;
		LinearLayout layoutJd;
	}

	/**
	 * Matched against sender ids to decide whether a message was sent by the local user.
	 */
	String sendUserId = "";

	public OtherToChatAdapter(Context context, String sUID) {
		this.mContext = context;
		this.sendUserId = sUID;
		// Throws ClassCastException unless the context is an OtherToChatActivity, whose sendAvatar
		// and receiveAvatar fields bindView reads later.
		activity = (OtherToChatActivity) context;
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mapUpload = new HashMap<String, TextView>();
	}

	public void setMapUpload() {
		mapUpload = new HashMap<String, TextView>();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final UserMsg msg = list.get(position);
		ViewHodler holder = new ViewHodler();
		// Types 1, 2, 21 and 3 always get a freshly inflated view; for any other type the passed
		// convertView comes back unchanged.
		convertView = getListViewItem(msg.getMsgType(), convertView,
				msg.getSendUserId());
		// Ids missing from the chosen layout give null here, which is why bindView null-checks
		// most holder fields.
		holder.ivSendImg = (ImageView) convertView.findViewById(R.id.ivSendImg);
		holder.iv_userhead = (ImageView) convertView
				.findViewById(R.id.iv_userhead);
		holder.imgFileType = (ImageView) convertView
				.findViewById(R.id.imgFileType);
		holder.imgJd = (ImageView) convertView.findViewById(R.id.imgJd);
		holder.pSendBar = (ProgressBar) convertView.findViewById(R.id.pSendBar);
		holder.tvProgress = (TextView) convertView
				.findViewById(R.id.tvProgress);
		holder.tvFileName = (TextView) convertView
				.findViewById(R.id.tvFileName);
		holder.tvFileSize = (TextView) convertView
				.findViewById(R.id.tvFileSize);
		holder.tvFileType = (TextView) convertView
				.findViewById(R.id.tvFileType);
		holder.tv_sendtime = (TextView) convertView
				.findViewById(R.id.tv_sendtime);
		holder.tv_username = (TextView) convertView
				.findViewById(R.id.tv_username);
		holder.tv_chatcontent = (TextView) convertView
				.findViewById(R.id.tv_chatcontent);
		holder.layoutJd = (LinearLayout) convertView
				.findViewById(R.id.layoutJd);
		bindView(holder, msg, position, convertView);
		// Keyed by message id, so a later row with the same id overwrites the earlier TextView.
		OtherToChatActivity.pdMap.put(msg.getMsgId(), holder.tvFileType);
		return convertView;
	}

	private void bindView(final ViewHodler holder, final UserMsg msg,
			final int position, View view) {
		if (holder.tv_sendtime != null) {
			if (String.valueOf(msg.getSendUserName()).equals(sendUserId)) {
				holder.tv_sendtime.setText(String.valueOf(msg.getSendTime()));
			} else {
				holder.tv_sendtime.setText(String.valueOf(msg.getSendTime()));
			}
		}
		if (holder.tv_chatcontent != null) {
			// The "##remind##" marker inside the content is replaced with a fixed notice text.
			holder.tv_chatcontent.setText(String.valueOf(msg.getMsgContent())
					.replace("##remind##", "抖动了一下"));
		}
		if (holder.tv_username != null) {

			// The sender counts as the local user if its id equals sendUserId either as is or with
			// "/LinkTime" removed.
			if (String.valueOf(msg.getSendUserId()).equals(sendUserId)
					|| String.valueOf(msg.getSendUserId())
							.replace("/LinkTime", "").equals(sendUserId)) {

				// The avatar URL is DOWNLOADURL + avatar id + ".jpg"; an empty id skips loading,
				// so the head image keeps whatever it already showed.
				if (!activity.sendAvatar.equals("")) {

					ImageLoader.getInstance().displayImage(
							TCHttpUrlUtil.DOWNLOADURL + activity.sendAvatar
									+ ".jpg", holder.iv_userhead);
				}
				holder.tv_username.setText(OtherToChatActivity.myname);
			} else {
				if (!activity.receiveAvatar.equals("")) {
					ImageLoader
							.getInstance()
							.displayImage(
									TCHttpUrlUtil.DOWNLOADURL
											+ activity.receiveAvatar + ".jpg",
									holder.iv_userhead);
				} else {
					// With no receiveAvatar set, the avatar id is looked up by the message's
					// receive user name, which also needs mContext to be a TCComActivity.
					ImageLoader
							.getInstance()
							.displayImage(
									TCHttpUrlUtil.DOWNLOADURL
											+ ((TCComActivity) mContext)
													.getSpAvatarid(msg
															.getReceiveUserName())
											+ ".jpg", holder.iv_userhead);
				}
				holder.tv_username.setText(String.valueOf(msg.getSendUserName()));
			}

			if (msg.getSendUserId().contains("linktimegroup.gsqzf")) {
			}
		}
		if (msg.getMsgType() == 3) {
			final String SDCard = TCApplication.photoPath;
			// n is the last path segment, so "/a/b/c.jpg" gives "c.jpg"; with no slash,
			// lastIndexOf returns -1 and the whole name is kept.
			String n = msg.getFileName().substring(
					msg.getFileName().lastIndexOf("/") + 1,
					msg.getFileName().length());
			if (holder.ivSendImg != null
					& !(msg.getFileName().contains("http://"))) {
				BitmapFactory.Options op = new BitmapFactory.Options();
				op.outWidth = 100;
				op.outHeight = 100;
				Bitmap amp = NBSBitmapFactoryInstrumentation.decodeFile(msg.getFileName(), op);
				holder.ivSendImg.setImageBitmap(amp);
			}
			// For received images, a cached copy is first looked for at photoPath/n.
			if (!msg.getSendUserId().equals(sendUserId)) {
				File f = new File(SDCard + "/" + n);
				if (f.exists()) {
					BitmapFactory.Options op = new BitmapFactory.Options();
					op.outWidth = 100;
					op.outHeight = 100;
					// The decoder rounds inSampleSize down to a power of two, so 10 acts as 8: a
					// 1600x1200 photo decodes to 200x150.
					op.inSampleSize = 10;
					Bitmap amp = NBSBitmapFactoryInstrumentation.decodeFile(f.getPath(), op);
					holder.ivSendImg.setImageBitmap(amp);
				} else {
					// When there is no cached copy, FileService downloads it with the row position
					// as mapIndex, while ImageLoader shows the remote URL in the meantime.
					Intent intent = new Intent(mContext, FileService.class);
					intent.putExtra("fileName", n);
					intent.putExtra("filePath", msg.getFileName());
					intent.putExtra("fileType", "download");
					intent.putExtra("mapIndex", position);
					mContext.startService(intent);
					ImageLoader.getInstance().displayImage(msg.getFileName(),
							holder.ivSendImg);
				}
			}
			// 打开查看大图
			openBigImg(holder.ivSendImg, SDCard + "/" + n);
		} else if (msg.getMsgType() == 2 | msg.getMsgType() == 21) {
			String type = "";
			String fileName = msg.getMsgContent();
			if (fileName.lastIndexOf(".") != -1) {
				type = fileName.substring(fileName.lastIndexOf(".") + 1,
						fileName.length());
			}
			if (holder.imgFileType != null) {
				holder.imgFileType.setBackgroundResource(getImgId(msg
						.getMsgContent()));
			}
			if (holder.tvFileName != null) {
				String n = msg.getFileName().substring(
						msg.getFileName().lastIndexOf("/") + 1,
						msg.getFileName().length());
				// The shorter n is computed here but the label shows the message content instead.
				holder.tvFileName.setText(msg.getMsgContent());// 设置成消息中携带的名称 不分更改格式
			}
			if (holder.tvFileSize != null) {
				// The size is shown as stored with "k" appended, with no unit conversion.
				holder.tvFileSize.setText(msg.getFileSize() + "k");
			}

			// The click target is the whole row, so the full message details are passed to the
			// file manager screen.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSEventTraceEngine.onClickEventEnter(v, this);
					Intent intent = new Intent(mContext,
							FileManagerActivity.class);
					intent.putExtra("sendName", msg.getSendUserName());
					intent.putExtra("sendTime", msg.getSendTime());
					intent.putExtra("sendId", msg.getSendUserId());
					intent.putExtra("fileName", msg.getMsgContent());
					intent.putExtra("fileSize", msg.getFileSize());
					intent.putExtra("fileUrl", msg.getFileName());
					mContext.startActivity(intent);
					NBSEventTraceEngine.onClickEventExit();
				}
			});
			// Dereferenced without a null check, so file layouts must contain tvFileType.
			holder.tvFileType.setVisibility(View.GONE);
		}
	}

	/*
	 * 打开大图
	 */
	private void openBigImg(ImageView iv, final String path) {
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse("file://" + path), "image/*");
				mContext.startActivity(intent);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * The extension is the text after the last dot and is compared case-sensitively: "a.docx" maps
	 * to bg_filew, "A.DOCX" and names without a dot fall back to ico_filed, and log/txt share
	 * bg_filex with xls.
	 */
	private int getImgId(String fileName) {
		int id = R.drawable.ico_filed;
		String typeFile = fileName.substring(fileName.lastIndexOf(".") + 1,
				fileName.length());
		if (typeFile.equals("docx")
				| typeFile.equals("doc")) {
			id = R.drawable.bg_filew;
		} else if (typeFile.equals("xls")) {
			id = R.drawable.bg_filex;
		} else if (typeFile.equals("ppt")
				| typeFile.equals("pptx")) {
			id = R.drawable.bg_filep;
		} else if (typeFile.equals("log") | typeFile.equals("txt")) {
			id = R.drawable.bg_filex;
		} else if (typeFile.equals("zip")
				| typeFile.equals("rar")) {
			id = R.drawable.ico_filez;
		}

		return id;
	}

	public List<UserMsg> getList() {
		return list;
	}

	public void setList(List<UserMsg> list) {
		this.list = list;
	}

	private View getListViewItem(int msgtype, View v, String sUId) {
		// This is a substring match, so an empty sendUserId makes every message count as sent.
		if (sUId.contains(sendUserId)) {
			if (msgtype == 1) {
				v = layoutInflater.inflate(R.layout.feedback_send, null);
				v.setTag(msgtype);
			} else if (msgtype == 21 | msgtype == 2) {
				v = layoutInflater.inflate(R.layout.layout_tochatsendfile, null);
				v.setTag(msgtype);
			} else if (msgtype == 3) {
				v = layoutInflater.inflate(R.layout.layout_tochatsendimg, null);
				v.setTag(msgtype);
			}
		} else {
			if (msgtype == 1) {
				v = layoutInflater.inflate(R.layout.feedback_receive, null);
				v.setTag(msgtype);
			} else if (msgtype == 21 | msgtype == 2) {
				v = layoutInflater.inflate(R.layout.layout_tochatreceive, null);
				v.setTag(msgtype);
			} else if (msgtype == 3) {
				v = layoutInflater.inflate(R.layout.layout_tochatreceiveimg,
						null);
				v.setTag(msgtype);
			}
		}
		return v;
	}

	/**
	 * The file is resolved under external storage + "/AndroidMobile/"; a null intent from
	 * openDonwload shows a toast instead of starting an activity.
	 */
	private void openFile(final View target, String fileName, String fileType) {
		final String file = fileName;
		final String type = fileType;
		target.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				String path = file;
				Intent intent = TCComActivity.openDonwload(Environment
						.getExternalStorageDirectory() + "/AndroidMobile/"
						+ path, type);
				if (intent == null) {
					Toast.makeText(mContext, "该文件无法打开", Toast.LENGTH_SHORT)
							.show();
				} else {
					mContext.startActivity(intent);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Which branch runs depends on the tvFileType label: the tsyxz label goes to openFile, and any
	 * other label starts a download.
	 */
	private void downloadFile(final View target, final String path,
			final String fileName, final String index, final String fileSize,
			final String owner, final String sender, final String sendername) {

		target.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				Log.d("ToChatAdapter", fileName);
				String type = ((TextView) target.findViewById(R.id.tvFileType))
						.getText().toString();
				if (type.equals(mContext.getString(R.string.tsyxz))) {
					openFile(target, fileName, index);
				} else {
					((TextView) target.findViewById(R.id.tvFileType))
							.setText(mContext.getString(R.string.tsxzz));
					Intent intent = new Intent(mContext, FileService.class);
					intent.putExtra("fileName", fileName);
					intent.putExtra("filePath", path);
					intent.putExtra("fileType", "download");
					intent.putExtra("mapIndex", index);
					mContext.startService(intent);

					// 添加到收藏
					addFavoriteFile(fileName, path, fileSize, owner,
							sender, sendername);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Runs on a new thread and sends a GET to the favorites endpoint, without URL-encoding, with
	 * filetype fixed to "doc" and recvtime formatted as yyyyMMddHHmmss. Failures are printed and
	 * swallowed, and no result reaches the caller.
	 */
	public void addFavoriteFile(final String fileName, final String fileUrl,
			final String fileSize, final String owner,
			final String sendId, final String sendName) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A random UUID with its dashes removed gives a 32-character hex file id.
					String uuId = UUID.randomUUID().toString().replace("-", "");
					String url = TCHttpUrlUtil.addFavoriteFile + "&fileid="
							+ uuId + "&filename=" + fileName + "&filetype=doc"
							+ "&fileurl=" + fileUrl + "&filesize=" + fileSize
							+ "&owner=" + owner + "&sender=" + sendId
							+ "&sendername=" + sendName + "&recvtime="
							+ TimeUtile.getDate("yyyyMMddHHmmss");
					TCHttpUtil http = new TCHttpUtil();
					http.httpGet(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
