/*
 * Shared helpers for the common module. They cover regex validators that return an error message
 * or null, bottom-sheet and alert dialogs for list picking, campus switching and updates,
 * login-form button enabling, cache and credential clearing with logout navigation, styled spans,
 * version comparison, and update-progress display. The validators feed checkEnableTv, which
 * re-evaluates the submit and code buttons on every text change. In the update flow, updateView
 * shows a dialog when haveNewVersion finds a newer version and hands the caller a download target
 * of filesDir/mmcp.apk. setProcessUpdateView then shows the progress and installs that same file
 * on success.
 */
@file:JvmName("AppUtilsKt")

package com.tortalix.libmmcpcommon.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.lifecycle.lifecycleScope
import cn.ixsatro.bottomdialog.BottomDialog
import cn.ixsatro.bottomdialog.builder.oneButton
import cn.ixsatro.bottomdialog.builder.simpleList
import cn.ixsatro.bottomdialog.builder.title
import com.google.gson.Gson
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.route.navigationActivity
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.EncryptUtil
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.exitApp
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.util.install
import com.tortalix.libbase.base.util.libBaseIsDebug
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libbase.base.view.WaterMarkLinearLayout
import com.tortalix.libcommon.R
import com.tortalix.libcommon.databinding.DialogStringSelectBinding
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.util.openLink
import com.tortalix.libmmcpapi.api.bean.ProcessInfo
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.adapter.LogAdapter
import com.tortalix.libmmcpcommon.app.CommonAPP
import com.tortalix.libmmcpcommon.bean.LoginConfig
import com.tortalix.libmmcpcommon.bean.UpdateBean
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import java.io.File
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Eleven digits: a leading 1, a second digit 3–9, then nine more. For example, "13812345678"
 * matches and "12812345678" fails on the second digit.
 */
private val phoneRegexPattern by lazy {
    Regex("^(1[3-9][0-9])\\d{8}$")
}

private val ipRegexPattern by lazy {
    Regex("^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$")
}

/**
 * Decimal 0–65535 without leading zeros: "8080" and "65535" pass, while "65536" and "080" fail.
 */
private val portRegexPattern by lazy {
    Regex("^([0-9]|[1-9]\\d{1,3}|[1-5]\\d{4}|6[0-4]\\d{3}|65[0-4]\\d{2}|655[0-2]\\d|6553[0-5])$")
}

/**
 * Checks only the 18-character layout and computes no checksum. The layout is a non-zero first
 * digit, five digits, a century of 18, 19, 20 or 3x, two year digits, month 01–12, a day pattern,
 * three digits and a final digit or X/x.
 */
private val idCardRegexPattern by lazy {
    Regex("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$")
}

/**
 * Package name checked for installation and targeted by shareApp.
 */
private val WX_PACKAGE_NAME = "com.tencent.mm"

/**
 * Activity class inside that package that receives the explicit share intent.
 */
private val SHARE_IMG_UI = "com.tencent.mm.ui.tools.ShareImgUI"

/**
 * Returns null when the text is a valid phone number, otherwise a user-facing message. Null and
 * empty input get the empty-input message before the pattern is tried.
 */
fun String?.isLegalPhone(): String? {
    return when {
        isNullOrEmpty() -> {
            "手机号不可为空"
        }
        !phoneRegexPattern.matches(this) -> {
            "请输入正确手机号"
        }
        else -> {
            null
        }
    }
}

/**
 * Same null-means-valid contract as isLegalPhone, using the identity number pattern.
 */
fun String?.isLegalIdCard(): String? {
    return when {
        isNullOrEmpty() -> {
            "身份证不可为空"
        }
        !idCardRegexPattern.matches(this) -> {
            "请输入合法身份证号"
        }
        else -> {
            null
        }
    }
}

/**
 * Same null-means-valid contract, using the IPv4 pattern.
 */
