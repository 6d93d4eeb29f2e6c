/*
 * Extension helpers for Android contexts, activities and fragments: process-state checks, dp/sp/px
 * conversion, system intents (APK install, dialer, app settings), screen-sized bitmap decoding and
 * JPEG compression, app exit and restart, resource lookups, and a verification-code countdown.
 * compressImageFile builds on fileToBitmap, and getDrawableWH uses dpToPx and getXColor. The only
 * shared state is the top-level job, which holds the running countdown. showCountDownView cancels
 * any previous countdown before it starts a new one, and clears the job through setJob when it
 * finishes.
 */
package com.tortalix.libbase.base.util

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.RequiresApi
import androidx.annotation.RequiresPermission
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.core.content.ContextCompat
import com.jakewharton.processphoenix.PhoenixActivity
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.po.IBase
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.view.ToastManager
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.abs
import kotlin.math.max
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A null context counts as background. Otherwise the result is true only if a running process with
 * this package name has importance exactly IMPORTANCE_CACHED; any other importance, or no matching
 * process, gives false.
 */
fun Context?.isBackGround(): Boolean {
    if (this == null) return true
    val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var isBackground = false
    activityManager.runningAppProcesses.forEach { appProcess ->
        if (appProcess.processName.equals(packageName) &&
            appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
        ) {
            isBackground = true
        }
    }
    return isBackground
}

/**
 * The authority is the package name plus ".fileProvider". A FileProvider must be declared with
 * that authority, or getUriForFile throws IllegalArgumentException.
 */
fun Context.fileToUri(file: File): Uri = FileProvider.getUriForFile(this, "$packageName.fileProvider", file)

@RequiresPermission(Manifest.permission.VIBRATE)
fun Context.deviceVibrator() {
    val vibrator = this.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    // Vibrates for 200 ms at the default amplitude.
    vibrator.vibrate(VibrationEffect.createOneShot(200, VibrationEffect.DEFAULT_AMPLITUDE))
}

fun Context.install(file: File) {
    // NEW_TASK allows starting from a non-Activity context. The read grant lets the installer open
    // the content URI that fileToUri produces.
    val intent = Intent(Intent.ACTION_VIEW)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    intent.setDataAndType(fileToUri(file), "application/vnd.android.package-archive")
    XLog.d("安装apk中···", LogTag.APP)
    startActivity(intent)
}

fun IBase<*>.openSystemSetting() {
    // Fragments resolve to their hosting BaseActivity. Any other IBase gives null, so the settings
    // page is then not opened.
    val baseActivity = when(this) {
        is BaseFragment -> this.baseActivity
        is BaseActivity<*> -> this
        else -> null
    }
    baseActivity?.navigationActivity(
        null,
        action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        data = Uri.fromParts("package", DeviceUtil.getPackageName(), null)
    )
}



/**
 * 退出应用
 */
fun Context.exitApp() {
    XLog.d("APP: 退出应用", LogTag.APP)
    // The broadcast goes out before the task is finished, and exitProcess then ends the process,
    // so no code after a call to exitApp runs.
    this.sendBroadcast(Intent("com.tortalix.libbase.EXIT_APP"))
    if (this is Activity) this.finishAndRemoveTask()

    exitProcess(0)
}

fun Context.sp2px(spValue: Float): Float {
    val fontScale = resources.displayMetrics.scaledDensity
    // Example: 14 sp at a scaledDensity of 3 returns 42.5f.
    return spValue * fontScale + 0.5f
}

/**
 * Example: 100 px at density 2.75 gives 99.5 / 2.75, about 36.18 dp.
 */
fun Fragment.pxToDp(px: Int): Float = abs(px - 0.5f) / density()
/**
 * Adding 0.5 before truncation rounds to nearest; 16 dp at 2.75 gives 44.5, truncated to 44.
 */
fun Fragment.dpToPx(dp: Number): Int = (density() * dp.toFloat() + 0.5f).toInt()
/**
 * When the fragment is detached, the conversions fall back to a density of 2.75.
 */
