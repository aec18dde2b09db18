/*
 * Lists Bluetooth printers, runs discovery, and pairs and connects the one the user picks from the
 * list or from an address returned by BlueToothConnectScanAct. The list starts from the cached
 * devices in Apps. Each refresh clears it, starts discovery and runs a TimingThread whose
 * onLoading ticks stop the spinner and discovery after a countdown. A pick is stored in
 * mSelectDevice, which connectBluetoothAction later reads: unbonded devices are paired first and
 * btBondStatusChange resumes once pairing ends, while bonded ones are disconnected and connected a
 * second later. A registered receiver clears the connected mark when the printer reports a
 * disconnect.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener

import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.BluetoothListAdapter
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.utils.bluetooth.BluetoothActivity
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.wt.smallprint.utils.bluetooth.BluetoothRecordHelper
import com.wt.smallprint.utils.bluetooth.BtDevice
import com.wt.smallprint.utils.bluetooth.BtUtil
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.TimingThread

import pub.devrel.easypermissions.EasyPermissions

/**
 * 连接打印机界面
 */
class BlueToothConnectActivity : BluetoothActivity(), TimingThread.ITimingThreadListener {

    //region 属性

    /** 相机权限 */
    private val cameraPermissionsGroup = arrayOf(Manifest.permission.CAMERA)

    /** 列表适配器 */
    var mAdapter: BluetoothListAdapter? = null
    private var mAnimation: RotateAnimation? = null
    private var timingThread: TimingThread? = null
    /**
     * Ticks left before onLoading stops a refresh. startAnimation does not reset it, so a refresh
     * begun mid-count stops when the running count reaches zero.
     */
    private var mCurrentTime: Long? = 10

    /**
     * Device chosen by the last row tap or address lookup; connectBluetoothAction connects to its
     * address and btBondStatusChange compares newly paired devices against it.
     */
    var mSelectDevice: BtDevice? = null

    /** 设备蓝牙连接状态广播 */
    var mConnectStateRecevier: BluetoothConnectRecevier? = null

    /** 不同的设备扫描集合 */
    var mDeviceMaps: LinkedHashMap<String, BtDevice> = linkedMapOf()

    /** 连接设备列表 */
    var mDeviceList: ArrayList<BtDevice>? = null

    /** 系统蓝牙对象 */
    private var mSystemBtAdapter: BluetoothAdapter? = null

    /** 是否重新扫描 */
    var reScanFlag: Int? = 0

    /** 点击重新扫描次数 */
    var reScanCnt = 0

    //endregion

    //region 布局

    override fun setContentView(): Int {
        return R.layout.activity_bluetooth_connect
    }

    override fun initView() {
        getToolbarTitle()!!.setText("连接设备")
        getToolbarRightText()!!.visibility = View.GONE
        isShowDisconnectTips = false

        //获取系统蓝牙适配器
        mSystemBtAdapter = BluetoothAdapter.getDefaultAdapter()

        //初始化设备列表
        if (mDeviceList == null) {
            // Created only once; later refreshes clear and refill this same list rather than
            // replacing it.
            mDeviceList = ArrayList()
        }

        // initData, the discovery callbacks and the receiver all reach mAdapter through non-null
        // assertions, so the adapter has to be built here first.
        initRecyclerView()
        //旋转动画
        initRotateAnimation()

        //注册连接广播
        registerConnectStateRecevier()
    }

