// Stand-in for LRecyclerView (com.github.jdsjlzx LRecyclerView, which no registry serves): a
// RecyclerView for an LRecyclerViewAdapter with pull-to-refresh and load-more. Pulling the list down
// from its top by more than 64dp and letting go calls onRefresh; the last item coming into view
// calls onLoadMore while load-more is enabled and no refresh, load or "no more" is pending. The
// footer shows "正在加载..." while loading and "没有更多了" once setNoMore(true) was called.
// refreshComplete ends a refresh or load; a new pull-to-refresh clears "no more".
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    private final float mPullDistance;
    private LRecyclerViewAdapter mWrapAdapter;
    private boolean mPullRefreshEnabled = true;
    private boolean mLoadMoreEnabled = true;
    private OnRefreshListener mRefreshListener;
    private OnLoadMoreListener mLoadMoreListener;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mNoMore;
    private float mDownY;
    private boolean mDownAtTop;

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPullDistance = 64 * context.getResources().getDisplayMetrics().density;
    }

    /**
     * The stand-in's footer shows text only, so the progress style is not used.
     */
    public void setLoadingMoreProgressStyle(int style) {
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = (LRecyclerViewAdapter) adapter;
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        mPullRefreshEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        mLoadMoreListener = listener;
    }

    public void setNoMore(boolean noMore) {
        mNoMore = noMore;
        mLoadingMore = false;
        updateFooter();
    }

    /**
     * Ends the running refresh or load-more. pageSize is the caller's page size; the stand-in
     * learns about the last page from setNoMore only.
     */
    public void refreshComplete(int pageSize) {
        mRefreshing = false;
        mLoadingMore = false;
        updateFooter();
    }

    private void updateFooter() {
        mWrapAdapter.setFooterText(mNoMore ? "没有更多了" : mLoadingMore ? "正在加载..." : "");
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDownAtTop = !canScrollVertically(-1);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && mDownAtTop && ev.getY() - mDownY > mPullDistance
                && mPullRefreshEnabled && !mRefreshing && mRefreshListener != null) {
            mRefreshing = true;
            mLoadingMore = false;
            mNoMore = false;
            updateFooter();
            mRefreshListener.onRefresh();
        }
        return handled;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (mLoadMoreEnabled && mLoadMoreListener != null && !mRefreshing && !mLoadingMore && !mNoMore
                && mWrapAdapter.getInnerItemCount() > 0
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= mWrapAdapter.getLastInnerPosition()) {
            mLoadingMore = true;
            updateFooter();
            mLoadMoreListener.onLoadMore();
        }
    }
}
