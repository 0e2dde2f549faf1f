// Stand-in for LRecyclerView's OnItemClickListener (com.github.jdsjlzx LRecyclerView, which no
// registry serves): position counts the wrapped adapter's items only, not headers or the footer.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
