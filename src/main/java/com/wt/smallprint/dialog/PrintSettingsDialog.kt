/*
 * Bottom sheet dialog for choosing a copy count and a print density before printing. The three
 * density buttons and setPrinType all go through changeConcentration. It stores level 0, 1 or 2 in
 * mPrintDensity, sets the matching label in mPrintDensityTitle and highlights only that button.
 * The plus and minus buttons edit the number shown in tvNum directly, so the count lives in that
 * view and not in a field. Confirm reads tvNum back, hands count, level and label to the OnClick
 * listener, then dismisses.
 */
package com.wt.smallprint.dialog

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import com.valtavia.jyss.base.ProDialog
import com.wt.smallprint.R

import kotlinx.android.synthetic.main.dialog_print_settings.*

class PrintSettingsDialog : ProDialog {
    private var onClick: OnClick? = null

    // 0 is paired with 淡, 1 with 适中 and 2 with 浓 in changeConcentration, so the defaults here
    // describe level 0.
    var mPrintDensity = 0
    var mPrintDensityTitle = "淡"

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    // Works on the dialog's views, so call it only once the layout is in place.
    fun setPrinType(type: Int) {
        changeConcentration(type)
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun initView() {
        setOnClickListener(R.id.text_cancel)
        setOnClickListener(R.id.text_confirm)
        setOnClickListener(R.id.tvReduce)
        setOnClickListener(R.id.tvAdd)
        setOnClickListener(R.id.tvLight)
        setOnClickListener(R.id.tvNormal)
        setOnClickListener(R.id.tvDense)
    }

    override fun initData() {
    }


    override fun onViewClick(v: View?) {
        when (v!!.id) {
            R.id.text_cancel -> {
                dismiss()
            }
            R.id.tvLight -> {
                changeConcentration(0)
            }
            R.id.tvNormal -> {
                changeConcentration(1)
            }
            R.id.tvDense -> {
                changeConcentration(2)
            }
            R.id.tvReduce -> {
                changeNum(0)
            }
            R.id.tvAdd -> {
                changeNum(1)
            }
            R.id.text_confirm -> {
                // The count is taken from the text on screen, which changeNum never lowers below
                // 1.
                var copyNum = tvNum.text.toString().toInt()
                onClick?.click(v, copyNum, mPrintDensity, mPrintDensityTitle)
                dismiss()
            }
        }
    }

    // Resets all three buttons to grey first, then highlights one. A type outside 0..2 is still
    // stored in mPrintDensity, but it leaves every button grey and the title at its previous
    // value.
    private fun changeConcentration(type: Int) {
        mPrintDensity = type
        tvLight.setBackgroundResource(R.drawable.bg_gray_5)
        tvNormal.setBackgroundResource(R.drawable.bg_gray_5)
        tvDense.setBackgroundResource(R.drawable.bg_gray_5)
        tvLight.setTextColor(context.resources.getColor(R.color.color_99))
        tvNormal.setTextColor(context.resources.getColor(R.color.color_99))
        tvDense.setTextColor(context.resources.getColor(R.color.color_99))
        when (type) {
            0 -> {
                mPrintDensityTitle = "淡"
                tvLight.setBackgroundResource(R.drawable.bg_main_color_round_5)
                tvLight.setTextColor(context.resources.getColor(R.color.white))
            }
            1 -> {
                mPrintDensityTitle = "适中"
                tvNormal.setBackgroundResource(R.drawable.bg_main_color_round_5)
                tvNormal.setTextColor(context.resources.getColor(R.color.white))
            }
            2 -> {
                mPrintDensityTitle = "浓"
                tvDense.setBackgroundResource(R.drawable.bg_main_color_round_5)
                tvDense.setTextColor(context.resources.getColor(R.color.white))
            }
        }
    }

    // Type 1 adds one and any other value subtracts one. For example, at 3 minus gives 2, while at
    // 1 minus returns early so the count stays 1. No upper limit is applied.
    private fun changeNum(type: Int) {
        var copyNum = tvNum.text.toString().toInt()
        when (type) {
            1 -> {
                copyNum++
            }
            else -> {
                if (copyNum == 1) {
                    return
                }
                copyNum--
            }
        }
        tvNum.text = copyNum.toString()
    }


    override fun initLayoutId(): Int {
        return R.layout.dialog_print_settings
    }

    interface OnClick {
        fun click(view: View?, num: Int, density: Int, densityTitle: String)

    }

}
