/*
 * Scans a QR code with a ZXingView and hands a Bluetooth device name and address back to the
 * calling screen. onStart starts the camera preview and begins recognition one second later.
 * onScanQRCodeSuccess stops recognition and checks the text with isVerifyQrCode. On a match,
 * getBtDevice splits the text and the activity finishes with result code 7777. Otherwise a dialog
 * that cannot be dismissed offers to close the screen or resume recognition. A camera error
 * finishes with code 9999, and the camera is stopped in onStop and released in onDestroy.
 */
package com.wt.smallprint.activity

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView

import com.wt.smallprint.R
import com.wt.smallprint.base.TipsDialog
import com.wt.smallprint.utils.bluetooth.BluetoothActivity
import com.wt.smallprint.utils.bluetooth.BtDevice
import com.wt.weiutils.HHLog

/**
 * 蓝牙扫码连接 Activity
 */
class BlueToothConnectScanAct: BluetoothActivity(),QRCodeView.Delegate {

    override fun setContentView(): Int {
        return R.layout.act_bluetooth_connect_scan
    }

    override fun initView() {
        // 隐藏 Title
        hideToolbar()
        // 沉浸式状态
        findViewById<LinearLayout>(R.id.titleBar_layout).setPadding(0, getStatusBarHeight(), 0, 0);
    }

    override fun initData() {

    }

    override fun initListener() {
        // 扫码结果回调
        findViewById<ZXingView>(R.id.zXingView).setDelegate(this)

        // 关闭 当前页面 Activity
        findViewById<ImageView>(R.id.image_back).setOnClickListener {
            finish()
        }
    }

    override fun onScanQRCodeSuccess(result: String) {
        // Recognition is paused first, so no further results arrive while this one is handled or
        // the dialog is open.
        findViewById<ZXingView>(R.id.zXingView).stopSpot()

        HHLog.e("TAG","扫描结果，result：" + result)

        if(isVerifyQrCode(result)){
            val bluetoothNameAndAddress = getBtDevice(result)

            // The activity's own launch intent is reused to carry the extras back to the caller.
            val intent = intent
            intent.putExtra("btName",bluetoothNameAndAddress.btName)
            intent.putExtra("btAddress",bluetoothNameAndAddress.btAddress)
            // Callers tell success (7777) from a camera failure (9999) by this code.
            setResult(7777,intent)
            finish()
        } else{
            val tipsDialog = TipsDialog(context, object : TipsDialog.OnClick {
                override fun click(view: View?) {
                    if (view!!.id == R.id.tv_cancel){
                        finish()
                    } else{
                        // Any view other than the cancel button resumes recognition on the same
                        // camera preview.
                        findViewById<ZXingView>(R.id.zXingView).startSpot()
                    }
                }

            })
            tipsDialog.setCancelable(false)
            tipsDialog.setCanceledOnTouchOutside(false)
            tipsDialog.show()
            tipsDialog.setConfirmText("重新扫码")
            tipsDialog.setTipsTitle("温馨提示")
            tipsDialog.setTips("不能识别的二维码，建议重新扫码")
        }
    }

    /**
     * 验证二维码：设备名后4位须与去掉冒号的地址后4位一致
     * @param result String
     * @return Boolean
     */
    private fun isVerifyQrCode(result: String): Boolean{
        // Example: "Printer1A2B?00:11:22:33:1A:2B" gives name tail "1A2B" and colon-free address
        // tail "1A2B", so it passes. The comparison is case-sensitive.
        if(!result.contains("?")){
            return false
        } else{
            val arr = result.split("?")
            if(arr.isEmpty()){
                return false
            } else{
                // Because the text contains "?", the split yields at least two parts, so arr[1]
                // exists. Parts after a second "?" are ignored.
                val deviceName = arr[0]
                val deviceAddress = arr[1]
                if(deviceName.length <= 4 || deviceAddress.length <= 4 || deviceAddress.replace(":", "").length < 4){
                    return false
                } else{
                    val MAC = deviceAddress.replace(":", "")
                    val deviceNameTime = deviceName.substring(deviceName.length - 4, deviceName.length)
                    val deviceAddressTime = MAC.substring(MAC.length - 4, MAC.length)
                    return deviceNameTime == deviceAddressTime
                }
            }
        }
    }

    /**
     * 解析二维码结果,获取蓝牙设备 BtDevice
     */
    private fun getBtDevice(result: String): BtDevice {
        // This relies on isVerifyQrCode having already passed, which guarantees the "?" separator.
        val arr = result.split("?");
        val btName = arr[0];
        val btAddress = arr[1];
        return BtDevice(btName, btAddress)
    }

    override fun onScanQRCodeOpenCameraError() {
        showToast("相机打开出错！")
        // The result and finish run 500 ms after the toast is shown.
        Handler().postDelayed(Runnable() {
            run {
                setResult(9999)
                finish()
            }
        },500)
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
    }

    override fun onStart() {
        super.onStart()
        // 打开后置摄像头开始预览，但是并未开始识别
        findViewById<ZXingView>(R.id.zXingView).startCamera()
        // This runs on every onStart, so recognition restarts one second after each return to the
        // screen.
        Handler().postDelayed(Runnable() {
            run {
                // 显示扫描框并开始识别
                findViewById<ZXingView>(R.id.zXingView).startSpotAndShowRect()
            }
        },1000)

    }

    override fun onStop() {
        // The camera is stopped before the superclass handles onStop.
        findViewById<ZXingView>(R.id.zXingView).stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zXingView).onDestroy()
        super.onDestroy()
    }

    override fun handler(msg: Message) {
    }


}
