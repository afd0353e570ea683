/*
 * Holds one row view of a RecyclerView and looks up its item text, price text and delete button
 * once, so binding a row does not search the view again.
 */
package com.melvelin.pickk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melvelin.pickk.R;

/**
 * 分拣列表的一行
 */

public class SortingViewHolder extends RecyclerView.ViewHolder {

    public TextView tv_item, tv_price;
    public Button bt_delete;

    public SortingViewHolder(View itemView) {
        super(itemView);
        tv_item = itemView.findViewById(R.id.tv_item);
        tv_price = itemView.findViewById(R.id.tv_price);
        bt_delete = itemView.findViewById(R.id.bt_delete);
    }
}
