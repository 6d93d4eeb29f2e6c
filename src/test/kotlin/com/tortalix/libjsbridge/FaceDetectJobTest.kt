/*
 * Tests face detection away from a device. MLKitFaceDetector is fed a blank bitmap and hand-made
 * FaceData values. CameraFaceDetectionManager is bound to a resumed fake lifecycle and a display
 * context, then asked to capture with no face in view. Detection results arrive through callbacks,
 * so idleUntil pumps the main looper until the flag a callback sets is filled. The manager is used
 * in order: initialize, attachToContainer, capture, and release at the end.
 */
package com.tortalix.libjsbridge

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.hardware.display.DisplayManager
import android.os.Looper
import android.view.Display
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.tortalix.libjsbridge.activity.facedetect.CameraFaceDetectionManager
import com.tortalix.libjsbridge.activity.facedetect.FaceData
import com.tortalix.libjsbridge.activity.facedetect.FaceDetectCallback
import com.tortalix.libjsbridge.activity.facedetect.FaceDetectionResult
import com.tortalix.libjsbridge.activity.facedetect.MLKitFaceDetector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceDetectJobTest {
    /**
     * Each pass runs pending main-looper tasks and sleeps 10 ms, stopping once done() holds or
     * after 5000 ms; a timeout does not fail here, so the assertions after the call report it.
     */
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** J-56: the detector finds no face on a blank picture (a success with no faces); liveness needs both eyes open. */
    @Test
    fun detectorOnBitmapAndLivenessRule() {
        val detector = MLKitFaceDetector()
        // The detector is initialized with the application context before any detection is asked
        // of it.
        detector.initialize(RuntimeEnvironment.getApplication())
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        var result: FaceDetectionResult? = null
        // The callback stores the result; onFailed throws, turning a reported detection failure
        // into an assertion error.
        detector.detectFromBitmap(bitmap, object : FaceDetectCallback {
            override fun onDetected(r: FaceDetectionResult) { result = r }
            override fun onFailed(message: String) = throw AssertionError(message)
        })
        idleUntil { result != null }
        // A picture with no face counts as a successful detection with an empty face list, not as
        // a failure.
        assertTrue(result!!.success)
        assertTrue(result!!.faces.isEmpty())

        val face = FaceData(Rect(10, 10, 110, 130), 0.5f, 0.5f, 0.3f, 0.5f, 0.9f, 0.9f)
        assertTrue(detector.checkLiveness(face).passed)
        // Clearing rightEyeOpenProbability to null makes the check fail with the message asserted
        // below, so a missing eye reading counts as not open.
        val closed = detector.checkLiveness(face.copy(rightEyeOpenProbability = null))
        assertFalse(closed.passed)
        assertEquals("请睁开双眼", closed.message)
        detector.release()
    }

    /** J-14/J-30 rest on it: a capture with no face seen is retried twice, then the retries are exhausted. */
    @Test
    fun captureWithoutFaceExhaustsRetries() {
        val app = RuntimeEnvironment.getApplication()
        // the manager reads the context's display (an Activity on the device; Robolectric's are not display contexts)
        val context = app.createDisplayContext(app.getSystemService(DisplayManager::class.java)!!.getDisplay(Display.DEFAULT_DISPLAY))
        val messages = mutableListOf<String>()
        var exhausted = false
        // A hand-made LifecycleOwner already at RESUMED, so anything the manager binds to it sees
        // an active lifecycle at once without an activity.
        val owner = object : LifecycleOwner {
            val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
            override fun getLifecycle(): Lifecycle = registry
        }
        val manager = CameraFaceDetectionManager(context, owner, object : CameraFaceDetectionManager.Callback {
            override fun onFaceStatusChanged(status: Int, result: FaceDetectionResult?) {}
            override fun onCaptureSuccess(base64: String?, faceCount: Int) = throw AssertionError("no face, no photo")
            // Failure messages are collected in call order for the exact list checked below.
            override fun onCaptureFailed(errorMessage: String) { messages += errorMessage }
            override fun onRetryExhausted() { exhausted = true }
        })
        manager.initialize()
        manager.attachToContainer(FrameLayout(context))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), messages) // the camera bound without error

        // Three captures with no face: the first two report attempts (1/3) and (2/3), the third
        // gives the final message and calls onRetryExhausted, so three attempts in all, two of
        // them retries.
        repeat(3) { manager.capturePhoto() }
        assertEquals(listOf("未检测到人脸，正在重试 (1/3)", "未检测到人脸，正在重试 (2/3)", "未检测到人脸"), messages)
        assertTrue(exhausted)
        manager.release()
    }
}
