/*
 * A centered, full-width tips dialog built on ProDialog, with a message and cancel and confirm
 * buttons. Both buttons go through onViewClick to one optional OnClick callback, which receives
 * the pressed view, and then the dialog dismisses. The callback tells the two buttons apart by
 * view id.
 */
package com.wt.smallprint.base

import android.content.Context
import android.content.DialogInterface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.valtavia.jyss.base.ProDialog
import com.wt.smallprint.R
import com.wt.weiutils.weight.MediumTextView

class TipsDialog : ProDialog {
    constructor(context: Context) : super(context) {}
    constructor (context: Context ,click:OnClick?): super(context) {
        this.onClick = click
    }


    /**
     * When this is null, either button simply dismisses the dialog.
     */
    private var onClick: OnClick? = null

    fun setOnClickListener(click:OnClick?){
        this.onClick = click

    }
    override fun initWindow() {
        // Writing the attributes back to the window is what applies the new width and height.
        val atw = window!!.attributes
        atw.width = ViewGroup.LayoutParams.MATCH_PARENT
        atw.height = ViewGroup.LayoutParams.WRAP_CONTENT
        window!!.attributes = atw
        window!!.setGravity(Gravity.CENTER)
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    override fun initView() {
        setCancelText("取消")
        setConfirmText("确定")
        // Registers both buttons so that their presses reach onViewClick.
        setOnClickListener(R.id.tv_cancel)
        setOnClickListener(R.id.tv_confirm)
    }

    override fun initData() {
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_tips
    }

    /**
     * Dialog.findViewById returns null until the dialog is created, so call this only after show
     * or create.
     */
    fun setTips(tips: String?) {
        findViewById<MediumTextView>(R.id.tv_tips).text = tips
    }

    fun setTipsTitle(title: String?) {
    }

    fun setCancelText(cancelText: String?) {
        findViewById<MediumTextView>(R.id.tv_cancel).text = cancelText
    }

    fun setConfirmText(confirmText: String?) {
        findViewById<MediumTextView>(R.id.tv_confirm).text = confirmText
    }

    override fun onViewClick(v: View) {

        when (v.id) {
            R.id.tv_cancel,R.id.tv_confirm -> {
                if (onClick != null) {
                    onClick!!.click(v)
                }
                dismiss()
            }
        }
    }

    override fun setOnCancelListener(listener: DialogInterface.OnCancelListener?) {
        super.setOnCancelListener(listener)
    }

     /**
      * Declared as a fun interface, so callers may pass a lambda to the constructor or to
      * setOnClickListener.
      */
     fun interface OnClick {
         fun click(view: View?)
     }

}
