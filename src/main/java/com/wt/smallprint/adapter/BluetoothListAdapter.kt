/*
 * Renders BtDevice entries as item_bluetooth rows, each labelled with a pairing or connection
 * status. The status is read from the platform BluetoothDevice bond state each time a row binds,
 * while which bonded device counts as connected is decided by comparing its address with
 * mConnectedAddress, which callers set from outside.
 */
package com.wt.smallprint.adapter

import android.bluetooth.BluetoothDevice
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter
import cn.bingoogolapple.baseadapter.BGAViewHolderHelper

import com.wt.smallprint.R
import com.wt.smallprint.utils.bluetooth.BtDevice

class BluetoothListAdapter (recyclerView: RecyclerView) :
    BGARecyclerViewAdapter<BtDevice>(recyclerView, R.layout.item_bluetooth) {

    /**
     * Compared against each bonded device's btAddress to choose between the connected label with
     * its tick icon and the plain paired label.
     */
    var mConnectedAddress : String = ""


    override fun setItemChildListener(helper: BGAViewHolderHelper, viewType: Int) {
        helper.setItemChildClickListener(R.id.itemLayout)
    }

    override fun fillData(helper: BGAViewHolderHelper, position: Int, model: BtDevice) {
        helper.setText(R.id.text_name, model.btName)
        // Only the three bond states are handled; any other value leaves the status views as a
        // recycled holder last had them.
        when (model.btDevice.bondState) {
            BluetoothDevice.BOND_NONE -> {
                helper.setVisibility(R.id.connected_layout,View.VISIBLE)
                helper.setText(R.id.text_connect_status,"未配对")
                helper.setVisibility(R.id.img_connect_success,View.GONE)
            }
            BluetoothDevice.BOND_BONDING -> {
                helper.setVisibility(R.id.connected_layout,View.VISIBLE)
                helper.setText(R.id.text_connect_status,"正在配对")
                helper.setVisibility(R.id.img_connect_success,View.GONE)
            }
            BluetoothDevice.BOND_BONDED -> {
                if (model.btAddress==mConnectedAddress){
                    helper.setVisibility(R.id.connected_layout,View.VISIBLE)
                    helper.setText(R.id.text_connect_status,"已连接")
                    helper.setVisibility(R.id.img_connect_success,View.VISIBLE)
                } else {
                    helper.setVisibility(R.id.connected_layout,View.VISIBLE)
                    helper.setText(R.id.text_connect_status,"已配对")
                    helper.setVisibility(R.id.img_connect_success,View.GONE)
                }
            }
        }
    }
}
