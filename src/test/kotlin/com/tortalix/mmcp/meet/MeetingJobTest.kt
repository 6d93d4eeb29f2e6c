/*
 * Runs AgoraActivity's meeting screen against StandInServer, RtcEngine and EMHelper under
 * Robolectric. A second RtcEngine, peer, joins the same channel as another member and logs what it
 * sees of the others, so the tests check what a remote user observes. setUp logs in, loads work
 * info and grants camera and microphone; tearDown makes the peer leave and stops the server. open
 * passes the meeting as a JSON string in "args", screen waits for the meeting fragment, and
 * meetingEvents reads the meeting events the server recorded, which the tests match on their
 * eventName.
 */
package com.tortalix.mmcp.meet

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libmmcpcommon.agora.EMHelper
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.loadWorkInfo
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.R
import com.tortalix.mmcp.databinding.ItemAgoraBinding
import com.tortalix.mmcp.module.agora.AgoraActivity
import com.tortalix.mmcp.module.agora.fragment.AgoraScreenFragment
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.RtcEngineConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import stubs.server.StandInServer

/** J-60: the video meeting of the seed meeting mt1 (host 5001 = 13800000001, member 5003) over the RTC/IM stand-ins. */
@RunWith(RobolectricTestRunner::class)
class MeetingJobTest {
    /**
     * Filled by peer's handler below, in arrival order.
     */
    private val peerEvents = mutableListOf<String>()
    /**
     * Created as a field, so each test gets a fresh peer and handler log.
     */
    private val peer = RtcEngine.create(RtcEngineConfig().apply {
        mAppId = "example-agora-app"
        mEventHandler = object : IRtcEngineEventHandler() {
            override fun onUserJoined(uid: Int, elapsed: Int) { peerEvents += "joined $uid" }
            override fun onUserOffline(uid: Int, reason: Int) { peerEvents += "offline $uid" }
            override fun onUserMuteAudio(uid: Int, muted: Boolean) { peerEvents += "audio $uid $muted" }
            override fun onUserMuteVideo(uid: Int, muted: Boolean) { peerEvents += "video $uid $muted" }
        }
    })

    @Before
    fun setUp() {
        AppStateUtil.setStateNormal()
        AppRepository.initBaseUrl(StandInServer.start(0))
        loginToStandIn()
        loadWorkInfo()
        // Granted before any activity opens, so the meeting screen does not wait on a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun tearDown() {
        // Leaves the channel even when a test failed, so no peer stays in it.
        peer.leaveChannel()
        StandInServer.stop()
    }

