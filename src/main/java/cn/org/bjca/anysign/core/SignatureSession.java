/*
 * Entry point for starting a signature. The context constructor obtains the shared result manager
 * and the config manager and marks the session ready. setSignatureObj validates the title
 * highlight range and stores the object, and startSignature refuses to launch the activity while
 * that range is invalid. The class also holds static helpers that format timestamps, caller
 * locations, memory figures and stack traces into strings.
 */
package cn.org.bjca.anysign.core;

import android.content.Context;
import android.content.Intent;
import android.os.Debug;
import android.util.SparseArray;

import builderutil.BuilderConcat;
import cn.org.bjca.anysign.Interface.BJCAAnySignOnSignatureResultListener;
import cn.org.bjca.anysign.config.BJCAAnySignConfigManager;
import cn.org.bjca.anysign.core.UI.BJCAAnySignTaggedImageSpan;
import cn.org.bjca.anysign.core.utils.memory.MemoryInfo;
import textutil.StringConcat;

import java.util.Date;

/**
 * 签名会话入口，附带日志辅助方法
 */
public class SignatureSession {


    private static final boolean DEBUG_ENABLED = true;
    private static String LOG_TAG = "AnySignLogger";
    /**
     * Config manager from BJCAAnySignConfigManager.getInstance for the session's context; its
     * buffers are cleared at construction and on reset.
     */
    private BJCAAnySignConfigManager configManager;
    private SignatureResultManager sessionHelper;
    private String cachedHint;
    private String cachedTitle;
    private boolean initialized;
    /**
     * Set true only at the end of the context constructor and false in releaseResources.
     * setSignatureObj returns 31000101 while it is false.
     */
    private boolean ready;
    /**
     * Outcome of the title range check in the latest setSignatureObj call, read by startSignature.
     */
    private boolean titleValid;

    private SparseArray<BJCAAnySignTaggedImageSpan[]> spanCache;
    private Context context;

    /**
     * Leaves every field at its default. Only the context constructor sets up the helpers the
     * instance methods rely on.
     */
    public SignatureSession() {
    }

    /**
     * Clears the stored session result, the cached spans and the config buffers, but keeps the
     * context and the ready flag.
     */
    private void resetState() {
        sessionHelper.clearSession();
        spanCache.clear();
        configManager.setBitmapBuffer(null);
        configManager.setHintSerial(null);
    }

    /**
     * Does everything resetState does, and also drops the context, clears ready and recycles the
     * config manager. After this, setSignatureObj returns 31000101.
     */
    private void releaseResources() {
        ready = false;
        sessionHelper.clearSession();
        spanCache.clear();
        configManager.setBitmapBuffer(null);
        configManager.setHintSerial(null);
        context = null;
        if (configManager != null) {
            configManager.recycle();
        }
    }

    /**
     * Builds a timestamp string from the current date, followed by the caller location
     * right-aligned in a 30-character field when one is found.
     */
    private static void logTimestamp() {
        if (DEBUG_ENABLED) {
            String timestamp = new Date().toString();
            String location = getCallerLocation();
            if (location != null) {
                timestamp = timestamp + String.format(":%30s", location);
            }

        }
    }

