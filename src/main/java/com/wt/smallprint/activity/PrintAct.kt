/*
 * Shows a picture as a printer-ready monochrome bitmap, sends it to a Bluetooth printer one copy
 * at a time, then uploads the picture and saves a print record. initView registers the broadcast
 * receiver and fetches the SDK. initData then loads the image from the compressPath extra, scales
 * it to the printer width and converts it according to imageType. The print button checks printer
 * state, disables the controls and queries status. From then on the receiver's BT_STATUS_KEY
 * branch sends one copy per status-0 broadcast, counting down mPrintNum; when it reaches zero it
 * restores the controls and starts the upload, whose reply handler() turns into a saved record.
 * tvPrint.isEnabled serves as the shared busy flag.
 */
package com.wt.smallprint.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.jyss.ProActivity
import com.valtavia.jyss.base.Share
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.base.Config
import com.wt.smallprint.dialog.PrintSettingsDialog
import com.wt.smallprint.utils.ImageUtils
import com.wt.smallprint.utils.ToastManager
import com.wt.smallprint.utils.bluetooth.BluetoothPrinterSdkManager
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.HttpUtil
import com.zhifujiwen.jiaziisdk.CPrinterSdk

import kotlinx.android.synthetic.main.activity_print_preview.*

import org.json.JSONException
import org.json.JSONObject

class PrintAct : ProActivity() {

    /**
     * Path taken from the required compressPath extra; the same file is uploaded once the last
     * copy is done.
     */
    private var mPrintImgPath = ""
    /**
     * The converted bitmap that is both previewed and sent for every copy; it stays null until
     * Glide's onResourceReady runs.
     */
    private var mPrintBitmap: Bitmap? = null
    /**
     * Copies still to send. Each print click resets it from tvNum, the receiver decrements it once
     * per status-0 broadcast, and at zero the job finishes and it is reloaded from tvNum.
     */
    var mPrintNum = 1
    /**
     * Set by the BT_DENSITY_KEY broadcast (or -1 if that broadcast lacks btDensity) and by the
     * settings dialog; it is reapplied through Vtr_SetDensity before every copy.
     */
    var mPrintDensity = 0
    /**
     * Assigned in initView and dereferenced with !! in every later use, so nothing may touch it
     * before initView runs.
     */
    var mPrintSdk: CPrinterSdk? = null

