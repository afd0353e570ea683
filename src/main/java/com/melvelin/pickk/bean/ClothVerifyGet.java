/*
 * Request with cmd ClothVerifyGet that carries a card number on top of the shared parameters;
 * cardNo is null until set.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

/**
 * 衣物查询
 */

public class ClothVerifyGet extends CommonParameter {

    private String cardNo;

    public ClothVerifyGet(Context context) {
        super(context);
        this.setCmd("ClothVerifyGet");
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String mCardNo) {
        cardNo = mCardNo;
    }
}
