// Stand-in for LRecyclerView's OnRefreshListener (com.github.jdsjlzx LRecyclerView, which no
// registry serves): called when the user pulls the list down from its top.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {

    void onRefresh();
}
