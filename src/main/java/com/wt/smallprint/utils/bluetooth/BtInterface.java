/*
 * Hooks for Bluetooth system events. Each method gets the broadcast Intent unchanged, so
 * implementers read its extras themselves.
 */
package com.wt.smallprint.utils.bluetooth;

import android.content.Intent;

public interface BtInterface {

     /* 配对请求 */
    void btPairingRequest(Intent intent);

    /* 状态改变 */
    void btStatusChanged(Intent intent);

    /* 有蓝牙设备搜索到 */
    void btFoundDevice(Intent intent);

    /* 蓝牙开始搜索 */
    void btStartDiscovery(Intent intent);

    /* 蓝牙停止搜索 */
    void btFinishDiscovery(Intent intent);

    /* 蓝牙绑定状态改变 */
    void btBondStatusChange(Intent intent);


}
