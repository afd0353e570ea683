/*
 * Request whose only addition is the cmd VersionGet.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

/**
 * 获取最新版本号
 */

public class VersionGet extends CommonParameter {
    public VersionGet(Context context) {
        super(context);
        this.setCmd("VersionGet");
    }
}
