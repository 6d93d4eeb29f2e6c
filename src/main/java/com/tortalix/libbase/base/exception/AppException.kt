/*
 * Catches uncaught exceptions for the whole process once init has installed this object as the
 * default handler. init stores the tag and Application, tracks every Activity that is created and
 * not yet destroyed, and prepares an error_log folder under the external cache directory. On a
 * crash, uncaughtException writes the stack trace to a timestamp-named text file, opens
 * CrashActivity with that trace, finishes the tracked activities and then keeps running the
 * message loop. init must run before any crash, because the crash path reads the lateinit context
 * and log folder.
 */
package com.tortalix.libbase.base.exception

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Log
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.dateToString
import com.tortalix.libbase.base.util.libBaseIsDebug
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.nio.charset.Charset
import kotlin.system.exitProcess

object AppException : Thread.UncaughtExceptionHandler {

    /**
     * Only the lifecycle callbacks registered in init add and remove entries, so it stays empty
     * when init returned early; uncaughtException finishes every entry and then clears it.
     */
    internal val activityList = ArrayList<Activity>()

    /**
     * Synchronized on this object so that two threads crashing at once do not interleave their
     * writes to the same file.
     */
    @Synchronized
    private fun saveCrashInfoToFile(ex: Throwable): String {
        //获取出错的信息
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        // Walks the cause chain so that each cause's trace is printed in turn after the top-level
        // one.
        var cause = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        // This text becomes both the STACK_TRACE section of the file and the value returned to
        // uncaughtException for the crash page.
        val stackTrace = writer.toString()
        printWriter.close()

        //写入文件
        if (logDir.exists()) {
            try {
                val headers = StringBuilder()
                val timeStamp: String =
                    dateToString(System.currentTimeMillis(), DateRegex.dateRegex1)
                // Crashes that format to the same timestamp share one file; only the first of them
                // writes the header block.
                val fileName = "${timeStamp}_log.txt"
                val crashFile = File(logDir, fileName)

                //第一次写入文件插入头部信息
                if (!crashFile.exists()) {
                    //版本等信息
                    val pm: PackageManager = mContext.packageManager
                    val pi: PackageInfo = pm.getPackageInfo(mContext.packageName, 0)
                    crashFile.createNewFile()
                    headers.append("APPLICATION_ID:").append(mContext.packageName)
                    // longVersionCode exists from API 28 (P); older devices fall back to the int
                    // versionCode.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        headers.append("\nVERSION_CODE:").append("" + pi.longVersionCode)
                    } else {
                        headers.append("\nVERSION_CODE:").append("" + pi.versionCode)
                    }
                    headers.append("\nVERSION_NAME:").append(pi.versionName)
                    headers.append("\nBUILD_TYPE:").append(libBaseIsDebug)

                    //手机信息
                    headers.append("\nMODEL:").append(Build.MODEL)
                    headers.append("\nMANUFACTURER:").append(Build.MANUFACTURER)
                    headers.append("\nRELEASE:").append(Build.VERSION.RELEASE)
                    headers.append("\nSDK:").append(Build.VERSION.SDK_INT).append("\n")
                }

                //写入错误
                val errorInfo: String = headers.append("\nTIME:").append(timeStamp)
                    .append("\nEXCEPTION:").append(Log.getStackTraceString(ex))
                    .append("\nSTACK_TRACE:").append(stackTrace).append("\n").toString()
                // appendText keeps any content already in the file.
                crashFile.appendText(errorInfo, Charset.forName("UTF-8"))
            } catch (e: Exception) {
                // Any failure while writing, such as missing package info or an IO error, is
                // caught so the crash page still opens; it is printed only in debug builds.
                if (libBaseIsDebug) {
                    e.printStackTrace()
                }
            }
        }
        // Returned even when the folder is missing or the write failed.
        return stackTrace
    }

    fun init(ctx: Application, isNoCatch: Boolean, tag: String) {
        // With isNoCatch, nothing is set up: the default handler is left unchanged and the
        // lateinit fields stay unset.
        if (isNoCatch) return
        mTag = tag
        mContext = ctx
        //监听Activity生命周期
        ctx.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                activityList.add(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                activityList.remove(activity)
            }

            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
        //设置日志保存路径
        logDir = File("${mContext.externalCacheDir}/error_log/")
        // The mkdirs result is only logged; if it fails, saveCrashInfoToFile skips writing because
        // logDir.exists() is false.
        if (logDir.exists().not()) XLog.d("创建error文件夹${logDir.mkdirs()}", LogTag.APP)
        // The handler that was in place before is kept in mDefaultHandler before this object
        // replaces it.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        //保存错误日志
        val stackTrace = saveCrashInfoToFile(e)
        //打开崩溃页面
        mContext.navigationActivity(
            CrashActivity::class.java,
            stackTrace,
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        )

        //关闭其它页面
        for (activity: Activity in activityList) {
            // The crash page was started with NEW_TASK and CLEAR_TASK, and the remaining tracked
            // activities are also finished here one by one.
            activity.finish()
        }
        activityList.clear()
        //继续消息循环，没有Looper时退出程序
        while (true) {
            try {
                // Re-enters the current thread's message loop so the handler never returns; an
                // exception thrown while handling a message is caught and the loop starts again.
                Looper.loop()
            } catch (loopException: Exception) {
                if (libBaseIsDebug) {
                    loopException.printStackTrace()
                }
                // On a thread without a Looper, loop() throws with this message, and the process
                // exits with status 0 instead of retrying forever.
                if (loopException.message?.contains("No Looper; Looper.prepare()") == true) {
                    exitProcess(0)
                }
            }
        }
    }

    private lateinit var logDir: File
    private lateinit var mContext: Application
    private var mDefaultHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Set by init; CrashActivity puts it in front of the crash tip, and it stays empty when init
     * skipped setup.
     */
    var mTag = ""
        private set
}