fun String?.isLegalIp(): String? {
    return when {
        isNullOrEmpty() -> {
            "IP地址不可为空"
        }
        !ipRegexPattern.matches(this) -> {
            "请输入正确ip地址"
        }
        else -> {
            null
        }
    }
}

/**
 * 端口为空时视为合法
 */
fun String?.isLegalPort(): String? {
    // Unlike the other validators, null or empty input counts as valid here. Only a non-empty
    // value is tested against the port pattern.
    return when {
        !isNullOrEmpty() && !portRegexPattern.matches(this) -> {
            "请输入正确端口"
        }
        else -> {
            null
        }
    }
}

/**
 * Matches one character in the basic CJK ideograph range; used with containsMatchIn, so a single
 * such character is enough.
 */
private val chineseRegex by lazy {
    Regex("[\\u4e00-\\u9fa5]")
}

/**
 * The surrounding .* make matches() behave as a contains test: the string passes if it holds at
 * least one of the listed symbols anywhere.
 */
private val specialCharRegex by lazy {
    Regex(".*[~!@#$%^&*()\\-_+|<>,.?/:;'\\[\\]{}\"]+.*")
}

/**
 * One or more ASCII letters, digits or underscores spanning the whole string.
 */
private val isLetterOrNumberRegexPattern by lazy {
    Regex("^[0-9a-zA-Z_]{1,}\$")
}

/**
 * Contains-style test for at least one uppercase ASCII letter; lowerCaseRegex and digitRegex work
 * the same way for lowercase letters and digits.
 */
private val upperCaseRegex by lazy {
    Regex(".*[A-Z]+.*")
}

private val lowerCaseRegex by lazy {
    Regex(".*[a-z]+.*")
}

private val digitRegex by lazy {
    Regex(".*[0-9]+.*")
}

/*
 * 密码规则
 * 1、长度不小于8位
 * 2、包含大小写字母和数字
 *
 */
fun String?.isLegalPwd(isStrong: Boolean = false, isLogin: Boolean = false): String? {
    return when {
        // When isStrong is set, all checking, null and empty input included, goes to isStrongPwd
        // and isLogin is ignored.
        isStrong -> {
            isStrongPwd()
        }
        this == null -> {
            "密码不能为空"
        }
        this.isEmpty() -> {
            "密码不能为空"
        }
        else -> {
            // && binds tighter than ||, so isLogin alone accepts any non-empty password. Otherwise
            // the length must exceed 7 and the text must contain upper, lower and digit;
            // "Abcdefg1" passes and "abcdefg1" fails.
            if (isLogin || length > 7 && (upperCaseRegex.matches(this) && lowerCaseRegex.matches(this) && digitRegex.matches(
                    this
                ))
            )
                null
            else
                "请输入至少8位密码，包含大小写字母和数字"
        }
    }

}

/*
 * 强密码规则
 * 1、长度8-18位
 * 2、不能包含中文
 * 3、必须包含 大写字母  小写字母  数字  特殊字符
 * @return  String    null---通过校验     返回错误信息--不通过校验
 */
private fun String?.isStrongPwd(): String? {
    // Checks run in order and the first failure's message is returned. Length is measured on the
    // trimmed text, while the character tests use the untrimmed string. For example, "Abcdef1!"
    // passes, and "Abcdefg1" fails for lacking a symbol.
    return when {
        isNullOrEmpty() -> {
            "密码不能为空"
        }
        trim().length < 8 || trim().length > 18 -> {
            "密码长度必须在8-18位"
        }
        chineseRegex.containsMatchIn(this) -> {
            "不能包含中文"
        }
        !(specialCharRegex.matches(this) && upperCaseRegex.matches(this) && lowerCaseRegex.matches(
            this
        ) && digitRegex.matches(this)) -> {
            "请输入至少8位密码，包含大小写字母，特殊字符和数字"
        }
        else -> {
            null
        }
    }
}

