/*
 * A plain data holder for one clothing type: its id, its name and its price in cents, read and set
 * through getters and setters with no checks.
 */
package com.melvelin.pickk.bean;

/**
 * 衣物类型
 */

public class TypeList {

    private int typeId;
    private String typeName;
    /**
     * Price in cents.
     */
    private int typePrice;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int mTypeId) {
        typeId = mTypeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String mTypeName) {
        typeName = mTypeName;
    }

    public int getTypePrice() {
        return typePrice;
    }

    public void setTypePrice(int mTypePrice) {
        typePrice = mTypePrice;
    }
}
