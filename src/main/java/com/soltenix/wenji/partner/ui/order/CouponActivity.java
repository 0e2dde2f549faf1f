/*
 * Shows the user's coupons as a paged list with pull-to-refresh and load-more, loaded from the
 * coupon-list endpoint. When opened from an order, it also lets the user pick a coupon or decline
 * one, and sends the choice back as a result code. A refresh clears the adapter, resets the page
 * to 1 and requests a page. Each successful response appends its items, advances the page and
 * records whether it was the last one. mFrom comes from the intent extra and decides whether item
 * clicks, the "don't use" header and the back button report a result.
 */
package com.soltenix.wenji.partner.ui.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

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
import com.soltenix.wenji.partner.ui.base.HelpEnum;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Request;

/*
 * 我的优惠券列表界面
 *
 */
public class CouponActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    /**
     * FROM_ME and FROM_ORDER are the values carried in the "FROM" extra; the COUPON_* values are
     * result codes sent back to a caller that used startActivityForResult.
     */
    public static final int FROM_ME = 0;
    public static final int FROM_ORDER = 1;
    public static final int COUPON_SELECTED = 1000;
    public static final int COUPON_UNSELECT = 1001;
    public static final int COUPON_CANCEL = 1002;

    /**
     * The page size goes into the request URL and is also the count passed to refreshComplete.
     */
    private static final int REQUEST_PAGE_SIZE = 20;
    private LRecyclerView lrv_coupon_list;
    private View view_common_empty;

    private LRecyclerViewAdapter mCouponListAdapterWrapper;
    /**
     * Set from the isLastPage flag of the latest successful response; onLoadMore checks it to stop
     * asking for further pages.
     */
    private boolean isListLast = false;
    /**
     * The next page to request, starting at 1; onRefresh resets it, and it is incremented only
     * after a page has been appended.
     */
    private int mCurrentPageIndex = 1;
    private CouponListAdapter mCouponListAdapter;

    private TextView tv_title_titlebar;
    private Button bt_left_titlebar;
    private Button bt_right_titlebar;

    /**
     * One listener serves the empty view and both title bar buttons, dispatching on view id.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.view_common_empty:
                    // A tap on the empty view starts a refresh only if no request is in flight, so
                    // repeated taps do not start overlapping loads.
                    if (!isCouponListDataLoading) {
                        CouponActivity.this.onRefresh();
                    }
                    break;
                case R.id.bt_left_titlebar:
                    // Only order-flow callers get a cancel result; from the "me" screen the back
                    // button just closes the activity.
                    if (mFrom == FROM_ORDER) {
                        setResult(COUPON_CANCEL, null);
                    }
                    finish();
                    break;
                case R.id.bt_right_titlebar:
                    showHelpDialog(HelpEnum.WENJI_COUPON_INTRO, 0.7f, true, false, null);
                    MobclickAgent.onEvent(mContext, "CF_LookCouponIntro");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Defaults to 0, which is FROM_ME, until loadIntentData sets it; initView reads it, so it must
     * be set first or the order-mode listeners and header are not added.
     */
    private int mFrom;
    /**
     * True from onBefore until onAfter of a request; only the empty-view tap consults it.
     */
    private boolean isCouponListDataLoading = false;

    public static void startActivity(Activity activity, int from) {
        Intent intent = new Intent(activity, CouponActivity.class);
        intent.putExtra("FROM", from);
        activity.startActivity(intent);
    }

    /**
     * The caller's onActivityResult gets requestCode with COUPON_SELECTED, COUPON_UNSELECT or
     * COUPON_CANCEL, or the default code when the activity closes another way.
     */
    public static void startActivityForResult(Activity activity, int from, int requestCode) {
        Intent intent = new Intent(activity, CouponActivity.class);
        intent.putExtra("FROM", from);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first load goes through onRefresh, which uses mCouponListAdapter and
        // mCouponListAdapterWrapper, so initView must already have created them.
        onRefresh();
    }

    @Override
    public void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mFrom = intent.getIntExtra("FROM", FROM_ME);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coupon;
    }

    @Override
    public void initView() {
        lrv_coupon_list = (LRecyclerView) findViewById(R.id.lrv_coupon_list);
        view_common_empty = findViewById(R.id.view_common_empty);
        view_common_empty.setOnClickListener(mNoDoubleClickListener);

        mCouponListAdapter = new CouponListAdapter(this);
        mCouponListAdapterWrapper = new LRecyclerViewAdapter(mCouponListAdapter);

        lrv_coupon_list.setHasFixedSize(true);
        lrv_coupon_list.setLayoutManager(new LinearLayoutManager(this));
        lrv_coupon_list.setLoadingMoreProgressStyle(22);
        lrv_coupon_list.setAdapter(mCouponListAdapterWrapper);

        if (mFrom == FROM_ORDER) {
            // 从订单界面进入时可选择优惠券
            mCouponListAdapterWrapper.setOnItemClickListener(new OnItemClickListener() {
                private CouponListBean.DataBean.ListBean listBean;

                @Override
                public void onItemClick(View view, int position) {
                    // 优惠券
                    listBean = mCouponListAdapter.getDataList().get(position);
                    // 过滤已使用和已过期的优惠券
                    if (listBean.isUsed != 1 && listBean.isExpire != 1) {
                        // 将选择的优惠券信息返回到调用界面
                        Intent intent = new Intent();
                        // The caller reads these three extras; value is passed exactly as stored
                        // in the bean, not formatted the way the list row shows it.
                        intent.putExtra("COUPON_TITLE", listBean.name);
                        intent.putExtra("COUPON_MONEY", listBean.value);
                        intent.putExtra("COUPON_ID", listBean.id);
                        // 设置结果并关闭窗口
                        CouponActivity.this.setResult(COUPON_SELECTED, intent);
                        CouponActivity.this.finish();
                    }
                }
            });
            // The header offers "don't use a coupon" and returns COUPON_UNSELECT with no data, so
            // the caller can tell it apart from leaving with the back button (COUPON_CANCEL).
            View headerDontUseCoupon = mInflater.inflate(R.layout.header_dont_use_coupon, lrv_coupon_list, false);
            headerDontUseCoupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mFrom == FROM_ORDER) {
                        CouponActivity.this.setResult(COUPON_UNSELECT, null);
                    }
                    CouponActivity.this.finish();
                }
            });
            mCouponListAdapterWrapper.addHeaderView(headerDontUseCoupon);
        }
    }

    @Override
    public void configView() {
        // Both gestures call back into this activity's onRefresh and onLoadMore.
        lrv_coupon_list.setPullRefreshEnabled(true);
        lrv_coupon_list.setOnRefreshListener(this);
        lrv_coupon_list.setLoadMoreEnabled(true);
        lrv_coupon_list.setOnLoadMoreListener(this);
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        this.setTitle(tv_title_titlebar, this.getString(R.string.MyCoupon));
        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        this.setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);
        bt_right_titlebar = (Button) findViewById(R.id.bt_right_titlebar);
        bt_right_titlebar.setText(R.string.HowToUse);
        bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void onRefresh() {
        // The list empties at once, before the request returns; if the request fails, it stays
        // empty.
        mCouponListAdapter.clear();
        mCouponListAdapterWrapper.notifyDataSetChanged();
        mCurrentPageIndex = 1;
        requestCouponList();
    }

    @Override
    public void onLoadMore() {
        if (isListLast) {
            lrv_coupon_list.setNoMore(true);
        } else {
            // The page number is advanced only when a page loads, so a failed page is asked for
            // again.
            requestCouponList();
        }
    }

    private void requestCouponList() {
        try {
            // For example, the first request ends in "20/1", and after that page succeeds the next
            // load-more asks for "20/2".
            String url = PartnerConfig.API.URL_COUPON_LIST + REQUEST_PAGE_SIZE + "/" + mCurrentPageIndex;
            // The session id stored under "SID" in SP is sent as the sid header with the common
            // headers.
            OkHttpUtils.get().url(url)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .build().execute(new GenericsCallback<CouponListBean>(new JsonGenericsSerializator()) {
                @Override
                public void onBefore(Request request, int id) {
                    isCouponListDataLoading = true;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    // The page index is left unchanged here, so the next load-more asks for the
                    // same page again.
                    L.e("URL_COUPON_LIST 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x1801)");
                }

                @Override
                public void onResponseMaybeThrowException(CouponListBean response, int id) {
                    // Checks run in order: null response, suc not "200", missing data, then
                    // missing list. State changes only when all of them pass, and each failure
                    // shows its own code in the toast.
                    if (response == null) {
                        L.e("URL_COUPON_LIST 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x1802)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_COUPON_LIST 接口返回的 errCode == " + response.errCode);
                        // The error code is matched case-insensitively; this one logs the user out
                        // instead of showing a toast.
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            // 返回该错误码时退出登录
                            CouponActivity.this.logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x1803)");
                        }
                    } else if (response.data == null) {
                        L.e("URL_COUPON_LIST 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x1804)");
                    } else if (response.data.list == null) {
                        L.e("URL_COUPON_LIST 接口返回的 response.data.list == null");
                        ToastUtils.showToast("网络请求失败(0x1805)");
                    } else {
                        // For example, when page 1 succeeds, the index becomes 2 and isListLast
                        // takes that page's flag before the items are appended.
                        isListLast = response.data.isLastPage;
                        mCurrentPageIndex++;
                        mCouponListAdapter.addAll(response.data.list);
                        mCouponListAdapterWrapper.notifyDataSetChanged();

                        // The empty check covers the whole accumulated list, not just this page,
                        // so only an empty first page shows the empty view, and tapping that view
                        // refreshes.
                        if (mCouponListAdapter.getDataList() == null || mCouponListAdapter.getDataList().size() == 0) {
                            lrv_coupon_list.setVisibility(View.GONE);
                            view_common_empty.setVisibility(View.VISIBLE);
                        } else {
                            lrv_coupon_list.setVisibility(View.VISIBLE);
                            view_common_empty.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAfter(int id) {
                    isCouponListDataLoading = false;
                    // onAfter runs after both success and failure, clearing the loading flag and
                    // ending the refresh or load-more indicator.
                    lrv_coupon_list.refreshComplete(REQUEST_PAGE_SIZE);
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are only logged; no toast
            // is shown.
            L.e("URL_COUPON_LIST 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }


}
