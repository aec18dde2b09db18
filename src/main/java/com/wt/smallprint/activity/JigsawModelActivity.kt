/*
 * Builds one tall picture from the pictures picked before this screen, shows it, saves it and
 * offers it to the print screen. initData does all this work once, during onCreate. The toolbar's
 * right text then opens PrintAct with the saved file's path, but only while a printer is
 * connected.
 */
package com.wt.smallprint.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.os.Message
import android.view.View
import com.valtavia.jyss.ProActivity
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.constants.FileConstants
import com.wt.weiutils.utils.BitmapUtil
import kotlinx.android.synthetic.main.activity_jigsaw_model.*
import java.io.File

/**
 * 图片拼接: the picked pictures ("imagePaths"), in the order picked, scaled to the narrowest one's
 * width and stacked top to bottom into one picture, saved under FileConstants.JIGSAW_DIR.
 */
class JigsawModelActivity : ProActivity() {

    /**
     * Empty until initData saves the picture.
     */
    var jigsawPath: String = ""

    override fun setContentView(): Int = R.layout.activity_jigsaw_model

    override fun initView() {
        getToolbarTitle()!!.text = "图片拼接"
        getToolbarRightText()!!.text = "打印"
        getToolbarRightText()!!.visibility = View.VISIBLE
    }

    override fun initData() {
        @Suppress("UNCHECKED_CAST")
        val paths = intent.getSerializableExtra("imagePaths") as ArrayList<String>
        val pictures = paths.map { BitmapFactory.decodeFile(it) }
        val width = pictures.minOf { it.width }
        // Keeps each picture's aspect ratio in whole pixels: with widths 1080 and 720, width is
        // 720 and a 1080x1920 picture becomes 720x1280.
        val scaled = pictures.map { Bitmap.createScaledBitmap(it, width, it.height * width / it.width, true) }
        val jigsaw = Bitmap.createBitmap(width, scaled.sumOf { it.height }, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(jigsaw)
        // Each picture is drawn right below the previous one, so the canvas height is the sum of
        // the scaled heights.
        var top = 0f
        for (picture in scaled) {
            canvas.drawBitmap(picture, 0f, top, null)
            top += picture.height
        }
        ivJigsaw.setImageBitmap(jigsaw)
        val dir = File(FileConstants.JIGSAW_DIR)
        dir.mkdirs()
        // The millisecond name keeps each run's file separate.
        jigsawPath = BitmapUtil.save(jigsaw, File(dir, "${System.currentTimeMillis()}.jpg"))
    }

    override fun initListener() {
        getToolbarRightText()!!.setOnClickListener {
            // Connected means Apps holds a non-empty printer address.
            if (!Apps.isConnected()) {
                showToast("请连接打印机")
                return@setOnClickListener
            }
            val intent = Intent(this, PrintAct::class.java)
            intent.putExtra("compressPath", jigsawPath)
            startActivity(intent)
        }
    }

    override fun handler(msg: Message) {
    }
}
