/*
 * Turns a list of image URLs passed in the intent into rows of printer dots and streams them to a
 * Bluetooth printer. On start, images are loaded one at a time with Glide, scaled to the paper
 * width, dithered to black and white and appended row by row to mPrintDataList. After the last
 * image, the total data byte count is stored in ALL_SEND_NUM. Printing is a chain driven by
 * printer replies arriving in handler: a status query, a start frame carrying the byte count, each
 * row as one framed packet split into 20-byte writes, then an end frame, repeated after a pause
 * for each extra copy. sendRowIndex, sendIndex, printByteArray and SEND_TYPE are shared between
 * these steps, and a disabled tvPrint marks a job in progress.
 */
package com.wt.smallprint.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.adapter.MyPagerAdapter
import com.wt.smallprint.base.Config
import com.wt.smallprint.bluetooth.ConnectedThread
import com.wt.smallprint.dialog.PrintSettingsDialog
import com.wt.smallprint.utils.CrcOperateUtil
import com.wt.smallprint.utils.ImageUtils
import com.wt.smallprint.utils.ViewUtils
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.activity_print_preview_new.*

import org.json.JSONArray
import org.json.JSONObject

class PrintPreViewActivityNew : ProActivity() {
    /**
     * Index into printByteArray of the next 20-byte chunk of the current row; sendContentData
     * builds a new row once this passes the last chunk.
     */
    var sendIndex: Int = 0 //每次发送数据计数
    /**
     * Copy being printed, from 1 up to printNum; the tvPrint listener resets it to 1 and the
     * end-frame reply raises it before each further copy.
     */
    var printCurrentNum = 1
    var printNum = 1 //打印数量，默认打印一张


    /**
     * Bytes 6 and 7 of this and the other command arrays are overwritten in place with the CRC16
     * of the payload just before each write, so these arrays are shared mutable frames.
     */
    val BLUETOOTH_PRINTER_STATUS_PRINT = byteArrayOf(2, 17, 0, 0, 1, 0, 0, 0, 0)    //检测打印机状态（否可工作）

    val BLUETOOTH_PRINTER_POWER = byteArrayOf(2, 19, 0, 0, 1, 0, 0, 0, 0)    //获取打印机电量
    /**
     * sendStartData fills bytes 5 to 8 with ALL_SEND_NUM in big-endian order and bytes 9 and 10
     * with the CRC16 of those four bytes.
     */
    val BLUETOOTH_INSTRUCTION_START_PRINT =
        byteArrayOf(2, 40, 0, 0, 4, 0, 0, 0, 0, 0, 0, 3) // 发送打印开始指令
    val BLUETOOTH_INSTRUCTION_END_PRINT = byteArrayOf(2, 42, 0, 0, 1, 0, 0, 0, 3) // 发送打印结束指令
    val BLUETOOTH_PRINT_DENSITY_GET = byteArrayOf(2, 27, 0, 0, 1, 0, 0, 0, 3) // 获取打印浓度
    /**
     * showSettings writes the chosen density into byte 5 and its CRC16 into bytes 6 and 7 before
     * sending.
     */
    val BLUETOOTH_PRINT_DENSITY_PRINT = byteArrayOf(2, 26, 0, 0, 1, 0, 0, 0, 0x3F) // 设置打印浓度

    /**
     * One IntArray per dot row of all pages in order, filled by getImageDataArr; an entry equal to
     * Color.WHITE marks a dot to print.
     */
    var mPrintDataList: ArrayList<IntArray>? = null //需要打印的数据，点集的集合
    /**
     * Row currently being sent; -1 means no row is built yet, so the first sendContentData call
     * moves to row 0.
     */
    var sendRowIndex = -1   //要发送行的数组下标
    /**
     * Total bytes of dot data across all rows, each row counting ceil(size / 8). It stays 0 until
     * every image has been processed, and the tvPrint listener refuses to print while it is 0.
     */
    var ALL_SEND_NUM = 0
    /**
     * Dot width of a printed row, set in initData; every image is scaled to this width.
     */
    private var mPaperWidth: Int = 0
    /**
     * The 20-byte chunks of the row currently being sent, rebuilt for each row.
     */
    var printByteArray: ArrayList<ByteArray> = ArrayList()

    /**
     * Position in the image list of the next image to load.
     */
    private var index = 0
    var dialog: PrintSettingsDialog? = null
    var myPagerAdapter: MyPagerAdapter? = null
    /**
     * Also set from the printer's density reply and from the settings dialog, and handed to the
     * dialog so it shows the current choice.
     */
    var printDensity = 0   //打印浓度浓淡 0：淡 1：适中 2：浓

    //发送的什么包
    var SEND_TYPE = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on while this window is visible, which covers long print jobs.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    override fun setContentView(): Int {
        return R.layout.activity_print_preview_new
    }

