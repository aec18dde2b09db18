/*
 * Plays the printer's side of a Bluetooth link byte by byte. The Robolectric socket's output sink
 * collects what the app's ConnectedThread writes, and its input feeder carries the replies. Every
 * expected frame is built with the same frame helper and compared as hex. Both tests run
 * printOverTheLink, which differ only in screen, extra and row count. It checks that nothing goes
 * out while the preview loads, then runs a one-copy job, two two-copy jobs, and a job the printer
 * refuses.
 */
package com.wt.smallprint.activity

import android.app.Activity
import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.bluetooth.ConnectedThread
import com.wt.smallprint.bluetooth.PrinterLinkTest.Companion.connect
import com.wt.smallprint.bluetooth.PrinterLinkTest.Companion.hex
import com.wt.smallprint.utils.CrcOperateUtil
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PrintPreViewActivityTest {

    @After
    fun tearDown() {
        // Cancelling and clearing the shared thread keeps one test's link from reaching the next.
        Apps.connectedThread?.cancel()
        Apps.connectedThread = null
    }

    /**
     * Frame layout is 2, command, two zero bytes, a one-byte payload length, the payload, a
     * two-byte CRC16 of the payload, and an end byte. A one-byte payload gives 9 bytes, a
     * four-byte payload 12.
     */
    private fun frame(cmd: Int, vararg payload: Byte, end: Int = 3) = byteArrayOf(2, cmd.toByte(), 0, 0, payload.size.toByte()) +
        payload + CrcOperateUtil.getCrc16(payload) + end.toByte()

    /** 384 x 4 dots, the left half black: 4 rows of 48 bytes. */
    private fun picture() = TestHosts.picture(384, 4) { bmp -> for (x in 0 until 192) for (y in 0 until 4) bmp.setPixel(x, y, Color.BLACK) }

    @Test
    fun pictureGoesOutAsStatusStartRowAndEndFramesForEachCopyOfEachJob() =
        printOverTheLink(PrintPreViewActivity::class.java, "compressPath", picture(), 4) {
            it.findViewById<ImageView>(R.id.ivPreView).drawable != null
        }

    /**
     * Two pages of four rows each go out as one job of eight rows.
     */
    @Test
    fun pagesGoOutAsStatusStartRowAndEndFramesForEachCopyOfEachJob() =
        printOverTheLink(PrintPreViewActivityNew::class.java, "imgArray", JSONArray(listOf(picture(), picture())).toString(), 8) {
            (it.findViewById<LinearLayout>(R.id.img_layout).getChildAt(1) as? ImageView)?.drawable != null
        }

    /** Plays the printer over MainAct's link for the screen [cls], which shows [rows] rows of the picture. */
    private fun printOverTheLink(cls: Class<out Activity>, key: String, value: String, rows: Int, loaded: (Activity) -> Boolean) {
        TestHosts.server
        val socket = connect(UUID.randomUUID().toString()) as BluetoothSocket
        // The screen writes through the static Apps.connectedThread, so the thread is installed
        // before the activity is built.
        Apps.connectedThread = ConnectedThread(socket).also { it.start() }
        val sink = shadowOf(socket).outputStreamSink
        val feeder = shadowOf(socket).inputStreamFeeder
        fun reply(frame: ByteArray) = feeder.run { write(frame); flush() } // flush wakes the link's reader at once
        // Waits until n bytes are in the sink, then reads exactly n, so each comparison covers one
        // whole frame and nothing of the next.
        fun read(n: Int): String {
            waitFor("$n bytes") { sink.available() >= n }
            return hex(ByteArray(n).also { sink.read(it) })
        }
        val intent = Intent(RuntimeEnvironment.getApplication(), cls).putExtra(key, value)
        // not yet made visible: the main looper has not run, so the picture is still loading
        val act = Robolectric.buildActivity(cls, intent).create().start().resume().get()
        // A 0x1b frame with payload 0 goes out as soon as the screen resumes, before any click.
        assertEquals(hex(frame(0x1b, 0)), read(9))
        val print = act.findViewById<View>(R.id.tvPrint)
        // This click comes while the picture is still loading; the check after loading shows it
        // was neither sent nor kept for later.
        print.performClick()
        waitFor("the preview") { loaded(act) }
        assertEquals("nothing is sent while the picture loads", 0, sink.available())

        // Each 384-dot row is 48 bytes: the black left half as 24 bytes of 0xFF, written -1 as a
        // signed byte, and the white right half as 24 zeros.
        val dots = ByteArray(24) { -1 } + ByteArray(24)
        fun copy(status: Int = 0) {
            assertEquals(hex(frame(0x11, 0, end = 0)), read(9))
            reply(frame(0x12, 0))
            // The start frame ends with rows * 48 as two big-endian bytes. Four rows give 192
            // (0x00 0xC0); eight give 384 (0x01 0x80).
            assertEquals(hex(frame(0x28, 0, 0, (rows * 48 shr 8).toByte(), (rows * 48).toByte())), read(12))
            reply(frame(0x28, status.toByte()))
            // A nonzero status in the reply to the start frame refuses the job, so no row or end
            // frame follows.
            if (status != 0) return
            for (row in 0 until rows) {
                // Each row frame carries its row index in the third byte and a fixed 48-byte
                // length; 5 + 48 + 2 + 1 gives 56 bytes.
                assertEquals(hex(byteArrayOf(2, 0x29, row.toByte(), 0, 48) + dots + CrcOperateUtil.getCrc16(dots) + 3), read(56))
            }
            assertEquals(hex(frame(0x2a, 0)), read(9))
            // Print is enabled again once the end frame is out, before the printer's reply to it.
            assertTrue(print.isEnabled)
            reply(frame(0x2a, 0))
        }
        fun ended() { // 6 s on, nothing more of the job has gone out
            // Each round also sleeps 20 ms so the link's reader thread can run between looper
            // steps.
            repeat(30) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20) }
            assertEquals(0, sink.available())
        }
        print.performClick()
        copy()
        ended()
        act.findViewById<View>(R.id.rlSettings).performClick()
        // tvAdd raises the copy count to two; confirming sends a 0x1a frame whose end byte is 0x3f
        // instead of 3.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAdd).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_confirm).performClick()
        assertEquals(hex(frame(0x1a, 0, end = 0x3f)), read(9))
        // two jobs of two copies: the second copy follows 5 s after the first
        repeat(2) {
            print.performClick()
            copy()
            copy()
            ended()
        }
        // the printer refuses the start frame: the job ends and the screen can be left
        print.performClick()
        // Status 3 answers the start frame, so copy returns right after it and the job stops.
        copy(3)
        waitFor("the refusal") { print.isEnabled }
        assertEquals("CRC验证失败，请重试", ShadowToast.getTextOfLatestToast())
        act.findViewById<View>(R.id.back).performClick()
        assertTrue(act.isFinishing)
        // Closing the feeder ends the input the link's reader is waiting on.
        feeder.close()
    }
}
