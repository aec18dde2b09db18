package com.wt.smallprint.utils.bluetooth;

import com.zhifujiwen.jiaziisdk.CPrinterSdk;

public class BluetoothPrinterSdkManager {

    private static volatile CPrinterSdk mPrinterSdk;
    public static IPrinterSdkCallback mCallback;

    /**
     * Creates the shared SDK and calls Init on it once; every later call returns that same
     * instance. It is published only after Init, so no thread sees it half set up.
     */
    public static CPrinterSdk getPrinterSdk() {
        if (mPrinterSdk == null) {
            synchronized (BluetoothPrinterSdkManager.class){
                if (mPrinterSdk == null) {
                    CPrinterSdk sdk = new CPrinterSdk();
                    sdk.Init();
                    mPrinterSdk = sdk;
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
