/*
 * A Runnable that, when run, hides the save, draft-box and history buttons on an
 * EditTextPhotoActivity and loads the image at the referenced URL with Glide. When the bitmap is
 * ready, it is saved under a millisecond-timestamp file name and the returned value is stored in
 * the activity's compressPath. The bitmap and that value are then passed to addEditView. The URL
 * is read from the Ref only when run executes.
 */
package com.wt.smallprint.activity

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.wt.smallprint.R
import com.wt.weiutils.utils.BitmapUtil
import kotlin.jvm.internal.Ref

class EditTextPhotoLoadTask(private val activity:EditTextPhotoActivity,private val imageUrl: Ref.ObjectRef<String>) : Runnable {
    override fun run() {
        activity.findViewById<ImageView>(R.id.ivSave).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.ivDraftBox).visibility = View.GONE
        activity.findViewById<ImageView>(R.id.ivHistory).visibility = View.GONE
        Glide.with(activity)
            .asBitmap()
            .load(imageUrl.element)
            .into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    activity.compressPath = BitmapUtil.saveImg(
                        resource,
                        System.currentTimeMillis().toString() + ".jpg",
                        activity
                    )
                    activity.addEditView(resource, activity.compressPath)
                }
            })
    }
}
