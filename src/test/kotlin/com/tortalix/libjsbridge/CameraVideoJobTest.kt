/*
 * Drives CameraVideoActivity under Robolectric through a whole recording session. Clicks on the
 * activity's bound views start and stop recording, retake and confirm. The activity's result is
 * then read back through parseActivityResult. Each test first sets the app state to normal and
 * grants camera and microphone permissions, then builds the activity with setup(), which runs its
 * create and resume steps at once. The recording state is checked by asking PCameraManager
 * directly, so that manager holds the state shared between the activity and the test.
 */
package com.tortalix.libjsbridge

import android.Manifest
import android.app.Activity
import android.view.View
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libjsbridge.activity.camera.CameraType
import com.tortalix.libjsbridge.activity.camera.CameraVideoActivity
import com.tortalix.libjsbridge.activity.camera.XCameraPosition
import com.tortalix.libjsbridge.activity.camera.createIntent
import com.tortalix.libjsbridge.activity.camera.parseActivityResult
import com.veltevex.camaralib.PCameraManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J-57: CameraVideoActivity records through camaralib's PCameraManager, stops, retakes and returns the file. */
@RunWith(RobolectricTestRunner::class)
class CameraVideoJobTest {
    @Test
    fun recordRetakeRecordAndOk() {
        val app = RuntimeEnvironment.getApplication()
        AppStateUtil.setStateNormal() // as the launcher leaves it
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val controller = Robolectric.buildActivity(
            CameraVideoActivity::class.java, XCameraPosition(CameraType.FILE).createIntent(app)
        ).setup()
        val activity = controller.get()
        val b = activity.vBinding
        // Before any click, the timer label shows one minute.
        assertEquals("01:00", b.time.text.toString())

        // videoButton toggles: this click starts recording, and the next click on the same button
        // stops it.
        b.videoButton.performClick()
        assertTrue(PCameraManager.isRecording())
        b.switchCamera.performClick() // refused while recording
        b.videoButton.performClick()
        assertFalse(PCameraManager.isRecording())
        // Stopping swaps okGroup in for recordGroup, so the confirm and cancel buttons become
        // reachable only after a take ends.
        assertEquals(View.VISIBLE, b.okGroup.visibility)
        assertEquals(View.GONE, b.recordGroup.visibility)

        b.cameraCancel.performClick() // retake
        assertEquals(View.VISIBLE, b.recordGroup.visibility)
        // A second take: start, stop, then cameraOk returns this take as the result.
        b.videoButton.performClick()
        b.videoButton.performClick()
        b.cameraOk.performClick()

        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertTrue(activity.isFinishing)
        // CameraType.FILE asks for a file path, which comes back under the cache directory's video
        // folder.
        assertEquals("${app.cacheDir}/video/test.mp4", parseActivityResult(result.resultCode, result.resultIntent).filePath)
        controller.destroy()
    }

    // J-57: a recording asked for as a Uri comes back as that Uri
    @Test
    fun uriRecordingReturnsItsUri() {
        val app = RuntimeEnvironment.getApplication()
        AppStateUtil.setStateNormal()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // CameraType.URI asks for the recording back as a Uri rather than a path.
        val controller = Robolectric.buildActivity(CameraVideoActivity::class.java, XCameraPosition(CameraType.URI).createIntent(app)).setup()
        val b = controller.get().vBinding
        b.videoButton.performClick()
        b.videoButton.performClick()
        b.cameraOk.performClick()
        val result = shadowOf(controller.get())
        // Only the Uri's presence is checked, not its value.
        assertNotNull(parseActivityResult(result.resultCode, result.resultIntent).uri)
        controller.destroy()
    }
}
