/*
 * Shows a list of files as RecyclerView rows, each with a type icon, name, last-modified time and
 * size. onCreateView inflates item_file into a VH that caches the four views, and onBindViewHolder
 * fills them for the File at that position. The public searchKey is read on every bind, so after
 * changing it the caller must rebind the rows for the highlighting to change. When the key occurs
 * in a name, each occurrence is drawn in red through a span.
 */
package com.wt.smallprint.adapter

import android.content.Context
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.jyss.base.ProBaseAdapter
import com.wt.smallprint.R
import com.wt.smallprint.utils.FileUtils
import com.wt.weiutils.utils.StringUtils
import com.wt.weiutils.utils.TimeUtils
import com.wt.weiutils.weight.MediumTextView
import java.io.File

class PrintFileListAdapter(context: Context, list: ArrayList<File>) : ProBaseAdapter<File>(context, list, null) {
    /**
     * An empty key shows names unhighlighted; any other value is searched for in each file name
     * when its row binds.
     */
    var searchKey: String = ""
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(getInflater().inflate(R.layout.item_file, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = list[position]
    }

    /**
     * Looks up the row's views once per inflated layout, so later binds reuse them instead of
     * searching the view hierarchy each time.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val ivType = view.findViewById<ImageView>(R.id.ivType)
        val tvFileName = view.findViewById<MediumTextView>(R.id.tvFileName)
        val tvFileTime = view.findViewById<MediumTextView>(R.id.tvFileTime)
        val tvFileSize = view.findViewById<MediumTextView>(R.id.tvFileSize)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val item = list[position]
        when {
            // Matching ignores case, so each listed document resets the recycled row's icon; a name
            // with any other extension gets no setImageResource call here.
            item.name.endsWith(".pdf", true) -> {
                vh.ivType.setImageResource(R.mipmap.pic_file_pdf)
            }
            item.name.endsWith(".txt", true) -> {
                vh.ivType.setImageResource(R.mipmap.pic_file_txt)
            }
            item.name.endsWith(".docx", true) -> {
                vh.ivType.setImageResource(R.mipmap.pic_file_word)
            }
            item.name.endsWith(".doc", true) -> {
                vh.ivType.setImageResource(R.mipmap.pic_file_word)
            }
        }
        if (searchKey != "") {
            // The loop below treats each entry as a match's start index, in ascending order; for
            // the name "ab_ab.pdf" and the key "ab" with entries [0, 3], the text builds as "" +
            // red "ab" + "_" + red "ab" + ".pdf".
            val indexList = StringUtils.getIndexList(item.name, searchKey)
            if (indexList.size != 0) {
               val tvFileName= vh.tvFileName
                tvFileName.text = item.name.substring(0, indexList[0])
                // Highlight every occurrence of the search key, keeping the text between them
                var from = indexList[0]
                for (i in indexList) {
                    tvFileName.append(item.name.substring(from, i))
                    from = i + searchKey.length
                    val spannableString =
                        SpannableString(item.name.substring(i, i + searchKey.length))
                    // The span matters only for how it draws its text: red, with no underline. Its
                    // onClick does nothing.
                    spannableString.setSpan(object : ClickableSpan() {
                        override fun updateDrawState(ds: TextPaint) {
                            super.updateDrawState(ds)
                            ds.color = Color.parseColor("#ED4B4B")
                            ds.setUnderlineText(false)
                        }

                        override fun onClick(widget: View) {
                        }
                    }, 0, spannableString.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    vh.tvFileName.append(spannableString)
                }
                tvFileName.append(
                    item.name.substring(
                        indexList[indexList.size - 1] + searchKey.length,
                        item.name.length
                    )
                )
                // LinkMovementMethod makes the TextView pass touches to its ClickableSpans.
                vh.tvFileName.movementMethod = LinkMovementMethod.getInstance()
            }

        } else {
            vh.tvFileName.text = item.name
        }
        // File.lastModified is in milliseconds, so dividing by 1000 gives seconds before the time
        // is formatted down to the minute.
        vh.tvFileTime.text =
            TimeUtils.longTimeToString(
                item.lastModified() / 1000,
                "yyyy-MM-dd HH:mm"
            )
        vh.tvFileSize.text = FileUtils.ShowLongFileSzie(item.length())
    }
}
