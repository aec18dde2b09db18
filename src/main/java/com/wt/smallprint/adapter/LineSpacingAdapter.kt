/*
 * Draws the spacing options as a row of segments whose look follows each item's status. A status
 * of 1 gives white text with the selected backgrounds, and any other value gives grey text with
 * the unselected ones. The segment's place in the list picks the shape variant, so the two ends
 * can differ from the middle.
 */
package com.wt.smallprint.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.jyss.base.ProBaseAdapter
import com.wt.smallprint.R
import com.wt.smallprint.info.MessageInfo

class LineSpacingAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo?>(context, list, null) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_quota, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list!![position]
        if (info!!.status == 1) {
            vh.text_name.setTextColor(Color.parseColor("#ffffff"))
            // Position 0 is checked before the last index, so a one-item list gets the left
            // variant; with four items, 0 is left, 3 is right, and 1 and 2 use the middle shape.
            if (position == 0) {
                vh.text_name.setBackgroundResource(R.drawable.bg_line_spacing_select_left)
            } else if (position == list!!.size - 1) {
                vh.text_name.setBackgroundResource(R.drawable.bg_line_spacing_select_right)
            } else {
                vh.text_name.setBackgroundResource(R.drawable.bg_line_spacing_select)
            }
        } else {
            vh.text_name.setTextColor(Color.parseColor("#999999"))
            if (position == 0) {
                vh.text_name.setBackgroundResource(R.drawable.bg_line_spacing_unselect_left)
            } else if (position == list!!.size - 1) {
                vh.text_name.setBackgroundResource(R.drawable.bg_line_spacing_unselect_right)
            } else {
                vh.text_name.setBackgroundResource(R.drawable.bg_line_spacing_unselect)
            }
        }
        // The title is set in both states; the status only changes colors and backgrounds.
        vh.text_name.text = info.title

    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {}
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_name: TextView

        init {
            text_name = view.findViewById(R.id.text_name)
        }
    }
}
