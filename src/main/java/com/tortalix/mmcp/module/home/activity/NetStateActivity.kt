/*
 * Shows a live network-quality report built from the latency samples that CommonViewModel exposes
 * as timeList. bindView wires the title, the list adapter and a switch that starts or stops
 * AppRepository's network test. It then starts a loop that calls bindData every 5 seconds while
 * the screen is at least STARTED. bindData turns the samples into summary lines and a
 * device-network tip, then refills the adapter with the samples, newest first.
 */
package com.tortalix.mmcp.module.home.activity

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.tortalix.libbase.base.BaseActivity
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.DeviceUtil
import com.tortalix.libbase.base.util.dateToLong
import com.tortalix.libbase.base.util.getXColor
import com.tortalix.libbase.base.view.SwitchView
import com.tortalix.libmmcpcommon.model.CommonViewModel
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.libmmcpcommon.repository.helper.NetStateBean
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ActivityNetstateBinding
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class NetStateActivity : BaseActivity<ActivityNetstateBinding>() {

    private val commonViewModel: CommonViewModel by viewModel()

    /**
     * Created lazily over its own empty list. bindData empties and refills that list through clear
     * and addAll on each refresh.
     */
    private val arrayAdapter: ArrayAdapter<NetStateBean> by lazy {
        val netTime = arrayListOf<NetStateBean>()
        object : ArrayAdapter<NetStateBean>(this, android.R.layout.simple_list_item_1, netTime) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                // Reuses the recycled row when there is one. The root of simple_list_item_1 is a
                // TextView, which is why the cast on the next line holds.
                val view = convertView ?: layoutInflater.inflate(android.R.layout.simple_list_item_1, parent, false)
                val tvText = view as TextView
                val item = getItem(position)
                if (item != null) {
                    // A sample with a non-empty exception shows that message instead of its
                    // latency.
                    val text = if (item.exception.isNotEmpty()) {
                        "[${item.date}] ${item.exception}"
                    } else {
                        "[${item.date}] " + TranslateUtil.translate("请求延迟") + "${item.time}ms"
                    }
                    tvText.text = text
                    tvText.isSingleLine = true
                    // The colour checks run in order and the first match wins. A sample with an
                    // exception is always dark red. Otherwise 6000 ms is light red, 3000 ms is
                    // orange, and 2000 ms or less is black.
                    val color = if (item.exception.isNotEmpty()) {
                        this@NetStateActivity.getXColor(android.R.color.holo_red_dark)

                    } else if (item.time > 5000) {
                        this@NetStateActivity.getXColor(android.R.color.holo_red_light)
                    } else if (item.time > 2000) {
                        this@NetStateActivity.getXColor(android.R.color.holo_orange_light)
                    } else {
                        this@NetStateActivity.getXColor(R.color.black)
                    }
                    tvText.setTextColor(color)
                }

                return view
            }

        }
    }


    override fun bindView() {

        vBinding.title.title.setText("网络状态")
        vBinding.timeRecord.adapter = arrayAdapter

        vBinding.isOpenNet.setOnStateChangedListener(object : SwitchView.OnStateChangedListener {
            // Each branch sets isOpened itself after it starts or stops the repository test.
            override fun toggleToOff(view: SwitchView) {
                AppRepository.stopNetTest()
                vBinding.isOpenNet.isOpened = false
            }

            override fun toggleToOn(view: SwitchView) {
                AppRepository.openNetTest()
                vBinding.isOpenNet.isOpened = true
            }

        })

        // Refresh the report every 5 seconds while the screen is started
        lifecycleScope.launch {
            // repeatOnLifecycle cancels this block when the screen drops below STARTED and starts
            // it again on return. That is what ends the infinite loop.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                while (true) {
                    // Reads timeList again on each tick, so the report picks up new samples.
                    bindData(commonViewModel.timeList)
                    delay(5000)
                }

            }
        }
    }

    private fun bindData(timeList: List<NetStateBean>) {
        // The empty check must come first, because the percentages below divide by timeList.size.
        if (timeList.isEmpty()) {
            vBinding.tip.setText("无网络检查")
            return
        }
        // The list is known to be non-empty here, so the index-0 fallback is never reached.
        val longTime = timeList.maxByOrNull { it.time } ?: timeList[0]
        val shortTime = timeList.minByOrNull { it.time } ?: timeList[0]
        val errorCount = timeList.count { it.exception.isNotEmpty() }
        // Takes the last failing entry as the most recent one, which treats the list as oldest
        // first.
        val netErrorTime = timeList.lastOrNull { it.exception.isNotEmpty() }
        // Integer percentage that rounds down. For example, 3 of 7 samples under 100 ms gives 300
        // / 7 = 42. The <100 bucket is also inside the <200 bucket, so the three figures need not
        // add up to 100.
        val netState100 = (timeList.count { it.time < 100 } * 100 / timeList.size)
        val netState200 = (timeList.count { it.time < 200 } * 100 / timeList.size)
        val netState2000 = (timeList.count { it.time > 2000 } * 100 / timeList.size)
        vBinding.netRange.setText(TranslateUtil.translate("耗时区间:") + "\n " +
                "            <100ms:   ${netState100}% \n " +
                "            <200ms:   ${netState200}% \n " +
                "            >2000ms:   ${netState2000}%")
        vBinding.netLong.setText(TranslateUtil.translate("耗时最高:") + "${longTime.date ?: 0}  ${longTime.time}ms")
        vBinding.netShort.setText(TranslateUtil.translate("耗时最低:") + "${shortTime.date ?: 0}  ${shortTime.time}ms")
        vBinding.netErrorCount.setText(TranslateUtil.translate("超时次数:") + "${errorCount}")
        vBinding.netErrorTime.setText(TranslateUtil.translate("最近超时时间:") + (netErrorTime?.date
            ?: TranslateUtil.translate("无")))

        // A missing date counts as 0L.
        val lastTime = timeList.lastOrNull()?.date?.dateToLong(DateRegex.dateRegex2) ?: 0L
        val firstTime = timeList.firstOrNull()?.date?.dateToLong(DateRegex.dateRegex2) ?: 0L
        val span = lastTime - firstTime
        // Spans under one minute are shown in seconds, and longer ones in whole minutes. For
        // example, 95000 ms gives 1.
        val report = if (span < 60 * 1000) {
            TranslateUtil.translate("网络报告:(") + "${span / 1000}" + TranslateUtil.translate("秒)")
        } else {
            TranslateUtil.translate("网络报告:(") + "${span / (60 * 1000)}" + TranslateUtil.translate("分钟)")
        }

        vBinding.netReport.setText(report)

        val netState = DeviceUtil.getNetWorkState()
        val netInfo = "${TranslateUtil.translate("网络检查：（")}${netState.value}"
        when (netState) {
            DeviceUtil.NetState.WIFI_NET -> {
                vBinding.tip.setText(netInfo + " " + TranslateUtil.translate("强度:") + toWifiState(DeviceUtil.getWifiStrength()) + ")")
            }
            DeviceUtil.NetState.NO_NET -> {
                vBinding.tip.setText(netInfo)
            }
            else -> {
                // Mobile strength arrives through a callback, so the tip is set only when that
                // callback runs.
                DeviceUtil.getMobileStrength {
                    vBinding.tip.setText(netInfo + " " + TranslateUtil.translate("强度:") + toWifiState(it) + ")")
                }
            }
        }
        arrayAdapter.clear()
        // Reversed so the newest sample appears at the top of the list.
        arrayAdapter.addAll(timeList.reversed())


    }

    /**
     * Maps strength levels 0 to 5 to labels from worst to best, and any other value to a fallback
     * label. It is used for both Wi-Fi and mobile strength.
     */
    private fun toWifiState(wifiState: Int): String {
        when (wifiState) {
            0 -> return "很差"
            1 -> return "较差"
            2 -> return "一般"
            3 -> return "很好"
            4 -> return "非常好"
            5 -> return "完美"
            else -> return "未知"
        }
    }

}
