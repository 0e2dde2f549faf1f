// Stand-in for LRecyclerView's OnLoadMoreListener (com.github.jdsjlzx LRecyclerView, which no
// registry serves): called when the last item comes into view.
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {

    void onLoadMore();
}
