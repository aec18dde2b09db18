/*
 * Lists filters as tiles that each show the same bundled picture with their own title, and marks
 * the selected one with a blue title background. The adapter remembers the holder and position of
 * the selected row when it binds that row. onUpdateHolder then clears the remembered holder's
 * highlight and moves it to the holder it is given. lastVh must already hold a bound holder before
 * onUpdateHolder runs, since casting null to VH throws.
 */
package com.wt.smallprint.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.jyss.base.ProBaseAdapter
import com.wt.smallprint.R
import com.wt.smallprint.info.MessageInfo
import com.wt.weiutils.image.CornerTransform
import com.wt.weiutils.utils.DensityUtil
import com.wt.weiutils.utils.ImageUtil

class ImageFilterAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list, null) {
    var lastPosition = 0
    var lastVh: VH? = null
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_image_filter, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val info = list!![position]
        val t = CornerTransform(context!!, DensityUtil.dp2px(context!!, 10f))
        t.setExceptCorner(false, false, false, false)
        // Every row loads the same image resource, so only the title tells items apart.
        ImageUtil.getInstance().loadRoundImage(context!!, h.ivPic, R.mipmap.river, t)
        h.tvTitle.text = info!!.title
        // Both backgrounds are set explicitly so a recycled holder never keeps another row's
        // highlight.
        if (info.select) {
            lastPosition = position
            lastVh = h
            h.tvTitle.setBackgroundResource(R.drawable.bg_blue_bottom)
        } else {
            h.tvTitle.setBackgroundResource(R.drawable.bg_blank_bottom)
        }
    }

    // Moves the selection highlight from the previously selected item to this one
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        val info = list!![position]
        (lastVh as VH).tvTitle.setBackgroundResource(R.drawable.bg_blank_bottom)
        lastPosition = position
        lastVh = holder as VH
        lastVh!!.tvTitle.setBackgroundResource(R.drawable.bg_blue_bottom)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivPic: ImageView
        val tvTitle: TextView

        init {
            ivPic = view.findViewById(R.id.ivPic)
            tvTitle = view.findViewById(R.id.tvTitle)
        }
    }
}
