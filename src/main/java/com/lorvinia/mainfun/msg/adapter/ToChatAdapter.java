/*
 * Renders chat messages in a list. getView asks getListViewItem for a layout chosen by message
 * type (1; 2 or 21; 3) and by whether the sender id is the local user. It then looks up every
 * optional view, and bindView fills those the layout contains. Type 3 image messages decode a
 * local or cached file, or start a FileService download and show the URL through ImageLoader. Type
 * 2 and 21 file rows open FileManagerActivity on tap. The context must be a ToChatActivity, and
 * also a TCComActivity when a receiver avatar has to be looked up.
 */
package com.lorvinia.mainfun.msg.adapter;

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
import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lorvinia.TCComActivity;
import com.lorvinia.mainfun.filemanager.FileManagerActivity;
import com.lorvinia.mainfun.msg.activity.ToChatActivity;
import com.lorvinia.modle.UserMsg;
import com.lorvinia.service.FileService;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;
import com.lorvinia.util.TimeUtile;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat message adapter; the row layout depends on message type and on whether the sender id
 * is the local user's id.
 */
public class ToChatAdapter extends BaseAdapter {
    Context mContext;
    private List<UserMsg> list;
    public Map<String, TextView> mapUpload;
    LayoutInflater layoutInflater;
    /**
     * Compared with each message's sender id to choose between "send" and "receive" layouts and
     * avatars; it stays empty until the constructor sets it.
     */
    String sendUserId = "";// 设置将自己传到adapter用来判断是自己发的消息还是对方发的
    ToChatActivity activity;

    public ToChatAdapter(Context context, String sUID) {
        this.mContext = context;
        sendUserId = sUID;
        // The cast throws ClassCastException for any other context; bindView reads sendAvatar and
        // receiveAvatar from this activity.
        activity = (ToChatActivity) context;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mapUpload = new HashMap<String, TextView>();
    }

    /**
     * Swaps in a new empty map rather than clearing the old one, so code still holding the old
     * reference keeps its entries.
     */
    public void setMapUpload() {
        mapUpload = new HashMap<String, TextView>();
    }

    /**
     * 设置显示项目的数量
     */
    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        UserMsg u = list.get(i);

        // A new holder is built on every call, since rows of types 1, 2, 21 and 3 are inflated
        // fresh and hold no reusable holder.
        ViewHodler vHolder = new ViewHodler();

        // For types 1, 2, 21 and 3, a new view is always inflated and the recycled one is ignored;
        // for any other type, convertView is returned unchanged.
        convertView = getListViewItem(u.getMsgType(), convertView,u.getSendUserId());

        // Each layout contains only some of these ids, so the missing ones stay null; bindView
        // checks most of them before use.
        vHolder.ivSendImg = (ImageView) convertView.findViewById(R.id.ivSendImg);
        vHolder.iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
        vHolder.imgFileType = (ImageView) convertView.findViewById(R.id.imgFileType);
        vHolder.imgJd = (ImageView) convertView.findViewById(R.id.imgJd);
        vHolder.pSendBar = (ProgressBar) convertView.findViewById(R.id.pSendBar);
        vHolder.tvProgress = (TextView) convertView.findViewById(R.id.tvProgress);
        vHolder.tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
        vHolder.tvFileSize = (TextView) convertView.findViewById(R.id.tvFileSize);
        vHolder.tvFileType = (TextView) convertView.findViewById(R.id.tvFileType);
        vHolder.tv_sendtime = (TextView) convertView.findViewById(R.id.tv_sendtime);
        vHolder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        vHolder.tv_chatcontent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
        vHolder.layoutJd = (LinearLayout) convertView.findViewById(R.id.layoutJd);

        bindView(vHolder, u, i,convertView);

