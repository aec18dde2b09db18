package com.wt.smallprint.utils.bluetooth;

import com.zhifujiwen.jiaziisdk.CPrinterSdk;

public class BluetoothPrinterSdkManager {

    private static CPrinterSdk mPrinterSdk;
    public static IPrinterSdkCallback mCallback;

    /**
     * Creates the shared SDK and calls Init on it once; every later call returns that same
     * instance.
     */
    public static CPrinterSdk getPrinterSdk() {
        if (mPrinterSdk == null) {
            synchronized (BluetoothPrinterSdkManager.class){
                if (mPrinterSdk == null) {
                    mPrinterSdk = new CPrinterSdk();
                    mPrinterSdk.Init();
                }
            }
        }
        return mPrinterSdk;
    }

    public void setPrinterListener(IPrinterSdkCallback callback) {
        // Writes the static field, so the last callback set replaces any earlier one for all
        // callers.
        BluetoothPrinterSdkManager.mCallback = callback;
    }
}
