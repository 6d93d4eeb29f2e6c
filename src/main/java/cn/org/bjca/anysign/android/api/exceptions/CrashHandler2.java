/*
 * Used as a thread's uncaught-exception handler. It turns a throwable into a text report of its
 * frames and its direct cause's frames, passes the text to AnySignLogger.e, writes it to
 * LOG_FILE_PATH and then notifies an optional CrashCallback. AnySignLogger writes to both path
 * constants declared here.
 */
package cn.org.bjca.anysign.android.api.exceptions;

import android.os.Environment;

import cn.jiguang.a.b;

import textutil.LogBuilder;

import stringutil.StringBuilderUtils;

public class CrashHandler2 implements Thread.UncaughtExceptionHandler {
    /**
     * Both paths are computed once, at class initialization, from the external storage directory.
     */
    public static final String CRASH_FILE_PATH = Environment.getExternalStorageDirectory() + "/AnySign/lastCrash.txt";
    public static final String LOG_FILE_PATH = Environment.getExternalStorageDirectory() + "/AnySign/log.txt";

    /**
     * This callback is notified after the report has been written, and null means no notification
     * is sent.
     */
    private CrashCallback callback = null;

    /**
     * Builds the same layout as AnySignLogger.saveExceptionInfo, but writes it to LOG_FILE_PATH
     * through saveStringToPath. The shown code neither rethrows the exception nor passes it to
     * another handler.
     */
    @Override
    public void uncaughtException(Thread t, Throwable ex) {

        String str = "";

        str = b.l(ex, new StringBuilder(str));

        StackTraceElement[] trace = ex.getStackTrace();
        String crilog = str;
        for (StackTraceElement s : trace) {
            crilog = LogBuilder.newBuilder(crilog, "at:")
                    .append(s.getClassName()).append(".")
                    .append(s.getMethodName()).append("(")
                    .append(s.getFileName()).append(":")
                    .append(s.getLineNumber()).append(")\n")
                    .toString();
        }
        crilog = StringBuilderUtils.concat(crilog, "Caused by:");
        Throwable t1 = ex.getCause();
        if (t1 != null) {
            crilog = StringBuilderUtils.newBuilder(crilog)
                    .append(ex.getCause().getMessage()).append("\n")
                    .toString();
            StackTraceElement[] subTrace = ex.getCause().getStackTrace();
            for (StackTraceElement s : subTrace) {
                crilog = LogBuilder.newBuilder(crilog, "at:")
                        .append(s.getClassName()).append(".")
                        .append(s.getMethodName()).append("(")
                        .append(s.getFileName()).append(":")
                        .append(s.getLineNumber()).append(")\n")
                        .toString();
            }
        } else {
            crilog = StringBuilderUtils.concat(crilog, "null pointer exception");
        }
        AnySignLogger.e(crilog);
        FileManager.saveStringToPath(crilog, LOG_FILE_PATH);
        // The callback runs last, after the file write has returned.
        if (callback != null) {
            callback.onCrash();
        }
    }

    public interface CrashCallback {
        void onCrash();
    }
}
