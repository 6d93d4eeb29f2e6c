/*
 * Tests the meeting page's live transcription with Robolectric, against a StandInServer that each
 * setUp starts and each tearDown stops. open() creates RealRecognitionService, registers its
 * binder for the page's bind, builds the page with the JS-bridge params, hands the bind intent to
 * the service, and then drives the lifecycle. Robolectric does not run started services, so the
 * tests wait for the page's RecordService intents, build that service from them, and call
 * onStartCommand themselves. The tests then check the service's isRecording and meetingId, along
 * with what the page shows or starts.
 */
package com.tortalix.mmcp.meet

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.widget.FrameLayout
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libmmcpcommon.awaitValue
import com.tortalix.libmmcpcommon.loadWorkInfo
import com.tortalix.libmmcpcommon.loginToStandIn
import com.tortalix.libmmcpcommon.repository.AppRepository
import com.tortalix.mmcp.module.home.activity.VersionInfoActivity
import com.tortalix.mmcp.module.wintalk.RealRecognitionActivity
import com.tortalix.mmcp.module.wintalk.RealRecognitionService
import com.zlw.main.recorderlib.recorder.RecordService
import java.lang.ref.WeakReference
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl
import stubs.server.StandInServer

/** J-62: meeting-mode live speech-to-text with the phone microphone; the ASR websocket is the stand-in server's. */
@RunWith(RobolectricTestRunner::class)
class RealRecognitionJobTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppStateUtil.setStateNormal()
        // Points the repository at the freshly started server, so the login and work-info loading
        // that follow reach it.
        AppRepository.initBaseUrl(StandInServer.start(0))
        loginToStandIn()
        loadWorkInfo()
        // The microphone-denial test revokes RECORD_AUDIO again after this grant.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        StandInServer.stop()
    }

    /** Opens the page as the JS bridge does (type 0: the phone microphone); the system's part: create the service, hand it the bind intent, connect. */
    private fun open(): Pair<ActivityController<RealRecognitionActivity>, RealRecognitionService> {
        // The test creates the service itself, because a bind under Robolectric only returns the
        // binder registered below.
        val service = Robolectric.buildService(RealRecognitionService::class.java).create().get()
        // Registering the binder makes the page's bindService for this component receive a
        // RecognitionBinder that holds this service.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, RealRecognitionService::class.java),
            RealRecognitionService.RecognitionBinder(WeakReference(service)))
        val params = hashMapOf<String, Any>("meetingId" to "", "title" to "科室晨会", "type" to 0.0, "bizType" to "MEETING",
            "url" to "/html/meeting/index.html?meetingId=")
        val controller = Robolectric.buildActivity(RealRecognitionActivity::class.java,
            Intent(app, RealRecognitionActivity::class.java).putExtra("params", params)).create()
        // The page's create step issued the bind, so its intent is next in the started-services
        // queue; giving it to onBind before start mirrors the system's order.
        service.onBind(shadowOf(app).nextStartedService)
        controller.start().postCreate(null).resume().visible()
        return controller to service
    }

    // J-62: start the meeting on the server, stream the microphone to the ASR socket and show the text; stop opens the meeting link.
    @Test
    fun j62_meetingTranscribedLiveThenStopOpensLink() {
        val (controller, service) = open()
        val page = controller.get()
        page.vBinding.speechBt.performClick()
        // Each read of nextStartedService removes that intent from the queue, so intents other
        // than action_type 1 are passed over until the recorder's start intent appears.
        val record = awaitValue { shadowOf(app).nextStartedService?.takeIf { it.getIntExtra("action_type", 0) == 1 } }
        val recorder = Robolectric.buildService(RecordService::class.java, record).create().get()
        // The test builds RecordService with the intent and calls onStartCommand by hand, so the
        // recording begins only here.
        recorder.onStartCommand(record, 0, 1)
        assertTrue(service.isRecording)
        assertTrue(service.meetingId.isNotEmpty())
        // Waits until the text from the server's ASR socket reaches the page.
        awaitValue { page.vBinding.content.text.toString().takeIf { it.startsWith("患者主诉头痛三天") } }
        assertEquals("科室晨会", page.vBinding.title.text.toString())

        page.vBinding.speechBt.performClick()
        // The second click ends the meeting; the page is expected to open the browser with the
        // meeting link and finish.
        val link = awaitValue { shadowOf(app).nextStartedActivity }
        assertEquals("com.tortalix.libjsbridge.BrowserActivity", link.component?.className)
        assertTrue(link.extras.toString().contains("meetingId=${service.meetingId}"))
        assertTrue(page.isFinishing)
        // closing the page stops the recording
        controller.pause().stop().destroy()
        // Destroying the page should send RecordService an action_type 2 intent; feeding that
        // intent to the service is what clears isRecording.
        val stop = awaitValue { shadowOf(app).nextStartedService?.takeIf { it.getIntExtra("action_type", 0) == 2 } }
        recorder.onStartCommand(stop, 0, 2)
        assertFalse(service.isRecording)
    }

    // J-62, J-66: float mode closes the page but keeps the meeting recording in the service; the meeting bubble over
    // the next page leads back to it.
    @Test
    fun j62_floatKeepsRecordingAfterThePageCloses() {
        val (controller, service) = open()
        controller.get().vBinding.speechBt.performClick()
        // takeIf yields null while isRecording is false, so this waits until recording has begun.
        awaitValue { service.isRecording.takeIf { it } }
        controller.get().vBinding.speechFloat.performClick()
        controller.pause().stop().destroy()
        assertTrue(service.isRecording)

        val next = Robolectric.buildActivity(VersionInfoActivity::class.java).setup().get()
        // The meeting bubble is found as the single plain FrameLayout that the next activity's
        // window manager holds.
        Shadow.extract<ShadowWindowManagerImpl>(next.windowManager).views.single { it.javaClass == FrameLayout::class.java }.performClick()
        assertEquals(RealRecognitionActivity::class.java.name, shadowOf(next).nextStartedActivity.component?.className)
    }

    // J-62: without the microphone permission the meeting is not started.
    @Test
    fun j62_noMicrophoneNoMeeting() {
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        val (controller, service) = open()
        controller.get().vBinding.speechBt.performClick()
        // Gives any background start attempt time to post, then runs the main looper so that the
        // asserts see its result.
        Thread.sleep(500)
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertFalse(service.isRecording)
        assertEquals("", service.meetingId)
    }
}
