/*
 * Turns the file named by the filePath extra into page images on a background thread, shows them
 * stacked at screen width, and hands their paths to PrintImgsAct for printing. initData starts a
 * FileConvertToImage with the activity's handler and a page size of A4 divided by shrink, and the
 * converter reports back through handler by message code. Code 289 replaces the loading text with
 * progress, 293 reports too many pages, and 292 copies the converter's bitMapFilePth into
 * mImaArrayPth and builds the preview. The print button reads mImaArrayPth, so it does nothing
 * until 292 has arrived.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Bitmap
import android.os.Message
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout

import com.valtavia.jyss.ProActivity
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.base.Config
import com.wt.smallprint.help.BmpFactory
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.weight.BoldTextView

import java.io.File
import java.util.ArrayList

import org.json.JSONArray

class FileOpenToImgAct : ProActivity() {

    private var fronts: Array<String>? = null
    private var libPth: String? = null

    private var mem: Int = 0

    var filePath: String? = null

    /**
     * Kept so the 292 branch can read the finished path list from the same converter that initData
     * started.
     */
    var fileConvertToImage: FileConvertToImage? = null

    override fun handler(msg: Message) {
        when (msg.what) {
            289 -> {
                hideLoading()
                val bmd = msg.data
                // The bundle carries three string resource ids and one integer count. The old
                // loading text is hidden first, and a new one is shown with the joined message.
                val info = getString(bmd.getInt("titleinfo")) + " " + bmd.getInt("info") + getString(bmd.getInt("strend")) + " " + getString(R.string.pages_end)
                println("！！！！！！！！！ $info")
                showLoading(info)
            }
            1641 -> {

            }
            293 -> {
                hideLoading()
                showToast("文档内容页数超过限制，无法打印")
            }

            292 -> {
                hideLoading()
                HHLog.e("TAG", "!!!!! convert file over !!!!!")
                mImaArrayPth = fileConvertToImage!!.bitMapFilePth
                // Clearing first keeps a repeated 292 message from adding the pages twice.
                findViewById<LinearLayout>(R.id.img_layout).removeAllViews()
                if (mImaArrayPth != null) {
                    for (i in 0 until mImaArrayPth!!.size) {
                        val path = mImaArrayPth!![i]
                        val imgView = LayoutInflater.from(context).inflate(R.layout.item_file_img, null)
                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // The bitmap is decoded here only to read its size; ImageUtil fills the
                        // view itself below.
                        val bmp = BmpFactory(path).bitMap
                        println("!!!!!!!!!!!!!!!!!!!!!!  bmp.width " + bmp.width + "!!!!!!!!!!!!!!!!!!!!!!!! bmp height = " + bmp.height)
                        val width = bmp.width
                        val height = bmp.height
                        println("Width = " + width + "height " + height + "app width " + Apps.phoneWidth + "app height " + Apps.phoneHeight)
                        println("adjust height = " + (Apps.phoneWidth / width.toFloat() * height.toFloat()).toInt())
                        // Scale the page to the screen width, keeping its aspect ratio
                        params.width = Apps.phoneWidth
                        // For example, with a screen 1080 wide and a 620 by 877 page, 1080 / 620 ×
                        // 877 ≈ 1527.7, which truncates to 1527.
                        params.height = (Apps.phoneWidth / width.toFloat() * height.toFloat()).toInt()
                        imgView.layoutParams = params
                        // The cast requires the root of item_file_img to be an ImageView;
                        // otherwise it throws ClassCastException.
                        ImageUtil.getInstance().loadImage(context, imgView as ImageView, path)
                        findViewById<LinearLayout>(R.id.img_layout).addView(imgView)
                    }
                }
            }

        }
    }

    // A4 page size in pixels
    var A4width = 2480
    var A4height = 3508
    // Divisor applied to the A4 size when rendering the pages
    var shrink = 4
    var preview: ArrayList<Bitmap>? = null
    var mImaArrayPth: ArrayList<String>? = null
    var mImgArray: JSONArray? = null

    override fun initView() {
        hideToolbar()
        findViewById<BoldTextView>(R.id.tvTitle).setText("文件预览")
    }

    override fun initData() {

        filePath = intent.getStringExtra("filePath")

        HHLog.e("TAG", "文件路径>>>>>>>>>>>>${filePath}")
        // Passes 2480 / 4 = 620 and 3508 / 4 = 877 as the target page size, so pages are rendered
        // at a quarter of A4 pixels.
        fileConvertToImage = FileConvertToImage(context, handler, filePath, A4width / shrink, A4height / shrink)
        Thread(fileConvertToImage!!).start()
    }

    override fun initListener() {
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.ivPrint).setOnClickListener {
            // Before the 292 message arrives, or after a failed conversion, mImaArrayPth is null
            // and there is nothing to print.
            if (!Apps.isConnected()) {
                showToast("请连接打印机")
            } else if (mImaArrayPth != null) {
                val it = Intent(this, PrintImgsAct::class.java)
                it.putStringArrayListExtra("imgArray", mImaArrayPth)
                // The full path, not just the file's name, is sent as fileName.
                it.putExtra("fileName", filePath)
                startActivity(it)
            }

        }
    }

    /**
     * Checks that the path exists before uploading. On a missing file it shows a toast and returns
     * without showing the loading view. Otherwise it passes Config.UPLOAD_FILE_CODE, the handler
     * and the "Pdf" label to HttpUtil's upload call.
     */
    private fun onRequestUploadFileAction(filePath1: String): Unit {
        val file = File(filePath1)
        if (!file.exists()) {
            showToast("文件地址有误")
            return
        }
        showLoading("")
        HttpUtil.getInstance().postImageOneNoProgress(
            Config.UPLOAD_FILE_URL, filePath1, Config.UPLOAD_FILE_CODE, handler,
            "Pdf"
        )
    }

    override fun setContentView(): Int {

        return R.layout.act_file_open_to_img
    }
}