    private static int getCallerLine() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (stack.length < 2) {
            return 0;
        } else {
            // Reads the stack frame at index 2 and falls back to 0 when that element is null.
            StackTraceElement caller = stack[2];
            return null != caller ? caller.getLineNumber() : 0;
        }
    }

    private static String getCallerLocation() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        String location = null;
        // Formats frame 2 as "class:line", and returns null when the stack has fewer than three
        // frames.
        if (null != stack && stack.length >= 3) {
            location = String.format("%s:%d", new Object[]{stack[2].getClassName(), Integer.valueOf(stack[2].getLineNumber())});
        }

        return location;
    }

    /**
     * Registers the capture with the OCR singleton, and always returns 0.
     */
    public static int setOCRCapture(BJCAAnySignOCRCapture capture) {
        BJCAAnySignOCRObj.getSingleton().setOCRCapture(capture);
        return 0;
    }

    private static void logMemoryUsage() {
        // Shifting right by 10 converts bytes to KB. For example, 2097152 >> 10 = 2048.
        String javaMemory = String.format("Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB", new Object[]{Long.valueOf(MemoryInfo.heapSize() >> 10), Long.valueOf(MemoryInfo.allocatedSize() >> 10), Long.valueOf(MemoryInfo.maxSize() >> 10)});
        String nativeMemory = String.format("Memory usage native : native heap allocated: %d KB, free: %d KB", new Object[]{Long.valueOf(Debug.getNativeHeapAllocatedSize() >> 10), Long.valueOf(Debug.getNativeHeapFreeSize() >> 10)});
    }

    private static void logVerbose(String message) {
    }

    private static void logNote(String message) {
    }

    private static void logEvent(String message) {

    }

    private static void logTrace(String message) {

    }

    private static void logDebugMessage(String message) {
    }

    private static void logError(String message) {
    }

    private static void logWarning(String message) {
    }

    private static void logInfo(String message) {
    }

    private static void logException(Exception exception, String context) {
        StackTraceElement throwLocation = exception.getStackTrace()[0];
        String className = throwLocation.getClassName();
        String methodName = throwLocation.getMethodName();
        int lineNumber = throwLocation.getLineNumber();
    }

    /**
     * Builds a trace text: one "at:Class.method(File:line)" line per frame of the throwable, then
     * "Caused by:". When there is a cause, the cause's message and its own frames follow.
     */
    private static void logThrowable(Throwable throwable) {
        String exceptionTrace = cn.jiguang.a.b.l(throwable, new StringBuilder(""));
        StackTraceElement[] stackTrace = throwable.getStackTrace();
        Throwable cause = throwable.getCause();
        StackTraceElement[] causeStackTrace = stackTrace;
        int frameCount = stackTrace.length;

        int index;
        StackTraceElement stackElement;
        for (index = 0; index < frameCount; ++index) {
            stackElement = causeStackTrace[index];
            exceptionTrace = BuilderConcat.concatToBuilder(exceptionTrace, "at:").append(stackElement.getClassName()).append(".").append(stackElement.getMethodName()).append("(").append(stackElement.getFileName()).append(":").append(stackElement.getLineNumber()).append(")\n").toString();
        }

        exceptionTrace = StringConcat.concat(exceptionTrace, "Caused by:");
        if (cause != null) {
            exceptionTrace = StringConcat.newBuilder(exceptionTrace).append(throwable.getCause().getMessage()).append("\n").toString();
            causeStackTrace = cause.getStackTrace();
            frameCount = causeStackTrace.length;

            for (index = 0; index < frameCount; ++index) {
                stackElement = causeStackTrace[index];
                exceptionTrace = BuilderConcat.concatToBuilder(exceptionTrace, "at:").append(stackElement.getClassName()).append(".").append(stackElement.getMethodName()).append("(").append(stackElement.getFileName()).append(":").append(stackElement.getLineNumber()).append(")\n").toString();
            }
        }

    }

    /**
     * Collects the current thread's stack frames into text after the label, skipping null frames.
     */
    public static void logWithStack(String label) {
        String stackTrace = label;
        stackTrace = StringConcat.concat(stackTrace, "\n");
        StackTraceElement[] stackElements = Thread.currentThread().getStackTrace();
        StackTraceElement[] stackElementsCopy = stackElements;
        int frameCount = stackElements.length;

        for (int index = 0; index < frameCount; ++index) {
            StackTraceElement element = stackElementsCopy[index];
            if (null != element) {
                stackTrace = BuilderConcat.concatToBuilder(stackTrace, "at:").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n").toString();
            }
        }

    }

    private static void logCaller(String label, boolean timestamp) {
        String callerInfo = (new Date()).toString();
        String location = null;
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        if (null != stack && stack.length >= 3) {
            location = String.format("%s:%d", new Object[]{stack[2].getClassName(), Integer.valueOf(stack[2].getLineNumber())});
        }

        if (location != null) {
            callerInfo = callerInfo + String.format(":%30s", new Object[]{location});
        }

    }

    /**
     * Returns the label, a newline, and one "at:Class.method(File:line)" line for each non-null
     * frame of the current stack.
     */
    private static String buildStackReport(String label) {
        String report = label;
        report = StringConcat.concat(report, "\n");
        StackTraceElement[] stackFrames = Thread.currentThread().getStackTrace();
        StackTraceElement[] stackElements = stackFrames;
        int frameCount = stackFrames.length;

        for (int index = 0; index < frameCount; ++index) {
            StackTraceElement stackFrame = stackElements[index];
            if (null != stackFrame) {
                report = BuilderConcat.concatToBuilder(report, "at:").append(stackFrame.getClassName()).append(".").append(stackFrame.getMethodName()).append("(").append(stackFrame.getFileName()).append(":").append(stackFrame.getLineNumber()).append(")\n").toString();
            }
        }

        return report;
    }

    public static void logMessage(String message) {
    }

    /**
     * Returns 31000405 when the last signature object had an invalid title range. Otherwise it
     * starts BJCAAnySignSignatureActivity from the session's context and returns 0.
     */
    public final int startSignature() {
        if (!this.titleValid) {
            return 31000405;
        } else {
            Intent intent = new Intent(this.context, BJCAAnySignSignatureActivity.class);
            Context appContext = this.context;
            appContext.startActivity(intent);
            return 0;
        }
    }

    public SignatureSession(Context context) {
        this.initialized = false;
        this.ready = false;
        this.titleValid = true;
        this.spanCache = new SparseArray<>();
        this.context = context;
        this.sessionHelper = SignatureResultManager.getInstance();
        this.configManager = BJCAAnySignConfigManager.getInstance(context);
        // The config buffer is cleared before ready is set, so a new session never starts with a
        // previous session's buffer.
        this.configManager.clearBuffer();
        this.ready = true;
    }

    public final int setSignatureObj(BJCAAnySignSignatureObj signObject) {
        if (!this.ready) {
            return 31000101;
        } else {
            // 标题高亮区间无效时不允许启动签名
            this.titleValid = true;
            // A non-null title needs 0 <= from <= to < title length. For example, for "abcde",
            // 1..4 passes but 1..5 fails. A null title skips the check, and the flag is reset on
            // every call, so a later valid object allows starting again.
            if (signObject.title != null && (signObject.titleSpanFromOffset < 0 || signObject.titleSpanFromOffset > signObject.titleSpanToOffset || signObject.titleSpanToOffset >= signObject.title.length())) {
                this.titleValid = false;
            }

            // The object is stored even when the range is invalid; only startSignature is blocked.
            this.sessionHelper.setSignatureObj(signObject);
            return 0;
        }
    }

    /**
     * The listener is kept by the shared SignatureResultManager rather than by this session, so it
     * is not dropped by resetState.
     */
    public final void setResultListener(BJCAAnySignOnSignatureResultListener listener) {
        this.sessionHelper.setListener(listener);
    }
}
