/*
 * Tests the Bluetooth printer screens: search and connect, QR scan, the saved list, printer info,
 * and firmware update. They run against Robolectric's shadow adapter and devices and the printer
 * SDK from BluetoothPrinterSdkManager. setUp disconnects the SDK, fills the battery, clears the
 * device map and dpi, and turns the adapter on with the shared bonded set, so every test starts
 * unconnected. Devices are made by address and named through shadows. Pairing sets the bond state
 * and the bonded set, then sends the bond-change broadcast. Saved printers live in
 * BluetoothRecordHelper's list, read back through records.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.TestHosts
import com.wt.smallprint.TestHosts.waitFor
import com.wt.smallprint.dialog.DeviceOffTimeDialog
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.wt.smallprint.utils.bluetooth.BluetoothRecordHelper
import com.wt.smallprint.utils.bluetooth.BtDevice
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PrinterManagementTest {

    private val app = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val sdk = BluetoothPrinterSdkManager.getPrinterSdk()
    /**
     * Collects every paired device, so each setBondedDevices call gives the adapter the full set,
     * not just the latest device.
     */
    private val bonded = mutableSetOf<BluetoothDevice>()
    /**
     * A getter, so each use re-reads the stored list and sees the latest saves and deletions.
     */
    private val records get() = BluetoothRecordHelper.getInstance().getConnectedRecordList(Share.BLUETOOTH_LIST)

    @Before
    fun setUp() {
        TestHosts.server
        sdk.Disconnect()
        sdk.setBattery(100)
        Apps.mDeviceMaps.clear()
        Apps.mBtDpi = 0
        shadowOf(adapter).setEnabled(true)
        shadowOf(adapter).setBondedDevices(bonded)
    }

    /** Runs the main looper through the given time, a tenth of a second at a time. */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).run {
        idle()
        // With millis 0 the loop runs no steps and only tasks already due are drained; 1000 runs
        // ten 100 ms steps.
        for (t in 0 until millis step 100) idleFor(Duration.ofMillis(100))
    }

    /**
     * The name may be null, as for the nameless device in the search test.
     */
    private fun device(name: String?, address: String, paired: Boolean = false) = adapter.getRemoteDevice(address).also {
        shadowOf(it).setName(name)
        if (paired) pair(it)
    }

    /** Pairing done, as the system reports it. */
    private fun pair(device: BluetoothDevice) {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED)
        bonded += device
        shadowOf(adapter).setBondedDevices(bonded)
        // The broadcast lets screens listening for bond changes react, as the system would after
        // pairing.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
    }

    private fun save(name: String, address: String) =
        BluetoothRecordHelper.getInstance().addConnectedRecord(Share.BLUETOOTH_LIST, BtDevice(name, address))

    private fun <T : Activity> start(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    private fun row(act: Activity, list: Int, position: Int): View {
        // Idles first so the RecyclerView has laid out and the holder at position exists.
        idle()
        return act.findViewById<RecyclerView>(list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun confirm(id: Int = R.id.tv_confirm) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
    }

    /** A QR code picture as the camera stand-in's frame. */
    private fun frame(text: String) {
        // Encodes the text as a 200 x 200 QR matrix, paints the set cells black, and puts the
        // saved picture's path in the qrcode.frame system property.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200)
        System.setProperty("qrcode.frame", TestHosts.picture(200, 200) { bmp ->
            for (x in 0 until 200) for (y in 0 until 200) if (matrix[x, y]) bmp.setPixel(x, y, Color.BLACK)
        })
    }

    @Test
    fun twoPrintersFoundAndOneConnected() {
        val b = device("P2-C3D4", "00:11:22:33:C3:D4")
        save("Kitchen", b.address)
        val act = start(BlueToothConnectActivity::class.java)
        act.findViewById<View>(R.id.img_refresh).performClick()
        assertTrue(adapter.isDiscovering)
        val a = device("P1-A1B2", "00:11:22:33:A1:B2")
        // a is found twice and one device has no name. The list keeps a once and drops the
        // nameless device, and shows b under its saved name.
        for (d in listOf(a, b, a, device(null, "00:11:22:33:EE:FF"))) {
            app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d))
        }
        idle()
        assertEquals(listOf("P1-A1B2", "Kitchen"), act.mAdapter!!.data.map { it.btName })

        row(act, R.id.recyclerView, 0).performClick()
        // Connecting waits on pairing, so the first row is clicked before a is paired, then time
        // is run on.
        pair(a)
        idle(1000)
        assertEquals(a.address, Apps.mBtAddress)
        assertEquals("已连接", row(act, R.id.recyclerView, 0).findViewById<TextView>(R.id.text_connect_status).text)
        assertEquals("未配对", row(act, R.id.recyclerView, 1).findViewById<TextView>(R.id.text_connect_status).text)
        // The new record for a is added after the existing Kitchen record.
        assertEquals(listOf("Kitchen", "P1-A1B2"), records.map { it.btName })
        idle(1000)
        assertEquals(384, Apps.mBtDpi)
        // After ten more seconds the discovery started by refresh has stopped.
        idle(10000)
        assertFalse(adapter.isDiscovering)
    }

    @Test
    fun bluetoothOffIsTurnedOnOnlyWhenAsked() {
        shadowOf(adapter).setEnabled(false)
        start(BlueToothConnectActivity::class.java)
        // Cancelling the dialog leaves the adapter off; only confirming turns it on.
        confirm(R.id.tv_cancel)
        assertFalse(adapter.isEnabled)
        start(BlueToothConnectActivity::class.java)
        confirm()
        assertTrue(adapter.isEnabled)
    }

    @Test
    fun scannedCodeConnectsItsPrinterAndOtherCodesOfferARescan() {
        val p = device("PRINTER-5566", "00:11:22:33:55:66", paired = true)
        // p is added to the device map by hand, so the scanned address can be matched to a known
        // device.
        Apps.getApps()!!.addDeviceItem(p.address, BtDevice(p.name, p.address).apply { btDevice = p })
        val act = start(BlueToothConnectActivity::class.java, Intent().putExtra("showType", "scan"))
        val opened = shadowOf(act).nextStartedActivityForResult
        // The scan screen is opened for result with request 8888 and answers with result code
        // 7777.
        assertEquals(8888, opened.requestCode)

        // The address here is p's but the name differs, and the scan screen shows its tips dialog.
        frame("PRINTER-1234?00:11:22:33:55:66")
        val scan = start(BlueToothConnectScanAct::class.java, opened.intent)
        idle(1500)
        assertEquals("不能识别的二维码，建议重新扫码", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_tips).text)
        frame("PRINTER-5566?00:11:22:33:55:66")
        // The frame is changed to the matching code before confirming, so the rescan finds it and
        // returns p's name.
        confirm()
        idle(500)
        assertEquals(7777, shadowOf(scan).resultCode)
        val result = shadowOf(scan).resultIntent
        assertEquals("PRINTER-5566", result.getStringExtra("btName"))

        // The scan result is handed back to the connect screen, which connects p and saves it as
        // the only record.
        shadowOf(act).receiveResult(opened.intent, 7777, result)
        idle(1000)
        assertEquals(p.address, Apps.mBtAddress)
        assertEquals(p.address, records.single().btAddress)

        // Camera permission is granted so scan_layout can open the scanner without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        act.findViewById<View>(R.id.scan_layout).performClick()
        val again = shadowOf(act).nextStartedActivityForResult
        shadowOf(act).receiveResult(again.intent, 7777, Intent().putExtra("btAddress", "00:11:22:33:77:88"))
        // An address with no known device brings up two dialogs; after both confirms, discovery
        // starts, and 2.5 s later the scanner is requested again with 8888.
        confirm()
        confirm()
        assertTrue(adapter.isDiscovering)
        idle(2500)
        assertEquals(8888, shadowOf(act).nextStartedActivityForResult.requestCode)

        frame("no printer")
        val other = start(BlueToothConnectScanAct::class.java, opened.intent)
        idle(1500)
        // A code that is not a printer's gets the dialog; cancelling finishes the scanner with
        // RESULT_CANCELED.
        confirm(R.id.tv_cancel)
        assertTrue(other.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)
    }

    @Test
    fun savedPrintersSwitchDisconnectAndDelete() {
        val a = device("A", "00:11:22:33:00:0A", paired = true)
        val b = device("B", "00:11:22:33:00:0B", paired = true)
        save("Alpha", a.address)
        save("Beta", b.address)
        sdk.Connect(a.address)
        Apps.mBtAddress = a.address
        val act = start(BlueToothConnectedActivity::class.java)
        assertEquals(View.VISIBLE, row(act, R.id.rvBluetooth, 0).findViewById<View>(R.id.connected_layout).visibility)
        // Only the connected row shows its connected layout, with the battery set in setUp.
        assertEquals("100%", row(act, R.id.rvBluetooth, 0).findViewById<TextView>(R.id.text_battery).text)

        // text_connect on the second row moves the connection from a to b, and the flags follow.
        row(act, R.id.rvBluetooth, 1).findViewById<View>(R.id.text_connect).performClick()
        idle(500)
        assertEquals(b.address, Apps.mBtAddress)
        assertEquals(listOf(false, true), act.mAdapter!!.data.map { it.isConnect })

        row(act, R.id.rvBluetooth, 1).performClick()
        val info = shadowOf(act).nextStartedActivityForResult
        assertEquals(b.address, info.intent.getStringExtra("btAddress"))
        // A 7777 result naming a's address removes a from the list, leaving Beta.
        shadowOf(act).receiveResult(info.intent, 7777, Intent().putExtra("btAddress", a.address))
        assertEquals(listOf("Beta"), act.mAdapter!!.data.map { it.btName })

        // connected_layout on the connected row disconnects the SDK and clears the row's flag.
        row(act, R.id.rvBluetooth, 0).findViewById<View>(R.id.connected_layout).performClick()
        idle()
        assertFalse(Apps.isConnected())
        assertFalse(act.mAdapter!!.data.single().isConnect)
        row(act, R.id.rvBluetooth, 0).findViewById<View>(R.id.del_layout).performClick()
        confirm()
        // Deleting after confirming empties both the stored records and the list.
        assertTrue(records.isEmpty())
        assertEquals(0, act.mAdapter!!.itemCount)
    }

    @Test
    fun printerIsRenamedAndItsPowerOffTimeSet() {
        val a = device("A", "00:11:22:33:00:0A", paired = true)
        save("Alpha", a.address)
        sdk.Connect(a.address)
        Apps.mBtAddress = a.address
        val info = start(BlueToothInfoActivity::class.java, Intent().putExtra("btAddress", a.address))
        val name = info.findViewById<TextView>(R.id.edit_name)
        assertEquals("Alpha", name.text.toString())
        name.text = "Desk"
        // The send action saves the typed name into the stored record.
        name.onEditorAction(EditorInfo.IME_ACTION_SEND)
        assertEquals("Desk", records.single().btName)

        info.findViewById<View>(R.id.off_time_layout).performClick()
        val dialog = ShadowDialog.getLatestDialog() as DeviceOffTimeDialog
        idle()
        dialog.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.text_confirm).performClick()
        // The second option is 10 minutes and becomes the shown off time.
        assertEquals("10分钟", info.findViewById<TextView>(R.id.text_off_time).text)

        Apps.mBtOffTime = 0
        val again = start(BlueToothInfoActivity::class.java, Intent().putExtra("btAddress", a.address))
        idle()
        // After mBtOffTime is reset to 0, a new info screen reads 600 back, seconds for the 10
        // minute option, and shows the same label.
        assertEquals(600, Apps.mBtOffTime)
        assertEquals("10分钟", again.findViewById<TextView>(R.id.text_off_time).text)
        again.findViewById<View>(R.id.off_time_layout).performClick()
        // The reopened dialog has only the 10 minute option selected; confirming without a change
        // closes it.
        assertEquals(listOf(10), (ShadowDialog.getLatestDialog() as DeviceOffTimeDialog).mAdapter!!.data.filter { it.isSelected }.map { it.offTimeDuration })
        confirm(R.id.text_confirm)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)

        val unsaved = start(BlueToothInfoActivity::class.java, Intent().putExtra("btAddress", "00:11:22:33:00:0B"))
        // A blank name is refused with a toast, even for an address with no saved record.
        unsaved.findViewById<TextView>(R.id.edit_name).run { text = " "; onEditorAction(EditorInfo.IME_ACTION_SEND) }
        assertEquals("请输入设备名称", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun newerFirmwareOnTheServerIsSentToThePrinter() {
        val firmware = ByteArray(3000) { it.toByte() }
        // The server now offers firmware for type 4 at version V2.0.0, 3000 bytes long with its
        // notes.
        TestHosts.addFirmware("4", "V2.0.0", "修复打印", firmware)
        val a = device("A", "00:11:22:33:00:0A", paired = true)
        sdk.Connect(a.address)
        Apps.mBtAddress = a.address
        sdk.setBattery(20)
        val info = start(BlueToothInfoActivity::class.java, Intent().putExtra("btAddress", a.address))
        // The red dot on the info screen appears once the check finds the newer version.
        waitFor("the firmware check") { info.findViewById<View>(R.id.v_point).visibility == View.VISIBLE }
        info.findViewById<View>(R.id.update_layout).performClick()
        val version = start(BlueToothVersionActivity::class.java, shadowOf(info).nextStartedActivity)
        assertEquals("修复打印", version.findViewById<TextView>(R.id.text_version_info).text)
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

        version.findViewById<View>(R.id.text_update).performClick()
        // With the battery at 20 the update is refused and no firmware reaches the SDK.
        assertEquals("请充满电后再进行更新", ShadowToast.getTextOfLatestToast())
        assertNull(sdk.firmware)

        sdk.setBattery(100)
        // The battery is raised and the information call made before the second try, which then
        // sends all 3000 bytes unchanged.
        sdk.Vtr_GetInformation_String()
        version.findViewById<View>(R.id.text_update).performClick()
        waitFor("the update") { ShadowToast.getTextOfLatestToast() == "更新成功" }
        assertArrayEquals(firmware, sdk.firmware)
    }
}
