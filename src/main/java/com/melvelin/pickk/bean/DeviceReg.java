/*
 * Device registration request; its cmd is DeviceRegPost rather than the class name, and its device
 * code is null until set.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

/**
 * 设备注册
 */

public class DeviceReg extends CommonParameter{

    private String deviceCode;

    public DeviceReg(Context context) {
        super(context);
        this.setCmd("DeviceRegPost");
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String mDeviceCode) {
        deviceCode = mDeviceCode;
    }
}
