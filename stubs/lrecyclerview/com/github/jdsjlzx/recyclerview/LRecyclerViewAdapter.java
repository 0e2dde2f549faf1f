// Stand-in for LRecyclerView's LRecyclerViewAdapter (com.github.jdsjlzx LRecyclerView, which no
// registry serves): wraps an inner adapter, puts the added header views before its items and one
// footer after them. The footer is a TextView that LRecyclerView fills with its load-more state; it
// takes no room while empty. Item clicks report the position among the inner items.
package com.github.jdsjlzx.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_FOOTER = 10000;
    private static final int TYPE_HEADER_BASE = 10001;

    private final RecyclerView.Adapter mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<>();
    private TextView mFooterView;
    private String mFooterText = "";
    private OnItemClickListener mOnItemClickListener;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        mInnerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + mHeaderViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    int getInnerItemCount() {
        return mInnerAdapter.getItemCount();
    }

    int getLastInnerPosition() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount() - 1;
    }

    void setFooterText(String text) {
        mFooterText = text;
        if (mFooterView != null) {
            bindFooter();
        }
    }

    private void bindFooter() {
        mFooterView.setText(mFooterText);
        mFooterView.getLayoutParams().height = mFooterText.isEmpty() ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT;
        mFooterView.requestLayout();
    }

    @Override
    public int getItemCount() {
        return mHeaderViews.size() + mInnerAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < mHeaderViews.size()) {
            return TYPE_HEADER_BASE + position;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return mInnerAdapter.getItemViewType(position - mHeaderViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            mFooterView = new TextView(parent.getContext());
            mFooterView.setGravity(Gravity.CENTER);
            int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
            mFooterView.setPadding(0, padding, 0, padding);
            mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            return new SimpleViewHolder(mFooterView);
        }
        if (viewType >= TYPE_HEADER_BASE) {
            return new SimpleViewHolder(mHeaderViews.get(viewType - TYPE_HEADER_BASE));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position < mHeaderViews.size()) {
            return;
        }
        if (position == getItemCount() - 1) {
            bindFooter();
            return;
        }
        mInnerAdapter.onBindViewHolder(holder, position - mHeaderViews.size());
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, holder.getAdapterPosition() - mHeaderViews.size());
                }
            });
        }
    }

    private static class SimpleViewHolder extends RecyclerView.ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