    /**
     * Messages 4 to 7 are posted by managerConnectSendReceiveData for send success, send failure,
     * received frame and receive error. The Config codes are HTTP replies. Received frames (6) are
     * routed by their command byte data[1].
     */
    override fun handler(msg: Message) {
        when (msg.what) {
            Config.UPLOAD_CODE -> {//上传照片成功
                val data = msg.obj as String
                val obj = JSONObject(data)

                // Only a reply code of 200 goes on to save the print record; any other reply is
                // dropped without notice.
                if (obj.optInt("code") == 200) {
                    val dataObj = obj.getJSONObject("data")
                    var id = dataObj.optString("id")
                    var url = dataObj.optString("url")

                    //调用打印记录接口
                    savePrintRecordAction(url)
                }
            }

            Config.PRINT_SAVE_CODE -> { //保存打印记录成功
                return
            }

            // The chain for one copy is: status reply 18 starts the job, start reply 40 begins
            // content, each write success (message 4) schedules the next chunk, and end reply 42
            // may start the next copy.
            6 -> {
                var data = msg.obj as ByteArray
                when (data[1].toString().toInt()) {
                    18 -> {
                        log("获取打印机状态")
                        getPrinterStatusSuccess(data)
                    }

                    20 -> {
                        log("获取打印机电量")
                    }

                    28 -> {
                        log("获取打印浓度成功响应")
                        // data[5] holds the density level, 0 to 2, the same scale as printDensity.
                        // Other values are stored but leave the label unchanged.
                        printDensity = data[5].toString().toInt()
                        when (data[5].toString().toInt()) {
                            0 -> {
                                tvConcentration.text = "淡"
                            }

                            1 -> {
                                tvConcentration.text = "适中"
                            }

                            2 -> {
                                tvConcentration.text = "浓"
                            }
                        }

                    }

                    26 -> {
                        log("设置打印浓度成功响应")
                        receivePrinterMsg(data)
                    }
                    40 -> {
                        log("发送打印开始成功响应")
                        // Set before receivePrinterMsg so that, if the reply carries an error
                        // code, it is overwritten there with -1 and content sending never starts.
                        SEND_TYPE = 1
                        receivePrinterMsg(data)
                    }
                    41 -> {
                        log("发送打印内容成功响应")

                        receivePrinterMsg(data)
                    }
                    42 -> {
                        log("发送打印结束成功响应 打印份数：${printNum}当前份数 ：${printCurrentNum}")
                        // Example: with printNum 3, the reply after copy 1 waits 5 seconds, makes
                        // printCurrentNum 2 and queries status again, which reruns the whole
                        // start, content and end cycle. After copy 3 nothing more is sent.
                        if (printCurrentNum < printNum) {
                            //重新打印 重新发送打印开始 开始循环（获取打印机状态隔5秒重新发送打印开始）
                            Handler().postDelayed({
                                printCurrentNum++
                                getPrinterStatus()
                            }, 5000)
                        }
                    }
                }
            }
            4 -> {  //发送成功
                log("发送成功SEND_TYPE : ${SEND_TYPE}")
                // SEND_TYPE is 1 only while row content is flowing. Write successes for status,
                // start or density frames fall through here, and so does the end frame, because
                // sendContentData sets -1 right after sending it.
                if (SEND_TYPE == 1) {  //发送打印内容
                    val mResultData = msg.obj as ByteArray
                    // sendIndex equals the chunk count right after the last chunk of a row went
                    // out. Rows are therefore separated by 8 ms, while chunks within a row are
                    // spaced 2 ms apart.
                    if (sendIndex == printByteArray.size) {  //如果发送完成一行后 等待8毫秒，避免蓝牙来不及处理打印指令 投影出现错误
                        Handler().postDelayed(Runnable {
                            sendContentData()
                        }, 8)
                    } else {
                        Handler().postDelayed(Runnable {
                            sendContentData()
                        }, 2)
                    }
                }
            }
            5 -> { //发送失败
                // Re-enabling tvPrint lets the user retry and unblocks the back button; the chunk
                // chain halts because no further success message arrives.
                tvPrint.isEnabled = true
                log("发送失败SEND_TYPE : ${SEND_TYPE}")
            }

            7 -> {
                tvPrint.isEnabled = true
            }

        }
    }

    //接收消息
    private fun receivePrinterMsg(data: ByteArray) {
        // data[5] is the result code for the echoed command. Only 0 lets the chain continue, and
        // only for the start command 40.
        when (data[5].toString().toInt()) {
            0 -> {   //成功
                when (data[1].toString().toInt()) {
                    40 -> {  //开始打印
                        //收到格式帧后 蓝牙会回复收到的格式 然后开始发送数据
                        SEND_TYPE = 1
                        // Row 0 is sent only after the printer has acknowledged the start frame.
                        sendContentData()
                    }
                    41 -> {  //发送打印内容成功
                    }

                    42 -> { //打印成功
                    }
                }
            }
            // Each error code re-enables printing and sets SEND_TYPE to -1. That makes
            // sendContentData return at its first check, so any pending chunk writes stop.
            1 -> {
                tvPrint.isEnabled = true
                SEND_TYPE = -1
                showToast("连接超时，请重试")
            }

            2 -> {
                tvPrint.isEnabled = true
                SEND_TYPE = -1
                showToast("数据长度错误，请重试")
            }
            3 -> {
                tvPrint.isEnabled = true
                SEND_TYPE = -1
                showToast("CRC验证失败，请重试")
            }
            4 -> {
                tvPrint.isEnabled = true
                SEND_TYPE = -1
                showToast("格式错误，请重试")
            }
            5 -> {
                tvPrint.isEnabled = true
                SEND_TYPE = -1
                showToast("数据长度过大，请重试")
            }
            6 -> {
                tvPrint.isEnabled = true
                SEND_TYPE = -1
                showToast("固件更新错误，请重试")
            }
            7 -> {
                tvPrint.isEnabled = true
                SEND_TYPE = -1
                showToast("其他错误，请重试")
            }

        }
    }

