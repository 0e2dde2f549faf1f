/*
 * Shows the waiting screen for one order: five progress stages, a seconds countdown and a cancel
 * button. Each time the page becomes visible, requestNewestGrabbingData fetches the remaining and
 * maximum wait for mOrderId. On success it starts two message loops on PollingHandler: a
 * one-second countdown tick and a five-second order-status poll. The poll only writes hasGod,
 * while the tick reads hasGod and the elapsed time to move mCurrentStep from 5 toward 1 and redraw
 * through updateDisplay. Reaching step 1 clears both loops and either opens GroupActivity or shows
 * a help popup. onStop clears pending messages, and cancelling goes through a confirmation dialog
 * to requestCancelOrder.
 */
package com.soltenix.wenji.partner.ui.wait;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.ios_dialog.widget.AlertDialog;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.base.HelpEnum;
import com.soltenix.wenji.partner.ui.group.GroupActivity;
import com.soltenix.wenji.partner.util.EventDialogUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.soltenix.wenji.partner.view.common_event_dialog.CommonEventDialog;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;

/**
 * 订单等待页面
 */
@SuppressWarnings({"unused", "WeakerAccess", "deprecation"})
public class WaitActivity extends BaseActivity {

    // Order being waited on; it is read from the "ORDER_ID" extra and sent as the orderId
    // parameter of all three requests, and calculateFakeData derives the notified count from it.
    private String mOrderId = "";

    private TextView tv_title_titlebar;

    private ImageView iv_step_1;

    private ImageView iv_step_2;

    private ImageView iv_step_3;

    private ImageView iv_step_4;

    private ImageView iv_step_5;

    private TextView tv_step_1;

    private TextView tv_step_2;

    private TextView tv_step_3;

    private TextView tv_step_4;

    private TextView tv_step_5;

    // Step icons and labels kept in parallel, one index per view; the order they are added in
    // initView fixes what each index means.
    private ArrayList<ImageView> mAlIvStepIcons = new ArrayList<>();

    private ArrayList<TextView> mAlTvStepDesc = new ArrayList<>();

    private TextView tv_countdown_timer;

    private TextView tv_cancel_order;

    private CommonEventDialog mEventDialog;

    // Milliseconds left; the tick lowers it by 1000 and shows it divided by 1000, and a successful
    // requestNewestGrabbingData overwrites it with the server deadline.
    private long mCurrentCountdownTime = PartnerConfig.GAME_CONSTANT.WAIT_TIMEOUT;

    // Milliseconds of the full wait; the tick treats mMaxCountdownTime - mCurrentCountdownTime as
    // the time already waited when choosing the step.
    private long mMaxCountdownTime = PartnerConfig.GAME_CONSTANT.WAIT_TIMEOUT;

    // Fake notified count in the range 41 to 99, written into tv_step_4 once the step reaches 2 or
    // lower.
    private long mNotifiedGodCount;

    // Counts down from 5 to 1; the value 1 ends the wait, either into GroupActivity or into the
    // help popup.
    private int mCurrentStep = 5;

    // Step last drawn; the tick redraws only when mCurrentStep differs from it, so with both
    // starting at 5 nothing is redrawn during the first two seconds.
    private int mLastStep = 5;

    // Overwritten by each successful poll from isReceived; while it is true, polling is not
    // rescheduled and the tick lets the step fall below 2.
    private boolean hasGod = false;


    // The "ORDER_ID" key must match the one read in loadIntentData.
    public static void startActivity(Activity activity, String orderId) {
        Intent intent = new Intent(activity, WaitActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only from onCreate, so the count is fixed for this page instance and is not
        // recomputed when onStart fetches data again.
        calculateFakeData();

        // Kept so onDestroy can dismiss the dialog.
        mEventDialog = new EventDialogUtils().showEventDialogById(this, 2, null, null);

    }


    @Override
    protected void onStart() {
        super.onStart();

        // 页面重新可见时，需要再次获取数据
        requestNewestGrabbingData();

    }


    @Override
    protected void onStop() {
        // Pairs with onStart: the loops cleared here restart only when requestNewestGrabbingData
        // succeeds again.
        super.onStop();

        // 页面停止时取消后续轮询任务，防止内存泄漏
        mPollingHandler.removeCallbacksAndMessages(null);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mEventDialog != null) {
            mEventDialog.dismiss();
        }
    }


