/*
 * Shows draft entries as rows with an update time, a rounded preview image and a selection icon.
 * The type field only changes the time text, and isDelete shows or hides the selection icon on
 * every row. Both are read at bind time, so a change reaches only rows bound afterwards. Each
 * entry's content decides how its preview is loaded.
 */
package com.wt.smallprint.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.valtavia.jyss.base.ProBaseAdapter
import com.wt.smallprint.R
import com.wt.smallprint.info.DraftBoxListInfo
import com.wt.smallprint.info.EditTextImageInfo
import com.wt.weiutils.image.CornerTransform
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.weight.MediumTextView

class DraftBoxAdapter(context: Context, list: List<DraftBoxListInfo?>) : ProBaseAdapter<DraftBoxListInfo?>(context, list, null) {
    /**
     * 0 shows the bare time; any other value appends a " | " separator.
     */
    var type = 0
    var isDelete = false
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_braft_box, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list!![position]
        if (type == 0) {
            vh.tvTime.text = info!!.update_time
        } else {
            vh.tvTime.text = info!!.update_time + " | "
        }
        val url = info.content
        val t = CornerTransform(context, 20f)
        t.setExceptCorner(true, true, false, false)
        // Content is empty (no preview: loading null clears the row's earlier one), a plain image
        // URL or a JSON-encoded EditTextImageInfo
        if (url!!.length == 0) {
            ImageUtil.getInstance().loadRoundImage(context, vh.ivPreview, null, t)
        } else if (info.content.startsWith("http:")) {
            ImageUtil.getInstance().loadRoundImage(context, vh.ivPreview, info.content, t)
        } else {
            val imageInfo = Gson().fromJson(info.content, EditTextImageInfo::class.java)
            ImageUtil.getInstance().loadRoundImage(context, vh.ivPreview, imageInfo.preview, t)
        }
        // Each branch sets the view in both states because holders are recycled and would
        // otherwise keep an earlier row's icon or visibility.
        if (info.isSelect) {
            vh.ivCheck.setImageResource(R.mipmap.icon_selected)
        } else {
            vh.ivCheck.setImageResource(R.mipmap.icon_unselect)
        }
        if (isDelete) {
            vh.ivCheck.visibility = View.VISIBLE
        } else {
            vh.ivCheck.visibility = View.GONE
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {}
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val tvTime: MediumTextView = view.findViewById(R.id.tvTime)
        val ivPreview: ImageView = view.findViewById(R.id.ivPreview)
        val ivCheck: ImageView = view.findViewById(R.id.ivCheck)
    }
}