fun Fragment.density(): Float = context?.resources?.displayMetrics?.density ?: 2.75f

fun Context.pxToDp(px: Int): Float = (abs(px - 0.5f) / resources.displayMetrics.density)
fun Context.dpToPx(dp: Number): Int {
    val scale = resources.displayMetrics.density
    return (dp.toFloat() * scale + 0.5f).toInt()
}
fun Context.call(phone:String) {
    val intent = Intent()
    // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
    intent.action = Intent.ACTION_DIAL
    intent.data = Uri.parse("tel:$phone")
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    startActivity(intent)
}

/** 按文件解码为适配屏幕尺寸的 Bitmap */
fun Activity.fileToBitmap(file: File): Bitmap? {
    val options = BitmapFactory.Options()
    // This first pass reads only the image size into outWidth/outHeight, without allocating
    // pixels.
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(file.absolutePath, options)
    val deviceWidth = DeviceUtil.getDeviceWidthHeight(this)[0]
    val deviceHeight = DeviceUtil.getDeviceWidthHeight(this)[1]
    val filePath: String = file.absolutePath
    val newOpts = BitmapFactory.Options()
    newOpts.inJustDecodeBounds = false
    //内存不够的时候 inSampleSize 就有用了
    newOpts.inSampleSize = max(options.outWidth / deviceWidth, options.outHeight / deviceHeight)
    return BitmapFactory.decodeFile(filePath,newOpts)
}

/** 按 uri 解码为适配屏幕尺寸的 Bitmap */
fun Activity.uriToBitmap(uri: Uri): Bitmap? {
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    // The bounds pass consumes this stream, so a second stream is opened below for the real
    // decode.
    BitmapFactory.decodeStream(contentResolver?.openInputStream(uri), null, options)
    val deviceWidth = DeviceUtil.getDeviceWidthHeight(this)[0]
    val deviceHeight = DeviceUtil.getDeviceWidthHeight(this)[1]
    val inputStream = contentResolver?.openInputStream(uri)
    val newOpts = BitmapFactory.Options()
    newOpts.inJustDecodeBounds = false
    newOpts.inSampleSize = max(options.outWidth / deviceWidth, options.outHeight / deviceHeight) //内存不够的时候 inSampleSize 就有用了
    return BitmapFactory.decodeStream(inputStream, null, newOpts)
}

@RequiresApi(Build.VERSION_CODES.R)
private suspend fun BaseActivity<*>.permission() {
    // Waits one second, then opens the all-files-access settings screen, which exists only from
    // API 30.
    delay(1000)
    startActivity(Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION))
}

fun Activity.compressImageFile(file: File, quality: Int): ByteArray {
    val bitmap: Bitmap? = fileToBitmap(file)
    val byteArrayOutputStream = ByteArrayOutputStream()
    // If decoding failed, the bitmap is null and the returned array is empty. Quality is the JPEG
    // quality passed to compress.
    bitmap?.compress(Bitmap.CompressFormat.JPEG,quality,byteArrayOutputStream)
    // The bitmap is recycled as soon as its bytes are written, so it is never returned or reused.
    bitmap?.recycle()
    return byteArrayOutputStream.toByteArray()
}


fun Context.getCurrentProcessName(): String {
    val pid: Int = android.os.Process.myPid()
    val mActivityManager = applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    var currentName = ""
    // Matches the current pid against running processes; if none matches, the result stays an
    // empty string.
    for (appProcess in mActivityManager.runningAppProcesses) {
        if (appProcess.pid == pid) {
            currentName = appProcess.processName
        }
    }
    return currentName
}

