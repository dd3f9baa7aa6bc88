/*
 * Resolves configuration JSON for a view id and hands it to a ConfigInfo callback. The key is the
 * first element from StringUtil.subTxtArray. A non-empty cached string in MyApplication is
 * delivered synchronously. Otherwise the config is fetched from Api.INDEXCONFIG with a vduuid
 * parameter, parsed into ConfigModel, cached and delivered when the response arrives.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Response;
import com.example.risenstapp.MyApplication;
import com.example.risenstapp.api.Api;
import com.example.risenstapp.model.ConfigModel;
import com.google.gson.Gson;

public class GetConfigInfo {

    Context mContext;

    ConfigInfo configInfo;
    public GetConfigInfo(ConfigInfo configInfo,Context context){
        this.mContext=context;
        this.configInfo=configInfo;
    }

    public void getConfigInfoData(String viewid){
        // An id that splits into nothing, or whose first part is empty, causes no request and no
        // callback.
        if( StringUtil.subTxtArray(viewid).length==0){
            return;
        }
        if(!MyApplication.getRsViewVD(StringUtil.subTxtArray(viewid)[0]).equals("")){
            String strConfig=  MyApplication.getRsViewVD(StringUtil.subTxtArray(viewid)[0]);
            configInfo.configInfo(strConfig);
        } else{
            if(StringUtil.subTxtArray(viewid)[0].equals("")){
                return;
            }

            String url=Api.INDEXCONFIG+"?vduuid="+StringUtil.subTxtArray(viewid)[0];
            new StringRequestUtil(mContext, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    Gson gson = new Gson();
                    ConfigModel flcModel=gson.fromJson(s,ConfigModel.class);
                    if(flcModel==null){
                        Toast.makeText(mContext,"数据读取失败!",Toast.LENGTH_SHORT).show();
                    }else {
                        // A response without an id is treated as failure: a toast appears, nothing
                        // is cached and the callback is not called.
                        if (flcModel.id==null){
                            Toast.makeText(mContext,"数据读取失败!",Toast.LENGTH_SHORT).show();
                        }else{
                            // The cache key is the id from the response, not the requested vduuid,
                            // so later calls are served from the cache only when the two match.
                            MyApplication.setIndexRsViewVD_ID(flcModel.id, s);
                            configInfo.configInfo(s);
                        }
                    }
                }
            });
        }
    }

    public interface ConfigInfo{
        void configInfo(String  configData);
    }
}
