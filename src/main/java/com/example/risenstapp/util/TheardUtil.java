/*
 * Worker thread that sends one record request through RecordUtil.recordLog, choosing the request
 * name from its Method value, and hands the returned string to an optional ResultData callback.
 * The callback runs on this worker thread, not the UI thread, so a receiver that shows UI must
 * prepare a Looper itself. setResultdata must be called before start() for the result to be
 * delivered.
 */
package com.example.risenstapp.util;

import android.content.Context;

import org.json.JSONObject;

/**
 * 线程工具类
 */
public class TheardUtil extends Thread {

    Method method;
    Context context;
    JSONObject jsonobject;
    private ResultData resultdata;

    public TheardUtil(Method method, Context context, JSONObject jsonobject) {
        this.method = method;
        this.context = context;
        this.jsonobject = jsonobject;
    }

    @Override
    public void run() {
        String temp = null;
        // Every case passes the constant's own name as the record type and reports the result the
        // same way; with no callback set, the result is discarded.
        switch (method) {
            case IF_SAVEPHONEID:
                // 保存手机ID信息
                temp = RecordUtil.recordLog("IF_SAVEPHONEID", jsonobject);
                if (resultdata != null) {
                    resultdata.result(temp, method);
                }
                break;
            case IF_SAVETRAFFIC:
                // 保存流量信息
                temp = RecordUtil.recordLog("IF_SAVETRAFFIC", jsonobject);
                if (resultdata != null) {
                    resultdata.result(temp, method);
                }
                break;
            case IF_SAVELOGONTIME:
                // 保存登录时间
                temp = RecordUtil.recordLog("IF_SAVELOGONTIME", jsonobject);
                if (resultdata != null) {
                    resultdata.result(temp, method);
                }
                break;
            case IF_GETSYSVERSION:
                // 获取新版本信息
                temp = RecordUtil.recordLog("IF_GETSYSVERSION", jsonobject);
                if (resultdata != null) {
                    resultdata.result(temp, method);
                }
                break;
            case IF_SAVEERROR:
                // 保存错误信息
                temp = RecordUtil.recordLog("IF_SAVEERROR", jsonobject);
                if (resultdata != null) {
                    resultdata.result(temp, method);
                }
                break;

        }
    }

    public void setResultdata(ResultData resultdata) {
        this.resultdata = resultdata;
    }

    /**
     * Receives the raw response text together with the Method that produced it, so one listener
     * can serve several request types.
     */
    public interface ResultData {

        public void result(String temp, Method method);
    }

    public enum Method {
        IF_SAVEPHONEID, IF_GETSYSVERSION, IF_SAVEERROR, IF_SAVELOGONTIME, IF_SAVETRAFFIC
    }

}
