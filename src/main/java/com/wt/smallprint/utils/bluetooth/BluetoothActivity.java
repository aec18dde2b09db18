package com.wt.smallprint.utils.bluetooth;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.valtavia.jyss.ProActivity;
import com.wt.smallprint.R;

/**
 * A screen that hears the system's Bluetooth broadcasts while it is started: each one goes to the
 * BtInterface method of its action through BtUtil.receiverFor, as in MainAct. The methods do nothing here.
 */
public abstract class BluetoothActivity extends ProActivity implements BtInterface {

    private final BroadcastReceiver mBtReceiver = BtUtil.receiverFor(this);

    /** The pull-to-refresh layout of a screen whose layout has one (id refreshLayout). */
    public SmartRefreshLayout getMRefreshLayout() {
        return findViewById(R.id.refreshLayout);
    }

    @Override
    protected void onStart() {
        super.onStart();
        BtUtil.registerBluetoothReceiver(mBtReceiver, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        BtUtil.unregisterBluetoothReceiver(mBtReceiver, this);
    }

    @Override
    public void btPairingRequest(Intent intent) {
    }

    @Override
    public void btStatusChanged(Intent intent) {
    }

    @Override
    public void btFoundDevice(Intent intent) {
    }

    @Override
    public void btStartDiscovery(Intent intent) {
    }

    @Override
    public void btFinishDiscovery(Intent intent) {
    }

    @Override
    public void btBondStatusChange(Intent intent) {
    }
}