    /**
     * data[5] holds the printer status, and only 0 leads to sendStartData. The other listed values
     * show a message or do nothing; tvPrint stays enabled since the job has not started.
     */
    private fun getPrinterStatusSuccess(data: ByteArray) {
        when (data[5].toString().toInt()) {
            0 -> {
                //打印机正常，可打印
                sendStartData()
            }

            16 -> {
                //盖未合上
                showToast("打印机未合盖，请合盖后重试")
            }

            20 -> {
            }

            32 -> {
            }

            128 -> {
                //缺纸
                showToast("打印机缺纸，请添加后再打印")
            }
        }
    }

    override fun initView() {
        hideToolbar()
        tvTitle.text = "打印"
        // Starts empty so that rows collected by addImagViewByPosition begin with the first page.
        mPrintDataList = ArrayList()
    }

    override fun initData() {

        // 576 when Apps.BLUETOOTH_DPI is 1, otherwise 384. Both are multiples of 8, which
        // sendContentData relies on because it reads every row in groups of 8 dots.
        mPaperWidth = 384
        if (Apps.BLUETOOTH_DPI == 1) {
            mPaperWidth = 576
        }
        var imgJsonArray = getPreviewImgArray()
        HHLog.e("TAG", "需要打印的图集列表：${imgJsonArray}")
        img_layout.removeAllViews()
        index = 0
        // Loading is sequential: each Glide callback increments index and calls this again, so
        // pages are appended to mPrintDataList in list order.
        addImagViewByPosition(index)

        //智能预填充打印浓度等参数
        if (Apps.connectedThread != null) {
            // The listener has to be installed before the first write so that the density reply
            // reaches handler.
            managerConnectSendReceiveData()

            // The density query carries a one-byte zero payload, and its CRC16 fills bytes 6 and
            // 7.
            val bytes2 = CrcOperateUtil.getCrc16(byteArrayOf(0))

            BLUETOOTH_PRINT_DENSITY_GET[6] = bytes2[0]
            BLUETOOTH_PRINT_DENSITY_GET[7] = bytes2[1]

            //获取打印浓度
            Apps.connectedThread!!.write(BLUETOOTH_PRINT_DENSITY_GET)
        }

    }