        // The put overwrites any earlier entry, so the map holds the most recently bound
        // tvFileType for this message id, or null when the layout has none.
        ToChatActivity.pdMap.put(u.getMsgId(), vHolder.tvFileType);
        return convertView;
    }

    private void bindView(ViewHodler v, UserMsg u, int i,View convertView) {
        if (v.tv_sendtime != null) {
            if (String.valueOf(u.getSendUserName()).equals(sendUserId)) {
                v.tv_sendtime.setText(String.valueOf(u.getSendTime()));
            } else {
                v.tv_sendtime.setText(String.valueOf(u.getSendTime()));
            }
        }
        if (v.tv_chatcontent != null){
            // The "##remind##" marker is replaced with the nudge text; String.valueOf turns null
            // content into the text "null".
            v.tv_chatcontent.setText(String.valueOf(u.getMsgContent()).replace("##remind##", "抖动了一下"));
        }
        if (v.tv_username != null){
            // A sender counts as local when its id equals sendUserId, or does so after "/LinkTime"
            // is removed, so "abc/LinkTime" matches a local "abc". Local rows take their avatar
            // from activity.sendAvatar and their name from ToChatActivity.myname.
            if ((String.valueOf(u.getSendUserId()).equals(sendUserId))||(String.valueOf(u.getSendUserId()).replace("/LinkTime", "").equals(sendUserId))) {
                if (!activity.sendAvatar.equals("")) {
                    ImageLoader.getInstance().displayImage(
                            TCHttpUrlUtil.DOWNLOADURL + activity.sendAvatar+ ".jpg", v.iv_userhead);
                }
                v.tv_username.setText(ToChatActivity.myname);
            } else{
                // For the other side, activity.receiveAvatar is used when set, and otherwise an id
                // is looked up by receiver name through TCComActivity; either way the URL is
                // DOWNLOADURL + id + ".jpg".
                if (!activity.receiveAvatar.equals("")) {
                    ImageLoader.getInstance().displayImage(
                            (TCHttpUrlUtil.DOWNLOADURL + activity.receiveAvatar+ ".jpg"), v.iv_userhead);
                }else{
                    ImageLoader.getInstance().displayImage(
                            (TCHttpUrlUtil.DOWNLOADURL + ((TCComActivity) mContext).getSpAvatarid(u.getReceiveUserName())+ ".jpg"), v.iv_userhead);
                }

                v.tv_username.setText(String.valueOf(u.getSendUserName()));
            }
            if (u.getSendUserId().contains("linktimegroup.gsqzf")) {
            }
        }
        if (u.getMsgType() == 3) {
            String SDCard = TCApplication.photoPath;
            String n = u.getFileName().substring(u.getFileName().lastIndexOf("/") + 1,
                    u.getFileName().length());
            // 本地路径的图片
            if (v.ivSendImg != null & !u.getFileName().contains("http://")) {
                BitmapFactory.Options op = new BitmapFactory.Options();

                // outWidth and outHeight are output fields, so setting them does not scale this
                // decode; inSampleSize does, as for the cached received images below.
                op.outWidth = 100;
                op.outHeight = 100;
                // The sample size shrinks each side during decoding, so a 4000×3000 photo comes
                // out at most 500×375, keeping bitmap memory small.
                op.inSampleSize = 10;
                Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(u.getFileName(), op);

                v.ivSendImg.setImageBitmap(bmp);
            }
            // Uses exact equality, while the layout choice also accepts "/LinkTime", so the two may
            // disagree for ids such as "x/LinkTime".
            if (!u.getSendUserId().equals(sendUserId)) {
                // For received images, a copy already in photoPath is decoded directly. Otherwise
                // FileService is started with this row position as mapIndex, and ImageLoader shows
                // the remote URL meanwhile.
                File f = new File(SDCard + "/" + n);
                if (f.exists()) {
                    BitmapFactory.Options op = new BitmapFactory.Options();

                    op.outWidth = 100;
                    op.outHeight = 100;
                    op.inSampleSize = 10;
                    Bitmap bmp = NBSBitmapFactoryInstrumentation.decodeFile(f.getPath(), op);

                    v.ivSendImg.setImageBitmap(bmp);
                } else {
                    Intent intent = new Intent(mContext, FileService.class);
                    intent.putExtra("fileName", n);
                    intent.putExtra("filePath", u.getFileName());
                    intent.putExtra("fileType", "download");
                    intent.putExtra("mapIndex", i);
                    mContext.startService(intent);

                    ImageLoader.getInstance().displayImage(u.getFileName(), v.ivSendImg);
                }
            }
            openBigImg(v.ivSendImg, SDCard + "/" + n);
        } else if (u.getMsgType() == 2 | u.getMsgType() == 21) {
            String fn = u.getMsgContent();
            String fileExt = "";
            if (fn.lastIndexOf(".") != -1) {
                fileExt = fn.substring(fn.lastIndexOf(".") + 1, fn.length());
            }
            if (v.imgFileType != null) {
                // For file messages, msgContent holds the file name, so its extension picks the
                // icon through getImgId.
                v.imgFileType.setBackgroundResource(getImgId(u.getMsgContent()));
            }
            if (v.tvFileName != null) {
                String n = u.getFileName().substring(u.getFileName().lastIndexOf("/") + 1,
                        u.getFileName().length());
                v.tvFileName.setText(u.getMsgContent());
            }
            if (v.tvFileSize != null) {
                // The size is shown with a "k" suffix, so a size of 120 displays as "120k".
                v.tvFileSize.setText(u.getFileSize() + "k");
            }
            // A final copy lets the click listener read this message after bindView returns.
            final UserMsg msg = u;
            // A tap anywhere on the row passes the sender, time, file name, size and fileUrl to
            // FileManagerActivity; the listener is replaced on each bind, so a recycled row opens
            // its current message.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSEventTraceEngine.onClickEventEnter(view, this);
                    Intent intent = new Intent(mContext, FileManagerActivity.class);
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
            // tvFileType is not null-checked, so both file layouts must contain it.
            v.tvFileType.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the image's click listener with one that opens the given path in an image viewer;
     * iv must not be null.
     */
    private void openBigImg(ImageView iv, final String path) {
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + path), "image/*");
                mContext.startActivity(intent);
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Unlike TCSDKFileAdapter.getImgId, s must not be null, there is no image case, and "log" or
     * "txt" map to bg_filex. Without a dot, the whole string is compared and the default ico_filed
     * is returned.
     */
    private int getImgId(String s) {
        int id = R.drawable.ico_filed;
        String str = s.substring(s.lastIndexOf(".") + 1, s.length());
        if (str.equals("docx") | str.equals("doc"))// 文档图标
            id = R.drawable.bg_filew;
        else if (str.equals("xls"))// 表格图标
            id = R.drawable.bg_filex;
        else if (str.equals("ppt") | str.equals("pptx"))// PPT图标
            id = R.drawable.bg_filep;
        else if (str.equals("log") | str.equals("txt"))
            id = R.drawable.bg_filex;
        else if (str.equals("zip") | str.equals("rar"))// 压缩文件图标
            id = R.drawable.ico_filez;
        return id;
    }

    public List<UserMsg> getList() {
        return list;
    }

    public void setList(List<UserMsg> list) {
        this.list = list;
    }

    /**
     * Each inflated row is tagged with its type as an Integer and inflated with a null parent.
     */
    private View getListViewItem(int t, View v,String sUId) {
        // The same test as the name in bindView: the local id, or it with "/LinkTime", picks the "send" layouts.
        if (sUId.equals(sendUserId) || sUId.replace("/LinkTime", "").equals(sendUserId)) {
            if (t == 1) {
                v = layoutInflater.inflate(R.layout.feedback_send, null);
                v.setTag(t);
            } else if (t == 21 | t == 2) {
                v = layoutInflater.inflate(R.layout.layout_tochatsendfile, null);
                v.setTag(t);
            } else if (t == 3) {
                v = layoutInflater.inflate(R.layout.layout_tochatsendimg, null);
                v.setTag(t);
            }
        } else {
            if (t == 1) {
                v = layoutInflater.inflate(R.layout.feedback_receive, null);
                v.setTag(t);
            } else if (t == 21 | t == 2) {
                v = layoutInflater.inflate(R.layout.layout_tochatreceive, null);
                v.setTag(t);
            } else if (t == 3) {
                v = layoutInflater.inflate(R.layout.layout_tochatreceiveimg, null);
                v.setTag(t);
            }
        }


        return v;
    }

    /**
     * Only installs a new click listener, so the file opens on the next tap of v. The path is the
     * external storage root + "/AndroidMobile/" + n, and a null intent from openDonwload shows a
     * "cannot open" toast.
     */
    private void openFile(View v, final String n, final String t) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                {
                    Intent intent = TCComActivity.openDonwload(Environment
                            .getExternalStorageDirectory() + "/AndroidMobile/" + n, t);
                    if (intent == null) {
                        Toast.makeText(mContext, "该文件无法打开", Toast.LENGTH_SHORT).show();
                    } else {
                        mContext.startActivity(intent);
                    }
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * The text in tvFileType decides what a tap does. If it equals the tsyxz string, the tap
     * switches the row to openFile. Otherwise the text becomes tsxzz, a FileService download
     * starts, and the file is recorded as a favourite.
     */
    private void downloadFile(final View v, final String path, final String n, final String i,
                              final String fileSize, final String owner, final String sender, final String sendername) {
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                NBSEventTraceEngine.onClickEventEnter(view, this);
                Log.d("ToChatAdapter", n);
                String name = ((TextView) v.findViewById(R.id.tvFileType)).getText()
                        .toString();
                if (name.equals(mContext.getString(R.string.tsyxz)))
                    openFile(v, n, i);
                else {
                    // 设置显示在下载文件状态
                    ((TextView) v.findViewById(R.id.tvFileType)).setText(mContext
                            .getString(R.string.tsxzz));
                    Intent intent = new Intent(mContext, FileService.class);
                    intent.putExtra("fileName", n);
                    intent.putExtra("filePath", path);
                    intent.putExtra("fileType", "download");
                    intent.putExtra("mapIndex", i);
                    mContext.startService(intent);

                    addFavoriteFile(n, path, fileSize, owner, sender, sendername);
                }
                NBSEventTraceEngine.onClickEventExit();
            }
        });
    }

    /**
     * Runs on a new thread so the HTTP GET stays off the UI thread. Any failure, including a null
     * argument reaching URLEncoder.encode, is only printed, and the caller receives no result.
     */
    public void addFavoriteFile(final String fileName, final String url, final String fileSize,
                                final String owner, final String sender, final String sendername) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A random UUID with its hyphens removed gives a 32-character hex id; recvtime
                    // adds the local time as 14 digits.
                    String uuId = UUID.randomUUID().toString().replace("-", "");
                    // Values are URL-encoded, so names with '&', '=' or spaces stay one value.
                    String url1 = TCHttpUrlUtil.addFavoriteFile + "&fileid=" + uuId + "&filename="
                            + URLEncoder.encode(fileName, "UTF-8") + "&filetype=doc&fileurl=" + URLEncoder.encode(url, "UTF-8")
                            + "&filesize=" + URLEncoder.encode(fileSize, "UTF-8") + "&owner=" + URLEncoder.encode(owner, "UTF-8")
                            + "&sender=" + URLEncoder.encode(sender, "UTF-8") + "&sendername=" + URLEncoder.encode(sendername, "UTF-8")
                            + "&recvtime="
                            + TimeUtile.getDate("yyyyMMddHHmmss");
                    TCHttpUtil u = new TCHttpUtil();
                    u.httpGet(url1);
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Fields are filled from whichever layout getListViewItem inflated and stay null for ids that
     * layout lacks.
     */
    public class ViewHodler {

        // 图片消息
        public ImageView ivSendImg;
        public TextView tv_sendtime;
        public TextView tv_username;

        public TextView tv_chatcontent;
        public ImageView iv_userhead;
        // 文件消息
        public ImageView imgFileType;
        public ImageView imgJd;
        public TextView tvProgress;
        public ProgressBar pSendBar;
        public TextView tvFileName;
        public TextView tvFileSize;
        public TextView tvFileType;

        LinearLayout layoutJd;
    }
}
