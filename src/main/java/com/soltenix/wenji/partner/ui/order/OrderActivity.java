/*
 * Shows an order screen for the game, region, type, level and count passed in the launch Intent.
 * The user can add one or two ride-along friends and pick a coupon, and the screen shows the total
 * and the amount to pay. The order is then created and paid through a chain of requests:
 * requestCreateOrder stores mOrderId, then requestPayOrder either broadcasts a paid result or
 * hands the server's signed fields to the WeChat SDK. The coupon fields, mGamePlusPerson,
 * mGameCount and mGameLevelPrice are shared by refreshOrderMoney and the pay request. In onCreate,
 * two receivers react to pay broadcasts, and a five-minute countdown closes the screen when it
 * runs out.
 */
package com.soltenix.wenji.partner.ui.order;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.ielse.view.SwitchView;

import com.github.ios_dialog.widget.AlertDialog;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.home.BannerDetailActivity;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;
import com.soltenix.wenji.partner.util.EventDialogUtils;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.ParamStringUtils;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.soltenix.wenji.partner.view.common_event_dialog.CommonEventDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * 下单并支付 Activity
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener {
    //region View 变量
    private TextView tv_order_pay_countdown;
    private TextView tv_order_game_name;
    private TextView tv_order_game_type;
    private TextView tv_order_game_region;
    private TextView tv_order_game_level;
    private TextView tv_order_game_count;
    private SwitchView swv_oncar;
    private LinearLayout ll_oncar;
    private FrameLayout fl_oncar_with_one;
    private CheckBox cb_oncar_with_one;
    private TextView tv_oncar_with_one_price;
    private FrameLayout fl_oncar_with_two;
    private CheckBox cb_oncar_with_two;
    private TextView tv_oncar_with_two_price;
    private TextView tv_actual_coupon;
    private TextView tv_total_money;
    private TextView tv_actual_money;
    private TextView tv_order_n_pay;

    private Button bt_left_titlebar;  // 标题栏左侧按钮
    private Button bt_right_titlebar; // 标题栏右侧按钮
    private TextView tv_title_titlebar;  // 标题栏标题
    //endregion

    //region 变量
    private BroadcastReceiver mWXPayReceiver; // 微信支付回调的广播接收者

    /**
     * 点击防抖监听器
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        // Handles clicks from the coupon row, the pay button and both title bar buttons; the swap
        // view and friend options use onClick instead.
        @Override
        protected void onNoDoubleClick(View view) {
            switch (view.getId()) {
                case R.id.tv_actual_coupon:
                    // The request code 1002 must match the check in onActivityResult, or the
                    // chosen coupon is never applied.
                    CouponActivity.startActivityForResult(OrderActivity.this, CouponActivity.FROM_ORDER, 1002);
                    MobclickAgent.onEvent(mContext, "CE_SelectCoupon"); // CE-选择优惠券
                    break;
                case R.id.bt_left_titlebar: // 标题栏左侧按钮
                    showFinishDialog();
                    break;
                case R.id.bt_right_titlebar: // 标题栏右侧按钮
                    BannerDetailActivity.startActivity(OrderActivity.this, PartnerConfig.API.URL_FAQ);
                    MobclickAgent.onEvent(mContext, "CC_ClickFAQ"); // CC-点击常见问题
                    break;
                // Each accepted tap asks the server for a new order; payment only starts after
                // that request succeeds.
                case R.id.tv_order_n_pay: // 立即支付按钮
                    requestCreateOrder();
                    MobclickAgent.onEvent(mContext, "CG_ClickPay"); // CG-点击支付
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows event dialog 6 on a cancel broadcast and stores it in mEventDialog, replacing the
     * reference to any earlier dialog, so onDestroy dismisses only the latest one.
     */
    protected BroadcastReceiver mCancelPayReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mEventDialog = new EventDialogUtils().showEventDialogById(OrderActivity.this, 6, null, null);
        }
    };

    // 当前的优惠券
    private String mCurtCouponId;
    /**
     * mCurtCouponId stays null until a recommended or chosen coupon arrives, and is set to "0"
     * when the user declines coupons; both mean no couponId is sent with payment.
     */
    private int mCurtCouponValue;
    private String mCurtCouponTitle;
    //endregion

    //region 必须传递的参数
    private int mGameId;       // 游戏 id
    private int mGameRegionId; // 游戏分区 id
    private int mGameTypeId;   // 游戏模式 id
    private int mGameLevelId;  // 游戏段位 id
    /**
     * Overwritten in loadIntentData, which also falls back to 1 when the extra is missing.
     */
    private int mGameCount = 1; // 游戏次数，默认为 1
    //endregion
    private int mGamePlusPerson = 0; // 顺车人数，默认为 0
    /**
     * Filled in configView from the level id, so it is 0 until then and any total computed earlier
     * leaves out the level price.
     */
    private int mGameLevelPrice = 0; // 段位价格
    // 活动弹窗
    private CommonEventDialog mEventDialog;

    /**
     * Asks before leaving: the negative button finishes the screen, and the positive button's
     * empty listener keeps the user on the order.
     */
    private void showFinishDialog() {
        new AlertDialog(this).builder()
                .setCancelable(true)
                .setTitle("确定放弃上分机会吗？")
                .setNegativeButton("去意已决", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .setPositiveButton("再想想", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    /**
     * 注册取消支付 Receiver
     */
    protected void registerCancelPayReceiver() {
        // Any broadcast with exactly this action string triggers the cancel receiver; the string
        // must match the sender character for character.
        IntentFilter filter = new IntentFilter("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_CANCEL");
        registerReceiver(mCancelPayReceiver, filter);
    }

    /**
     * 注册微信支付成功 Receiver
     */
    private void initWXPayReceiver() {
        // On success it reads mOrderId at delivery time, so requestCreateOrder must already have
        // stored it; requestPayOrder sends this same action when the server reports the order as
        // paid.
        mWXPayReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                WaitActivity.startActivity(OrderActivity.this, mOrderId);
                finish();
            }
        };
        IntentFilter filter = new IntentFilter("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_OK");
        registerReceiver(mWXPayReceiver, filter);
    }

    /**
     * The extra keys written here must match the ones read in loadIntentData, or the defaults
     * there take over.
     */
    public static void startActivity(Activity activity, int gameId, int gameRegionId, int gameTypeId, int gameLevelId, int gameCount) {
        Intent intent = new Intent(activity, OrderActivity.class);
        intent.putExtra("GAME_ID", gameId);
        intent.putExtra("GAME_REGION", gameRegionId);
        intent.putExtra("GAME_TYPE", gameTypeId);
        intent.putExtra("GAME_LEVEL", gameLevelId);
        intent.putExtra("GAME_COUNT", gameCount);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both receivers are registered before any request is made, so a pay result cannot arrive
        // with nobody listening; onDestroy unregisters both.
        initWXPayReceiver();
        registerCancelPayReceiver();
        requestRecommandCoupon();
        startPayOrderCountDownTimer();
        // Event dialog 9 is shown on every launch; its reference is kept so onDestroy can dismiss
        // it.
        mEventDialog = new EventDialogUtils().showEventDialogById(this, 9, null, null);
    }

    // 下单支付的倒计时
    private CountDownTimer mCountDownTimer = null;

    /**
     * 开始下单支付的倒计时，结束时关闭页面
     */
    private void startPayOrderCountDownTimer() {
        // The tick is 1000 ms, so the label updates once a second over 300000 ms.
        int countDownInterval = 1000; // 间隔 1000ms
        int countDownLength = 5 * 60 * 1000; // 5 分钟
        // The timer is built only once; later calls reuse the same instance and call start on it
        // again.
        if (mCountDownTimer == null) {
            mCountDownTimer = new CountDownTimer(countDownLength, countDownInterval) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Splits the remaining time into minutes and seconds: 125000 ms gives 125 s,
                    // so min = 2 and sec = 125 % 60 = 5.
                    long min = millisUntilFinished / 1000 / 60;
                    long sec = (millisUntilFinished / 1000) % 60;
                    tv_order_pay_countdown.setText(String.format(getString(R.string.PayOrderWaitCountDownTimer), min, sec));
                }

                @Override
                public void onFinish() {
                    // Closes the screen when time runs out, whether or not a payment is in
                    // progress.
                    finish();
                }
            };
        }
        mCountDownTimer.start();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops onTick from writing to a destroyed view, and both receivers
        // come from onCreate, so they are unregistered here to match.
        if (mEventDialog != null) {
            mEventDialog.dismiss();
        }
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (mWXPayReceiver != null) {
            unregisterReceiver(mWXPayReceiver);
        }
        if (mCancelPayReceiver != null) {
            unregisterReceiver(mCancelPayReceiver);
        }
    }

    /**
     * 选择优惠券回调值处理
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        L.s("requestCode == " + requestCode);
        L.s("resultCode == " + resultCode);
        L.s("intent == " + intent);
        // Only results for the coupon request are handled; any other request code leaves the
        // coupon state and totals untouched.
        if (requestCode == 1002) { // 选择优惠券
            // A selection needs a non-null Intent; a missing COUPON_MONEY extra counts as a zero
            // discount.
            if (resultCode == CouponActivity.COUPON_SELECTED && intent != null) { // 选择使用优惠券
                mCurtCouponTitle = intent.getStringExtra("COUPON_TITLE");
                mCurtCouponId = intent.getStringExtra("COUPON_ID");
                mCurtCouponValue = intent.getIntExtra("COUPON_MONEY", 0);
                tv_actual_coupon.setText(String.format(getString(R.string.CouponDetail),
                        FormatUtils.Money.formatCent2YuanPriority0(mCurtCouponValue), mCurtCouponTitle));
            } else if (resultCode == CouponActivity.COUPON_UNSELECT) { // 不使用优惠券
                // The id "0" is the no-coupon marker that requestPayOrder checks before adding
                // couponId.
                mCurtCouponTitle = "";
                mCurtCouponId = "0";
                mCurtCouponValue = 0;
                tv_actual_coupon.setText("不使用优惠券");
            }
            // Runs for every result code under 1002, even one that changed nothing, so the shown
            // amounts always match the current coupon state.
            refreshOrderMoney();
        }
    }

    //region 固定代码区域：实现 getLayoutId / initView / loadIntentData / initTitleBar / configView
    @Override
    public void loadIntentData() {
        Intent intent = getIntent();
        // The game id and type fall back to config constants, while region and level fall back to
        // 0.
        mGameId = intent.getIntExtra("GAME_ID", PartnerConfig.GAME_CONSTANT.GAME_ID);
        mGameRegionId = intent.getIntExtra("GAME_REGION", 0);
        mGameTypeId = intent.getIntExtra("GAME_TYPE", PartnerConfig.GAME_CONSTANT.GAME_TYPE);
        mGameLevelId = intent.getIntExtra("GAME_LEVEL", 0);
        mGameCount = intent.getIntExtra("GAME_COUNT", 1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order;
    }

    @Override
    public void initView() {
        // 订单相关的 view
        tv_order_pay_countdown = (TextView) findViewById(R.id.tv_order_pay_countdown);
        tv_order_game_name = (TextView) findViewById(R.id.tv_order_game_name);
        tv_order_game_type = (TextView) findViewById(R.id.tv_order_game_type);
        tv_order_game_region = (TextView) findViewById(R.id.tv_order_game_region);
        tv_order_game_level = (TextView) findViewById(R.id.tv_order_game_level);
        tv_order_game_count = (TextView) findViewById(R.id.tv_order_game_count);
        swv_oncar = (SwitchView) findViewById(R.id.swv_oncar);
        ll_oncar = (LinearLayout) findViewById(R.id.ll_oncar);
        fl_oncar_with_one = (FrameLayout) findViewById(R.id.fl_oncar_with_one);
        cb_oncar_with_one = (CheckBox) findViewById(R.id.cb_oncar_with_one);
        tv_oncar_with_one_price = (TextView) findViewById(R.id.tv_oncar_with_one_price);
        fl_oncar_with_two = (FrameLayout) findViewById(R.id.fl_oncar_with_two);
        cb_oncar_with_two = (CheckBox) findViewById(R.id.cb_oncar_with_two);
        tv_oncar_with_two_price = (TextView) findViewById(R.id.tv_oncar_with_two_price);
        tv_actual_coupon = (TextView) findViewById(R.id.tv_actual_coupon);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_actual_money = (TextView) findViewById(R.id.tv_actual_money);
        tv_order_n_pay = (TextView) findViewById(R.id.tv_order_n_pay);
    }

    @Override
    public void configView() {
        // Depends on mGameLevelId from loadIntentData; this per-game level price is multiplied by
        // mGameCount in refreshOrderMoney.
        mGameLevelPrice = App.calculateLevelPrice(mGameLevelId);
        tv_order_game_name.setText(R.string.GloryOfTheKing);
        tv_order_game_type.setText(R.string.OrderMatchGame);
        // The region and level labels are looked up by the ids from the Intent.
        tv_order_game_region.setText(App.mSaRegion.get(mGameRegionId));
        tv_order_game_level.setText(App.mSaLevel.get(mGameLevelId));
        tv_order_game_count.setText(String.format(getString(R.string.GameCount_N), mGameCount));
        // Shows the extra price for one and for two friends, using the same calculateLevelPrice
        // overload that refreshOrderMoney uses.
        tv_oncar_with_one_price.setText(String.format(getString(R.string.AddRMB_N), FormatUtils.Money.formatCent2YuanPriority0(App.calculateLevelPrice(mGameLevelId, 1))));
        tv_oncar_with_two_price.setText(String.format(getString(R.string.AddRMB_N), FormatUtils.Money.formatCent2YuanPriority0(App.calculateLevelPrice(mGameLevelId, 2))));
        // The switch and friend options go to onClick without debouncing; the coupon row and pay
        // button share mNoDoubleClickListener.
        swv_oncar.setOnClickListener(this);
        fl_oncar_with_one.setOnClickListener(this);
        fl_oncar_with_two.setOnClickListener(this);
        { // 使用一个监听器监听点击防抖
            tv_actual_coupon.setOnClickListener(mNoDoubleClickListener);
            tv_order_n_pay.setOnClickListener(mNoDoubleClickListener);
        }
        // Draws the totals before the recommended coupon arrives; that response calls
        // refreshOrderMoney again.
        refreshOrderMoney();
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.OrderAndPay));
        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        // Leaving through the back button always asks for confirmation through showFinishDialog.
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);

        bt_right_titlebar = (Button) findViewById(R.id.bt_right_titlebar);
        bt_right_titlebar.setText(R.string.FAQ);
        bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
    }
    //endregion

    @Override
    public void onClick(View view) {
        // The two friend checkboxes act as a radio pair, and mGamePlusPerson always follows the
        // checked one while the switch is open.
        switch (view.getId()) {
            case R.id.fl_oncar_with_one: // 搭乘一名好友
                // Tapping an option that is already checked changes nothing but still refreshes
                // the totals.
                if (!cb_oncar_with_one.isChecked()) {
                    cb_oncar_with_one.setChecked(true);
                    cb_oncar_with_two.setChecked(false);
                    mGamePlusPerson = 1;
                }
                refreshOrderMoney();
                break;
            case R.id.fl_oncar_with_two: // 搭乘两名好友
                if (!cb_oncar_with_two.isChecked()) {
                    cb_oncar_with_one.setChecked(false);
                    cb_oncar_with_two.setChecked(true);
                    mGamePlusPerson = 2;
                }
                refreshOrderMoney();
                break;
            case R.id.swv_oncar:
                // Turning the switch off sets the count to 0 but keeps the checkboxes as they are,
                // so reopening restores the last choice; when neither box is checked, one friend
                // is chosen by default.
                if (!swv_oncar.isOpened()) {
                    ll_oncar.setVisibility(View.GONE);
                    mGamePlusPerson = 0;
                } else {
                    ll_oncar.setVisibility(View.VISIBLE);
                    if (!cb_oncar_with_one.isChecked() && !cb_oncar_with_two.isChecked()) {
                        cb_oncar_with_one.setChecked(true);
                        cb_oncar_with_two.setChecked(false);
                        mGamePlusPerson = 1;
                    } else {
                        if (cb_oncar_with_one.isChecked()) {
                            mGamePlusPerson = 1;
                        } else if (cb_oncar_with_two.isChecked()) {
                            mGamePlusPerson = 2;
                        }
                    }
                }
                refreshOrderMoney();
                break;
        }
    }

    /**
     * 刷新订单金额
     */
    private void refreshOrderMoney() {
        // 刷新总额
        tv_total_money.setText(String.format(getString(R.string.OrderTotalMoney_N),
                FormatUtils.Money.formatCent2YuanPriority0(mGameLevelPrice * mGameCount + App.calculateLevelPrice(mGameLevelId, mGamePlusPerson) * mGameCount)));
        // 刷新实付，减去优惠券后的金额
        int actualMoney = (mGameLevelPrice * mGameCount + App.calculateLevelPrice(mGameLevelId, mGamePlusPerson) * mGameCount - mCurtCouponValue);
        // Total = levelPrice×count + addOnPrice×count. For example, a price of 1000, count 2 and
        // add-on 500 gives 3000; a coupon of 500 leaves 2500 to pay, while a coupon of 4000 gives
        // −1000, which is shown as 0.
        tv_actual_money.setText(String.format(getString(R.string.RMB_Symbol_Money), FormatUtils.Money.formatCent2YuanPriority0(actualMoney >= 0 ? actualMoney : 0L)));
    }

    /**
     * 请求推荐的优惠券信息
     */
    private void requestRecommandCoupon() {
        // Sends a GET with the common headers plus the stored sid. A "200" reply with data stores
        // the coupon and refreshes the totals; a reply with null data only changes the label,
        // leaving the coupon id null.
        try {
            GetBuilder builder = OkHttpUtils.get().url(PartnerConfig.API.URL_RECOMMAND_COUPON);
            builder.headers(PartnerConfig.HEADER.COMMON_HEADER);
            builder.addHeader("sid", SP.getString("SID"));
            builder.build().execute(new GenericsCallback<RecommandCouponBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_RECOMMAND_COUPON 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x1901)");
                }

                @Override
                public void onResponseMaybeThrowException(RecommandCouponBean response, int id) {
                    if (response == null) {
                        L.e("URL_RECOMMAND_COUPON 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x1902)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_RECOMMAND_COUPON 接口返回的 errCode == " + response.errCode);
                        // This error code triggers logoutApp(true) instead of a toast; the same
                        // check appears in the create and pay callbacks.
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x1903)");
                        }
                    } else if (response.data == null) {
                        tv_actual_coupon.setText(R.string.NowNoCoupon);
                    } else {
                        tv_actual_coupon.setText(String.format(getString(R.string.CouponDetail),
                                FormatUtils.Money.formatCent2YuanPriority0(response.data.value), response.data.name));
                        // These fields are read later by refreshOrderMoney and by
                        // requestPayOrder's couponId check, and a user choice in onActivityResult
                        // overwrites them.
                        mCurtCouponId = response.data.id;
                        mCurtCouponValue = response.data.value;
                        mCurtCouponTitle = response.data.name;
                        refreshOrderMoney();
                    }
                }
            });
        } catch (Exception e) {
            L.e("URL_RECOMMAND_COUPON 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * Assigned only when the create request succeeds; read by requestPayOrder and by the success
     * receiver.
     */
    private String mOrderId; // 接口返回的订单 id

    /**
     * 请求创建订单
     */
    private void requestCreateOrder() {
        // Sends the level, region and game count to create the order; friends and coupon go with
        // the payment request, not here.
        try {
            GetBuilder builder = OkHttpUtils.get().url(PartnerConfig.API.URL_CREATE_ORDER);
            builder.headers(PartnerConfig.HEADER.COMMON_HEADER);
            builder.addHeader("sid", SP.getString("SID"));
            builder.addParams("levelId", String.valueOf(mGameLevelId));
            builder.addParams("typeId", String.valueOf(1));
            builder.addParams("gameType", String.valueOf(1));
            builder.addParams("gameRegion", String.valueOf(mGameRegionId));
            builder.addParams("gameNumber", String.valueOf(mGameCount));
            builder.addParams("fromTarget", "3");
            builder.build().execute(new GenericsCallback<CreateOrderBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_CREATE_ORDER 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x0401)");
                }

                @Override
                public void onResponseMaybeThrowException(CreateOrderBean response, int id) {
                    if (response == null) {
                        L.e("URL_CREATE_ORDER 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x0402)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_CREATE_ORDER 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x0403)");
                        }
                    } else if (response.data == null) {
                        L.e("URL_CREATE_ORDER 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x0404)");
                    } else if (response.data.orderId == null) {
                        L.e("URL_CREATE_ORDER 接口返回的 response.data.orderId == null");
                        ToastUtils.showToast("网络请求失败(0x0405)");
                    } else { // 请求创建订单成功，保存订单 id，请求支付订单
                        // Saving the id before calling requestPayOrder matters, because both the
                        // pay request and the success receiver read mOrderId.
                        mOrderId = response.data.orderId;
                        requestPayOrder();
                    }
                }
            });
        } catch (Exception e) {
            L.e("URL_CREATE_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 请求支付订单
     */
    private void requestPayOrder() {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("orderId", ParamStringUtils.generateNonNullString(mOrderId));
            params.put("payType", String.valueOf(PartnerConfig.GAME_CONSTANT.PAY_TYPE)); // 支付方式，微信支付
            params.put("gameNumber", String.valueOf(mGameCount));
            params.put("plusPersons", String.valueOf(mGamePlusPerson));
            // Adds couponId only when the id is neither "0" nor empty; TextUtils.isEmpty also
            // covers a null id, so no coupon is sent before one is set.
            if (!"0".equalsIgnoreCase(mCurtCouponId) && !TextUtils.isEmpty(mCurtCouponId)) {
                params.put("couponId", mCurtCouponId);
            }
            GetBuilder builder = OkHttpUtils.get().url(PartnerConfig.API.URL_PAY_ORDER);
            builder.headers(PartnerConfig.HEADER.COMMON_HEADER);
            builder.addHeader("sid", SP.getString("SID"));
            // Sends the whole map as query parameters of the GET request.
            builder.params(params);
            builder.build().execute(new GenericsCallback<PayOrder2Bean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_PAY_ORDER 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x0501)");
                }

                @Override
                public void onResponseMaybeThrowException(PayOrder2Bean response, int id) {
                    if (response == null) {
                        L.e("URL_PAY_ORDER 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x0502)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_PAY_ORDER 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x0503)");
                        }
                    } else if (response.data == null) {
                        L.e("URL_PAY_ORDER 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x0504)");
                    } else { // 请求支付订单成功
                        // When isPaid is 1, no client payment runs; the broadcast reaches
                        // mWXPayReceiver, which opens WaitActivity with mOrderId and finishes the
                        // screen.
                        if (response.data.isPaid == 1) {
                            ToastUtils.showToast("支付成功");
                            sendBroadcast(new Intent("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_OK"));
                        } else {
                            // Only the configured pay type is handled, and it needs the wxpay
                            // block from the response to build the request.
                            if (response.data.payType == PartnerConfig.GAME_CONSTANT.PAY_TYPE) { // 微信支付
                                if (response.data.wxpay == null) {
                                    L.e("URL_PAY_ORDER 接口返回的 response.data.wxpay == null");
                                    ToastUtils.showToast("网络请求失败(0x0505)");
                                } else {
                                    callWechatPay(response.data);
                                }
                            } else { // 暂不支持的支付方式
                                ToastUtils.showToast("暂不支持的支付方式");
                            }
                        }
                        // Logged after every successful pay response that includes friends,
                        // whether the order was already paid or sent to WeChat.
                        if (mGamePlusPerson != 0) {
                            MobclickAgent.onEvent(OrderActivity.this, "CD_OpenMultiPerson"); // CD-开启顺车
                        }
                    }
                }
            });
        } catch (Exception e) {
            L.e("URL_PAY_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 调起微信支付
     * @param data 订单的数据
     */
    private void callWechatPay(PayOrder2Bean.DataBean data) {
        // Copies the server-signed fields into the SDK request unchanged; the result is not
        // returned here, and this screen only reacts to the two broadcast actions registered in
        // onCreate.
        PayReq req = new PayReq();
        req.appId = PartnerConfig.WX.WX_APP_ID; // 微信开放平台的 appId
        req.partnerId = data.wxpay.mchId; // 微信支付分配的商户号
        req.prepayId = data.wxpay.prepayId; // 预支付交易会话id
        req.packageValue = data.wxpay.pack; // 扩展字段
        req.nonceStr= data.wxpay.nonceStr; // 随机字符串
        req.timeStamp= data.wxpay.timeStamp; // 时间戳
        req.sign= data.wxpay.sign; // 签名
        // A false return means the request was not handed to WeChat, and the user is asked to
        // install the app.
        boolean sended = App.iwxapi.sendReq(req);
        if (!sended) {
            ToastUtils.showToast("请先安装微信App");
        }
    }
}
