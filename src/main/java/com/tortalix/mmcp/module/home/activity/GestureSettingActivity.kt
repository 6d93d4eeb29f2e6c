/*
 * Records a gesture unlock pattern that must be drawn twice identically. Each completed pattern
 * with fewer than four points is rejected; the first valid one is serialized to JSON and kept in
 * lastIndex, and the second is compared to it as a string. A match is saved under "GESTURE_INDEX"
 * and reports SETTING true; a mismatch reports SETTING false. Either outcome posts an app event
 * and closes the activity from the toast callback.
 */
package com.tortalix.mmcp.module.home.activity

import com.github.ihsg.patternlocker.OnPatternChangeListener
import com.github.ihsg.patternlocker.PatternLockerView
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.util.SharePreferenceUtil
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libbase.base.view.ToastManager.ToastType
import com.tortalix.mmcp.databinding.ActivityGestureSettingBinding

class GestureSettingActivity : BaseActivity<ActivityGestureSettingBinding>() {

    /**
     * JSON of the first drawn pattern; null means the first draw is still awaited.
     */
    var lastIndex: String? = null

    override fun bindView() {
        // A missing intent or extra selects the "modify" title.
        vBinding.customBar.title.text = if (intent?.getBooleanExtra("args", false) == true) {
            "设置手势密码"
        } else {
            "修改手势密码"
        }
        vBinding.patternLockView.setOnPatternChangedListener(object : OnPatternChangeListener {
            override fun onComplete(view: PatternLockerView, hitIndexList: List<Int>) {
                // A three-point pattern only shows a warning and leaves lastIndex untouched, so
                // the same step can be redrawn.
                if (hitIndexList.size < 4) {
                    with(ToastManager) {
                        showToast("手势数量不够", ToastType.WARN)
                    }
                    return
                }
                // Comparing JSON strings makes point order matter: [0,1,2,5] and [2,1,0,5] do not
                // match.
                val index = hitIndexList.toJson()
                if (lastIndex == null) {
                    lastIndex = index
                } else {
                    if (index == lastIndex) {
                        // The saved value is the same JSON string form used for the comparison.
                        SharePreferenceUtil.putSync(
                            "GESTURE_INDEX",
                            index
                        )
                        with(ToastManager) {
                            showToast("设置完成", ToastType.SUCCESS) {
                                // The success flag travels with the SETTING event before the
                                // activity closes.
                                postAppEvent(
                                    SETTING,
                                    true
                                )
                                finish()
                            }
                        }
                    } else {
                        //显示红色错误提示
                        vBinding.patternLockView.updateStatus(true)
                        // A mismatch does not restart the flow; it reports false and closes the
                        // screen.
                        with(ToastManager) {
                            showToast("两次设置不一致") {
                                postAppEvent(
                                    SETTING,
                                    false
                                )
                                finish()
                            }
                        }
                    }
                }
            }

            override fun onClear(view: PatternLockerView) {

            }

            override fun onChange(view: PatternLockerView, hitIndexList: List<Int>) {
            }

            override fun onStart(view: PatternLockerView) {

            }

        })
    }

    companion object {
        val SETTING = "SETTING"
    }
}
