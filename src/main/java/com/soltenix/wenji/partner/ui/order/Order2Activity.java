/*
 * Runs the order confirmation screen: it shows the chosen region and level, lets the user pick a
 * quantity, and shows the total price. Tapping pay starts a chain of calls: requestCreateOrder
 * gets an order id and stores it in mOrderId, requestPayOrder fetches WeChat payment parameters
 * for that id, and callWechatPay hands them to the WeChat SDK. The screen leaves through a
 * broadcast receiver, not a callback. When a broadcast with the payment-success action arrives, it
 * opens WaitActivity with the stored order id and closes this screen.
 */
package com.soltenix.wenji.partner.ui.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.price.PriceActivity;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;

/**
 * <pre>
 *     desc   : 确认订单页
 * </pre>
 */
public class Order2Activity extends BaseActivity implements View.OnClickListener {

    private TextView tv_select_game_region;
    private TextView tv_select_game_level;
    private ImageButton ib_minus;
    private TextView tv_game_count;
    private ImageButton ib_plus;
    private TextView tv_price;
    private TextView tv_pay_order;

    private int mGameId;
    private int mGameRegionId;
    private int mGameTypeId;
    private int mGameLevelId;
    /**
     * Quantity, starting at 1. onClick keeps it between 1 and MAX_ORDER_COUNT. It multiplies the
     * unit price in updatePageData and is sent as gameNumber when paying.
     */
    private int mGameCount = 1;
    /**
     * Unit price for the chosen level. It is 0 until configView fills it from
     * App.calculateLevelPrice.
     */
    private int mGameLevelPrice = 0;

    /**
     * Null until a create-order response passes every check. requestPayOrder and the payment
     * receiver both read it.
     */
    private String mOrderId;

    //标题
    private TextView tv_title_titlebar;
    //左上角标
    private Button bt_left_titlebar;
    //右上角标
    private Button bt_right_titlebar;

    /**
     * Created and registered in onCreate, unregistered in onDestroy, so it listens for the whole
     * life of the activity.
     */
    private BroadcastReceiver mWXPayReceiver;

