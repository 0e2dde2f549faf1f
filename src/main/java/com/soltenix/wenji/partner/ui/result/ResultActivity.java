/*
 * Shows the detail of one order after play and lets the user accept the result or start an appeal.
 * The order id and a process node come from the launching intent. Each onStart sets section
 * visibility from that node and then fetches the order detail; a good reply overwrites the node,
 * re-applies visibility and fills the text, while any node other than 3, 5 or 6 finishes the
 * screen. Accepting or appealing sends its own request, and on success DelayHandler reloads the
 * detail two seconds later. The single click listener reads mProcessNode, so its tv_desc action
 * follows the most recently loaded node.
 */
package com.soltenix.wenji.partner.ui.result;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.base.ImageBrowserActivity;
import com.soltenix.wenji.partner.ui.group.OrderDetailBean;
import com.soltenix.wenji.partner.ui.me.MeActivity;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 订单结果详情
 */
public class ResultActivity extends BaseActivity
{
    private TextView tv_title_titlebar;
    private Button   bt_left_titlebar;

    private LinearLayout ll_area_order_result;
    private ImageView    iv_stamp_appeal;
    private TextView     tv_order_create_time;
    private TextView     tv_order_region;
    private TextView     tv_order_type;
    private TextView     tv_order_level;
    private TextView     tv_order_count;
    private TextView     tv_result_title;
    private TextView     tv_victory_count;
    private TextView     tv_lose_count;
    private TextView     tv_nothing_count;
    private TextView     tv_confirm;
    private TextView     tv_desc;
    private TextView     tv_return_money;
    private TextView     tv_wenji_server_wechat;
    private TextView     tv_order_id;
    private TextView     tv_area_appealing;
    private LinearLayout ll_area_appeal_result;
    private ImageView iv_pic_evidence;

    /**
     * Order id taken from the intent. It is sent as the orderId parameter of all three requests
     * and copied by the tv_order_id click. getStringExtra returns null if the extra is absent,
     * replacing this "" default.
     */
    private String            mOrderId           = "";
    /**
     * Starts as the intent's node (0 if the extra is missing) and is overwritten by every
     * successful detail load. It drives both configDefaultStatus and the tv_desc click.
     */
    private int               mProcessNode       = 0;
    /**
     * Set only in the node-6 branch of the detail reply, as the OSS prefix plus evidenceImg, and
     * handed to the image browser on click.
     */
    private String            mPicEvidenceUrl;
    /**
     * Obtained in configView; both copy actions and the node 5/6 tv_desc action depend on it.
     */
    private ClipboardManager  mClipboardManager;
    /**
     * Created with the field, so it already exists when any request succeeds. It holds the
     * activity only weakly.
     */
    private DelayHandler      mDelayHandler      = new DelayHandler(this);

