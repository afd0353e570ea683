/*
 * Base for the requests here, whose constructors, such as DeviceReg's, call setCmd with their own
 * command. Construction reads the app version code from the context and the device IMEI, and fixes
 * osType at 1 and deviceType at 5. The access token must be set by the caller.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

import com.melvelin.pickk.utils.DeviceInform;
import com.melvelin.pickk.utils.ImeiUtil;

/**
 * 总请求
 */

public class CommonParameter {

    private String cmd;
    private String accessToken;
    private int versionCode;
    private int osType = 1;
    private int deviceType = 5;
    private String deviceImei = ImeiUtil.getImei();

    public CommonParameter(Context context) {
        this.versionCode = DeviceInform.getVersionCode(context);
    }

    public String getCmd() {
        return cmd;
    }

    public void setCmd(String mCmd) {
        cmd = mCmd;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String mAccessToken) {
        accessToken = mAccessToken;
    }
}