    @Override
    public void loadIntentData() {

        // A missing extra makes getStringExtra return null, replacing the "" the field starts
        // with.
        mOrderId = getIntent().getStringExtra("ORDER_ID");

    }


    @Override
    protected int getLayoutId() {

        return R.layout.activity_wait;
    }


    @Override
    public void initView() {

        tv_countdown_timer = (TextView) findViewById(R.id.tv_countdown_timer);
        // 初始显示默认的倒计时秒数
        tv_countdown_timer.setText(String.format(getString(R.string.CountdownTimer), mCurrentCountdownTime / 1000));

        iv_step_5 = (ImageView) findViewById(R.id.iv_step_5);
        tv_step_5 = (TextView) findViewById(R.id.tv_step_5);

        iv_step_4 = (ImageView) findViewById(R.id.iv_step_4);
        tv_step_4 = (TextView) findViewById(R.id.tv_step_4);

        iv_step_3 = (ImageView) findViewById(R.id.iv_step_3);
        tv_step_3 = (TextView) findViewById(R.id.tv_step_3);

        iv_step_2 = (ImageView) findViewById(R.id.iv_step_2);
        tv_step_2 = (TextView) findViewById(R.id.tv_step_2);

        iv_step_1 = (ImageView) findViewById(R.id.iv_step_1);
        tv_step_1 = (TextView) findViewById(R.id.tv_step_1);

        // Added from step 5 down to step 1, so index i holds the step (5 - i) view; mAlTvStepDesc
        // below uses the same order, so one index selects a matching icon and label.
        mAlIvStepIcons.add(iv_step_5);
        mAlIvStepIcons.add(iv_step_4);
        mAlIvStepIcons.add(iv_step_3);
        mAlIvStepIcons.add(iv_step_2);
        mAlIvStepIcons.add(iv_step_1);

        mAlTvStepDesc.add(tv_step_5);
        mAlTvStepDesc.add(tv_step_4);
        mAlTvStepDesc.add(tv_step_3);
        mAlTvStepDesc.add(tv_step_2);
        mAlTvStepDesc.add(tv_step_1);

        tv_cancel_order = (TextView) findViewById(R.id.tv_cancel_order);
        // Only this view is registered with mNoDoubleClickListener, which is why its switch
        // handles a single ID.
        tv_cancel_order.setOnClickListener(mNoDoubleClickListener);
    }


    @Override
    public void configView() {

    }


