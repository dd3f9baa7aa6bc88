/*
 * Builds a data-driven form screen from a ConfigModel. setAdapter walks the component list and
 * turns each component type string into an inflated row, either through getContentView or through
 * GetCustomItemView. It tags each row with its component id and adds one toolbar button per
 * toolsBar entry through getButtonView. Pickers, scanners, file choosers and downloads report back
 * through broadcast receivers, which write into the shared maps peopleMapText and peopleMapValue,
 * the QR target textView and the static attachment counters. A button click swaps each
 * key=[this.id] parameter of its action string for the current value of the matching row, checks
 * required fields and pending uploads, and hands the result to ActionUtil.
 */
package com.example.risenstapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.TCApplication;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.activity.BaseActivity;
import com.example.risenstapp.activity.FileUpLoadActivity;
import com.example.risenstapp.activity.FromActivity;
import com.example.risenstapp.activity.PushFromActivity;
import com.example.risenstapp.activity.ScanPicActivity;
import com.example.risenstapp.activity.SelectActivity;
import com.example.risenstapp.activity.SelectMuchActivity;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.ConfigModel;
import com.example.risenstapp.model.FromSubmitConfigModel;
import com.example.risenstapp.util.ActionUtil;
import com.example.risenstapp.util.DialogUtil;
import com.example.risenstapp.util.DownLoadFile;
import com.example.risenstapp.util.GetCustomItemView;
import com.example.risenstapp.util.StringToListMap;
import com.example.risenstapp.util.StringUtil;
import com.example.risenstapp.util.UploadFile;
import com.example.risenstapp.util.WindowsManagerUtil;
import com.example.risenstapp.view.timeselector.TimeSelector;
import com.lorvinia.util.CrameUtils;
import com.lorvinia.util.FileUtils;
import com.lorvinia.util.TimeUtile;
import com.lorvinia.zxing.TCMipcaActivityCapture;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Generic form view that also implements both PhotoPath callbacks, so the hosting activity can
 * pass a camera or album result path straight into submmitPic.
 */
public class CustomXmlListView<T> extends LinearLayout implements FromActivity.PhotoPath, PushFromActivity.PhotoPath {

	/** 图片裁剪,高清拍照 **/
	CrameUtils crameUtils;
	/**
	 * Set by camera() to the file the camera app is told to write. getPhotopath reads it, so
	 * camera must have run on this instance first.
	 */
	public File saveFile;

	/**
	 * The constructor context cast to Activity. Every toast call casts it further to BaseActivity,
	 * so the view only works inside a BaseActivity.
	 */
	Activity mContext;
	LinearLayout llUploadFile;
	/**
	 * Root of view_customxmllistview. It is added as this view's only child in initView.
	 */
	View view;
	RelativeLayout rlXmlList;
	/**
	 * Holds one row per component. getButtonView finds rows here by their component-id tag.
	 */
	LinearLayout llContent;
	private ProgressDialog dialog;
	TextView tvJsr;
	/**
	 * Download progress bar. DownLoadReceiveBroadCast sets its width to the screen width times the
	 * progress fraction.
	 */
	TextView tvProgress;
	// 二维码组件对应的显示控件
	TextView textView;
	// 底部
	LinearLayout llFootView;

	/**
	 * Parses an attachment string into a list of key/value maps, one map per file.
	 */
	StringToListMap listMap;
	// 布局对应的数组
	Map<String, String> layoutMap = new HashMap<String, String>();

	// 组件id对应的配置
	Map<String, FromSubmitConfigModel> mapType;

	/**
	 * Component id to the TextView that shows a picker's selection. ReceiveBroadCast updates
	 * fields through this map.
	 */
	public Map<String, TextView> peopleMapText;
	// 同事对应的id
	Map<String, String> peopleMapValue;
	private TextView tv_latitude;
	private TextView tv_longitude;
	private TextView tv_address;

	/**
	 * Container of the download progress bar. It is shown when a download starts and hidden by
	 * handler two seconds after completion.
	 */
	LinearLayout llPro;

	Animation translateAnimationShow;
	Animation translateAnimationHide;
	/**
	 * Supplies screen width, application height and dip-to-pixel conversion for the layouts built
	 * here.
	 */
	WindowsManagerUtil wmUtil;
	/**
	 * Holds the id part after "&&&" of a pre-filled people field.
	 */
	String strJsrId = "";
	/**
	 * Shared scratch field for the current attachFile row. It is reset at the start of each such
	 * row, so it only reflects the last one built.
	 */
	String attatfile = "";
	/* 下载文件 */
	DownLoadFile downLoadFile;
	/* 上传文件 */
	UploadFile uploadFile;
	/**
	 * Runs finished action strings: submits them or loads another configuration.
	 */
	ActionUtil actionUtil;

	// 通讯录返回值广播
	public ReceiveBroadCast receiveBroadCast;

	final int RESULT_LOAD_IMAGE = 1000;
	final int RESULT_LOAD_PHOTOGRAPH = 1001;
	final int RESUT_LOAD_FILE = 1002;

