/*
 * Request with cmd ClothTypeGet that carries a card number on top of the shared parameters; cardNo
 * is null until set.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

/**
 * 衣物分类查询
 */

public class ClothTypeGet extends CommonParameter {

    private String cardNo;

    public ClothTypeGet(Context context) {
        super(context);
        this.setCmd("ClothTypeGet");
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String mCardNo) {
        cardNo = mCardNo;
    }
}