fun Activity.buildSelectDialog(
    title: String,
    data: List<String>,
    heightPercent: Float = 0.4f,
    cancelClick: Function0<Unit>? = null,
    positionClick: (position: Int) -> Unit,
): BottomDialog {
    // heightPercent is passed as the sheet's peek-height proportion and expanding is turned off.
    // The tapped row index goes to positionClick, and the single cancel button calls cancelClick
    // when one is given.
    return BottomDialog.builder(this) {
        setPeekHeightProportion(heightPercent)
        setExpandable(false)
        title(title, true, true)
        simpleList(data) { _, position, _, _ ->
            positionClick.invoke(position)
        }
        oneButton("取消") {
            onClick {
                cancelClick?.invoke()
            }
        }
    }
}

/**
 * 切换院区弹窗
 */
fun Activity.buildSwitchCamPusDialog(
    commonViewModel: CommonViewModel,
    heightPercent: Float = 0.4f
): BottomDialog {
    return BottomDialog.builder(this) {
        setPeekHeightProportion(heightPercent)
        setExpandable(false)
        title("切换院区", true, true)
        // Rows are the orgName of each regionOrg entry in order, so position indexes straight back
        // into regionOrg. Tapping the campus that is already current does nothing; any other row
        // asks the view model to switch by orgId.
        simpleList(commonViewModel.regionOrg.map { it.orgName }) { _, position, _, _ ->
            if (commonViewModel.regionOrg[position] == commonViewModel.currentRegionOrg) {
                return@simpleList
            }
            commonViewModel.switchCampus(commonViewModel.regionOrg[position].orgId)
        }
        oneButton("取消")
        // The sheet's top background is a watermark layout using the view model's waterMark over a
        // transparent colour.
        val waterMarkLayout = WaterMarkLinearLayout(context)
        waterMarkLayout.setWaterMark(
            commonViewModel.waterMark, waterMarkLayout.context,
            android.R.color.transparent
        )
        setTopBackGround(waterMarkLayout)
    }
}

/*
* 输入变化时检查按钮可用状态
* idCardTv   --- 有无此值判断是否为实名登录
* isAllowNo  为true时只校验非空
* */
fun checkEnableTv(
    phone: EditText,
    pwd: EditText,
    submit: TextView,
    codeTv: TextView,
    idCardTv: EditText? = null,
    isAllowNo: () -> Boolean = { false },
    isLogin: Boolean = false,
    interceptor: ((EditText) -> Unit)? = null
) {

    // 手机，密码，身份证都通过校验，提交按钮可以点击
    val checkEnable = {
        val phoneLegal = if (isAllowNo.invoke()) phone.text.isNullOrEmpty().not()
        else phone.text.toString().isLegalPhone() == null
        val pwdLegal = if (isAllowNo.invoke()) pwd.text.isNullOrEmpty().not()
        else pwd.text.toString().length >= 6 // 至少6位

        val idCardLegal = idCardTv?.text?.toString()?.isLegalIdCard() == null

        val enableBtn = phoneLegal && pwdLegal && idCardLegal

        submit.isEnabled = enableBtn
        codeTv.isEnabled = phoneLegal && codeTv.tag != true
    }
    // checkEnable enables submit only when phone, password and, if given, ID card are valid. In
    // isAllowNo mode only non-emptiness counts; otherwise the phone must pass isLegalPhone and the
    // password needs at least 6 characters. A null idCardTv makes the ID check pass. The code
    // button follows phone validity but stays off while its tag is true. A watcher is added to
    // each non-null field.
    for (et in arrayOf(phone, pwd, idCardTv))
        et?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Clearing the phone also wipes the password. That setText fires the password
                // field's own watcher, so checkEnable and the interceptor run again for that
                // field.
                if (et == phone && phone.text.isEmpty()) {
                    pwd.setText("")
                }
                checkEnable.invoke()
                // The interceptor gets the field that changed, after the button states are
                // updated.
                interceptor?.invoke(et)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    // Sets the initial button states for text already present before any edit.
    checkEnable.invoke()
}

