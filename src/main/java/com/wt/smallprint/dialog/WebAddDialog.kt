/*
 * Centred dialog that collects a title and a link and passes both to an OnClick listener. Confirm
 * reads each field trimmed and checks the title before the link. It stays open with a toast on the
 * first empty field, and only when both have text does it call the listener and dismiss.
 */
package com.wt.smallprint.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.valtavia.jyss.base.ProDialog
import com.wt.smallprint.R
import com.wt.weiutils.weight.MediumEditView

class WebAddDialog : ProDialog {

    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    override fun initWindow() {
        // Full width and a height that fits the content.
        val attr = window!!.attributes
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = attr
        window!!.setGravity(Gravity.CENTER)
    }

    override fun initView() {
        setOnClickListener(R.id.text_confirm)
    }

    override fun initData() {
    }


    override fun onViewClick(v: View?) {
        when (v!!.id) {
            R.id.text_confirm -> {

                var title = getEditTitle()
                // The value is trimmed, so a field holding only spaces counts as empty.
                if (title.isEmpty()) {
                    showToast("请输入标题")
                    return
                }

                var url = getEditUrl()
                if (url.isEmpty()) {
                    showToast("请输入链接")
                    return
                }

                // With the one-argument constructor there is no listener, so the entered values
                // are dropped and the dialog just closes.
                onClick?.click(title, url)
                dismiss()

            }
        }
    }

    fun getEditTitle(): String {
        return findViewById<MediumEditView>(R.id.edit_title).text.toString().trim()
    }

    fun getEditUrl(): String {
        return findViewById<MediumEditView>(R.id.edit_url).text.toString().trim()
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_add_web
    }

    interface OnClick {
        fun click(title: String, url: String)
    }
}
