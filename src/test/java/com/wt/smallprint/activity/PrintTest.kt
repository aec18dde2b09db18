/*
 * Tests the print screens against CPrinterSdk, whose PRINTED list holds each page sent, and a
 * server queried through TestHosts.post, whose drafts_list reply counts print records. Each test
 * opens PrintAct or PrintImgsAct with picture paths and waits for the preview to load. It then
 * clicks print and checks the pages, their size and density, and the record count. Other tests
 * check the toasts shown when the lid, paper or connection state stops a print.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.base.Config
import com.zhifujiwen.jiaziisdk.CPrinterSdk
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrintTest {

    /**
     * Returned by connectPrinter; tests use it to open the lid, run out of paper or disconnect.
     */
    private lateinit var sdk: CPrinterSdk

    @Before
    fun setUp() {
        TestHosts.server
        sdk = TestHosts.connectPrinter()
    }

    /**
     * Asks for the first ten records of uid 0 with status 2; tests compare the length of its data
     * array before and after a print.
     */
    private fun history(): JSONObject = TestHosts.post("/print_temp/drafts_list",
        JSONObject().put("uid", 0).put("type", 0).put("status", 2).put("page", 1).put("num", 10))

    /**
     * Each column's grey equals its x, so brightness rises from 0 on the left to 199 on the right.
     */
    private fun grey() = TestHosts.picture(200, 100) { bmp ->
        for (x in 0 until 200) for (y in 0 until 100) bmp.setPixel(x, y, Color.rgb(x, x, x))
    }

    private fun printAct(path: String, imageType: String? = null): PrintAct {
        val intent = Intent(RuntimeEnvironment.getApplication(), PrintAct::class.java).putExtra("compressPath", path)
        // With a null imageType no extra is put, rather than a null value.
        if (imageType != null) intent.putExtra("imageType", imageType)
        val act = Robolectric.buildActivity(PrintAct::class.java, intent).setup().get()
        waitFor("the preview") { act.findViewById<ImageView>(R.id.ivPreView).drawable != null }
        return act
    }

    private fun preview(act: PrintAct) = (act.findViewById<ImageView>(R.id.ivPreView).drawable as BitmapDrawable).bitmap

    @Test
    fun pictureIsPrintedInTheChosenCopiesAndDensityThenRecorded() {
        val before = history().getJSONArray("data").length()
        val act = printAct(grey())
        act.findViewById<View>(R.id.rlSettings).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // tvAdd raises the copy count to two and tvDense chooses the density each page then
        // carries as 2; confirm applies both.
        dialog.findViewById<View>(R.id.tvAdd).performClick()
        dialog.findViewById<View>(R.id.tvDense).performClick()
        dialog.findViewById<View>(R.id.text_confirm).performClick()
        assertEquals("2", act.findViewById<TextView>(R.id.tvNum).text.toString())
        assertEquals("浓", act.findViewById<TextView>(R.id.tvConcentration).text.toString())

        act.findViewById<View>(R.id.tvPrint).performClick()
        // The test waits on the record count; by the time the record appears, both copies are in
        // PRINTED.
        waitFor("the print record") { history().getJSONArray("data").length() == before + 1 }
        assertEquals(2, CPrinterSdk.PRINTED.size)
        val expected = preview(act)
        for (page in CPrinterSdk.PRINTED) {
            assertEquals(2, page.density)
            val printed = page.file.inputStream().use { BitmapFactory.decodeStream(it) }
            // The 200 x 100 picture is scaled to the 384-dot width, keeping its 2:1 ratio, so each
            // page is 384 x 192.
            assertEquals(384 to 192, printed.width to printed.height)
            // A sample every 7th column and 5th row must match the preview, so what is sent is
            // exactly what was shown.
            for (x in 0 until 384 step 7) for (y in 0 until 192 step 5) {
                assertEquals(expected.getPixel(x, y), printed.getPixel(x, y))
            }
        }
        assertTrue(act.findViewById<View>(R.id.tvPrint).isEnabled)
        // upload replies that carry no record save none, and the screen goes on
        for (reply in listOf("<html>502 Bad Gateway</html>", "{\"code\":200}")) {
            // Messages go straight to the screen's handler and only run on idle, so the count
            // check below sees their effect.
            act.handler.obtainMessage(Config.UPLOAD_CODE, reply).sendToTarget()
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before + 1, history().getJSONArray("data").length())
    }

    @Test
    fun printerStateStopsAPrintWithTheCodesMessages() {
        val act = printAct(grey(), "editPhotoImage")
        val print = act.findViewById<View>(R.id.tvPrint)
        sdk.setLidOpen(true)
        // The test waits until Apps reflects the lid state before clicking; 1 there marks the lid
        // open.
        waitFor("the lid notice") { Apps.mBtIsOpen == 1 }
        print.performClick()
        assertEquals("当前设备已开盖，无法打印", ShadowToast.getTextOfLatestToast())
        sdk.setLidOpen(false)
        sdk.setPaperOut(true)
        // 0 in mBtIsPaper marks the paper out.
        waitFor("the paper notice") { Apps.mBtIsPaper == 0 }
        print.performClick()
        assertEquals("当前设备无纸，无法打印", ShadowToast.getTextOfLatestToast())
        sdk.setPaperOut(false)
        sdk.Disconnect()
        waitFor("the disconnect") { !Apps.isConnected() }
        print.performClick()
        assertEquals("请连接打印机", ShadowToast.getTextOfLatestToast())
        // None of the three refused clicks sent a page.
        assertTrue(CPrinterSdk.PRINTED.isEmpty())
    }

    @Test
    fun photoGreyIsDitheredIntoItsShareOfWhiteDots() {
        // No imageType is given, so the photo processing applies to a flat 384 x 96 grey of 100.
        val bmp = preview(printAct(TestHosts.picture(384, 96) { it.eraseColor(Color.rgb(100, 100, 100)) }))
        val dots = (0 until 384).flatMap { x -> (0 until 96).map { bmp.getPixel(x, it) } }
        assertTrue(dots.all { it == Color.WHITE || it == Color.BLACK })
        // About 100 / 255, roughly 39 percent, of the dots must be white, within 3 percentage
        // points.
        assertEquals(100 / 255.0, dots.count { it == Color.WHITE } / dots.size.toDouble(), 0.03)
    }

    @Test
    fun timetableIsTurnedUprightAndThresholded() {
        val act = printAct(TestHosts.picture(400, 200) {
            it.setPixel(30, 30, Color.BLACK)
            it.setPixel(370, 170, Color.BLACK)
        }, "schedul")
        val bmp = preview(act)
        assertEquals(384, bmp.width)
        assertTrue(bmp.height > bmp.width)
        val colours = (0 until bmp.width).flatMap { x -> (0 until bmp.height step 9).map { bmp.getPixel(x, it) } }.toSet()
        assertTrue(colours.all { it == Color.WHITE || it == Color.BLACK })
    }

    @Test
    fun documentPagesArePrintedInOrderThenRecorded() {
        // Pages 1 to 3 are 300 wide and 100, 200 and 300 high, each with a black band from x 100
        // to 199.
        val pages = arrayListOf(1, 2, 3).map { n ->
            TestHosts.picture(300, 100 * n) { bmp -> for (x in 100 until 200) for (y in 0 until 100 * n) bmp.setPixel(x, y, Color.BLACK) }
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), PrintImgsAct::class.java)
            .putStringArrayListExtra("imgArray", ArrayList(pages)).putExtra("fileName", "notes.pdf")
        // not yet made visible: the main looper has not run, so the pages are still loading
        val act = Robolectric.buildActivity(PrintImgsAct::class.java, intent).create().start().resume().get()
        act.findViewById<View>(R.id.tvPrint).performClick()
        assertTrue("no job starts before every page is ready", act.findViewById<View>(R.id.tvPrint).isEnabled)
        val layout = act.findViewById<LinearLayout>(R.id.img_layout)
        // The job is only ready when all three previews exist and the last one has its picture.
        waitFor("three page previews") { layout.childCount == 3 && (layout.getChildAt(2) as ImageView).drawable != null }
        val before = history().getJSONArray("data").length()
        act.findViewById<View>(R.id.tvPrint).performClick()
        waitFor("the print record") { history().getJSONArray("data").length() == before + 1 }
        assertEquals(3, CPrinterSdk.PRINTED.size)
        val heights = CPrinterSdk.PRINTED.map { it.height }
        // Scaled to 384 wide, the three pages keep their order and their rising heights.
        assertTrue(heights[0] < heights[1] && heights[1] < heights[2])
        assertTrue(CPrinterSdk.PRINTED.all { it.width == 384 })

        // two copies; paper runs out in the second, and the next job prints both copies again
        act.findViewById<View>(R.id.rlSettings).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAdd).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        CPrinterSdk.PRINTED.clear()
        act.findViewById<View>(R.id.tvPrint).performClick()
        // Running one main looper task at a time stops as soon as four pages are out. That is the
        // first copy's three pages and one page of the second, so paper runs out mid copy.
        while (CPrinterSdk.PRINTED.size < 4) shadowOf(Looper.getMainLooper()).runOneTask()
        sdk.setPaperOut(true)
        // The stop is seen as the print button being enabled again.
        waitFor("the stop") { act.findViewById<View>(R.id.tvPrint).isEnabled }
        sdk.setPaperOut(false)
        CPrinterSdk.PRINTED.clear()
        act.findViewById<View>(R.id.tvPrint).performClick()
        waitFor("the print record") { history().getJSONArray("data").length() == before + 2 }
        // The new job reprints both copies of three pages, six in all; the record count reaches
        // before + 2.
        assertEquals(6, CPrinterSdk.PRINTED.size)
    }
}
