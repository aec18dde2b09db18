/*
 * Runs the firmware update screen for the connected Bluetooth printer, driven by version JSON and
 * names passed in the launching intent. initData shows the current version and, when version JSON
 * is present, the new version and its notes. A tap on the update button checks the JSON, the
 * battery level and the storage permissions, builds a path in a folder named by date, and starts
 * the download. Download and update results come back as Message codes to handler(), which locks
 * or unlocks the button and loading view. The update reads the file at mLocalPath, so it has to
 * follow a finished download.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Message
import android.view.View
import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.base.BaseSDPath
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.wt.smallprint.utils.bluetooth.BluetoothRecordHelper
import com.wt.smallprint.utils.bluetooth.BtDevice
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.weight.MediumTextView
import com.zhifujiwen.jiaziisdk.CPrinterSdk
import org.json.JSONObject
import pub.devrel.easypermissions.EasyPermissions
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar

class BlueToothVersionActivity : ProActivity(){

    /**
     * Set in initData to the saved record whose address matches the intent's "btAddress"; stays
     * null when no record matches.
     */
    var mConnectedDevice: BtDevice? = null
    var mPrinterSdk: CPrinterSdk? = null
    var mConnectStateRecevier: BluetoothConnectRecevier? = null
    var mVersionObj: JSONObject? = null
    /**
     * Codes 0 to 5 tell handler() which step reported, so each must stay distinct.
     */
    var DOWNLOAD_START_CODE = 0
        private set
    val DOWNLOAD_SUCCESS_CODE = 1
    val DOWNLOAD_FAIL_CODE = 2
    val UPDATE_START_CODE = 3
    val UPDATE_SUCCESS_CODE = 4
    val UPDATE_FAIL_CODE = 5

    private val filePermissionsGroup = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Set by the click handler just before the download, then read by startUpdateAction to load
     * the firmware bytes.
     */
    var mLocalPath: String = ""

    /**
     * Holds the activity so it can close it; only the disconnect action does anything, and every
     * other registered action falls through with no effect.
     */
    class BluetoothConnectRecevier(act: BlueToothVersionActivity) : BroadcastReceiver() {
        var mAct: BlueToothVersionActivity

        init {
            mAct = act
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == Apps.BT_DISCONNECTED_KEY) {
                //断开连接就关闭此页面
                mAct.finish();
            } else if (action == Apps.BT_NAME_KEY) {
            } else if (action == Apps.BT_OFF_KEY) {
            } else if (action == Apps.BT_BATTERY_KEY) {
            } else if (action == Apps.BT_VERSION_KEY) {
            } else if (action == Apps.BT_SN_KEY) {
            } else if (action == Apps.BT_ADDRESS_KEY) {
            } else if (action == Apps.BT_DENSITY_KEY) {
            } else if (action == Apps.BT_DPI_KEY) {
            } else if (action == Apps.BT_INFO_KEY) {
            } else if (action == Apps.BT_STATUS_STRING_KEY) {
            }
        }

    }

    override fun setContentView(): Int {
        return R.layout.activity_bluetooth_version
    }

    /**
     * Receives the messages sent by the download callbacks and by the update thread; the start
     * code locks the button with a grey background, and the failure and success codes unlock it.
     */
    override fun handler(msg: Message) {
        if (msg.what == DOWNLOAD_START_CODE) {
            findViewById<MediumTextView>(R.id.text_update).setClickable(false)
            findViewById<MediumTextView>(R.id.text_update).setBackgroundResource(R.drawable.base_circle_fill_ececec)
            showLoading("更新中...",false,false,false)
        } else if (msg.what == DOWNLOAD_SUCCESS_CODE) {
            // 下载成功，开始更新固件
            Thread {
                startUpdateAction()
            }.start()
        } else if (msg.what == DOWNLOAD_FAIL_CODE) {
            showToast("更新包下载失败")
            hideLoading()
            findViewById<MediumTextView>(R.id.text_update).setClickable(true)
            findViewById<MediumTextView>(R.id.text_update).setBackgroundResource(R.drawable.base_circle_fill_f692d)
        } else if (msg.what == UPDATE_START_CODE) {

        } else if (msg.what == UPDATE_SUCCESS_CODE) {
            showToast("更新成功")
            hideLoading()
            // The button unlocks and the printer disconnects one second after the success toast.
            Handler().postDelayed({
                findViewById<MediumTextView>(R.id.text_update).setClickable(true)
                findViewById<MediumTextView>(R.id.text_update).setBackgroundResource(R.drawable.base_circle_fill_f692d)
                mPrinterSdk!!.Disconnect()
            }, 1000)
        } else if (msg.what == UPDATE_FAIL_CODE) {
            showToast("更新失败")
            hideLoading()
            findViewById<MediumTextView>(R.id.text_update).setClickable(true)
            findViewById<MediumTextView>(R.id.text_update).setBackgroundResource(R.drawable.base_circle_fill_f692d)
        }
    }


    override fun initView() {
        toolbarTitle!!.setText("固件更新")
        toolbarRightText!!.visibility = View.GONE
        mPrinterSdk = BluetoothPrinterSdkManager.getPrinterSdk()

        registerConnectStateRecevier()
    }

    override fun initData() {
        //获取当前设备信息
        var recordList = BluetoothRecordHelper.getInstance().getConnectedRecordList(Share.BLUETOOTH_LIST)
        // The first record with a matching address wins.
        for (device in recordList) {
            if (device.btAddress == getBtAddress()) {
                mConnectedDevice = device
                break
            }
        }

        var versionInfoJson = getVersionInfo()
        // An empty extra leaves mVersionObj null, which makes the click handler refuse to update;
        // a non-empty but malformed string makes the JSONObject constructor throw.
        if(versionInfoJson.length>0){
            mVersionObj = JSONObject(versionInfoJson)
        }

        findViewById<MediumTextView>(R.id.text_curt_version_name).setText(Apps.mBtVersion)
        mVersionObj?.let {
            // The suffix is the second word of the intent's "versionName"; for "A 1.2" it is
            // "1.2".
            findViewById<MediumTextView>(R.id.text_new_version_name).setText("最新固件版本："+it.optString("version_name") + " " +getDeviceVersionName())
            findViewById<MediumTextView>(R.id.text_version_info).setText(it.optString("content"))
        }
    }

    override fun initListener() {
        findViewById<MediumTextView>(R.id.text_update).setOnClickListener {
            if(mVersionObj==null){
                showToast("更新信息有误")
                return@setOnClickListener
            }
            // A battery level of 29 or less blocks the update; 30 is allowed.
            if(Apps.mBtBattery<30){
                showToast("请充满电后再进行更新")
                return@setOnClickListener
            }
            if (EasyPermissions.hasPermissions(this@BlueToothVersionActivity, *filePermissionsGroup)) {
                mVersionObj?.let {
                    var filePath: String = it.optString("file")
                    // Takes the text after the last slash, so "dir/fw.bin" gives "fw.bin"; with no
                    // slash, lastIndexOf returns -1 and the whole string is kept.
                    var filename = filePath.substring(filePath.lastIndexOf("/") + 1)
                    // The date string is appended straight to BASE_FILE_PATH with no separator
                    // added, giving one download folder per day.
                    var path: String = BaseSDPath.BASE_FILE_PATH + getCurrentDate();
                    val file = File(path)
                    //如果文件夹不存在，则创建一个文件夹
                    if (!file.exists()) {
                        file.mkdirs()
                    }
                    mLocalPath = path + "/" + filename
                    startDownloadAction(filePath)
                }
            } else {
                // Uses request code 2222; the download does not start here, so the user has to tap
                // again once the permissions are granted.
                EasyPermissions.requestPermissions(this@BlueToothVersionActivity, resources.getString(R.string.app_name) + "需要获取文件读写权限", 2222, *filePermissionsGroup)
            }
        }
    }

    /*
    * 读取本地文件
    * */
    fun readLocalFile(filePath: String): ByteArray? {
        // Returns the file's bytes, or null if opening or reading throws IOException.
        var ins: FileInputStream? = null
        try {
            ins = FileInputStream(filePath)
            // The buffer is sized from available() and filled by a single read call.
            val length: Int = ins.available()
            val buffer = ByteArray(length)
            ins.read(buffer)
            ins.close()
            return buffer
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                ins?.close()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }
        return null
    }

    /**
     * Registered in initView and unregistered in onDestroy; every action the receiver checks is
     * added to the filter.
     */
    private fun registerConnectStateRecevier() {
        mConnectStateRecevier = BluetoothConnectRecevier(this)
        val intentFilter = IntentFilter()
        intentFilter.addAction(Apps.BT_DISCONNECTED_KEY)
        intentFilter.addAction(Apps.BT_NAME_KEY)
        intentFilter.addAction(Apps.BT_OFF_KEY)
        intentFilter.addAction(Apps.BT_BATTERY_KEY)
        intentFilter.addAction(Apps.BT_VERSION_KEY)
        intentFilter.addAction(Apps.BT_SN_KEY)
        intentFilter.addAction(Apps.BT_ADDRESS_KEY)
        intentFilter.addAction(Apps.BT_DENSITY_KEY)
        intentFilter.addAction(Apps.BT_DPI_KEY)
        intentFilter.addAction(Apps.BT_INFO_KEY)
        intentFilter.addAction(Apps.BT_STATUS_STRING_KEY)
        registerReceiver(mConnectStateRecevier, intentFilter)
    }

    private fun getCurrentDate(): String {
        // Gives the yyyy-MM-dd form used as the download folder name.
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val date = Calendar.getInstance()
        return sdf.format(date.time)
    }

    private fun getVersionInfo(): String {
        // The non-null assertion throws NullPointerException when the launching intent lacks this
        // extra; the two getters below behave the same.
        return intent.getStringExtra("versionInfo")!!
    }
    private fun getBtAddress(): String {
        return intent.getStringExtra("btAddress")!!
    }

    private fun getBtVersionName(): String {
        return intent.getStringExtra("versionName")!!
    }
    /**
     * Splits on single spaces and returns the second word: "A B C" gives "B", while "A" or an
     * empty name gives "".
     */
    private fun getDeviceVersionName(): String {
        var bts: List<String>? = null
        var bt = getBtVersionName()
        if (bt.length > 0) {
            bts = bt.split(" ")
        }
        if (bts != null && bts.isNotEmpty()) {
            if (bts.size > 1) {
                return bts[1]
            }
        }
        return ""
    }

    //开始下载文件
    private fun startDownloadAction(url: String) {
        // An empty URL or an empty local path shows a toast and starts no download.
        if (url.isNotEmpty()) {
            if (mLocalPath.isNotEmpty()) {
                // Each callback is turned into a Message for handler(), except progress, which is
                // only logged.
                HttpUtil.getInstance().downFile(url,mLocalPath,object:HttpUtil.OnDownBack{
                    override fun onStart(p: Int) {
                        HHLog.e("TAG","开始下载")
                       var msg = Message()
                        msg.what = DOWNLOAD_START_CODE
                        handler!!.sendMessage(msg)
                    }

                    override fun onProgress(p: Int) {
                        HHLog.e("TAG","下载进度：$p")
                    }

                    override fun onFinish() {
                        HHLog.e("TAG","下载完成")
                        var msg = Message()
                        msg.what = DOWNLOAD_SUCCESS_CODE
                        handler!!.sendMessage(msg)

                    }

                    override fun onFailure() {
                        HHLog.e("TAG","下载出错")
                        var msg = Message()
                        msg.what = DOWNLOAD_FAIL_CODE
                        handler!!.sendMessage(msg)
                    }
                })
            } else {
                showToast("文件地址有误")
            }
        } else {
            showToast("更新包地址有误")
        }
    }

    //开始更新
    private fun startUpdateAction() {
        // If the read failed, the bytes are null and still go to the SDK as they are.
        var bys = readLocalFile(mLocalPath)
        var code = mPrinterSdk!!.Vtr_FirmwareOverTheAir(bys)
        // A return code of 0 counts as success; any other value counts as failure.
        if (code == 0) {
            HHLog.e("TAG","升级成功")
            var msg = Message()
            msg.what = UPDATE_SUCCESS_CODE
            handler!!.sendMessage(msg)
        } else {
            HHLog.e("TAG","升级失败")
            var msg = Message()
            msg.what = UPDATE_FAIL_CODE
            handler!!.sendMessage(msg)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The check covers an activity destroyed before initView registered the receiver.
        if (mConnectStateRecevier != null) {
            unregisterReceiver(mConnectStateRecevier)
        }
    }
}
