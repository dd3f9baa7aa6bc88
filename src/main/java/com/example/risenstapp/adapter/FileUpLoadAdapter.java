/*
 * Lists FileDesc entries from the public filelist as file browser rows, each with an icon, a name
 * and a checkbox. The icon and checkbox visibility depend on the real file at each entry's path:
 * directory or file, readable or not, plus two directory rows that are matched by name. Checkbox
 * taps write back into the entry's checked flag, so the selection lives in filelist rather than in
 * the views. Row views are reused through the Holder stored as each view's tag.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.R;
import com.example.risenstapp.model.FileDesc;
import com.example.risenstapp.util.DownLoadFile;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUpLoadAdapter extends BaseAdapter {
	Context context;

	/**
	 * Callers fill or replace this list; getItem and setIconAndClick index into it directly, so
	 * positions must stay below its size.
	 */
	public List<FileDesc> filelist = null;

	/**
	 * Used below by index: 0 for the Back row, 1 for a readable directory, 2 for an unreadable
	 * directory and 4 for an unreadable file.
	 */
	int[] bitmaps = { R.drawable.back_icon, R.drawable.bg_directory,
			R.drawable.folder_notread_icon, R.drawable.text_icon,
			R.drawable.text_notread_icon, R.drawable.picture_icon,
			R.drawable.pdf_icon, R.drawable.apk_icon, R.drawable.audio_icon,
			R.drawable.comp_icon };

	public FileUpLoadAdapter(Context context) {
		this.context = context;
		if (filelist == null)
			filelist = new ArrayList<FileDesc>();
	}

	@Override
	public int getCount() {
		return filelist == null ? 0 : filelist.size();
	}

	@Override
	public Object getItem(int position) {
		return filelist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.filelist_item, null);
			holder = new Holder();
			holder.imageIcon = (ImageView) convertView
					.findViewById(R.id.imageIcon);
			holder.fileName = (TextView) convertView.findViewById(R.id.fileName);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setIconAndClick(holder, position);
		return convertView;
	}

	private void setIconAndClick(final Holder holder, final int position) {
		// The File is used only for the directory and permission checks; the shown name comes from
		// the FileDesc.
		File f = new File(filelist.get(position).getFilePath());
		FileDesc fd = filelist.get(position);
		String fileName = fd.getFileName();
		holder.fileName.setText(fileName);

		if (f.isDirectory()) {
			// A row whose name contains this text is a header: it has no icon, and its checkbox is
			// hidden but still takes up space.
			if (fileName.contains("当前路径")) {
				holder.imageIcon.setVisibility(View.GONE);
				holder.checkBox.setVisibility(View.INVISIBLE);
			} else if (fileName.equals("Back")) {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon
						.setImageBitmap(NBSBitmapFactoryInstrumentation
								.decodeResource(context.getResources(),
												bitmaps[0]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			} else if (f.canRead()) {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon
						.setImageBitmap(NBSBitmapFactoryInstrumentation
								.decodeResource(context.getResources(),
												bitmaps[1]));
				holder.checkBox.setVisibility(View.INVISIBLE);
				// The checkbox state is synced even though it stays invisible for directories.
				holder.checkBox.setChecked(fd.isChecked());
			} else {
				holder.imageIcon.setVisibility(View.VISIBLE);
				holder.imageIcon
						.setImageBitmap(NBSBitmapFactoryInstrumentation
								.decodeResource(context.getResources(),
												bitmaps[2]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
		} else {
			if (f.canRead()) {
				DownLoadFile downLoadFile = new DownLoadFile(context);
				// Readable files get an icon id that DownLoadFile.getMIMEType picks from the name,
				// and a visible checkbox showing the stored flag.
				int  iconId = downLoadFile.getMIMEType(fileName);
				holder.imageIcon.setImageResource(iconId);
				holder.checkBox.setChecked(fd.isChecked());
				holder.checkBox.setVisibility(View.VISIBLE);
			} else {
				holder.imageIcon
						.setImageBitmap(NBSBitmapFactoryInstrumentation
								.decodeResource(context.getResources(),
												bitmaps[4]));
				holder.checkBox.setVisibility(View.INVISIBLE);
			}
			// Files show the icon in both the readable and unreadable branch.
			holder.imageIcon.setVisibility(View.VISIBLE);
		}
		// A new listener on every bind replaces the recycled one, so taps update the entry at the
		// current position; isChecked already holds the state after the tap toggled it.
		holder.checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				filelist.get(position).setChecked(holder.checkBox.isChecked());
				NBSEventTraceEngine.onClickEventExit();
			}
		});
	}

	/**
	 * Keeps the row's child views so findViewById runs only when a row is first inflated.
	 */
	class Holder {
		ImageView imageIcon;
		TextView fileName;
		CheckBox checkBox;
	}
}
