/*
 * Lists the printers saved in the local Bluetooth record and lets the user open, connect, switch,
 * disconnect or delete them through one shared CPrinterSdk instance. initView registers a
 * broadcast receiver, builds the list and fetches the SDK. initData then fills the list from the
 * record and marks the entry whose address equals Apps.mBtAddress as connected. Tap handlers call
 * the SDK directly, and connection, battery and info broadcasts rewrite each row's isConnect and
 * btBattery fields. The fields mSelectDevice and isAuto carry a device switch across the
 * disconnect broadcast: with isAuto false, that broadcast reconnects to mSelectDevice instead of
 * clearing every row.
 */
package com.wt.smallprint.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.BluetoothConnectedAdapter
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.utils.bluetooth.BluetoothActivity
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.wt.smallprint.utils.bluetooth.BluetoothRecordHelper
import com.wt.smallprint.utils.bluetooth.BtDevice
import com.wt.smallprint.utils.recyclerview.LinearSpacingItemDecoration
import com.wt.weiutils.HHLog
import com.zhifujiwen.jiaziisdk.CPrinterSdk

class BlueToothConnectedActivity : BluetoothActivity() {

    var mAdapter: BluetoothConnectedAdapter? = null
    var mPrintSdk: CPrinterSdk? = null
    var mSelectDevice: BtDevice? = null
    var mConnectStateRecevier: BluetoothConnectStateRecevier? = null
    /**
     * When true, a disconnect broadcast clears all rows; when false, it connects to mSelectDevice
     * instead. Only the switch branch of the connect button sets it false. A manual disconnect, a
     * delete or an info broadcast sets it back to true.
     */
    var isAuto = true

    override fun setContentView(): Int {
        return R.layout.activity_bluetooth_connected
    }

    override fun handler(msg: Message) {
        if (msg.what == 200) {
            val txt = msg.obj as String
        }
    }


    override fun initView() {
        toolbarTitle!!.text = "设备管理"
        toolbarRightText!!.text = "添加设备"
        toolbarRightText!!.setTextColor(Color.parseColor("#47C0FE"))
        toolbarRightText!!.visibility = View.VISIBLE
        showDisconnectTips = false
        registerConnectStateRecevier()
        initRefreshLayout()
        initRecyclerView()
        mPrintSdk = BluetoothPrinterSdkManager.getPrinterSdk()
    }

    override fun initData() {
        loadBluetoothConnectedAction()
    }

    override fun initListener() {
        toolbarRightText!!.setOnClickListener {
            if (mPrintSdk!!.IsBluetoothSupported()) {
                val intent = Intent(this@BlueToothConnectedActivity, BlueToothConnectActivity::class.java)
                startActivityForResult(intent, 8888)
            } else {
                showToastShort("当前设备不支持蓝牙连接！")
            }
        }
    }

    /**
     * Both request codes reload the list from the record, so the rows show connections made or
     * lost on the screen that was opened.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8888) {
            loadBluetoothConnectedAction()
        } else if (requestCode == 9999) {
            loadBluetoothConnectedAction()
            // Result code 7777 from the info screen carries the address of a device to delete. The
            // address is compared case-sensitively with each row; with no match, the method shows
            // a toast and deletes nothing.
            if (resultCode == 7777) {
                val address = data!!.getStringExtra("btAddress")
                val size = mAdapter!!.data.size
                var index = -1
                for (i in 0 until size) {
                    if (address.equals(mAdapter!!.getItem(i).btAddress, ignoreCase = false)) {
                        index = i
                        break
                    }
                }
                if (index == -1) {
                    showToast("设备Mac地址有误")
                    return
                }
                onDeleteDevice(index)
            }
        }
    }

    /**
     * 初始化刷新控件
     */
    fun initRefreshLayout() {
        mRefreshLayout!!.setEnableRefresh(true)
        // Ends the refresh at once without reloading; the list is reloaded only by initData and
        // onActivityResult.
        mRefreshLayout!!.setOnRefreshListener {
            mRefreshLayout!!.finishRefresh()
        }
    }

