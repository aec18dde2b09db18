/*
 * Previews one picture and prints it on a Bluetooth printer through Apps.connectedThread. initData
 * scales the picture to the printer width, dithers it to black and white and stores one pixel row
 * per IntArray in imageData. The listener from managerConnectSendReceiveData turns send and
 * receive callbacks into Messages that handler(msg) dispatches. A print runs as a chain: a status
 * request, then a start frame carrying the total dot-byte count, then one frame per row sent in
 * 20-byte chunks paced by write acknowledgements, then an end frame. Each end reply either
 * schedules the next copy after 5 s or, after the last copy, uploads the picture and saves a print
 * record. The enabled state of tvPrint acts as the busy flag that the back handling checks, and
 * SEND_TYPE decides whether write acknowledgements drive the row stream.
 */
package com.wt.smallprint.activity

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import cn.bingoogolapple.photopicker.widget.BGAImageView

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
import com.wt.weiutils.weight.BoldTextView
import com.wt.weiutils.weight.MediumTextView

import java.util.ArrayList

import org.json.JSONException
import org.json.JSONObject

class PrintPreViewActivity : ProActivity() {

    /**
     * Frame templates share one layout: 0x02, a command byte, bytes 3-4 giving the payload length
     * (1 or 4 here), the payload from byte 5, and the CRC in the two bytes after the payload. The
     * arrays are patched in place with fresh payload and CRC bytes before every write.
     */
    val BLUETOOTH_PRINTER_STATUS_PRINT = byteArrayOf(0x02,0x11,0x00,0x00,0x01,0x00,0x00,0x00,0x00)//打印机状态
    val BLUETOOTH_PRINTER_POWER = byteArrayOf(0x02,0x13,0x00,0x00,0x01,0x00,0x00,0x00,0x00)//打印机电量
    val BLUETOOTH_INSTRUCTION_START_PRINT = byteArrayOf(0x02,0x28,0x00,0x00,0x04,0x00,0x00,0x00,0x00,0x00,0x00,0x03)//开始打印指令
    val BLUETOOTH_INSTRUCTION_END_PRINT = byteArrayOf(0x02,0x2a,0x00,0x00,0x01,0x00,0x00,0x00,0x03)//结束打印
    val BLUETOOTH_PRINT_DENSITY_GET = byteArrayOf(0x02,0x1b,0x00,0x00,0x01,0x00,0x00,0x00,0x03)//获取打印浓度
    val BLUETOOTH_PRINT_DENSITY_PRINT = byteArrayOf(0x02,0x1a,0x00,0x00,0x01,0x00,0x00,0x00,0x3f)//打印浓度
    var dialog:PrintSettingsDialog? = null
    private var mPrintImgPath = ""
    /**
     * Copy being printed, counted from 1. It is raised after each end reply until it reaches
     * printNum.
     */
    var printCurrentNum = 1//打印机当前打印的第几份
    var printNum = 1//总打印份数
    /**
     * Density level as last set in the dialog or reported by a 0x1c reply. It is sent as the
     * one-byte payload of the density frame.
     */
    var printDensity = 0//浓度
    var myPagerAdapter:MyPagerAdapter? =null
    /**
     * Total dot bytes over all rows, summed once the picture loads. It is encoded into the start
     * frame.
     */
    var ALL_SEND_NUM = 0
    /**
     * Send phase: 0 after the start frame, 1 while rows stream, 3 after a density write, 4 after a
     * status request, and -1 once streaming stops. Only the values 1 and -1 change behaviour.
     */
    var SEND_TYPE = 0
    /**
     * Index in printByteArray of the next chunk to write. It equals printByteArray.size once the
     * row's last chunk has gone.
     */
    var sendIndex = 0
    /**
     * One IntArray per pixel row, with width entries each. A -1 entry becomes a 1 bit in the row
     * frame.
     */
    var imageData = arrayListOf<IntArray>()
    /**
     * Row whose chunks are in printByteArray. It starts at -1, so the first increment selects row
     * 0.
     */
    var sendRowIndex = -1
    /**
     * 20-byte chunks of the current row frame, rebuilt whenever the row advances.
     */
    var printByteArray:ArrayList<ByteArray> = arrayListOf<ByteArray>()
    override fun setContentView(): Int {
        return R.layout.activity_print_preview
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Dispatches by what. Codes 4-7 come from the connection listener, and UPLOAD_CODE and
     * PRINT_SAVE_CODE come from HttpUtil replies.
     */
    override fun handler(msg: Message) {
        when(msg.what){
            Config.UPLOAD_CODE->{
                // Reply text that cannot be parsed becomes an empty object, so optInt gives 0 and
                // nothing is saved.
                val json = try { JSONObject(msg.obj as String) } catch (e: JSONException) { JSONObject() }
                if (json.optInt("code") == 200) {
                    val data = json.optJSONObject("data") ?: return
                    val id = data.optString("id")
                    val imgUrl = data.optString("url")
                    savePrintRecordAction(imgUrl)
                }
            }
            Config.PRINT_SAVE_CODE->{}
            // A failed write re-enables tvPrint. Nothing further is written here, so the chain
            // stops.
            5->{
                findViewById<TextView>(R.id.tvPrint).isEnabled = true
                log("发送失败SEND_TYPE : $SEND_TYPE")
            }
            4->{//发送成功
                log("发送成功SEND_TYPE : $SEND_TYPE")
                // Only the row stream advances on write acknowledgements. Start, status and
                // density frames advance on the printer's reply instead.
                if(SEND_TYPE == 1){
                    val bytes = msg.obj as ByteArray
                    // sendIndex already points past the chunk just written. So the 8 ms pause
                    // follows a row's final chunk, and other chunks follow after 2 ms.
                    if(sendIndex == printByteArray.size){
                        Handler().postDelayed(object :Runnable{
                            override fun run() {
                                sendContentData()
                            }
                        },8)
                    }else{
                        Handler().postDelayed(object :Runnable{
                            override fun run() {
                                sendContentData()
                            }
                        },2)
                    }
                }
            }
            7->{findViewById<TextView>(R.id.tvPrint).isEnabled = true}
            6->{//接收成功
                val bytes = msg.obj as ByteArray
                // bytes[1] is the reply's command. Status (0x11), density-get (0x1b) and power
                // (0x13) requests are answered as 0x12, 0x1c and 0x14. Start, content, end and
                // density-set replies carry the request's own code.
                val cmd = bytes[1].toString().toInt()
                when(cmd){
                    0x28->{
                        log("发送打印开始成功响应")
                        SEND_TYPE = 1
                        receivePrinterMsg(bytes)
                    }
                    0x29->{
                        log("发送打印内容成功响应")
                        receivePrinterMsg(bytes)
                    }
                    0x2a->{
                        log("发送打印结束成功响应 打印份数：${printNum}当前份数 ：${printCurrentNum}")
                        // When copies remain, the code waits 5000 ms, counts the next copy and
                        // restarts from a status request, which resends the start frame and every
                        // row. Example: with printNum 3, end replies arrive for copies 1, 2 and 3,
                        // and only the third uploads.
                        if(printCurrentNum<printNum){
                            Handler().postDelayed(object :Runnable{
                                override fun run() {
                                    printCurrentNum++
                                    getPrinterStatus()  //获取打印机状态
                                }
                            },5000)
                        }else{
                            // The upload happens once per job, after the final copy. Its
                            // UPLOAD_CODE reply then triggers savePrintRecordAction.
                            uploadPic(mPrintImgPath)
                        }
                    }
                    0x1a->{
                        log("设置打印浓度成功响应")
                        receivePrinterMsg(bytes)
                    }
                    0x1c->{
                        log("获取打印浓度成功响应")
                        // Payload byte 5 is the density level 0, 1 or 2. Other values update
                        // printDensity but leave the label unchanged.
                        printDensity = bytes[5].toString().toInt()
                        when(bytes[5].toString().toInt() ){
                            0->{findViewById<MediumTextView>(R.id.tvConcentration).setText("淡")}
                            1->{findViewById<MediumTextView>(R.id.tvConcentration).setText("适中")}
                            2->{findViewById<MediumTextView>(R.id.tvConcentration).setText("浓")}
                        }
                    }
                    0x12->{
                        log("获取打印机状态")
                        getPrinterStatusSuccess(bytes)
                    }
                    0x14->{log("获取打印机电量")}
                    else->{}
                }
            }
        }
    }

    /**
     * 处理打印机状态响应
     */
    private fun getPrinterStatusSuccess(bytes: ByteArray) {
        // 状态按无符号字节读取，0x80 才能匹配
        var state = bytes[5].toInt() and 0xFF
        // Only an idle status (0x00) starts a copy. 0x14, 0x20 and unlisted values do nothing and
        // leave tvPrint as it was.
        when(state){
            0x00->{//空闲
                sendStartData()
            }
            0x10->{showToast("打印机未合盖，请合盖后重试")}
            0x14->{}
            0x20->{}
            0x80->{showToast("打印机缺纸，请添加后再打印")}
        }
    }

    /**
     * Reads the status byte of start, content and density replies. Codes 1-7 set SEND_TYPE to -1,
     * which stops sendContentData, and enable printing again. Only a 0x28 reply with status 0
     * starts the row stream.
     */
    private fun receivePrinterMsg(bytes: ByteArray ){
        var state = bytes[5].toString().toInt()
        when(state){
            0x00->{//空闲
                // Status 0 on a content (0x29) or density (0x1a) reply changes nothing here. Rows
                // keep flowing through the write acknowledgements.
                val cmd = bytes[1].toString().toInt()
                when(cmd){
                    0x28->{
                        SEND_TYPE = 1
                        sendContentData()
                    }
                }
            }
            0x01->{
                SEND_TYPE = -1
                showToast("连接超时，请重试")
            }
            0x02->{
                SEND_TYPE = -1
                showToast("数据长度错误，请重试")
            }
            0x03->{
                SEND_TYPE = -1
                showToast("CRC验证失败，请重试")
            }
            0x04->{
                SEND_TYPE = -1
                showToast("格式错误，请重试")
            }
            0x05->{
                SEND_TYPE = -1
                showToast("数据长度过大，请重试")
            }
            0x06->{
                SEND_TYPE = -1
                showToast("固件更新错误，请重试")
            }
            0x07->{
                SEND_TYPE = -1
                showToast("其他错误，请重试")
            }
        }
        if (state in 0x01..0x07) findViewById<TextView>(R.id.tvPrint).isEnabled = true
    }


    override fun initView() {
        hideToolbar()
        findViewById<BoldTextView>(R.id.tvTitle).text = "打印"
    }

    /**
     * Loads the path passed as compressPath asynchronously, so imageData and ALL_SEND_NUM are
     * ready only after onResourceReady. The density query below is sent right away.
     */
    override fun initData() {
        mPrintImgPath = intent.getStringExtra("compressPath")!!
        Glide.with(this).asBitmap().load(mPrintImgPath).into(object : SimpleTarget<Bitmap>(){
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // Width is 576 dots when Apps.BLUETOOTH_DPI is 1, else 384, and the height keeps
                // the aspect ratio. Example: a 1000x1500 picture at 384 wide becomes 384x576.
                var srcWidth = if (Apps.BLUETOOTH_DPI==1) 576 else 384
                var srcHeight = (srcWidth*(resource.height/resource.width.toFloat())).toInt()
                val bm = scaleBitmap(resource,srcWidth,srcHeight)
                // bm is non-null here, because scaleBitmap returns null only for a null origin.
                val bw = ImageUtils.convertToBlackWhite(bm!!)
                val bfp = convertGreyImgByFloyd(bw!!)
                // getImageDataArr reads the dithered bitmap into the per-row arrays used for the
                // row frames.
                imageData = getImageDataArr(bfp)
                // The preview shows the original picture, not the dithered one.
                findViewById<BGAImageView>(R.id.ivPreView).setImageBitmap(resource)
                // Each row needs ceil(width/8) bytes. At 384 wide that is 48 per row, so 576 rows
                // add 27648 to ALL_SEND_NUM.
                for(i in 0 until imageData.size){
                    val sendRowLength =imageData[i].size
                    val sendNum = if(sendRowLength%8==0){
                        (sendRowLength/8)
                    }else{
                        (sendRowLength/8)+1
                    }
                    ALL_SEND_NUM += sendNum
                }

                ViewUtils.PX2MM(imageData.size,resources.displayMetrics)

                HHLog.e("TAG", "ALL_SEND_NUM>>>>>>>>>>>>>${ALL_SEND_NUM}")
                HHLog.e("TAG", "imageData>>>>>>>>>>>>>${imageData.size}")
            }
        })
        // The listener is installed before the density query, so the 0x1c reply reaches handler
        // and sets the density label.
        if (Apps.connectedThread != null) {
            managerConnectSendReceiveData()
            // Frames with a one-byte payload send a zero payload here, and the CRC covers only
            // that payload byte.
            val crc16 = CrcOperateUtil.getCrc16(byteArrayOf(0x00))
            BLUETOOTH_PRINT_DENSITY_GET[6] = crc16[0]
            BLUETOOTH_PRINT_DENSITY_GET[7] = crc16[1]
            Apps.connectedThread!!.write(BLUETOOTH_PRINT_DENSITY_GET)
        }
    }

