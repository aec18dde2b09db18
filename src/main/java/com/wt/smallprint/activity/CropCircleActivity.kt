/*
 * Loads the image at the file path given in the "compressPath" extra, hands it to cropImageView
 * for circular cropping, and returns the cropped result. Glide decodes the bitmap asynchronously,
 * and only when it arrives does the view get its activity, picture and a radius of 300. On
 * confirm, the crop is saved through BitmapUtil.saveCacheImg under a millisecond-timestamp name,
 * and the returned value goes back under the same "compressPath" key with RESULT_OK. Closing
 * finishes without setting a result.
 */
package com.wt.smallprint.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Message
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.jyss.ProActivity
import com.wt.smallprint.R
import com.wt.weiutils.utils.BitmapUtil
import kotlinx.android.synthetic.main.activity_crop_circle.*

class CropCircleActivity : ProActivity() {
    override fun initView() {
        hideToolbar()
    }

    override fun initData() {
        var compressPath = intent.getStringExtra("compressPath")
        Glide.with(this)
            .asBitmap()
            .load(compressPath)
            .into(object : SimpleTarget<Bitmap>(){
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    cropImageView.activity = this@CropCircleActivity
                    cropImageView.setPicture(resource)
                    cropImageView.setCircleRadius(300)
                    cropImageView.invalidate()
                }

            })
    }

    override fun initListener() {
        this.ivClose.setOnClickListener {
            finish()
        }
        ivSure.setOnClickListener {
            val intent = Intent()
            intent.putExtra(
                "compressPath",
                BitmapUtil.saveCacheImg(
                    cropImageView.cropPicture(),
                    System.currentTimeMillis().toString() + ".jpg",
                    this
                )
            )
            // A caller that started this activity for a result reads the saved value from the same
            // key it passed in.
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    override fun handler(msg: Message) {
    }

    override fun setContentView(): Int = R.layout.activity_crop_circle
}
