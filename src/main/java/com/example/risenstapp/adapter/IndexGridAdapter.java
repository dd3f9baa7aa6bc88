/*
 * Grid adapter for home-screen entries (IndexDataModel.Data), each showing an icon, a title and a
 * count badge. getView inflates a cell only when no recycled view is given and keeps its children
 * in a ViewHodler stored as the view's tag, and bindView then fills them for the position. Because
 * views are reused, bindView sets visibility and clears old images on every path.
 */
package com.example.risenstapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.risenstapp.MyApplication;
import com.example.risenstapp.R;
import com.example.risenstapp.api.IndexDictionaries;
import com.example.risenstapp.model.IndexDataModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class IndexGridAdapter extends BaseAdapter {
    Context mContext;
    GridView mg;
    private List<IndexDataModel.Data> list;
    LayoutInflater layoutInflater;
    IndexDictionaries dictionaries;
    public IndexGridAdapter(Context context, List<IndexDataModel.Data> list, GridView mg) {
        // With a null context no field is set, and the null list makes getCount return zero.
        if(context != null) {
            mContext = context;
            layoutInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = list;
            dictionaries = new IndexDictionaries();
            this.mg = mg;
        }
    }

    @Override
    public int getCount() {
        return list==null?0: list.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Replaced by the tagged holder when a recycled view is given.
        ViewHodler v=new ViewHodler();
        if(view==null){
            view=layoutInflater.inflate(R.layout.layout_index_item,  null);
            v.iv=(ImageView) view.findViewById(R.id.iv_appicon);
            v.tvTitle=(TextView) view.findViewById(R.id.tv_appname);
            v.tvNum=(TextView) view.findViewById(R.id.tvNum);
            view.setTag(v);
        }else{
            v=(ViewHodler) view.getTag();
        }
        bindView(i, v);
        return view;
    }
    class ViewHodler{
        public ImageView iv;
        public TextView tvTitle;
        public TextView tvNum;
    }
    private void bindView(int i, ViewHodler v){
        IndexDataModel.Data data=list.get(i);
        v.tvTitle.setText(data.title);
        // The badge is hidden for "0", "" or a null count, the last shown as "null" by
        // String.valueOf.
        if(String.valueOf(data.hintCount).equals("0")|String.valueOf(data.hintCount).equals("")|String.valueOf(data.hintCount).equals("null")){
            v.tvNum.setVisibility(View.GONE);
        }else{
            // 复用的视图可能已隐藏角标
            v.tvNum.setVisibility(View.VISIBLE);
            // Counts below 100 show as is, e.g. "5", and "150" shows "99+". A non-numeric count
            // throws NumberFormatException.
            if(Integer.parseInt(data.hintCount)<100){
                v.tvNum.setText(data.hintCount);
            }else{
                v.tvNum.setText("99+");
            }
        }
        
        // Type "1" loads iconUrl from the network; any other type maps it to a local resource id
        // set as the background.
        if(data.iconType.equals("1")){
            ImageLoader.getInstance().displayImage(data.iconUrl,v.iv,MyApplication.options);
        }else{
            // 复用的视图可能还显示(或正在加载)网络图标
            ImageLoader.getInstance().cancelDisplayTask(v.iv);
            v.iv.setImageDrawable(null);
            v.iv.setBackgroundResource(dictionaries.getMapV(data.iconUrl));
        }
    }

}