    /**
     * more is spliced into the JSON object as it stands, so it has to begin with a comma.
     */
    private fun open(meetingId: String, more: String = ""): ActivityController<AgoraActivity> = Robolectric.buildActivity(
        AgoraActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), AgoraActivity::class.java)
            .putExtra("args", """{"meetingId":"$meetingId","bizId":"biz-consult-1","bizType":"CONSULT","meetEmpldList":["5001","5003"],"boardPictures":[],"compereEmpId":"5001"$more}""")
    ).setup()

    /**
     * Polls until AgoraScreenFragment is attached and has a view, since its binding is used right
     * away.
     */
    private fun screen(controller: ActivityController<AgoraActivity>): AgoraScreenFragment = awaitValue {
        controller.get().supportFragmentManager.fragments.filterIsInstance<AgoraScreenFragment>().firstOrNull()?.takeIf { it.view != null }
    }

    /**
     * The view itself followed by all its descendants, depth-first and lazily.
     */
    private fun View.all(): Sequence<View> = sequenceOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { g.getChildAt(it).all() } } ?: emptySequence())

    private fun latestDialogViews(): Sequence<View> {
        // Runs the looper first, so the dialog opened by the last click is the latest one.
        ShadowLooper.idleMainLooper()
        return ShadowDialog.getLatestDialog().window!!.decorView.all()
    }

    private fun meetingEvents() = StandInServer.events("meeting")

    // J-60: join, a member joins, mute mic and camera, switch camera, timer; the host hands over to the member and leaves (MEETING_LEVEL).
    @Test
    fun j60_meetingJoinMuteHandOverAndLeave() {
        val controller = open("mt1")
        val screen = screen(controller)
        val v = screen.vBinding
        // Before anyone else joins, the big view shows this device's own uid.
        assertEquals(5001, v.flBig.getChildAt(0).tag)

        peer.joinChannel("token", "mt1", 5003, ChannelMediaOptions())
        ShadowLooper.idleMainLooper()
        // The member who joins takes the big view, and the strip then holds one tile.
        assertEquals(5003, v.flBig.getChildAt(0).tag)
        assertEquals(1, v.uidContainer.childCount)

        v.audioTv.performClick()
        v.videoTv.performClick()
        v.swapCamera.performClick()
        // Switching camera gives the peer no event; only the join and the two mutes of 5001
        // arrive.
        assertEquals(listOf("joined 5001", "audio 5001 true", "video 5001 true"), peerEvents)
        // After muting, the video button offers to turn the camera back on.
        assertEquals(screen.getString(com.tortalix.libcommon.R.string.enable_camera), v.videoTv.text.toString())
        // Three seconds are enough for the timer text to appear.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertTrue(v.time.text.startsWith("入会"))
        // a third member joins (into the big view) and leaves: the one remote member left takes the big view, and the
        // strip holds only this device's own tile
        RtcEngine.create(RtcEngineConfig().apply { mAppId = "example-agora-app" }).apply {
            joinChannel("token", "mt1", 5004, ChannelMediaOptions())
            ShadowLooper.idleMainLooper()
            leaveChannel()
        }
        ShadowLooper.idleMainLooper()
        assertEquals(5003, v.flBig.getChildAt(0).tag)
        // Each strip tile's tag is its ItemAgoraBinding, and its surface's tag is the uid.
        val strip = (0 until v.uidContainer.childCount).map { (v.uidContainer.getChildAt(it).tag as ItemAgoraBinding).itemSurface.tag }
        assertEquals(listOf(5001), strip)

        v.leave.performClick()
        // The first dialog's leave entry; as host with a member present, a member list for the
        // hand-over follows.
        latestDialogViews().first { it.id == R.id.leave && it is TextView }.performClick()
        val list = latestDialogViews().filterIsInstance<RecyclerView>().first()
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)
        (0 until list.childCount).map(list::getChildAt).first { row -> row.all().any { (it as? TextView)?.text == "李四" } }
            .all().filterIsInstance<CompoundButton>().first().performClick()
        latestDialogViews().first { (it as? TextView)?.text == "指定并离开" }.performClick()

        // Waits until the activity finishes before tearing it down.
        awaitValue { controller.get().isFinishing.takeIf { it } }
        controller.pause().stop().destroy()
        // uploadEvent's result also reaches the hand-over observer, which leaves (and reports) again until the screen is gone.
        assertTrue(awaitValue { meetingEvents().takeIf { it.isNotEmpty() } }.all { it.contains("\"eventName\":\"MEETING_LEVEL\"") })
        // The peer saw the host go offline, so the leave really left the channel.
        assertTrue("offline 5001" in peerEvents)
        // The server now names 5003 as compere, so the hand-over reached it.
        val config = runBlocking { AppRepository.getMeetingConfig("""{"empId":"5001","meetingId":"mt1"}""") }
        assertTrue(config.contains("\"compereEmpId\":\"5003\""))
    }

    // J-60: the host's hand-over command arrives over IM; this member (no longer host) then leaves without handing over.
    @Test
    fun j60_handOverCommandOverImThenPlainLeave() {
        val controller = open("mt1")
        val screen = screen(controller)
        peer.joinChannel("token", "mt1", 5003, ChannelMediaOptions())
        // The hand-over command arrives as if from the host's IM account, naming this device's
        // user as compere.
        EMHelper.sendCmdMessage(mapOf("compereEmpId" to "5003"), "im5001", "4")
        ShadowLooper.idleMainLooper()
        screen.vBinding.leave.performClick()
        // No longer host, this user leaves from the first dialog with no member list.
        latestDialogViews().first { it.id == R.id.leave && it is TextView }.performClick()
        awaitValue { controller.get().isFinishing.takeIf { it } }
        controller.pause().stop().destroy()
        // The first recorded event has to be MEETING_LEVEL.
        assertTrue(awaitValue { meetingEvents().takeIf { it.isNotEmpty() } }.first().contains("\"eventName\":\"MEETING_LEVEL\""))
    }

    // J-60: sharing the screen from the share dialog marks the share button; a second tap stops it.
    @Test
    fun j60_shareScreenAndStop() {
        val controller = open("mt1")
        val v = screen(controller).vBinding
        v.shareTv.performClick()
        // The share dialog's options; the first one starts sharing.
        val list = latestDialogViews().filterIsInstance<RecyclerView>().first()
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performClick()
        assertEquals("停止共享", v.shareTv.text.toString())
        v.shareTv.performClick()
        // The second tap stops sharing and restores the label.
        assertEquals("共享", v.shareTv.text.toString())
        controller.pause().stop().destroy()
    }

    // J-60: the "more" menu lists a server entry that has no link next to member management.
    @Test
    fun j60_moreMenuWithServerEntry() {
        // The extra entry has a title but no link.
        val controller = open("mt1", ""","bottomMoreConfig":[{"title":"会议纪要"}]""")
        screen(controller).vBinding.moreTv.performClick()
        // Two children in the popup: member management and the server entry.
        assertEquals(2, (shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as ViewGroup).childCount)
        controller.pause().stop().destroy()
    }

    // J-60: the host alone in the meeting ends it for everyone (MEETING_DONE).
    @Test
    fun j60_hostAloneEndsTheMeeting() {
        val controller = open("mt1")
        screen(controller).vBinding.leave.performClick()
        // With no one else in the channel, the leave entry ends the meeting instead of offering a
        // hand-over.
        latestDialogViews().first { it.id == R.id.leave && it is TextView }.performClick()
        awaitValue { controller.get().isFinishing.takeIf { it } }
        controller.pause().stop().destroy()
        // (a MEETING_LEVEL may follow: see the hand-over test)
        assertTrue(awaitValue { meetingEvents().takeIf { it.isNotEmpty() } }.first().contains("\"eventName\":\"MEETING_DONE\""))
    }

    // J-60: a meeting the server does not know closes the screen without joining.
    @Test
    fun j60_unknownMeetingClosesWithoutJoining() {
        val controller = open("no-such-meeting")
        // Gives the failed meeting lookup five seconds to close the screen.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5))
        awaitValue { controller.get().isFinishing.takeIf { it } }
        // No meeting fragment was ever added.
        assertTrue(controller.get().supportFragmentManager.fragments.none { it is AgoraScreenFragment })
        peer.joinChannel("token", "no-such-meeting", 5003, ChannelMediaOptions())
        // The peer joins afterwards and sees no one in the channel, so the screen never joined it.
        assertEquals(emptyList<String>(), peerEvents)
    }
}