fun BaseActivity<*>.clearCache() {
    showLoadingView("清理中")
    // lifecycleScope ties the work to the activity, which cancels it when destroyed.
    lifecycleScope.launch {
        // Deletion runs as a child job on IO that is not joined. The memory clear, the fixed 2000
        // ms delay, the dismissal and the toast start at once on the scope's dispatcher, however
        // long deletion takes.
        launch(Dispatchers.IO) {
            ImageHelper.clearDiskCache(this@clearCache)
            // Only the contents are deleted, so filesDir, cacheDir and the external subfolders
            // themselves remain. A null from listFiles() or getExternalFilesDir() is skipped by ?.
            filesDir.listFiles()?.forEach {
                it.deleteRecursively()
            }
            cacheDir.listFiles()?.forEach {
                it.deleteRecursively()
            }
            getExternalFilesDir("wintalk")?.listFiles()
                ?.forEach {
                    it.deleteRecursively()
                }
            getExternalFilesDir("record")?.listFiles()
                ?.forEach {
                    it.deleteRecursively()
                }
            getExternalFilesDir("image")?.listFiles()
                ?.forEach {
                    it.deleteRecursively()
                }
            WebFragment.clearLocalCache(this@clearCache)
        }
        ImageHelper.clearMemory(this@clearCache)
        delay(2000)
        disMissLoadingView()
        ToastManager.showToast(this@clearCache, "缓存清理成功", ToastManager.ToastType.SUCCESS)
    }
}

fun BaseFragment<*>.clearCache() {
    // Delegates to the host activity, so the loading view and toast appear there.
    baseActivity.clearCache()
}

/**
 * 清除用户缓存
 *  skips 需排除的key
 * */
fun SharePreferenceUtil.clearUserConfig(skips: Array<String> = emptyArray()) {
    // Four stored session keys removed on logout.
    val keys = arrayOf(
        "TOKEN",
        "REFRESH_TOKEN",
        "W_FLOW",
        "W_SEQ"
    )
    // With no skips all four keys are cleared; otherwise every key named in skips is kept. For
    // example, skips = ["TOKEN"] clears REFRESH_TOKEN, W_FLOW and W_SEQ. Skip entries outside the
    // four have no effect.
    if (skips.isEmpty())
        clear(*keys)
    else {
        val keptKeys = ArrayList<String>()
        for (key in keys) {
            if (skips.contains(key).not()) // 不包含自然留下
                keptKeys.add(key)
        }
        clear(*keptKeys.toTypedArray())
    }

}

/**
 * 退出登录并跳转登录页
 * @param baseActivity BaseActivity<*>?
 * @param flag Int?
 * @param params Map<String, Any?>?
 */
fun exitUser(
    baseActivity: BaseActivity<*>? = null,
    flag: Int? = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
    params: Map<String, Any?>? = null
) {
    // Credentials are cleared before navigating, so the login screen starts without a token.
    // Without an activity, the application context starts it, which needs the NEW_TASK flag;
    // CLEAR_TASK also drops existing activities. The login class comes from CommonAPP, so a
    // different application type makes the cast throw.
    XLog.d("APP: 退出登录", LogTag.APP)
    AppRepository.clearToken()
    SharePreferenceUtil.clearUserConfig()
    (baseActivity ?: DeviceUtil.application).navigationActivity(
        target = (DeviceUtil.application as CommonAPP).loginActivity,
        params = params,
        flags = flag
    )
}

/**
 * 生成可点击打开链接的文字
 */
