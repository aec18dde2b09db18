/*
 * Binds a list of strings into item_checklist rows whose decorations all come from one shared
 * CheckDetailInfo. Optional left and right lines and images are shown or hidden per row and sized
 * from design units scaled to the real width, using parentWidth divided by the top image's design
 * width. Both checkListInfo and parentWidth have to be set before rows bind, because the scale is
 * computed on every full bind.
 */
package com.wt.smallprint.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.jyss.base.ProBaseAdapter
import com.wt.smallprint.R
import com.wt.smallprint.info.CheckDetailInfo
import com.wt.weiutils.HHLog
import com.wt.weiutils.utils.ImageUtil

class CheckListAdapter : ProBaseAdapter<String> {

    /**
     * Styling shared by every row; a null decoration field hides the matching view.
     */
    var checkListInfo : CheckDetailInfo ?= null
    /**
     * Real pixel width the design sizes are scaled to; at 0 every scaled width and margin comes
     * out as 0.
     */
    var parentWidth : Float = 0f

    constructor(context : Context,strings: ArrayList<String>) : super(context,strings,null){

    }

    /**
     * Inflates against the parent without attaching, as RecyclerView requires.
     */
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getInflater().inflate(R.layout.item_checklist, parent, false)
        return VH(view)
    }

    /**
     * Partial rebind path: only the text is replaced, and the line, image and margin settings stay
     * as last bound.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val strings = list[position]
        holder as VH
        holder.tvContent.text = strings
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as VH
        var string = list[position]

        // ratio of the actual width to the design width of the top image
        var scale = this.parentWidth / this.checkListInfo!!.topImg!!.width!!

        holder.tvContent.text = string

        HHLog.e("CheckListAdapter"," item宽度: ${holder.itemView.layoutParams.width}")

        if (checkListInfo!=null){
            // The line and side-image branches set visibility both ways because recycled holders
            // keep whatever an earlier row set.
            holder.lineBottom.visibility = if (checkListInfo!!.showBottomLine!!){ View.VISIBLE } else{ View.GONE }

            if (checkListInfo!!.lineLeft!=null){
                holder.lineLeft.visibility = View.VISIBLE
                // Color.parseColor throws IllegalArgumentException on a color string it cannot
                // parse.
                holder.lineLeft.setBackgroundColor(Color.parseColor(checkListInfo!!.lineLeft!!.color))
                val layoutParams = holder.lineLeft.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = (checkListInfo!!.lineLeft!!.width!! * scale).toInt()
                // Left-side decorations get only a left margin; the right-side ones below mirror
                // this with a right margin.
                layoutParams.setMargins((checkListInfo!!.lineLeft!!.marginLeft!! * scale).toInt(),0,0,0)
                holder.lineLeft.layoutParams = layoutParams
            } else {
                holder.lineLeft.visibility = View.GONE
            }

            if (checkListInfo!!.imageLeft!=null){
                holder.ivLeft.visibility = View.VISIBLE
                ImageUtil.getInstance().loadImage(getContext(),holder.ivLeft,checkListInfo!!.imageLeft!!.imgUrl)
                var layoutParams = holder.ivLeft.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = (checkListInfo!!.imageLeft!!.width!! * scale).toInt()
                layoutParams.setMargins((checkListInfo!!.imageLeft!!.marginLeft!! * scale).toInt(),0,0,0)
                holder.ivLeft.layoutParams = layoutParams
            } else {
                holder.ivLeft.visibility = View.GONE
            }

            if (checkListInfo!!.imageLabel!=null){
                ImageUtil.getInstance().loadImage(getContext(),holder.ivLabel,checkListInfo!!.imageLabel!!.imgUrl)
                var layoutParams  = holder.ivLabel.layoutParams as LinearLayout.LayoutParams
                // The label size is applied as given, without scale, so it stays the same pixel
                // size on any screen width.
                layoutParams.width  = checkListInfo!!.imageLabel!!.width!!
                layoutParams.height = checkListInfo!!.imageLabel!!.height!!

                holder.ivLabel.layoutParams = layoutParams
            } else {
                holder.ivLabel.visibility = View.GONE
            }

            if (checkListInfo!!.imageRight!=null){
                holder.ivRight.visibility = View.VISIBLE
                ImageUtil.getInstance().loadImage(getContext(),holder.ivRight,checkListInfo!!.imageRight!!.imgUrl)
                var layoutParams = holder.ivRight.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = (checkListInfo!!.imageRight!!.width!! * scale).toInt()
                layoutParams.setMargins(0,0,(checkListInfo!!.imageRight!!.marginRight!! * scale).toInt(),0)
                holder.ivRight.layoutParams = layoutParams
            } else {
                holder.ivRight.visibility = View.GONE
            }

            if (checkListInfo!!.lineRight!=null){
                holder.lineRight.visibility = View.VISIBLE
                holder.lineRight.setBackgroundColor(Color.parseColor(checkListInfo!!.lineRight!!.color))
                var layoutParams = holder.lineRight.layoutParams as LinearLayout.LayoutParams
                layoutParams.width = (checkListInfo!!.lineRight!!.width!! * scale).toInt()
                layoutParams.setMargins(0,0,(checkListInfo!!.lineRight!!.marginRight!! * scale).toInt(),0)
                holder.lineRight.layoutParams =  layoutParams
            } else {
                holder.lineRight.visibility = View.GONE
            }
        }
    }

    /**
     * Looks up the row's views once per holder so that later binds skip findViewById.
     */
    inner class VH constructor(view: View) : RecyclerView.ViewHolder(view){
        val lineLeft = view.findViewById<View>(R.id.lineLeft)
        val ivLeft = view.findViewById<ImageView>(R.id.ivLeft)
        val ivLabel = view.findViewById<ImageView>(R.id.ivLabel)
        val tvContent = view.findViewById<TextView>(R.id.tvContent)
        val lineBottom = view.findViewById<View>(R.id.lineBottom)
        val ivRight = view.findViewById<ImageView>(R.id.ivRight)
        val lineRight = view.findViewById<View>(R.id.lineRight)
    }
}
