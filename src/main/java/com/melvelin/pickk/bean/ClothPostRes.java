/*
 * Plain holder for a cloth-confirm reply. Amount, discounts, total money, remains and wash time
 * are kept as text, and the piece count as an int. Every field is filled only through its setter,
 * so a value that is never set stays null, 0 or false.
 */
package com.melvelin.pickk.bean;

/**
 * 洗衣确认
 */

public class ClothPostRes {

    private String amount;
    private String discounts;
    private String totalMoney;
    private String remains;
    /**
     * pieces is the only numeric field and stays 0 if never set.
     */
    private int pieces;
    private String washTime;
    /**
     * Defaults to false until setNoPrintPrice is called.
     */
    private boolean noPrintPrice;//是否打印价格

    public boolean isNoPrintPrice() {
        return noPrintPrice;
    }

    public void setNoPrintPrice(boolean mNoPrintPrice) {
        noPrintPrice = mNoPrintPrice;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String mAmount) {
        amount = mAmount;
    }

    public String getDiscounts() {
        return discounts;
    }

    public void setDiscounts(String mDiscounts) {
        discounts = mDiscounts;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String mTotalMoney) {
        totalMoney = mTotalMoney;
    }

    public String getRemains() {
        return remains;
    }

    public void setRemains(String mRemains) {
        remains = mRemains;
    }

    public String getWashTime() {
        return washTime;
    }

    public void setWashTime(String mWashTime) {
        washTime = mWashTime;
    }

    public int getPieces() {
        return pieces;
    }

    public void setPieces(int mPieces) {
        pieces = mPieces;
    }
}
