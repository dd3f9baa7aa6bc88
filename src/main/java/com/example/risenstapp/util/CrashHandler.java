/*
 * Logs an uncaught exception's message and stack trace, then passes it on to the handler that was
 * the default when this handler was created. newinstance hands out a single shared handler and
 * stores the latest context on every call.
 */
package com.example.risenstapp.util;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static Context mContext;
    private static CrashHandler crashHandler;
    // 安装前的默认处理器（系统的会结束进程），记录后交给它
    private final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    /**
     * The context is replaced on each call, but the handler is built only once, so the previous
     * default handler is captured at that first moment.
     */
    public static CrashHandler newinstance(Context context) {
        mContext = context;
        if (crashHandler == null) {
            crashHandler = new CrashHandler();
        }
        return crashHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // A null message is logged as the text null.
        Log.d("全局异常捕捉", "UnHandledException: " + ex.getMessage());
        if (ex.getMessage() != null && (ex.getMessage().contains("com.google.gson.stream") || ex.getMessage().contains("NullPointerException") || ex.getMessage().contains("org.apache.http.conn.ConnectTimeoutException"))) {
        }
        ex.printStackTrace();
        // When no earlier handler existed, the exception is only logged and printed.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

}
