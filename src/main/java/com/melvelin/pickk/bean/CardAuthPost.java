/*
 * Card check request: the shared parameters with cmd CardAuthPost plus a card number, which stays
 * null until setCardNo is called.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

/**
 * 补录卡校验
 */

public class CardAuthPost extends CommonParameter {

    private String cardNo;

    public CardAuthPost(Context context) {
        super(context);
        this.setCmd("CardAuthPost");
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String mCardNo) {
        cardNo = mCardNo;
    }
}
