package com.wt.smallprint.utils.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * A printer as the lists show it. Saved records keep its name and address through Gson; the
 * system device, the connected flag's row state and the battery are for the screen only.
 */
public class BtDevice {

    private String btName;
    private String btAddress;
    /** the system device it was found as; not written to the saved records */
    private transient BluetoothDevice btDevice;
    private transient boolean isConnect;
    private transient int btBattery;

    public BtDevice(String btName, String btAddress) {
        this.btName = btName;
        this.btAddress = btAddress;
    }

    public String getBtName() {
        return btName;
    }

    public void setBtName(String btName) {
        this.btName = btName;
    }

    public String getBtAddress() {
        return btAddress;
    }

    public BluetoothDevice getBtDevice() {
        return btDevice;
    }

    public void setBtDevice(BluetoothDevice btDevice) {
        this.btDevice = btDevice;
    }

    public boolean isConnect() {
        return isConnect;
    }

    public void setConnect(boolean connect) {
        isConnect = connect;
    }

    public int getBtBattery() {
        return btBattery;
    }

    public void setBtBattery(int btBattery) {
        this.btBattery = btBattery;
    }
}
