/*
 * Checks PageCreate's layout on real pixels, which needs native graphics mode. Each test feeds a
 * solid black bitmap and reads pixels just inside and just outside where the picture should land,
 * so a shift of a few pixels in fitting or centring fails. computeMargin is checked on its own for
 * fitting a size into a box by width or by height.
 */
package com.wt.smallprint.help

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PageCreateTest {

    /**
     * An all-black source makes every picture pixel easy to tell from the white page.
     */
    private fun black(w: Int, h: Int) =
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK) }

    @Test
    fun pageFitsThePictureInsideTheMarginsCentred() {
        val source = black(100, 50)
        val page = PageCreate(source, 4, 384, 600).generatePage(2, 2)
        // The full-size 100 px margins, whatever the thumbnail scale, leave 184 x 400; the 2:1
        // picture fits the width: 184 x 92 at (100, 254)
        assertEquals(384 to 600, page.width to page.height)
        assertEquals(Color.BLACK, page.getPixel(102, 256))
        // (281, 343) is just inside the far corner at (284, 346); the white checks sit just left
        // of, above and below the picture.
        assertEquals(Color.BLACK, page.getPixel(281, 343))
        assertEquals(Color.WHITE, page.getPixel(98, 300))
        assertEquals(Color.WHITE, page.getPixel(192, 250))
        assertEquals(Color.WHITE, page.getPixel(192, 348))
        // Generating the page recycles the source bitmap.
        assertTrue(source.isRecycled)
    }

    @Test
    fun thumbnailOfAWidePageKeepsItsBottomStripWhite() {
        val page = PageCreate(black(1000, 1600), 4, 1656, 2340).generateExamplePage(2, 2)
        // 414 x 585 with 25 px margins: the tall picture fits the height, 334 x 535 at (40, 25)
        assertEquals(414 to 585, page.width to page.height)
        assertEquals(Color.BLACK, page.getPixel(207, 292))
        // Row 500 lies inside the picture's 25 to 560 span yet must stay white, so the bottom
        // strip up to that row is not drawn over.
        assertEquals(Color.WHITE, page.getPixel(207, 585 - 85))
        // x 30 falls in the gap left of the picture, which starts at 40.
        assertEquals(Color.WHITE, page.getPixel(30, 292))
    }

    @Test
    fun marginFitsByWidthThenByHeight() {
        // Margin serves here as a width and height: 200 x 100 fitted into 100 x 100 by width gives
        // 100 x 50, and 100 x 200 fitted by height gives 50 x 100.
        val wide = PageCreate.computeMargin(Margin(200, 100), Margin(100, 100))
        assertEquals(100 to 50, wide.width to wide.height)
        val tall = PageCreate.computeMargin(Margin(100, 200), Margin(100, 100))
        assertEquals(50 to 100, tall.width to tall.height)
    }
}
