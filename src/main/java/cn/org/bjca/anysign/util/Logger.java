/*
 * Static debug helpers that turn the current thread's stack, a caught exception or heap figures
 * into text. getCallerLocation and getCallerLineNumber read the frame at index 2 of the current
 * thread's stack. The trace builders emit one line per frame in the form
 * at:Class.method(File:line), the same layout CrashHandler2 writes.
 */
package cn.org.bjca.anysign.util;

import android.os.Debug;

import cn.org.bjca.anysign.system.MemoryInfo;

import java.util.Date;

public final class Logger {
	
	/**
	 * A compile-time constant, so the branch in dumpStackTrace is always taken.
	 */
	private static final boolean DEBUG_ENABLED = true;
	
	private static String TAG = "AnySignLogger";
	
	private static void printLogHeader(){
		Date sysDate = new Date();
		String message = getCallerLocation();
		if(message != null){
			String.format(":%30s", message);
		}
	}
	
	private static int getCallerLineNumber(){
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// Reads elements[2], the third frame, the same index that getCallerLocation uses.
		if(elements.length >= 2){
			StackTraceElement caller = elements[2];
			return caller != null ? caller.getLineNumber() : 0;
		}
		return 0;
	}
	
	private static String getCallerLocation(){
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// Gives "class:line" for the third frame, e.g. "a.B:42", or null when fewer than three
		// frames exist.
		return elements == null || elements.length < 3 ? null : String.format("%s:%d", elements[2].getClassName(), elements[2].getLineNumber()); 
	}
	
	private static void logMemoryUsage(){
		// Shifting right by 10 divides by 1024, turning bytes into KB: 5,242,880 >> 10 = 5120.
		// Debug reports its native heap figures in bytes.
		String message = String.format("Memory usage java : vm heap size: %d KB, allocated: %d KB, limit: %d KB",
				MemoryInfo.getHeapSize() >> 10,
				MemoryInfo.getAllocatedSize() >> 10,
				MemoryInfo.getHeapLimit() >> 10);
		String message2 = String.format("Memory usage native : native heap allocated: %d KB, free: %d KB", 
				Debug.getNativeHeapAllocatedSize() >> 10,
				Debug.getNativeHeapFreeSize() >> 10);
	}
	
	private static void logVerbose(String logEntry){
	}
	
	private static void logDebug(String logEntry){
	}
	
	private static void logInfo(String logEntry){
	}
	
	private static void logWarning(String logEntry){
	}
	
	private static void logError(String logEntry){
	} 
	
	private static void logFatal(String logEntry){
	}
	
	private static final String buildStackTrace(String logEntry){
		StringBuilder stackTrace = new StringBuilder(logEntry).append("\n");
		StackTraceElement[] elements = Thread.currentThread().getStackTrace();
		// Null frames are skipped; every other frame adds one line after logEntry.
		for(StackTraceElement element : elements){
			if(element != null){
				stackTrace.append(new StringBuilder("at:").
						append(element.getClassName()).append(".").append(element.getMethodName()).append("(").
						append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n"));
			}
		}
		return stackTrace.toString();
	}
	
	private static void inspectException(Exception e, String customMessage){
		StackTraceElement[] elements = e.getStackTrace();
		// Needs a non-empty stack trace; the top frame is where the exception was created, since
		// the trace is filled in at construction.
		StackTraceElement element = elements[0];
		String className = element.getClassName();
		String methodName = element.getMethodName();
		int lineNumber = element.getLineNumber();
	}
	
	public static final void dumpStackTrace(String logEntry){
		if(DEBUG_ENABLED){
			StringBuilder stackTrace = new StringBuilder(logEntry).append("\n");
			// Uses the same frame format as buildStackTrace, starting from logEntry plus a
			// newline.
			StackTraceElement[] elements = Thread.currentThread().getStackTrace();
			for(StackTraceElement element : elements){
				if(element != null){
					stackTrace.append(new StringBuilder("at:").
							append(element.getClassName()).append(".").append(element.getMethodName()).append("(").
							append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n"));
				}
			}
		}
	}
	
	private static void logTrace(String logEntry){
	}
	
	private static void logNotice(String logEntry){
	}
	
	public static final void logMessage(String logEntry){
	}
	
	private static void printCallerHeader(String customMessage, boolean detailInfo){
		Date sysDate = new Date();
		String message = getCallerLocation();
		if(message != null){
			String.format(":%30s", message);
		}
	}
	
	
	private static void formatThrowable(Throwable throwable){
		StringBuilder stringBuilder = new StringBuilder(cn.jiguang.a.b.l(throwable, new StringBuilder("")));
		StackTraceElement[] traceElements = throwable.getStackTrace();
		Throwable causeException = throwable.getCause();
		for(StackTraceElement element : traceElements){
			stringBuilder.append(new StringBuilder("at:").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n"));
		}
		stringBuilder.append("Caused by:");
		// Only the direct cause is added; a null cause message is appended as the text "null".
		if(causeException != null){
			stringBuilder.append(new StringBuilder().append(throwable.getCause().getMessage()).append("\n"));
			traceElements = causeException.getStackTrace();
			for(StackTraceElement element : traceElements){
				stringBuilder.append(new StringBuilder("at:").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n"));
			}
		}
	}
}
