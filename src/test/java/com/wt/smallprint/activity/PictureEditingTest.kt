/*
 * Tests the picture editing screens under Robolectric with native graphics, so bitmap pixels hold
 * real values. Each test builds a small picture through TestHosts and opens a screen with its
 * path. It then clicks views by id and reads pixels from the edited bitmap, the result ImageView,
 * a saved file or a result intent. The editor helper waits for new_bitmap and drains the main
 * looper before returning, so later clicks act on a loaded picture. setUp connects a printer
 * before each test, so the print button has a printer to go to.
 */
package com.wt.smallprint.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.nextStarted
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.constants.FileConstants
import com.wt.smallprint.widget.CropCircleView
import com.wt.smallprint.widget.crop.ImageClipperActivity
import com.zhifujiwen.jiaziisdk.CPrinterSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PictureEditingTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        TestHosts.connectPrinter()
    }

    /**
     * Runs every task already queued on the paused main looper; posted view updates are only
     * visible after this.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Sends down, one move at the midpoint, and up, with event times one millisecond apart. For
     * example, 5,10 to 35,10 moves through 20,10, so a stroke there covers the pixel at 20,10 that
     * the doodle test checks.
     */
    private fun drag(view: View, x0: Float, y0: Float, x1: Float, y1: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_UP, x1, y1, 0))
    }

    /**
     * Clicks the views in the order given, so click(act, A, B) opens a panel with A before
     * pressing B inside it.
     */
    private fun click(act: Activity, vararg ids: Int) = ids.forEach { act.findViewById<View>(it).performClick() }

    /** 80 x 40: a red block in the top left corner (20 x 10), blue elsewhere. */
    private fun corner() = TestHosts.picture(80, 40) { bmp ->
        for (x in 0 until 80) for (y in 0 until 40) bmp.setPixel(x, y, if (x < 20 && y < 10) Color.RED else Color.BLUE)
    }

    /**
     * new_bitmap is set only some time after setup returns, so the helper polls for it, then idles
     * the looper so the views showing it are up to date.
     */
    private fun editor(path: String): EditImageActivity {
        val intent = Intent(app, EditImageActivity::class.java).putExtra("imagePath", path)
        val act = Robolectric.buildActivity(EditImageActivity::class.java, intent).setup().get()
        waitFor("the picture") { act.new_bitmap != null }
        idle()
        return act
    }

    /**
     * The displayed bitmap is compared with new_bitmap to tell whether the unedited picture is on
     * screen after an effect is toggled off.
     */
    private fun shown(act: Activity) = (act.findViewById<ImageView>(R.id.imageResult).drawable as BitmapDrawable).bitmap

    /**
     * A loose test (red above 200, blue below 60), so resampled or scaled pixels still count as
     * red or not red.
     */
    private fun isRed(p: Int) = Color.red(p) > 200 && Color.blue(p) < 60

    @Test
    fun rotateAndMirrorsMoveTheCornerPixel() {
        val act = editor(corner())
        // The 80 x 40 file comes back as a 40 x 20 bitmap, so the red block is 10 x 5 in its top
        // left corner.
        assertEquals(40 to 20, act.new_bitmap!!.width to act.new_bitmap!!.height)
        // tvImageRotate opens the rotate tools and tvRotate turns the picture. Width and height
        // swap to 20 x 40, and the block moves to x 15 to 19, y 0 to 9, the top right, so 17,2 is
        // red and 2,2 is not.
        click(act, R.id.tvImageRotate, R.id.tvRotate)
        val turned = act.new_bitmap!!
        assertEquals(20 to 40, turned.width to turned.height)
        assertTrue(isRed(turned.getPixel(17, 2)) && !isRed(turned.getPixel(2, 2)))
        assertEquals(turned, shown(act))
        click(act, R.id.tvLeftRight)
        // A left-right mirror of the 20 wide bitmap moves the block to x 0 to 4, back to the top
        // left.
        assertTrue(isRed(act.new_bitmap!!.getPixel(2, 2)))
        click(act, R.id.tvUpDown)
        // An up-down mirror of the 40 high bitmap then moves the block to y 30 to 39, so 2,37 is
        // red and 2,2 is not.
        assertTrue(isRed(act.new_bitmap!!.getPixel(2, 37)) && !isRed(act.new_bitmap!!.getPixel(2, 2)))
    }

    @Test
    fun greyAndTheFilterStripChangeThePicture() {
        val act = editor(corner())
        click(act, R.id.tvImageDecolorize)
        for (p in listOf(shown(act).getPixel(2, 2), shown(act).getPixel(30, 15))) {
            // ImageUtils keeps the grey in RGB_565: r, g and b agree up to its 5 and 6 bit steps
            assertTrue(Math.abs(Color.red(p) - Color.green(p)) <= 8 && Math.abs(Color.blue(p) - Color.red(p)) <= 8)
            // The range keeps both pixels, one red and one blue in the source, away from pure
            // black and white.
            assertTrue(Color.red(p) in 20..235)
        }
        // A second press turns grey off, and the unedited new_bitmap is displayed again.
        click(act, R.id.tvImageDecolorize)
        assertEquals(act.new_bitmap, shown(act))

        click(act, R.id.tvImageFilter)
        // The filter strip is a RecyclerView whose view holders only exist after idle has let it
        // lay out.
        idle()
        val strip = act.findViewById<RecyclerView>(R.id.rvFilter)
        strip.findViewHolderForAdapterPosition(3)!!.itemView.performClick() // 褐色
        val brown = shown(act).getPixel(30, 15)
        // 30,15 is blue in the source, so red above green above blue there shows the tint was
        // applied to the whole picture.
        assertTrue(Color.red(brown) > Color.green(brown) && Color.green(brown) > Color.blue(brown))
        strip.findViewHolderForAdapterPosition(0)!!.itemView.performClick() // 原图
        assertEquals(act.new_bitmap, shown(act))
    }

    @Test
    fun theColourAdjustedPictureIsPrintedOnlyWithAPrinter() {
        val act = editor(TestHosts.picture(80, 40) { it.eraseColor(Color.rgb(100, 100, 100)) })
        click(act, R.id.tvImageColor)
        act.findViewById<SeekBar>(R.id.seekBarLight).progress = 140 // brightness +100
        idle()
        click(act, R.id.ivPrint)
        val print = nextStarted(act)
        assertEquals(PrintAct::class.java.name, print.component!!.className)
        assertEquals("editImage", print.getStringExtra("imageType"))
        val saved = BitmapFactory.decodeFile(print.getStringExtra("compressPath"))
        // The grey 100 plus the 100 brightness step gives 200 in the saved file, with 4 of slack
        // for rounding.
        assertEquals(200.0, Color.red(saved.getPixel(10, 10)).toDouble(), 4.0)

        // The intent the editor started is fed to a real PrintAct, whose print button must put
        // exactly one page into CPrinterSdk.PRINTED.
        val printAct = Robolectric.buildActivity(PrintAct::class.java, print).setup().get()
        waitFor("the preview") { printAct.findViewById<ImageView>(R.id.ivPreView).drawable != null }
        click(printAct, R.id.tvPrint)
        waitFor("the printout") { CPrinterSdk.PRINTED.size == 1 }

        // An empty address counts as no printer, so print shows the expected toast and starts no
        // activity.
        Apps.mBtAddress = ""
        click(act, R.id.ivPrint)
        assertEquals("请连接打印机", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(act).nextStartedActivity)
    }

    @Test
    fun doodleUndoRedoThenACropReplacesThePicture() {
        val act = editor(corner())
        click(act, R.id.tvTextLineSpacing)
        idle()
        val tuya = act.tuyaView!!
        drag(act.findViewById(R.id.scrollView), 5f, 10f, 35f, 10f) // the shield is off while drawing
        // The 5 to 35 stroke at y 10 passes 20,10, which turns black on the doodle layer's bitmap.
        assertEquals(Color.BLACK, tuya.bitmap.getPixel(20, 10))
        // tvPre takes the stroke back, leaving that pixel fully transparent; tvNext puts it back.
        click(act, R.id.tvPre)
        assertEquals(0, Color.alpha(tuya.bitmap.getPixel(20, 10)))
        click(act, R.id.tvNext)
        assertEquals(Color.BLACK, tuya.bitmap.getPixel(20, 10))

        click(act, R.id.tvImageCrop)
        val crop = nextStarted(act)
        // The crop screen receives the current picture as a file path under IMAGE_URI.
        assertTrue(File(crop.getStringExtra(ImageClipperActivity.IMAGE_URI)!!).isFile)
        val clipped = Intent().putExtra(ImageClipperActivity.CLIPPED_IMG_PATH_RESULT, TestHosts.picture(30, 30))
        // Returning a 30 x 30 picture as the clipped result replaces new_bitmap; because this
        // happens later, the width is polled for.
        shadowOf(act).receiveResult(crop, Activity.RESULT_OK, clipped)
        waitFor("the clipped picture") { act.new_bitmap!!.width == 30 }
        // After the crop replaces the picture, the doodle stroke at 20,10 is gone.
        assertEquals(0, Color.alpha(tuya.bitmap.getPixel(20, 10)))
    }

    @Test
    fun graffitiDrawsErasesUndoesAndReturnsThePng() {
        val act = Robolectric.buildActivity(GraffitiActivity::class.java).setup().get()
        idle()
        val view = act.myView!!
        // size4 picks the brush; strokes are drawn at y 50 and y 150, each from x 50 to 150.
        click(act, R.id.size4)
        drag(view, 50f, 50f, 150f, 50f)
        drag(view, 50f, 150f, 150f, 150f)
        // Undo removes only the later stroke, at y 150.
        click(act, R.id.tvPre)
        assertEquals(0, Color.alpha(view.bitmap.getPixel(100, 150)))
        click(act, R.id.tvNext)
        // Checking 100,160, ten pixels below the redone stroke's line, shows the size4 stroke
        // reaches at least ten pixels to each side of its path.
        assertEquals(Color.BLACK, view.bitmap.getPixel(100, 160))
        click(act, R.id.tvRubber)
        // The rubber drag runs from 40 to 160, past both ends of the first stroke, and wipes it
        // out of the exported picture.
        drag(view, 40f, 50f, 160f, 50f)
        click(act, R.id.tvDone)
        assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
        // The result carries the drawing as PNG bytes under picture; PNG keeps alpha, so the
        // erased spot reads as transparent.
        val bytes = shadowOf(act).resultIntent.getByteArrayExtra("picture")!!
        val png = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        assertEquals(Color.BLACK, png.getPixel(100, 150))
        assertEquals(0, Color.alpha(png.getPixel(100, 50)))
    }

    @Test
    fun theCircleIsCutOutAtItsSizeAndFollowsADrag() {
        // left half red, right half blue
        val path = TestHosts.picture(400, 400) { bmp ->
            for (x in 0 until 400) for (y in 0 until 400) bmp.setPixel(x, y, if (x < 200) Color.RED else Color.BLUE)
        }
        // Each call starts a fresh CropCircleActivity, so the still crop and the dragged crop
        // share no state.
        fun crop(dragBy: Float): Bitmap {
            val intent = Intent(app, CropCircleActivity::class.java).putExtra("compressPath", path)
            val act = Robolectric.buildActivity(CropCircleActivity::class.java, intent).setup().get()
            val view = act.findViewById<CropCircleView>(R.id.cropImageView)
            // Measuring and laying out at 800 x 800 fixes the view's size, so the drag and pixel
            // positions below are in known coordinates.
            view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 800, 800)
            val screen = Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888)
            // The view is drawn into an off-screen bitmap until 200,400, left of centre, shows
            // red; this tells the picture has reached the view.
            waitFor("the picture") { view.draw(Canvas(screen)); isRed(screen.getPixel(200, 400)) }
            drag(view, 400f, 400f, 400f + dragBy, 400f)
            click(act, R.id.ivSure)
            assertEquals(Activity.RESULT_OK, shadowOf(act).resultCode)
            return BitmapFactory.decodeFile(shadowOf(act).resultIntent.getStringExtra("compressPath"))
        }
        val still = crop(0f)
        // The cut-out is 600 x 600; with no drag, its left side is red and its right side blue,
        // like the source.
        assertEquals(600 to 600, still.width to still.height)
        assertTrue(isRed(still.getPixel(150, 300)) && Color.blue(still.getPixel(420, 300)) > 200)
        // OR with 0x0F0F0F fills the low four bits of each colour channel, so any opaque pixel
        // with every channel at 240 or above equals white. This is the area outside the circle.
        assertEquals(Color.WHITE, still.getPixel(5, 5) or 0x0F0F0F)
        // After a 300 pixel drag to the right, 420,300 in the cut-out turns from blue to red, so
        // the drag shifts the part of the picture the circle covers.
        assertTrue(isRed(crop(300f).getPixel(420, 300)))
    }

    @Test
    fun twoPicturesAreStackedAtOneWidthSavedAndPrinted() {
        val red = TestHosts.picture(100, 50) { it.eraseColor(Color.RED) }
        val blue = TestHosts.picture(200, 100) { it.eraseColor(Color.BLUE) }
        val intent = Intent(app, JigsawModelActivity::class.java).putExtra("imagePaths", arrayListOf(red, blue))
        val act = Robolectric.buildActivity(JigsawModelActivity::class.java, intent).setup().get()
        val file = File(act.jigsawPath)
        // The spliced picture is already saved at creation, in JIGSAW_DIR.
        assertEquals(File(FileConstants.JIGSAW_DIR), file.parentFile)
        val jigsaw = BitmapFactory.decodeFile(file.path)
        // The 200 x 100 blue picture is scaled to width 100, making it 100 x 50, and stacked under
        // the red one. The result is 100 x 100, red at y 20 and blue at y 80.
        assertEquals(100 to 100, jigsaw.width to jigsaw.height)
        assertTrue(isRed(jigsaw.getPixel(50, 20)) && Color.blue(jigsaw.getPixel(50, 80)) > 200)
        act.toolbarRightText.performClick()
        // The toolbar's right text passes the saved file on as compressPath.
        assertEquals(act.jigsawPath, nextStarted(act).getStringExtra("compressPath"))
    }
}