    private fun initRecyclerView() {
        val rvBluetooth = findViewById<RecyclerView>(R.id.rvBluetooth)
        val left = Apps.dp2px(16f)
        val top = Apps.dp2px(10f)
        // Passes the 16dp value twice and the 10dp value twice as the item spacing.
        rvBluetooth!!.addItemDecoration(LinearSpacingItemDecoration(left, left, top, top))
        rvBluetooth!!.layoutManager = LinearLayoutManager(context)

        mAdapter = BluetoothConnectedAdapter(rvBluetooth)
        rvBluetooth!!.adapter = mAdapter
        rvBluetooth!!.itemAnimator = DefaultItemAnimator()
        // One listener serves four child views of a row, told apart by view id; position is the
        // adapter index of the tapped row.
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener{
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val device = mAdapter!!.data[position]
                if (childView!!.id == R.id.itemLayout) {
                    // Only a connected row opens the info screen; a tap on any other row does
                    // nothing.
                    if (device.isConnect) {
                        val intent = Intent(this@BlueToothConnectedActivity, BlueToothInfoActivity::class.java)
                        intent.putExtra("btAddress", device.btAddress)
                        startActivityForResult(intent, 9999)
                    }
                } else if (childView!!.id == R.id.text_connect) {
                    showToast("连接中...")
                    // After 500 ms, with no selected device it connects directly. Otherwise it
                    // stores the tapped row as the target, sets isAuto false and disconnects. The
                    // disconnect broadcast then completes the switch by calling onConnectAction
                    // with that row.
                    Handler().postDelayed({
                        if (mSelectDevice == null) {
                            onConnectAction(device)
                        } else {
                            mSelectDevice = device
                            isAuto = false
                            onDisconnectAction()
                        }
                    }, 500)
                } else if (childView!!.id == R.id.connected_layout) {
                    // isAuto true makes the coming disconnect broadcast clear every row rather
                    // than reconnect.
                    isAuto = true
                    onDisconnectAction()
                } else if (childView!!.id == R.id.del_layout) {
                    val dialog = TipsDialog(context, object : TipsDialog.OnClick {
                        override fun click(v: View?) {
                            if (v!!.id == R.id.tv_confirm) {
                                // Only the confirm button deletes; any other click in the dialog
                                // keeps the device.
                                onDeleteDevice(position)
                            }
                        }
                    })
                    dialog.show()
                    dialog.setTipsTitle("温馨提示")
                    dialog.setTips("确定要删除该设备吗？")
                    dialog.setCancelText("取消")
                    dialog.setConfirmText("删除")
                }
            }
        })
    }

    /** 加载已经配对的蓝牙  */
    private fun loadBluetoothConnectedAction() {
        val mList = BluetoothRecordHelper.getInstance().getConnectedRecordList(Share.BLUETOOTH_LIST)
        // An empty record leaves the adapter's current data unchanged, but the refresh indicator
        // is still finished below.
        if (mList.size > 0) {
            if (Apps.mBtAddress.length > 0) {
                // Rows before the first match are set to not connected. The match is marked
                // connected, given the stored battery and taken as mSelectDevice. Rows after it
                // keep their stored flags because the loop breaks.
                for (device in mList) {
                    device.isConnect = false
                    if (device.btAddress.equals(Apps.mBtAddress)) {
                        device.isConnect = true
                        device.btBattery = Apps.mBtBattery
                        mSelectDevice = device
                        break
                    }
                }
                mPrintSdk!!.Vtr_GetInformation_String()
            }
            mAdapter!!.setData(mList)
        }
        mRefreshLayout!!.finishRefresh()
    }

    /** 连接蓝牙设备  */
    fun onConnectAction(btDevice: BtDevice) {
        val address = btDevice.btAddress
        // Only a return value of 0 counts as success. Any other value clears mSelectDevice, so the
        // next connect tap connects directly instead of switching.
        val state = mPrintSdk!!.Connect(address)
        HHLog.e("TAG", "打印机连接状态：$state")
        if (state == 0) {
            mSelectDevice = btDevice
            Apps.mBtAddress = address
            BluetoothRecordHelper.getInstance().addConnectedRecord(Share.BLUETOOTH_LIST, btDevice)
            // Every row's battery is reset to 0 and only rows with the new address are flagged.
            // The battery is filled in again when a battery or info broadcast copies
            // Apps.mBtBattery.
            for (device in mAdapter!!.data) {
                device.isConnect = false
                device.btBattery = 0
                if (device.btAddress.equals(btDevice.btAddress)) {
                    device.isConnect = true
                    Apps.mBtName = device.btName
                }
            }
            mAdapter!!.notifyDataSetChanged()
            loadConnectedDeviceInfoAction()
        } else {
            mSelectDevice = null
            showToast("打印机连接失败！")
        }
    }

    /** 获取打印机信息  */
    private fun loadConnectedDeviceInfoAction() {
        // Requests the DPI one second after connecting, on a Handler bound to the calling thread.
        Handler().postDelayed({
            HHLog.e("TAG", ">>>>获取打印机信息>>>：${Apps.mBtAddress}")
            mPrintSdk!!.Vtr_GetDpi()
        }, 1000)
    }

    /** 断开蓝牙设备  */
    fun onDisconnectAction() {
        // The outcome is handled by the receiver's disconnect branch, which uses isAuto to choose
        // between clearing the rows and reconnecting.
        mPrintSdk!!.Disconnect()
    }

    /** 删除已连接保存的设备  */
    fun onDeleteDevice(position: Int) {
        val device = mAdapter!!.getItem(position)
        // Disconnecting with isAuto set to true makes the disconnect broadcast clear the rows
        // instead of reconnecting to a pending switch target.
        if (device.isConnect) {
            isAuto = true
            onDisconnectAction()
        }
        // The row is read before it is removed. The stored record is removed by address and the
        // adapter row by position, so both must refer to the same device.
        BluetoothRecordHelper.getInstance().removeConnectedRecord(Share.BLUETOOTH_LIST, device.btAddress)
        mAdapter!!.removeItem(position)
    }

    /**
     * Holds the activity and calls its members directly. It is registered in initView and
     * unregistered in onDestroy.
     */
    class BluetoothConnectStateRecevier(act: BlueToothConnectedActivity) : BroadcastReceiver() {

        var mAct = act

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Runs after any disconnect, whether started by a switch, a manual disconnect or a
            // delete; isAuto decides which path follows.
            if (action == Apps.BT_DISCONNECTED_KEY) {
                if (mAct!!.isAuto) {
                    for (device in mAct!!.mAdapter!!.data) {
                        device.isConnect = false
                        device.btBattery = 0
                    }
                    mAct!!.mAdapter!!.notifyDataSetChanged()
                    mAct!!.mSelectDevice = null
                } else {
                    // a device switch is pending: reconnect to the newly selected device
                    mAct!!.onConnectAction(mAct!!.mSelectDevice!!)
                }
            } else if (action == Apps.BT_ADDRESS_KEY) {
            } else if (action == Apps.BT_BATTERY_KEY) {
                // Sets the row whose address equals Apps.mBtAddress to Apps.mBtBattery and
                // connected; every other row gets 0 and not connected.
                for (device in mAct!!.mAdapter!!.data) {
                    device.btBattery = 0
                    device.isConnect = false
                    if (device.btAddress.equals(Apps.mBtAddress)) {
                        device.btBattery = Apps.mBtBattery
                        device.isConnect = true
                    }
                }
                mAct!!.mAdapter!!.notifyDataSetChanged()
            } else if (action == Apps.BT_INFO_KEY) {
                // Applies the same row rule as the battery broadcast.
                for (device in mAct!!.mAdapter!!.data) {
                    device.btBattery = 0
                    device.isConnect = false
                    if (device.btAddress.equals(Apps.mBtAddress)) {
                        device.btBattery = Apps.mBtBattery
                        device.isConnect = true
                    }
                }
                mAct!!.mAdapter!!.notifyDataSetChanged()
                // An info broadcast also ends any pending switch by setting isAuto back to true.
                mAct!!.isAuto = true
            } else if (action == Apps.BT_STATUS_STRING_KEY) {
            }

        }
    }

    /** 注册连接状态监听 */
    private fun registerConnectStateRecevier() {
        mConnectStateRecevier = BluetoothConnectStateRecevier(this@BlueToothConnectedActivity)
        // Eleven actions are registered, but onReceive changes state only for disconnect, battery
        // and info; the rest fall through.
        val filter = IntentFilter()
        filter.addAction(Apps.BT_DISCONNECTED_KEY)
        filter.addAction(Apps.BT_NAME_KEY)
        filter.addAction(Apps.BT_OFF_KEY)
        filter.addAction(Apps.BT_BATTERY_KEY)
        filter.addAction(Apps.BT_VERSION_KEY)
        filter.addAction(Apps.BT_SN_KEY)
        filter.addAction(Apps.BT_ADDRESS_KEY)
        filter.addAction(Apps.BT_DENSITY_KEY)
        filter.addAction(Apps.BT_DPI_KEY)
        filter.addAction(Apps.BT_INFO_KEY)
        filter.addAction(Apps.BT_STATUS_STRING_KEY)

        registerReceiver(mConnectStateRecevier, filter)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The null check covers a destroy that happens before initView has registered the
        // receiver.
        if (mConnectStateRecevier != null) {
            unregisterReceiver(mConnectStateRecevier)
        }
    }

}
