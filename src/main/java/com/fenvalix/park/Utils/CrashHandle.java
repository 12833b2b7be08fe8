/*
 * Installs one process-wide handler that, on an uncaught exception, builds an ErrorBean from the
 * stack trace, device and app versions and the stored token, and appends it as one JSON line to a
 * log file named by the crash time. It then passes the exception on to the handler that was in
 * place before it. init must run first: it supplies the Context used for the user lookup and the
 * version name, and it is what registers the handler.
 */
package com.fenvalix.park.Utils;

import android.content.Context;

import com.fenvalix.park.bean.ErrorBean;
import com.fenvalix.park.bean.UserBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常：写一行 ErrorBean JSON 到 /sdcard/crash/*.log（GBK），
 * 下次启动由 WelcomeActivity 上传，然后交给原来的处理器
 */
public class CrashHandle implements Thread.UncaughtExceptionHandler {

    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    private static CrashHandle instance = new CrashHandle();

    /**
     * The handler seen at the first init; if it was null the crash is recorded but not passed on.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CrashHandle() {
    }

    public static CrashHandle getInstance() {
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // 再次 init 时不能把自己当成原来的处理器（否则交回给自己，无限递归）
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // Example: the first init sees the platform handler and keeps it; a second init sees
            // this instance, skips both lines, and the first saved handler stays.
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Written first, because the forwarded handler normally ends the process.
        saveCrashInfo(ex);
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    private void saveCrashInfo(Throwable ex) {
        StringWriter sw = new StringWriter();
        ex.printStackTrace(new PrintWriter(sw));

        // 没登录时没有 token，WelcomeActivity 不会上传
        UserBean userBean = DBdataUtil.getUserBean(mContext);
        ErrorBean bean = new ErrorBean();
        bean.put("app", 1); //应用标识：本应用
        bean.put("token", userBean != null ? userBean.getToken() : "");
        bean.put("device", MyUtils.getPhoneName());
        bean.put("device_version", MyUtils.getSystemVersion());
        bean.put("app_version", MyUtils.getVersionName(mContext));
        bean.put("error_log", sw.toString());

        // Name resolves to the second; with append mode two crashes in the same second share one
        // file, one line each.
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        File dir = new File("/sdcard/crash/");
        // Return value is ignored; if the folder can't be made, opening the file fails and the
        // IOException is only printed.
        dir.mkdirs();
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(new File(dir, "crash_" + time + ".log"), true), "GBK");
            writer.write(bean.toJSONString() + "\n");
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
