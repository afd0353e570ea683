/*
 * Request that adds only the cmd AdminHome to the shared parameters.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

/**
 * 管理员首页
 */

public class AdminHome extends CommonParameter {
    public AdminHome(Context context) {
        super(context);
        this.setCmd("AdminHome");
    }
}
