/*
 * Shows a list of Item rows, each with its name, its price followed by 元, and a delete button, and
 * reports delete taps by row position. The adapter itself is the click listener for every button:
 * bind stores the row position in the button's tag, and onClick reads it back for
 * OnDeleteClickListener. The list is held by reference, and the adapter never changes it.
 */
package com.melvelin.pickk.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvelin.pickk.R;
import com.melvelin.pickk.bean.Item;

import java.util.ArrayList;

/**
 * 分拣列表
 */

public class SortingRecycleViewAdapter extends RecyclerView.Adapter<SortingViewHolder> implements View.OnClickListener {

    private ArrayList<Item> list;
    private OnDeleteClickListener mDeleteClickListener;


    public interface OnDeleteClickListener {
        void onDeleteClick(int position);
    }

    public SortingRecycleViewAdapter(ArrayList<Item> list, OnDeleteClickListener mDeleteClickListener) {
        this.mDeleteClickListener = mDeleteClickListener;
        this.list = list;
    }

    @Override
    public SortingViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sortingrecycleview, parent, false);
        return new SortingViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SortingViewHolder holder, final int position)
    {
        holder.tv_item.setText(list.get(position).getItemName());
        holder.tv_price.setText(list.get(position).getPrice()+"元");
        // The tag is the position at bind time; onClick casts it back to Integer.
        holder.bt_delete.setTag(position);
        holder.bt_delete.setOnClickListener(this);
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    @Override
    public void onClick(View v) {
        // With a null listener, taps do nothing.
        if (mDeleteClickListener!=null){
            mDeleteClickListener.onDeleteClick(((Integer)v.getTag()));
        }
    }
}
