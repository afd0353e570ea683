/*
 * Plain holder for one category with an integer price and piece count; both ints are 0 and
 * category is null until set.
 */
package com.melvelin.pickk.bean;

/**
 * 首页 - 件数和件价
 */

public class Closes {
    private String category;
    private int price;
    private int count;

    public String getCategory() {
        return category;
    }

    public void setCategory(String mCategory) {
        category = mCategory;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int mPrice) {
        price = mPrice;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int mCount) {
        count = mCount;
    }
}
