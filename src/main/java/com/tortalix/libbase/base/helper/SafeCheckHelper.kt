/*
 * Runs app-integrity checks before startup goes on. init does a synchronous check that ends the
 * process when the app is debuggable, a debugger is attached, or the emulator detector reports
 * true. checkTask queues a signature check and three environment checks into a TaskChain, runs
 * them through an Invoker, and calls the caller's onComplete once the listener reports completion.
 * When libBaseIsDebug is set, it skips the chain and calls onComplete at once.
 */
package com.tortalix.libbase.base.helper

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Debug
import app.emoji.Invoker
import app.safecheck.BaseSafeCheckTask
import app.safecheck.EnvironmentCheckTask
import app.safecheck.SignatureCheckTask
import taskchain.TaskChain
import taskchain.TaskEvent
import taskchain.TaskResult
import tasklistener.TaskListener
import com.snail.antifake.jni.EmulatorDetectUtil
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.libBaseIsDebug
import java.util.ArrayDeque
import kotlin.system.exitProcess

object SafeCheckHelper {

    private fun checkSafe(application: Application) {
        // Any one condition is enough, and they short-circuit left to right, so the emulator probe
        // runs only when the app is not debuggable and no debugger is attached.
        if ((application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            || Debug.isDebuggerConnected()
            || EmulatorDetectUtil.isEmulatorFromAll(application)
        ) {
            // Ends the process directly instead of throwing.
            exitProcess(0)
        }
    }

    fun checkTask(activity: BaseActivity<*>, onComplete: () -> Unit) {
        if (libBaseIsDebug) {
            onComplete()
            return
        }
        TaskChain().run taskChain@{
            //添加几个要执行的task
            val deque = ArrayDeque<BaseSafeCheckTask>()
            // The chain holds this same deque, so tasks added below after the assignment are still
            // seen by it.
            taskList = deque
            val signatureCheckTask = SignatureCheckTask(activity).apply {
                expectedSign = "6A:7D:4A:FD:41:D4:33:5D:A0:B0:1B:6F:C9:68:13:EA:B4:27:B2:9A"
            }
            deque.add(signatureCheckTask)
            deque.add(EnvironmentCheckTask(activity, 1))
            deque.add(EnvironmentCheckTask(activity, 2))
            deque.add(EnvironmentCheckTask(activity, 0))

            Invoker(7, false).run {
                listener = object : TaskListener {
                    override fun onStart() {
                        XLog.d("SafeCheck START", LogTag.APP)
                    }

                    override fun onComplete() {
                        XLog.d("SafeCheck END", LogTag.APP)
                        // In the non-debug path the caller's callback runs only from here, so if
                        // the chain never reports completion the caller is never resumed.
                        onComplete.invoke()
                    }

                    override fun onTaskEvent(
                        event: TaskEvent?,
                        result: TaskResult?
                    ) {
                        // Safe calls mean a null result logs "null" instead of failing.
                        XLog.d(
                            "SafeCheck 事件:${result?.code} isCheckPass is ${result?.isCheckPass}",
                            LogTag.APP
                        )
                    }
                }
                chain = this@taskChain // 这里添加实际要执行的task
                // onStart is called by hand here, before run() starts the tasks.
                listener.onStart() //在这里通知 外界 监听事件
                run() //触发task的执行
            }
        }
    }

    fun init(application: Application, isUnCheck: Boolean) {
        // When isUnCheck is true the check is skipped entirely; checkTask does not read this flag.
        if (!isUnCheck) {
            checkSafe(application)
        }
    }
}