    /**
     * The "ORDER_ID" and "PRECESS_NODE" keys must match the ones read in loadIntentData character
     * for character, or the screen falls back to a null id and node 0.
     */
    public static void startActivity(Activity activity, String orderId, int processNode)
    {
        Intent intent = new Intent(activity, ResultActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("PRECESS_NODE", processNode);
        activity.startActivity(intent);
    }

    /**
     * Runs every time the screen becomes started again, for example after returning from
     * MeActivity. Each time it re-applies the default layout for the current node and refetches
     * the detail, so the screen reflects the server's latest state.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        configDefaultStatus();
        requestOrderDetail();
    }

    /**
     * Clears any reload still queued after an accept or appeal, so handleMessage cannot fire a
     * request for a destroyed screen.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        mDelayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * A missing node extra gives 0, for which configDefaultStatus changes no visibility until the
     * detail reply supplies a real node.
     */
    @Override
    public void loadIntentData()
    {
        Intent intent = getIntent();
        mOrderId = intent.getStringExtra("ORDER_ID");
        mProcessNode = intent.getIntExtra("PRECESS_NODE", 0);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_result;
    }

    @Override
    public void initView()
    {
        tv_order_create_time = (TextView) findViewById(R.id.tv_order_create_time);
        tv_order_region = (TextView) findViewById(R.id.tv_order_region);
        tv_order_type = (TextView) findViewById(R.id.tv_order_type);
        tv_order_level = (TextView) findViewById(R.id.tv_order_level);
        tv_order_count = (TextView) findViewById(R.id.tv_order_count);
        iv_stamp_appeal = (ImageView) findViewById(R.id.iv_stamp_appeal);
        tv_result_title = (TextView) findViewById(R.id.tv_result_title);
        tv_victory_count = (TextView) findViewById(R.id.tv_victory_count);
        tv_lose_count = (TextView) findViewById(R.id.tv_lose_count);
        tv_nothing_count = (TextView) findViewById(R.id.tv_nothing_count);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        ll_area_order_result = (LinearLayout) findViewById(R.id.ll_area_order_result);
        tv_return_money = (TextView) findViewById(R.id.tv_return_money);
        tv_wenji_server_wechat = (TextView) findViewById(R.id.tv_wenji_server_wechat);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_area_appealing = (TextView) findViewById(R.id.tv_area_appealing);
        ll_area_appeal_result = (LinearLayout) findViewById(R.id.ll_area_appeal_result);
        iv_pic_evidence = (ImageView) findViewById(R.id.iv_pic_evidence);

        // 设置 图片浏览监听器
        iv_pic_evidence.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void configView()
    {
        // The clipboard is fetched here, before any copy action can run; all three copy actions
        // rely on this field being set.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // All four views share one listener, which dispatches on the view id.
        tv_wenji_server_wechat.setOnClickListener(mNoDoubleClickListener);
        tv_order_id.setOnClickListener(mNoDoubleClickListener);
        tv_confirm.setOnClickListener(mNoDoubleClickListener);
        tv_desc.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    protected void initTitleBar()
    {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, R.string.wenji_partner);

        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_me);
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * For 3, 5 and 6, exactly one of the three areas is shown; the appeal stamp appears only for 5
     * and 6. Any other value leaves every visibility as it was. For example, node 5 shows just
     * tv_area_appealing and iv_stamp_appeal.
     */
    private void configDefaultStatus()
    {
        switch (mProcessNode)
        {
            case 3:
                ll_area_order_result.setVisibility(View.VISIBLE);
                tv_area_appealing.setVisibility(View.GONE);
                ll_area_appeal_result.setVisibility(View.GONE);
                iv_stamp_appeal.setVisibility(View.GONE);
                break;

            case 5:
                tv_area_appealing.setVisibility(View.VISIBLE);
                ll_area_order_result.setVisibility(View.GONE);
                ll_area_appeal_result.setVisibility(View.GONE);
                iv_stamp_appeal.setVisibility(View.VISIBLE);
                break;

            case 6:
                ll_area_appeal_result.setVisibility(View.VISIBLE);
                tv_area_appealing.setVisibility(View.GONE);
                ll_area_order_result.setVisibility(View.GONE);
                iv_stamp_appeal.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * GETs the order detail with the common headers, the stored "SID" as sid, and mOrderId. The
     * reply is checked in a fixed order: null body, suc not "200", data null, training null. Each
     * failed check logs and shows its own toast code, from 0x1002 to 0x1005, while a transport
     * error shows 0x1001. Only a reply that passes every check touches the views.
     */
    private void requestOrderDetail()
    {
        try
        {
            // This catch covers only exceptions thrown while the request is built and dispatched;
            // reply handling happens in the callback methods below.
            OkHttpUtils.get()
                    .url(PartnerConfig.API.URL_ORDER_DETAIL)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<OrderDetailBean>(new JsonGenericsSerializator())
                    {
                        @Override
                        public void onBefore(Request request, int id)
                        {

                        }

                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            L.e("URL_ORDER_DETAIL 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x1001)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(OrderDetailBean response, int id)
                        {
                            if (response == null)
                            {
                                L.e("URL_ORDER_DETAIL 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x1002)");
                            }
                            else if (!"200".equals(response.suc))
                            {
                                L.e("URL_ORDER_DETAIL 接口返回的 errCode == " + response.errCode);
                                // Compared ignoring case, this error code calls logoutApp(true)
                                // instead of showing a toast; any other error code shows 0x1003.
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode))
                                {
                                    logoutApp(true);
                                }
                                else
                                {
                                    ToastUtils.showToast("网络请求失败(0x1003)");
                                }
                            }
                            else
                            {
                                if (response.data == null)
                                {
                                    L.e("URL_ORDER_DETAIL 接口返回的 response.data == null");
                                    ToastUtils.showToast("网络请求失败(0x1004)");
                                }
                                else if (response.data.training == null)
                                {
                                    L.e("URL_ORDER_DETAIL 接口返回的 response.data.training == null");
                                    ToastUtils.showToast("网络请求失败(0x1005)");
                                }
                                else
                                {
                                    // The server's node is stored before configDefaultStatus runs,
                                    // so both the layout and later tv_desc clicks use it rather
                                    // than the intent value. For example, launched with 3 but
                                    // loaded as 5: the appealing text is shown and tv_desc copies
                                    // the WeChat id instead of appealing.
                                    mProcessNode = response.data.training.processNode;

                                    // 默认状态
                                    configDefaultStatus();

                                    // 公共部分
                                    tv_order_create_time.setText(String.format(getString(R.string.CreateOrderTime), FormatUtils.Time.formatSecond2Date(response.data.createTime)));

                                    // Only 1 and 2 set a region label; any other value leaves
                                    // whatever text the view already had.
                                    if (response.data.training.gameRegion == 1)
                                    {
                                        tv_order_region.setText(R.string.WechatRegion);
                                    }
                                    else if (response.data.training.gameRegion == 2)
                                    {
                                        tv_order_region.setText(R.string.QQRegion);
                                    }

                                    // The order type label is the same fixed string for every
                                    // node.
                                    tv_order_type.setText(R.string.OrderMatchGame);
                                    tv_order_level.setText(response.data.training.level.name);

                                    tv_order_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.gameNumber));

                                    // 流程分支
                                    if (response.data.training.processNode == 3)
                                    {
                                        // Node 3 shows the played result, with victory, defeat and
                                        // lost counts each formatted through GameCount_N.
                                        tv_result_title.setText(R.string.GameResult);
                                        tv_victory_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.resultVictory));
                                        tv_lose_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.resultDefeat));
                                        tv_nothing_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.resultLost));
                                        // isRefunded 1 hides the order result area that
                                        // configDefaultStatus has just made visible; any other
                                        // value keeps it shown.
                                        if (response.data.isRefunded == 1)
                                        {
                                            ll_area_order_result.setVisibility(View.GONE);
                                        }
                                        else
                                        {
                                            ll_area_order_result.setVisibility(View.VISIBLE);
                                        }
                                        // The refund amount is shown exactly as
                                        // FormatUtils.Money.formatCent2Yuan1 returns it, with no
                                        // surrounding format string.
                                        tv_return_money.setText(FormatUtils.Money.formatCent2Yuan1(response.data.refundAmount));
                                        // WenjierJianGuo is both the text shown here and the text
                                        // the copy actions put on the clipboard.
                                        tv_wenji_server_wechat.setText(String.format(getString(R.string.WenjierWechat_N), getString(R.string.WenjierJianGuo)));
                                        tv_order_id.setText(String.format(getString(R.string.OrderId_N), response.data.orderId));
                                        // In node 3, clicking this label sends the appeal request.
                                        tv_desc.setText(R.string.AppealToReturnMoney);
                                    }
                                    else if (response.data.training.processNode == 5)
                                    {
                                        // Node 5 shows the same three counts as node 3, but here
                                        // tv_desc copies the WeChat id when clicked.
                                        tv_result_title.setText(R.string.GameResult);
                                        tv_victory_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.resultVictory));
                                        tv_lose_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.resultDefeat));
                                        tv_nothing_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.resultLost));
                                        tv_desc.setText(R.string.TalkToWenjierServer);
                                    }
                                    else if (response.data.training.processNode == 6)
                                    {
                                        // Node 6 takes its counts from the appeal's judge results
                                        // rather than the played ones. The evidence URL is stored
                                        // for the image browser and also loaded into the thumbnail
                                        // below.
                                        mPicEvidenceUrl = PartnerConfig.OSS_RES_URL.APPEAL_EVIDENC + response.data.training.appeal.evidenceImg;
                                        tv_result_title.setText(R.string.AppealResult);
                                        tv_victory_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.appeal.judgeResultVictory));
                                        tv_lose_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.appeal.judgeResultDefeat));
                                        tv_nothing_count.setText(String.format(getString(R.string.GameCount_N), response.data.training.appeal.judgeResultLost));
                                        // Glide is given the application context, so the load
                                        // follows the application's lifetime rather than this
                                        // activity's.
                                        Glide.with(getApplicationContext())
                                                .load(PartnerConfig.OSS_RES_URL.APPEAL_EVIDENC + response.data.training.appeal.evidenceImg)
                                                .into(iv_pic_evidence);
                                        tv_desc.setText(R.string.TalkToWenjierServer);
                                    }
                                    else
                                    {
                                        // Any node other than 3, 5 or 6 closes the screen, even
                                        // though the header fields above are already filled.
                                        finish();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id)
                        {

                        }
                    });
        }
        catch (Exception e)
        {
            L.e("URL_ORDER_DETAIL 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }


    /**
     * Accepts the result for mOrderId, sending the same headers and parameter as the detail
     * request. Failures show 0x1101 to 0x1103, and the same errCode triggers logout. On success it
     * shows a toast and schedules a reload of the detail.
     */
    private void requestFinishOrder()
    {
        try
        {
            OkHttpUtils.get()
                    .url(PartnerConfig.API.URL_FINISH_ORDER)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<FinishOrderBean>(new JsonGenericsSerializator())
                    {
                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            L.e("URL_FINISH_ORDER 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x1101)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(FinishOrderBean response, int id)
                        {
                            if (response == null)
                            {
                                L.e("URL_FINISH_ORDER 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x1102)");
                            }
                            else if (!"200".equals(response.suc))
                            {
                                L.e("URL_FINISH_ORDER 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode))
                                {
                                    logoutApp(true);
                                }
                                else
                                {
                                    ToastUtils.showToast("网络请求失败(0x1103)");
                                }
                            }
                            else
                            {
                                // 认同结果成功
                                ToastUtils.showToast("认同结果成功");
                                // The reload waits 2000 ms so the toast is seen before the screen
                                // refreshes. The message's what value is not read by
                                // handleMessage.
                                mDelayHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                        }
                    });
        }
        catch (Exception e)
        {
            L.e("URL_FINISH_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * Starts an appeal for mOrderId, following the same pattern as requestFinishOrder with toast
     * codes 0x1201 to 0x1203.
     */
    private void requestAppeal()
    {
        try
        {
            OkHttpUtils.get()
                    .url(PartnerConfig.API.URL_APPEAL_ORDER)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<AppealOrderBean>(new JsonGenericsSerializator())
                    {
                        @Override
                        public void onError(Call call, Exception e, int id)
                        {
                            L.e("URL_APPEAL_ORDER 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x1201)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(AppealOrderBean response, int id)
                        {
                            if (response == null)
                            {
                                L.e("URL_APPEAL_ORDER 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x1202)");
                            }
                            else if (!"200".equals(response.suc))
                            {
                                L.e("URL_APPEAL_ORDER 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode))
                                {
                                    logoutApp(true);
                                }
                                else
                                {
                                    ToastUtils.showToast("网络请求失败(0x1203)");
                                }
                            }
                            else
                            {
                                // 申诉已开始
                                ToastUtils.showToast("已开始申诉");
                                // The same delayed reload follows. Once the detail returns the new
                                // node, the layout and the tv_desc action switch to match it.
                                mDelayHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                        }
                    });
        }
        catch (Exception e)
        {
            L.e("URL_APPEAL_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * Being static, this class holds no implicit reference to ResultActivity. The weak reference
     * lets a destroyed activity be collected even while a reload message is still queued.
     */
    private static class DelayHandler extends Handler
    {
        private final WeakReference<ResultActivity> mActivityWeakRef;

        public DelayHandler(ResultActivity context)
        {
            mActivityWeakRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg)
        {
            // If the activity has already been collected, the message is dropped without a
            // request.
            if (mActivityWeakRef.get() != null)
            {
                ResultActivity activity = mActivityWeakRef.get();
                // The reload runs the full detail flow, including the node update and
                // configDefaultStatus.
                activity.requestOrderDetail();
            }
        }
    }

    /**
     * One listener serves every clickable view here and switches on the view id; ids it does not
     * handle fall through to default and do nothing.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener()
    {
        @Override
        protected void onNoDoubleClick(View v)
        {
            switch (v.getId())
            {
                // Opens MeActivity without finishing this screen, so onStart refetches the detail
                // when the user comes back.
                case R.id.bt_left_titlebar:
                    // 进入个人中心 界面
                    MeActivity.startActivity(ResultActivity.this);
                    break;

                case R.id.tv_wenji_server_wechat:
                    // 复制微信客服号
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.WenjierJianGuo)));
                    ToastUtils.showToast("已复制客服微信号");
                    break;

                case R.id.tv_order_id:
                    // 复制订单编号
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, mOrderId));
                    ToastUtils.showToast("已复制订单号");
                    break;

                case R.id.tv_confirm:
                    // 认同结果
                    requestFinishOrder();
                    break;
                case R.id.tv_desc:
                    // The action depends on the latest node: 3 sends an appeal, 5 or 6 copies the
                    // WeChat id, and any other value does nothing.
                    if (mProcessNode == 3)
                    {
                        // 申诉退款
                        requestAppeal();
                    }
                    else if (mProcessNode == 5 || mProcessNode == 6)
                    {
                        // 联系客服
                        mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.WenjierJianGuo)));
                        ToastUtils.showToast("已复制客服微信号");
                    }
                    break;
                case R.id.iv_pic_evidence:
                    // 查看大图
                    ImageBrowserActivity.startActivity(ResultActivity.this, new String[]{mPicEvidenceUrl}, 0);
                    break;

                default:
                    break;
            }
        }
    };
}
