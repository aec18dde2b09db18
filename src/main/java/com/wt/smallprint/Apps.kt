/*
 * Application class holding process-wide printer and screen state in its companion object.
 * onCreate records the instance and the display metrics, then starts the printer SDK. Each SDK
 * callback updates the companion's mBt* fields and sends an app-only broadcast, so screens read
 * those fields after receiving the matching action. isConnected() depends only on mBtAddress being
 * non-empty. The companion also keeps the found devices and the Java-visible Bluetooth link
 * objects that screens share.
 */
package com.wt.smallprint

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Intent
import com.wt.smallprint.bluetooth.ConnectThread
import com.wt.smallprint.bluetooth.ConnectedThread
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.wt.smallprint.utils.bluetooth.BtDevice
import com.wt.smallprint.utils.bluetooth.IPrinterSdkCallback

class Apps : Application() {

    override fun onCreate() {
        super.onCreate()
        // Stored so getApps() can hand out the instance; it is null until this runs.
        apps = this
        val metrics = resources.displayMetrics
        // Density and pixel size are read once at start, so a later rotation doesn't update
        // phoneWidth and phoneHeight.
        dp = metrics.density
        phoneWidth = metrics.widthPixels
        phoneHeight = metrics.heightPixels
        initPrinterSdk()
    }

    /**
     * Starts the printer SDK and registers the listener it answers through: each answer updates
     * the printer state below and is broadcast to the screens under its BT_*_KEY action.
     */
    fun initPrinterSdk() {
        BluetoothPrinterSdkManager.getPrinterSdk()
        BluetoothPrinterSdkManager().setPrinterListener(object : IPrinterSdkCallback {
            override fun ConnectSuccessfully() {}
            override fun ConnectFailed() {}
            override fun DeviceDisconnected() {
                // Clearing the address is what makes isConnected() false.
                mBtAddress = ""
                send(BT_DISCONNECTED_KEY)
            }
            override fun Vtr_GetStatus_String(status: String) {
                // Both flags come from one status text by contains checks; e.g. a text holding
                // only the paper-out word gives mBtIsOpen 0 and mBtIsPaper 0.
                mBtIsOpen = if (status.contains("开盖")) 1 else 0
                mBtIsPaper = if (status.contains("缺纸")) 0 else 1
                // Two broadcasts: one carries the lid flag, the other the whole status text.
                send(BT_STATUS_STRING_KEY) { putExtra("isOpen", mBtIsOpen) }
                send(BT_INFO_KEY) { putExtra("btInfo", status) }
            }
            override fun Vtr_GetBluetoothName(bluetoothName: String) {
                mBtName = bluetoothName
                send(BT_NAME_KEY)
            }
            override fun Vtr_GetSn(sn: String) {
                mBtSn = sn
                send(BT_SN_KEY)
            }
            override fun Vtr_GetBluetoothMac(bluetoothMac: String) = send(BT_ADDRESS_KEY)
            override fun Vtr_GetPaperType_String(paperType: String) {}
            override fun Vtr_GetPrintStatus(printStatus: Int) = send(BT_STATUS_KEY) { putExtra("btStatus", printStatus) }
            override fun Vtr_GetBatteryStatus(batteryStatus: Int) {
                mBtBattery = batteryStatus
                send(BT_BATTERY_KEY)
            }
            override fun Vtr_GetDensity(density: Int) = send(BT_DENSITY_KEY) { putExtra("btDensity", density) }
            override fun Vtr_GetVersion(version: String) {
                mBtVersion = version
                send(BT_VERSION_KEY)
            }
            override fun Vtr_GetModel(model: String) {}
            override fun Vtr_GetDpi(dpi: Int) {
                mBtDpi = dpi
                send(BT_DPI_KEY)
            }
            override fun Vtr_GetPrintMileage(printMileage: Int) {}
            override fun Vtr_GetCache(cache: Int) {}
            override fun Vtr_GetPowerDownTime(powerDownTime: Int) {
                mBtOffTime = powerDownTime
                send(BT_OFF_KEY)
            }
        })
    }

