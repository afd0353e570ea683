/*
 * Request with cmd ClothPost that carries a user id, a pick number and all cloth ids as one string
 * on top of the shared parameters; the two ints stay 0 unless set.
 */
package com.melvelin.pickk.bean;

import android.content.Context;

/**
 * 洗衣确认
 */

public class ClothPost  extends CommonParameter {

    private int userId;
    private int pickNo;
    private String clothIds;

    public ClothPost(Context context) {
        super(context);
        this.setCmd("ClothPost");
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int mUserId) {
        userId = mUserId;
    }

    public int getPickNo() {
        return pickNo;
    }

    public void setPickNo(int mPickNo) {
        pickNo = mPickNo;
    }

    public String getClothIds() {
        return clothIds;
    }

    public void setClothIds(String mClothIds) {
        clothIds = mClothIds;
    }
}
