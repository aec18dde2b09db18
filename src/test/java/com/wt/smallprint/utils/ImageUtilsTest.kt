/*
 * Tests ImageUtils' colour conversions and cropping on tiny bitmaps. row() builds a one-pixel-high
 * bitmap from a list of colours, and pixels() reads it back, so each conversion test compares a
 * list of output colours. Native graphics mode gives real Bitmap and Canvas drawing.
 */
package com.wt.smallprint.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageUtilsTest {

    private fun row(vararg colors: Int): Bitmap {
        // The width is the number of colours and the height is 1, so pixel i holds colours[i].
        val bmp = Bitmap.createBitmap(colors.size, 1, Bitmap.Config.ARGB_8888)
        colors.forEachIndexed { i, c -> bmp.setPixel(i, 0, c) }
        return bmp
    }

    private fun pixels(bmp: Bitmap) = (0 until bmp.width).map { bmp.getPixel(it, 0) }

    @Test
    fun textAndTimetableConversionsThresholdTheGammaWeightedGrey() {
        val grey140 = Color.rgb(140, 140, 140)
        val grey120 = Color.rgb(120, 120, 120)
        val grey235 = Color.rgb(235, 235, 235)
        val red = Color.RED // about 147 in the weighted grey
        // Text conversion turns 140, red and 235 white but 120 black, so its cut lies above 120
        // and at most 140.
        val text = ImageUtils.convertTextToBlackWhite(row(grey140, grey120, red, grey235))
        assertEquals(listOf(Color.WHITE, Color.BLACK, Color.WHITE, Color.WHITE), pixels(text))
        // Timetable conversion turns 140 and red (about 147) black but 235 white, so its cut lies
        // above 147 and at most 235.
        val timetable = ImageUtils.convertSchedulToBlackWhite(row(grey140, grey235, red, Color.WHITE))
        assertEquals(listOf(Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE), pixels(timetable))
    }

    @Test
    fun greyConversionKeepsLevelsAndWeighsGreenOverBlue() {
        val out = pixels(ImageUtils.convertToBlackWhite(row(Color.rgb(200, 200, 200), Color.GREEN, Color.BLUE)))
        // Only red and blue are compared, within 8, to check that each output is grey.
        out.forEach { assertEquals(Color.red(it).toDouble(), Color.blue(it).toDouble(), 8.0) }
        // A grey input keeps its level: 200 comes out as 200 within 8.
        assertEquals(200.0, Color.red(out[0]).toDouble(), 8.0)
        assertEquals(206.0, Color.green(out[1]).toDouble(), 8.0) // 255 * 0.6274^(1/2.2)
        assertEquals(79.0, Color.green(out[2]).toDouble(), 8.0) // 255 * 0.0753^(1/2.2)
    }

    @Test
    fun whiteSpaceIsCroppedWithOptionalMargin() {
        val bmp = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        canvas.drawRect(20f, 10f, 70f, 30f, Paint().apply { color = Color.BLACK })
        val tight = ImageUtils.deleteNoUseWhiteSpace(bmp, 0)
        // The black rectangle spans x 20 to 70 and y 10 to 30, so a zero margin leaves exactly 50
        // x 20 with black at the corner.
        assertEquals(50 to 20, tight.width to tight.height)
        assertEquals(Color.BLACK, tight.getPixel(0, 0))
        val margin = ImageUtils.deleteNoUseWhiteSpace(bmp, 1)
        // A margin of 1 widens the result by 26 and starts the black at x 13, so 13 pixels are
        // added on each side, and none vertically here.
        assertEquals(76 to 20, margin.width to margin.height)
        assertEquals(Color.WHITE, margin.getPixel(12, 0))
        assertEquals(Color.BLACK, margin.getPixel(13, 0))
        val blank = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        val fallback = ImageUtils.deleteNoUseWhiteSpace(blank, 0)
        // An all-white 30 x 20 picture keeps its full width and half its height rather than
        // shrinking to nothing.
        assertEquals(30 to 10, fallback.width to fallback.height)
    }

    @Test
    fun timetableIsRotatedAndTrimmed() {
        val source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        val out = ImageUtils.convertshedul(source, 0, 0)
        // The 400 x 300 source comes out 270 x 395: its sides are swapped to 300 x 400, then 30
        // and 5 pixels are trimmed.
        assertEquals(270 to 395, out.width to out.height)
    }
}
