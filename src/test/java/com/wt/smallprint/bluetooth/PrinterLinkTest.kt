/*
 * Checks the printer link classes over Robolectric's Bluetooth socket, with the test writing the
 * printer's side. connect() runs ConnectThread to obtain a socket, and ConnectedThread then wraps
 * it. The link's listener callbacks become strings on a queue, so the test thread can wait on each
 * one in order. Bytes written go out through the socket's output sink, and bytes fed to its input
 * come back as whole frames however they were split.
 */
package com.wt.smallprint.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import com.wt.smallprint.TestHosts
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.UUID
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** MainAct's own printer link over a Robolectric socket: the test plays the printer. */
@RunWith(RobolectricTestRunner::class)
class PrinterLinkTest {

    companion object {
        /** Connects as MainAct does, through ConnectThread; "socket" or the failure's reason. */
        fun connect(uuid: String): Any {
            val adapter = BluetoothAdapter.getDefaultAdapter()
            // The callbacks run on the connecting thread, so the result crosses to the test
            // through a blocking queue.
            val result = LinkedBlockingQueue<Any>()
            val thread = ConnectThread(adapter, adapter.getRemoteDevice(TestHosts.PRINTER), uuid)
            thread.setOnBluetoothConnectListener(object : ConnectThread.OnBluetoothConnectListener {
                override fun onStartConn() {}
                override fun onConnSuccess(bluetoothSocket: BluetoothSocket) { result.add(bluetoothSocket) }
                override fun onConnFailure(msg: String) { result.add("failed") }
            })
            thread.start()
            // Waits up to 5 seconds; if neither callback arrives, poll gives null and !! throws.
            return result.poll(5, TimeUnit.SECONDS)!!
        }

        /**
         * %02X gives two upper-case digits per byte, and Formatter prints a negative Byte as its
         * unsigned value, so 0xFF shows as FF.
         */
        fun hex(bytes: ByteArray) = bytes.joinToString(" ") { "%02X".format(it) }
    }

    @Test
    fun linkReportsEachSendAndEachWholeReplyFrame() {
        val socket = connect(UUID.randomUUID().toString()) as BluetoothSocket
        val events = LinkedBlockingQueue<String>()
        val link = ConnectedThread(socket)
        link.setOnSendReceiveDataListener(object : ConnectedThread.OnSendReceiveDataListener {
            override fun onSendDataSuccess(bytes: ByteArray) { events.add("sent " + hex(bytes)) }
            override fun onSendDataError(bytes: ByteArray, errorMsg: String) { events.add("not sent " + hex(bytes)) }
            override fun onReceiveDataSuccess(bytes: ByteArray) { events.add("received " + hex(bytes)) }
            override fun onReceiveDataError(errorMsg: String) { events.add("read failed") }
        })
        link.start()
        // Each check waits up to 5 seconds for the next event and gets null if there is none.
        fun next() = events.poll(5, TimeUnit.SECONDS)

        link.write(byteArrayOf(2, 0x11, 0, 0, 1, 0, 5, 6, 0))
        assertEquals("sent 02 11 00 00 01 00 05 06 00", next())
        val sink = shadowOf(socket).outputStreamSink
        // All nine written bytes reach the socket's sink unchanged.
        assertEquals("02 11 00 00 01 00 05 06 00", hex(ByteArray(9).also { sink.read(it) }))

        // two frames in one piece, then one frame (two payload bytes) in two pieces
        val feeder = shadowOf(socket).inputStreamFeeder
        feeder.write(byteArrayOf(2, 0x12, 0, 0, 1, 0, 7, 8, 3, 2, 0x14, 0, 0, 1, 0x50, 9, 9, 3))
        feeder.write(byteArrayOf(2, 0x17, 0, 0))
        feeder.write(byteArrayOf(2, 0, 10, 1, 2, 3))
        // As the expected events show, each frame starts with 02, ends with 03, and is eight bytes
        // plus its fifth byte long: 8 + 1 = 9 and 8 + 2 = 10. The ten-byte frame is therefore
        // reported only once both pieces are in.
        assertEquals("received 02 12 00 00 01 00 07 08 03", next())
        assertEquals("received 02 14 00 00 01 50 09 09 03", next())
        assertEquals("received 02 17 00 00 02 00 0A 01 02 03", next())

        // Closing the input ends reading with a read error.
        feeder.close()
        assertEquals("read failed", next())
        link.cancel()
        // After cancel, a write is reported as not sent, with its bytes.
        link.write(byteArrayOf(1))
        assertEquals("not sent 01", next())
    }
}
