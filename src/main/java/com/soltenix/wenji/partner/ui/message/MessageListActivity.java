/*
 * Shows a paged message list with pull-to-refresh and load-more, fetched from the list API 20
 * items per page. onRefresh clears the adapter, resets the page index to 1 and requests again.
 * Each successful response appends its items, advances the page index and records whether it was
 * the last page, which onLoadMore checks before asking for more. isMsgListDataLoading is set
 * before each request and cleared after it, so a tap on the empty view cannot start a second
 * request meanwhile. Tapping an item of type 1 or 3 opens MessageDetailActivity with the item's
 * link extended by user query parameters.
 */
package com.soltenix.wenji.partner.ui.message;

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
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 消息列表页
 */

public class MessageListActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener {

    private TextView tv_title_titlebar;
    private Button bt_left_titlebar;

    private LRecyclerView lrv_msg_list;
    private View view_common_empty;

    /**
     * This is set only from a successful response and is not reset by onRefresh; the next
     * successful page overwrites it.
     */
    private boolean isListLast = false;
    /**
     * This is the 1-based page to request next. It advances only on success, so a failed request
     * leaves it alone and a later load retries the same page.
     */
    private int mCurrentPageIndex = 1;

    private static final int REQUEST_PAGE_SIZE = 20;
    private boolean isMsgListDataLoading = false;

    private MsgListAdapter mMsgListAdapter;
    private LRecyclerViewAdapter mMsgListAdapterWrapper;

    public static void startActivity(Activity activity) {
        Intent msgIntent = new Intent(activity, MessageListActivity.class);
        activity.startActivity(msgIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onRefresh uses mMsgListAdapter and the list view, so it must run after initView has
        // built them.
        onRefresh();// 刷新消息列表数据
    }

    @Override
    public void loadIntentData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_list;
    }

    @Override
    public void initView() {
        lrv_msg_list = findViewById(R.id.lrv_msg_list);
        view_common_empty = findViewById(R.id.view_common_empty);
        view_common_empty.setOnClickListener(mNoDoubleClickListener);

        // 消息列表
        mMsgListAdapter = new MsgListAdapter(this);
        mMsgListAdapterWrapper = new LRecyclerViewAdapter(mMsgListAdapter);
        lrv_msg_list.setHasFixedSize(true);
        lrv_msg_list.setLayoutManager(new LinearLayoutManager(this));
        lrv_msg_list.setLoadingMoreProgressStyle(22);
        lrv_msg_list.setAdapter(mMsgListAdapterWrapper);
        mMsgListAdapterWrapper.setOnItemClickListener(new OnItemClickListener() {
            private MsgListBean.DataBean.ListBean listBean;

            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the inner adapter's data list.
                listBean = mMsgListAdapter.getDataList().get(position);
                // Only types 1 and 3 open a detail page; these are the types for which
                // MsgListAdapter shows the link row.
                if (listBean.type == 1 || listBean.type == 3) {
                    String linkUrl = listBean.linkUrl;
                    String userID = SP.getString("ID");

                    // The parameters are joined with "&" when the link already has a query and
                    // with "?" otherwise. For example, "page?a=1" becomes "page?a=1&userID=<last
                    // 12 chars of ID>&nickname=<encoded nickname>". The one-argument
                    // URLEncoder.encode uses the platform default charset.
                    if (linkUrl.contains("?")) {
                        linkUrl = linkUrl.concat("&userID=")
                                .concat(userID.substring(userID.length() - 12))
                                .concat("&nickname=").concat(URLEncoder.encode(SP.getString("NICK_NAME")));
                    } else {
                        linkUrl = linkUrl.concat("?userID=")
                                .concat(userID.substring(userID.length() - 12))
                                .concat("&nickname=").concat(URLEncoder.encode(SP.getString("NICK_NAME")));
                    }

                    // The detail page both loads and shares this extended link.
                    MessageDetailActivity.startActivity(MessageListActivity.this, listBean.content, listBean.intro, linkUrl, listBean.skipHome);
                }
            }
        });
    }

    @Override
    public void configView() {
        lrv_msg_list.setPullRefreshEnabled(true);
        lrv_msg_list.setOnRefreshListener(this);
        lrv_msg_list.setLoadMoreEnabled(true);
        lrv_msg_list.setOnLoadMoreListener(this);
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.Message));
        bt_left_titlebar = findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.view_common_empty:
                    // A tap on the empty view while a request is running is ignored.
                    if (!isMsgListDataLoading) {
                        onRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onRefresh() {
        // The list is cleared and redrawn before the request, so old items vanish even if the
        // request then fails.
        mMsgListAdapter.clear();
        mMsgListAdapterWrapper.notifyDataSetChanged();
        mCurrentPageIndex = 1;
        requestMsgList();
    }

    @Override
    public void onLoadMore() {
        if (isListLast) {
            lrv_msg_list.setNoMore(true);
        } else {
            requestMsgList();
        }
    }

    private void requestMsgList() {
        try {
            // The URL is the base plus the page size, "/" and the page index; for example, page 3
            // ends in "20/3".
            OkHttpUtils.get().url(PartnerConfig.API.URL_MSG_LIST + REQUEST_PAGE_SIZE + "/" + mCurrentPageIndex)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .build().execute(new GenericsCallback<MsgListBean>(new JsonGenericsSerializator()) {

                @Override
                public void onBefore(Request request, int id) {
                    isMsgListDataLoading = true;
                }

                @Override
                public void onError(Call call, Exception e, int which) {
                    L.e("URL_MSG_LIST 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x1601)");
                }

                @Override
                public void onResponseMaybeThrowException(MsgListBean response, int id) {
                    if (response == null) {
                        L.e("URL_MSG_LIST 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x1602)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_MSG_LIST 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x1603)");
                        }
                    } else if (response.data == null) {
                        L.e("URL_MSG_LIST 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x1604)");
                    } else if (response.data.list == null) {
                        L.e("URL_MSG_LIST 接口返回的 response.data.list == null");
                        ToastUtils.showToast("网络请求失败(0x1605)");
                    } else {
                        isListLast = response.data.isLastPage;
                        mCurrentPageIndex = mCurrentPageIndex + 1;
                        mMsgListAdapter.addAll(response.data.list);
                        mMsgListAdapterWrapper.notifyDataSetChanged();

                        // The empty view replaces the list only when the whole accumulated list,
                        // not just this page, is empty.
                        if (mMsgListAdapter.getDataList() == null || mMsgListAdapter.getDataList().size() == 0) {
                            lrv_msg_list.setVisibility(View.GONE);
                            view_common_empty.setVisibility(View.VISIBLE);
                        } else {
                            lrv_msg_list.setVisibility(View.VISIBLE);
                            view_common_empty.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAfter(int id) {
                    isMsgListDataLoading = false;
                    lrv_msg_list.refreshComplete(REQUEST_PAGE_SIZE);
                }

            });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are only logged. onBefore
            // has not run at that point, so the loading flag is unchanged.
            L.e("URL_MSG_LIST 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

}
