/*
 * Serializable record of one found Bluetooth device, holding only its MAC address, which is set
 * through its single setter.
 */
package com.norvizo.drarivik.client.vo.hjapp;

import java.io.Serializable;

/**
 * 搜索到的蓝牙设备
 */
public class BluetoothVo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 蓝牙MAC地址
     */
    private String bluetoothId;

    public void setBluetoothId(String bluetoothId) {
        this.bluetoothId = bluetoothId;
    }
}
