/*
 * Handles six winning.* bridge requests from the web page. getType lists the names this ability
 * answers, and handler parses the JSON payload once, then branches on type. The branches drive the
 * WebFragment's loading view and toast, its tab layout, a campus switch or a date or time picker.
 * Only the two picker branches reply through the CallBackFunction; the others act on the fragment
 * and send nothing back. Missing JSON fields fall back to each branch's own defaults.
 */
package com.tortalix.libjsbridge.ability.base

import com.tortalix.libbase.base.util.toJsonObject
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libjsbridge.ability.parent.Ability
import com.tortalix.libjsbridge.jsbridge.CallBackFunction
import com.tortalix.libjsbridge.util.initPicker

/**
 * 提示类能力 加载loading 和 默认toast
 */
class ToastAbility(web: WebFragment) : Ability(web) {
    override fun getType(): Array<String> {
        return arrayOf(
            "winning.loading",
            "winning.toast",
            "winning.homemode",
            "winning.switchCampus",
            "winning.selectDayTime",
            "winning.selectDateTime"
        )
    }

    /**
     * A type with no matching branch returns without any action or reply.
     */
    override fun handler(data: String, type: String, function: CallBackFunction) {
        val json = data.toJsonObject()
        when (type) {
            "winning.loading" -> {
                // Only an action equal to show opens the view. A missing action or any other
                // value, for example hide, dismisses it.
                if (json.has("action") && json["action"].asString == "show") {
                    var text = "加载中···"
                    if (json.has("text")) {
                        text = json["text"].asString
                    }
                    web.showLoadingView(text)
                } else {
                    web.disMissLoadingView()
                }

            }

            "winning.toast" -> {
                // The defaults are empty text, error type and 3 seconds, and each is replaced only
                // when its key is present.
                var text = ""
                var toastType = "error"
                var showTime = 3
                if (json.has("text")) {
                    text = json["text"].asString
                }
                if (json.has("type")) {
                    toastType = json["type"].asString
                }
                if (json.has("time")) {
                    // time is read in seconds and multiplied by 1000 below: time 5 becomes 5000
                    // ms, and with no time given, 3 becomes 3000 ms.
                    showTime = json["time"].asInt
                }
                // The toast goes through the same showLoadingView call, with the flag true, a
                // ToastType and the duration in milliseconds.
                web.showLoadingView(
                    text,
                    true,
                    when (toastType) {
                        "success" -> {
                            ToastManager.ToastType.SUCCESS
                        }

                        "error" -> {
                            ToastManager.ToastType.FAIL
                        }

                        "warning" -> {
                            ToastManager.ToastType.WARN
                        }

                        else -> {
                            // Any unrecognized type string maps to FAIL, the same as error.
                            ToastManager.ToastType.FAIL
                        }
                    },
                    showTime * 1000L
                )
            }

            "winning.homemode" -> {
                // Because of the null-safe chain, a fragment with no activity, or a host whose
                // class name lacks MainActivity, skips this branch silently.
                if (web.activity?.componentName?.className?.contains("MainActivity") == true) {
                    var mode = "1"
                    if (json.has("type")) {
                        mode = json["type"].asString
                    }
                    // A type of 1, or no type at all, passes true; any other string, such as 0,
                    // passes false.
                    web.webModel.hideTabLayout(mode == "1", web.baseActivity)
                }
            }

            "winning.switchCampus" -> {
                web.webModel.switchCampus(web.baseActivity)
            }

            "winning.selectDayTime" -> {
                // Time-only picker (type = 1). It replies with hour and minute.
                web.initPicker(
                    waterMark = web.webModel.waterMark,
                    onDateSelected = { _, _, _, hour, minute, _, _ -> function.onCallBack("$hour:$minute") },
                    type = 1,
                )
            }

            "winning.selectDateTime" -> {
                // Date picker (type = 4). It replies with year/month/day.
                web.initPicker(
                    waterMark = web.webModel.waterMark,
                    onDateSelected = { year, month, day, _, _, _, _ -> function.onCallBack("$year/$month/$day") },
                    type = 4,
                )
            }

        }
    }

    companion object {
        /**
         * Builds a listener taking seven Ints in the order year, month, day, hour, minute, second,
         * weeksDay.
         */
        fun datePickerCallback(
            function: CallBackFunction,
            pickerType: Int = 1
        ): (Int, Int, Int, Int, Int, Int, Int) -> Unit {
            // pickerType 0 replies hour:minute without zero padding, so 9 and 5 give 9:5. Any
            // other value, including the default 1, replies year/month/day.
            return when (pickerType) {
                0 -> {//选择时间 type = 1

                    { year, month, day, hour, minute, second, weeksDay ->
                        function.onCallBack("$hour:$minute")
                    }
                }

                else -> {//选择日期时间 type = 4

                    { year, month, day, hour, minute, second, weeksDay ->
                        function.onCallBack("$year/$month/$day")
                    }
                }
            }
        }
    }
}
