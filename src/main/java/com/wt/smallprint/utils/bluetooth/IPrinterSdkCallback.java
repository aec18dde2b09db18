/*
 * Listener for printer SDK events: connection outcomes plus one method per queried printer
 * property, each delivering its value as a String or int.
 * BluetoothPrinterSdkManager.setPrinterListener stores it in a static field.
 */
package com.wt.smallprint.utils.bluetooth;

/**
 * 打印机命令相关的回调
 */
public interface IPrinterSdkCallback {

    /**
     * 蓝牙连接成功之后
     */
    public void ConnectSuccessfully();

    /**
     * Counterpart to ConnectSuccessfully, for a connection attempt that did not succeed.
     */
    public void ConnectFailed();

    /**
     * 设备已选择断开
     */
    public void DeviceDisconnected();

    /**
     * 获取设备状态
     */
    public void Vtr_GetStatus_String(String status);

    /**
     * Delivers the printer's Bluetooth name.
     */
    public void Vtr_GetBluetoothName(String bluetoothName);

    /**
     * 获取打印机的序列号
     */
    public void Vtr_GetSn(String sn);

    /**
     * Delivers the printer's Bluetooth MAC address as text.
     */
    public void Vtr_GetBluetoothMac(String bluetoothMac);

    /**
     * 获取纸张类型
     */
    public void Vtr_GetPaperType_String(String paperType);

    /**
     * Delivers the print status as an int code whose values are not defined here.
     */
    public void Vtr_GetPrintStatus(int printStatus);

    /**
     * Delivers the battery status as an int.
     */
    public void Vtr_GetBatteryStatus(int batteryStatus);

    /**
     * 获取打印浓度
     */
    public void Vtr_GetDensity(int density);

    /**
     * 设备固件版本
     */
    public void Vtr_GetVersion(String version);

    /**
     * 获取设备型号
     */
    public void Vtr_GetModel(String model);

    /**
     * 获取打印机dpi
     */
    public void Vtr_GetDpi(int dpi);

    /**
     * 获取打印里程
     */
    public void Vtr_GetPrintMileage(int printMileage);

    /**
     * 获取打印缓存大小
     */
    public void Vtr_GetCache(int cache);

    /**
     * 获取设备关机时间
     */
    public void Vtr_GetPowerDownTime(int powerDownTime);
}
