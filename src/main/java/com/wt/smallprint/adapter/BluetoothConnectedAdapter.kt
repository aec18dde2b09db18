/*
 * Shows BtDevice entries in a RecyclerView through the BGA base adapter, one
 * item_bluetooth_connected row per device. Clicks on the row, the connect text, the connected area
 * and the delete area are each registered as item-child clicks, so whoever handles them tells them
 * apart by view id.
 */
package com.wt.smallprint.adapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.smallprint.R
import com.wt.smallprint.utils.bluetooth.BtDevice

class BluetoothConnectedAdapter (recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<BtDevice>(recyclerView, R.layout.item_bluetooth_connected) {


    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
        helper.setItemChildClickListener(R.id.text_connect)
        helper.setItemChildClickListener(R.id.connected_layout)
        helper.setItemChildClickListener(R.id.del_layout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BtDevice) {
        helper.setText(R.id.text_name, model.btName)
        helper.setVisibility(R.id.battery_layout,View.VISIBLE)
        // A connected device shows its battery as a percentage (btBattery 80 gives "80%") plus the
        // connected area; any other device hides both and shows the connect text instead.
        if (model.isConnect){
            helper.setVisibility(R.id.battery_layout,View.VISIBLE)
            helper.setText(R.id.text_battery,"${model.btBattery}%")
            helper.setVisibility(R.id.connected_layout,View.VISIBLE)
            helper.setVisibility(R.id.text_connect,View.GONE)
        } else {
            helper.setVisibility(R.id.battery_layout,View.GONE)
            helper.setVisibility(R.id.connected_layout,View.GONE)
            helper.setVisibility(R.id.text_connect,View.VISIBLE)
        }
    }
}
