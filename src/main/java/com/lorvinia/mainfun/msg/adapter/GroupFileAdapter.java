/*
 * Binds a list of file rows from one of two sources: group files from setList, or favourite files
 * from setfList. When both are set, getCount counts the favourites but bindView reads the group
 * list. getView inflates a row and its ViewHolder, then bindView fills in the name, owner, size
 * and an icon chosen by extension, and calls dayForWeek to decide whether the row shows a
 * time-group header. For group files it checks a local cache folder: a cached file opens on a row
 * click, and otherwise a background thread downloads or opens it depending on the button text. The
 * delete button sends a server request and updates the list on the UI thread.
 */
package com.lorvinia.mainfun.msg.adapter;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.TCLibrary.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.lorvinia.mainfun.msg.activity.GroupFileActivity;
import com.lorvinia.modle.FavoriteFiles;
import com.lorvinia.modle.GroupFile;
import com.lorvinia.util.TCHttpUrlUtil;
import com.lorvinia.util.TCHttpUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class GroupFileAdapter extends BaseAdapter{

	/**
	 * When false, bindView hides every row's time header and dayForWeek changes neither the label
	 * nor indexT.
	 */
	private boolean type;
	LayoutInflater layoutInflater;
	Context mContext;
	private List<GroupFile> list;
	/**
	 * Favourite rows. They are bound only while list is null.
	 */
	private List<FavoriteFiles> fList;
	Button btn;
	
	
	
	
	/**
	 * Group code of the last row dayForWeek handled: 3 for a later month, 1 for any other month, 0
	 * after setType. It is shared across calls, so headers depend on the order in which rows are
	 * bound.
	 */
	int indexT;
	
	public List<FavoriteFiles> getfList() {
		return fList;
	}

	public void setfList(List<FavoriteFiles> fList) {
		this.fList = fList;
	}

	

	public boolean isType() {
		return type;
	}

	/**
	 * Clearing indexT makes the next bound row show its group header again.
	 */
	public void setType(boolean type) {
		this.indexT=0;
		this.type = type;
	}

	public GroupFileAdapter(Context mContext){
		this.mContext = mContext;
		layoutInflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
	}

	/**
	 * If fList is set, its size wins even when list is also set. If neither is set, the count is
	 * zero.
	 */
	@Override
	public int getCount() {
		int i =0;
		if(list !=null)
		i =  list.size();
		if(fList != null)
			i =fList.size();
		return i;
	}

	/**
	 * Rows cannot be fetched through the adapter, so callers read them from getList or getfList.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Every call inflates a new row and holder, so bindView always starts from the layout's
	 * default visibilities and texts.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = new ViewHolder();
		convertView = layoutInflater.inflate(R.layout.layout_groupfile, null);
		viewHolder.tvFileName =(TextView) convertView.findViewById(R.id.tvFileName);
		viewHolder.tvOwner= (TextView) convertView.findViewById(R.id.tvOwner);
		//下载或者打开按钮
		viewHolder.btnDownload= (Button) convertView.findViewById(R.id.btnDownload);
		//删除按钮
		viewHolder.btnDel= (Button) convertView.findViewById(R.id.btnDel);
		//文件图标
		viewHolder.ivFileIcon= (ImageView) convertView.findViewById(R.id.ivFileIcon);
		//文件大小
		viewHolder.tvFileSize= (TextView) convertView.findViewById(R.id.tvFileSize);
		//时间布局
		viewHolder.layoutGTime = (LinearLayout) convertView.
				findViewById(R.id.layoutGTime);
		viewHolder.itemRl = (RelativeLayout) convertView.findViewById(R.id.itemRl);
		convertView.setTag(viewHolder);
		bindView(viewHolder, position);
		return convertView;
	}

	/**
	 * Position i indexes whichever list getCount sized. Listeners are attached anew on each bind
	 * and capture this row's holder, model and cached-file path.
	 */
	private void bindView(final ViewHolder v,final int i) {
		if(!isType()){
			//不显示时间布局
			v.layoutGTime.setVisibility(View.GONE);
		}
		// A non-null group list takes priority, and only group rows get download, open and delete
		// handling.
		if(list != null){
			final GroupFile g = list.get(i);
			if(g!=null){
				v.tvFileName.setText(g.getFileName());
				v.tvOwner.setText(g.getOwner());
				v.tvFileSize.setText(g.getFileSize() + "k");
				v.ivFileIcon.setBackgroundResource(getImgId(g.getFileName()));
				// Only the last path segment is kept. For example, "docs/plan.doc" becomes
				// "plan.doc", which is the name the file is cached under.
				final String localName = localFileName(g.getFileName());
				// The cached copy is expected at the external storage root plus
				// "/AndroidMobile/Cache/" plus that name. The same folder is passed to
				// httpDownload below.
				String SDCard = Environment.getExternalStorageDirectory()+"/AndroidMobile/Cache/"+localName;

				final File f = new File(SDCard);
				//判断是否下载过此文件，若下载过，则显示打开按钮
				final String name = f.getPath();
				try {
					// A missing or malformed publish time only skips the header logic; the row
					// still binds.
					dayForWeek(g.getFilePublishTime(), v);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A cached copy exists, so the button shows the open label and a row click opens
				// the file directly on the UI thread.
				if(f.exists()){
					//下载和打开仅用一个按钮，

					v.btnDownload.setText(mContext.getString(R.string.tsxdk));
					// The open action needs an extension. For "plan.doc" it receives "doc", and a
					// path without a dot gets no click handler.
					if(name.lastIndexOf(".") != -1){
						v.itemRl.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								NBSEventTraceEngine.onClickEventEnter(view, this);
								((GroupFileActivity) mContext).startActivity(GroupFileActivity.
										openFile(name,f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length())));
								NBSEventTraceEngine.onClickEventExit();
							}
						});
					}
				}
				else{
					// No cached copy: the click runs on a new thread and acts on the button's
					// current text.
					v.itemRl.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							NBSEventTraceEngine.onClickEventEnter(view, this);
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									// "下载" means download; "打开" and "已下载" (open, downloaded) lead
									// to opening the cached path.
									if(v.btnDownload.getText().equals("下载")){
										btn= v.btnDownload;
										TCHttpUtil xiHUHttpUtil = new TCHttpUtil();
										((GroupFileActivity)mContext).map.put(i + "", v.btnDownload);
										String filePath = g.getFilePath();
										String realPath  =null;
										// A path of exactly "/" becomes the base URL with nothing
										// appended. Otherwise every occurrence of the text from
										// the last dot on is removed, so "docs/plan.doc" becomes
										// "docs/plan".
										if(filePath.equals("/") ){
											realPath = TCHttpUrlUtil.URL+
													g.getFilePath().substring(1, g.getFilePath().length());
										}else{
											if(filePath.lastIndexOf(".") != -1)
											realPath =  filePath.replace(filePath.substring(filePath.lastIndexOf(".")), "");
											else
											realPath = filePath;
										}
										// The request URL is the download base plus
										// "ftp/groupfiles/" plus the trimmed path. The file is
										// saved as localName in the cache folder, with its size
										// and the position key.
										xiHUHttpUtil.httpDownload(TCHttpUrlUtil.DOWNLOADURL + "ftp/groupfiles/"+realPath, 
												localName,"AndroidMobile/Cache",g.getFileSize(),i+"",GroupFileAdapter.this.mContext);
									}
									//表示打开文件操作
									else if(v.btnDownload.getText().equals("打开") || v.btnDownload.getText().equals("已下载")){
										((GroupFileActivity) mContext).startActivity(GroupFileActivity.
												openFile(f.getPath(),f.getName().substring(f.getName().lastIndexOf(".")+1, f.getName().length())));
									}
								}
							});
							thread.start();
							NBSEventTraceEngine.onClickEventExit();
						}
					});
				}
				v.btnDel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						NBSEventTraceEngine.onClickEventEnter(view, this);
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								// btn is shared by all rows and ends up holding whichever row's
								// button was clicked last.
								btn= v.btnDownload;
								TCHttpUtil xiHUHttpUtil = new TCHttpUtil();
								final String result = xiHUHttpUtil.httpGet(TCHttpUrlUtil.deleteFavoriteFile + "&fileid=" + g.getFileId());
								// A reply containing "true" drops the row; the list is changed and
								// notified on the UI thread.
								((GroupFileActivity) mContext).runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (result.contains("true")) list.remove(g);
										GroupFileAdapter.this.notifyDataSetChanged();
									}
								});
							}
						});
						thread.start();
						NBSEventTraceEngine.onClickEventExit();
					}
				});
			}
		}
		else{
			// Favourite rows have no download button and no click handlers. They only show text,
			// an icon and the time header.
			final FavoriteFiles f = fList.get(i);
			if(f!= null){
				v.tvFileName.setText(f.getFilename());
				v.tvOwner.setText(f.getSendername());
				v.tvFileSize.setText(f.getFilesiez() + "k");
				v.btnDownload.setVisibility(View.GONE);
				int imgId = getImgId(f.getFilename());
				v.ivFileIcon.setBackgroundResource(imgId);
				try {
					dayForWeek(f.getSubmittime(), v);
				} catch (Exception e) {
					e.printStackTrace();
				}
		
			}
			
		}
		
	}

	/**
	 * Returns null for null and the last path segment otherwise; for example, "a/b/c.txt" gives
	 * "c.txt".
	 */
	private static String localFileName(String name){
		return name == null ? null : new File(name).getName();
	}

	/**
	 * Maps a file name's extension to a drawable, falling back to the generic file icon. A null
	 * name is treated as empty and gets that fallback.
	 */
	private int getImgId(String name){
		int id = R.drawable.icon_fmr;
		if(name == null) name = "";
		
		// Without a dot, lastIndexOf gives -1, so the whole name is compared; "README" matches
		// nothing and keeps the default icon.
		String fileName = name.substring(name.lastIndexOf(".")+1, name.length());
		//显示文件图标
		if(fileName.equals("docx") | fileName.equals("doc")){
			id = R.drawable.word; 
		}else if(fileName.contains("xls") ){
			id = R.drawable.excel; 
		}else if(fileName.equals("pdf")){
			id = R.drawable.pdf;
		}else if(fileName.equals("png")){
			id = R.drawable.icon_fpic;
		}else if(fileName.equals("jpg")){
			id = R.drawable.icon_fpic;
		}else if(fileName.equals("wps")){
			id = R.drawable.word;	
		}else if(fileName.equals("exe")){
			id = R.drawable.exe;	
		}else if(fileName.equals("ppt") | fileName.equals("pptx")){
			id = R.drawable.ppt;	
		}else if(fileName.equals("log") | fileName.equals("txt")){
			id = R.drawable.txt;
			
		}else if(fileName.equals("zip") | fileName.equals("rar")){
			id = R.drawable.rar;
		}
		return id;
	}
	
	/**
	 * Views of one inflated row. getView stores it as the row's tag.
	 */
	class ViewHolder{
		public TextView tvOwner;
		public TextView tvFileName;
		public TextView tvFileSize;
		public TextView tvTime;
		public ImageView ivFileIcon;
		public Button btnDownload;
		public Button btnDel;
		LinearLayout layoutGTime;
		RelativeLayout itemRl;
	}

	private void setLayoutTSH(String str) {
		
	}

	
	
	/**
	 * Parses pTime as yyyy-MM-dd and throws on null or bad input. The month and day come from the
	 * parsed date and from today.
	 */
	private String dayForWeek(String pTime, ViewHolder v) throws Exception {  
		// Starts with a fallback label, replaced by the label of whichever group matches below.
		// bindView ignores the returned value.
		String time = "\ufffd\ufffd\ufffd";
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
		Calendar c = Calendar.getInstance();  
		c.setTime(format.parse(pTime));  
		// Only month numbers are compared; day and year play no part. Calendar months start at
		// zero, hence the +1.
		int pM = (c.get(Calendar.MONTH) + 1) ;  
		int pD = c.get(Calendar.DAY_OF_MONTH)  ;  
		Calendar cToday = Calendar.getInstance();                //今天   
		cToday.setTime(new Date());   
		int tM = (cToday.get(Calendar.MONTH) + 1);  
		int tD = cToday.get(Calendar.DAY_OF_MONTH) ; 
		// A parsed month of 11 against a current month of 3 gives group 3. This branch runs even
		// when type is false, but the header stays hidden then.
		if(pM > tM ){
			time = "\u04bb\ufffd\ufffd\ufffd\ufffd\u01f0";
			// Only the first row of a new group gets the label and a visible header; following
			// rows in the same group hide it.
			if(indexT != 3 & isType()){
				// The header layout's first child must be a TextView, or this cast throws and
				// bindView's catch swallows it.
				View childAt = v.layoutGTime.getChildAt(0);
				((TextView)childAt).setText(time);
				v.layoutGTime.setVisibility(View.VISIBLE);
			}else 
				v.layoutGTime.setVisibility(View.GONE);
			indexT=3;
		}
		else if(isType() & false){
			time = "\u04bb\ufffd\ufffd\u01f0";
			if(indexT != 2 & isType()){
				View childAt = v.layoutGTime.getChildAt(0);
				((TextView)childAt).setText(time);
				v.layoutGTime.setVisibility(View.VISIBLE);
			}else 
				v.layoutGTime.setVisibility(View.GONE);
			indexT=2;
			
		}else if(isType()){
			// Any month up to the current one falls in group 1, but only when type is on.
			time = "\ufffd\ufffd\ufffd";
			if(indexT != 1 & isType()){
				v.layoutGTime.setVisibility(View.VISIBLE);
				View childAt = v.layoutGTime.getChildAt(0);
				((TextView)childAt).setText(time);
			}else 
				v.layoutGTime.setVisibility(View.GONE);
			indexT=1;
		}
		return time;  
	}  

	public List<GroupFile> getList() {
		return list;
	}

	/**
	 * Callers must call notifyDataSetChanged after replacing the list.
	 */
	public void setList(List<GroupFile> list) {
		this.list = list;
	}
}
