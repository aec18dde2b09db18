/*
 * Shows a print preview of the images whose paths arrive in the "imgArray" extra, then prints them
 * on a Bluetooth printer through CPrinterSdk. Images load one at a time: each Glide result is
 * trimmed, scaled to the printer width, made black and white, dithered, shown in img_layout and
 * appended to mPrintBitmapList. A print job is a loop driven by printer status broadcasts: each
 * status 0 makes BluetoothConnectStateRecevier call printBitmapAction, which sends one page and
 * queries status again. The receiver and activity share mPrintIndex, mPrintNum and
 * mPrintBitmapList. When the last copy finishes, the first image is uploaded and the server reply
 * leads to a saved print record.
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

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
import com.wt.weiutils.weight.BoldTextView
import com.wt.weiutils.weight.MediumTextView
import com.zhifujiwen.jiaziisdk.CPrinterSdk

import org.json.JSONException
import org.json.JSONObject

//图片打印预览
class PrintImgsAct : ProActivity() {

    /**
     * 蓝牙连接状态广播
     */
    var mConnectStateRecevier: BluetoothConnectStateRecevier? = null

    /**
     * 打印设置 dialog
     */
    var mPrintSettingDialog: PrintSettingsDialog? = null

    /**
     * 打印机浓度
     */
    var mPrintDensity = 0

    /**
     * 打印张数
     */
    var mPrintNum = 1

    /**
     * 打印机对象
     */
    var mPrintSdk: CPrinterSdk? = null

    /**
     * Index of the next image to load; it only advances inside the Glide callback, so images are
     * processed strictly one after another.
     */
    private var mAddViewIndex = 0
    /**
     * First entry of imgArray, or "" when the list is empty; this is the path uploaded once
     * printing finishes.
     */
    private var mPrintImgPath: String = ""
    /**
     * Processed page bitmaps in preview order; printBitmapAction reads it by mPrintIndex, and the
     * print button does nothing until its size reaches the imgArray size.
     */
    private var mPrintBitmapList: ArrayList<Bitmap>? = null
    /**
     * Refreshed from the "fileName" extra on every getPreviewImgArray call; a ".txt" suffix
     * selects the text black-and-white converter.
     */
    private var fileName: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * Receives HttpUtil replies posted to getHandler(), told apart by request code: UPLOAD_CODE
     * comes from uploadPic and PRINT_SAVE_CODE from savePrintRecordAction.
     */
    override fun handler(msg: Message) {
        when (msg.what) {
            Config.UPLOAD_CODE -> {
                // The upload reply is a JSON string. Only code 200 with a data object leads on to
                // saving a print record with data.url.
                val jObject = try { JSONObject(msg.obj as String) } catch (e: JSONException) { JSONObject() }
                if (jObject.optInt("code") == 200) {
                    val o = jObject.optJSONObject("data") ?: return
                    o.optString("id")
                    val url = o.optString("url")
                    savePrintRecordAction(url)
                }
            }
            Config.PRINT_SAVE_CODE -> {
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_print_preview_new
    }

    override fun initView() {
        hideToolbar()
        findViewById<BoldTextView>(R.id.tvTitle).text = "打印"

        registerConnectStateRecevier()
        // Later code dereferences this with !!, so a printer SDK must be available from the
        // manager by this point.
        mPrintSdk = BluetoothPrinterSdkManager.getPrinterSdk()
    }

    override fun initData() {
        // The density reaches this screen through the receiver's BT_DENSITY_KEY branch, which sets
        // mPrintDensity and the density label.
        mPrintSdk!!.Vtr_GetDensity()

        // 图片列表
        findViewById<LinearLayout>(R.id.img_layout).removeAllViews()
        // Clearing the views, the list and the index together lets the load chain start cleanly
        // from position 0.
        mPrintBitmapList = ArrayList<Bitmap>()
        mPrintImgPath = getPreviewImgArray().firstOrNull() ?: ""
        mAddViewIndex = 0
        addImagViewByPosition(mAddViewIndex)
    }

    override fun initListener() {
        //返回
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // tvPrint stays disabled from showUnEnabledView until showEnabledView, so this
                // blocks leaving mid-job; onKeyDown routes the hardware back key through here too.
                if (!findViewById<TextView>(R.id.tvPrint).isEnabled) {
                    showToast("内容正在打印中，请打印完成后再返回哦")
                    return
                }
                finish()
            }
        })

        //打印
        findViewById<ImageView>(R.id.ivPrint).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Delegating to tvPrint makes the icon run the same connection, lid and paper
                // checks.
                findViewById<TextView>(R.id.tvPrint).callOnClick()
            }
        })

        //打印机设置
        findViewById<RelativeLayout>(R.id.rlSettings).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!Apps.isConnected()) {
                    showToast("请连接打印机")
                    return
                }
                showPrintSettingDialog()
            }
        })

        //开始打印
        findViewById<TextView>(R.id.tvPrint).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!Apps.isConnected()) {
                    showToast("请连接打印机")
                    return
                }
                // A value of 1 is treated as lid open and a paper value of 0 as no paper; either
                // one stops the job before any UI change.
                if (Apps.mBtIsOpen == 1) {
                    showToast("当前设备已开盖，无法打印")
                    return
                }
                HHLog.e("TAG", "PrintImgsAct mBtIsPaper：" + Apps.mBtIsPaper)
                if (Apps.mBtIsPaper == 0) {
                    showToast("当前设备无纸，无法打印")
                    return
                }
                // Pages still loading: the job would lack them.
                if (mPrintBitmapList!!.size < getPreviewImgArray().size) return
                // The copy count comes from the tvNum label, which the settings dialog writes; a
                // label that is not an integer throws here.
                mPrintNum = getPrintCount()
                ToastManager.showTextDuration(this@PrintImgsAct, "打印任务已下发", 800)

                // Controls stay disabled until showEnabledView runs on completion, print error,
                // disconnect or lid open.
                showUnEnabledView()

                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        //开始打印
                        mPrintIndex = 0
                        // Resetting the index and asking for status starts the loop; the
                        // receiver's status-0 branch then sends the first page.
                        mPrintSdk!!.Vtr_GetPrintStatus()
                    }
                }, 850)
            }
        })
    }

    /**
     * 将图片按位置分开添加
     */
    private fun addImagViewByPosition(position: Int) {
        val previewImgArray = getPreviewImgArray()

        //打印宽度取打印机分辨率，未获取到时默认384
        var printWidth = Apps.mBtDpi
        // A resolution of 0 means none has been received yet, so the width falls back to 384 dots.
        if (printWidth == 0) {
            printWidth = 384
        }
        // Each finished load calls this again with the next index; once position reaches the list
        // size, the else branch runs instead.
        if (position < previewImgArray.size) {
            val s = previewImgArray[position]
            // The item is inflated with no parent and added right away; its size is set only after
            // its bitmap is ready.
            val imgView = LayoutInflater.from(context).inflate(R.layout.item_file_img, null)
            findViewById<LinearLayout>(R.id.img_layout).addView(imgView)
            Glide.with(this)
                    .asBitmap()
                    .load(s)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            HHLog.e("TAG", "分辨率：" + printWidth)
                            // Whitespace is trimmed first so that the ratio, the scaled height and
                            // the preview height all use the trimmed size.
                            val deleteNoUseWhiteSpaceBitmap =
                                    ImageUtils.deleteNoUseWhiteSpace(resource, 1)!!
                            // Example: a trimmed 600×900 bitmap gives ratio 1.5, so at 384 dots it
                            // is scaled to 384×576.
                            val ratio =
                                    deleteNoUseWhiteSpaceBitmap.height.toFloat() / deleteNoUseWhiteSpaceBitmap.width
                            val scaleBitmap = scaleBitmap(
                                    deleteNoUseWhiteSpaceBitmap,
                                    printWidth,
                                    (printWidth * ratio).toInt()
                            )
                            // Both branches dither and display the same way; they differ only in
                            // which ImageUtils converter makes the two-colour image.
                            if (fileName.endsWith(".txt")) {
                                val twoColorImg = ImageUtils.convertTextToBlackWhite(scaleBitmap!!)
                                val fsBitmap = convertGreyImgByFloyd(twoColorImg!!)
                                mPrintBitmapList!!.add(fsBitmap)

                                //浏览宽高
                                val previewWidth = Apps.phoneWidth - Apps.dp2px(32f)
                                val previewHeight = (previewWidth * ratio).toInt()
                                val layoutParams =
                                    LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                                layoutParams.width = previewWidth
                                layoutParams.height = previewHeight
                                imgView.layoutParams = layoutParams
                                (imgView as ImageView).setImageBitmap(fsBitmap)
                                // Advancing before recursing loads the next image only after this
                                // one has been added, which keeps list order equal to imgArray
                                // order.
                                mAddViewIndex++
                                addImagViewByPosition(mAddViewIndex)
                            } else {
                                //黑白
                                val twoColorImg = ImageUtils.convertToBlackWhite(scaleBitmap!!)
                                // The same dithering as the text branch, applied to the output of
                                // the general converter.
                                val fsBitmap = convertGreyImgByFloyd(twoColorImg!!)
                                mPrintBitmapList!!.add(fsBitmap)

                                //浏览宽高
                                val previewWidth = Apps.phoneWidth - Apps.dp2px(32f)
                                // The preview size is computed exactly as in the text branch, so
                                // both kinds of file keep the print aspect on screen.
                                val previewHeight = (previewWidth * ratio).toInt()
                                val layoutParams =
                                    LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
                                layoutParams.width = previewWidth
                                layoutParams.height = previewHeight
                                imgView.layoutParams = layoutParams
                                (imgView as ImageView).setImageBitmap(fsBitmap)
                                // Advancing and recursing here continues the serial load after a
                                // non-text image.
                                mAddViewIndex++
                                addImagViewByPosition(mAddViewIndex)
                            }
                        }
                    })
        } else {
            // Sums the heights of all processed pages; the total is only logged.
            var imageData = 0.0
            for (bitmap in mPrintBitmapList!!) {
                imageData += bitmap.height.toDouble()
            }

            HHLog.e("TAG", "imageData>>>>>>>>>>>>>$imageData")
        }
    }

    /**
     * 显示打印设置Dialog
     */
    private fun showPrintSettingDialog() {
        // The dialog is built once and reused, so later openings keep the same listener and
        // instance.
        if (mPrintSettingDialog == null) {
            mPrintSettingDialog =
                    PrintSettingsDialog(this, object : PrintSettingsDialog.OnClick {
                        override fun click(v: View?, num: Int, density: Int, densityTitle: String) {
                            when (v!!.id) {
                                R.id.text_confirm -> {
                                    // On confirm the chosen count and density go into the fields
                                    // and labels, and the density is sent to the printer at once;
                                    // the tvNum text is what getPrintCount reads later.
                                    mPrintNum = num
                                    mPrintDensity = density
                                    findViewById<MediumTextView>(R.id.tvNum).text = mPrintNum.toString()
                                    findViewById<MediumTextView>(R.id.tvConcentration).text = densityTitle
                                    mPrintSdk!!.Vtr_SetDensity(mPrintDensity)
                                }
                            }
                        }
                    })
        }
        mPrintSettingDialog!!.show()
        // This runs after show() so the dialog marks the current density each time it opens.
        mPrintSettingDialog!!.setPrinType(mPrintDensity)
    }

    /**
     * 获取图片预览地址链接
     */
    private fun getPreviewImgArray(): ArrayList<String> {
        // Both extras are required: !! throws if either is missing, and every call overwrites
        // fileName.
        fileName = intent.getStringExtra("fileName")!!
        println("file name in print imgs act $fileName")
        return intent.getStringArrayListExtra("imgArray")!!
    }

    /**
     * 去掉Bitmap四周的空白
     *
     * @param bmp
     * @return
     */
    fun chorpWhiteEdge(bmp: Bitmap): Bitmap {
        //Bitmap的宽高
        val width = bmp.width
        val height = bmp.height
        var minx = 0
        var maxx = 0
        var miny = 0
        var maxy = 0
        var isfoundminx = false
        var isfoundmaxx = false
        var isfoundminy = false
        var isfoundmaxy = false
        for (x in 0 until width) {
            for (y in 0 until height) {
                if (isfoundminx && isfoundmaxx)
                    break
                if (!isfoundminx) {//左起第一个非黑色像素点
                    val c = bmp.getPixel(x, y)
                    val clevelr = c.and(0xff0000).shr(16)
                    val clevelg = c.and(0x00ff00).shr(8)
                    val clevelb = c.and(0x0000ff)
                    if (clevelr > 0 || clevelg > 0 || clevelb > 0) {
                        minx = x
                        isfoundminx = true
                    }
                } else if (!isfoundmaxx) {//右起第一个非黑色像素点
                    val cx = width - x
                    val c = bmp.getPixel(cx - 1, y)
                    val clevelr = c.and(0xff0000).shr(16)
                    val clevelg = c.and(0x00ff00).shr(8)
                    val clevelb = c.and(0x0000ff)
                    if (clevelr > 0 || clevelg > 0 || clevelb > 0) {
                        maxx = cx
                        isfoundmaxx = true
                    }
                }
            }
        }
        for (y in 0 until height) {

            for (x in 0 until width) {
                if (isfoundminy && isfoundmaxy)
                    break
                if (!isfoundminy) {//上起第一个非黑色像素点
                    val c = bmp.getPixel(y, x)
                    val clevelr = c.and(0xff0000).shr(16)
                    val clevelg = c.and(0x00ff00).shr(8)
                    val clevelb = c.and(0x0000ff)
                    if (clevelr > 0 || clevelg > 0 || clevelb > 0) {
                        miny = y
                        isfoundminy = true
                    }
                } else if (!isfoundmaxy) {//下起第一个非黑色像素点
                    val cy = width - y
                    val c = bmp.getPixel(cy - 1, x)
                    val clevelr = c.and(0xff0000).shr(16)
                    val clevelg = c.and(0x00ff00).shr(8)
                    val clevelb = c.and(0x0000ff)
                    if (clevelr > 0 || clevelg > 0 || clevelb > 0) {
                        maxy = cy
                        isfoundmaxy = true
                    }
                }
            }
        }
        return Bitmap.createBitmap(bmp, miny, minx, maxx, maxy)
    }

    /**
     * Floyd-Steinberg 误差扩散二值化
     *
     * @param img
     */
    private fun convertGreyImgByFloyd(img: Bitmap): Bitmap {
        val width = img.width         //获取位图的宽
        val height = img.height       //获取位图的高

        // grey holds working values that gather diffused error and can go below 0 or above 255;
        // pixels is reused as the output buffer.
        val pixels = IntArray(width * height) //通过位图的大小创建像素点数组
        val grey = IntArray(width * height)

        img.getPixels(pixels, 0, width, 0, 0, width, height)

        var e = -1
        for (i in 0 until height) {
            for (j in 0 until width) {
                val index = i * width + j
                val gray = pixels[index] and 0xFF0000 shr 16   // 取红色通道作为灰度
                grey[index] = gray
            }
        }

        for (i in 0 until height) {
            for (j in 0 until width) {
                val index = i * width + j
                val g = grey[index]
                // Threshold 128: a pixel at or above it becomes white with error g−255, otherwise
                // black with error g; e.g. g=100 gives black and e=100, so the right neighbour
                // gets +43, below +31, below-right +6 and below-left +18.
                if (g >= 128) {
                    pixels[index] = 0xFFFFFFFF.toInt()
                    e = g - 255
                } else {
                    pixels[index] = 0xFF000000.toInt()
                    e = g - 0
                }
                // Interior pixels pass 7/16 of the error to the right, 5/16 below, 1/16
                // below-right and 3/16 below-left. Integer division truncates toward zero, so -55
                // sends -24 to the right. On the right and bottom edges, only one neighbour
                // receives error. Other pixels in the first row or column pass none.
                if (j < width - 1 && j > 0 && i < height - 1 && i > 0) {
                    grey[index + 1] += 7 * e / 16
                    grey[(i + 1) * width + j] += 5 * e / 16
                    grey[(i + 1) * width + j + 1] += e / 16
                    grey[(i + 1) * width + j - 1] += 3 * e / 16
                } else if (j == width - 1 && i < height - 1) { //靠右侧边的点
                    grey[(i + 1) * width + j] += 5 * e / 16
                } else if (j < width - 1 && i == height - 1) {  //底边上的点，不包括右下角那点
                    grey[index + 1] += 7 * e / 16 //传播给右边
                }
            }
        }
        // The output only ever holds opaque black or white pixels, so RGB_565 loses nothing.
        val newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565)//创建二值化图像
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height)
        log("点阵数据长度 : " + pixels.size)
        return newBmp
    }

    /**
     * 缩放Bitmap
     *
     * @param origin    原图
     * @param newWidth  新图宽度
     * @param newHeight 新图高度
     * @return new Bitmap
     */
    private fun scaleBitmap(origin: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        // A null input returns null; the caller applies !! to the result.
        if (origin == null) {
            return null
        }
        val height = origin.height
        val width = origin.width
        // Separate x and y factors map the source onto the exact target size; e.g. 600 px wide to
        // 384 gives 0.64.
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)// 使用后乘
        // Filtering is off, so scaling picks the nearest pixels instead of blending them.
        return Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false)
    }

    //当前打印的图片下标
    private var mPrintIndex = 0

    /**
     * 获取打印数量
     */
    private fun getPrintCount(): Int {
        // Throws NumberFormatException if the label does not hold an integer.
        return findViewById<MediumTextView>(R.id.tvNum).text.toString().toInt()
    }

    /**
     * 上传图片
     */
    private fun uploadPic(imgPath: String) {
        // Sends the file in the multipart field "file"; the reply comes back to handler under
        // UPLOAD_CODE.
        HttpUtil.getInstance().postImageOneNoProgress(
                Config.UPLOAD_IMAGE_URL,
                imgPath,
                Config.UPLOAD_CODE,
                getHandler(),
                "file"
        )
    }

    /**
     * 保存打印记录
     *
     * @param imgUrl 图片地址
     */
    private fun savePrintRecordAction(imgUrl: String) {
        // The record holds token and uid from Share and the uploaded URL as content; the reply
        // comes back to handler under PRINT_SAVE_CODE.
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("uid", Share.getUid(this))
        jsonObject.put("type", "5")
        jsonObject.put("status", "2")
        jsonObject.put("content", imgUrl)
        HttpUtil.getInstance().postJson(
                Config.PRINT_SAVE_URL,
                jsonObject.toString(),
                Config.PRINT_SAVE_CODE,
                "",
                getHandler()
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only ACTION_DOWN is consumed and sent to the back button, so its in-print guard also
            // applies to the hardware key.
            if (event!!.action == KeyEvent.ACTION_DOWN) {
                findViewById<ImageView>(R.id.back).callOnClick()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 打印图片
     */
    private fun printBitmapAction() {
        // mPrintNum reaches 0 only after the receiver counts off the last copy; the label value is
        // restored so the next tap starts from the chosen count.
        if (mPrintNum == 0) {
            mPrintNum = getPrintCount()
            showEnabledView()
            showToast("打印完成")
            uploadPic(mPrintImgPath)
            return
        }

        //设置打印机浓度
        if (mPrintSdk!!.Vtr_SetDensity(mPrintDensity) != 0) {
            HHLog.e("TAG", "打印设置打印机浓度出错")
            showEnabledView()
            return
        }

        //设置打印的图片数据
        val bitmap = mPrintBitmapList!![mPrintIndex]
        // If the bitmap fails to send, the job stops there and the next tap starts it afresh.
        if (mPrintSdk!!.Vtr_SetBitmap(bitmap, 0, 0, false, true) != 0) {
            HHLog.e("TAG", "打印bitmap出错")
            showEnabledView()
            return
        } else {
            mPrintIndex++
        }

        // The status query after each page is what continues the loop; a nonzero return ends the
        // job here.
        if (mPrintSdk!!.Vtr_GetPrintStatus() != 0) {
            HHLog.e("TAG", "打印获取打印机状态 != 0")
            showEnabledView()
        }
    }

    /**
     * Holds a direct reference to the activity and changes its fields and views; initView
     * registers it and onDestroy unregisters it.
     */
    class BluetoothConnectStateRecevier(act: PrintImgsAct) : BroadcastReceiver() {

        var mAct: PrintImgsAct = act

        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action

            // A disconnect only re-enables the controls; the page and copy counters are not reset.
            if (action == Apps.BT_DISCONNECTED_KEY) {
                //断开连接
                mAct.showEnabledView()
            } else if (action == Apps.BT_NAME_KEY) {
                //打印机名称
            } else if (action == Apps.BT_OFF_KEY) {
                //是否开盖子
            } else if (action == Apps.BT_BATTERY_KEY) {
                //电池电量
            } else if (action == Apps.BT_VERSION_KEY) {
                //版本号

            } else if (action == Apps.BT_SN_KEY) {
                //SN号
            } else if (action == Apps.BT_ADDRESS_KEY) {
                //地址
            } else if (action == Apps.BT_DENSITY_KEY) {
                //打印浓度
                val density = intent.getIntExtra("btDensity", -1)
                // Density 0 shows 淡, 1 shows 适中, and any other value, including -1 for a missing
                // extra, shows 浓.
                mAct.mPrintDensity = density
                HHLog.e("TAG", "打印机浓度：$density")
                if (density == 0) {
                    mAct.findViewById<MediumTextView>(R.id.tvConcentration).text = "淡"
                } else if (density == 1) {
                    mAct.findViewById<MediumTextView>(R.id.tvConcentration).text = "适中"
                } else {
                    mAct.findViewById<MediumTextView>(R.id.tvConcentration).text = "浓"
                }
            } else if (action == Apps.BT_DPI_KEY) {
                //打印分辨率
            } else if (action == Apps.BT_STATUS_KEY) {
                //打印机状态
                val status = intent.getIntExtra("btStatus", -1)
                // Example with 2 pages and 2 copies: status replies send page 0 and then page 1
                // (index 2); the next reply resets the index and drops mPrintNum to 1, so pages
                // print again; after that, mPrintNum drops to 0 and printBitmapAction finishes the
                // job.
                if (status == 0) {
                    if (mAct.mPrintNum > 0) {
                        if (mAct.mPrintIndex >= mAct.mPrintBitmapList!!.size) {
                            mAct.mPrintIndex = 0
                            mAct.mPrintNum--
                        }
                        mAct.printBitmapAction()
                    }
                } else {
                    // Any nonzero status ends the job, with a toast.
                    mAct.showEnabledView()
                    mAct.showToast("打印异常")
                }
            } else if (action == Apps.BT_STATUS_STRING_KEY) {
                //打印机状态  字符串
                if (intent.getIntExtra("isOpen", 0) == 1) {
                    mAct.showToast("设备开盖")
                    HHLog.e("TAG", "设备开盖了-123*********--")
                    mAct.showEnabledView()
                }
            } else if (action == Apps.BT_INFO_KEY) {
                //打印信息
                intent.getStringExtra("btInfo")
            }
        }
    }

    /**
     * Disables and hides the back and print icons, disables settings and the print button, and
     * greys every label; showEnabledView undoes each change.
     */
    internal fun showUnEnabledView() {
        findViewById<ImageView>(R.id.back).isEnabled = false
        findViewById<ImageView>(R.id.ivPrint).isEnabled = false
        findViewById<RelativeLayout>(R.id.rlSettings).isEnabled = false
        findViewById<TextView>(R.id.tvPrint).isEnabled = false

        findViewById<ImageView>(R.id.back).visibility= View.INVISIBLE
        findViewById<ImageView>(R.id.ivPrint).visibility= View.INVISIBLE
        findViewById<MediumTextView>(R.id.text_count_title).setTextColor(Color.parseColor("#E5E5E5"))
        findViewById<MediumTextView>(R.id.tvNum).setTextColor(Color.parseColor("#E5E5E5"))
        findViewById<MediumTextView>(R.id.text_count_unit).setTextColor(Color.parseColor("#E5E5E5"))
        findViewById<MediumTextView>(R.id.text_concentration_title).setTextColor(Color.parseColor("#E5E5E5"))
        findViewById<MediumTextView>(R.id.tvConcentration).setTextColor(Color.parseColor("#E5E5E5"))
        findViewById<TextView>(R.id.tvPrint).setBackgroundResource(R.drawable.base_radius_fill_e5e5e5_10)
        findViewById<ImageView>(R.id.ivSettings).setImageResource(R.mipmap.icon_print_settings_normal)


    }

    private fun showEnabledView() {
        // Restores the enabled state, visibility, colours and icon that showUnEnabledView changed,
        // in the same order.
        findViewById<ImageView>(R.id.back).isEnabled = true
        findViewById<ImageView>(R.id.ivPrint).isEnabled = true
        findViewById<RelativeLayout>(R.id.rlSettings).isEnabled = true
        findViewById<TextView>(R.id.tvPrint).isEnabled = true

        findViewById<ImageView>(R.id.back).visibility= View.VISIBLE
        findViewById<ImageView>(R.id.ivPrint).visibility= View.VISIBLE
        findViewById<MediumTextView>(R.id.text_count_title).setTextColor(Color.parseColor("#626262"))
        findViewById<MediumTextView>(R.id.tvNum).setTextColor(Color.parseColor("#000000"))
        findViewById<MediumTextView>(R.id.text_count_unit).setTextColor(Color.parseColor("#000000"))
        findViewById<MediumTextView>(R.id.text_concentration_title).setTextColor(Color.parseColor("#626262"))
        findViewById<MediumTextView>(R.id.tvConcentration).setTextColor(Color.parseColor("#000000"))
        findViewById<TextView>(R.id.tvPrint).setBackgroundResource(R.drawable.bg_main_color_round_10)
        findViewById<ImageView>(R.id.ivSettings).setImageResource(R.mipmap.icon_print_settings_select)


    }

    /**
     * 注册蓝牙连接状态广播
     */
    private fun registerConnectStateRecevier() {
        // Every action added here has a matching branch in onReceive; any action left out never
        // reaches the receiver.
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

    override fun onDestroy() {
        super.onDestroy()
        // The null check skips unregistering when initView never registered the receiver.
        if (mConnectStateRecevier != null)
            unregisterReceiver(mConnectStateRecevier)
    }
}
