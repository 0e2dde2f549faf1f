/*
 * Shows a paged list of orders fetched by HTTP GET, twenty per page, with a sid header read from
 * SP. initView builds the adapter and its LRecyclerViewAdapter wrapper, and configView routes
 * pull-to-refresh to onRefresh and end-of-list scrolling to onLoadMore. Both paths reach
 * requestOrderList. Its callback checks the reply, appends the rows, advances the page index,
 * records whether this was the last page, and swaps between the list and the empty view.
 * isOrderListDataLoading is set in onBefore and cleared in onAfter, and onCreate and the
 * empty-view click check it before they refresh.
 */
package com.soltenix.wenji.partner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.result.OrderDetailActivity;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

public class MyOrderActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Used as the page size in every request URL, and passed to refreshComplete after each
     * request.
     */
    private static final int REQUEST_PAGE_SIZE = 20;
    private Button bt_left_titlebar;
    private TextView tv_title_titlebar;
    private LRecyclerView lrv_order_list;
    private View view_common_empty;
    private OrderListAdapter mOrderListAdapter;
    private LRecyclerViewAdapter mOrderListAdapterWrapper;
    /**
     * Copied from isLastPage on each valid page; while it is true, onLoadMore sends no request.
     * onRefresh does not reset it, so it keeps its old value until the next valid page arrives.
     */
    private boolean isListLast = false;
    /**
     * The next page to ask for; page numbers start at 1. onRefresh resets this, and each page that
     * loads advances it, so a failed page is asked for again.
     */
    private int mCurrentPageIndex = 1;

    /**
     * No extras are put on the intent, which matches loadIntentData reading nothing.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MyOrderActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads page 1 when the screen is created; onRefresh uses mOrderListAdapter, so initView
        // must already have run by this point.
        if (!isOrderListDataLoading) {
            onRefresh();
        }
    }

    @Override
    public void loadIntentData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_order;
    }

    @Override
    public void initView() {
        lrv_order_list = (LRecyclerView) findViewById(R.id.lrv_order_list);
        view_common_empty = findViewById(R.id.view_common_empty);
        // Tapping the empty view retries from page 1 through mNoDoubleClickListener, which skips
        // the retry while a request is in flight.
        view_common_empty.setOnClickListener(mNoDoubleClickListener);
        mOrderListAdapter = new OrderListAdapter(MyOrderActivity.this);
        // The LRecyclerView holds the wrapper, not the inner adapter, so the wrapper is what must
        // be notified after the data changes; it also delivers item clicks.
        mOrderListAdapterWrapper = new LRecyclerViewAdapter(mOrderListAdapter);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.divider_height_1dp).setColorResource(R.color.colorDividerHighLightGray).build();
        lrv_order_list.addItemDecoration(divider);
        lrv_order_list.setHasFixedSize(true);
        lrv_order_list.setLayoutManager(new LinearLayoutManager(this));
        lrv_order_list.setLoadingMoreProgressStyle(22);
        lrv_order_list.setAdapter(mOrderListAdapterWrapper);
        mOrderListAdapterWrapper.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position indexes the inner adapter's data list, and that row's orderId and
                // processNode open the detail screen.
                OrderDetailActivity.startActivity(MyOrderActivity.this, mOrderListAdapter.getDataList().get(position).orderId, mOrderListAdapter.getDataList().get(position).processNode);
            }
        });
    }

    @Override
    public void configView() {
        lrv_order_list.setPullRefreshEnabled(true);
        lrv_order_list.setOnRefreshListener(this);
        lrv_order_list.setLoadMoreEnabled(true);
        lrv_order_list.setOnLoadMoreListener(this);
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.MyOrder));
        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * True from onBefore until onAfter of a request; pull-to-refresh and onLoadMore call onRefresh
     * and requestOrderList without checking it.
     */
    private boolean isOrderListDataLoading = false;
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.view_common_empty:
                    if (!isOrderListDataLoading) {
                        MyOrderActivity.this.onRefresh();
                    }
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // Clears the rows and goes back to page 1 before the request, so the first page replaces
        // the old list instead of extending it.
        mOrderListAdapter.clear();
        mOrderListAdapterWrapper.notifyDataSetChanged();
        mCurrentPageIndex = 1;
        requestOrderList();
    }

    @Override
    public void onLoadMore() {
        // Once the server has reported the last page, no request is made and the list footer shows
        // that there is no more.
        if (isListLast) {
            lrv_order_list.setNoMore(true);
        } else {
            requestOrderList();
        }
    }

    private void requestOrderList() {
        try {
            // The path ends with the page size and then the page index; the first page, for
            // example, is URL_ORDER_LIST followed by 20/1.
            OkHttpUtils
                    .get()
                    .url(PartnerConfig.API.URL_ORDER_LIST + REQUEST_PAGE_SIZE + "/" + mCurrentPageIndex)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .build()
                    .execute(new GenericsCallback<OrderListBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onBefore(Request request, int id) {
                            isOrderListDataLoading = true;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_ORDER_LIST 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x1401)");
                        }


                        @Override
                        public void onResponseMaybeThrowException(OrderListBean response, int id) {
                            // Each rejected case below logs, shows a toast with its own code and
                            // returns before mCurrentPageIndex moves, so the next load asks for
                            // the same page again.
                            if (response == null) {
                                L.e("URL_ORDER_LIST 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x1402)");
                                return;
                            }
                            if (!"200".equals(response.suc)) {
                                L.e("URL_ORDER_LIST 接口返回的 errCode == " + response.errCode);
                                // This error code logs the app out instead of showing a toast; the
                                // match ignores case.
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    logoutApp(true);
                                    return;
                                }
                                ToastUtils.showToast("网络请求失败(0x1403)");
                                return;
                            }
                            if (response.data == null) {
                                L.e("URL_ORDER_LIST 接口返回的 response.data == null");
                                ToastUtils.showToast("网络请求失败(0x1404)");
                                return;
                            }
                            if (response.data.list == null) {
                                L.e("URL_ORDER_LIST 接口返回的 response.data.list == null");
                                ToastUtils.showToast("网络请求失败(0x1405)");
                                return;
                            }
                            // Only a fully valid page gets here; after page 1 loads, for example,
                            // the index becomes 2, and that is the page the next onLoadMore asks
                            // for.
                            MyOrderActivity.this.isListLast = response.data.isLastPage;
                            mCurrentPageIndex++;
                            mOrderListAdapter.addAll(response.data.list);
                            mOrderListAdapterWrapper.notifyDataSetChanged();
                            // Tests the whole accumulated list, not just this page, so an empty
                            // later page does not hide rows that are already shown.
                            if (MyOrderActivity.this.mOrderListAdapter.getDataList() == null || MyOrderActivity.this.mOrderListAdapter.getDataList().size() == 0) {
                                lrv_order_list.setVisibility(View.GONE);
                                view_common_empty.setVisibility(View.VISIBLE);
                            } else {
                                lrv_order_list.setVisibility(View.VISIBLE);
                                view_common_empty.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            // Runs after both success and error: it clears the loading flag and
                            // ends the refresh or load-more indicator.
                            isOrderListDataLoading = false;
                            lrv_order_list.refreshComplete(REQUEST_PAGE_SIZE);
                        }
                    });
        } catch (Exception e) {
            // Catches anything thrown while building or starting the request; it only logs and
            // prints the stack trace, so the user sees no toast.
            L.e("URL_ORDER_LIST 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }
}
