package com.tortalix.libjsbridge

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.tortalix.libjsbridge.activity.documentscan.DocumentEdgeDetector
import com.tortalix.libjsbridge.activity.documentscan.PerspectiveCorrection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** J-55 document scan: edge detection (OpenCV) on a photo-like image, corner order, perspective crop. */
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
}
