/*
 * Shows the connected Bluetooth printer's name, power-off time, battery, version, serial and MAC
 * address, and lets the user rename it, change its power-off time, remove it or open the firmware
 * update screen. Most displayed values come from shared fields on Apps, not from local state.
 * initView gets the printer SDK and registers a receiver for the printer broadcasts, and onDestroy
 * unregisters it. When the BT_INFO_KEY broadcast arrives, the receiver refreshes the fields and
 * posts a firmware query over HTTP. The reply reaches handler, which compares versions and enables
 * the update row.
 */
package com.wt.smallprint.activity

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout
import android.widget.TextView

import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.base.Config
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.dialog.DeviceOffTimeDialog
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.wt.smallprint.utils.bluetooth.BluetoothRecordHelper
import com.wt.smallprint.utils.bluetooth.BtDevice
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.weight.MediumEditView
import com.wt.weiutils.weight.MediumTextView
import com.zhifujiwen.jiaziisdk.CPrinterSdk

import org.json.JSONObject

class BlueToothInfoActivity : ProActivity() {
    var mPrinterSdk: CPrinterSdk? = null
    var mConnectedDevice: BtDevice? = null
    /**
     * Holds the "data" object of the last reply with code 200; the update row's click refuses to
     * continue while it is null.
     */
    var mVersionObj: JSONObject? = null
    var mConnectStateRecevier: BluetoothConnectRecevier? = null

    /**
     * Keeps a reference to the activity so it can finish it on disconnect and refresh its views on
     * BT_INFO_KEY; it ignores every other registered action.
     */
    class BluetoothConnectRecevier(act: BlueToothInfoActivity) : BroadcastReceiver() {
        var mAct: BlueToothInfoActivity