    /**
     * The extra keys written here must match the ones loadIntentData reads back.
     */
    public static void startActivity(Activity activity, int gameId, int gameRegionId, int gameTypeId, int gameLevelId) {
        Intent intent = new Intent(activity, Order2Activity.class);
        intent.putExtra("GAME_ID", gameId);
        intent.putExtra("GAME_REGION", gameRegionId);
        intent.putExtra("GAME_TYPE", gameTypeId);
        intent.putExtra("GAME_LEVEL", gameLevelId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, rather than when pay is tapped, means a success broadcast is caught
        // however many times the user pays.
        initWXPayReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initWXPayReceiver so the destroyed activity no longer
        // receives broadcasts.
        unregisterReceiver(mWXPayReceiver);
    }

    @Override
    public void loadIntentData() {
        Intent intent = getIntent();
        // A missing game id or type falls back to the PartnerConfig constants. A missing region or
        // level falls back to 0.
        mGameId = intent.getIntExtra("GAME_ID", PartnerConfig.GAME_CONSTANT.GAME_ID);
        mGameRegionId = intent.getIntExtra("GAME_REGION", 0);
        mGameTypeId = intent.getIntExtra("GAME_TYPE", PartnerConfig.GAME_CONSTANT.GAME_TYPE);
        mGameLevelId = intent.getIntExtra("GAME_LEVEL", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order2;
    }

    @Override
    public void initView() {
        tv_select_game_region = findViewById(R.id.tv_select_game_region);
        tv_select_game_level = findViewById(R.id.tv_select_game_level);
        ib_minus = findViewById(R.id.ib_minus);
        ib_minus.setOnClickListener(this);
        tv_game_count = findViewById(R.id.tv_game_count);
        ib_plus = findViewById(R.id.ib_plus);
        ib_plus.setOnClickListener(this);
        tv_price = findViewById(R.id.tv_price);
        tv_pay_order = findViewById(R.id.tv_pay_order);
        tv_pay_order.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void configView() {
        // Reads mGameLevelId, so it needs loadIntentData to have run first. The price must be set
        // before updatePageData multiplies it.
        mGameLevelPrice = App.calculateLevelPrice(mGameLevelId);
        // Region and level labels are looked up by id in App's shared collections.
        tv_select_game_region.setText(App.mSaRegion.get(mGameRegionId));
        tv_select_game_level.setText(App.mSaLevel.get(mGameLevelId));
        updatePageData();
    }

    /**
     * 初始化TitleBar
     */
    @Override
    protected void initTitleBar() {
        // 标题
        tv_title_titlebar = findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar,getString( R.string.ConfirmOrder));
        // 左上角标
        bt_left_titlebar = findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar,R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);
        // 右上角标
        bt_right_titlebar = findViewById(R.id.bt_right_titlebar);
        bt_right_titlebar.setText(R.string.PriceDetail);
        bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    // 定义View触发的事件，使用了No-Double-Click方式
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                // 左上角标: 返回
                case R.id.bt_left_titlebar :
                    finish();
                    break;
                case R.id.bt_right_titlebar :
                    PriceActivity.startActivity(Order2Activity.this);
                    break;
                case R.id.tv_pay_order :
                    // Only starts the asynchronous create-then-pay chain. The analytics event
                    // below is logged right away, whether or not the order or payment succeeds.
                    requestCreateOrder();
                    // 友盟统计
                    MobclickAgent.onEvent(mContext, "CG_ClickPay");
                    break;
            }
        }
    };

    /**
     * 减号加号
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_minus:
                // At count 1 the result would be 0, which fails the test, so the count stays 1. At
                // 3 it becomes 2.
                mGameCount = (mGameCount - 1) >= 1 ? (mGameCount - 1) : mGameCount;
                updatePageData();
                break;
            case R.id.ib_plus:
                // At MAX_ORDER_COUNT the plus branch leaves the count unchanged. updatePageData
                // has already disabled the button at that point anyway.
                mGameCount = (mGameCount + 1) <= PartnerConfig.GAME_CONSTANT.MAX_ORDER_COUNT ? (mGameCount + 1) : mGameCount;
                updatePageData();
                break;
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// 微信支付广播相关 //////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void initWXPayReceiver() {
        // Any broadcast that matches the filter is treated as a successful payment for the current
        // mOrderId.
        mWXPayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // mOrderId is the id stored by the last successful create-order response.
                WaitActivity.startActivity(Order2Activity.this, mOrderId);
                // 友盟统计
                MobclickAgent.onEvent(mContext, "CH_PayOk");
                finish();
            }
        };
        // The sender must broadcast exactly this action string, or the receiver never fires.
        IntentFilter filter = new IntentFilter("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_OK");
        // 注册广播
        registerReceiver(mWXPayReceiver, filter);
    }

    /**
     * Refreshes the count-dependent UI. Minus is enabled only above 1, plus only below
     * MAX_ORDER_COUNT. The label and the total are then redrawn.
     */
    private void updatePageData() {
        // 减号
        if (mGameCount > 1) {
            ib_minus.setEnabled(true);
        } else {
            ib_minus.setEnabled(false);
        }
        // 加号
        if (mGameCount < PartnerConfig.GAME_CONSTANT.MAX_ORDER_COUNT) {
            ib_plus.setEnabled(true);
        } else {
            ib_plus.setEnabled(false);
        }
        tv_game_count.setText(String.valueOf(mGameCount));
        // The total is unit price times count, passed to the cent-to-yuan formatter; for example,
        // a price of 1500 with count 2 passes 3000.
        tv_price.setText(FormatUtils.Money.formatCent2Yuan1(mGameLevelPrice * mGameCount));
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// 创建订单 ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void requestCreateOrder() {
        try {
            // GET request with the common headers plus the stored session id. typeId and gameType
            // are sent as the literal 1, while region and level come from the intent.
            OkHttpUtils.get().url(PartnerConfig.API.URL_CREATE_ORDER)
                .headers(PartnerConfig.HEADER.COMMON_HEADER)
                .addHeader("sid", SP.getString("SID"))
                .addParams("levelId", String.valueOf(mGameLevelId)) //等级id
                .addParams("typeId", String.valueOf(1))
                .addParams("gameType", String.valueOf(1))
                .addParams("gameRegion", String.valueOf(mGameRegionId)) //游戏区服id
                .addParams("fromTarget", "3")
                .build().execute(new GenericsCallback<CreateOrderBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // 底层网络请求失败
                    L.e("URL_CREATE_ORDER 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x0401)");
                }

                @Override
                public void onResponseMaybeThrowException(CreateOrderBean response, int id) {
                    // The checks run from outer to inner, and each failure shows its own code
                    // (0x0402 to 0x0405), so a toast tells which step failed.
                    if (response == null) {
                        // 接口返回为空
                        L.e("URL_CREATE_ORDER 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x0402)");
                        return;
                    }
                    if (!"200".equals(response.suc)) {
                        // 接口通讯失败
                        L.e("URL_CREATE_ORDER 接口返回的 errCode == " + response.errCode);
                        // This error code, compared case-insensitively, logs the user out instead
                        // of showing a toast.
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            // SID丢失或过期
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x0403)");
                        }
                        return;
                    }
                    if (response.data == null) {
                        // 接口返回为空
                        L.e("URL_CREATE_ORDER 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x0404)");
                        return;
                    }
                    if (response.data.orderId == null) {
                        // 接口返回为空
                        L.e("URL_CREATE_ORDER 接口返回的 response.data.orderId == null");
                        ToastUtils.showToast("网络请求失败(0x0405)");
                        return;
                    }
                    // 成功
                    mOrderId = response.data.orderId;
                    requestPayOrder();
                }
            });
        } catch (Exception e) {
            // 底层网络请求失败
            L.e("URL_CREATE_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////// 支付订单 ////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void requestPayOrder() {
        try {
            OkHttpUtils.get().url(PartnerConfig.API.URL_PAY_ORDER)
                .headers(PartnerConfig.HEADER.COMMON_HEADER)
                .addHeader("sid", SP.getString("SID"))
                .addParams("orderId", mOrderId) //订单号
                .addParams("payType", String.valueOf(PartnerConfig.GAME_CONSTANT.PAY_TYPE)) //支付类型 2 微信支付
                .addParams("gameNumber", String.valueOf(mGameCount)) //游戏商品数量
                .build().execute(new GenericsCallback<PayOrderBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // 底层网络请求失败
                    L.e("URL_PAY_ORDER 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x0501)");
                }

                @Override
                public void onResponseMaybeThrowException(PayOrderBean response, int id) {
                    if (response == null) {
                        // 接口返回为空
                        L.e("URL_PAY_ORDER 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x0502)");
                        return;
                    }
                    // Same session-expiry handling as order creation, but the failure codes here
                    // are in the 0x050x range.
                    if (!"200".equals(response.suc)) {
                        // 接口通讯失败
                        L.e("URL_PAY_ORDER 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            // SID丢失或过期
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x0503)");
                        }
                        return;
                    }
                    if (response.data == null) {
                        // 接口返回为空
                        L.e("URL_PAY_ORDER 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x0504)");
                        return;
                    }
                    // callWechatPay dereferences data.wxpay on every line, so this check must stay
                    // before it.
                    if (response.data.wxpay == null) {
                        // 接口返回为空
                        L.e("URL_PAY_ORDER 接口返回的 response.data.wxpay == null");
                        ToastUtils.showToast("网络请求失败(0x0505)");
                        return;
                    }
                    // 成功
                    callWechatPay(response.data);
                }
            });
        } catch (Exception e) {
            // 底层网络请求失败
            L.e("URL_PAY_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * Copies the server's prepay fields into a PayReq. The appId comes from PartnerConfig, not
     * from the response's wxpay.appId.
     */
    private void callWechatPay(PayOrderBean.DataBean data) {
        PayReq payReq = new PayReq();

        payReq.appId = PartnerConfig.WX.WX_APP_ID; //微信AppID
        payReq.partnerId = data.wxpay.mchId; //商户号
        payReq.prepayId = data.wxpay.prepayId; //预支付订单
        payReq.packageValue = data.wxpay.pack;  //扩展字段
        payReq.nonceStr = data.wxpay.nonceStr; //随机字符串
        payReq.timeStamp = data.wxpay.timeStamp; //时间戳
        payReq.sign = data.wxpay.sign; //签名
        // A false return from sendReq is shown to the user as WeChat not being installed. Success
        // is reported later through the broadcast receiver.
        boolean isOk = App.iwxapi.sendReq(payReq); //发起微信支付请求
        if (!isOk) {
            ToastUtils.showToast("请先安装微信App");
        }
    }

}
