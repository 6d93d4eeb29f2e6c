/*
 * Static logging helpers that build stack-trace text from StackTraceElement arrays and write log
 * and crash text to files through FileManager, using the two path constants declared in
 * CrashHandler2. saveExceptionInfo formats a throwable's own frames, then its direct cause's
 * frames, and stores the result at the crash path. saveLog prefixes a GMT time string and the
 * caller's class and line, then writes to the log path. The level methods d, e, i, v and w check
 * the debugEnabled flag first. The class holds no instance state, since every member is static.
 */
package cn.org.bjca.anysign.android.api.exceptions;

import cn.jiguang.a.b;

import cn.org.bjca.anysign.android.api.memory.MemoryStats;

import textutil.LogBuilder;

import java.util.Date;

import stringutil.StringBuilderUtils;

public class AnySignLogger {
    public static final String TAG = "AnySignLogger";
    /**
     * This is a compile-time constant, and because it is true, none of the early returns guarded
     * by it is ever taken.
     */
    private static final boolean debugEnabled = true;

    /**
     * Walks the current thread's stack and adds one line per non-null frame after the message and
     * a newline. Each pass rebuilds msg from LogBuilder, seeded with the text so far and the "at:"
     * marker, then appends Class.method(File:line) and a newline. The frames include this logging
     * call chain itself.
     */
    private static final String buildStackTrace(String str) {
        String msg = StringBuilderUtils.concat(str, "\n");
        for (StackTraceElement ste : java.lang.Thread.currentThread().getStackTrace()) {
            if (ste != null) {
                msg = LogBuilder.newBuilder(msg, "at:")
                        .append(ste.getClassName()).append(".")
                        .append(ste.getMethodName()).append("(")
                        .append(ste.getFileName()).append(":")
                        .append(ste.getLineNumber()).append(")\n")
                        .toString();
            }
        }
        return msg;
    }

    public static final void d(String str) {
        if (!debugEnabled)
            return;
    }

    public static final void d(Exception cause, String str) {
        if (!debugEnabled) {
            return;
        }
    }

    public static final void e(String str) {
        if (!debugEnabled)
            return;
    }

    public static final void e(Exception cause, String str) {
        // The first frame of the given exception is read before the debug check. A null cause
        // throws NullPointerException here, and an exception with an empty stack trace throws
        // ArrayIndexOutOfBoundsException.
        StackTraceElement stackTraceElement = cause.getStackTrace()[0];
        String className = stackTraceElement.getClassName();
        String methodName = stackTraceElement.getMethodName();
        int lineNumber = stackTraceElement.getLineNumber();


        if (!debugEnabled) {
            return;
        }
    }

    /**
     * Returns null when the stack has fewer than three frames. Otherwise it formats the class and
     * line of the frame at index 2 as "Name:line", for example "a.b.C:42".
     */
    public static final String getClsAndLineStr() {
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        if (stes == null || stes.length < 3) {
            return null;
        }
        String clsName = stes[2].getClassName();
        return String.format("%s:%d", clsName, stes[2].getLineNumber());
    }

    /**
     * Returns the line number of the frame at index 2 of the current stack, or 0 when that frame
     * is null.
     */
    public static final int getLineNumber() {
        StackTraceElement[] stes = Thread.currentThread().getStackTrace();
        if (stes.length < 2) return 0;
        StackTraceElement ste = stes[2];
        if (ste == null) return 0;
        return ste.getLineNumber();
    }

    public static final void i(String str) {
        if (!debugEnabled)
            return;
    }

    public static final void i(Exception cause, String str) {
        if (!debugEnabled)
            return;
    }

    public static final void printMemoryUsage() {
        // Each MemoryStats value is shifted right by 10, which is an integer division by 1024, so
        // 5242880 becomes 5120 in the KB field.
        String javaUsage = String.format("Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
                MemoryStats.getVmHeapSize() >> 10,
                MemoryStats.getVmAllocated() >> 10,
                MemoryStats.getVmLimit() >> 10);
        // The native-heap line is formatted into the same variable, replacing the Java-heap text.
        javaUsage = String.format("Memory usage native : native heap allocated: %d KB, free: %d KB",
                MemoryStats.getNativeAllocated() >> 10,
                MemoryStats.getNativeFree() >> 10);
    }

    /**
     * Report layout: the text b.l returns for the throwable, one "at:" line per frame, then
     * "Caused by:" followed by either the direct cause's message and frames or a fixed marker.
     * Only one level of cause is followed. isAppend is passed through to FileManager to choose
     * between appending and replacing.
     */
    public static final void saveExceptionInfo(Throwable ex, boolean isAppend){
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
        // "Caused by:" is added without a newline, so the cause's message follows on the same
        // line.
        crilog = StringBuilderUtils.concat(crilog, "Caused by:");
        Throwable t = ex.getCause();
        if (t != null) {
            crilog = StringBuilderUtils.newBuilder(crilog)
                    .append(ex.getCause().getMessage()).append("\n")
                    .toString();
            StackTraceElement[] subTrace = t.getStackTrace();
            for (StackTraceElement s : subTrace) {
                crilog = LogBuilder.newBuilder(crilog, "at:")
                        .append(s.getClassName()).append(".")
                        .append(s.getMethodName()).append("(")
                        .append(s.getFileName()).append(":")
                        .append(s.getLineNumber()).append(")\n")
                        .toString();
            }
        } else {
            // With no cause, the fixed text follows "Caused by:" directly.
            crilog = StringBuilderUtils.concat(crilog, "null pointer exception");
        }
        AnySignLogger.e(crilog);
        FileManager.saveStringToDefaultSdPath(crilog, CrashHandler2.CRASH_FILE_PATH, isAppend);
    }

    /**
     * Builds one entry from the Date.toGMTString time, then the caller tag and the content,
     * combined by StringBuilderUtils.join with a "\t:\t" separator. An empty string stands in for
     * a missing caller tag. No line break is added here.
     */
    public static final void saveLog(String content, boolean isAppend){
        Date date = new Date();
        String stime = date.toGMTString();
        String clzandline= getClsAndLineStr();
        if (clzandline != null) {
            // %30s right-aligns within 30 characters, so "a.B:7" gets 25 leading spaces after the
            // colon. Longer tags are not truncated.
            clzandline = String.format(":%30s", clzandline);
        }

        FileManager.saveStringToDefaultSdPath(stime + StringBuilderUtils.join(clzandline == null ? "" : clzandline, "\t:\t", content), CrashHandler2.LOG_FILE_PATH, isAppend);
    }

    public static final void saveLogIfDebug(String content, boolean isAppend) {
        // Delegates straight to saveLog with the same arguments, so the write happens whatever
        // debugEnabled holds.
        saveLog(content, isAppend);
    }

    public static final void v(String str) {
        if (!debugEnabled)
            return;
    }

    public static final void v(Exception cause, String str) {
        if (!debugEnabled)
            return;
    }

    public static final void w(String str) {
        if (!debugEnabled)
            return;
    }

    public static final void w(Exception cause, String str) {
        if (!debugEnabled)
            return;
    }

    public static final void w_full(String str) {
        if (!debugEnabled)
            return;
        // The stack is walked only after the debugEnabled check passes.
        String str1 = buildStackTrace(str);
    }
}
