/*
 * Bottom sheet dialog that lets the user pick one auto shutdown duration, in minutes, from a three
 * column grid, and passes that choice to an OnClick listener on confirm. initView builds the grid
 * and its ItemAdapter, then initData fills the adapter with one OffTimeBean per OFF_TIME value,
 * all unselected. Tapping a cell's text view, or calling setSelectOffTimeItem, rewrites every
 * isSelected flag so at most one bean is lit and stores that bean in mSelectItem, which the
 * confirm button hands on. Both paths then refresh the whole list, and fillData turns each flag
 * into the highlighted or grey style.
 */
package com.wt.smallprint.dialog

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGAOnItemChildClickListener
import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.valtavia.jyss.base.ProDialog
import com.wt.smallprint.Apps
import com.wt.smallprint.R
import com.wt.smallprint.utils.recyclerview.GridSpacingItemDecoration

import kotlinx.android.synthetic.main.dialog_device_off_time.*

class DeviceOffTimeDialog : ProDialog {

    // Same object as the highlighted bean in the adapter's list, or null while nothing is chosen.
    var mSelectItem: OffTimeBean? = null
    var mAdapter: ItemAdapter? = null
    // Durations in minutes, in grid order. initData makes one cell per value, so editing this
    // array changes the choices. Both selection paths match by value, so two equal entries would
    // light up together.
    var OFF_TIME: Array<Int> = arrayOf(5, 10, 15, 20, 30, 40, 50, 60)

    private var onClick: OnClick? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, click: OnClick) : super(context) {
        onClick = click
    }

    override fun initWindow() {
        windowDeploy(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
    }

    override fun initView() {
        setOnClickListener(R.id.text_cancel)
        setOnClickListener(R.id.text_confirm)

        initRecyclerView()
    }

    override fun initData() {
        val mData = mutableListOf<OffTimeBean>()

        OFF_TIME.forEach {
            val offTimeBean = OffTimeBean()
            offTimeBean.isSelected = false
            offTimeBean.offTimeDuration = it
            mData.add(offTimeBean)
        }

        // mAdapter is created in initView, so initView has to run before this line or the !!
        // throws.
        mAdapter!!.setData(mData)
    }

    override fun onViewClick(v: View?) {
        when (v!!.id) {
            R.id.text_cancel -> {
                dismiss()
            }
            R.id.text_confirm -> {
                // Nothing is selected until the user taps an item or a stored duration marks one.
                // Confirming before that shows a toast and keeps the dialog open.
                if (mSelectItem == null) {
                    showToast("请选择自动关机时间")
                    return
                }

                // With the one-argument constructor there is no listener, so confirming only
                // closes the dialog.
                onClick?.click(v, mSelectItem!!)
                dismiss()
            }
        }
    }

    fun initRecyclerView() {
        val spacing = Apps.dp2px(15f)
        recyclerView.addItemDecoration(
            GridSpacingItemDecoration(
                3, spacing, true
            )
        )
        // Span count 3 matches the 3 given to the spacing decoration above; change both together.
        recyclerView.layoutManager = GridLayoutManager(context, 3);
        mAdapter = ItemAdapter(recyclerView)
        recyclerView.adapter = mAdapter
        recyclerView.itemAnimator = DefaultItemAnimator()
        mAdapter!!.setOnItemChildClickListener(object : BGAOnItemChildClickListener {
            override fun onItemChildClick(parent: ViewGroup?, childView: View?, position: Int) {
                val item = mAdapter!!.getItem(position)

                mSelectItem = item

                when (childView!!.id) {
                    R.id.textView -> {
                        // Clears every flag and sets only the tapped duration. For example,
                        // tapping 20 leaves 20 as the single lit cell and turns the other seven
                        // grey. map is used only for its side effects.
                        mAdapter!!.data.map {
                            it.isSelected = false
                            if (it.offTimeDuration == item.offTimeDuration) {
                                it.isSelected = true
                            }
                        }
                        // A full refresh is needed so the previously lit cell is redrawn grey, not
                        // just the tapped one.
                        mAdapter!!.notifyDataSetChanged()
                    }
                }
            }
        })
    }

    /**
     * 设置自动关机时间
     * @param duration 自动关机时长
     */
    fun setSelectOffTimeItem(duration: Int) {
        // The highlighted item is also the one confirmed. A duration not in OFF_TIME leaves every
        // item unselected. This needs initView to have created mAdapter.
        mSelectItem = null
        mAdapter!!.data.map {
            it.isSelected = false
            if (it.offTimeDuration == duration) {
                it.isSelected = true
                mSelectItem = it
            }
        }

        mAdapter!!.notifyDataSetChanged()
    }

    override fun initLayoutId(): Int {
        return R.layout.dialog_device_off_time
    }

    // One grid cell: a duration in minutes and whether it is drawn highlighted.
    class OffTimeBean {
        var offTimeDuration: Int = 0
        var isSelected: Boolean = false
    }

    interface OnClick {
        fun click(view: View?, item: OffTimeBean)
    }

    class ItemAdapter(recyclerView: RecyclerView) :
        BGARecyclerViewAdapter<OffTimeBean>(recyclerView, R.layout.item_device_off_time) {

        override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
            // Only the text view reports child clicks, which is why the dialog's listener switches
            // on R.id.textView.
            helper.setItemChildClickListener(R.id.textView)
        }

        override fun fillData(helper: BGAViewHolderHelper, position: Int, model: OffTimeBean) {
            var textView = helper.getTextView(R.id.textView)
            // The label is the number plus the minutes suffix, so 30 shows as 30分钟.
            textView.text = "${model.offTimeDuration}分钟"
            // Both branches set the background and text colour, because a recycled holder would
            // otherwise keep the other cell's style.
            if (model.isSelected) {
                textView.setBackgroundResource(R.drawable.bg_main_color_round_5)
                textView.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                textView.setBackgroundResource(R.drawable.bg_gray_5)

                textView.setTextColor(Color.parseColor("#999999"));
            }
        }
    }
}
