/*
 * Runs a video meeting screen. It joins a channel through AgoraHelper, shows one participant in
 * the large frame flBig and the others as items in the scrolling strip uidContainer, and swaps
 * them when an item is tapped or users join or leave. Command messages sent and received through
 * EMHelper carry whiteboard, screen share, phone call, meeting end and host changes between
 * members. View tags record which uid each SurfaceView shows, so getUidTag, getBigTag and
 * getItemAgoraBindingFromUid read the layout itself rather than a separate list. bindView must run
 * before any callback or onDestroy, because it creates the lateinit agoraHelper and
 * bottomDialogHelper.
 */
package com.tortalix.mmcp.module.agora.fragment

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.PhoneStateListener
import android.telephony.TelephonyCallback
import android.telephony.TelephonyCallback.CallStateListener
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit
import cn.ixsatro.bottomdialog.util.runOnUi
import com.tortalix.libbase.base.BaseFragment
import com.tortalix.libbase.base.Tuple2
import com.tortalix.libbase.base.Tuple3
import com.tortalix.libbase.base.lanuage.TranslateUtil
import com.tortalix.libbase.base.lanuage.TranslateUtil.setServerDataText
import com.tortalix.libbase.base.log.LogTag
import com.tortalix.libbase.base.log.XLog
import com.tortalix.libbase.base.util.DateRegex
import com.tortalix.libbase.base.util.dateToString
import com.tortalix.libbase.base.util.dpToPx
import com.tortalix.libbase.base.util.getDrawableWH
import com.tortalix.libbase.base.util.nullTOEmpty
import com.tortalix.libbase.base.util.toJson
import com.tortalix.libbase.base.view.ToastManager
import com.tortalix.libcommon.R as common_R
import com.tortalix.libjsbridge.WebFragment
import com.tortalix.libmmcpapi.api.util.ImageHelper
import com.tortalix.libmmcpcommon.agora.AgoraHelper
import com.tortalix.libmmcpcommon.agora.EMHelper
import com.tortalix.libmmcpcommon.bean.BottomConfig
import com.tortalix.libmmcpcommon.bean.BottomMoreConfig
import com.tortalix.libmmcpcommon.bean.MeetingParams
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.FragmentAgoraScreenBinding
import com.tortalix.mmcp.databinding.ItemAgoraBinding
import com.tortalix.mmcp.databinding.ItemMoreBinding
import com.tortalix.mmcp.module.agora.dialog.BottomDialogHelper
import com.tortalix.mmcp.module.agora.dialog.DialogType
import com.tortalix.mmcp.module.agora.model.AgoraModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class AgoraScreenFragment : BaseFragment<FragmentAgoraScreenBinding>(), AgoraHelper.AgoraInterface, EMHelper.CmdListener {
    override val statusView: View get() = vBinding.title

    /**
     * sharedViewModel from Koin scopes the model to the activity, so other fragments of the same
     * activity see the same meeting state.
     */
    internal val agoraModel by sharedViewModel<AgoraModel>()

    /**
     * Started only after a successful join in joinChannel and cancelled in onDestroy.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * True while this user opened the whiteboard. While it is set, hideBoard broadcasts the close
     * and handleCmd ignores incoming board commands.
     */
    private var isAdminBoard = false

    /**
     * Created on the first showBoard; later shows reload this same fragment.
     */
    private var boardFragment: WebFragment? = null

    /**
     * Holds only the most recent link page, because each openLink call replaces it.
     */
    private var linkFragment: WebFragment? = null

    /**
     * Current remote presenter: first is 0 for a screen share and 1 for the whiteboard, second is
     * their empName, and null means nothing is shared. It is set only from received commands, so
     * this user's own share never blocks onShareClicked.
     */
    private var screenUid: Tuple2<Int, String>? = null

    /**
     * These keys name the commands. sendEmMessage maps the first key of a map to a numeric type,
     * and handleCmd checks them in a fixed order.
     */
    private val EM_BOARD_KEY = "whiteBoardDisplay"
    private val EM_SCREEN_KEY = "screenShare"
    private val EM_CALLPHONE = "empName"
    internal val EM_COMPEREID = "compereEmpId"
    private val EM_MEETEND = "meetingend"

    private lateinit var agoraHelper: AgoraHelper

    /**
     * Rows of the More popup: title, icon (an Int drawable resource or any other value for
     * ImageHelper) and link URL. The first row opens member management instead of a link. Config
     * rows must be added before moreList is first built.
     */
    private val map: ArrayList<Tuple3<String, Any, String>> = arrayListOf(Tuple3("成员管理", R.drawable.employ_manager, ""))

    internal lateinit var bottomDialogHelper: BottomDialogHelper

    /**
     * Forwards updateState emissions to an UpdateStateObserver bound to this fragment.
     */
    override fun observer() {
        agoraModel.updateState.xCollect(UpdateStateObserver(this))
    }

    /**
     * Order matters: initHelper creates the helpers, initButtonIcon(isInit) sets the Boolean tags
     * that the audio and video click handlers cast, and joinChannel runs last so its views and
     * helpers exist.
     */
    override fun bindView() {
        // The keep-screen-on flag is cleared again in onDestroy.
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initHelper()
        initButtonIcon(isInit = true)
        telPhoneState(true)
        agoraModel.meetingParams.bottomConfig?.let { config: BottomConfig ->
            vBinding.documentTv.isVisible = true
            vBinding.documentTv.text = config.title
            vBinding.documentTv.setOnClickListener { openLink(config.openURL) }
        }
        // moreList is lazy and reads map only once, so these rows appear only because they are
        // added here before the first tap on More.
        agoraModel.meetingParams.bottomMoreConfig?.let { list: List<BottomMoreConfig> -> map.addAll(list.map { Tuple3<String, Any, String>(it.title.orEmpty(), it.iconURL.orEmpty(), it.openURL.orEmpty()) }) }

        // A single listener per view dispatches by identity; documentTv keeps its own listener set
        // above.
        arrayOf(vBinding.leave, vBinding.videoTv, vBinding.audioTv, vBinding.scrollUp, vBinding.close, vBinding.shareTv, vBinding.moreTv, vBinding.swapCamera).forEach { clickView ->
            clickView.setOnClickListener {
                when (clickView) {
                    vBinding.leave -> onLeaveClicked()
                    vBinding.videoTv -> onVideoToggleClicked(clickView)
                    vBinding.audioTv -> onAudioClicked(clickView)
                    vBinding.scrollUp -> onScrollUpClicked(clickView)
                    vBinding.close -> onCloseWebClicked()
                    vBinding.moreTv -> onMoreClicked()
                    vBinding.shareTv -> onShareClicked()
                    vBinding.swapCamera -> onSwapCameraClicked()
                }
            }
        }

        // Registered with this fragment as lifecycle owner. The callback starts disabled, and only
        // showBoard sets isEnabled to true, so back presses open the leave dialog only after the
        // board has been shown.
        activity?.onBackPressedDispatcher?.addCallback(this, onBackPressed)
        joinChannel()
    }

    private val onBackPressed = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            bottomDialogHelper.show(DialogType.LEAVE)
        }
    }

    /**
     * Logs in to IM when credentials exist and registers this fragment for commands. It passes
     * this as the AgoraInterface for video callbacks and wires the dialog's share, leave and host
     * choices to handleShareSelect, handleHoldLeave and handleCompereSelect.
     */
    private fun initHelper() {
        agoraModel.getIMInfo()?.let {
            EMHelper.login(it.imUId, it.password)
        }
        EMHelper.setCmdListener(this)

        agoraHelper = AgoraHelper(this)
        // Falls back to an empty member list when the meeting config has not loaded.
        val meetingEmpIdList = agoraModel.meetingConfig.successValue?.meetingEmpIdList ?: emptyList()
        bottomDialogHelper = BottomDialogHelper(requireActivity(), meetingEmpIdList).apply {
            selectUid = agoraModel.getHoldCompereId()
            setShareCallBack(::handleShareSelect)
            leaveCallBack = ::handleHoldLeave
            setSelectCallBack(::handleCompereSelect)
        }
    }

    /**
     * Built on the first onMoreClicked and reused afterwards. Its width is 150 dp, while
     * setPadding takes raw pixels.
     */
    private val moreList: PopupWindow by lazy {
        val popupWindow = PopupWindow(requireContext())
        popupWindow.setBackgroundDrawable(requireActivity().getDrawableWH(com.tortalix.libbase.R.drawable.card_black_bg))
        popupWindow.isOutsideTouchable = true
        val layout = LinearLayout(requireContext()).apply {
            layoutParams = ViewGroup.LayoutParams(context.dpToPx(150), ViewGroup.LayoutParams.WRAP_CONTENT)
            orientation = LinearLayout.VERTICAL
            setPadding(15, 15, 15, 15)
        }

        map.forEach { triple: Tuple3<String, Any, String> ->
            val binding = ItemMoreBinding.inflate(LayoutInflater.from(layout.context), layout, false)
            // The second argument is false only for the built-in member management row.
            binding.content.setServerDataText(triple.first, triple.first != "成员管理")
            // An Int icon is a drawable resource, and any other icon is loaded as an image.
            if (triple.second !is Int) {
                ImageHelper.loadImage(requireContext(), triple.second, R.drawable.load_fail, binding.icon)
            } else {
                binding.icon.setImageResource(triple.second as Int)
            }
            // onMoreItemClicked chooses the action by the text shown in the row.
            binding.root.setOnClickListener {
                onMoreItemClicked(binding, triple)
            }
            layout.addView(binding.root)
        }

        popupWindow.contentView = layout
        popupWindow
    }

    /**
     * Hands the command to handleCmd inside runOnUi, the same wrapper every AgoraHelper callback
     * here uses, because handleCmd changes views.
     */
    override fun callCmd(map: Map<String, Any>, imId: String){
        runOnUi {
            handleCmd(map, imId)
        }
    }

    /**
     * Only the first matching branch runs. The screen-share start message carries both
     * EM_SCREEN_KEY and EM_CALLPHONE, so it is handled as a share and shows no phone toast.
     */
    private fun handleCmd(map: Map<String, Any?>, imId: String) {
        // A board message that arrives while isAdminBoard is set matches no later branch and is
        // dropped.
        if (map.containsKey(EM_BOARD_KEY) && !isAdminBoard) {
            // The value is compared with true, so false or any non-Boolean value closes the board.
            if (map[EM_BOARD_KEY] == true) {
                agoraModel.getMeetBeanFromImId(imId)?.let {
                    screenUid = Tuple2(1, it.empName)
                }
                joinBoard(false)
            } else {
                closeBoard()
                screenUid = null
            }
        } else if (map.containsKey(EM_SCREEN_KEY)) {
            if (map[EM_SCREEN_KEY] == true) {
                agoraModel.getMeetBeanFromImId(imId)?.let {
                    screenUid = Tuple2(0, it.empName)
                    // If the presenter is not in the big view, their strip item is swapped into
                    // it.
                    if (it.agoraUId != getBigTag()) {
                        getItemAgoraBindingFromUid(it.agoraUId)?.root?.let(::changeSurface)
                    }
                }
            } else {
                screenUid = null
            }
        } else if (map.containsKey(EM_CALLPHONE)) {
            with(ToastManager) {
                this@AgoraScreenFragment.showToast("${map[EM_CALLPHONE]}${TranslateUtil.translate("接听系统来电，离开会议！")}")
            }
        } else if (map.containsKey(EM_MEETEND) && map[EM_MEETEND] == true) {
            leaveChannel()
        } else if (map.containsKey(EM_COMPEREID)) {
            // The host marker is shown only on the strip item whose surface tag equals the host's
            // agoraUId. If the host is not found, agoraUId is null and every marker is hidden.
            agoraModel.updateCompereId(map[EM_COMPEREID].toString())
            val agoraUId = agoraModel.getMeetBeanFromEmpId(map[EM_COMPEREID]?.toString().nullTOEmpty())?.agoraUId
            vBinding.uidContainer.children.forEach { child: View ->
                val tagInChild = child.tag
                if (child is ConstraintLayout && tagInChild is ItemAgoraBinding) {
                    tagInChild.compare.isVisible = tagInChild.itemSurface.tag == agoraUId
                }
            }
        }
    }


    /**
     * Moves the tapped strip item's uid to the big view and the previous big uid into the strip at
     * the same position. For example, with big 7 and strip [3,5], tapping 5 gives big 5 and strip
     * [3,7]. Nothing happens if the item already shows the big uid.
     */
    private fun changeSurface(parent: ViewGroup) {
        val bigTag = getBigTag()
        val currentScrollTag = getUidTag(parent)
        if (bigTag == currentScrollTag) return
        val index = vBinding.uidContainer.indexOfChild(parent)
        // If parent is not in the strip, index is -1, and addView with -1 appends the new item at
        // the end.
        if (vBinding.uidContainer.indexOfChild(parent) != -1) vBinding.uidContainer.removeView(parent)
        // Arguments are evaluated left to right: getBigFace replaces the flBig surface first, then
        // getScrollSurface builds the strip item for the old big uid.
        agoraHelper.swapSurface(currentScrollTag, bigTag, getBigFace(currentScrollTag), getScrollSurface(bigTag, index))

    }

    private fun onScrollItemClicked(binding: ItemAgoraBinding) {
        changeSurface(binding.root)
    }

    /**
     * Defers hideBoard through runOnUi; called from the web bridge, the share button and
     * leaveChannel.
     */
    private fun closeBoard() {
        runOnUi {
            hideBoard()
        }
    }

    /**
     * Does nothing if the board is hidden, so repeated closes are harmless. It broadcasts the
     * close only if this user opened the board, redraws the video and share buttons, and restores
     * the big view. The strip is shown again only when uidSSize() is at least 1.
     */
    private fun hideBoard() {
        if (vBinding.board.isVisible) {
            vBinding.board.isVisible = false
            boardFragment?.disMissLoadingView()
            if (isAdminBoard) sendEmMessage(mapOf(EM_BOARD_KEY to false))
            isAdminBoard = false
            initButtonIcon(isVideo = true, isShare = false)
            vBinding.flBig.isVisible = true
            vBinding.scrollLl.isVisible = agoraHelper.uidSSize() >= 1
        }
    }

    /**
     * Always returns true, so handleShareSelect treats a started whiteboard as the shared state
     * while showBoard runs through runOnUi.
     */
    private fun joinBoard(admin: Boolean): Boolean = run {
        runOnUi { showBoard(admin) }
        true
    }


    /**
     * Strip item roots carry their ItemAgoraBinding as tag, and flBig carries a bare SurfaceView.
     * Both uid tags are Ints set by createSurface and getScrollSurface. The result is -1 when
     * neither form matches, for example when flBig is empty.
     */
    private fun getUidTag(frameLayout: ViewGroup): Int {
        val currentView = frameLayout.children.firstOrNull()
        val tagInChild = frameLayout.tag
        return when {
            tagInChild is ItemAgoraBinding -> {
                tagInChild.itemSurface.tag as Int
            }

            currentView is SurfaceView -> {
                currentView.tag as Int
            }

            else -> {
                -1
            }
        }
    }

    /**
     * Returns early if already visible. Otherwise it hides the video views and enables the back
     * callback.
     */
    private fun showBoard(admin: Boolean) {
        if (vBinding.board.isVisible) return
        vBinding.board.isVisible = true
        isAdminBoard = admin
        onBackPressed.isEnabled = true
        vBinding.flBig.isVisible = false
        vBinding.scrollLl.isVisible = false
        // In this elvis expression the apply block binds to createWebFragment only, so the
        // intercept is installed once, on the newly created fragment.
        agoraModel.formatBaseUrl(agoraModel.getWhiteBoardUrl()).let { url ->
            boardFragment?.reload(url) ?: createWebFragment(
                mapOf(
                    "url" to url,
                    "statusBar" to true
                ), R.id.board
            ).apply {
                boardFragment = this
                setIntercept { type, data -> joinBoardIntercept(type, data).orEmpty() }
            }
        }
    }

    //在最外层父Fragment的childFragmentManager中创建并添加WebFragment
    private fun createWebFragment(params: Map<String, Any?>, containerId: Int): WebFragment {
        var host: Fragment = this
        while (host.parentFragment != null) {
            host = host.requireParentFragment()
        }
        val fragmentManager = host.childFragmentManager
        val classLoader = host.requireActivity().classLoader
        val fragment = fragmentManager.fragmentFactory.instantiate(classLoader, WebFragment::class.java.name)
        fragment.arguments = Bundle().apply {
            putSerializable("params", HashMap(params))
        }
        val webFragment = fragment as WebFragment
        fragmentManager.beginTransaction().replace(containerId, webFragment, "").commit()
        return webFragment
    }

    /**
     * Answers web bridge calls from the board page. For the params request it returns room
     * credentials as JSON, or null when the config has no success value; the intercept turns that
     * null into an empty string. The board-open broadcast therefore happens when the page asks for
     * its params, not when the board view is shown.
     */
    private fun joinBoardIntercept(type: String, data: String?): String? = when (type) {
        "winning.joinBoardParams" -> {
            if (isAdminBoard) sendEmMessage(mapOf(EM_BOARD_KEY to true))
            agoraModel.meetingConfig.successValue?.let {
                agoraModel.meetingParams.let { params: MeetingParams ->
                    mapOf(
                        "appIdentifier" to it.wbAppIdentifier,
                        "roomUUID" to it.roomUId,
                        "roomToken" to it.roomToken,
                        "accountId" to agoraModel.getAccountId(),
                        "meetingId" to it.meetingId,
                        "empId" to agoraModel.getEmpId(),
                        "pictures" to params.boardPictures
                    ).toJson()
                }
            }
        }

        "winning.retractBoard" -> {
            closeBoard()
            ""
        }

        else -> ""
    }

    /**
     * Does nothing if the meeting config has no success value. The code is -1 when agoraAppId is
     * null, and 0 means joined. On success, local video goes to the big view and this member is
     * marked as in the meeting; on any other code the activity finishes.
     */
    private fun joinChannel() {
        agoraModel.meetingConfig.successValue?.let {
            val code = it.agoraAppId?.let { id ->
                agoraHelper.initializeAndJoinChannel(
                    requireContext(), id, it.agoraToken, it.meetingId, it.agoraUId
                )
            } ?: -1
            XLog.d("join channel code==:$code", LogTag.APP)
            if (code == 0) {
                agoraHelper.startVideo(getBigFace(it.agoraUId))
                agoraModel.getCurrentMeetBean()?.apply {
                    isMeeting = true
                }
                // 864_000_000 ms is ten days, ticking once a second. The elapsed time is the total
                // minus the remaining time: with 863_995_000 ms remaining, 5_000 ms is formatted.
                countDownTimer = object : CountDownTimer(864_000_000L, 1000L) {
                    override fun onFinish() {
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        vBinding.time.text = "${TranslateUtil.translate("入会 ")}${dateToString(864_000_000L - millisUntilFinished, DateRegex.dateRegex4)}"
                    }

                }.start()
            } else {
                with(ToastManager) { this@AgoraScreenFragment.showToast("数据异常，稍后重试") }
                activity?.finish()
            }
        }
    }

    /**
     * If the meeting is ended, or uidSSize() is 0, a host broadcasts the meeting end and everyone
     * leaves with MEETING_DONE. Otherwise a host must pick a successor in the EMPLOYEES dialog,
     * while others just leave.
     */
    private fun handleHoldLeave(hold: Boolean) {
        if (hold || agoraHelper.uidSSize() == 0) {
            if (agoraModel.isMyHold()) {
                sendEmMessage(mapOf(EM_MEETEND to true))
            }
            leaveChannel(true)
        } else {
            if (agoraModel.isMyHold()) {
                bottomDialogHelper.show(DialogType.EMPLOYEES)
            } else {
                leaveChannel()
            }
        }
    }

    /**
     * Uploads MEETING_DONE or MEETING_LEVEL, closes the board (broadcasting if this user opened
     * it), leaves the channel, posts a meetingEnd app event with the meetingId and finishes the
     * activity.
     */
    internal fun leaveChannel(isAdmin: Boolean = false) {
        if (isAdmin) {
            agoraModel.uploadEvent("MEETING_DONE")
        } else {
            agoraModel.uploadEvent("MEETING_LEVEL")
        }
        closeBoard()
        agoraHelper.leaveChannel()

        postAppEvent(
            WebFragment.buildEvent(
                "meetingEnd", mapOf("meetingId" to agoraModel.meetingParams.meetingId)
            ), null
        )
        activity?.finish()
    }

    //给在会成员发送命令消息，类型编号由消息键决定
    internal fun sendEmMessage(map: Map<String, Any>) {
        val type = when (map.keys.first()) {
            EM_MEETEND -> "0"
            EM_SCREEN_KEY -> "1"
            EM_CALLPHONE -> "2"
            EM_BOARD_KEY -> "3"
            EM_COMPEREID -> "4"
            else -> ""
        }
        agoraModel.meetingConfig.successValue?.meetingEmpIdList?.filter { it.isMeeting }?.forEach {
            if (it.imUId != agoraModel.getIMInfo()?.imUId) {
                EMHelper.sendCmdMessage(map, it.imUId, type)
            }
        }
    }

    //移除自己之外的子surface
    private fun getBigFace(currentUId: Int): SurfaceView {
        val createSurface = createSurface(currentUId)
        if (vBinding.flBig.childCount > 0) {
            vBinding.flBig.removeAllViews()
        }
        vBinding.flBig.addView(
            createSurface,
            FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
            )
        )
        return createSurface
    }

    private fun createSurface(currentUId: Int) = SurfaceView(requireContext()).apply {
        tag = currentUId
    }

    /**
     * Returns -1 when flBig has no child.
     */
    private fun getBigTag() = getUidTag(vBinding.flBig)

    /**
     * Returns null when no strip item shows newUID.
     */
    private fun getItemAgoraBindingFromUid(newUID: Int) = vBinding.uidContainer.children.find { child: View ->
        child is ConstraintLayout && getUidTag(child) == newUID
    }?.tag as? ItemAgoraBinding

    /**
     * Shows the strip and builds a new item for newUID, inserted at index or appended. The root
     * tag holds the binding and the surface tag holds the uid, which is what getUidTag reads.
     */
    private fun getScrollSurface(newUID: Int, index: Int? = null): SurfaceView {
        vBinding.scrollLl.isVisible = true
        vBinding.scroll.isVisible = true
        //防止重复添加
        val find = getItemAgoraBindingFromUid(newUID)?.root
        find?.let {
            XLog.d("移除滚动列表：$newUID", LogTag.APP)
            vBinding.uidContainer.removeView(it)
        }
        //添加管理
        return ItemAgoraBinding.inflate(
            LayoutInflater.from(vBinding.uidContainer.context), vBinding.uidContainer, false
        ).apply {
            // The name and host marker are left at their layout defaults when the uid has no
            // member bean.
            val empBean = agoraModel.getMeetBeanFromUid(newUID)
            empBean?.let {
                name.text = it.empName
                compare.isVisible = agoraModel.getHoldCompereId() == it.empId
            }
            icon.setBackgroundResource(R.drawable.man)
            root.tag = this
            root.setOnClickListener { this@AgoraScreenFragment.onScrollItemClicked(this) }
            itemSurface.tag = newUID
            // A media-overlay surface draws above the big view's ordinary SurfaceView, so the
            // strip video stays visible.
            itemSurface.setZOrderMediaOverlay(true)
            if (index != null) {
                vBinding.uidContainer.addView(root, index)
            } else {
                vBinding.uidContainer.addView(root)
            }
            XLog.d("增加滚动列表", LogTag.APP)
        }.itemSurface
    }

    /**
     * When muted, shows the placeholder icon and a black background on the uid's strip item, does
     * the same for the big surface if it shows this uid, and records isVideo in the model.
     */
    private fun applyMuteVideo(uid: Int, mute: Boolean) {
        getItemAgoraBindingFromUid(uid)?.apply {
            icon.isVisible = mute
            itemSurface.setBackgroundResource(if (mute) R.color.black else android.R.color.transparent)
        }
        if (uid == getBigTag()) {
            (vBinding.flBig.children.firstOrNull() as? SurfaceView)?.apply {
                setBackgroundResource(if (mute) R.color.black else android.R.color.transparent)
            }
        }
        agoraModel.getMeetBeanFromUid(uid)?.apply {
            isVideo = !mute
        }
    }

    /**
     * Only the strip item's audio icon changes; a uid shown in the big view has no audio icon
     * here. The model's isAudio is updated either way.
     */
    private fun applyMuteAudio(uid: Int, mute: Boolean) {
        getItemAgoraBindingFromUid(uid)?.audioIv?.setImageResource(if (!mute) R.drawable.agora_audio else R.drawable.agora_no_audio)
        agoraModel.getMeetBeanFromUid(uid)?.apply {
            isAudio = !mute
        }
    }

    /**
     * Chooses the layout by uidSSize() when the callback runs. The leaving member is always marked
     * as not in the meeting.
     */
    private fun applyUserOffline(uid: Int) {
        when (agoraHelper.uidSSize()) {
            // With no one else left, the strip is cleared and local video returns to the big view.
            0 -> {
                vBinding.uidContainer.removeAllViews()
                vBinding.scrollLl.isVisible = false
                vBinding.scroll.isVisible = false
                agoraHelper.startVideo(getBigFace(agoraHelper.myUid))
            }

            // One remote uid is left, and filterUid gives it. If the big view shows me, the
            // remaining user joins the strip. Otherwise they leave the strip for the big view and
            // my own video moves to the strip.
            1 -> {
                // Removes the leaving uid's strip item before the remaining uid is placed.
                getItemAgoraBindingFromUid(uid)?.apply {
                    vBinding.uidContainer.removeView(root)
                }
                agoraHelper.filterUid(uid)?.toInt()?.let {
                    if (getBigTag() == agoraHelper.myUid) {
                        agoraHelper.setupRemoteVideo(getScrollSurface(it), it)
                    } else {
                        if (it != getBigTag()) {
                            getItemAgoraBindingFromUid(it)?.apply {
                                vBinding.uidContainer.removeView(root)
                            }
                            agoraHelper.setupRemoteVideo(getBigFace(it), it)
                        }
                        agoraHelper.startVideo(getScrollSurface(agoraHelper.myUid))
                    }
                }
            }

            else -> {
                // If the leaving user is in the big view, tapping the last strip item swaps that
                // user in. For example, with big 9 and strip [3,5,7], the tap gives big 7 and
                // strip [3,5,9], and the removal below leaves [3,5].
                if (uid == getBigTag()) {
                    if (vBinding.uidContainer.childCount != 0) {
                        vBinding.uidContainer.children.last().performClick()
                    }
                }
                getItemAgoraBindingFromUid(uid)?.apply {
                    vBinding.uidContainer.removeView(root)
                }
            }
        }

        agoraModel.getMeetBeanFromUid(uid)?.apply {
            isMeeting = false
        }
    }

    /**
     * The newcomer always takes the big view, and whoever held it moves to the strip. Local video
     * uses startVideo and remote video uses setupRemoteVideo. bigTag is read before getBigFace
     * replaces the surface.
     */
    private fun applyUserJoined(uid: Int) {
        val bigTag = getBigTag()
        if (bigTag == agoraHelper.myUid) {
            agoraHelper.startVideo(getScrollSurface(bigTag))
        } else {
            agoraHelper.setupRemoteVideo(getScrollSurface(bigTag), bigTag)
        }
        agoraHelper.setupRemoteVideo(getBigFace(uid), uid)
        agoraModel.getMeetBeanFromUid(uid)?.apply {
            isMeeting = true
        }
    }

    /**
     * The page stays open until onCloseWebClicked hides the group.
     */
    private fun openLink(url: String) {
        linkFragment = createWebFragment(mapOf("url" to url), R.id.web_dialog)
        vBinding.webDialogGroup.isVisible = true
    }

    /**
     * Matches on the row's displayed text; any other row opens its third value as a link.
     */
    private fun onMoreItemClicked(binding: ItemMoreBinding, data: Tuple3<String, Any, String>) = when (binding.content.text) {
        "成员管理" -> {
            bottomDialogHelper.show(DialogType.MANAGER_EMPLOYEES)
        }

        else -> {
            openLink(data.third)
        }

    }


    /**
     * Anchored at the bottom-end with 5 dp and 80 dp offsets; a tap while the popup is showing
     * does nothing.
     */
    private fun onMoreClicked() {
        if (!moreList.isShowing) {
            moreList.showAtLocation(vBinding.moreTv, Gravity.END or Gravity.BOTTOM, requireContext().dpToPx(5), requireContext().dpToPx(80))
        }
    }

    private fun onShareClicked() {
        // A running remote screen share blocks new sharing with a toast naming the presenter.
        screenUid?.let {
            if (it.first == 0) {
                with(ToastManager) {
                    this@AgoraScreenFragment.showToast("${it.second}${TranslateUtil.translate("正在分享屏幕，请稍后重试！")}")
                }
                return
            }
        }
        if (vBinding.board.isVisible) {
            closeBoard()
        } else if (vBinding.shareTv.text == activity?.getString(common_R.string.disable_share)) {
            // The argument is true when the camera button shows disable_camera, the text
            // initButtonIcon sets while video is on.
            agoraHelper.stopScreenShare(vBinding.videoTv.text.toString() == requireActivity().getString(common_R.string.disable_camera))
            initButtonIcon(isShare = false)
            sendEmMessage(mapOf(EM_SCREEN_KEY to false))
        } else {
            bottomDialogHelper.show(DialogType.SHARE)
        }
    }

    /**
     * Choice 0 starts a screen share and broadcasts it with this user's name. Any other choice
     * opens the whiteboard, as its owner unless a remote whiteboard is marked in screenUid, in
     * which case it opens as a viewer. Both paths mark the share button as active.
     */
    private fun handleShareSelect(screen: Int) {
        val currentState: Boolean = if (screen == 0) {
            agoraHelper.startScreenShare(requireActivity())
            sendEmMessage(mapOf(EM_SCREEN_KEY to true, EM_CALLPHONE to agoraModel.getEmpName().nullTOEmpty()))
            true
        } else {
            joinBoard(screenUid?.first != 1)
        }
        initButtonIcon(isShare = currentState)
        vBinding.shareTv.tag = currentState
    }

    /**
     * A tag of true means audio is on. For example, tag true leads to stopAudio, the muted icon,
     * tag false and onUserMuteAudio(myUid, true), which updates this user's strip item and model.
     */
    private fun onAudioClicked(v: View) {
        val audioState = v.tag as Boolean
        if (audioState) {
            agoraHelper.stopAudio()
        } else {
            agoraHelper.startAudio()
        }
        initButtonIcon(isAudio = !audioState)
        // Must follow initButtonIcon, which sets the tag of each non-share button it redraws to
        // true.
        v.tag = !audioState
        onUserMuteAudio(agoraHelper.myUid, audioState)
    }

    /**
     * Same toggle as audio, using the local preview; a tag of true means video is on.
     */
    private fun onVideoToggleClicked(v: View) {
        val video = v.tag as Boolean
        if (video) {
            agoraHelper.stopPreview()
        } else {
            agoraHelper.startPreview()
        }
        initButtonIcon(isVideo = !video)
        v.tag = !video
        onUserMuteVideo(agoraHelper.myUid, video)
    }

    private fun onSwapCameraClicked() {
        agoraHelper.swapCamera()
    }

    private fun onLeaveClicked() {
        bottomDialogHelper.show(DialogType.LEAVE)
    }

    /**
     * Does nothing for a null id or an employee not found in the meeting.
     */
    private fun handleCompereSelect(uId: String?) {
        uId?.let {
            agoraModel.getMeetBeanFromEmpId(it)?.apply {
                agoraModel.updateCompere(empId)
            }
        }
    }

    private fun onScrollUpClicked(v: View) {
        // A missing tag counts as expanded, so the first tap collapses the strip.
        val tag = (v.tag ?: true) as Boolean
        if (tag) {
            vBinding.scrollUp.setImageResource(R.drawable.bottom_arrow)
            vBinding.scroll.isVisible = false
        } else {
            vBinding.scrollUp.setImageResource(R.drawable.top_arrow)
            vBinding.scroll.isVisible = true
        }
        v.tag = tag.not()
    }

    /**
     * Hides the link dialog and removes the current link fragment through this fragment's
     * childFragmentManager.
     */
    private fun onCloseWebClicked() {
        vBinding.webDialogGroup.isVisible = false
        linkFragment?.let {
            childFragmentManager.commit(allowStateLoss = false) {
                remove(it)
            }
        }

    }

    /**
     * Each row holds a button with its requested state, texts for on/off and icons for on/off. A
     * null state leaves the button untouched except at init. For example, initButtonIcon(isShare =
     * false) only sets the share text to enable_share and clears its background.
     */
    private fun initButtonIcon(
        isAudio: Boolean? = null, isVideo: Boolean? = null, isShare: Boolean? = null, isInit: Boolean = false
    ) {
        arrayOf(
            Triple(
                vBinding.audioTv to isAudio, Pair(getString(common_R.string.disable_audio), getString(common_R.string.disable_audio)), Pair(
                    R.drawable.agora_audio, R.drawable.agora_no_audio
                )
            ),
            Triple(
                vBinding.videoTv to isVideo, Pair(getString(common_R.string.disable_camera), getString(common_R.string.enable_camera)), Pair(
                    R.drawable.agora_camera, R.drawable.agora_no_camera
                )
            ),
            Triple(
                vBinding.shareTv to isShare, Pair(getString(common_R.string.disable_share), getString(common_R.string.enable_share)), Pair(
                    R.drawable.agora_share, R.drawable.agora_share
                )
            ),
            Triple(
                vBinding.documentTv to null, null, Pair(
                    R.drawable.agora_document_tv, R.drawable.agora_document_tv
                )
            ),
            Triple(vBinding.moreTv to null, null, Pair(R.drawable.agora_more, R.drawable.agora_more))
        ).forEach {
            val isShare = it.first.first == vBinding.shareTv
            // At init every button gets its on icon and initial text, with share starting on
            // enable_share. Afterwards only non-share buttons with a state are redrawn, true
            // choosing the first icon.
            if (isInit || (it.first.second != null && !isShare)) {
                (it.first.first as TextView).setCompoundDrawables(
                    null, requireContext().getDrawableWH(
                        (if (isInit || it.first.second == true) {
                            it.third.first
                        } else it.third.second), 25, 25
                    ), null, null
                )
                (it.first.first as TextView).tag = !isShare
                if (isInit) {
                    it.second?.let { text ->
                        (it.first.first as TextView).text = (if (isShare) text.second else text.first)
                    }
                }
            }
            (it.first.second as? Boolean)?.let { visible ->
                (it.first.first as TextView).text = if (!visible) it.second?.second else it.second?.first
            }

            // The local isShare shadows the parameter. A true share state gives a red background
            // and false a transparent one.
            if (isShare) {
                (it.first.second as? Boolean)?.let { shared ->
                    (it.first.first as TextView).setBackgroundResource(
                        if (shared) android.R.color.holo_red_dark else android.R.color.transparent
                    )
                }

            }
        }
    }

    /**
     * On API 31 and later a TelephonyCallback runs on the main executor; older versions use the
     * deprecated listen with LISTEN_CALL_STATE or LISTEN_NONE. It is registered in bindView and
     * unregistered in onDestroy.
     */
    private fun telPhoneState(register: Boolean) {
        val manager = requireActivity().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (register) {
                manager.registerTelephonyCallback(requireActivity().mainExecutor, telCallBack)
            } else {
                manager.unregisterTelephonyCallback(telCallBack)
            }
        } else {
            manager.listen(telListener, if (register) {
                PhoneStateListener.LISTEN_CALL_STATE
            } else {
                PhoneStateListener.LISTEN_NONE
            })
        }

    }

    @get:RequiresApi(Build.VERSION_CODES.S)
    private val telCallBack by lazy {
        object : TelephonyCallback(), CallStateListener {
            override fun onCallStateChanged(state: Int) {
                handlePhoneState(state)
            }
        }
    }

    private val telListener = object : PhoneStateListener() {
        @Deprecated("Deprecated in Java")
        override fun onCallStateChanged(state: Int, incomingNumber: String?) {
            super.onCallStateChanged(state, incomingNumber)
            handlePhoneState(state)
        }
    }

    /**
     * Only answering a call (off-hook) sends a command, carrying this user's name; receivers show
     * it as a toast. Ringing and idle are only logged.
     */
    private fun handlePhoneState(state: Int) {
        when (state) {
            TelephonyManager.CALL_STATE_RINGING -> {
                XLog.d("通话状态来电话了${agoraModel.getCurrentMeetBean()?.empName.nullTOEmpty()}", LogTag.APP)
            }

            TelephonyManager.CALL_STATE_OFFHOOK -> {
                XLog.d("通话状态接电话了", LogTag.APP)
                sendEmMessage(mapOf(EM_CALLPHONE to agoraModel.getCurrentMeetBean()?.empName.nullTOEmpty()))
            }

            TelephonyManager.CALL_STATE_IDLE -> {
                XLog.d("通话状态空闲", LogTag.APP)
            }
        }
    }

    /**
     * agoraHelper teardown and IM logout sit in a try block, so an exception there still lets the
     * timer be cancelled and super.onDestroy run.
     */
    override fun onDestroy() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        telPhoneState(false)
        bottomDialogHelper.onDestroy()
        try {
            agoraHelper.onDestroy()
            EMHelper.loginOut()
        } catch (_: Exception) {

        }
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /***
     * 声网回调*/
    override fun onUserMuteVideo(uid: Int, muted: Boolean) {
        runOnUi {
            applyMuteVideo(uid, muted)
        }
    }

    override fun onUserMuteAudio(uid: Int, muted: Boolean) {
        runOnUi {
            applyMuteAudio(uid, muted)
        }
    }

    /**
     * The reason argument is not used; every offline user goes through the same applyUserOffline
     * path.
     */
    override fun onUserOffline(uid: Int, reason: Int) {
        runOnUi {
            applyUserOffline(uid)
        }
    }

    override fun onUserJoined(uid: Int, elapsed: Int) {
        runOnUi {
            applyUserJoined(uid)
        }
    }
}
