/*
 * Writes a text report of an uncaught exception to log.txt in an AnySign folder on external
 * storage. The static initializer fixes that path once, when the class loads. uncaughtException
 * lists the exception's own frames, then the message and frames of its direct cause. It passes the
 * text to FileUtil.writeBytesToFile, which deletes any earlier report first.
 */
package cn.org.bjca.anysign.util;

import android.os.Environment;

import java.util.Objects;

public final class CrashHandler2 implements
		java.lang.Thread.UncaughtExceptionHandler {

	private static String logDirectory;
	private static String logFilePath;
	private Callback2 callback;
	
	static {
		Objects.toString(Environment.getExternalStorageDirectory());
		logFilePath = Environment.getExternalStorageDirectory() + "/AnySign/log.txt";
	}
	
	public static interface Callback2 {
		public void onCrash();
	}
	
	private Callback2 getCallback() {
		return callback;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		StringBuilder stringBuilder = new StringBuilder(cn.jiguang.a.b.l(ex, new StringBuilder("")));
		StackTraceElement[] traceElements = ex.getStackTrace();
		for(StackTraceElement element : traceElements){
			// Each frame becomes one line of the form at:Class.method(File:line).
			stringBuilder.append(new StringBuilder("at:").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n"));
		}
		stringBuilder.append("Caused by:");
		// Only the direct cause is written, not causes nested below it; a null cause message is
		// appended as the text "null".
		if(ex.getCause() != null){
			stringBuilder.append(new StringBuilder().append(ex.getCause().getMessage()).append("\n"));
			traceElements = ex.getCause().getStackTrace();
			for(StackTraceElement element : traceElements){
				stringBuilder.append(new StringBuilder("at:").append(element.getClassName()).append(".").append(element.getMethodName()).append("(").append(element.getFileName()).append(":").append(element.getLineNumber()).append(")\n"));
			}
		}
		else{
			// With no cause, this fixed text follows "Caused by:" instead of a cause section.
			stringBuilder.append("null pointer exception");
		}

		FileUtil.writeBytesToFile(stringBuilder.toString().getBytes(), logFilePath);
	}

	private void setCallback(Callback2 callback) {
		this.callback = callback;
	}
}