    /**
     * Built on first use in showPrintSettingDialog and reused afterwards.
     */
    var mPrintSettingDialog: PrintSettingsDialog? = null
    /**
     * Registered in initView and unregistered in onDestroy; it keeps a reference to this activity.
     */
    var mConnectStateRecevier: BluetoothConnectStateRecevier? = null
    /**
     * Chooses the conversion branch in initData; it is empty when the imageType extra is absent,
     * which selects the dithered photo path.
     */
    private var printType = "";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) // 设置屏幕常亮
    }

    override fun setContentView(): Int {
        return R.layout.activity_print_preview
    }

    override fun handler(msg: Message) {
        when (msg.what) {
            Config.UPLOAD_CODE -> {
                // A reply that is not JSON, or code 200 without a "data" object, saves no record.
                val json = try { JSONObject(msg.obj as String) } catch (e: JSONException) { JSONObject() }
                val code = json.optInt("code")
                if (code == 200) {
                    val data = json.optJSONObject("data") ?: return
                    val id = data.optString("id");
                    val url = data.optString("url");
                    // A non-empty contentInfo extra takes precedence, so the uploaded url becomes
                    // the record content only when the caller supplied no contentInfo; a missing
                    // url gives an empty string.
                    var contentInfo = intent.getStringExtra("contentInfo") ?: "";
                    if (contentInfo.isNotEmpty()) {
                        savePrintRecordAction(contentInfo);
                    } else {
                        savePrintRecordAction(url);

                    }
                }
            }

            Config.PRINT_SAVE_CODE -> {

            }
        }
    }

    /******上传到服务器****************************************************************/
    private fun uploadPic(imgPath: String) {
        // Posts the file under the form field "file"; handler() treats messages with what
        // Config.UPLOAD_CODE as this reply, carried as a String in msg.obj.
        HttpUtil.getInstance()
            .postImageOneNoProgress(
                Config.UPLOAD_IMAGE_URL,
                imgPath,
                Config.UPLOAD_CODE,
                handler,
                "file"
            )
    }

    private fun savePrintRecordAction(contentJson: String) {
        // Without a contentType extra the record type is 5; status is always sent as the string
        // "2", with token and uid read from Share.
        val type = intent.getIntExtra("contentType", 5);
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("type", type);
        jsonObject.put("status", "2");
        jsonObject.put("content", contentJson);
        HttpUtil.getInstance()
            .postJson(
                Config.PRINT_SAVE_URL,
                jsonObject.toString(),
                Config.PRINT_SAVE_CODE,
                "",
                handler
            )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // View.callOnClick runs the listener even while back is disabled, so the back button's own
        // busy check is what blocks leaving during a print. Returning true on ACTION_DOWN keeps
        // the default finish from running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                back.callOnClick()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 注册蓝牙状态接收者
     */
    private fun registerConnectStateRecevier() {
        // Only some of these actions are handled in onReceive; the others are received and
        // ignored.
        mConnectStateRecevier = BluetoothConnectStateRecevier(this)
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
        intentFilter.addAction(Apps.BT_STATUS_KEY)
        intentFilter.addAction(Apps.BT_INFO_KEY)
        intentFilter.addAction(Apps.BT_STATUS_STRING_KEY)
        registerReceiver(mConnectStateRecevier, intentFilter)
    }

    /**
     * 显示不可用的view
     */
    internal fun showUnEnabledView() {
        // Disabling tvPrint marks a print job as running: the back listener refuses to finish
        // while it is disabled. ivPrint and back are also hidden, so they cannot start or leave
        // mid-job.
        back.isEnabled = false
        ivPrint.isEnabled = false
        rlSettings.isEnabled = false
        tvPrint.isEnabled = false
        back.visibility = View.INVISIBLE
        ivPrint.visibility = View.INVISIBLE
        text_count_title.setTextColor(Color.parseColor("#E5E5E5"))
        tvNum.setTextColor(Color.parseColor("#E5E5E5"))
        text_count_unit.setTextColor(Color.parseColor("#E5E5E5"))
        text_concentration_title.setTextColor(Color.parseColor("#E5E5E5"))
        tvConcentration.setTextColor(Color.parseColor("#E5E5E5"))
        tvPrint.setBackgroundResource(R.drawable.base_radius_fill_e5e5e5_10)
        ivSettings.setImageResource(R.mipmap.icon_print_settings_normal)
    }

    /**
     * 显示可用的view
     */
    private fun showEnabledView() {
        // Reverses showUnEnabledView. It is called on completion, on every SDK failure, on a
        // non-zero status, on disconnect and when the lid is opened, so the busy state is cleared
        // on each of those exits.
        back.isEnabled = true
        ivPrint.isEnabled = true
        rlSettings.isEnabled = true
        tvPrint.isEnabled = true
        back.visibility = View.VISIBLE
        ivPrint.visibility = View.VISIBLE
        text_count_title.setTextColor(Color.parseColor("#626262"))
        tvNum.setTextColor(Color.parseColor("#000000"))
        text_count_unit.setTextColor(Color.parseColor("#000000"))
        text_concentration_title.setTextColor(Color.parseColor("#626262"))
        tvConcentration.setTextColor(Color.parseColor("#000000"))
        tvPrint.setBackgroundResource(R.drawable.bg_main_color_round_10)
        ivSettings.setImageResource(R.mipmap.icon_print_settings_select)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The safe call skips unregistering when initView never registered the receiver.
        mConnectStateRecevier?.let { unregisterReceiver(it) }
    }

    /**
     * 打印机连接状态更新广播
     */
    class BluetoothConnectStateRecevier(
        act: PrintAct
    ) : BroadcastReceiver() {

        var mAct: PrintAct = act

        /**
         * Runs on the main thread for the actions registered in registerConnectStateRecevier and
         * drives the copy-by-copy print loop through BT_STATUS_KEY.
         */
        override fun onReceive(context: Context, intent: Intent) {

            when (intent.action) {
                Apps.BT_DISCONNECTED_KEY -> {
                    // A disconnect re-enables the controls without resetting mPrintNum; the next
                    // print click reloads it from tvNum anyway.
                    mAct.showEnabledView()
                }

                Apps.BT_NAME_KEY,
                Apps.BT_OFF_KEY,
                Apps.BT_BATTERY_KEY,
                Apps.BT_VERSION_KEY,
                Apps.BT_SN_KEY,
                Apps.BT_ADDRESS_KEY -> {
                }

                Apps.BT_DENSITY_KEY -> {
                    // 0 shows the lightest label and 1 the middle one. Every other value,
                    // including the -1 default, shows the darkest label, while the raw value is
                    // still stored in mPrintDensity.
                    val density: Int = intent.getIntExtra("btDensity", -1)
                    mAct.mPrintDensity = density
                    HHLog.e("TAG", "打印机浓度：${density}")
                    when (density) {
                        0 -> mAct.tvConcentration.text = "淡"
                        1 -> mAct.tvConcentration.text = "适中"
                        else -> mAct.tvConcentration.text = "浓"
                    }
                }
                Apps.BT_DPI_KEY -> {
                }

                Apps.BT_STATUS_KEY -> {
                    HHLog.e("TAG", "打印机状态 BT_STATUS_KEY-*********--" + "mPrintNum = " + mAct.mPrintNum)
                    // Status 0 means no error. Any other value, or a missing btStatus (-1), ends
                    // the job as failed.
                    val status: Int = intent.getIntExtra("btStatus", -1)
                    HHLog.e("TAG", "打印机状态 BT_STATUS_KEY-*********--" + "==$status")
                    if (status == 0) {
                        // Completion is detected on the status broadcast after the last copy. With
                        // a count of 2, the click sets 2; the first status-0 broadcast sends a
                        // copy and leaves 1, the second sends a copy and leaves 0, and the third
                        // lands here, reloads the count, re-enables the controls and uploads.
                        if (mAct.mPrintNum == 0) {//打印完毕
                            mAct.mPrintNum = mAct.getPrintCount()
                            mAct.showEnabledView()
                            mAct.showToast("打印完成");

                            mAct.uploadPic(mAct.mPrintImgPath)
                            return
                        }

                        // The count is decremented before sending, so a failed density, bitmap or
                        // status call still uses up that copy. Each failure path re-enables the
                        // controls and stops the loop.
                        if (mAct.mPrintNum > 0) {//打印机没错误并且还有打印内容
                            HHLog.e("TAG", "打印机状态 BT_STATUS_KEY-*********--")
                            mAct.mPrintNum--

                            if (mAct.mPrintSdk!!.Vtr_SetDensity(mAct.mPrintDensity) != 0) {
                                HHLog.e("TAG", "打印设置打印机浓度出错")
                                mAct.showEnabledView()
                                return
                            }
                            if (mAct.mPrintSdk!!.Vtr_SetBitmap(
                                    mAct.mPrintBitmap,
                                    0,
                                    0,
                                    false,
                                    true
                                ) != 0
                            ) {
                                HHLog.e("TAG", "打印bitmap出错")
                                mAct.showEnabledView()
                                return
                            }
                            HHLog.e("TAG", "打印bitmap正常")
                            // The status query after the bitmap is the only call in this branch
                            // that can lead to the next BT_STATUS_KEY broadcast, which sends the
                            // next copy or finishes the job.
                            if (mAct.mPrintSdk!!.Vtr_GetPrintStatus() != 0) {
                                HHLog.e("TAG", "打印获取打印机状态 != 0")
                                mAct.showEnabledView()
                                return
                            }
                        }
                    } else {
                        // The count is not reset here; the next print click reloads it from tvNum.
                        mAct.showEnabledView()
                        mAct.showToast("打印异常");

                    }
                }

                Apps.BT_STATUS_STRING_KEY -> {
                    // Only isOpen 1 is acted on: the job stops and the controls return. A missing
                    // extra reads as 0 and does nothing.
                    val isOpen: Int = intent.getIntExtra("isOpen", 0)
                    if (isOpen == 1) {
                        mAct.showToast("设备开盖")
                        HHLog.e("TAG", "设备开盖了-123*********--")
                        mAct.showEnabledView()
                    }
                }
                Apps.BT_INFO_KEY -> {
                    intent.getStringExtra("btInfo")
                }
                else -> {
                }
            }
        }
    }

    override fun initView() {
        hideToolbar();
        tvTitle.text = "打印";
        registerConnectStateRecevier();
        // Must run before initData, which calls mPrintSdk!! immediately.
        mPrintSdk = BluetoothPrinterSdkManager.getPrinterSdk()
    }

    override fun initData() {

        // This depends on initView having set mPrintSdk first; the density result is not read
        // here, and mPrintDensity is updated only when a BT_DENSITY_KEY broadcast arrives.
        mPrintSdk!!.Vtr_GetDensity();
        // compressPath is required; a plain picture print sends no imageType.
        mPrintImgPath = intent.getStringExtra("compressPath")!!
        printType = intent.getStringExtra("imageType") ?: ""
        HHLog.e("TAG", "需要打印的图片路径：" + mPrintImgPath + "   print Type " + printType);
        HHLog.e("TAG", "print Type " + printType);
        if (mPrintImgPath != null) {
            Glide.with(this)
                .asBitmap()
                .load(mPrintImgPath)
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // The printer DPI is used as the target width in pixels; 0 (not yet
                        // reported) falls back to 384.
                        var mDpi = Apps.mBtDpi
                        if (mDpi == 0) {
                            mDpi = 384
                        }
                        HHLog.e("TAG", "分辨率：" + mDpi);
                        // Schedule images go through ImageUtils.convertshedul and
                        // deleteNoUseWhiteSpace at full size before scaling, so the aspect ratio
                        // is taken from the processed bitmap, not the loaded one.
                        if (printType == "schedul") {
                            HHLog.e("TAG", "schedul print");
                            HHLog.e("TAG", "w：" + resource.width + "h: " + resource.height);
                            var bmp = ImageUtils.convertshedul(resource, resource.width, resource.height);
                            val bitmap = ImageUtils.deleteNoUseWhiteSpace(bmp!!, 0);
                            HHLog.e("TAG", "w：" + bitmap!!.width + "h: " + bitmap.height);
                            // Height over width keeps the proportions at the new width: a
                            // 1000x1500 bitmap at 384 dpi gives scale 1.5 and a 384x576 result; a
                            // fractional height is truncated by toInt.
                            val scale = bitmap.height.toFloat() / bitmap.width;
                            HHLog.e("TAG", "scale：" + scale);
                            var bitmap1 = scaleBitmap(bitmap, mDpi, (mDpi * scale).toInt())
                            mPrintBitmap = ImageUtils.convertSchedulToBlackWhite(bitmap1!!);
                            ivPreView.setImageBitmap(mPrintBitmap)
                        } else if (printType == "editLableImage" || printType == "editTextImage" || printType == "checkListImage") {
                            HHLog.e("TAG", "w：" + resource.width + "h: " + resource.height);

                            val scale = resource.height.toFloat() / resource.width;
                            HHLog.e("TAG", "scale：" + scale);
                            var bitmap1 = scaleBitmap(resource, mDpi, (mDpi * scale).toInt())
                            mPrintBitmap = ImageUtils.convertTextToBlackWhite(bitmap1!!);
                            ivPreView.setImageBitmap(mPrintBitmap)
                        } else {
                            HHLog.e("TAG", "w：" + resource.width + "h: " + resource.height);

                            val scale = resource.height.toFloat() / resource.width;
                            HHLog.e("TAG", "scale：" + scale);
                            var bitmap1 = scaleBitmap(resource, mDpi, (mDpi * scale).toInt())

                            val bmp = ImageUtils.convertImageToBlackWhite(bitmap1!!)
                            mPrintBitmap = convertGreyImgByFloyd(bmp!!);
                            ivPreView.setImageBitmap(mPrintBitmap)
                        }
                        HHLog.e("TAG", "imageData>>>>>>>>>>>>>" + mPrintBitmap!!.height)

                    }
                })
        }
    }

    override fun initListener() {
        // A disabled tvPrint means a job is running, so finishing is refused with a toast until
        // the receiver re-enables it.
        back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!tvPrint.isEnabled) {
                    showToast("内容正在打印中，请打印完成后再返回哦");
                    return;
                }
                finish();
            }
        })
        // Delegates to tvPrint so both controls start a job through the same checks.
        ivPrint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                tvPrint.callOnClick();
            }
        })
        rlSettings.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The settings dialog needs a connected printer because confirming it sends the
                // density to the SDK at once.
                if (!Apps.isConnected()) {
                    showToast("请连接打印机");
                    return;
                }
                showPrintSettingDialog();
            }
        })
        tvPrint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Checks run in order (connection, lid open with mBtIsOpen 1, no paper with
                // mBtIsPaper 0), and each failure returns before any state changes.
                if (!Apps.isConnected()) {
                    showToast("请连接打印机");
                    return;
                }

                if (Apps.mBtIsOpen == 1) {
                    showToast("当前设备已开盖，无法打印");
                    return;
                }
                HHLog.e("TAG", "PrintAct mBtIsPaper：${Apps.mBtIsPaper}")
                if (Apps.mBtIsPaper == 0) {
                    showToast("当前设备无纸，无法打印");
                    return;
                }
                // The count comes from tvNum, so a value confirmed in the settings dialog persists
                // across jobs; if tvNum does not hold an integer, getPrintCount throws.
                mPrintNum = getPrintCount();
                ToastManager.showTextDuration(this@PrintAct, "打印任务已下发", 800)
                showUnEnabledView()
                // Handler() binds to the main looper because this click runs there. The status
                // query fires 850 ms later, and copies are sent only in the receiver's
                // BT_STATUS_KEY branch.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        mPrintSdk!!.Vtr_GetPrintStatus()
                    }
                }, 850)
            }
        })

    }

    private fun showPrintSettingDialog() {
        // The dialog is built once and reused, and the current density is passed each time it
        // opens. Only the confirm button applies count and density.
        if (mPrintSettingDialog == null) {
            mPrintSettingDialog = PrintSettingsDialog(
                this,
                object : PrintSettingsDialog.OnClick {
                    override fun click(
                        view: View?,
                        num: Int,
                        density: Int,
                        densityTitle: String
                    ) {
                        // Only the confirm button changes state. It copies count and density into
                        // the fields, shows them in tvNum and tvConcentration, and applies the
                        // density right away.
                        if (view!!.id == R.id.text_confirm) {
                            mPrintNum = num
                            mPrintDensity = density
                            HHLog.e("TAG", "打印机状态 BT_STATUS_KEY-*********--" + "mPrintNum = " + mPrintNum)

                            tvNum.text = mPrintNum.toString();
                            tvConcentration.text = densityTitle;
                            mPrintSdk!!.Vtr_SetDensity(mPrintDensity);
                        }
                    }
                })
        }
        // setPrinType is called after show, each time the dialog opens, with the current density.
        mPrintSettingDialog!!.show()
        mPrintSettingDialog!!.setPrinType(mPrintDensity)
    }

    fun convertBitMapToBlackandWrite(bmp: Bitmap): Bitmap{
        val width = bmp.width // 源图
        val height = bmp.height // 源图
        val datas : IntArray
        val byteWidth = (width + 7) / 8
        val dp = arrayOf(intArrayOf(56, 168, 104, 40),
            intArrayOf(120, 200, 248, 184),
            intArrayOf(152, 216, 232, 136),
            intArrayOf(8, 72, 88, 24))
        datas = IntArray(byteWidth * height)

        for (y in 0 until height - 1) {
            for (x in 0 until width - 1) {
                val pixel = bmp.getPixel(x, y)
                val xOnPixel = 0x07 - (x %8)

                val pos = (byteWidth - 1 - (x shr 3)) + y * byteWidth
                val r = (0x00FF0000 and pixel) shr 16
                val g = (0x0000FF00 and pixel) shr 8
                val b = 0x000000FF and pixel

                val leftPixel = r * 76 + g * 150 + b * 30 shr 8
                val maxRow = x % 4
                val maxColumn = y % 4
                if (leftPixel > dp[maxRow][maxColumn]){
                    datas[pos] = datas[pos] and (0x01 shl (7 - xOnPixel)).inv()
                }else{
                    datas[pos] = datas[pos] or (0x01 shl (0x07 - xOnPixel))
                }
            }

        }
       var finalBitMap =  Bitmap.createBitmap( width,  height, Bitmap.Config.RGB_565);
        finalBitMap.setPixels(datas,0, width, 0, 0, width, height)
        return finalBitMap;
    }

    /**
     * Floyd–Steinberg error diffusion: every pixel of the result is pure black or pure white, with
     * shades rendered as dot density.
     */
    private fun convertGreyImgByFloyd(
        img: Bitmap
    ): Bitmap {
        val width = img.width // 源图
        val height = img.height // 源图
        val pixels = IntArray(width * height)
        img.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                // Kotlin infix calls group left to right, so this is (pixel and 0x00FF0000) shr
                // 16: only the red byte is taken as the grey level, and green and blue are never
                // read.
                val red = pixels[width * y + x] and 0x00FF0000 shr 16
                gray[width * y + x] = red
            }
        }
        var e = 0
        for (y in 0 until height) {
            for (x in 0 until width) {
                val g = gray[width * y + x]
                // 128 and above becomes opaque white (-0x1), lower becomes opaque black
                // (-0x1000000). e is the error carried on: g=200 gives white and e=-55, so the
                // right neighbour gets 7*-55/16 = -24 after truncation toward zero. Grey values
                // may leave 0..255; the threshold still applies.
                if (g >= 128) {
                    pixels[width * y + x] = -0x1
                    e = g - 255
                } else {
                    pixels[width * y + x] = -0x1000000
                    e = g - 0
                }
                // The weights 7, 3, 5 and 1 add up to 16, so interior pixels spread the whole
                // error onto pixels not yet visited. Pixels at x 0 or y 0 pass on nothing unless an
                // edge branch below matches, and edge pixels pass to one neighbour only.
                if (x > 0 && x < width - 1 && y > 0 && y < height - 1) {
                    // 右边像素处理
                    gray[width * y + x + 1] += 7 * e / 16
                    // 左下像素处理
                    gray[width * (y + 1) + x - 1] += 3 * e / 16
                    // 正下像素处理
                    gray[width * (y + 1) + x] += 5 * e / 16
                    // 右下像素处理
                    gray[width * (y + 1) + x + 1] += e / 16
                } else if (x == width - 1 && y < height - 1) { //靠近右侧边界处理
                    // 正下像素处理
                    gray[width * (y + 1) + x] += 5 * e / 16
                } else if (x < width - 1 && y == height - 1) { //靠近底部边界处理
                    // 右边像素处理
                    gray[width * y + x + 1] += 7 * e / 16
                }
            }
        }
        // Opaque black and white survive RGB_565 exactly, so the 16-bit config loses nothing from
        // the dithered pixels.
        var finalBitMap =  Bitmap.createBitmap( width,  height, Bitmap.Config.RGB_565);
        finalBitMap.setPixels(pixels,0, width, 0, 0, width, height)
        log("点阵数据长度 : " + pixels.size);
        return finalBitMap;
    }

    private fun getImageDataArr(img :Bitmap) : ArrayList<IntArray> {
        var list = ArrayList<IntArray>()

        val width = img.width // 源图
        val height = img.height // 源图
        val pixels = IntArray(width * height)
        img.getPixels(pixels, 0, width, 0, 0, width, height)
        val gray = IntArray(width * height)
        for (y in 0 until height) {
            for (x in 0 until width) {
                val red = pixels[width * y + x] and 0x00FF0000 shr 16
                gray[width * y + x] = red

            }
        }
        var e = 0
        for (y in 0 until height) {
            var printData = IntArray(width)

            for (x in 0 until width) {
                val g = gray[width * y + x]
                if (g >= 128) {
                    pixels[width * y + x] = -0x1
                    printData[x] = -0x1000000
                    e = g - 255
                } else {
                    printData[x] = -0x1
                    pixels[width * y + x] = -0x1000000
                    e = g - 0
                }

                if (x < width - 1 && y < height - 1) {
                    // 右边像素处理
                    gray[width * y + x + 1] += 3 * e / 8
                    // 正下像素处理
                    gray[width * (y + 1) + x] += 3 * e / 8
                    // 右下像素处理
                    gray[width * (y + 1) + x + 1] += e / 4
                } else if (x == width - 1 && y < height - 1) { //靠近右侧边界处理
                    // 正下像素处理
                    gray[width * (y + 1) + x] += 3 * e / 8
                } else if (x < width - 1 && y == height - 1) { //靠近底部边界处理
                    // 右边像素处理
                    gray[width * y + x + 1] += e / 4
                }
            }
            list.add(printData)
        }
        return list;
    }
    // 图片缩放
    private fun scaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        // A null input returns null, which each caller in initData then dereferences with !!.
        if (origin == null) {
            return null
        }
        val height = origin.height
        val width = origin.width
        // Width and height are scaled separately: a 768x1024 source to 384x512 gives 0.5 on both
        // axes, while a mismatched target would stretch.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight) // 使用后乘
        // filter false samples the nearest pixel without blending, so no new grey shades appear
        // before the black-and-white conversion.
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
    }


    internal fun getPrintCount(): Int {
        // Reads the copy count shown on screen; String.toInt throws NumberFormatException if tvNum
        // is empty or not a decimal integer.
        return tvNum.text.toString().toInt()
    }

}