	/**
	 * Pending-upload bookkeeping shared by every instance. submmitPic adds each accepted file to
	 * attachmentALL, and a submit is refused while attachment is below attachmentALL. setAdapter
	 * and every accepted submit reset both to zero.
	 */
	public static int attachment = 0;
	public static int attachmentALL = 0;
	/**
	 * Path uploaded just before a submit when lc_submit is set and the action's first segment
	 * mentions "attachment".
	 */
	public static String FILEPATH = "";
	/**
	 * All three constructors call super and then initView, so every instance ends up with the same
	 * helpers, receivers and inflated layout.
	 */
	public CustomXmlListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CustomXmlListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CustomXmlListView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Prepares shared state: it stops any static file observer, registers a "com.jsr" receiver,
	 * creates the helpers and maps, and inflates the base layout. Constructing the view from a
	 * context that is not an Activity fails at the cast to Activity.
	 */
	@SuppressWarnings("unchecked")
	private void initView(Context context) {

		// The observer is static and can outlive a previous form. Clearing lc_submit here keeps a
		// new form from uploading FILEPATH on behalf of an old one.
		if (mFileObserver != null) {
			lc_submit = false;
			mFileObserver.stopWatching();
			mFileObserver = null;
		}
		// This receiver handles picker, QR and selected-type results. It stays registered with the
		// context and is not released in the code shown.
		receiveBroadCast = new ReceiveBroadCast();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jsr");
		registerAppReceiver(context, receiveBroadCast, filter);

		translateAnimationShow = new TranslateAnimation(0, 2f, 1f, 2f);
		translateAnimationHide = new TranslateAnimation(1f, 0.0f, 1f, 0.0f);
		peopleMapText = new HashMap<String, TextView>();
		peopleMapValue = new HashMap<String, String>();
		mapType = new HashMap<String, FromSubmitConfigModel>();
		listMap = new StringToListMap();
		crameUtils = new CrameUtils();
		downLoadFile = new DownLoadFile(context);
		mContext = (Activity) context;
		actionUtil = new ActionUtil(mContext);
		wmUtil = new WindowsManagerUtil(context);
		view = LayoutInflater.from(context).inflate(
				R.layout.view_customxmllistview, null);
		addView(view);
		rlXmlList = (RelativeLayout) view.findViewById(R.id.rlXmlList);

		llContent = (LinearLayout) view.findViewById(R.id.llContent);
		llPro = (LinearLayout) view.findViewById(R.id.llPro);
		tvProgress = (TextView) view.findViewById(R.id.tvProgress);
		llFootView = (LinearLayout) view.findViewById(R.id.llFootView);

		// The outer list gets the application's usable height, so the footer toolbar sits at the
		// bottom of the screen.
		rlXmlList.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, wmUtil
						.getAppclitionHeight(mContext)));
		// The upload receiver is only created here. It is registered later, when the user picks
		// the file option in setUploadFileView.
		uploadFile = new UploadFile(context);
		uploadFileBroadCast = new uploadFileBroadCast();
	}

	/**
	 * Builds one form row for a component. The action string selects the layout, the title is
	 * rendered as HTML, and the initial content is filled in. The widget that later holds the
	 * value is tagged with the component id. Editable rows get click handlers that open pickers,
	 * dialogs or activities, whose results come back through the maps and receivers of this class.
	 */
	private View getContentView(int position, String action, String mFrom,
			String mFromContent, String mTitle, String isEdited, String items,
			String lines, String uid, String valign, final String parameter,
			String defaltAction, String pictureURL) {

		View view = null;

		// String content is HTML-decoded before it is stored, so layoutMap holds display text
		// rather than markup.
		if (mFromContent == null) {
			layoutMap.put(mFrom, "无");
		} else {
			layoutMap.put(mFrom, Html.fromHtml(mFromContent).toString());
		}
		final String picUrl = pictureURL;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, wmUtil.dip2px(50));
		// Date-and-time row. The text is the raw value, and a tap opens the full date-time picker
		// unless isEdited is "false".
		if (action.equals("inputDateTime")) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_timeview, null);

			final TextView tvContent;
			final ImageView ivNext;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			ivNext = (ImageView) view.findViewById(R.id.ivNext);

			tvContent = (TextView) view.findViewById(R.id.tvContent);
			// The hint strips ASCII and full-width colons from the label, so the label "开始时间："
			// gives the hint "请选择开始时间" ("please select" plus the label).
			tvContent.setHint("请选择" + mTitle.replace(":", "").replace("：", ""));

			tvTitle.setText(Html.fromHtml(mTitle));
			// String.valueOf turns a null content into "null", so a null value, like the literal
			// text "null", leaves the field empty and shows the hint.
			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(mFromContent);
			}
			tvContent.setTag(Html.fromHtml(mFrom));
			view.setLayoutParams(layoutParams);
			// isEdited goes through StringUtil.getString, so a missing isEdited leaves the field
			// editable.
			if (StringUtil.getString(isEdited).equals("false")) {
				// Read-only rows are greyed out and lose their arrow, and no click listener is
				// attached.
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			} else {
				// 设置生效时间，失效时间的控件
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The current text becomes the picker's default, so reopening the picker
						// starts at the last chosen time.
						timeSelected(tvContent, tvContent.getText().toString());
					}
				});
			}

		} else if (action.equals("inputDate")) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_timeview, null);
			final TextView tvContent;
			final ImageView ivNext;
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			ivNext = (ImageView) view.findViewById(R.id.ivNext);

			tvContent = (TextView) view.findViewById(R.id.tvContent);
			tvContent.setHint("请选择" + mTitle.replace(":", "").replace("：", ""));
			tvTitle.setText(Html.fromHtml(mTitle));
			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(mFromContent);
			}
			tvContent.setTag(Html.fromHtml(mFrom));
			view.setLayoutParams(layoutParams);

			if (StringUtil.getString(isEdited).equals("false")) {
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			} else {
				// 设置生效时间，失效时间的控件
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						timeSelected(tvContent, tvContent.getText().toString(),
								TimeSelector.MODE.YMD);
					}
				});
			}

		} else if (action.equals("inputDialog")) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_timeview, null);

			final ImageView ivNext;
			final TextView tvContent;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			ivNext = (ImageView) view.findViewById(R.id.ivNext);

			tvContent = (TextView) view.findViewById(R.id.tvContent);
			tvContent.setHint("请选择" + mTitle.replace(":", "").replace("：", ""));

			tvTitle.setText(Html.fromHtml(mTitle));
			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(mFromContent);
			}
			tvContent.setTag(Html.fromHtml(mFrom));
			view.setLayoutParams(layoutParams);
			if (StringUtil.getString(isEdited).equals("false")) {
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			} else {
				// 普通选择框
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// A null or empty items list shows the toast "无数据源" ("no data source")
						// instead of opening a dialog.
						if (String.valueOf(items).equals("null")
								| String.valueOf(items).equals("")) {
							((BaseActivity) mContext).toast("无数据源");
						} else {
							// items is "key=label,key=label". For example, "1=Yes,0=No" gives
							// strKey {1,0} and strValue {Yes,No}. The dialog lists the labels, and
							// the chosen key is what gets submitted.
							String[] it = items.split(",");
							String[] strValue = new String[it.length];
							String[] strKey = new String[it.length];
							for (int i = 0; i < it.length; i++) {
								// An entry without "=" shows a toast and the dialog is not opened.
								if (it[i].indexOf("=") == -1) {
									((BaseActivity) mContext).toast("数据源格式有误");
									return;
								} else {
									strValue[i] = it[i].split("=")[1];
									strKey[i] = it[i].split("=")[0];
								}
							}
							alertDialog("请选择"
									+ mTitle.replace(":", "").replace("：", ""),
									tvContent, strValue, mFrom, strKey);
						}
					}
				});
			}

		} else if (action.equals("inputTextarea")) {

			view = LayoutInflater.from(mContext).inflate(R.layout.view_edtview,
					null);
			EditText tvContent = null;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			tvContent = (EditText) view.findViewById(R.id.tvContent);

			tvTitle.setText(Html.fromHtml(mTitle));
			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(Html.fromHtml(mFromContent));
			}
			if (!(String.valueOf(lines).equals("null"))) {
				// A non-numeric lines value throws NumberFormatException while the row is built.
				tvContent.setMinLines(Integer.valueOf(lines));
			}
			if (valign != null) {
				if (valign.equals("top")) {
					tvContent.setGravity(Gravity.TOP);
				} else if (valign.equals("center")) {
					tvContent.setGravity(Gravity.CENTER);
				} else if (valign.equals("bottom")) {
					tvContent.setGravity(Gravity.BOTTOM);
				}
			}
			tvContent.setTag(mFrom);

		} else if (action.equals("inputWebView")) {
			view = LayoutInflater.from(mContext).inflate(R.layout.view_webview,
					null);

			WebView web = (WebView) view.findViewById(R.id.web);
			// The parsed value is discarded. This line only makes a non-numeric lines throw
			// before the page loads; a missing lines is skipped, as in inputTextarea.
			if (!(String.valueOf(lines).equals("null"))) {
				Integer.parseInt(lines);
			}
			web.loadUrl(mFromContent);

			// Returning true after loading the URL in the same view keeps link navigation inside
			// this WebView instead of handing it to another app.
			web.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			web.setTag(mFrom);
		} else if (action.equals("inputText")) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_timeview, null);
			final TextView tvContent;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			tvContent = (TextView) view.findViewById(R.id.tvContent);

			tvTitle.setText(Html.fromHtml(mTitle));

			ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);

			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(Html.fromHtml(mFromContent));
			}
			if (StringUtil.getString(isEdited).equals("false")) {
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			}
			// This repeats the earlier set; a null content is read as "" here and in the three
			// keyword checks below.
			tvContent.setText(Html.fromHtml(StringUtil.getString(mFromContent)));

			// Location keywords in the content replace the text with the app-wide location values.
			// The checks run in order, so later matches win: content holding both "latitude" and
			// "position" shows ADDRESS.
			if (StringUtil.getString(mFromContent).contains("longitude")) {
				tvContent.setText(MyApplication.LONGITUDE);
			}
			if (StringUtil.getString(mFromContent).contains("latitude")) {
				tvContent.setText(MyApplication.LATITUDE);
			}
			if (StringUtil.getString(mFromContent).contains("position")) {
				tvContent.setText(MyApplication.ADDRESS);
			}
			tvContent.setTag(Html.fromHtml(mFrom));
		} else if (action.equals("attachFile")) {

			final LinearLayout llArrachFile;

			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_attachfile, null);

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			llArrachFile = (LinearLayout) view.findViewById(R.id.llArrachFile);

			// ASCII commas are swapped for full-width ones before parsing. A row with null content
			// has no attachments.
			attatfile = "";
			if (mFromContent != null) {
				attatfile = mFromContent.replace(",", "，");
			}

			// No attachments, whether empty or the empty JSON-style list "[]", gives a single grey
			// "无" ("none") label.
			if (attatfile.equals("") || (attatfile.equals("[]"))) {
				TextView tvAttach = new TextView(mContext);
				tvAttach.setText("无");
				tvAttach.setTextColor(Color.parseColor("#979797"));
				tvAttach.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
				llArrachFile.addView(tvAttach);

			} else {
				Log.i("TEST", "defaltAction==" + defaltAction);
				// Each map carries the fileName, fileSize, fileUrl and, optionally, downloadType
				// of one attachment.
				List<Map<String, String>> list = listMap.getListMap(attatfile);
				for (int index = 0; index < list.size(); index++) {
					View rlAttachFileItem;
					final Map<String, String> map = list.get(index);
					rlAttachFileItem = LayoutInflater.from(
							mContext).inflate(R.layout.view_attachfile_item,
							null);
					TextView tvAttach = (TextView) rlAttachFileItem
							.findViewById(R.id.tvAttachFileName);
					TextView tvAttachFileSize = (TextView) rlAttachFileItem
							.findViewById(R.id.tvAttachFileSize);
					ImageView ivIcon = (ImageView) rlAttachFileItem
							.findViewById(R.id.ivIcon);
					ImageView ivfgx = (ImageView) rlAttachFileItem
							.findViewById(R.id.ivfgx);

					try {
						// The icon is chosen from the raw file name before it is URL-decoded for
						// display.
						int iconId = downLoadFile.getMIMEType(map.get("fileName"));
						ivIcon.setImageResource(iconId);

						if (map.containsKey("fileName")) {
							// The file name is stored URL-encoded. Decoding with UTF-8 cannot
							// raise the checked exception in practice, because every Java runtime
							// supports UTF-8.
							tvAttach.setText(URLDecoder.decode(
									map.get("fileName"), "UTF-8"));
						}
						if (map.containsKey("fileSize")) {
							tvAttachFileSize.setText(map.get("fileSize"));
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					// Only the last item hides its divider, so dividers appear between items only.
					if (index == list.size() - 1) {
						ivfgx.setVisibility(View.INVISIBLE);
					}
					// 下划线
					tvAttach.setTextColor(Color.BLUE);
					tvAttach.setTextSize(15);
					tvAttach.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tvAttach.getPaint().setAntiAlias(true);
					llArrachFile.addView(rlAttachFileItem);

					rlAttachFileItem.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// downloadType "1" opens the picture viewer, "0" or a missing key
							// downloads the file, and any other value does nothing. The viewer
							// gets the row's pictureURL when set, otherwise the file's own URL.
							if (map.containsKey("downloadType")) {
								if (map.get("downloadType").equals("1")) {
									Intent intent = new Intent(mContext, ScanPicActivity.class);
									if (picUrl == null) {
										intent.putExtra("pictureURL", map.get("fileUrl"));
										intent.putExtra("inputTag", mFrom);
									} else {
										intent.putExtra("pictureURL", picUrl);
										intent.putExtra("inputTag", mFrom);
									}
									// Request code 666 is shared with the people selectors. The
									// host activity must tell the results apart by inputTag.
									mContext.startActivityForResult(intent, 666);
								} else if (map.get("downloadType").equals("0")) {
									// A new download receiver is registered on each click; it
									// unregisters itself once its download is complete.
									DownLoadReceiveBroadCast receiveBroadCast = new DownLoadReceiveBroadCast();
									IntentFilter filter = new IntentFilter();
									filter.addAction("com.download");
									registerAppReceiver(mContext, receiveBroadCast, filter);
									downLoadFile.donwloadFile(map.get("fileUrl"), map.get("fileName"), String.valueOf(map.get("fileSize")));
									// The progress bar appears as soon as the download starts.
									// DownLoadReceiveBroadCast then widens it as progress
									// broadcasts arrive.
									llPro.setVisibility(View.VISIBLE);
								}
							} else {
								DownLoadReceiveBroadCast receiveBroadCast = new DownLoadReceiveBroadCast();
								IntentFilter filter = new IntentFilter();
								filter.addAction("com.download");
								registerAppReceiver(mContext, receiveBroadCast, filter);
								downLoadFile.donwloadFile(map.get("fileUrl"), map.get("fileName"), String.valueOf(map.get("fileSize")));
								llPro.setVisibility(View.VISIBLE);
							}
						}

					});

				}
			}

			// Unlike most rows, the title here is plain text and is not parsed as HTML.
			tvTitle.setText(mTitle);
			llArrachFile.setTag(mFrom);
		} else if (action.equals("radio")) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_rdogroup, null);

			final RadioGroup rdogp;
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTitle.setText(mTitle);

			rdogp = (RadioGroup) view.findViewById(R.id.rdoGp);
			rdogp.setTag(mFrom);

			if (String.valueOf(items).equals("null")
					| String.valueOf(items).equals("")) {

			} else {
				String[] it = items.split(",");

				for (int i = 0; i < it.length; i++) {

					RadioButton rdoBtn = new RadioButton(mContext);

					rdoBtn.setText(it[i].split("=")[1]);

					rdoBtn.setTag(it[i].split("=")[0]);
					rdogp.addView(rdoBtn);
					if (i == 0) {
						// The id is read after addView, because RadioGroup gives a child that has
						// no id a generated one when the child is added.
						int id = rdoBtn.getId();
						rdogp.check(id);
					}
				}
			}
		} else if (action.equals("check")) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_checkbox, null);

			final LinearLayout layout;
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTitle.setText(mTitle);

			layout = (LinearLayout) view.findViewById(R.id.layout_check);
			layout.setTag(mFrom);
			if (String.valueOf(items).equals("null")
					| String.valueOf(items).equals("")) {
			} else {
				String[] it = items.split(",");

				for (int i = 0; i < it.length; i++) {

					CheckBox checkBox = new CheckBox(mContext);
					checkBox.setText(it[i].split("=")[1]);

					checkBox.setTag(it[i].split("=")[0]);
					layout.addView(checkBox);

				}
			}
			if (String.valueOf(items).equals("null")
					| String.valueOf(items).equals("")) {
				CheckBox checkBox = new CheckBox(mContext);
				checkBox.setTag(mFrom);
				layout.addView(checkBox);
			}
		} else if (action.equals("inputSelectPeople")) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_timeview, null);

			TextView tvContent = null;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			tvContent = (TextView) view.findViewById(R.id.tvContent);

			tvTitle.setText(Html.fromHtml(mTitle));

			ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);
			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(Html.fromHtml(mFromContent));
			}

			// StringUtil.getString guards the null case. The split branches only run once "&&&"
			// has been found, so mFromContent is non-null there.
			int index = StringUtil.getString(mFromContent).indexOf("&&&");
			if (index == -1) {
				tvContent.setText("请选择"
						+ mTitle.replace(":", "").replace("：", ""));
			} else if (mFromContent.split("&&&")[0].equals("")) {
				tvContent.setText("请选择"
						+ mTitle.replace(":", "").replace("：", ""));
			} else {
				// For example, "Zhang&&&u1" shows "Zhang", keeps "u1" in strJsrId, and stores the
				// whole string so a required check passes. A missing "&&&" or an empty name part
				// shows the prompt and stores nothing.
				tvContent.setText(mFromContent.split("&&&")[0]);
				strJsrId = mFromContent.split("&&&")[1];
				peopleMapValue.put(mFrom, mFromContent);
			}

			// Registered so ReceiveBroadCast can update this field when the selector returns.
			peopleMapText.put(mFrom, tvContent);

			tvContent.setTag(Html.fromHtml(mFrom));
			if (StringUtil.getString(isEdited).equals("false")) {
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			} else {
				// When FromActivity.inputSelectPeopleID is set, setAdapter has already pre-filled
				// the row with it, and the row gets no click handler.
				if (FromActivity.inputSelectPeopleID.equals("")) {
					final TextView finalTxt = tvContent;
					view.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// With a parameter string, SelectActivity is opened. The string must
							// contain all four keys addressBook=, addressSelect=, addressTop= and
							// addressUnique=. Each value runs up to the next comma, so
							// "addressBook=1,addressSelect=0,addressTop=2,addressUnique=x" gives
							// 1, 0, 2 and x.
							if (parameter != null){
								Intent intent = new Intent(mContext,
										SelectActivity.class);
								 // 通讯录开关
								String addressBook = parameter.split("addressBook=")[1].split(",")[0];
								// 通讯录和指定人员选择开关
								String addressSelect = parameter.split("addressSelect=")[1].split(",")[0];
								// 办理人类型
								String addressTop = parameter.split("addressTop=")[1].split(",")[0];
								// 指定人员同事单位唯一标识
								String addressUnique = parameter.split("addressUnique=")[1].split(",")[0];
								intent.putExtra("addressBook", addressBook);
								intent.putExtra("addressSelect", addressSelect);
								intent.putExtra("addressTop", addressTop);
								intent.putExtra("addressUnique", addressUnique);
								intent.putExtra("actAndOrgInfo", peopleMapValue.get(mFrom));
								intent.putExtra("inputTag", mFrom);
								mContext.startActivityForResult(intent, 666);
							}else {
								// Without a parameter string, a fresh "com.jsr" receiver is
								// registered on every click, then the multi-select activity opens
								// for people only in the organisation uid. The result is matched
								// back to this field by inputTag.
								tvJsr = finalTxt;
								ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
								IntentFilter filter = new IntentFilter();
								filter.addAction("com.jsr");
								registerAppReceiver(mContext, receiveBroadCast, filter);

								Intent intent = new Intent(mContext, SelectMuchActivity.class);
								intent.putExtra("selectpart", "onlyPerson");
								intent.putExtra("selecttype", "check");
								intent.putExtra("orgId", uid);
								intent.putExtra("actAndOrgInfo", mFromContent);
								intent.putExtra("inputTag", mFrom);
								mContext.startActivityForResult(intent, 666);
							}
						}
					});
				}
			}

		} else if (action.equals("inputSeniorSelectPeople")) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_timeview, null);

			final TextView tvContent ;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			tvContent = (TextView) view.findViewById(R.id.tvContent);

			tvTitle.setText(Html.fromHtml(mTitle));

			ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);

			tvContent.setText("请选择"
					+ mTitle.replace(":", "").replace("：", ""));

			tvContent.setTag(Html.fromHtml(mFrom));

			peopleMapText.put(mFrom, tvContent);
			if (StringUtil.getString(isEdited).equals("false")) {
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			} else {
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						tvJsr = tvContent;
						ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.jsr");
						registerAppReceiver(mContext, receiveBroadCast, filter);

						Intent intent = new Intent(mContext,
								SelectMuchActivity.class);
						intent.putExtra("selectpart", "onlyPerson");
						intent.putExtra("selecttype", "check");
						intent.putExtra("seniorSelectPeople", mFromContent);
						intent.putExtra("inputTag", mFrom);
						mContext.startActivityForResult(intent, 666);
					}
				});
			}

		} else if (action.contains("inputFileHandle")) {

			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_filehandle, null);
			TextView tvContent = null;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			tvContent = (TextView) view.findViewById(R.id.tvContent);

			tvTitle.setText(Html.fromHtml(mTitle));
			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(Html.fromHtml(mFromContent));
			}

			tvContent.setTag(Html.fromHtml(mFrom));

		} else if (action.equals("inputNowlink")) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_nowlink, null);
			TextView tvContent = null;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			tvContent = (TextView) view.findViewById(R.id.tvContent);

			tvTitle.setText(Html.fromHtml(mTitle));
			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(Html.fromHtml(mFromContent));
			}

			tvContent.setTag(Html.fromHtml(mFrom));

		} else if (action.equals("uploadFile")) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_uploadfile, null);

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			TextView tvAddAttachFile;

			tvAddAttachFile = (TextView) view
					.findViewById(R.id.tvAddAttachFile);
			tvAddAttachFile.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tvAddAttachFile.setTextColor(Color.BLUE);

			tvTitle.setText(mTitle);
			llUploadFile = (LinearLayout) view.findViewById(R.id.llArrachFile);

			tvAddAttachFile.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					setUploadFileView();
				}
			});

		} else if (action.equals("inputQRCode")) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.view_timeview, null);

			final TextView tvContent;

			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

			tvContent = (TextView) view.findViewById(R.id.tvContent);

			tvTitle.setText(Html.fromHtml(mTitle));

			ImageView ivNext = (ImageView) view.findViewById(R.id.ivNext);

			if (!String.valueOf(mFromContent).equals("null")) {
				tvContent.setText(Html.fromHtml(mFromContent));
			}
			if (StringUtil.getString(isEdited).equals("false")) {
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			}
			tvContent.setText(Html.fromHtml(StringUtil.getString(mFromContent)));

			tvContent.setTag(Html.fromHtml(mFrom));

			if (StringUtil.getString(isEdited).equals("false")) {
				tvContent.setTextColor(Color.parseColor("#878787"));
				ivNext.setVisibility(View.INVISIBLE);
			} else {
				view.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
						IntentFilter filter = new IntentFilter();
						filter.addAction("com.jsr");
						registerAppReceiver(mContext, receiveBroadCast, filter);

						textView = tvContent;
						// tvContent便是控件对象
						Intent intent = new Intent(mContext,
								TCMipcaActivityCapture.class);
						intent.putExtra("FromQRCode", "[this.qRCode]");

						mContext.startActivityForResult(intent, 1);
					}
				});
			}

		}
		// The row root carries the component id. getButtonView finds rows through this tag, and
		// setAdapter sets the same tag again.
		view.setTag(mFrom);
		return view;
	}

	/**
	 * Builds one toolbar button whose width is the screen width divided by the button count. A
	 * click fills the action's parameters from the form, validates required fields and pending
	 * uploads, then sends, confirms or uploads first, depending on the toolbar entry and
	 * lc_submit.
	 */
	@SuppressWarnings("deprecation")
	private View getButtonView(final int position, final String action,
			String btnTxt, final String itemId,
			final int count, final ConfigModel model,
			final String requireField) {
		Button btn = new Button(mContext);
		btn.setText(btnTxt);
		btn.setTextSize(16);
		btn.setTextColor(Color.parseColor("#ffffff"));
		// One specific configuration code selects an alternative button background. Every other
		// code uses btn_shap.
		if (Api.CONFIGCODE == 10019) {
			btn.setBackgroundResource(R.drawable.btn_shapred);
		} else {
			btn.setBackgroundResource(R.drawable.btn_shap);
		}

		// Integer division: a 1080 px wide screen with 3 buttons gives each button 360 px.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				wmUtil.getWindowsWidth() / count,
				LinearLayout.LayoutParams.MATCH_PARENT);
		btn.setLayoutParams(lp);
		llFootView.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// isSubmit only records failures. The loop keeps going after a failed field, so
				// every empty required field shows its own toast before the submit is refused.
				boolean isSubmit = true;
				String strAction = action;
				String[] strings = actionUtil.subTxtArray(action);

				// Parameters start at index 2 of the segments from subTxtArray. Segment 0 is
				// tested later for "attachment".
				if (strings.length > 2) {
					for (int i = 2; i < strings.length; i++) {
						// One segment without "=" aborts the whole click, and nothing is sent.
						if (strings[i].indexOf("=") == -1) {
							((BaseActivity) mContext).toast("按钮的键值对格式错误,缺少\"=\"符号");
							return;
						}

						// For example, "title=[this.subject]" gives the row tag "subject".
						String tag = strings[i].split("=")[1].replace(
								"[this.", "").replace("]", "");

						// The row found by tag is expected to be a RelativeLayout whose child at
						// index 1 holds the input widget. Parameters with no matching row skip
						// straight to getIntentValue.
						final RelativeLayout relativeLayout = (RelativeLayout) llContent
								.findViewWithTag(tag);
						if (relativeLayout != null) {
							if (mapType
									.containsKey(tag)) {
								FromSubmitConfigModel model = mapType
										.get(tag);
								if (model.action.equals("inputTextarea")) {
									EditText editText = (EditText) relativeLayout
											.getChildAt(1);
									// A field counts as required when requireField equals its id,
									// or contains the id followed or preceded by a comma. With
									// "title,date", "title" matches through "title," and "date"
									// through ",date".
									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									boolean isNull = String.valueOf(
											requireField).equals(model.mFrom)
											| isLast;

									// Required and blank after trimming shows "…不能为空!" ("cannot be
									// empty"). Otherwise every copy of the placeholder is replaced
									// with the raw text, even when that text is empty.
									if (editText.getText().toString().trim()
											.length() == 0
											& isNull) {

										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
										isSubmit = false;
									} else {
										strAction = strAction.replace(
												strings[i].split("=")[1],
												editText.getText().toString());
									}
								} else if (model.action.equals("radio")) {

									RadioGroup radioGroup = (RadioGroup) relativeLayout
											.getChildAt(1);

									// With no button checked, getCheckedRadioButtonId returns -1
									// and the lookup yields null.
									RadioButton rdobtn = (RadioButton) radioGroup
											.findViewById(radioGroup
													.getCheckedRadioButtonId());

									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									if (rdobtn == null
											& (String
													.valueOf(requireField)
													.equals(model.mFrom) | isLast)) {
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
										isSubmit = false;
									} else {
										// The selected button's tag, which is the item key, is
										// submitted rather than its label. With no selection on an
										// optional field, an empty string is submitted.
										strAction = strAction.replace(
												strings[i].split("=")[1],
												rdobtn == null ? "" : rdobtn.getTag().toString());
									}
								} else if (model.action.equals("check")) {

									// Keys of the checked boxes are joined with "@": boxes tagged
									// a and c give "a@c". Checkbox rows have no required check.
									LinearLayout layout = (LinearLayout) relativeLayout
											.getChildAt(1);
									String checkString = "";
									for (int j = 0; j < layout.getChildCount(); j++) {
										CheckBox checkBox = (CheckBox) layout
												.getChildAt(j);
										if (checkBox.isChecked()) {
											if (checkString.equals("")) {
												checkString += checkBox.getTag();
											} else {
												checkString = checkString + "@"
														+ checkBox.getTag();
											}
										}
									}
									strAction = strAction.replace(
											strings[i].split("=")[1],
											checkString);
								} else if (model.action.equals("inputSelectPeople")
										| model.action
												.equals("inputSeniorSelectPeople")) {

									// People values are taken from peopleMapValue, with full-width
									// semicolons turned into ASCII ones before substitution.
									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									boolean isNull = String.valueOf(
											requireField).equals(model.mFrom)
											| isLast;

									if (!(peopleMapValue
											.containsKey(tag))
											& isNull) {
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
										isSubmit = false;
									} else if (peopleMapValue.containsKey(tag)) {
										String string = peopleMapValue.get(
												tag).replace("；", ";");
										strAction = strAction.replace(
												strings[i].split("=")[1],
												string);
									} else {
										// An optional, unselected people field replaces its
										// placeholder with an empty string.
										strAction = strAction.replace(
												strings[i].split("=")[1], "");
									}
								}else if (model.action.equals("inputSelectedType")){

									// An optional, unset selected-type field keeps its placeholder
									// in strAction, unlike the people field. The same holds for
									// the radio-term field below.
									boolean isLast = String.valueOf(requireField).contains(model.mFrom+ ",")
											| String.valueOf(requireField).contains("," + model.mFrom);
									boolean isNull = String.valueOf(requireField).equals(model.mFrom) | isLast;

									if (!(peopleMapValue
											.containsKey(tag))
											& isNull) {

										((BaseActivity) mContext)
												.toast(model.mTitle.replace(":", "").replace("：", "")
														+ "不能为空!");
										isSubmit = false;
									}else {
										if (peopleMapValue.containsKey(tag))
											strAction = strAction.replace(strings[i].split("=")[1],
													peopleMapValue.get(tag));
									}
								} else if (model.action.equals("inputRadioTerm")) {
									boolean isLast = String.valueOf(requireField).contains(model.mFrom+ ",")
											| String.valueOf(requireField).contains("," + model.mFrom);
									boolean isNull = String.valueOf(requireField).equals(model.mFrom) | isLast;

									if (!(peopleMapValue
											.containsKey(tag))
											& isNull) {

										((BaseActivity) mContext)
												.toast(model.mTitle.replace(":", "").replace("：", "")
														+ "不能为空!");
										isSubmit = false;
									}else {
										if (peopleMapValue.containsKey(tag))
											strAction = strAction.replace(strings[i].split("=")[1],
													peopleMapValue.get(tag));
									}
								} else if (model.action.equals("uploadFile")) {

									// The check uses the app-wide MyApplication.filePath, the
									// "@@@"-joined list of uploaded files, so any uploaded file
									// satisfies any required upload field.
									boolean isLast = String.valueOf(requireField).contains(model.mFrom+ ",")
											| String.valueOf(requireField).contains("," + model.mFrom);
									boolean isNull = String.valueOf(requireField).equals(model.mFrom) | isLast;
									if (!MyApplication.filePath.equals("") | !isNull){
										strAction = strAction.replace(strings[i].split("=")[1], (MyApplication.filePath));
									}else {
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(":", "").replace("：", "")
														+ "不能为空!");
										isSubmit = false;
									}

								} else if (model.action.equals("inputDate")) {
									// Date, date-time, text and QR rows are all read as the text
									// of child 1 and validated the same way.
									TextView textView = (TextView) relativeLayout
											.getChildAt(1);
									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									boolean isNull = String.valueOf(
											requireField).equals(model.mFrom)
											| isLast;
									if (textView.getText().toString().trim()
											.length() == 0
											& isNull) {
										isSubmit = false;
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
									} else {
										strAction = strAction.replace(
												strings[i].split("=")[1],
												textView.getText().toString());
									}
								} else if (model.action.equals("inputDateTime")) {
									TextView textView = (TextView) relativeLayout
											.getChildAt(1);

									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									boolean isNull = String.valueOf(
											requireField).equals(model.mFrom)
											| isLast;
									if (textView.getText().toString().trim()
											.length() == 0
											& isNull) {
										isSubmit = false;
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
									} else {
										strAction = strAction.replace(
												strings[i].split("=")[1],
												textView.getText().toString());
									}
								} else if (model.action.equals("inputText")) {
									final TextView textView = (TextView) relativeLayout
											.getChildAt(1);

									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									boolean isNull = String.valueOf(
											requireField).equals(model.mFrom)
											| isLast;
									if (textView.getText().toString().trim()
											.length() == 0
											& isNull) {
										isSubmit = false;
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
									} else {
										strAction = strAction.replace(
												strings[i].split("=")[1],
												textView.getText().toString());
									}
								} else if (model.action.equals("inputQRCode")) {
									final TextView textView = (TextView) relativeLayout
											.getChildAt(1);

									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									boolean isNull = String.valueOf(
											requireField).equals(model.mFrom)
											| isLast;
									if (textView.getText().toString().trim()
											.length() == 0
											& isNull) {
										isSubmit = false;
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
									} else {
										strAction = strAction.replace(
												strings[i].split("=")[1],
												textView.getText().toString());
									}
								} else if (model.action.equals("inputDialog")) {

									// For a dialog row the submitted value is the key chosen in
									// alertDialog, not the label shown.
									boolean isLast = String.valueOf(
											requireField).contains(
											model.mFrom + ",")
											| String.valueOf(requireField)
													.contains("," + model.mFrom);
									boolean isNull = String.valueOf(
											requireField).equals(model.mFrom)
											| isLast;

									if (!(peopleMapValue
											.containsKey(tag))
											& isNull) {
										((BaseActivity) mContext)
												.toast(model.mTitle.replace(
														":", "").replace("：", "")
														+ "不能为空!");
										isSubmit = false;
									} else if (peopleMapValue.get(tag) == null) {
										strAction = strAction.replace(
												strings[i].split("=")[1], "");

									} else {
										strAction = strAction.replace(
												strings[i].split("=")[1],
												peopleMapValue.get(tag));
									}

								}
							}

						}

						// strings[i] is still the original segment. If its placeholder was already
						// substituted above, strAction no longer contains it and this replace
						// changes nothing, so intent extras only fill segments left untouched.
						String value = getIntentValue(strings[i]);
						strAction = strAction.replace(strings[i], value);
					}

				}
				// itemId comes from the activity's onclickItemId extra. A null itemId is inserted
				// as the text "null".
				if (action.contains("[this.itemId]")) {
					strAction = strAction.replace("[this.itemId]", itemId + "");
				}

				// The raw action is tested, not strAction. openRSView actions skip validation, the
				// attachment check and submission, and go straight to loading a configuration.
				if (action.contains("openRSView")) {
					actionUtil.getConfigInfo(strAction, itemId);
				} else if (action.equals("")) {

					((BaseActivity) mContext).toast("参数配置错误!");

				} else {
					if (isSubmit) {
						// Submitting is refused with the dialog "附件未上传完，请稍候提交！" ("attachments not
						// finished uploading") while any accepted file has not been counted as
						// uploaded.
						if (attachment < attachmentALL) {
							new AlertDialog.Builder(mContext)
									.setTitle("提示")
									.setMessage("附件未上传完，请稍候提交！")
									.setNegativeButton("确定", null).show();
						} else {
							// Counters are reset before the send, so the next form or submit
							// starts from zero.
							attachment = 0;
							attachmentALL = 0;
							// A non-empty defaultValue on this toolbar entry turns the click into
							// a confirmation dialog. position must match the toolsBar index, as
							// setAdapter ensures.
							if (model.viewDesign.bottom.toolsBar
									.get(position).defaultValue != null&&!model.viewDesign.bottom.toolsBar
											.get(position).defaultValue.equals("")) {
								final String dowhat = strAction;

								final DialogUtil dialogUtil = new DialogUtil(
										mContext);
								dialogUtil
										.setOnClick(new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// The action runs only from the dialog's button,
												// after the dialog is dismissed. Closing the dialog
												// any other way sends nothing.
												dialogUtil.dismiss();

												actionUtil
														.setOnclick(
																dowhat,
																itemId,
																null,
																model.viewData.ds_Main.url,
																"");
											}
										});
								String defaultValue = model.viewDesign.bottom.toolsBar
										.get(position).defaultValue;
								// "[app.time]" in the message becomes the current hour and minute.
								dialogUtil.viewInfo(
										R.layout.dialog_cance,
										defaultValue
												.replace("[app.time]", TimeUtile.getHHmm()),
										true, 0);
							} else if (lc_submit && strings[0].contains("attachment")) {
								mFileObserver.stopWatching();
								dialog = new ProgressDialog(mContext);
								dialog.setMessage("正在上传附件,请稍候...");
								dialog.show();
								ReceiveBroadCast receiveBroadCast = new ReceiveBroadCast();
								IntentFilter filter = new IntentFilter();
								filter.addAction("com.submitLC");
								registerAppReceiver(mContext, receiveBroadCast, filter);
								strAction_lc = strAction;
								itemId_lc = itemId;
								url_lc = model.viewData.ds_Main.url;
								uploadFile.uploadFile(FILEPATH, Api.UPLOADFILE,null);
							} else {
								actionUtil.setOnclick(strAction, itemId,
										null, model.viewData.ds_Main.url, "");
							}
						}
					}
				}
			}
		});
		return btn;
	}
	/* 增加一个静态的FileObserver */
	public static FileObserver mFileObserver;

	/**
	 * 设置数据源
	 * 
	 * @param model
	 */
	public void setAdapter(ConfigModel model) {
		 attachment = 0;
		 attachmentALL = 0;
		llContent.removeAllViews();
		if (model != null) {
			for (int i = 0; i < model.viewDesign.body.formView.components
					.size(); i++) {
				FromSubmitConfigModel fromSubmitConfigModel = new FromSubmitConfigModel();
				fromSubmitConfigModel.action = model.viewDesign.body.formView.components
						.get(i).component;
				fromSubmitConfigModel.mFrom = model.viewDesign.body.formView.components
						.get(i).id;
				fromSubmitConfigModel.mTitle = model.viewDesign.body.formView.components
						.get(i).lable;
				mapType.put(
						model.viewDesign.body.formView.components.get(i).id,
						fromSubmitConfigModel);
				// String.valueOf makes a missing isShow read "null", so only an explicit "false"
				// hides a row.
				String isShow = String
						.valueOf(model.viewDesign.body.formView.components.get(
								i).isShow);
				View view;
				// These four types are built by GetCustomItemView. The selected-type and
				// radio-term builders share peopleMapText, so their results reach
				// ReceiveBroadCast.
				if (model.viewDesign.body.formView.components.get(i).component
						.equals("inputButton")) {
					view = GetCustomItemView.newInstance(mContext, model).getButtonView(i);
				} else if (model.viewDesign.body.formView.components.get(i).component
						.equals("inputCallPhone")) {
					view = GetCustomItemView.newInstance(mContext, model).getCallPhone(i);
				} else if (model.viewDesign.body.formView.components.get(i).component
						.equals("inputSelectedType")) {
					view = GetCustomItemView.newInstance(mContext, model, peopleMapText).getSelectedView(i);
				} else if (model.viewDesign.body.formView.components.get(i).component
						.equals("inputRadioTerm")) {
					view = GetCustomItemView.newInstance(mContext, model, peopleMapText).getRadioTerm(i);
				} else  if (!FromActivity.inputSelectPeopleID.equals("")&&model.viewDesign.body.formView.components.get(i).component
						.equals("inputSelectPeople")) {
					view = getContentView(i,
							model.viewDesign.body.formView.components.get(i).component,
							model.viewDesign.body.formView.components
									.get(i).id,
							FromActivity.inputSelectPeopleID,
							model.viewDesign.body.formView.components.get(i).lable,
							model.viewDesign.body.formView.components
									.get(i).isEdited,
							model.viewDesign.body.formView.components
									.get(i).items,
							model.viewDesign.body.formView.components
									.get(i).lines, FromActivity.orgUuid,
							model.viewDesign.body.formView.components
									.get(i).valign,
							model.viewDesign.body.formView.components
									.get(i).parameter,
							model.viewDesign.body.formView.components
									.get(i).defaultAction,
							model.viewDesign.body.formView.components
									.get(i).pictureURL
					);

				} else {
					view = getContentView(i,
							model.viewDesign.body.formView.components.get(i).component,
							model.viewDesign.body.formView.components
									.get(i).id,
							model.viewDesign.body.formView.components
									.get(i).value,
							model.viewDesign.body.formView.components.get(i).lable,
							model.viewDesign.body.formView.components
									.get(i).isEdited,
							model.viewDesign.body.formView.components
									.get(i).items,
							model.viewDesign.body.formView.components
									.get(i).lines, FromActivity.orgUuid,
							model.viewDesign.body.formView.components
									.get(i).valign,
							model.viewDesign.body.formView.components
									.get(i).parameter,
							model.viewDesign.body.formView.components
									.get(i).defaultAction,
							model.viewDesign.body.formView.components
									.get(i).pictureURL
					);

				}
				// Hidden rows remain in llContent with their tags, so getButtonView still reads
				// and submits their values.
				if (isShow.equals("false")) {
					view.setVisibility(View.GONE);
				}

				if (view != null) {
					view.setTag(model.viewDesign.body.formView.components
							.get(i).id);
					llContent.addView(view);
					TextView tv = null;
					if (view.findViewById(R.id.tvTitle)!= null){
						tv = (TextView) view.findViewById(R.id.tvTitle);
					}

					// fontColor goes through Color.parseColor, which accepts "#RRGGBB",
					// "#AARRGGBB" or a named color and throws IllegalArgumentException otherwise.
					if (tv != null
							& !String
									.valueOf(
											model.viewDesign.body.formView.components
													.get(i).fontColor).equals(
											"")) {
						if (!String.valueOf(
								model.viewDesign.body.formView.components
										.get(i).fontColor).equals("null")) {
							tv.setTextColor(Color
									.parseColor(model.viewDesign.body.formView.components
											.get(i).fontColor));
						}

					}

					if (tv != null
							& !String
									.valueOf((model.viewDesign.body.formView.components
											.get(i).fontSize)).equals("")) {
						if (!String
								.valueOf((model.viewDesign.body.formView.components
										.get(i).fontSize)).equals("null")) {
							// fontSize must be an integer string. It is applied in scaled pixels,
							// the TextView default unit.
							tv.setTextSize(Integer
									.parseInt(model.viewDesign.body.formView.components
											.get(i).fontSize));

						}

					}

					// marginsTop is used as raw pixels without dip conversion, and it replaces the
					// row's params with a fixed 50 dp height. For example, "20" gives a 20 px top
					// margin.
					if (!(String
							.valueOf(model.viewDesign.body.formView.components
									.get(i).marginsTop)).equals("")
							& !String
									.valueOf(
											model.viewDesign.body.formView.components
													.get(i).marginsTop).equals(
											"null")) {
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								wmUtil.dip2px(50));
						layoutParams
								.setMargins(
										0,
										Integer.parseInt(model.viewDesign.body.formView.components
												.get(i).marginsTop), 0, 0);
						view.setLayoutParams(layoutParams);
					}
				}
			}
			if (model.viewDesign.bottom.toolsBar != null) {
				for (int j = 0; j < model.viewDesign.bottom.toolsBar.size(); j++) {
					// Every button gets the same itemId, read from the hosting activity's
					// onclickItemId extra.
					View view = getButtonView(j,
							model.viewDesign.bottom.toolsBar.get(j).onClick,
							model.viewDesign.bottom.toolsBar.get(j).caption,
							mContext.getIntent().getStringExtra("onclickItemId"),
							model.viewDesign.bottom.toolsBar.size(), model,
							model.viewDesign.bottom.toolsBar.get(j).requireField);
					if (view != null) {
						llFootView.addView(view);
					}

				}

			}


			// The content column is pinned to the full window width.
			RelativeLayout.LayoutParams layoutParamsView = new RelativeLayout.LayoutParams(
					wmUtil.getWindowsWidth(), RelativeLayout.LayoutParams.MATCH_PARENT);
			llContent.setLayoutParams(layoutParamsView);
		}

	}

	/**
	 * 判断是否有contains,若有则给于回调值
	 * 
	 * @param str
	 * @return
	 */
	private String getIntentValue(String str) {

		if (str.contains("this.") && str.indexOf("=") != -1) {
			// For "uid=this.uid" the key is "uid", and the result is "uid=" plus that extra.
			// Brackets are not stripped, so "uid=[this.uid]" looks up the extra "[uid]".
			String strKey = str.split("=")[1].replace("this.", "");
			if (mContext.getIntent().hasExtra(strKey)) {
				str = str.replace(str.split("=")[1],
						mContext.getIntent().getStringExtra(strKey));
			}
		}
		return str;
	}

	/**
	 * 选择控件，点击获取时间，控件上显示时间
	 * 
	 * @param textView
	 * @param date
	 */
	private void timeSelected(final TextView textView, String date) {

		TimeSelector timeSelector = new TimeSelector(mContext,
				new TimeSelector.ResultHandler() {

					@Override
					public void handle(String time) {

						textView.setText(time);
					}
				}, "2013-01-01 01:01", "2099-12-31 23:59");

		timeSelector.show();
		if (String.valueOf(date).equals("") | String.valueOf(date).equals("null")) {
			timeSelector.setDefaultTime(TimeUtile.getDate());
		} else {
			String strDate = TimeUtile.getsimpleDateForString(date,
					"yyyy-MM-dd HH:mm");
			timeSelector.setDefaultTime(strDate);
		}
	}

	/**
	 * Date-only variant. The picker's result is reformatted to yyyy-MM-dd before it is written, so
	 * the time part never reaches the field.
	 */
	private void timeSelected(final TextView textView, String date,
			TimeSelector.MODE yearMonthDay) {

		TimeSelector timeSelector = new TimeSelector(mContext,
				new TimeSelector.ResultHandler() {

					@Override
					public void handle(String time) {
						String strDate = TimeUtile.getsimpleDateForString(
								time, "yyyy-MM-dd");
						textView.setText(strDate);
					}
				}, "2013-01-01 01:01", "2099-12-31 23:59");

		timeSelector.show();
		// The mode is applied after show, so the picker is already visible when it switches to
		// year-month-day.
		timeSelector.setMode(yearMonthDay);

		if ((String.valueOf(date).equals("")) | (String.valueOf(date).equals("null"))) {
			timeSelector.setDefaultTime(TimeUtile.getDate());
		} else {
			String strDate = TimeUtile.getsimpleDateForString(date, "yyyy-MM-dd");
			timeSelector.setDefaultTime(strDate);
		}

	}

	@SuppressLint("NewApi")
	private void alertDialog(final String title, final TextView textView,
			final String[] str, final String tag, final String[] strKey) {

		Dialog dialog = new AlertDialog.Builder(mContext, R.style.diag)
				.setItems(str, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						textView.setText(str[which]);
						peopleMapValue.put(tag, strKey[which]);
					}
				}).create();

		dialog.show();

	}

	/**
	 * 自定组件中通讯录返回值
	 */
	public class ReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 通讯录组件
			String inputTag = intent.getStringExtra("inputTag");
			// data is "names&&&ids", and it only applies when inputTag names a registered people
			// field.
			if (intent.hasExtra("data")) {
				String string = intent.getStringExtra("data");
				if (peopleMapText.get(inputTag) != null){
					// A bare "&&&" means the selection of this field was cleared.
					if (string.equals("&&&")){
						peopleMapText.get(inputTag).setText("");
						peopleMapValue.remove(inputTag);
					}else if (peopleMapText
							.containsKey(inputTag)) {
						// The full string is stored for submission, while only the names part is
						// shown.
						peopleMapValue.put(inputTag, string);
						peopleMapText
								.get(inputTag)
								.setText(
										string.split("&&&")[0]);
					}
				}

			} else if (intent.hasExtra("FromQRCode")) {
				// 二维码组件
				if (textView != null) {
					// textView is the QR row last tapped. Before any tap it is null and the result
					// is dropped.
					textView.setText(intent.getStringExtra("FromQRCode"));
				}

			} else if (intent.hasExtra("inputSelectedType")){
				// 类型选择组件
				if (inputTag != null) {
					// The extra is "label&&&value". The label is shown and the value stored, so
					// the string must contain "&&&", and inputTag must be registered in
					// peopleMapText.
					String strValue = intent.getStringExtra("inputSelectedType");
					peopleMapText
							.get(inputTag)
							.setText(strValue.split("&&&")[0]);
					peopleMapValue.put(inputTag, strValue
							.split("&&&")[1]);
				}
				
			} else if (intent.getAction().equals("com.submitLC")) {
				// This one-shot receiver releases itself, closes the upload progress dialog and
				// sends the parked action.
				mContext.unregisterReceiver(this);
				dialog.dismiss();
				actionUtil.setOnclick(strAction_lc, itemId_lc, null, url_lc, "");
			}
			

		}
	}

	// 接受文件上传广播
	public uploadFileBroadCast uploadFileBroadCast;
	
	/**
	 * Receives "com.uploadFile" from the file picker, with the chosen paths joined by "@@@" in
	 * filesPath. A missing or empty value is ignored.
	 */
	public class uploadFileBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String filesPath = "";
			if (intent.getStringExtra("filesPath") == null) {
				filesPath = "";
			} else {
				filesPath = intent.getStringExtra("filesPath");
			}
			if (!filesPath.equals("")){
				submmitPic(filesPath);
			}
		}

	}


	/**
	 * Adds one list item per chosen file to the upload row and starts each upload, with the item's
	 * size label serving as the status display. Each item toggles an open/delete menu on tap, and
	 * deletion is only allowed once the upload has finished or failed.
	 */
	private void submmitPic(String filesPath) {
		// Paths come as one string joined by "@@@". attachmentALL adds this batch's count to the
		// pending ones, less the files skipped as too large.
		String[] filesPathArrary = filesPath.split("@@@");
		String uploadNot = "";
		attachmentALL += filesPathArrary.length;
		for (int i = 0; i < filesPathArrary.length; i++) {
			String path = filesPathArrary[i];
			View rlAttachFileItem = LayoutInflater
					.from(mContext).inflate(R.layout.view_attachfile_item, null);
			final LinearLayout linearLayout = (LinearLayout) rlAttachFileItem.findViewById(R.id.llRightMenu);
			TextView tvAttach = (TextView) rlAttachFileItem
					.findViewById(R.id.tvAttachFileName);
			TextView tvAttachFileSize = (TextView) rlAttachFileItem
					.findViewById(R.id.tvAttachFileSize);
			Button btnOpen = (Button) rlAttachFileItem.findViewById(R.id.btnOpen);
			Button btnDelete = (Button) rlAttachFileItem.findViewById(R.id.btnDelete);
			ImageView ivIcon = (ImageView) rlAttachFileItem
					.findViewById(R.id.ivIcon);
			int iconId = downLoadFile.getMIMEType(path);
			ivIcon.setImageResource(iconId);

			File f = new File(path);
			// 超过10M的文件不上传
			if (f.length()/(1024*1024) > 10){
				attachmentALL -= 1;
				if (uploadNot.equals("")){
					uploadNot += f.getName();
				}else{
					uploadNot += ","+f.getName();
				}
			}else{
				tvAttach.setText(f.getName());
				// With no upload row built, items go into a freshly inflated container that is
				// never attached to the screen, so adding them does not fail.
				if (llUploadFile == null) {
					llUploadFile = (LinearLayout) LayoutInflater
							.from(mContext)
							.inflate(R.layout.view_uploadfile, null)
							.findViewById(R.id.llArrachFile);

				}
				// Math.min keeps the insert index in range when skipped files or earlier batches
				// leave fewer children than i. For example, the third path with one existing child
				// goes in at index 1.
				llUploadFile.addView(rlAttachFileItem, Math.min(i, llUploadFile.getChildCount()));// 添加到container中
				// UploadFile writes its progress and final state into tvAttachFileSize. The delete
				// handler reads that text to decide whether deleting is allowed.
				uploadFile.uploadFile(f.getPath(), Api.UPLOADFILE,
						tvAttachFileSize);
				// 附件的操作（打开，删除）的显示
				rlAttachFileItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (linearLayout.getVisibility() == View.GONE) {
							linearLayout.setVisibility(View.VISIBLE);
						} else {
							linearLayout.setVisibility(View.GONE);
						}
					}
				});
				// 附件的打开
				btnOpen.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						downLoadFile.openDonwload(path);

					}
				});
				// 附件的删除
				btnDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String state = tvAttachFileSize.getText().toString();
						// Deleting is only accepted for the success message "上传成功" or one of the
						// listed failure messages. While uploading, the toast asks the user to
						// wait.
						if (state.equals("上传成功") || state.equals("上传失败") || state.equals("请求服务器错误")
								|| state.equals("网络错误,请检查您的网络")
								|| state.equals("文件写入错误")|| state.equals("上传错误")) {
							// Removes this file's entry, the upload time plus "/" plus the name,
							// from the "@@@"-joined MyApplication.filePath. For example, removing
							// "t/b.jpg" from "t/a.jpg@@@t/b.jpg" leaves "t/a.jpg".
							if (MyApplication.filePath.contains(uploadFile.time + "/" + f.getName())) {
								String content = uploadFile.time + "/" + f.getName();
								String[] files = MyApplication.filePath.split("@@@");
								String result = "";
								for (int i = 0; i < files.length; i++) {
									if (!content.equals(files[i])) {
										if (i == 0) {
											result += files[i];
										} else {
											result += "@@@" + files[i];
										}
									}
								}
								MyApplication.filePath = result;
							}
							llUploadFile.removeView(rlAttachFileItem);
							// The file no longer counts toward attachmentALL, so a submit no
							// longer waits for it.
							attachmentALL -= 1;

						} else {
							((BaseActivity) mContext)
									.toast("文件正在执行上传操作,请稍候再删除...");
						}
					}
				});
			}

		}
		if (!uploadNot.equals("")){
			((BaseActivity) mContext).toast(uploadNot+"该文件太大，无法上传");
		}
	}

	/**
	 * 文件下载广播
	 * 
	 */
	public class DownLoadReceiveBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			double message = intent.getDoubleExtra("data", 0);
			Log.d("donwload", message+"%"+intent.getStringExtra("fileUrl"));
			// For example, on a 1080 px wide screen a progress of 0.25 gives a 270 px bar.
			int widght = (int) (wmUtil.getWindowsWidth() * message);
			tvProgress.setLayoutParams(new LinearLayout.LayoutParams(
					widght, LinearLayout.LayoutParams.MATCH_PARENT));
			// At 100 % the file opens at once, this receiver is released and the bar hides two
			// seconds later.
			if (message >= 1.0) {
				mContext.unregisterReceiver(this);
				hideProgress();
				downLoadFile.openDonwload(intent
						.getStringExtra("fileUrl"));
			}

		}

	}

	/* 隐藏滚动条 */
	private void hideProgress() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1);
				timer.cancel();
			}
		}, 2000);
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that built
	 * this view. Every message, whatever its what, hides the progress bar.
	 */
	Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			llPro.setVisibility(View.GONE);
		}
	};

	// 上传附件
	@SuppressWarnings("deprecation")
	private void setUploadFileView() {

		final PopupWindow popupWindow = new PopupWindow(mContext);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.layout_uploadfile, null);

		LinearLayout layoutTK = (LinearLayout) view
				.findViewById(R.id.layoutTK);
		layoutTK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				crameUtils.album(mContext);
				popupWindow.dismiss();
			}
		});

		LinearLayout layoutPZ = (LinearLayout) view
				.findViewById(R.id.layoutPZ);
		layoutPZ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				camera(mContext);
				popupWindow.dismiss();
			}
		});

		LinearLayout layoutWJ = (LinearLayout) view
				.findViewById(R.id.layoutWJ);
		layoutWJ.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				IntentFilter intentFilter = new IntentFilter("com.uploadFile");
				// The upload receiver is registered only when the file option is chosen, just
				// before the picker activity starts.
				registerAppReceiver(mContext, uploadFileBroadCast, intentFilter);
				Intent intent = new Intent(mContext, FileUpLoadActivity.class);
				mContext.startActivity(intent);

			}
		});

		popupWindow.setContentView(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		backgroundAlpha(0.5f);

		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		popupWindow.showAtLocation(mContext.getWindow().getDecorView(),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/* 调用手机相机拍照 */
	public void camera(Activity activity) {
		try {
			// 开活动相机
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			String filePth = FileUtils.setFileName();
			File file = new File(TCApplication.photoPath, filePth + ".jpg");
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
			saveFile = file;
			activity.startActivityForResult(intent, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * From API 33 a runtime receiver can be marked not exported, so it only gets broadcasts sent
	 * from within this app. Older versions use the plain registration.
	 */
	private void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/* 设置屏幕的透明度 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		mContext.getWindow().setAttributes(lp);
		
	}

	// 文件变化监听
	private String strAction_lc = "";
	private String itemId_lc = "";
	private String url_lc = "";
	/**
	 * Static and set by any observer on a MODIFY event. Only initView clears it.
	 */
	private static boolean lc_submit = false;
	/**
	 * Watches a path and logs access, modify, open and delete events. Only a modification changes
	 * state, by setting lc_submit so the next attachment-type submit uploads FILEPATH first.
	 */
	public static class SDCardFileObserver extends FileObserver {
		public SDCardFileObserver(String path, int mask) {
			super(path, mask);
		}

		public SDCardFileObserver(String path) {
			super(path);
		}

		@Override
		public void onEvent(int event, String path) {
			// Masking with ALL_EVENTS drops flag bits outside the event set, so the switch sees
			// only the event type.
			int action = event & FileObserver.ALL_EVENTS;
			switch (action) {
			case FileObserver.ACCESS:
				System.out.println("event: 文件或目录被访问, path: " + path);
				break;
			case FileObserver.MODIFY:
				System.out.println("event: 文件或目录被修改, path: " + path);
				// 文件被修改后提交时需先上传
				lc_submit = true;
				break;
			case FileObserver.OPEN:
				System.out.println("event: 文件或目录被打开, path: " + path);
				break;
			case FileObserver.DELETE:
				System.out.println("event: 文件或目录被删除, path: " + path);
				break;
			default:
				break;
			}
			
		}
	}

	@Override
	public void getPhotopath() {
		submmitPic(saveFile.getPath());
		
	}

	@Override
	public void getImagepath(String dataPath) {
		submmitPic(dataPath);
	}

	
}
