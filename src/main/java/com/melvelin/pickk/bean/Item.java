/*
 * One sortable garment entry with a display name, a double price and a type id, all set at
 * construction; SortingRecycleViewAdapter shows the name and the price.
 */
package com.melvelin.pickk.bean;

public class Item {
    private String itemName;
    private double price;
    private int typeId;

    public Item(String itemName, double price, int typeId) {
        this.itemName = itemName;
        this.price = price;
        this.typeId = typeId;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int mTypeId) {
        typeId = mTypeId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String mItemName) {
        itemName = mItemName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double mPrice) {
        price = mPrice;
    }

}
