/*
 * Backs a list of editable text rows over a mutable list of strings, and writes each edit back
 * into that list. Each bind removes the row's old text watcher, fills the field, then attaches a
 * new watcher tied to the bound position. The delete icon carries the same position in its tag and
 * goes to the shared click listener. The isNotif flag blocks write-backs and is cleared when the
 * last row binds.
 */
package com.wt.smallprint.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.jyss.base.ProBaseAdapter
import com.wt.smallprint.R

class CheckListEditAdapter(context: Context, list: ArrayList<String>, click: View.OnClickListener) : ProBaseAdapter<String?>(context, list, click) {
    // While set, edits are not written back into the list
    var isNotif = false
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_checklist_edit, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val s = list!![position]
        val edit = vh.edit
        // The watcher captures this bound position, so typing updates the list entry this row was
        // bound to. The one from the row's earlier binding is removed first.
        val currtPosition = position
        vh.watcher?.let { edit.removeTextChangedListener(it) }
        // The field is filled while no watcher is attached, so loading the row's text never writes
        // back into the list.
        edit.setText(s)
        edit.tag = position
        vh.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (!isNotif) {
                    list!![currtPosition] = s.toString()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        edit.addTextChangedListener(vh.watcher)

        // Writes resume once the final row is bound: with three items, binding position 2 clears
        // isNotif.
        if (position == list!!.size - 1) {
            isNotif = false
        }
        // The click listener is shared by every row, so the tag is how it tells which entry to act
        // on.
        vh.ivDelete.tag = position
        vh.ivDelete.setOnClickListener(click)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {}
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val edit: EditText
        val ivDelete: ImageView
        var watcher: TextWatcher? = null

        init {
            edit = view.findViewById(R.id.edit)
            ivDelete = view.findViewById(R.id.ivDelete)
        }
    }
}