fun Context.getClickSpanString(title: String, url: String): SpannableString {
    // The span holds only a weak reference, so the returned text does not keep the context alive;
    // after collection a click does nothing.
    val weakReference = WeakReference(this)
    val spannableString = SpannableString(title)
    spannableString.setSpan(object : ClickableSpan() {
        override fun onClick(widget: View) {
            weakReference.get()?.openLink(
                url,
                mapOf("jsonParams" to WebFragment.buildTitleParams(title, true))
            )
        }

        // Removes the underline ClickableSpan draws by default and sets the link colour.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = weakReference.get()!!.getXColor(android.R.color.holo_blue_light)
            ds.isUnderlineText = false
        }
    }, 0, title.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    spannableString.setSpan(
        ForegroundColorSpan(Color.parseColor("#1989FF")),
        0,
        title.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    return spannableString
}

/**
 * 底部版权信息：年份后的©为黑色，其余为灰色
 */
fun getEndTag(): SpannableString {
    val year = Calendar.getInstance().get(Calendar.YEAR)
    val endTag = "$year©SampleApp V6.0 ${(DeviceUtil.application as CommonAPP).versionName}"
    val spannableString = SpannableString(endTag)
    // Indices assume a four-digit year: 0–3 are the year digits, 4 is the © sign in black, and 5
    // to the end is grey.
    spannableString.setSpan(ForegroundColorSpan(Color.BLACK), 4, 5, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
    spannableString.setSpan(
        ForegroundColorSpan(Color.parseColor("#999999")),
        0,
        4,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    spannableString.setSpan(
        ForegroundColorSpan(Color.parseColor("#999999")),
        5,
        spannableString.length,
        Spanned.SPAN_INCLUSIVE_INCLUSIVE
    )
    return spannableString
}

/**
 * 日志页签：框架信息、APP日志、H5日志
 */
fun CommonViewModel.getLogArray(activity: BaseActivity<*>): Array<Tuple2<String, LogAdapter>> {
    // Each group of lines is added only when its source is non-null. The device details sit inside
    // the workInfoString block, so they are absent whenever it is null. Labels pass through
    // TranslateUtil.
    val frameInfoList = ArrayList<String>()
    employeeInfo?.let {
        frameInfoList.add("${TranslateUtil.translate("员工姓名:")}${it.empName}")
        frameInfoList.add("${TranslateUtil.translate("员工工号:")}${it.empNo}")
        frameInfoList.add("${TranslateUtil.translate("员工手机号:")}${it.empMobileNo}")
        frameInfoList.add("${TranslateUtil.translate("员工职称:")}${it.empProTitleCodeDesc}")
    }
    account?.let {
        frameInfoList.add("${TranslateUtil.translate("账号昵称:")}${it.loginName}")
        frameInfoList.add("${TranslateUtil.translate("账号名称:")}${it.userName}")
        frameInfoList.add("${TranslateUtil.translate("账号手机号:")}${it.userMobile}")
        frameInfoList.add("${TranslateUtil.translate("账号职称:")}${it.userGenderDesc}")
    }
    currentRegionOrg?.let {
        frameInfoList.add("${TranslateUtil.translate("当前院区ID:")}${it.orgId}")
        frameInfoList.add("${TranslateUtil.translate("当前院区名称:")}${it.orgName}")
        frameInfoList.add("${TranslateUtil.translate("当前院区编号:")}${it.orgNo}")
    }
    workInfoString?.let {
        frameInfoList.add("${TranslateUtil.translate("配置信息总览:")}$it")
        frameInfoList.add("${TranslateUtil.translate("设备版本:")}${DeviceUtil.androidSdk}")
        frameInfoList.add("${TranslateUtil.translate("设备类型:")}${DeviceUtil.systemDeviceType}")
        frameInfoList.add("${TranslateUtil.translate("分辨率:")}${DeviceUtil.getDeviceWidthHeight(activity).toJson()}")
        frameInfoList.add("${TranslateUtil.translate("ip地址:")}${DeviceUtil.localIp}")
        frameInfoList.add("${TranslateUtil.translate("网络类型:")}${DeviceUtil.netWorkState.name}")
    }
    // Three tabs in fixed order: framework info, APP log entries and H5 log entries, the last two
    // read from XLog by tag.
    return arrayOf(
        Tuple2("框架信息", LogAdapter(activity, frameInfoList)),
        Tuple2("APP", LogAdapter(activity, XLog.getList(LogTag.APP))),
        Tuple2("H5", LogAdapter(activity, XLog.getList(LogTag.WEB)))
    )
}

/**
 * Combines the instance hash code with the class name, so two instances of one activity class get
 * different tags.
 */
fun Activity.hashTag(): String {
    return "${hashCode()}${javaClass.simpleName}"
}

/**
 * 按"."分段逐段比较版本号(3.1.0 新于 3.0.16)，无法转换为数字时按是否相同判断
 */
fun haveNewVersion(currentVersionName: String, newVersionName: String): Boolean {
    // Each dot-separated segment is parsed to Int, and a non-numeric segment becomes null.
    val current = currentVersionName.split(".").map { it.toIntOrNull() }
    val new = newVersionName.split(".").map { it.toIntOrNull() }
    // Numeric path: missing trailing segments count as 0, and the first differing segment decides.
    // "3.0.16" vs "3.1.0" differs at index 1 (0 < 1), giving true; "3.1" vs "3.1.0" gives false.
    if (null !in current && null !in new) {
        for (i in 0 until maxOf(current.size, new.size)) {
            val c = current.getOrNull(i) ?: 0
            val n = new.getOrNull(i) ?: 0
            if (c != n) return n > c
        }
        return false
    }
    // Any non-numeric segment falls back to plain inequality: "3.1-beta" vs "3.1" gives true, and
    // identical strings give false.
    return currentVersionName != newVersionName
}

fun Context.isAppInstall(packageName: String): Boolean {
    return try {
        // getPackageInfo throws NameNotFoundException when the package is not found; any exception
        // is reported as not installed.
        packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * APP恢复初始化语言开关状态
 */
fun restoreLanguageEnabled() {
    var configJson = SharePreferenceUtil.preferences.getString("LOGIN_CONFIG", "").nullTOEmpty()
    // When a random key is set, the stored value is treated as AES ciphertext and decrypted before
    // parsing.
    if (SharePreferenceUtil.randomKey.isNotEmpty()) {
        configJson = EncryptUtil.decryptStringAES(configJson, SharePreferenceUtil.randomKey).nullTOEmpty()
    }
    // Parse errors yield null and are printed only in debug builds. A null config leaves the
    // language switch unchanged, and a null i18nEnabled counts as false.
    val loginConfig = try {
        Gson().fromJson(configJson, LoginConfig::class.java)
    } catch (e: Exception) {
        if (libBaseIsDebug) {
            e.printStackTrace()
        }
        null
    }
    loginConfig?.run {
        TranslateUtil.setLanguageEnabled(this.i18nEnabled == true)
    }
}

fun BaseActivity<*>.setCampusChannelTv(
    commonViewModel: CommonViewModel,
    channelTv: TextView,
    @DrawableRes icon: Int?,
    size: Int,
    onClick: View.OnClickListener?
) {
    // An empty or missing campus name hides the view. The optional icon is sized size by size and
    // placed on the end side. A null onClick leaves any existing listener in place.
    val orgName = commonViewModel.currentRegionOrg?.orgName.nullTOEmpty()
    channelTv.visibility = if (orgName.isNotEmpty()) View.VISIBLE else View.GONE
    channelTv.text = orgName
    channelTv.setCompoundDrawables(
        null, null,
        icon?.run { getDrawableWH(this, size, size) }, null
    )
    onClick?.run {
        channelTv.setOnClickListener(this)
    }
}

fun ProcessInfo.setProcessUpdateView(
    context: Context,
    updatePr: ProgressBar,
    updateTv: TextView,
    submit: TextView,
    buttonLl: LinearLayout
) {
    var updateTvStr = ""
    // The three flags are checked independently in order, so when several are set the later
    // block's text and buttons win.
    if (this.isProcess) {
        // process is truncated to Int for the bar, while the label shows the raw value.
        updatePr.progress = this.process.toInt()
        updateTvStr = "${TranslateUtil.translate("更新中···")}${this.process}%"
    }
    if (this.isError) {
        updateTv.setTextColor(Color.RED)
        submit.visibility = View.VISIBLE
        submit.text = "退出"
        buttonLl.visibility = View.VISIBLE
        updateTvStr = "更新失败,请联系管理员"
        // On error the only action offered exits the app.
        submit.setOnClickListener {
            context.exitApp()
        }
    }
    if (this.isSuccess) {
        updatePr.progress = 100
        submit.visibility = View.VISIBLE
        submit.text = "安装"
        buttonLl.visibility = View.VISIBLE
        updateTvStr = "下载完成"
        submit.setOnClickListener {
            // Installs from the same filesDir/mmcp.apk path that updateView passes to its download
            // callback.
            context.install(File("${context.filesDir}/mmcp.apk"))
        }
        // callOnClick starts the install right away; the visible button lets the user trigger it
        // again.
        submit.callOnClick()
    }
    updateTv.text = updateTvStr
}

/*
* 切换密码明文/密文显示
* */
fun setPwdVisibleAndInVisible(
    pwd: EditText,
    button: ImageView,
    @DrawableRes hide: Int,
    @DrawableRes show: Int
) {
    button.setOnClickListener {
        // Only these two exact text-password combinations toggle; any other inputType is left as
        // is.
        when (pwd.inputType) {
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD -> {//密码
                button.setBackgroundResource(show)
                pwd.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            }
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD -> {//明文
                button.setBackgroundResource(hide)
                pwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
        }
        // Puts the cursor back at the end after the input type change.
        pwd.setSelection(pwd.text.length)
    }
}

fun BaseActivity<*>.shareApp(url: String) {
    // Without the target app installed, a failure toast is shown and nothing is sent.
    if (!this.isAppInstall(WX_PACKAGE_NAME)) {
        ToastManager.showToast(this, "此功能需要先安装微信", ToastManager.ToastType.FAIL)
        return
    }
    // The explicit component sends the url as plain text straight to that app's share activity,
    // wrapped in a chooser.
    val componentName = ComponentName(WX_PACKAGE_NAME, SHARE_IMG_UI)
    val intent = Intent()
    intent.component = componentName
    intent.action = Intent.ACTION_SEND
    intent.type = "text/plain"
    intent.putExtra(Intent.EXTRA_TEXT, url)
    this.startActivity(Intent.createChooser(intent, "分享APP"))
}

fun <T> BaseActivity<*>.showSingleChoiceDialog(

    title: String,
    @DrawableRes radioIconRes: Int,
    dataList: List<T>,
    currentIndex: Int,
    displayText: (T) -> String = { it.toString() },
    isServerData: Boolean = false,
    dismissListener: ((position: Int, isConfirm: Boolean) -> Unit),
) {
    // Built on the UI thread, so the dialog can be requested from any thread.
    runOnUiThread {
        val binding = DialogStringSelectBinding.inflate(layoutInflater)
        val dialog = AlertDialog.Builder(this)
            .setView(binding.root)
            .create()

        // 设置 Dialog 背景透明
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // 设置标题
        binding.tvTitle.text = title

        // 当前选中项
        var selectedPosition = currentIndex

        // 标记是否点击了确定
        var confirmed = false

        // 使用自定义适配器
        val adapter = object : ArrayAdapter<T>(
            this,
            R.layout.item_single_choice_with_tag,
            dataList
        ) {
            // Rows are recycled through convertView, and the click listener is rebound each time
            // so it captures the current position.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = convertView ?: layoutInflater.inflate(
                    R.layout.item_single_choice_with_tag,
                    parent,
                    false
                )

                val item = dataList[position]

                // 设置主文字
                val tvContent = view.findViewById<TextView>(R.id.tv_content)!!
                TranslateUtil.setServerDataText(tvContent, displayText.invoke(item), isServerData)

                // 设置选择图标（使用 CheckBox）
                val ivRadio = view.findViewById<CheckBox>(R.id.iv_radio)!!
                ivRadio.setBackgroundResource(radioIconRes)
                // The checkbox follows the live selection, which a row tap updates before
                // redrawing the list.
                ivRadio.isChecked = (position == selectedPosition)

                // 当前项显示标记
                val ivTag = view.findViewById<View>(R.id.iv_tag)!!
                // The tag marks the item at currentIndex, whatever is selected now.
                ivTag.visibility = if (currentIndex == position) View.VISIBLE else View.GONE

                // 设置点击监听器
                view.setOnClickListener {
                    // 更新选中项
                    selectedPosition = position
                    // 通知适配器数据已更改
                    notifyDataSetChanged()
                }

                return view
            }
        }

        binding.listView.adapter = adapter
        // 只有一个元素时隐藏确定按钮，取消按钮居中
        if (dataList.size==1){
            // With a single item the confirm button is hidden and cancel is centred, so closing
            // always reports isConfirm = false.
            binding.btnConfirm.visibility = View.GONE

            val params = binding.btnCancel.layoutParams as LinearLayout.LayoutParams
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
            params.weight = 0f
            params.gravity = Gravity.CENTER
            binding.btnCancel.layoutParams = params
        }else{
            binding.btnConfirm.visibility = View.VISIBLE
        }


        // 按钮点击事件
        binding.btnCancel.setOnClickListener {
            dialog.dismiss()
        }


        binding.btnConfirm.setOnClickListener {
            // A negative selection, such as currentIndex = -1 with no row tapped, blocks
            // confirming with a toast.
            if (selectedPosition >= 0) {
                confirmed = true
                dialog.dismiss()
            } else {
                ToastManager.showToast(this, "请先选择一项")
            }
        }

        // 对话框关闭时回调监听器
        dialog.setOnDismissListener {
            // Cancel, back and outside taps all reach this listener with confirmed false.
            // Out-of-range positions become 0 first, so currentIndex -1 dismissed by cancel
            // reports (0, false).
            if (selectedPosition > dataList.size || selectedPosition < 0) {
                selectedPosition = 0
            }
            dismissListener.invoke(selectedPosition, confirmed)
        }

        dialog.show()
        // 设置 Dialog 的宽度为屏幕宽度的 85%
        val window = dialog.window
        // Width is set after show(), once the window exists, to 85% of the screen width.
        window?.setLayout(
            (resources.displayMetrics.widthPixels * 0.85).toInt(),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }
}

/**
 * 有新版本时显示更新弹窗（调试包不显示）
 * @receiver UpdateBean?
 * @param downLoad 下载回调(下载地址, 保存路径)
 */
fun UpdateBean?.updateView(
    context: Context,
    versionName: String,
    cVersion: TextView,
    cancel: TextView,
    nVersion: TextView,
    submit: TextView,
    dec: TextView,
    buttonLl: LinearLayout,
    updateLL: LinearLayout,
    root: View,
    dialog: AlertDialog,
    downLoad: (url: String, saveApkPath: String) -> Unit
) {


    // Does nothing in debug builds, or when the bean is null, its version is empty, or
    // haveNewVersion finds that version not newer.
    if (!libBaseIsDebug) {
        if (this != null && !version.isNullOrEmpty() && haveNewVersion(
                versionName,
                version.nullTOEmpty()
            )
        ) {
            cVersion.text = "${TranslateUtil.translate("当前版本 ")}${versionName}"
            cancel.setOnClickListener {
                dialog.dismiss()
            }
            nVersion.text =
                "${TranslateUtil.translate("最新版本 ")}${version.nullTOEmpty()}"
            dec.text = desc

            submit.setOnClickListener {
                // Starting the download swaps the buttons for the progress area.
                buttonLl.visibility = View.GONE
                updateLL.visibility = View.VISIBLE
                downLoad.invoke(url, "${context.filesDir}/mmcp.apk")
            }
            // A required update hides cancel and makes the dialog non-cancelable, so back and
            // outside taps cannot dismiss it.
            cancel.visibility = if (!required) View.VISIBLE else View.GONE
            dialog.setCancelable(!required)
            dialog.setView(root)

            dialog.show()
        }
    }
}