    private fun send(action: String, extras: Intent.() -> Unit = {}) {
        // setPackage limits the broadcast to this app's receivers; extras is applied to the Intent
        // before sending, and the default adds nothing.
        sendBroadcast(Intent(action).setPackage(packageName).apply(extras))
    }

    fun setShowDisconnectTips(show: Boolean) {
        isShowDisconnectTips = show
    }

    /**
     * Screen size and density, for Kotlin callers that name the screen.
     */
    object Screen {
        fun getPhoneWidth(): Int = phoneWidth
        fun getPhoneHeight(): Int = phoneHeight
        fun dp2px(dpValue: Float): Int = Apps.dp2px(dpValue)
    }

    /** Keeps a printer the discovery found, one per address; a later find replaces it. */
    fun addDeviceItem(address: String, device: BtDevice) {
        // Replacing an existing key in a LinkedHashMap keeps that key's first position.
        mDeviceMaps[address] = device
    }

    /** The printers found, in the order first found. */
    val deviceMapList: List<BtDevice>
        get() = ArrayList(mDeviceMaps.values)

    companion object {
        // Process-wide, so every screen sees the same map.
        val mDeviceMaps = LinkedHashMap<String, BtDevice>()
        private var apps: Apps? = null
        // Stays 1 until onCreate reads the real density.
        var dp = 1f
        var phoneWidth = 0
        var phoneHeight = 0
        var isShowDisconnectTips = false

        val BT_DISCONNECTED_KEY = "com.wt.smallprint.BT_DISCONNECTED"
        val BT_NAME_KEY = "com.wt.smallprint.BT_NAME"
        val BT_OFF_KEY = "com.wt.smallprint.BT_OFF"
        val BT_BATTERY_KEY = "com.wt.smallprint.BT_BATTERY"
        val BT_VERSION_KEY = "com.wt.smallprint.BT_VERSION"
        val BT_SN_KEY = "com.wt.smallprint.BT_SN"
        val BT_ADDRESS_KEY = "com.wt.smallprint.BT_ADDRESS"
        val BT_DENSITY_KEY = "com.wt.smallprint.BT_DENSITY"
        val BT_DPI_KEY = "com.wt.smallprint.BT_DPI"
        val BT_STATUS_KEY = "com.wt.smallprint.BT_STATUS"
        val BT_INFO_KEY = "com.wt.smallprint.BT_INFO"
        val BT_STATUS_STRING_KEY = "com.wt.smallprint.BT_STATUS_STRING"

        /** the connected printer; empty when none is connected */
        var mBtAddress = ""
        var mBtName = ""
        var mBtBattery = 0
        var mBtDpi = 0
        var mBtOffTime = 0
        var mBtVersion = ""
        var mBtSn = ""
        /** 1 when the lid is open */
        var mBtIsOpen = 0
        /** 0 when the paper is out */
        var mBtIsPaper = 1

        /** MainAct's own printer link, read by Java as static fields. */
        @JvmField var bluetoothAdapter: BluetoothAdapter? = null
        @JvmField var connectThread: ConnectThread? = null
        @JvmField var connectedThread: ConnectedThread? = null
        @JvmField var curBluetoothDevice: BluetoothDevice? = null
        @JvmField var btBroadcastReceiver: BroadcastReceiver? = null
        /** the handshake frame's payload byte */
        @JvmField var CRC_KEY = 0
        /** 1 when the printer prints 576 dots a line, else 0 (384) */
        @JvmField var BLUETOOTH_DPI = 0

        fun getApps(): Apps? = apps

        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28 px.
        fun dp2px(dpValue: Float): Int = (dpValue * dp + 0.5f).toInt()

        // True once mBtAddress is set non-empty; DeviceDisconnected resets it.
        fun isConnected(): Boolean = mBtAddress.isNotEmpty()
    }
}
