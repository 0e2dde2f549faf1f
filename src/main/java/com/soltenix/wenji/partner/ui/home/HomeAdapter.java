/*
 * A grid adapter over a list of strings, with one highlighted cell. setData swaps the list and the
 * selection together, setSelection only moves the highlight, and getView marks the matching cell
 * as activated. Neither setter notifies the grid, so it redraws only after the caller calls
 * notifyDataSetChanged.
 */
package com.soltenix.wenji.partner.ui.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.soltenix.wenji.partner.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One text cell a string; the cell at the selection shows as selected, -1 selects none.
 */
class HomeAdapter extends BaseAdapter {
    private final Context mContext;
    private List<String> mData = new ArrayList<>();
    private int mSelection = -1;

    HomeAdapter(Context context) {
        mContext = context;
    }

    void setData(List<String> data, int selection) {
        // The list is kept by reference, so later changes to it show at the next redraw.
        mData = data;
        mSelection = selection;
    }

    void setSelection(int position) {
        mSelection = position;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_grid, parent, false);
        }
        TextView tv_home_grid = (TextView) convertView.findViewById(R.id.tv_home_grid);
        tv_home_grid.setText(mData.get(position));
        // A recycled cell is reset on every bind, so it never keeps an old highlight.
        tv_home_grid.setActivated(position == mSelection);
        return convertView;
    }
}
