package com.tortalix.libjsbridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Looper
import android.view.View
import com.tortalix.libbase.base.util.AppStateUtil
import com.tortalix.libjsbridge.activity.documentscan.CameraDocumentScanManager
import com.tortalix.libjsbridge.activity.documentscan.CustomDocumentScanActivity
import com.tortalix.libjsbridge.activity.documentscan.DocumentEdgeDetector
import com.tortalix.libjsbridge.activity.documentscan.DocumentScanResult
import com.tortalix.libjsbridge.activity.documentscan.ScanOptions
import com.tortalix.libjsbridge.activity.documentscan.PerspectiveCorrection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** J-55 document scan: edge detection (OpenCV) on a photo-like image, corner order, perspective crop, save. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DocumentScanJobTest {
    /** A white sheet, slightly turned, on a dark table: corners (120,80) (520,110) (500,660) (100,620). */
    private fun page(): Bitmap {
        val bmp = Bitmap.createBitmap(640, 760, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.rgb(40, 40, 48))
        val p = Path().apply { moveTo(120f, 80f); lineTo(520f, 110f); lineTo(500f, 660f); lineTo(100f, 620f); close() }
        c.drawPath(p, Paint().apply { color = Color.WHITE; isAntiAlias = true })
        return bmp
    }

    @Test
    fun detectsSheetCornersInOrderAndCropsIt() {
        val corners = DocumentEdgeDetector.detectEdges(page())
        assertNotNull(corners)
        val got = listOf(corners!!.topLeft, corners.topRight, corners.bottomRight, corners.bottomLeft)
        val want = listOf(120f to 80f, 520f to 110f, 500f to 660f, 100f to 620f)
        got.zip(want).forEach { (g, w) ->
            assertEquals(w.first, g.x, 8f); assertEquals(w.second, g.y, 8f)
        }
        val crop = PerspectiveCorrection.correctPerspective(page(), corners)
        val px = crop.getPixel(crop.width / 2, crop.height / 2)
        assertEquals(Color.WHITE, px)
    }

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (!done() && System.currentTimeMillis() < end)
    }

    private fun scanScreen(): CustomDocumentScanActivity {
        AppStateUtil.setStateNormal() // as the launcher leaves it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(RuntimeEnvironment.getApplication(), CustomDocumentScanActivity::class.java)
            .putExtra("document_scan_options", ScanOptions(maxNum = 1))
        return Robolectric.buildActivity(CustomDocumentScanActivity::class.java, intent).setup().get()
    }

    /** The picture the camera hands its manager's callback (the stand-in camera takes none). */
    private fun takePicture(activity: CustomDocumentScanActivity, picture: Bitmap) {
        val manager = activity.javaClass.getDeclaredField("cameraManager").apply { isAccessible = true }.get(activity)!!
        val callback = manager.javaClass.getDeclaredField("callback").apply { isAccessible = true }.get(manager)
        (callback as CameraDocumentScanManager.Callback).onCaptureComplete(picture)
    }

    // J-55: a picture of the sheet: its edges are found, confirming saves the corrected JPEG and returns its path (maxNum 1)
    @Test
    fun captureConfirmSavesPageAndReturnsItsPath() {
        val activity = scanScreen()
        val b = activity.vBinding
        takePicture(activity, page())
        idleUntil { b.progressDetect.visibility == View.GONE }
        assertEquals(View.VISIBLE, b.ivPreview.visibility)
        b.btnConfirm.performClick()
        idleUntil { activity.isFinishing }
        val shadow = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        val result = shadow.resultIntent.getParcelableExtra<DocumentScanResult>("document_scan_result")!!
        val file = java.io.File(result.filePaths.single())
        assertTrue(file.name.startsWith("doc_") && file.length() > 0)
        val saved = file.readBytes().let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
        // the sheet (about 420x580) scaled to fit the 640x760 picture, the dark table cropped away
        assertTrue("${saved.width}x${saved.height}", saved.height == 760 && saved.width in 530..580)
        assertTrue(Color.red(saved.getPixel(12, 12)) > 200)
    }
}
