/*
 * Static logging helpers for this SDK. The level methods d, i, v, w and e(String) have empty
 * bodies. The work is in saveLog and saveExceptionInfo: they build text from the time, a stack
 * frame or an exception's trace and hand it to FileManager under CrashHandler's log or crash
 * directory. Stack helpers read Thread.currentThread().getStackTrace() and use element 2 of it.
 * The debug constant is true, so every debug-guarded branch runs.
 */
package cn.org.bjca.anysign.android.R3.api.exceptions;

import cn.jiguang.a.b;
import cn.org.bjca.anysign.android.api.exceptions.CrashHandler;
import cn.org.bjca.anysign.android.api.exceptions.FileManager;
import cn.org.bjca.anysign.android.api.system.MemoryMonitor;

import java.util.Date;

public class AnySignLogger {

	public final static String TAG = "AnySignLogger";

	/**
	 * Compile-time constant, so each if (debug) test here is always taken.
	 */
	private static final boolean debug = true;

	public static final void d(String msg) {
	}

	public static final void e(String msg) {
	}

	public static final void i(String msg) {
	}

	public static final void v(String msg) {
	}

	public static final void w(String msg) {
	}
	
	public static final void w_full(String msg) {
		if (debug) {
			getFullTraceMsg(msg);
		}
	}

	/**
	 * Formats element 2 of the current thread's stack trace as "class:line". Returns null when the
	 * trace has fewer than three elements; saveLog relies on that null to change the line it
	 * writes.
	 */
	public static final String getClsAndLineStr() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (null == trace || trace.length < 3) {
			return null;
		} else {
			return String.format("%s:%d", trace[2].getClassName(),
					trace[2].getLineNumber());
		}
	}
	/**
	 * Starts from msg plus a newline, then appends one "at:Class.method(File:line)" line for each
	 * non-null element of the current thread's trace. Each step rebuilds the accumulated string
	 * through a new StringBuilder.
	 */
	private final static String getFullTraceMsg(String msg) {
		
		String retStr = msg + "\n";
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		for (StackTraceElement ste : trace) {
			if (null != ste) {
				retStr = new StringBuilder().append(retStr).append("at:")
						.append(ste.getClassName()).append(".")
						.append(ste.getMethodName()).append("(")
						.append(ste.getFileName()).append(":")
						.append(ste.getLineNumber()).append(")\n").toString();
			}
		}
		return retStr;
	}

	/**
	 * Returns the line number held by element 2 of the current stack trace. A trace shorter than
	 * two elements gives 0, and so does a null element.
	 */
	public static final int getLineNumber() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace.length < 2) {
			return 0;
		} else {
			StackTraceElement ste = trace[2];
			if (null != ste) {
				return ste.getLineNumber();
			}
		}
		return 0;
	}

	public static final void saveLogIfDebug(String content, boolean overwrite) {
		if (debug) {
			saveLog(content, overwrite);
		}
	}

	/**
	 * With a location such as "a.B:42" (6 characters), ":%30s" gives ':' then 24 spaces then
	 * "a.B:42", because the location is right-aligned in 30 columns. That text, a tab-colon-tab
	 * separator and the content follow the GMT timestamp.
	 */
	public static final void saveLog(String content, boolean overwrite) {
		Date date = new Date();
		String simpleTime = date.toGMTString();
		String clsAndLineStr = getClsAndLineStr();
		if (null != clsAndLineStr) {
			clsAndLineStr = String.format(":%30s", clsAndLineStr);
		}
		String fullContent = new StringBuilder()
				.append(simpleTime + (clsAndLineStr == null ? "" : new StringBuilder()
						.append(clsAndLineStr).append("\t:\t").append(content).toString())).toString();
		// Plain logs go under CrashHandler.LOG_DIR, while saveExceptionInfo writes under
		// CRASH_DIR. The overwrite flag is passed through unchanged.
		FileManager.saveStringToDefaultSdPath(fullContent,
				CrashHandler.LOG_DIR, overwrite);
	}

	/**
	 * ex must be non-null, since its stack trace is read directly. The report is one "at:" line
	 * per frame of ex, then "Caused by:" and either the cause's message and frames or the literal
	 * text "null pointer exception" when ex has no cause. The same text goes to e(String) and to
	 * the crash directory.
	 */
	public static final void saveExceptionInfo(Throwable ex, boolean overwrite) {
		String content = "";
		content = b.l(ex, new StringBuilder(content));
		StackTraceElement[] trace = ex.getStackTrace();
		Throwable causeEx = ex.getCause();
		for (StackTraceElement ste : trace) {
			content = new StringBuilder(content).append("at:")
					.append(ste.getClassName()).append(".")
					.append(ste.getMethodName()).append("(")
					.append(ste.getFileName()).append(":")
					.append(ste.getLineNumber()).append(")\n").toString();
		}
		content = new StringBuilder(content).append("Caused by:").toString();
		if (null != causeEx) {
			content = new StringBuilder(content).append(ex.getCause().getMessage())
					.append("\n").toString();
			StackTraceElement[] causeTrace = causeEx.getStackTrace();
			for (StackTraceElement ste : causeTrace) {
				content = new StringBuilder(content).append("at:")
						.append(ste.getClassName()).append(".")
						.append(ste.getMethodName()).append("(")
						.append(ste.getFileName()).append(":")
						.append(ste.getLineNumber()).append(")\n").toString();
			}
		} else {
			content = new StringBuilder(content)
					.append("null pointer exception").toString();
		}
		e(content);
		FileManager.saveStringToDefaultSdPath(content, CrashHandler.CRASH_DIR,
				overwrite);
	}

	public static final void printMemoryUsage() {
		// Each value is shifted right by 10, which divides by 1024 to match the KB labels; for
		// example 2097152 >> 10 is 2048.
		String memoryOfVm = String.format(
				"Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
				(MemoryMonitor.getTotalMemory() >> 10),
				(MemoryMonitor.getAllocatedMemory() >> 10),
				(MemoryMonitor.getHeapSizeLimit() >> 10));

		String memoryOfNative = String
				.format("Memory usage native : native heap allocated: %d KB, free: %d KB",
						(MemoryMonitor.getNativeHeapAllocatedSize() >> 10),
						(MemoryMonitor.getNativeHeapFreeSize() >> 10));
	}

	public static final void d(Exception e, String msg) {
	}

	public static final void e(Exception e, String msg) {
		if (debug) {
			StackTraceElement stackTraceElement = e.getStackTrace()[0];//得到异常棧的首個元素
			stackTraceElement.getClassName();//得到出现異常的類名
			stackTraceElement.getMethodName();//得到出現異常的方法名
			stackTraceElement.getLineNumber();//得到出现异常的行号
		}
	}

	public static final void i(Exception e, String msg) {
	}

	public static final void v(Exception e, String msg) {
	}

	public static final void w(Exception e, String msg) {
	}


}
