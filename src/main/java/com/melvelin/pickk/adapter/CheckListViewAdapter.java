/*
 * Feeds a ListView one row per Closes entry, showing its category, count and price. getView
 * inflates item_checklistview only when the list view offers no recycled row. It then rewrites all
 * three texts from the entry at that position, so a reused row never keeps old values.
 */
package com.melvelin.pickk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvelin.pickk.R;
import com.melvelin.pickk.bean.Closes;

import java.util.List;

/**
 * 查询列表：每行一个衣物分类的件数和金额
 */

public class CheckListViewAdapter extends BaseAdapter {

    private List<Closes> list;
    private Context mContext;

    /**
     * Keeps the caller's list itself, so notifyDataSetChanged shows its changes.
     */
    public CheckListViewAdapter(List<Closes> list, Context mContext) {
        this.list = list;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_checklistview, parent, false);
        }
        Closes mCloses = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_category)).setText(mCloses.getCategory());
        ((TextView) convertView.findViewById(R.id.tv_count)).setText(mCloses.getCount() + "");
        // The price arrives in cents.
        ((TextView) convertView.findViewById(R.id.tv_price)).setText(mCloses.getPrice() / 100.0 + "");
        return convertView;
    }
}