    /**
     * 蓝牙重连
     */
    private fun reConnectBluetooth( ) {
        // Sets status to STATE_CONNECTED when a headset, A2DP or health profile is connected, else
        // -1. It passes status to getProfileProxy as the profile argument and logs the name of
        // each device the proxy lists as connected.
        val headset = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEADSET)//耳机
        val a2dp = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.A2DP)//音响
        val health = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEALTH)
        var status = -1
        if(headset == BluetoothAdapter.STATE_CONNECTED){
            status = headset
        }else if(a2dp == BluetoothAdapter.STATE_CONNECTED){
            status = a2dp
        }else if(health == BluetoothAdapter.STATE_CONNECTED){
            status = health
        }
        Apps.bluetoothAdapter!!.getProfileProxy(this,
            object : BluetoothProfile.ServiceListener {
                override fun onServiceConnected(
                    profile: Int,
                    proxy: BluetoothProfile?
                ) {
                    val mDevices = proxy!!.connectedDevices//获取连接的蓝牙设备集合
                    if (mDevices != null && mDevices.size > 0) {
                        val iterator: Iterator<BluetoothDevice> = mDevices.iterator()
                        while (iterator.hasNext()) {
                            val next: BluetoothDevice = iterator.next()
                            Log.i("W", "device name: " + next.name)
                        }
                    } else {
                        Log.i("W", "mDevices is null")
                    }
                }

                override fun onServiceDisconnected(profile: Int) {}
            },
            status
        )
    }


    /**
     * Returns true only when an adapter exists and at least one of the headset, A2DP or health
     * profiles is connected. When the adapter is first fetched here, a missing adapter shows a
     * toast and a disabled one starts the enable request, and both return false. An adapter that
     * was already stored skips the enabled check.
     */
    private fun checkBluetoothConnectStatus():Boolean{
        if(Apps.bluetoothAdapter == null){
            Apps.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if(Apps.bluetoothAdapter == null){
                Toast.makeText(this,"当前手机设备不支持蓝牙",Toast.LENGTH_SHORT).show()
            }else{
                if (!Apps.bluetoothAdapter!!.isEnabled) {
                    val bluetoothIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    startActivity(bluetoothIntent)
                }else{

                    val headset = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEADSET)//耳机
                    val a2dp = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.A2DP)//音响
                    val health = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEALTH)
                    var status = -1
                    if(headset == BluetoothAdapter.STATE_CONNECTED){
                        status = headset
                    }else if(a2dp == BluetoothAdapter.STATE_CONNECTED){
                        status = a2dp
                    }else if(health == BluetoothAdapter.STATE_CONNECTED){
                        status = health
                    }

                    if (status != -1 ) {
                        return true //手机连接上了蓝牙设备
                    }
                }

            }

        }else{

            val headset = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEADSET)//耳机
            val a2dp = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.A2DP)//音响
            val health = Apps.bluetoothAdapter!!.getProfileConnectionState(BluetoothProfile.HEALTH)
            var status = -1
            if(headset == BluetoothAdapter.STATE_CONNECTED){
                status = headset
            }else if(a2dp == BluetoothAdapter.STATE_CONNECTED){
                status = a2dp
            }else if(health == BluetoothAdapter.STATE_CONNECTED){
                status = health
            }
            if (status != -1) {
                return true //手机连接上了蓝牙设备
            }

        }
        return false
    }
    /**
     * tvPrint's enabled state is the busy flag. sendStartData clears it, and the end frame, write
     * failures, receive failures and printer error replies set it again, so the back button
     * refuses to close mid-print.
     */
    override fun initListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(findViewById<TextView>(R.id.tvPrint).isEnabled){
                    finish()
                }else{
                    showToast("内容正在打印中，请打印完成后再返回哦")
                }
            }
        })
        // ivPrint forwards to tvPrint's click, which repeats the connection check and starts the
        // job.
        findViewById<ImageView>(R.id.ivPrint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (Apps.connectedThread == null) {
                    showToast("请连接蓝牙")
                    return
                }
                findViewById<TextView>(R.id.tvPrint).callOnClick()
            }
        })
        findViewById<RelativeLayout>(R.id.rlSettings).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (Apps.connectedThread == null) {
                    showToast("请连接蓝牙")
                    return
                }
                showSettings()
            }
        })
        findViewById<TextView>(R.id.tvPrint).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (Apps.connectedThread == null) {
                    showToast("请连接蓝牙")
                    return
                }
                // Nothing to send until the picture is loaded; each job counts its copies from 1.
                if (ALL_SEND_NUM == 0) return
                printCurrentNum = 1
                getPrinterStatus()  //获取打印机状态
            }
        })
    }


    /**
     * 管理连接和发送数据
     */
    private fun managerConnectSendReceiveData() {
        // Installs the listener on the shared connection and turns each callback into a Message
        // for handler(msg). Code 4 is a write success carrying the written bytes, 5 a write
        // failure, 6 received bytes and 7 a receive failure.
        Apps.connectedThread!!.setOnSendReceiveDataListener(object :
            ConnectedThread.OnSendReceiveDataListener {
            override fun onSendDataSuccess(data: ByteArray) {
                Log.w(
                    getTAG(),
                    "发送数据成功,长度" + data.size + "->" + MainAct.bytes2HexString(
                        data,
                        data.size
                    )
                )
                val msg = Message()
                msg.what = 4
                msg.obj = data
                handler!!.sendMessage(msg)
            }

            override fun onSendDataError(data: ByteArray, errorMsg: String) {
                Log.e(
                    getTAG(),
                    "发送数据出错,长度" + data.size + "->" + MainAct.bytes2HexString(
                        data,
                        data.size
                    )
                )
                val msg = Message()
                msg.what = 5
                msg.obj = "发送数据出错,长度" + data.size + "->" + MainAct.bytes2HexString(
                    data,
                    data.size
                )
                handler!!.sendMessage(msg)
            }

            override fun onReceiveDataSuccess(buffer: ByteArray) {
                val msg = Message()
                msg.what = 6
                msg.obj = buffer
                handler!!.sendMessage(msg)
            }

            override fun onReceiveDataError(errorMsg: String) {
                Log.e(getTAG(), "接收数据出错：$errorMsg")
                val msg = Message()
                msg.what = 7
                msg.obj = "接收数据出错：$errorMsg"
                handler!!.sendMessage(msg)
            }
        })
    }

    /**
     * 获取打印机状态
     */
    private fun getPrinterStatus() {
        // Every copy starts here. The 0x12 reply goes to getPrinterStatusSuccess, which sends the
        // start frame only if the printer is idle.
        val crc16 = CrcOperateUtil.getCrc16(byteArrayOf(0x00))
        BLUETOOTH_PRINTER_STATUS_PRINT[6] = crc16[0]
        BLUETOOTH_PRINTER_STATUS_PRINT[7] = crc16[1]
        SEND_TYPE = 4
        Apps.connectedThread!!.write(BLUETOOTH_PRINTER_STATUS_PRINT) //写入数据
    }


    /**
     * Resets the row stream so each copy starts at row 0 with an empty chunk list, and disables
     * tvPrint for the job.
     */
    private  fun sendStartData(){
        log("开始打印  总打印份数：${printNum} 当前份数 ：${printCurrentNum}")
        findViewById<TextView>(R.id.tvPrint).isEnabled = false
        SEND_TYPE = 0
        sendIndex = 0
        sendRowIndex = -1
        printByteArray.clear()

        if (Apps.connectedThread == null) {
            Log.e(getTAG(), "sendData:string -->connectedThread == null")
            return
        }
        // Splits ALL_SEND_NUM into four big-endian bytes b1-b4 through its hex text. Example:
        // 28800 is 7080 in hex, takes the >0xFF branch and gives b3 0x70 and b4 0x80, with b1 and
        // b2 left at 0.
        val hex1 = Integer.toHexString(ALL_SEND_NUM)
        var hex2:String
        var hex3:String
        var hex4:String
        var hex5:String
        var b1: Byte = 0
        var b2: Byte = 0
        var b3: Byte = 0
        var b4: Byte = 0
        if(ALL_SEND_NUM>0xFFFFFF){
            hex2 = hex1.substring(0,hex1.length-6)
            b1 = hex2.toInt(16).toByte()
            hex3 = hex1.substring(hex1.length-6,hex1.length-4)
            b2 = hex3.toInt(16).toByte()
            hex4 = hex1.substring(hex1.length-4,hex1.length-2)
            b3 = hex4.toInt(16).toByte()
            hex5 = hex1.substring(hex1.length-2)
            b4 = hex5.toInt(16).toByte()
        }else if(ALL_SEND_NUM>0xFFFF){
            hex2 = hex1.substring(0,hex1.length-4)
            b2 = hex2.toInt(16).toByte()
            hex3 = hex1.substring(hex1.length-4,hex1.length-2)
            b3 = hex3.toInt(16).toByte()
            hex4 = hex1.substring(hex1.length-2)
            b4 = hex4.toInt(16).toByte()
        }else if(ALL_SEND_NUM>0xFF){
            hex3 = hex1.substring(0,hex1.length-2)
            b3 = hex3.toInt(16).toByte()
            hex4 = hex1.substring(hex1.length-2)
            b4 = hex4.toInt(16).toByte()
        }else{
            b4 = hex1.toInt(16).toByte()
        }

        BLUETOOTH_INSTRUCTION_START_PRINT[5] = b1
        BLUETOOTH_INSTRUCTION_START_PRINT[6] = b2
        BLUETOOTH_INSTRUCTION_START_PRINT[7] = b3
        BLUETOOTH_INSTRUCTION_START_PRINT[8] = b4
        // The CRC covers the four count bytes, and the template keeps its last byte.
        val crc16 = CrcOperateUtil.getCrc16(byteArrayOf(b1,b2,b3,b4))
        BLUETOOTH_INSTRUCTION_START_PRINT[9] = crc16[0]
        BLUETOOTH_INSTRUCTION_START_PRINT[10] = crc16[1]
        Apps.connectedThread!!.write(BLUETOOTH_INSTRUCTION_START_PRINT) //写入数据
    }

    /**
     * Re-enables tvPrint before writing the 0x2a frame. The printer's 0x2a reply then decides
     * between the next copy and the upload.
     */
    fun sendEndData(){
        findViewById<TextView>(R.id.tvPrint).isEnabled = true
        if (Apps.connectedThread == null) {
            Log.e(getTAG(), "sendData:string -->connectedThread == null")
            return
        }
        val crc16 = CrcOperateUtil.getCrc16(byteArrayOf(0x00))
        BLUETOOTH_INSTRUCTION_END_PRINT[6] = crc16[0]
        BLUETOOTH_INSTRUCTION_END_PRINT[7] = crc16[1]
        Apps.connectedThread!!.write(BLUETOOTH_INSTRUCTION_END_PRINT) //写入数据

    }

    /**
     * Writes one chunk per call, and each write's acknowledgement in handler schedules the next
     * call. When the current row's chunks are used up, it builds the next row frame and splits it
     * into printByteArray. After the last row it sends the end frame and sets SEND_TYPE to -1, so
     * later calls return at once.
     */
    private fun sendContentData(){
        log("正在打印  总打印份数：${printNum} 当前份数 ：${printCurrentNum}")
        if(SEND_TYPE == -1){
            return
        }

        if(sendIndex >  printByteArray.size-1){//当前行字节数据发送完毕
            if(sendRowIndex<imageData.size-1 || SEND_TYPE != 1){//行数据没发送完，继续发
                sendIndex = 0
                printByteArray.clear()
                // The row advances here, and the first pass takes sendRowIndex from -1 to 0.
                sendRowIndex++
                val sendRowLength = imageData[sendRowIndex].size
                // Rows must be a multiple of 8 wide, as 384 and 576 are, because the packing below
                // reads pixels i*8+j up to sendNum*8-1.
                var sendNum = if(sendRowLength%8==0){
                    (sendRowLength/8)
                }else{
                    (sendRowLength/8)+1
                }

                var sendRowHex: Byte = 0
                // The row byte is the row index when below 128, else (index-128)%127. Examples:
                // row 100 gives 100, row 130 gives 2 and row 256 gives 1.
                if(sendRowIndex<128){
                    sendRowHex = Integer.toHexString(sendRowIndex).toInt(16).toByte()
                }else{
                    sendRowHex = Integer.toHexString((sendRowIndex-128)%127).toInt(16).toByte()
                }

//                2 29 00 00 30 00 00 03  指令类型：29
                val hex1 = Integer.toHexString(sendNum)
                var hex2:String
                var b1: Byte = 0
                // With 48 or 72 bytes per row, sendNum stays at or below 0xFF, so this branch is
                // skipped and b1 stays 0.
                if(sendNum>0xFF){
                    hex2 = hex1.substring(0,hex1.length-2)
                    b1 = hex2.toByte()
                }

                // Header: 0x02, 0x29, the row byte, then sendNum as high byte b1 and a low byte
                // from its last two hex digits. Example: 48 gives 00 30.
                var s1 = byteArrayOf(0x02,0x29,sendRowHex,b1,hex1.substring(hex1.length-2,hex1.length).toInt(16).toByte())
                var s2 = byteArrayOf(0x03)
                // Each byte packs eight pixels with the first pixel in the highest bit, and -1
                // gives a 1 bit. Example: -1, -1 then six other values yield binary 11000000,
                // which is 0xC0.
                val dotBytes = ByteArray(sendNum,{i->
                    val temp = StringBuffer("00000000")
                    for(j in 0..7){
                        if(imageData[sendRowIndex][i*8+j] == -1){//代表是白点
                            temp.replace(j, j+1, "1"); // 字符串替换
                        }else{
                            temp.replace(j, j+1, "0"); // 字符串替换
                        }
                    }
                    return@ByteArray Integer.toHexString(Integer.valueOf(temp.toString(), 2)).toInt(16).toByte()
                })
                // The frame is the header, the dot bytes, their CRC, then 0x03. With a two-byte
                // CRC, a 48-byte row makes 5+48+2+1 = 56 bytes and a 72-byte row makes 80.
                val concatAll = CrcOperateUtil.concatAll(dotBytes,CrcOperateUtil.getCrc16(dotBytes))
                var concatAll1 = CrcOperateUtil.concatAll(s1,concatAll)
                var concatAll2 = CrcOperateUtil.concatAll(concatAll1,s2)
                // The frame is cut into 20-byte chunks, with the last chunk holding the remainder.
                // 56 bytes give 20, 20 and 16, and 80 bytes give four chunks of 20.
                var num = if(concatAll2.size%20==0) concatAll2.size/20 else (concatAll2.size/20)+1
                for(i in 0..(num-1)){
                    val length = if(i<num-1 || concatAll2.size%20==0 ) 20 else concatAll2.size%20
                    var byte1 = ByteArray(length)
                    for(j in 0 until byte1.size){
                        byte1[j] = concatAll2[i*20+j]
                    }
                    printByteArray.add(byte1)
                }
            }else{//所有行发送完毕，发送结束指令
                sendEndData()
                SEND_TYPE = -1
                return
            }
        }

        // Writes the chunk at sendIndex and advances it. The acknowledgement comes back as message
        // 4.
        if(sendRowIndex<imageData.size){
            log("打印数据imageData.size：${imageData.size}  sendRowIndex :${sendRowIndex} sendIndex : ${sendIndex}")
            Apps.connectedThread!!.write(printByteArray.get(sendIndex))
            sendIndex++
        }
    }



    /**
     * Scales origin with one matrix to exactly newWidth x newHeight, without filtering. A null
     * input gives null.
     */
    private fun scaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        if (origin == null) {
            return null
        }
        val height = origin.height
        val width = origin.width
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight) // 使用后乘
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
    }

    /**
     * The dialog is created on first use and then reused, so its listener is bound once.
     * setPrinType runs after show with the current density.
     */
    private fun showSettings() {
        if (dialog == null) {
            dialog = PrintSettingsDialog(this,object :PrintSettingsDialog.OnClick{
                override fun click(view: View?, num: Int, density: Int, densityTitle: String) {
                    // Only the confirm button applies the settings. It stores copies and density, then writes
                    // the density frame with the level as its one-byte payload.
                    if(view!!.id == R.id.text_confirm){
                        if (Apps.connectedThread == null) {
                            showToast("请连接蓝牙")
                            return
                        }

                        printNum = num
                        printDensity = density
                        findViewById<MediumTextView>(R.id.tvNum).setText(printNum.toString())
                        findViewById<MediumTextView>(R.id.tvConcentration).setText(densityTitle)

                        val crc16 = CrcOperateUtil.getCrc16(byteArrayOf(printDensity.toByte()))
                        BLUETOOTH_PRINT_DENSITY_PRINT[5] = printDensity.toByte()
                        BLUETOOTH_PRINT_DENSITY_PRINT[6] = crc16[0]
                        BLUETOOTH_PRINT_DENSITY_PRINT[7] = crc16[1]
                        // SEND_TYPE 3 keeps write acknowledgements from driving the row stream.
                        // The 0x1a reply goes through receivePrinterMsg, which checks its error
                        // codes.
                        SEND_TYPE = 3
                        Apps.connectedThread!!.write(BLUETOOTH_PRINT_DENSITY_PRINT) //写入数据
                    }
                }
            })
        }
        dialog!!.show()
        dialog!!.setPrinType(printDensity)
    }

    /**
     * Returns the text after the last '/', or the current time in milliseconds when that text is
     * empty. Examples: a/b/c.png gives c.png, and a/b/ gives the time string.
     */
    private fun parseName(url: String): String {
        var url = url
        var index: Int = url.lastIndexOf("/")
        url = url.substring(index + 1)
        url = if (!TextUtils.isEmpty(url)) url else "${System.currentTimeMillis()}"
        return url
    }

    /**
     * Returns the text after the last '.'. With no dot, lastIndexOf gives -1 and the whole name
     * comes back. Examples: photo.jpg gives jpg, and photo gives photo.
     */
    private fun parseFormat(imageFileName: String): String {
        val index: Int = imageFileName.lastIndexOf(".")
        return imageFileName.substring(index + 1)
    }

    /**
     *  二值化
     */
    private fun convertGreyImgByFloyd(img: Bitmap): Bitmap {
        val width = img.width // 获取位图的宽
        val height = img.height // 获取位图的高
        val pixels = IntArray(width * height) // 通过位图的大小创建像素点数组
        img.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(width * height)

        // The red channel serves as the grey level of each pixel.
        for (i in 0 until height) {
            for (k in 0 until width) {
                val grey = pixels[width * i + k]
                val red = grey and 0x00FF0000 shr 16
                gray[width * i + k] = red
            }
        }
        // Grey values of 128 and above turn white with error g-255, and lower ones turn black with
        // error g. The error goes 3/8 right, 3/8 down and 1/4 down-right, using truncating integer
        // division. Example: g 200 turns white with e -55, so the right and lower pixels get -20
        // and the down-right pixel gets -13.
        var e = 0
        for (i in 0 until height) {
            for (k in 0 until width) {
                val g = gray[width * i + k]
                if (g >= 128) {
                    pixels[width * i + k] = -0x1
                    e = g - 255
                } else {
                    pixels[width * i + k] = -0x1000000
                    e = g - 0
                }
                // In the last column only the pixel below gets a share, and on the last row only
                // the right one does. The bottom-right pixel passes nothing on.
                if (k < width-1 && i < height-1) {
                    /* 右边像素处理 */
                    gray[width * i + k + 1] = gray[width * i + k + 1] + 3 * e / 8
                    gray[width * (i + 1) + k] = gray[width * (i + 1) + k] + 3 * e / 8
                    gray[width * (i + 1) + k + 1] = gray[width * (i + 1) + k + 1] + e / 4
                } else if (k == width-1 && i < height-1) {
                    /* 右（最后一列除外）边像素处理 */
                    gray[width * (i + 1) + k] = gray[width * (i + 1) + k] + 3 * e / 8
                } else if (k < width-1 && i == height-1) {
                    /* 最后一行除外像素处理 */
                    gray[width * i + k + 1] = gray[width * i + k + 1] + e / 4
                }
            }
        }


        // The result holds only pure black and pure white pixels in RGB_565.
        val result = Bitmap
            .createBitmap(width, height, Bitmap.Config.RGB_565)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        log("点阵数据长度 : ${pixels.size}")

        return result
    }

    /**
     * Repeats the threshold and diffusion row by row on the dithered bitmap. Its input holds only
     * 0 or 255 grey values, so every error is 0 and the pattern stays the same. The output is one
     * IntArray per row.
     */
    private fun getImageDataArr(img: Bitmap):ArrayList<IntArray>{
        val list = arrayListOf<IntArray>()
        val width = img.width // 获取位图的宽
        val height = img.height // 获取位图的高
        val pixels = IntArray(width * height) // 通过位图的大小创建像素点数组
        img.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(width * height)

        for (i in 0 until height) {
            for (k in 0 until width) {
                val grey = pixels[width * i + k]
                val red = grey and 0x00FF0000 shr 16
                gray[width * i + k] = red
            }
        }
        var e = 0
        for (i in 0 until height) {
            val temp = IntArray(width)
            for (k in 0 until width) {
                val g = gray[width * i + k]
                if (g >= 128) {
                    pixels[width * i + k] = -0x1
                    // Grey 128 and above stores -0x1000000, and below 128 stores -1.
                    // sendContentData turns -1 into a 1 bit, so 1 bits mark the pixels the
                    // dithering made black.
                    temp[k] = -0x1000000//黑
                    e = g - 255
                } else {
                    pixels[width * i + k] = -0x1000000
                    temp[k] = -0x1//白
                    e = g - 0
                }
                if (k < width-1 && i < height-1) {
                    /* 右边像素处理 */
                    gray[width * i + k + 1] = gray[width * i + k + 1] + 3 * e / 8
                    gray[width * (i + 1) + k] = gray[width * (i + 1) + k] + 3 * e / 8
                    gray[width * (i + 1) + k + 1] = gray[width * (i + 1) + k + 1] + e / 4
                } else if (k == width-1 && i < height-1) {
                    /* 右（最后一列除外）边像素处理 */
                    gray[width * (i + 1) + k] = gray[width * (i + 1) + k] + 3 * e / 8
                } else if (k < width-1 && i == height-1) {
                    /* 最后一行除外像素处理 */
                    gray[width * i + k + 1] = gray[width * i + k + 1] + e / 4
                }
            }
            list.add(temp)
        }

        return list
    }

    /**上传图片成功后，保存打印记录
     * @param imgUrl 图片地址
     */
    private fun savePrintRecordAction(imgUrl: String) {
        // Builds the record from the stored token and uid, fixed type and status codes, and the
        // uploaded image URL. The reply returns as PRINT_SAVE_CODE, which handler ignores.
        val json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("uid", Share.getUid(this))
        json.put("type", "5")
        json.put("status", "2")
        json.put("content", imgUrl)
        HttpUtil.getInstance().postJson(Config.PRINT_SAVE_URL, json.toString(),
            Config.PRINT_SAVE_CODE, "", handler)
    }


    /**
     * 上传图片
     */
    private fun uploadPic( imgUrl:String ) {
        // Sends the local picture path to UPLOAD_IMAGE_URL. The reply returns to handler as
        // UPLOAD_CODE, and its url is then saved.
        HttpUtil.getInstance().postImageOneNoProgress(
            Config.UPLOAD_IMAGE_URL, imgUrl, Config.UPLOAD_CODE, handler,"file")
    }

    /**
     * On key-down, the back key acts like the back button, so it too is refused while tvPrint is
     * disabled. The event is consumed.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event!!.action == KeyEvent.ACTION_DOWN) {
            findViewById<ImageView>(R.id.back).callOnClick()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