    /**
     * Loads the image at currIndex, adds a view for it and, once the bitmap arrives, turns it into
     * dot rows and recurses with the next index. When currIndex reaches the end of the list, it
     * totals ALL_SEND_NUM instead, so an empty list leaves the total at 0.
     */
    private fun addImagViewByPosition(currIndex: Int) {
        // The image list is parsed again from the intent extra on every call.
        val imgArray = getPreviewImgArray() ?: return
        if (currIndex < imgArray.length()) {
            val current = imgArray.optString(currIndex)
            val item = LayoutInflater.from(getContext())
                .inflate(R.layout.item_file_img, null)
            val llParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            //设置纸张大小
            llParams.width =
                Apps.Screen.getPhoneWidth() - Apps.Screen.dp2px(32.toFloat())
            // The view is sized to the screen width minus 32 dp and to the full screen height,
            // whatever the image's own size.
            llParams.height = Apps.Screen.getPhoneHeight()
            item.layoutParams = llParams
            img_layout.addView(item)

            Glide.with(this).asBitmap().load(current)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        //设置打印纸的宽度
                        var maxRadio: Float = resource.height.toFloat() / resource.width
                        var maxHeight: Int = (mPaperWidth * maxRadio).toInt()
                        var newPic = scaleBitmap(resource, mPaperWidth, maxHeight)
                        //图片黑白化
                        var blackWhiteBitmap = ImageUtils.convertToBlackWhite(newPic!!)
                        //图片抖动二值化
                        var mData = convertGreyImgByFloyd(blackWhiteBitmap!!)
                        //获取点集的集合
                        mPrintDataList!!.addAll(getImageDataArr(mData))


                        (item as ImageView).setImageBitmap(mData)

                        index++
                        addImagViewByPosition(index)
                    }
                })
        } else { //所有的图画绘制完成，计算要发送的数量
            // Each row adds ceil(size / 8) bytes; for example, 500 rows of 384 dots give 500 × 48
            // = 24000. The += relies on ALL_SEND_NUM being 0 on entry.
            for (i in 0 until mPrintDataList!!.size) {
                var yushu = 0;
                if (mPrintDataList!![i].size % 8 == 0) {
                    yushu = mPrintDataList!![i].size / 8;
                } else {
                    yushu = mPrintDataList!![i].size / 8 + 1
                }
                ALL_SEND_NUM += yushu
            }
            var mmWidth = ViewUtils.PX2MM(mPrintDataList!!.size, resources.displayMetrics)
            HHLog.e("TAG", "ALL_SEND_NUM>>>>>>>>>>>>>" + ALL_SEND_NUM)
            HHLog.e("TAG", "mPrintDataList>>>>>>>>>>>>>" + mPrintDataList!!.size)
            HHLog.e(
                "TAG",
                "纸长>>>>>>>>>>>>>" + ViewUtils.PX2MM(mPrintDataList!!.size, resources.displayMetrics)
            )
        }
    }

    /**
     * Returns the JSON array from the "imgArray" extra, or an empty array when the intent has no
     * extras.
     */
    private fun getPreviewImgArray(): JSONArray? {
        val reqExtra = intent.extras
        return if (reqExtra != null) {
            val imgArray = reqExtra.getString("imgArray")
            JSONArray(imgArray)
        } else {
            JSONArray()
        }
    }

    /**
     * Reads the connection state of the A2DP, HEADSET and HEALTH profiles, then requests a profile
     * proxy whose callback only logs the names of connected devices.
     */
    private fun reConnectBluetooth() {
        var type: Int
        var profileState: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.A2DP)
        var profileState2: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEADSET)
        var profileState3: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEALTH)
        if (profileState == BluetoothProfile.STATE_CONNECTED) type = profileState
        else if(profileState2 == BluetoothProfile.STATE_CONNECTED) type = profileState2
        else if(profileState3 == BluetoothProfile.STATE_CONNECTED) type = profileState3
        else type = -1
        Apps.bluetoothAdapter!!.getProfileProxy(this, object : BluetoothProfile.ServiceListener{
            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
                val mDevices: List<BluetoothDevice>? = proxy!!.connectedDevices
                if (mDevices != null && mDevices.size > 0) {
                    for (device in mDevices) {
                        Log.i("W", "device name: " + device.name)
                    }
                } else {
                    Log.i("W", "mDevices is null")
                }
            }

            override fun onServiceDisconnected(profile: Int) {}
        }, type)

    }

    //检查蓝牙
    private fun checkBluetoothConnectStatus(): Boolean {
        // Returns true only when an adapter exists and at least one of the A2DP, HEADSET or HEALTH
        // profiles reports STATE_CONNECTED. With no adapter it shows a message. With Bluetooth off
        // it launches the system enable request and returns false without waiting.
        if (Apps.bluetoothAdapter == null) {
            Apps.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (Apps.bluetoothAdapter == null) {
                Toast.makeText(this, "当前手机设备不支持蓝牙", Toast.LENGTH_SHORT).show()
            } else {
                if (Apps.bluetoothAdapter!!.isEnabled) {
                    var type: Int
                    var profileState: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.A2DP)
                    var profileState2: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEADSET)
                    var profileState3: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEALTH)
                    if (profileState == BluetoothProfile.STATE_CONNECTED) type = profileState
                    else if(profileState2 == BluetoothProfile.STATE_CONNECTED) type = profileState2
                    else if(profileState3 == BluetoothProfile.STATE_CONNECTED) type = profileState3
                    else type = -1

                    if (type!=-1){
                        return true
                    }

                } else {
                    val enableBtIntent =
                        Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivity(enableBtIntent)
                }
            }
        } else {
            var type: Int
            var profileState: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.A2DP)
            var profileState2: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEADSET)
            var profileState3: Int = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEALTH)
            if (profileState == BluetoothProfile.STATE_CONNECTED) type = profileState
            else if(profileState2 == BluetoothProfile.STATE_CONNECTED) type = profileState2
            else if(profileState3 == BluetoothProfile.STATE_CONNECTED) type = profileState3
            else type = -1

            if (type!=-1){
                return true
            }
        }
        return false
    }

    /**
     * Routes the back key through the back button's listener so the same in-progress check
     * applies; only ACTION_DOWN is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {   //按下键盘返回键.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                back.callOnClick()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun initListener() {
        back.setOnClickListener {
            // tvPrint is disabled from sendStartData until the end frame goes out or an error is
            // reported, so this blocks leaving mid-job.
            if (!tvPrint.isEnabled) {
                showToast("内容正在打印中，请打印完成后再返回哦")
                return@setOnClickListener
            }
            finish()
        }
        ivPrint.setOnClickListener {
            if (Apps.connectedThread==null){
                showToast("请连接蓝牙")
                return@setOnClickListener
            }
            // Delegates to tvPrint so that both controls share the same checks.
            tvPrint.callOnClick()
        }
        rlSettings.setOnClickListener {
            if (Apps.connectedThread==null){
                showToast("请连接蓝牙")
                return@setOnClickListener
            }
            showSettings()
        }

        tvPrint.setOnClickListener {
            if (Apps.connectedThread==null){
                showToast("请连接蓝牙")
                return@setOnClickListener
            }
            // ALL_SEND_NUM is counted once every page is loaded; each job counts its copies from 1.
            if (ALL_SEND_NUM == 0) return@setOnClickListener
            printCurrentNum = 1
            getPrinterStatus()
        }

    }

    /**
     * Bridges ConnectedThread callbacks into handler messages 4 (sent), 5 (send error), 6 (frame
     * received) and 7 (receive error), so all protocol handling happens in handler(msg).
     */
    private fun managerConnectSendReceiveData() {
        Apps.connectedThread!!.setOnSendReceiveDataListener(object :
            ConnectedThread.OnSendReceiveDataListener {
            override fun onSendDataSuccess(data: ByteArray) {
                Log.w(
                    TAG, "发送数据成功,长度" + data.size + "->" +
                            MainAct.bytes2HexString(data, data.size)
                )
                //发送数据成功
                var message = Message()
                message.what = 4
                message.obj = data
                handler!!.sendMessage(message)
            }

            override fun onSendDataError(data: ByteArray, errorMsg: String) {
                Log.e(
                    TAG, "发送数据出错,长度" + data.size + "->" +
                            MainAct.bytes2HexString(data, data.size)
                )
                var message = Message()
                message.what = 5
                message.obj = "发送数据出错,长度" + data.size + "->" +
                        MainAct.bytes2HexString(data, data.size)
                handler!!.sendMessage(message)
                //发送数据失败
            }

            override fun onReceiveDataSuccess(buffer: ByteArray) {
                //接收数据成功
                var message = Message()
                message.what = 6
                message.obj = buffer
                handler!!.sendMessage(message)
            }

            override fun onReceiveDataError(errorMsg: String) {
                //接收数据失败
                Log.e(TAG, "接收数据出错：" + errorMsg)
                var message = Message()
                message.what = 7
                message.obj = "接收数据出错：" + errorMsg
                handler!!.sendMessage(message)
            }

        })
    }

    //开始打印
    private fun getPrinterStatus() {
        // Sends the status query, the first step of each copy; its reply, command 18, is handled
        // by getPrinterStatusSuccess.
        var bytes2 = CrcOperateUtil.getCrc16(byteArrayOf(0))
        //检测打印机状态
        BLUETOOTH_PRINTER_STATUS_PRINT[6] = bytes2[0]
        BLUETOOTH_PRINTER_STATUS_PRINT[7] = bytes2[1]
        SEND_TYPE = 4
        Apps.connectedThread!!.write(BLUETOOTH_PRINTER_STATUS_PRINT)
    }

    //发送开始打印
    private fun sendStartData() {
        // Resets the per-copy sending state, then sends the start frame with the total data byte
        // count. The printer's reply 40 starts content sending via receivePrinterMsg.
        log("开始打印  总打印份数：${printNum} 当前份数 ：${printCurrentNum}")
        // Stays disabled, blocking new print requests and leaving the screen, until sendEndData or
        // an error re-enables it.
        tvPrint.isEnabled = false
        SEND_TYPE = 0;
        sendIndex = 0 //每次发送数据计数
        sendRowIndex = -1
        printByteArray.clear()
        if (Apps.connectedThread == null) {
            Log.e(TAG, "sendData:string -->connectedThread == null")
            return
        }

        // The count is split into four big-endian bytes by cutting its hex string into two-digit
        // groups. Example: 24000 is "5dc0", above 0xFF, so threeValue is 0x5D and fourValue is
        // 0xC0 (held as a negative byte), and the upper two bytes stay 0.
        val value = Integer.toHexString(ALL_SEND_NUM)

        var fourValue: Byte = 0
        var threeValue: Byte = 0
        var twoValue: Byte = 0
        var oneValue: Byte = 0
        // Above 0xffffff the first byte takes all leading hex digits, and toByte keeps only their
        // low 8 bits.
        if (ALL_SEND_NUM > 0xffffff) {
            oneValue =
                Integer.parseInt(value.substring(0, value.length - 6), 16).toByte()
            twoValue = Integer.parseInt(
                value.substring(value.length - 6, value.length - 4),
                16
            ).toByte()
            threeValue =
                Integer.parseInt(
                    value.substring(value.length - 4, value.length - 2),
                    16
                ).toByte()
            fourValue = Integer.parseInt(
                value.substring(
                    value.length - 2,
                    value.length
                ), 16
            ).toByte()
        } else if (ALL_SEND_NUM > 0xffff) {
            twoValue =
                Integer.parseInt(value.substring(0, value.length - 4), 16).toByte()
            threeValue =
                Integer.parseInt(value.substring(value.length - 4, value.length - 2), 16)
                    .toByte()
            fourValue = Integer.parseInt(
                value.substring(
                    value.length - 2,
                    value.length
                ), 16
            ).toByte()
        } else if (ALL_SEND_NUM > 0xFF) {
            threeValue =
                Integer.parseInt(value.substring(0, value.length - 2), 16).toByte()
            fourValue = Integer.parseInt(
                value.substring(
                    value.length - 2,
                    value.length
                ), 16
            ).toByte()
        } else {
            fourValue = Integer.parseInt(value, 16).toByte()
        }

        BLUETOOTH_INSTRUCTION_START_PRINT[5] = oneValue  //数据指令的第5~8字节用于指示最终发送的数据量
        BLUETOOTH_INSTRUCTION_START_PRINT[6] = twoValue
        BLUETOOTH_INSTRUCTION_START_PRINT[7] = threeValue
        BLUETOOTH_INSTRUCTION_START_PRINT[8] = fourValue

        // The CRC covers only the four count bytes, not the command header.
        val bytes2 =
            CrcOperateUtil.getCrc16(byteArrayOf(oneValue, twoValue, threeValue, fourValue))
        BLUETOOTH_INSTRUCTION_START_PRINT[9] = bytes2[0]
        BLUETOOTH_INSTRUCTION_START_PRINT[10] = bytes2[1]

        //发送打印开始指令
        Apps.connectedThread!!.write(BLUETOOTH_INSTRUCTION_START_PRINT)
    }

    //发送结束指令
    fun sendEndData() {
        // Re-enabled before the write, so the user can act again while the end frame is still in
        // flight.
        tvPrint.isEnabled = true
        if (Apps.connectedThread == null) {
            Log.e(TAG, "sendData:string -->connectedThread == null")
            return
        }
        //发送结束指令
        var bytes2 = CrcOperateUtil.getCrc16(byteArrayOf(0))
        BLUETOOTH_INSTRUCTION_END_PRINT[6] = bytes2[0]
        BLUETOOTH_INSTRUCTION_END_PRINT[7] = bytes2[1]
        Apps.connectedThread!!.write(BLUETOOTH_INSTRUCTION_END_PRINT)
    }

    //单行数据发送
    private fun sendContentData() {
        //获取点阵数据 每一行发送一个集合
        log("正在打印  总打印份数：${printNum} 当前份数 ：${printCurrentNum}")
        // -1 means the job was stopped by an error or has finished, so calls still scheduled from
        // handler do nothing.
        if (SEND_TYPE == -1) {
            return
        }
        // A new row is built only once every chunk of the previous row has been written. The first
        // call qualifies because sendIndex is 0 and the list is empty.
        if (sendIndex > printByteArray.size - 1) {
            // After all chunks of the last row are sent, the end frame goes out instead of another
            // row.
            if (sendRowIndex >= mPrintDataList!!.size - 1) {
                if (SEND_TYPE == 1) {//打印数据发送完成 发送结束指令
                    sendEndData()
                    SEND_TYPE = -1
                    return
                }
            }
            sendIndex = 0
            printByteArray.clear()
            ++sendRowIndex   //行值累加
            var yanzhang = 8
            var yushu = 0;
            // yushu is the data byte count of the row: 48 for a 384-dot row, 72 for a 576-dot row.
            if (mPrintDataList!![sendRowIndex].size % 8 == 0) {
                yushu =
                    mPrintDataList!![sendRowIndex].size / yanzhang
            } else {
                yushu =
                    mPrintDataList!![sendRowIndex].size / yanzhang + 1  //当前数据点阵长度加上打印图片包协议内容 包结构： 字节头、点数据、字节尾
            }


            // The row byte equals the row index while it is below 128. After that it is
            // (sendRowIndex - 128) % 127, so row 130 is sent as 2 and row 255 as 0.
            var rowValue: Byte = 0
            if (sendRowIndex < 128) {
                rowValue = Integer.parseInt(Integer.toHexString(sendRowIndex), 16).toByte()
            } else {
                rowValue =
                    Integer.parseInt(Integer.toHexString((sendRowIndex - 128) % 127), 16).toByte()
            }
            var yushuLengthValue: Byte = 0
            if (yushu > 0xff) {  //数据值超出一个字节可以存储的范围
                val yushuLengthStr = Integer.toHexString(yushu)
                yushuLengthValue =
                    java.lang.Byte.parseByte(yushuLengthStr.substring(0, yushuLengthStr.length - 2))
            }
            val yushuLengthStr = Integer.toHexString(yushu)
            // Frame header: 2, the content command 41, the row byte, a high length byte and the
            // low length byte taken from the last two hex digits of yushu. For example, 48 is
            // "30", giving 0x30.
            var yushuStart = byteArrayOf(
                2, 41, rowValue, yushuLengthValue, Integer.parseInt(
                    yushuLengthStr.substring(
                        yushuLengthStr.length - 2,
                        yushuLengthStr.length
                    ), 16
                ).toByte()
            )
            var bytes: ByteArray = ByteArray(yushu)
            for (j in 0..(yushu - 1)) {
                // Each output byte packs 8 consecutive dots, with the first dot in the most
                // significant bit; a dot followed by seven blanks gives "10000000", which is 0x80.
                var sb = StringBuffer("00000000")
                for (i in 0..7) {
                    if (mPrintDataList!![sendRowIndex][j * 8 + i] == Color.WHITE) { // 点集中白色对应原图的黑点，标记为1
                        sb.replace(i, i + 1, "1")
                    } else { // 其余像素点标记为0
                        sb.replace(i, i + 1, "0")
                    }
                }
                val bite = sb.toString()

                var itemHex = Integer.toHexString(Integer.parseInt(bite, 2))
                var itemByte = Integer.parseInt(itemHex, 16).toByte()

                bytes[j] = itemByte


            }
            // The full frame is the header, the data bytes, the CRC16 of the data bytes only, and
            // a trailing 3.
            val bytes2 = CrcOperateUtil.getCrc16(bytes)
            var bytes3 = CrcOperateUtil.concatAll(bytes, bytes2)
            var bytes4 = CrcOperateUtil.concatAll(yushuStart, bytes3)
            var bytesEnd = byteArrayOf(3)
            var bytesAll = CrcOperateUtil.concatAll(bytes4, bytesEnd)


            //按每包20字节拆分
            var sendCount =
                if (bytesAll.size % 20 == 0) bytesAll.size / 20 else bytesAll.size / 20 + 1
            // Example: a 48-byte row with a 2-byte CRC makes 5 + 48 + 2 + 1 = 56 bytes, so
            // sendCount is 3 and the chunks are 20, 20 and 16 bytes. The last chunk is full only
            // when the size divides by 20.
            for (i in 0..(sendCount - 1)) {
                if (i < sendCount - 1) {
                    var item = ByteArray(20)
                    for (b in 0..(item.size - 1)) {
                        item[b] = bytesAll[i * 20 + b]
                    }
                    printByteArray.add(item)
                } else {
                    if (bytesAll.size % 20 == 0) {
                        var item = ByteArray(20)
                        for (b in 0..(item.size - 1)) {
                            item[b] = bytesAll[i * 20 + b]
                        }
                        printByteArray.add(item)
                    } else {
                        var item = ByteArray(bytesAll.size % 20)
                        for (b in 0..(item.size - 1)) {
                            item[b] = bytesAll[i * 20 + b]
                        }
                        printByteArray.add(item)
                    }
                }
            }
        }

        // Writes one chunk per call. The next call comes from the send-success message in handler
        // after a 2 or 8 ms delay, so each write waits for the previous write's confirmation.
        if (sendRowIndex < mPrintDataList!!.size) {

            log("打印数据imageData.size：${mPrintDataList!!.size}  sendRowIndex :${sendRowIndex} sendIndex : ${sendIndex}")

            Apps.connectedThread!!.write(printByteArray[sendIndex])
            sendIndex++
        }
    }

    /**
     * The dialog is created once and reused; setPrinType after show presets it to the current
     * printDensity.
     */
    private fun showSettings() {
        if (dialog == null) {
            dialog =
                PrintSettingsDialog(this, object : PrintSettingsDialog.OnClick {
                    override fun click(view: View?, num: Int, density: Int, densityTitle: String) {
                        when (view!!.id) {

                            // Confirming updates the copy count and density labels and sends the
                            // density frame at once. The printer's reply 26 goes through
                            // receivePrinterMsg, which acts only on error codes.
                            R.id.text_confirm -> {
                                if (Apps.connectedThread == null) {
                                    showToast("请连接蓝牙")
                                    return
                                }
                                printNum = num
                                printDensity = density
                                tvNum.text = printNum.toString()
                                tvConcentration.text = densityTitle
                                // printDensity.toByte() keeps only the low 8 bits. The levels 0 to 2
                                // used here fit.
                                var data: ByteArray = byteArrayOf(printDensity.toByte())
                                var byTest = CrcOperateUtil.getCrc16(data)

                                BLUETOOTH_PRINT_DENSITY_PRINT[5] = data[0]
                                BLUETOOTH_PRINT_DENSITY_PRINT[6] = byTest[0]
                                BLUETOOTH_PRINT_DENSITY_PRINT[7] = byTest[1]

                                SEND_TYPE = 3
                                Apps.connectedThread!!.write(
                                    BLUETOOTH_PRINT_DENSITY_PRINT
                                )


                            }
                        }
                    }

                })
        }
        dialog!!.show()
        dialog!!.setPrinType(printDensity)
    }

    //解析文件名称
    private fun parseName(url: String): String {
        // Example: "a/b/pic.png" gives "pic.png". Without any "/", lastIndexOf is -1 and the whole
        // string is returned. A string ending in "/" gives an empty name, so the current time in
        // milliseconds is used instead.
        val start = url.lastIndexOf("/")
        val name = url.substring(start + 1)
        if (TextUtils.isEmpty(name)) {
            return System.currentTimeMillis().toString()
        }
        return name
    }

    //解析文件类型
    private fun parseFormat(parseName: String): String {
        // "pic.png" gives "png"; without a dot, lastIndexOf is -1 and the whole name comes back.
        val start = parseName.lastIndexOf(".")
        return parseName.substring(start + 1)
    }


    //图片Floyd抖动二值化
    private fun convertGreyImgByFloyd(img: Bitmap): Bitmap {
        // Gray is taken from the red channel. Each pixel becomes white at 128 or more and black
        // below, and its error is passed 3/8 to the right, 3/8 down and 1/4 down-right.
        val width = img.width // 获取位图的宽
        val height = img.height // 获取位图的高
        val pixels = IntArray(width * height) // 通过位图的大小创建像素点数组

        img.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(width * height)
        for (i in 0 until height) {
            for (j in 0 until width) {
                val grey = pixels[width * i + j]

                var red = grey and 0x00FF0000 shr 16
                gray[width * i + j] = red
            }
        }
        var e = 0
        for (i in 0 until height) {
            for (j in 0 until width) { // 二值化
                var g = gray[width * i + j]
                if (g >= 128) {
                    // Example: gray 200 becomes white with error -55. The right and lower
                    // neighbours each get 3 × -55 / 8 = -20, since integer division truncates, and
                    // the diagonal gets -55 / 4 = -13.
                    pixels[width * i + j] = 0xffffffff.toInt()
                    e = g - 255
                } else {
                    pixels[width * i + j] = -0x1000000
                    e = g - 0
                }
                if (j < width - 1 && i < height - 1) {  //右边及下方像素处理
                    gray[width * i + j + 1] += 3 * e / 8
                    gray[width * (i + 1) + j] += 3 * e / 8
                    gray[width * (i + 1) + j + 1] += e / 4
                } else if (j == width - 1 && i < height - 1) {   //最右列像素处理
                    gray[width * (i + 1) + j] += 3 * e / 8
                } else if (j < width - 1 && i == height - 1) {  //最后一行像素处理
                    gray[width * i + j + 1] += e / 4
                }
            }
        }

        // RGB_565 holds the result because only pure black and pure white are written.
        val bmpGrey = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)
        bmpGrey.setPixels(pixels, 0, width, 0, 0, width, height)

        log("点阵数据长度" + " : " + pixels.size)

        return bmpGrey

    }

    //根据每行点阵数据数据格式，处理数据变成数组
    private fun getImageDataArr(img: Bitmap): ArrayList<IntArray> {
        // Repeats the thresholding and diffusion of convertGreyImgByFloyd, but returns one
        // IntArray per row with inverted colours. A dark pixel is stored as 0xffffffff
        // (Color.WHITE), meaning a dot to print, and a light pixel as opaque black. Given the
        // output of convertGreyImgByFloyd, every red value is 0 or 255, so each error is 0 and the
        // pass is a plain threshold.
        val list = ArrayList<IntArray>()
        val width = img.width // 获取位图的宽
        val height = img.height // 获取位图的高
        val pixels = IntArray(width * height) // 通过位图的大小创建像素点数组

        img.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(width * height)
        for (i in 0 until height) {
            for (j in 0 until width) {
                val grey = pixels[width * i + j]
                var red = grey and 0x00FF0000 shr 16

                gray[width * i + j] = red
            }
        }
        var e = 0

        for (i in 0 until height) {
            val itemArr = IntArray(width)
            for (j in 0 until width) { // 二值化
                var g = gray[width * i + j]
                if (g >= 128) {
                    pixels[width * i + j] = 0xffffffff.toInt()
                    itemArr[j] = 0xff000000.toInt()
                    e = g - 255
                } else {
                    pixels[width * i + j] = -0x1000000
                    itemArr[j] = 0xffffffff.toInt()
                    e = g - 0
                }
                if (j < width - 1 && i < height - 1) {  //右边及下方像素处理
                    gray[width * i + j + 1] += 3 * e / 8
                    gray[width * (i + 1) + j] += 3 * e / 8
                    gray[width * (i + 1) + j + 1] += e / 4
                } else if (j == width - 1 && i < height - 1) {   //最右列像素处理
                    gray[width * (i + 1) + j] += 3 * e / 8
                } else if (j < width - 1 && i == height - 1) {  //最后一行像素处理
                    gray[width * i + j + 1] += e / 4
                }
            }

            list.add(itemArr)
        }
        return list
    }

    /**
     * 缩放图片
     *
     * @param origin    原图
     * @param newWidth  缩放后宽度
     * @param newHeight 缩放后高度
     * @return 缩放后的图片
     */
    private fun scaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        // Returns null for null input. Otherwise it scales by separate x and y factors with
        // filtering; for example, 1000 by 1500 to 384 by 576 uses 0.384 on both axes.
        if (origin == null) {
            return null
        }
        val height = origin.height
        val width = origin.width
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true)
    }

    //上传图片
    private fun uploadPic(imgPath: String) {
        // Uploads the file as form field "file". The reply arrives in handler as
        // Config.UPLOAD_CODE, which on code 200 continues with savePrintRecordAction.
        HttpUtil.getInstance().postImageOneNoProgress(
            Config.UPLOAD_IMAGE_URL,
            imgPath,
            Config.UPLOAD_CODE, handler, "file"
        )
    }

    private fun savePrintRecordAction(imgUrl: String) {
        // Builds the print record from the stored token and uid, with the uploaded image URL as
        // content. The reply comes back as Config.PRINT_SAVE_CODE, which handler ignores.
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("type", "5")
        jsonObject.put("status", "2")
        jsonObject.put("content", imgUrl)

        HttpUtil.getInstance().postJson(
            Config.PRINT_SAVE_URL,
            jsonObject.toString(), Config.PRINT_SAVE_CODE, "", handler
        )
    }
}
