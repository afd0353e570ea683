/*
 * Groups TypeList entries under one tab id and name; getTypeList returns the stored list itself,
 * which is null until setTypeList is called.
 */
package com.melvelin.pickk.bean;

import java.util.List;

/**
 * 衣物详细分类集合
 */

public class TabList {

    private int tabId;
    private String tabName;
    private List<TypeList> mTypeList;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String mTabName) {
        tabName = mTabName;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int mTabId) {
        tabId = mTabId;
    }

    public List<TypeList> getTypeList() {
        return mTypeList;
    }

    public void setTypeList(List<TypeList> mTypeList) {
        this.mTypeList = mTypeList;
    }
}