        init {
            mAct = act
        }

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // Kotlin's nullable equals is used here, so a null action matches no key and falls
            // through every branch without effect.
            if (action.equals(Apps.BT_DISCONNECTED_KEY)) {
                mAct!!.finish()
                return
            }
            // The single-value broadcasts need no handling on this screen
            if (action.equals(Apps.BT_NAME_KEY)) {
                return
            }
            if (action.equals(Apps.BT_OFF_KEY)) {
                return
            }
            if (action.equals(Apps.BT_BATTERY_KEY)) {
                return
            }
            if (action.equals(Apps.BT_VERSION_KEY)) {
                return
            }
            if (action.equals(Apps.BT_SN_KEY)) {
                return
            }
            if (action.equals(Apps.BT_ADDRESS_KEY)) {
                return
            }
            if (action.equals(Apps.BT_DENSITY_KEY)) {
                return
            }
            if (action.equals(Apps.BT_DPI_KEY)) {
                return
            }
            if (action.equals(Apps.BT_INFO_KEY)) {
                intent.getStringExtra("btInfo")
                // mBtOffTime is held in seconds and shown in whole minutes by integer division, so
                // 1800 shows "30分钟" and 90 shows "1分钟".
                mAct!!.findViewById<MediumTextView>(R.id.text_off_time).setText((Apps.mBtOffTime / 60).toString() + "分钟")
                mAct!!.findViewById<MediumTextView>(R.id.text_battery).setText(String.format("%d", Apps.mBtBattery) + "%")
                mAct!!.findViewById<MediumTextView>(R.id.text_version).setText(Apps.mBtVersion)
                mAct!!.findViewById<MediumTextView>(R.id.text_code).setText(Apps.mBtSn)
                mAct!!.findViewById<MediumTextView>(R.id.text_mac).setText(Apps.mBtAddress)
                // Runs after text_version is set, because firmwarePlatform and
                // getDeviceVersionName both read that view's current text.
                mAct!!.loadFirmwareVersion()
                return
            }
            if (action.equals(Apps.BT_STATUS_STRING_KEY)) {
                return
            }
        }
    }

    override fun initView() {
        toolbarTitle!!.setText("设备信息")
        toolbarRightText!!.visibility = View.GONE
        isShowDisconnectTips = false

        mPrinterSdk = BluetoothPrinterSdkManager.getPrinterSdk()
        registerConnectStateRecevier()
        // The red dot stays hidden and the update row stays disabled until handler sees a version
        // that differs from the device's.
        findViewById<View>(R.id.v_point).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.update_layout).isEnabled = false
    }

    override fun initData() {
        // Picks the stored record whose address equals the btAddress extra; with no match,
        // mConnectedDevice stays null and the name field keeps its layout text.
        val connectedList =
        BluetoothRecordHelper.getInstance().getConnectedRecordList(Share.BLUETOOTH_LIST)
        if (connectedList.size > 0) {
            for (record in connectedList) {
                if (record.btAddress == btAddress) {
                    mConnectedDevice = record
                    break
                }
            }
        }
        if (mConnectedDevice != null) {
            findViewById<MediumEditView>(R.id.edit_name).setText(mConnectedDevice!!.btName)
        }
        findViewById<MediumTextView>(R.id.text_off_time).setText((Apps.mBtOffTime / 60).toString() + "分钟")

        findViewById<MediumTextView>(R.id.text_battery).setText(String.format("%d", Apps.mBtBattery) + "%")

        findViewById<MediumTextView>(R.id.text_version).setText(Apps.mBtVersion)

        findViewById<MediumTextView>(R.id.text_code).setText(Apps.mBtSn)

        findViewById<MediumTextView>(R.id.text_mac).setText(Apps.mBtAddress)

        // The !! throws if BluetoothPrinterSdkManager returned no SDK in initView.
        mPrinterSdk!!.Vtr_GetInformation_String()
    }

    override fun initListener() {
        findViewById<MediumEditView>(R.id.edit_name).setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the IME send action is handled; returning false for other actions leaves
                // them to the editor's default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    val deviceName = findViewById<MediumEditView>(R.id.edit_name).text.toString()
                    val trimName = deviceName.trim()
                    // A blank or whitespace-only name is rejected and the field goes back to the
                    // stored name, which is null when no record matched.
                    if (trimName.isEmpty()) {
                        showToast("请输入设备名称")
                        findViewById<MediumEditView>(R.id.edit_name).setText(mConnectedDevice?.btName)
                        return false
                    }
                    onHideSoftInput(findViewById<MediumEditView>(R.id.edit_name))
                    // The trimmed name is saved only when a matching record exists; otherwise the
                    // edit stays on screen and is not stored.
                    if (mConnectedDevice != null) {
                        mConnectedDevice!!.btName = trimName
                        BluetoothRecordHelper.getInstance()
                            .editConnectedRecordName(Share.BLUETOOTH_LIST, mConnectedDevice!!)
                    }
                    return true
                }
                return false
            }
        })

        findViewById<RelativeLayout>(R.id.off_time_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The dialog is built once and reused on later clicks, so the callback below
                // always updates this activity's views.
                if (mOffTimeDialog == null) {
                    mOffTimeDialog = DeviceOffTimeDialog(context, object : DeviceOffTimeDialog.OnClick{
                        override fun click(v: View?, item: DeviceOffTimeDialog.OffTimeBean) {
                            findViewById<MediumTextView>(R.id.text_off_time).setText(
                                item.offTimeDuration.toString() + "分钟")
                            // The dialog works in minutes while Apps and the printer work in
                            // seconds: picking 10 stores 600 and sends 600 to the SDK.
                            Apps.mBtOffTime = item.offTimeDuration * 60
                            mPrinterSdk!!.Vtr_SetPowerDownTime(Apps.mBtOffTime)
                        }
                    })
                }
                mOffTimeDialog!!.show()
                mOffTimeDialog!!.setCanceledOnTouchOutside(true)
                mOffTimeDialog!!.setCancelable(true)
                // The stored value, back in minutes, marks the dialog's selection.
                mOffTimeDialog!!.setSelectOffTimeItem(Apps.mBtOffTime / 60)
            }
        })

        findViewById<MediumTextView>(R.id.text_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only a click on tv_confirm acts; any other id passed to the callback does
                // nothing.
                val tipsDialog = TipsDialog(context, object : TipsDialog.OnClick{
                    override fun click(v: View?) {
                        when (v!!.id) {
                            R.id.tv_confirm -> {
                                // The address returned is Apps.mBtAddress, not the btAddress extra
                                // this screen was opened with.
                                intent.putExtra("btAddress", Apps.mBtAddress)
                                // Result code 7777 with the address lets the calling screen tell a
                                // deletion apart from a normal close.
                                setResult(7777, intent)
                                finish()
                            }
                        }
                    }
                })
                tipsDialog.show()
                tipsDialog.setTipsTitle("温馨提示")
                tipsDialog.setTips("确定要删除该设备吗？")
                tipsDialog.setCancelText("取消")
                tipsDialog.setConfirmText("删除")
            }
        })

        findViewById<RelativeLayout>(R.id.update_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (mVersionObj == null) {
                    showToast("更新信息有误")
                    return
                }
                var intent = Intent(this@BlueToothInfoActivity, BlueToothVersionActivity::class.java)
                intent.putExtra("versionInfo", mVersionObj!!.toString())
                intent.putExtra("btAddress", btAddress)
                // The full version text is passed, not the first token that handler compares.
                intent.putExtra(
                    "versionName", findViewById<MediumTextView>(R.id.text_version).text
                        .toString()
                )
                startActivity(intent)
            }
        })
    }

    override fun handler(msg: Message) {
        // Replies with a code other than 200 leave mVersionObj and the update row unchanged.
        if (msg.what == Config.VERSION_INFO_CODE) {
            val data = msg.obj as String
            var jsonObj = JSONObject(data)
            val code = jsonObj.optInt("code")
            if (code == 200) {
                mVersionObj = jsonObj.getJSONObject("data")
                if (mVersionObj == null) {
                    return
                }
                val newVersion = mVersionObj!!.optString("version_name")
                val oldVersion = getDeviceVersionName()
                // Any difference enables the update, not only a higher version; with text "V1.2
                // build" the old version is "V1.2", so a reply of "V1.3" or "V1.1" both show the
                // dot.
                if (newVersion != oldVersion) {
                    findViewById<View>(R.id.v_point).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.update_layout).isEnabled = true
                }
            }
        }
    }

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

    override fun onDestroy() {
        super.onDestroy()
        // The null check guards against a destroy that happens before initView has registered the
        // receiver.
        if (mConnectStateRecevier != null) {
            unregisterReceiver(mConnectStateRecevier)
        }
    }

    var mOffTimeDialog: DeviceOffTimeDialog? = null
    /**
     * Reads the launching intent's extra each time; the !! throws if the screen was started
     * without "btAddress".
     */
    private val btAddress: String
        get() {
            return intent.getStringExtra("btAddress")!!
        }

    // Platform id for the firmware query, chosen by the last character of the version text
    private val firmwarePlatform: String
        get() {
            val obj = findViewById<MediumTextView>(R.id.text_version)
            val version = obj.text.toString()
            // Takes the last character of the version text; an empty text counts as "2", so
            // "1.0.2" or "" give platform "3" and "1.0.5" gives "4".
            val symbol = if (version.isNotEmpty()) {
                version.substring(version.length - 1, version.length)
            } else {
                "2"
            }
            return if (symbol == "2") {
                "3"
            } else {
                "4"
            }
        }

    /**
     * Returns the text before the first space of the shown version, or an empty string when that
     * text is empty.
     */
    private fun getDeviceVersionName(): String {
        val obj = findViewById<MediumTextView>(R.id.text_version)
        val version = obj.text.toString()
        var array: List<String>? = null
        // split always yields at least one element, so non-empty text always returns its first
        // token, even when that token is empty because the text starts with a space.
        if (version.length > 0) {
            val symbol = " "
            array = version.split(symbol)
        }
        if (array != null && array.isNotEmpty()) {
            return array[0]
        }
        return ""
    }

    /**
     * Posts {"platform": firmwarePlatform} to the version URL, tagged with VERSION_INFO_CODE, the
     * value handler checks for.
     */
    private fun loadFirmwareVersion() {
        var params = JSONObject()
        params.put("platform", firmwarePlatform)
        HttpUtil.getInstance()
                        .postJson(
                        Config.VERSION_INFO_URL, params.toString(),
                            Config.VERSION_INFO_CODE, "", handler
                        )
    }

    override fun setContentView(): Int {
        return R.layout.activity_bluetooth_info
    }

    private val filePermissionsGroup = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
}
