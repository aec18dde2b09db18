package com.wt.smallprint.activity

import android.bluetooth.BluetoothSocket
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.bluetooth.ConnectedThread
import com.wt.smallprint.bluetooth.PrinterLinkTest.Companion.connect
import com.wt.smallprint.bluetooth.PrinterLinkTest.Companion.hex
import com.wt.smallprint.utils.CrcOperateUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class PrintPreViewActivityTest {

    @After
    fun tearDown() {
        Apps.connectedThread?.cancel()
        Apps.connectedThread = null
    }

    private fun frame(cmd: Int, vararg payload: Byte, end: Int = 3) = byteArrayOf(2, cmd.toByte(), 0, 0, payload.size.toByte()) +
        payload + CrcOperateUtil.getCrc16(payload) + end.toByte()

    @Test
    fun pictureGoesOutAsStatusStartRowAndEndFramesOverTheLink() {
        TestHosts.server
        val socket = connect(UUID.randomUUID().toString()) as BluetoothSocket
        Apps.connectedThread = ConnectedThread(socket).also { it.start() }
        val sink = shadowOf(socket).outputStreamSink
        val feeder = shadowOf(socket).inputStreamFeeder
        fun read(n: Int): String {
            waitFor("$n bytes") { sink.available() >= n }
            return hex(ByteArray(n).also { sink.read(it) })
        }
        // 384 x 4 dots, the left half black: 4 rows of 48 bytes
        val picture = TestHosts.picture(384, 4) { bmp -> for (x in 0 until 192) for (y in 0 until 4) bmp.setPixel(x, y, Color.BLACK) }
        val intent = Intent(RuntimeEnvironment.getApplication(), PrintPreViewActivity::class.java).putExtra("compressPath", picture)
        val act = Robolectric.buildActivity(PrintPreViewActivity::class.java, intent).setup().get()
        assertEquals(hex(frame(0x1b, 0)), read(9))
        waitFor("the preview") { act.findViewById<ImageView>(R.id.ivPreView).drawable != null }

        act.findViewById<View>(R.id.tvPrint).performClick()
        assertEquals(hex(frame(0x11, 0, end = 0)), read(9))
        feeder.write(frame(0x12, 0))
        assertEquals(hex(frame(0x28, 0, 0, 0, (4 * 48).toByte())), read(12))
        feeder.write(frame(0x28, 0))
        val dots = ByteArray(24) { -1 } + ByteArray(24)
        for (row in 0 until 4) {
            assertEquals(hex(byteArrayOf(2, 0x29, row.toByte(), 0, 48) + dots + CrcOperateUtil.getCrc16(dots) + 3), read(56))
        }
        assertEquals(hex(frame(0x2a, 0)), read(9))
        assertTrue(act.findViewById<View>(R.id.tvPrint).isEnabled)
        feeder.close()
    }
}