    /**
     * When Bluetooth is off this shows an enable prompt and stops, leaving the list empty.
     * Otherwise it rebuilds mDeviceList from Apps.deviceMapList, marks the entry whose address
     * equals Apps.mBtAddress as connected, binds the list, and opens the scan screen at once when
     * the intent's showType extra is "scan".
     */
    override fun initData() {
        //判断蓝牙是否打开
        if (!BluetoothPrinterSdkManager.getPrinterSdk().IsBluetoothOpened()) {
            // Every button except tv_cancel turns the adapter on; if btStatusChanged then sees
            // STATE_ON it starts a refresh that fills the list.
            val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    when (view!!.id) {
                        R.id.tv_cancel -> {
                        }
                        else -> mSystemBtAdapter!!.enable()
                    }
                }
            })
            // The prompt can't be dismissed with back or an outside touch, so one of its two
            // buttons must be pressed.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
            dialog.setConfirmText("立即打开")
            dialog.setCancelText("不打开")
            dialog.setTipsTitle("温馨提示")
            dialog.setTips("手机蓝牙未打开，请打开蓝牙！")
            return
        }

        // Cleared first so the list holds only the cached devices before discovery adds more.
        mDeviceList!!.clear()

        //带入缓存数据
        for (device in Apps.getApps()!!.deviceMapList) {
            // The cached entry matching the current connection is flagged and its address given to
            // the adapter, which draws that row as connected.
            if (device.btAddress == Apps.mBtAddress) {
                device.isConnect = true
                mAdapter!!.mConnectedAddress = device.btAddress
            }
            mDeviceList!!.add(device)
        }
        //加载数据
        setBluetoothDeviceList()

        //是否主动启动设备扫描
        if ("scan" == intent.getStringExtra("showType")) {
            // Request code 8888 ties this launch to onActivityResult, which also expects result
            // code 7777.
            startActivityForResult(
                Intent(
                    this@BlueToothConnectActivity,
                    BlueToothConnectScanAct::class.java
                ), 8888
            )
        }
    }

    /**
     * The refresh icon checks support and power before startAnimation, and the scan row checks
     * camera permission before opening the scan screen.
     */
    override fun initListener() {
        //刷新按钮
        findViewById<View>(R.id.img_refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                //判断手机是否支持蓝牙功能
                if (!BluetoothPrinterSdkManager.getPrinterSdk().IsBluetoothSupported()) {
                    showToastShort("当前设备不支持蓝牙连接！")
                    return
                }

                //判断蓝牙是否打开
                if (!BluetoothPrinterSdkManager.getPrinterSdk().IsBluetoothOpened()) {
                    val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            when (view!!.id) {
                                R.id.tv_cancel -> {
                                }
                                else -> mSystemBtAdapter!!.enable()
                            }
                        }
                    })
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                    dialog.setConfirmText("立即打开")
                    dialog.setCancelText("不打开")
                    dialog.setTipsTitle("温馨提示")
                    dialog.setTips("手机蓝牙未打开，请打开蓝牙！")
                } else {
                    startAnimation()
                }
            }
        })

        findViewById<LinearLayout>(R.id.scan_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Camera permission must already be granted. Otherwise EasyPermissions asks with
                // request code 3333, and onPermissionsGranted does not reopen the scan screen
                // afterwards.
                if (hasPermissions(*cameraPermissionsGroup)) {
                    val intent = Intent(
                        this@BlueToothConnectActivity,
                        BlueToothConnectScanAct::class.java
                    )
                    startActivityForResult(intent, 8888)
                } else {
                    EasyPermissions.requestPermissions(
                        this@BlueToothConnectActivity,
                        "请求打开相机权限",
                        3333,
                        *cameraPermissionsGroup
                    )
                }
            }
        })
    }

    //endregion

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a 7777 result from the 8888 scan request is handled; the btAddress extra picks the
        // device to connect.
        if (requestCode == 8888 && resultCode == 7777) {
            data!!.getStringExtra("btName")
            val btAddress = data!!.getStringExtra("btAddress")

            //发现已有连接设备,是否要断开连接
            if (Apps.isConnected()) {
                // The same address as the current connection only toasts. A different one asks
                // before switching, and only tv_confirm connects; cancelling keeps the current
                // link.
                if (Apps.mBtAddress == btAddress) {
                    showToast("您已连接该设备,请换台设备试一试!")
                    return
                } else {

                    val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                        override fun click(view: View?) {
                            when (view!!.id) {
                                R.id.tv_confirm -> {
                                    onConnectByBtAddress(btAddress!!)
                                }
                            }
                        }
                    })
                    dialog!!.show()
                    dialog!!.setTipsTitle("温馨提示")
                    dialog!!.setTips("检测到您当前已有连接设备,需要切换吗?")
                    dialog!!.setCancelText("取消")
                    dialog!!.setConfirmText("切换")
                    return
                }
            } else {
                // With no current connection the scanned address is connected directly.
                onConnectByBtAddress(btAddress!!)
            }
        }
    }

    /**
     * Copies the discovered devices in first-found order, because mDeviceMaps is a LinkedHashMap
     * and a later find of the same address replaces the value without moving its key.
     */
    fun reScanGetDeviceMapList(): MutableList<BtDevice> {
        val list: MutableList<BtDevice> = ArrayList()
        for (i in mDeviceMaps.keys) {
            list.add(mDeviceMaps[i]!!)
        }
        return list
    }

    /**
     * 根据mac地址连接
     */
    private fun onConnectByBtAddress(btAddress: String) {
        // Searches the cached Apps.deviceMapList unless a rescan has set reScanFlag to 1, in which
        // case it searches the devices discovered here. Nothing in this activity sets the flag
        // back, so every later lookup uses the discovery map.
        var deviceList: List<BtDevice> = Apps.getApps()!!.deviceMapList

        if (reScanFlag == 1) {
            deviceList = reScanGetDeviceMapList()
        }

        for (t in deviceList) {
            HHLog.e("TAG", "当前可连接设备信息：" + t.btAddress)
        }

        var device: BtDevice? = null
        // The first entry whose address equals the scanned one is taken.
        for (d in deviceList) {
            if (d.btAddress.equals(btAddress)) {
                device = d
                break
            }
        }

        if (device != null) {
            mSelectDevice = device
            // The pick is stored before pairing so that connectBluetoothAction and
            // btBondStatusChange can find it.
            onBondMethodInvokeAction(device!!.btDevice)
        } else {
            //未找到该设备
            val dialog = TipsDialog(getContext(), object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    when (view!!.id) {
                        R.id.tv_confirm -> {
                            // Confirming clears the list and starts discovery, switches lookups to
                            // mDeviceMaps and counts the attempt. After 2500 ms it reopens the
                            // scan screen, which gives discovery that long to fill the map before
                            // the next lookup.
                            startAnimation()
                            reScanFlag = 1

                            //计数
                            reScanCnt++

                            //延迟后重新打开扫描界面
                            Handler().postDelayed({
                                val intent = Intent(
                                    this@BlueToothConnectActivity,
                                    BlueToothConnectScanAct::class.java
                                )
                                startActivityForResult(intent, 8888)
                            }, 2500)
                        }
                    }
                }
            })
            dialog!!.show()
            dialog!!.setTipsTitle("温馨提示")
            HHLog.e("TAG", "reScanCnt" + reScanCnt)
            // The text is picked before this dialog's confirm increments the count, and only
            // confirmed rescans are counted. The first and second misses show the check-power
            // text; from the third miss on, the restart-app text appears.
            if (reScanCnt < 2) {
                dialog.setTips("未找到该设备,请检查设备是否开机,或是否已连接其它用户")
            } else {
                dialog.setTips("未找到该设备,请确保设备已开机并重启APP")
            }

            dialog!!.setCancelText("取消")
            dialog!!.setConfirmText("重新扫描")
        }
    }

    //region 页面更新
    /**
     * 初始化RecyclerView
     */
    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // A fixed size tells RecyclerView that item changes never alter its own size.
        recyclerView.setHasFixedSize(true)
        //禁用父类的滚动事件
        recyclerView.setNestedScrollingEnabled(false)
        //禁用键盘事件
        recyclerView.setFocusableInTouchMode(false)
        recyclerView.setLayoutManager(LinearLayoutManager(getContext()))
        //列表数据适配器
        mAdapter = BluetoothListAdapter(recyclerView)
        recyclerView.setAdapter(mAdapter)
        recyclerView.setItemAnimator(DefaultItemAnimator())
        val adapter = mAdapter!!

        // Every child click first stores the row's device in mSelectDevice, even for child views
        // other than itemLayout, which do nothing else.
        adapter.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val device = adapter.getItem(position)
                mSelectDevice = device

                when (childView!!.id) {
                    R.id.itemLayout -> {

                        //已连接状态不进行重复连接
                        if (Apps.mBtAddress == device.btAddress) {
                            showToast("设备已连接")
                            return
                        } else {
                            onBondMethodInvokeAction(device.btDevice)
                        }

                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * 初始化Animation
     */
    private fun initRotateAnimation() {
        // Rotates about the icon's centre from 0 to 100,000,000 degrees over 300,000,000 ms. With
        // the linear interpolator that is 1/3 degree per ms, about 333 degrees a second or one
        // turn every 1.08 s. Infinite restarts continue it until clearAnimation.
        mAnimation = RotateAnimation(
            0f,
            10000 * 10000f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        mAnimation!!.duration = 10000 * 30000L
        mAnimation!!.repeatCount = Animation.INFINITE //不断重复
        mAnimation!!.repeatMode = Animation.RESTART
        mAnimation!!.interpolator = LinearInterpolator()
    }

    /**
     * 启动刷新动画
     */
    fun startAnimation() {
        // Rebuilds the animation if it is absent, empties the list, starts discovery, and reuses
        // one TimingThread that calls onLoading with a 1000 ms delay.
        if (mAnimation == null) {
            initRotateAnimation()
        }
        findViewById<ImageView>(R.id.img_refresh).startAnimation(mAnimation)

        //清空数据
        mDeviceList!!.clear()
        //开始加载
        loadBlueToothListAction()

        // The thread is made once and set to null only when the countdown ends or in onDestroy; a
        // refresh while it exists calls startThread on the same instance.
        if (timingThread == null) {
            timingThread = TimingThread()
            timingThread!!.setThreadDelayMillis(1000)
            timingThread!!.setLoadListener(this)
        }
        timingThread!!.startThread()
    }

    /**
     * 停止刷新动画
     */
    private fun stopAnimation() {
        if (mAnimation != null) {
            findViewById<ImageView>(R.id.img_refresh).clearAnimation()
        }
    }

    /**
     * 状态监听(10S后停止动画)
     */
    override fun onLoading() {
        // Each tick decrements the count. A tick that sees 0 resets it to 10, stops the spinner,
        // cancels discovery and drops the thread, then still decrements. For example, from 10 the
        // 10th tick reaches 0 and the 11th stops the refresh, leaving 9, so the next refresh stops
        // on its 10th tick.
        if (mCurrentTime != null && mCurrentTime == 0L) {
            mCurrentTime = 10
            stopAnimation()
            //取消蓝牙搜索
            BtUtil.cancelDiscovery(mSystemBtAdapter)
            if (timingThread != null) {
                timingThread!!.stopThread()
                timingThread = null
            }
        }
        mCurrentTime = mCurrentTime!! - 1
    }

    /**
     * 加载蓝牙列表
     */
    private fun loadBlueToothListAction() {
        // Discovery starts only when BtUtil reports the adapter open; otherwise the spinner still
        // runs through its countdown.
        if (BtUtil.isOpen(mSystemBtAdapter)) {
            //开始扫描蓝牙设备
            BtUtil.searchDevices(mSystemBtAdapter)
        }
    }

    /**
     * 设置蓝牙列表
     */
    private fun setBluetoothDeviceList() {
        // Called after initData's load and after each newly found device.
        mAdapter!!.setData(mDeviceList)
    }

    /**
     * 搜索开始的调用
     */
    override fun btStartDiscovery(intent: Intent?) {
        HHLog.e("TAG", "正在搜索蓝牙设备…")
    }

    /**
     * 搜索结束的调用
     */
    override fun btFinishDiscovery(intent: Intent?) {
        HHLog.e("TAG", "蓝牙设备搜索完成")
    }

    /**
     * 蓝牙状态改变的调用
     */
    override fun btStatusChanged(intent: Intent?) {
        // STATE_OFF switches the adapter back on, and STATE_ON starts a refresh. The state is read
        // again for the second check, so the check made after enable() sees whatever state the
        // adapter has reached by then.
        HHLog.e("TAG", "蓝牙状态发生改变：" + mSystemBtAdapter!!.state)
        if (mSystemBtAdapter!!.state == BluetoothAdapter.STATE_OFF) {
            //主动打开蓝牙
            mSystemBtAdapter!!.enable()
        }
        if (mSystemBtAdapter!!.state == BluetoothAdapter.STATE_ON) {
            //启动刷新动画
            startAnimation()
        }
    }

    /**
     * Messages sent to this handler hook are ignored.
     */
    override fun handler(msg: Message) {}

    /**
     * 发现新的蓝牙设备的调用
     */
    override fun btFoundDevice(intent: Intent?) {
        //获取已搜索到的蓝牙设备
        val device = intent!!.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        // The found device comes from the standard EXTRA_DEVICE extra of the discovery broadcast.
        HHLog.e("TAG", "发现蓝牙设备，name = " + device!!.name + "，address = " + device.address)
        //系统蓝牙适配器可用时处理
        if (mSystemBtAdapter != null) {
            var device_name = device!!.name
            // Devices that report no name are skipped, so they never reach the list or
            // mDeviceMaps.
            if (device_name == null) return
            val btDevice = BtDevice(device_name!!, device.address)
            btDevice.btDevice = device

            //设备验重
            val address = device.address
            // Only addresses not yet in mDeviceList are added. When the connected records under
            // Share.BLUETOOTH_LIST hold the same address, the stored btName replaces the
            // advertised name.
            if (isAddDeviceList(address)) {
                //获取本地缓存数据
                val connectedRecordList: List<BtDevice> = BluetoothRecordHelper.getInstance()
                    .getConnectedRecordList(Share.BLUETOOTH_LIST)
                if (connectedRecordList.size > 0) {
                    for (index in connectedRecordList.indices) {
                        if (connectedRecordList[index].btAddress
                                .equals(device.address)
                        ) {
                            device_name = connectedRecordList[index].btName
                            break
                        }
                    }
                }
                btDevice.btName = device_name
                mDeviceList!!.add(btDevice)

                setBluetoothDeviceList()
                HHLog.e("TAG", "mDeviceList.add${mDeviceList!!.size}")
                // Refreshes never clear mDeviceMaps, so it keeps every named device found while
                // this activity lives; onConnectByBtAddress searches it after a rescan.
                mDeviceMaps[device.address] = btDevice
            }
        }
    }

    /**
     * 设备是否重复
     */
    private fun isAddDeviceList(btAddress: String): Boolean {
        //列表为空时直接添加
        if (mDeviceList!!.size == 0) {
            // Returns true when the address is new and false when a row with an equal address
            // exists; the empty-list branch gives the same answer the loop would.
            return true
        }
        for (info in mDeviceList!!) {
            if (info.btAddress.equals(btAddress)) {
                return false
            }
        }
        return true
    }

    /**
     * 蓝牙设备绑定状态的调用
     */
    override fun btBondStatusChange(intent: Intent?) {
        // Every bond change redraws the list; BOND_NONE and BOND_BONDING are only logged.
        val device = intent!!.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)
        mAdapter!!.notifyDataSetChanged()
        when (device!!.bondState) {
            BluetoothDevice.BOND_NONE -> {
                HHLog.e("TAG", "取消配对")
            }
            BluetoothDevice.BOND_BONDING -> {
                HHLog.e("TAG", "正在配对......")
            }
            BluetoothDevice.BOND_BONDED -> {
                // Pairing that createBond started ends here and continues with the same
                // disconnect, 1000 ms wait and connect that already-bonded devices use.
                HHLog.e("TAG", "完成配对")
                // Only the printer picked here is connected once paired.
                if (device.address != mSelectDevice?.btAddress) return
                //断开蓝牙连接
                onDisconnectBluetoothAction()
                //打开延时线程连接设备,先断开,再连接新设备
                Handler().postDelayed({ connectBluetoothAction() }, 1000 * 1.toLong())
            }
            else -> {
            }
        }
    }

    //endregion

    //region 连接操作
    /**
     * 连接蓝牙设备
     */
    private fun onBondMethodInvokeAction(device: BluetoothDevice) {
        // BOND_NONE starts pairing through reflective createBond and leaves the connect to
        // btBondStatusChange. BOND_BONDING only toasts. BOND_BONDED disconnects the current
        // printer and connects mSelectDevice 1000 ms later, since 1000 * 1L is 1000.
        when (device.bondState) {
            BluetoothDevice.BOND_NONE -> {
                //打开,配对
                val createBondMethod = BluetoothDevice::class.java.getMethod("createBond")
                createBondMethod.invoke(device)
            }
            BluetoothDevice.BOND_BONDING -> showToast("正在配对......")
            BluetoothDevice.BOND_BONDED -> {
                //断开蓝牙连接
                onDisconnectBluetoothAction()
                //打开延时线程连接设备,先断开,再连接新设备
                Handler().postDelayed({ connectBluetoothAction() }, 1000 * 1.toLong())
            }
            else -> {
            }
        }
    }

    /**
     * 连接蓝牙打印机
     */
    private fun connectBluetoothAction() {
        // Returns quietly when nothing is selected. A Connect result of 0 records the address
        // app-wide in Apps.mBtAddress, marks the row, saves the device under Share.BLUETOOTH_LIST
        // and requests printer info; any other result only toasts.
        if (mSelectDevice == null) {
            return
        }
        var sdk = BluetoothPrinterSdkManager.getPrinterSdk().Connect(mSelectDevice!!.btAddress)
        HHLog.e("TAG", "打印机连接状态：" + sdk)
        if (sdk == 0) {
            Apps.mBtAddress = mSelectDevice!!.btAddress
            mAdapter!!.mConnectedAddress = mSelectDevice!!.btAddress
            mAdapter!!.notifyDataSetChanged()
            //保存已连接设备缓存
            BluetoothRecordHelper.getInstance()
                .addConnectedRecord(Share.BLUETOOTH_LIST, mSelectDevice!!)

            //获取蓝牙打印机信息
            loadConnectedDeviceInfoAction()
        } else {
            showToast("打印机连接失败！")
        }
    }

    /**
     * 断开连接蓝牙打印机
     */
    private fun onDisconnectBluetoothAction() {
        BluetoothPrinterSdkManager.getPrinterSdk().Disconnect()
    }

    /**
     * 加载连接设备信息
     */
    private fun loadConnectedDeviceInfoAction() {
        // Calls Vtr_GetDpi 1000 ms after a successful connect; the SDK instance is fetched when
        // the call is scheduled, not when it runs.
        val mSdk = BluetoothPrinterSdkManager.getPrinterSdk()
        Handler().postDelayed({
            HHLog.e("TAG", ">>>>获取打印机信息>>>：" + Apps.mBtAddress)
            mSdk.Vtr_GetDpi()
        }, 1000)
    }
    //endregion

    //region 蓝牙连接广播接收
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * A denied camera request only toasts, and the scan screen stays closed.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        showToast("请打开相机权限")
    }

    /**
     * 注册，接受蓝牙连接广播
     */
    private fun registerConnectStateRecevier() {
        // The receiver holds this activity; it is registered here and unregistered only in
        // onDestroy.
        mConnectStateRecevier = BluetoothConnectRecevier(this@BlueToothConnectActivity)
        //注册广播
        val filter = IntentFilter()
        //蓝牙已断开
        filter.addAction(Apps.BT_DISCONNECTED_KEY)
        //蓝牙打印机名称
        filter.addAction(Apps.BT_NAME_KEY)
        //蓝牙关机
        filter.addAction(Apps.BT_OFF_KEY)
        //蓝牙电量
        filter.addAction(Apps.BT_BATTERY_KEY)
        //蓝牙版本号
        filter.addAction(Apps.BT_VERSION_KEY)
        //蓝牙序列号
        filter.addAction(Apps.BT_SN_KEY)
        //蓝牙Mac地址
        filter.addAction(Apps.BT_ADDRESS_KEY)
        //蓝牙浓度偏移
        filter.addAction(Apps.BT_DENSITY_KEY)
        //蓝牙DPI
        filter.addAction(Apps.BT_DPI_KEY)
        //蓝牙打印机状态
        filter.addAction(Apps.BT_STATUS_KEY)
        //蓝牙打印机信息(自检查)
        filter.addAction(Apps.BT_INFO_KEY)
        //蓝牙打印机状态描述
        filter.addAction(Apps.BT_STATUS_STRING_KEY)
        registerReceiver(mConnectStateRecevier, filter)
    }

    /**
     * Of the registered actions, only BT_DISCONNECTED_KEY changes the screen. It clears the
     * adapter's connected address and redraws, so no row stays marked as connected.
     */
    class BluetoothConnectRecevier(act: BlueToothConnectActivity) : BroadcastReceiver() {
        var mAct = act
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                //蓝牙已断开
                Apps.BT_DISCONNECTED_KEY -> {
                    mAct.mAdapter!!.mConnectedAddress = ""
                    //重新刷新列表
                    mAct.mAdapter!!.notifyDataSetChanged()
                }
                //蓝牙打印机名称
                Apps.BT_NAME_KEY -> {

                }
                //蓝牙关机
                Apps.BT_OFF_KEY -> {

                }
                //蓝牙电量
                Apps.BT_BATTERY_KEY -> {

                }
                //蓝牙版本号
                Apps.BT_VERSION_KEY -> {

                }
                //蓝牙序列号
                Apps.BT_SN_KEY -> {

                }
                //蓝牙Mac地址
                Apps.BT_ADDRESS_KEY -> {

                }
                //蓝牙浓度偏移
                Apps.BT_DENSITY_KEY -> {

                }
                //蓝牙DPI
                Apps.BT_DPI_KEY -> {

                }
                //蓝牙打印机状态
                Apps.BT_STATUS_KEY -> {

                }
                //蓝牙打印机信息(自检查)
                Apps.BT_INFO_KEY -> {
                    intent.getStringExtra("btInfo")
                }
                //蓝牙打印机状态描述
                Apps.BT_STATUS_STRING_KEY -> {

                }
            }
        }
    }
    //endregion

    override fun onStop() {
        // Discovery is cancelled whenever the activity stops; the countdown thread is not stopped
        // here and ends on its own or in onDestroy.
        super.onStop()
        //取消蓝牙搜索
        BtUtil.cancelDiscovery(mSystemBtAdapter)
    }

    /**
     * Stops the countdown thread, the spinner and discovery, then unregisters the receiver that
     * initView registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (timingThread != null) {
            timingThread!!.stopThread()
            timingThread = null
        }

        if (mAnimation != null) {
            findViewById<ImageView>(R.id.img_refresh).clearAnimation()
        }

        //取消蓝牙搜索
        BtUtil.cancelDiscovery(mSystemBtAdapter)
        //销毁广播
        if (mConnectStateRecevier != null) {
            unregisterReceiver(mConnectStateRecevier)
        }
    }
}