    @Override
    protected void initTitleBar() {

        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, R.string.wenji_partner);

    }


    /**
     * 根据订单号计算一个假的已通知人数
     */
    private void calculateFakeData() {

        // Each char adds its UTF-16 code to a base of 101, so the count depends only on the
        // characters of mOrderId; for "A1" the sum is 101 + 65 + 49 = 215.
        char[] charArray = mOrderId.toCharArray();

        long multiDigit = 101;
        for (char c : charArray) {
            multiDigit += c;
        }
        // 取乘积的后两位作为结果
        mNotifiedGodCount = multiDigit * (multiDigit - 53);
        // Continuing "A1": 215 × (215 - 53) = 215 × 162 = 34830, and 34830 % 100 = 30.
        mNotifiedGodCount %= 100;


        // 小于 41 的结果加上 41，保证至少为 41
        if (mNotifiedGodCount < 41) {
            // 30 is below 41, so "A1" ends at 71; results of 41 or more are kept, which gives a
            // final range of 41 to 99.
            mNotifiedGodCount += 41;
        }

    }


    /**
     * 更新页面显示
     */
    private void updateDisplay() {

        // 分别对比当前步骤进行修改
        for (int i = 0; i < mAlIvStepIcons.size(); i++) {

            // 下标等于 mCurrentStep - 1 的为正在处理的步骤
            if (i == mCurrentStep - 1) {

                // With mCurrentStep = 3, index 2 (the step 3 views) is marked in progress, indices
                // 3 and 4 (step 2 and step 1 views) as done, and indices 0 and 1 as not started.
                mAlIvStepIcons.get(i).setImageResource(WaitStepEnum.STEP_DOING.getIconId());
                mAlTvStepDesc.get(i).setTextColor(ContextCompat.getColor(this, WaitStepEnum.STEP_DOING.getColorId()));

            } else if (i > mCurrentStep - 1) {

                // 下标大于 mCurrentStep - 1 的为已经处理过的步骤
                mAlIvStepIcons.get(i).setImageResource(WaitStepEnum.STEP_DONE.getIconId());
                mAlTvStepDesc.get(i).setTextColor(ContextCompat.getColor(this, WaitStepEnum.STEP_DONE.getColorId()));

            } else {

                // Indices below mCurrentStep - 1 are stages not reached yet; as the step falls
                // toward 1, the in-progress mark moves from index 4 to index 0.
                mAlIvStepIcons.get(i).setImageResource(WaitStepEnum.STEP_UNDO.getIconId());
                mAlTvStepDesc.get(i).setTextColor(ContextCompat.getColor(this, WaitStepEnum.STEP_UNDO.getColorId()));
            }
        }
    }


    /**
     * 获取最新抢单数据的接口
     */
    @SuppressWarnings("ConstantConditions")
    private void requestNewestGrabbingData() {
        // Exceptions thrown while building or sending the request are only logged in the catch
        // below; no toast is shown and neither loop starts.
        try {
            OkHttpUtils.get().url(PartnerConfig.API.URL_NEWEST_GRABBING_DATA)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<NewestGrabbingDataBean>(new JsonGenericsSerializator()) {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Every failure branch shows its own code (0x0601 to 0x0604) and
                            // returns without starting the handler loops, so the countdown text
                            // keeps its last value.
                            L.e("URL_NEWEST_GRABBING_DATA 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x0601)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(NewestGrabbingDataBean response, int id) {
                            if (response == null) {
                                L.e("URL_NEWEST_GRABBING_DATA 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x0602)");
                                return;
                            }

                            if (!"200".equals(response.suc)) {
                                L.e("URL_NEWEST_GRABBING_DATA 接口返回的 errCode == " + response.errCode);
                                // This errCode runs logoutApp(true) instead of the toast; the same
                                // check recurs in the other two requests.
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    logoutApp(true);
                                    return;
                                }
                                ToastUtils.showToast("网络请求失败(0x0603)");
                                return;
                            }

                            if (response.data == null) {
                                L.e("URL_NEWEST_GRABBING_DATA 接口返回的 response.data == null");
                                ToastUtils.showToast("网络请求失败(0x0604)");
                                return;
                            }

                            // 数据获取成功，开始轮询
                            mCurrentCountdownTime = response.data.deadline * 1000;
                            // Both server values are seconds; e.g. deadline 30 and maxTime 60 give
                            // 30000 and 60000 ms, so 30 s count as already waited and the first
                            // tick goes straight to the rules for 6 s or more.
                            mMaxCountdownTime = response.data.maxTime * 1000;
                            // Both messages are sent with no delay, countdown first, so the first
                            // tick is handled before the first status request goes out.
                            mPollingHandler.sendEmptyMessage(PartnerConfig.GAME_CONSTANT.MSG_TAG_COUNTDOWN);
                            mPollingHandler.sendEmptyMessage(PartnerConfig.GAME_CONSTANT.MSG_TAG_POLLING);
                        }
                    });
        } catch (Exception e) {
            L.e("URL_NEWEST_GRABBING_DATA 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }


    /**
     * 轮询订单状态的接口
     */
    @SuppressWarnings("ConstantConditions")
    private void requestPollingOrderStatus() {
        try {
            OkHttpUtils.get().url(PartnerConfig.API.URL_POLLING_ORDER_STATUS)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<PollingOrderStatus>(new JsonGenericsSerializator()) {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed poll is not retried early; the next attempt comes from the
                            // five-second reschedule in PollingHandler.
                            L.e("URL_POLLING_ORDER_STATUS 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x0701)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(PollingOrderStatus response, int id) {
                            if (response == null) {
                                L.e("URL_POLLING_ORDER_STATUS 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x0702)");
                                return;
                            }

                            if (!"200".equals(response.suc)) {
                                L.e("URL_POLLING_ORDER_STATUS 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    logoutApp(true);
                                    return;
                                }
                                ToastUtils.showToast("网络请求失败(0x0703)");
                                return;
                            }

                            if (response.data == null) {
                                L.e("URL_POLLING_ORDER_STATUS 接口返回的 response.data == null");
                                ToastUtils.showToast("网络请求失败(0x0704)");
                                return;
                            }

                            // Only isReceived is read: 1 sets hasGod to true, and any other value
                            // sets it to false.
                            hasGod = (response.data.isReceived == 1);
                        }
                    });
        } catch (Exception e) {
            L.e("URL_POLLING_ORDER_STATUS 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }


    /**
     * 取消订单的接口
     */
    @SuppressWarnings("ConstantConditions")
    private void requestCancelOrder() {
        try {
            // Unlike the two status requests, this result can close the page or open GroupActivity
            // rather than only updating fields.
            OkHttpUtils.get().url(PartnerConfig.API.URL_CANCEL_ORDER)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<CancelOrderBean>(new JsonGenericsSerializator()) {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_CANCEL_ORDER 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x0801)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(CancelOrderBean response, int id) {
                            if (response == null) {
                                L.e("URL_CANCEL_ORDER 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x0802)");
                                return;
                            }

                            // Known errCodes are handled one by one; the logout branch and the
                            // final else do not call finish here, and every error branch returns
                            // before the success steps below.
                            if (!"200".equals(response.suc)) {
                                L.e("URL_CANCEL_ORDER 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    logoutApp(true);
                                } else if ("WA_ERROR_20000037".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("订单未找到");
                                    finish();
                                } else if ("WA_ERROR_20000038".equalsIgnoreCase(response.errCode)) {
                                    ToastUtils.showToast("订单已过期");
                                    finish();
                                } else if ("WA_ERROR_20000051".equalsIgnoreCase(response.errCode)) {
                                    // The order was already taken, so the page moves on to
                                    // GroupActivity just as a wait that ends with a taker does.
                                    ToastUtils.showToast("订单已被接单");
                                    // 直接进入群组页面
                                    GroupActivity.startActivity(WaitActivity.this, mOrderId);
                                    finish();
                                } else {
                                    ToastUtils.showToast("网络请求失败(0x0803)");
                                }
                                return;
                            }

                            // 订单取消成功提示
                            ToastUtils.showToast("订单取消成功");
                            // 友盟统计
                            MobclickAgent.onEvent(mContext, "CI_CancelOrder");
                            // 发送取消订单的广播
                            sendBroadcast(new Intent("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_CANCEL_ORDER"));
                            // 关闭当前页面
                            finish();
                        }
                    });
        } catch (Exception e) {
            L.e("URL_CANCEL_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }


    /**
     * Handler 先持有对象的弱引用，在使用之前再进行获取，以解决内存泄漏
     */
    private PollingHandler mPollingHandler = new PollingHandler(this);

    // Static, so it holds no implicit reference to the page; its messages carry no data, so both
    // loops read and write the page's fields through mActivity.
    private static class PollingHandler extends Handler {

        private final WeakReference<WaitActivity> mActivityWeakRef;

        /**
         * Filled from the weak reference by the first message that finds the page alive, then used
         * for every later message.
         */
        private WaitActivity mActivity;

        public PollingHandler(WaitActivity context) {
            mActivityWeakRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // The local only serves the liveness check; when the page is gone the message is
            // dropped, and its loop ends because nothing is rescheduled.
            WaitActivity activity = mActivityWeakRef.get();
            if (activity == null) {
                return;
            }
            if (mActivity == null) {
                mActivity = mActivityWeakRef.get();
            }

            // 0 表示轮询倒计时
            if (msg.what == PartnerConfig.GAME_CONSTANT.MSG_TAG_COUNTDOWN) {

                // 说明还可以递减
                if ((mActivity.mCurrentCountdownTime - 1000) >= 0) {
                    // Steps of 1000 keep a deadline-based value on whole seconds, so it lands
                    // exactly on 0; from then on the else branch keeps showing 0.
                    mActivity.mCurrentCountdownTime -= 1000;
                    mActivity.tv_countdown_timer.setText(String.format(mActivity.getString(R.string.CountdownTimer), mActivity.mCurrentCountdownTime / 1000));
                } else {
                    mActivity.tv_countdown_timer.setText(String.format(mActivity.getString(R.string.CountdownTimer), 0));
                }

                // 根据已等待的时间更新当前步骤
                if (mActivity.mMaxCountdownTime - mActivity.mCurrentCountdownTime < 2000) {
                    // 等待不足 2 秒
                    mActivity.mCurrentStep = 5;
                } else if (mActivity.mMaxCountdownTime - mActivity.mCurrentCountdownTime < 4000) {
                    // 等待不足 4 秒
                    mActivity.mCurrentStep = 4;
                } else if (mActivity.mMaxCountdownTime - mActivity.mCurrentCountdownTime < 6000) {
                    // 等待不足 6 秒
                    mActivity.mCurrentStep = 3;
                } else {
                    // With a 60000 ms maximum, ticks leave 59000, 58000, 57000… ms; an elapsed
                    // 1000 gives step 5, 2000 or 3000 give 4, 4000 or 5000 give 3, and from 6000
                    // the step stays 2 while nobody has taken the order. Once hasGod is true past
                    // 6 s, the step drops by one per tick and stops at 1, so from step 3 the page
                    // reaches step 1 two ticks later.
                    if (!mActivity.hasGod) {
                        // 尚未被接单，停留在第 2 步
                        mActivity.mCurrentStep = 2;
                    } else if ((mActivity.mCurrentStep - 1) >= 1) {
                        // 最新的值减 1，小于 1 维持原状，大于 1 正常递减
                        mActivity.mCurrentStep -= 1;
                    }
                }
                // Redraws only on change; each change to step 2 or 1 also writes the notified
                // count into tv_step_4, the label that is in progress at step 2.
                if (mActivity.mLastStep != mActivity.mCurrentStep) {
                    mActivity.updateDisplay();
                    mActivity.mLastStep = mActivity.mCurrentStep;
                    // 进入第 2 步及以后时，显示假的已通知人数
                    if (mActivity.mCurrentStep <= 2) {
                        mActivity.tv_step_4.setText(String.format(mActivity.getString(R.string.HasNotifiedKings_N), mActivity.mNotifiedGodCount));
                    }
                }

                // 倒计时结束且尚未被接单，则进入最后一步
                if (mActivity.mCurrentCountdownTime <= 0) {
                    // Time ran out without a taker; step 1 is forced after the redraw above, so
                    // the icons are not redrawn for it, and the block below ends the wait at once.
                    if (!mActivity.hasGod) {
                        mActivity.mCurrentStep = 1;
                    }
                }
                if (mActivity.mCurrentStep == 1) {
                    // Step 1 is reached either by counting down while hasGod is true or by timing
                    // out while it is false, so hasGod alone decides the exit.
                    if (mActivity.hasGod) {
                        // 已被接单，进入群组页面
                        GroupActivity.startActivity(mActivity, mActivity.mOrderId);
                        mActivity.finish();
                    } else {
                        // The popup's button closes the popup if it is showing and then finishes
                        // the page.
                        mActivity.showHelpDialog(HelpEnum.WENJI_KINGS_BUSY, ViewGroup.LayoutParams.WRAP_CONTENT, false, true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mActivity.mPopupWindow != null && mActivity.mPopupWindow.isShowing()) {
                                    mActivity.mPopupWindow.dismiss();
                                }
                                mActivity.finish();
                            }
                        });
                    }
                    // Clears both the countdown and the polling loop, so no further status request
                    // is sent once the outcome is known.
                    mActivity.mPollingHandler.removeCallbacksAndMessages(null);
                } else {
                    // 继续轮询任务
                    sendEmptyMessageDelayed(PartnerConfig.GAME_CONSTANT.MSG_TAG_COUNTDOWN, 1000);
                }
            }

            // 1 表示轮询订单状态，5 秒轮询一次
            if (msg.what == PartnerConfig.GAME_CONSTANT.MSG_TAG_POLLING && !mActivity.hasGod) {
                // The request is sent and the next poll is scheduled in the same message, so polls
                // go out every 5 s however late the answers arrive; once hasGod is true this
                // branch is skipped and the chain ends.
                mActivity.requestPollingOrderStatus();
                mActivity.mPollingHandler.sendEmptyMessageDelayed(PartnerConfig.GAME_CONSTANT.MSG_TAG_POLLING, 1000 * 5);
            }
        }
    }


    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                // Only the positive button calls requestCancelOrder; the negative button's
                // listener is empty.
                case R.id.tv_cancel_order:
                    // 取消订单
                    new AlertDialog(WaitActivity.this)
                            .builder()
                            .setCancelable(true)
                            .setTitle("确定要取消订单吗？")
                            .setNegativeButton("取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // 什么也不做
                                }
                            })
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestCancelOrder();
                                }
                            })
                            .show();
                    break;

                default:
                    break;
            }
        }
    };
}