fun Context.restart() {
    XLog.d("APP: 重新启动", LogTag.APP)
    val context = this
    val packageName = context.packageName
    val packageManager = context.packageManager
    var intent: Intent? = null
    // TV 设备优先使用 Leanback 启动入口
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) {
        intent = packageManager.getLeanbackLaunchIntentForPackage(packageName)
    }
    if (intent == null) {
        intent = packageManager.getLaunchIntentForPackage(packageName)
    }
    if (intent == null) {
        // error throws IllegalStateException when the package has no launchable activity.
        error("Unable to determine default activity for $packageName. Does an activity specify the DEFAULT category in its intent filter?")
    }
    // CLEAR_TASK with NEW_TASK makes the relaunched activity start in a fresh task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    // PhoenixActivity is given the launch intent and this process's pid, then this process exits
    // right away.
    val restartIntent = Intent(context, PhoenixActivity::class.java)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        .putParcelableArrayListExtra("phoenix_restart_intents", arrayListOf(intent))
        .putExtra("phoenix_main_process_pid", android.os.Process.myPid())
    context.startActivity(restartIntent)
    exitProcess(0)
}

@ColorInt
fun Context.getXColor(@ColorRes id: Int): Int = getColor(id)

@ColorInt
fun Fragment.getXColor(@ColorRes id: Int): Int = context?.getXColor(id) ?: 0

/**
 * The !! throws NullPointerException if no color state list is found for the id.
 */
fun Context.getColorS(@ColorRes id: Int): ColorStateList = ContextCompat.getColorStateList(this, id)!!

fun Context.getDrawableWH(id: Int, wDp: Int = 0, hDp: Int = 0, colorTint: Int? = null, isDp: Boolean = true): Drawable? =
    getDrawable(id)?.apply {
        // Bounds are set only when both sizes are nonzero; with isDp true they are converted from
        // dp.
        if (wDp != 0 && hDp != 0) setBounds(0, 0, if (isDp) dpToPx(wDp) else wDp, if (isDp) dpToPx(hDp) else hDp)
        // colorTint is a color resource id, resolved through getXColor before tinting.
        colorTint?.let { setTintList(ColorStateList.valueOf(getXColor(it))) }
    }

fun Fragment.getDrawableWH(id: Int, wDp: Int = 0, hDp: Int = 0, colorTint: Int? = null, isDp: Boolean = true) =
    context?.getDrawableWH(id, wDp, hDp, colorTint, isDp)

/**
 * One countdown job for the whole process, shared by every screen that calls showCountDownView.
 */
private var job: Job? = null
fun setJob(job: Job?) {
    // Fully qualified because the parameter shadows the top-level property.
    com.tortalix.libbase.base.util.job = job
}
/*
 * isEnabled true 时表示已倒计时完
 * 主要使用在点击获取验证码后 进行的倒计时 设置 按钮禁止点击 同时进行 UI 更新
 *    time 按钮显示倒计时的初始时间(显示初始时间例如 60 )
 *    example:(60s)
 * */
fun BaseActivity<*>.showCountDownView(target: TextView, time: Int = 60, defaultTip: String = "再次获取(", complete:(() -> Unit)? = null) {
    // Cancelling first means only one countdown runs at a time, so starting a new one stops any
    // earlier one.
    job?.cancel()
   job = lifecycleScope.launch {
        withContext(Dispatchers.Main) {
            with(ToastManager) {
                this@showCountDownView.showToast("验证码发送成功!", ToastManager.ToastType.SUCCESS)
            }
        }
        target.isEnabled = false
        // The tag is true while counting and is set back to false when the countdown completes.
        target.tag = true
        var currentTime = 0
        // launch 启动异步协程 从上面启动一次的协程中启动 如果 lifecycleScope 销毁 这里也跟着销毁
        while (currentTime < time) {
            // Each tick posts the label update on Main. With time 60 and the default tip, the
            // label reads "再次获取(60)" down to "再次获取(1)", then "重新获取".
            lifecycleScope.launch(Dispatchers.Main) {
                target.text = defaultTip + (time - currentTime) +
                    if (defaultTip.isNotEmpty()) ")" else defaultTip.nullTOEmpty()
            }
            delay(1000)
            currentTime += 1
        }
        target.text = "重新获取"
        target.isEnabled = true
        target.tag = false
        // complete runs only after the full countdown, and the shared job is then cleared.
        complete?.invoke()
        setJob(null)
    }
}
