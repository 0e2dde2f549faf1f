/*
 * Shows one order's detail screen: it fetches the order from the server and lays out its panels by
 * the order's process node. The order id and a starting node come in the launch intent, and that
 * node drives configAreasShownStatus so the screen has a layout at once. Each detail response then
 * replaces the node and refills every text, image and panel. Confirming the result or starting an
 * appeal sends its own request, and on success schedules a detail refresh two seconds later
 * through a weakly held handler. Share text is fetched once at creation for the WeChat share
 * dialog, and a flag set after a confirmation makes the next refresh offer that dialog for node 4
 * with a red packet.
 */
package com.soltenix.wenji.partner.ui.result;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.ios_dialog.widget.Share2BtnDialog;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.base.ImageBrowserActivity;
import com.soltenix.wenji.partner.ui.group.OrderDetailBean;
import com.soltenix.wenji.partner.util.EventDialogUtils;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.soltenix.wenji.partner.util.WXShareUtils;
import com.soltenix.wenji.partner.view.common_event_dialog.CommonEventDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

import java.lang.ref.WeakReference;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 订单结果页
 */

public class OrderDetailActivity extends BaseActivity {

    /**
     * ll_root and ll_scroll_root are the two parents between which configConfirmArea moves
     * ll_confirm; getParent() is compared against them to learn where the panel currently sits.
     */
    private LinearLayout ll_root, ll_scroll_root;
    private LinearLayout ll_god, ll_order_info, ll_order_result, ll_refund, ll_evidence, ll_confirm;

    /**
     * iv_stamp_appeal is shown only for node 5; iv_pic_evidence gets its image and click handler
     * only when a detail response carries an appeal.
     */
    private ImageView iv_god_avatar, iv_stamp_appeal, iv_pic_evidence;
    private TextView tv_god_nickname, tv_god_level, tv_grab_time;

    private TextView tv_game_type, tv_game_region, tv_game_level, tv_game_count, tv_game_person, tv_order_create_time;
    private TextView tv_coupon_money, tv_total_money, tv_actual_money;

    private TextView tv_actual_person, tv_victory_count, tv_lose_count, tv_nothing_count;
    private TextView tv_refund_money, tv_order_id;

    /**
     * tv_confirm is both the confirm button and the label of the node's confirm state; tv_has_quiz
     * shows a support hint and copies text on click when its listener is attached.
     */
    private TextView tv_confirm, tv_has_quiz;

    /**
     * Visible only after a detail response with node 4 and hasRedPacket equal to 1; a click opens
     * the share-invitation dialog.
     */
    private ImageButton ib_publish_welfare;

    /**
     * Obtained in configView and used by the click listener to copy the order id or the support
     * contact string.
     */
    private ClipboardManager mClipboardManager;
    /**
     * Built on the first detail request and reused by every later refresh, so the orderId
     * parameter and sid header are those read at that first build; onDestroy cancels it.
     */
    private RequestCall mCallOrderDetail;

    /** 微信分享描述文字 */
    private String mWxShareDesc = "";
    /**
     * Filled by requestWelfareText; until that response arrives, a share sends an empty title,
     * description and link.
     */
    private String mWxShareTitle = "";
    private String mWxShareUrl = "";
    /**
     * Read from the ORDER_ID intent extra and sent as the orderId parameter on the detail, confirm
     * and appeal requests, and used in the share link.
     */
    private String mOrderId = "";

    /**
     * Starts from the PRECESS_NODE extra (0 when absent) and is overwritten by each successful
     * detail response; configAreasShownStatus reads it to pick panels, buttons and texts.
     */
    private int mProcessNode = 0;

    private Button bt_right_titlebar;
    /**
     * Kept so onDestroy can dismiss an open share-invitation dialog; each showGotoShareDialog call
     * replaces it.
     */
    private CommonEventDialog mEventDialog;

    /**
     * One span instance is set on all three result-count strings, each in its own
     * SpannableStringBuilder.
     */
    private ForegroundColorSpan mSpanTextAccent;

    /** 刚刚确认了结果 */
    private boolean justConfirmOk = false;

    /**
     * Full image URL built from the appeal's evidenceImg; handed to the image browser when the
     * evidence picture is clicked.
     */
    private String mPicEvidenceUrl;


    /**
     * Runs the delayed refresh after a confirm or appeal. The activity is held through a
     * WeakReference so a pending message does not keep a finished screen in memory, and the
     * message is simply dropped once the reference is cleared.
     */
    private static class DelayHandler extends Handler {
        private final WeakReference<OrderDetailActivity> mActivityWeakRef;

        DelayHandler(OrderDetailActivity context) {
            mActivityWeakRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            // get() is checked before use because the activity may be collected between posting
            // and delivery.
            if (mActivityWeakRef.get() != null) {
                OrderDetailActivity activity = mActivityWeakRef.get();
                /** 确认结果或开始申诉后，重新查询订单状态 */
                activity.requestOrderDetail();
            }
        }
    }
    /**
     * Any message posted here, whatever its what value, triggers exactly one detail request.
     */
    private DelayHandler mDelayHandler = new DelayHandler(this);




    /**
     * The extra keys here must match those read in loadIntentData. Passing 0, or any node outside
     * 1 to 8, leaves the initial layout untouched until the first detail response sets a node.
     */
    public static void startActivity(Activity activity, String orderId, int precessNode) {
        Intent intent = new Intent(activity, OrderDetailActivity.class);
        intent.putExtra("ORDER_ID", orderId);
        intent.putExtra("PRECESS_NODE", precessNode);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolved once so every detail response reuses the same accent colour span.
        mSpanTextAccent = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent));

        /** 预加载福利分享文案 */
        requestWelfareText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        /** 回到页面时刷新订单状态 */
        configAreasShownStatus();
        // Runs on every return to the screen; the layout call just before it uses the node already
        // held, so panels match it while the request is in flight. Both calls write to views, so
        // initView and initTitleBar must have bound them before onStart.
        requestOrderDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so no late response on this instance opens the share invitation.
        justConfirmOk = false;
        // Cancels the detail call so its callback does not fill views of a destroyed screen; the
        // confirm, appeal and share-text calls are not kept in fields and are not cancelled here.
        mCallOrderDetail.cancel();
        // Drops any refresh still pending from a confirm or appeal.
        mDelayHandler.removeCallbacksAndMessages(null);
        if (null != mEventDialog) {
            mEventDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void loadIntentData() {
        // mOrderId is null if the extra is missing; the node falls back to 0, which selects no
        // layout.
        Intent intent= getIntent();
        mOrderId = intent.getStringExtra("ORDER_ID");
        mProcessNode= intent.getIntExtra("PRECESS_NODE", 0);
        L.s("mOrderId == " + mOrderId);
        L.s("mProcessNode == " + mProcessNode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void initView() {
        // ll_root and ll_scroll_root must be view groups that accept addView and removeView,
        // because configConfirmArea moves ll_confirm and ib_publish_welfare between them.
        ll_root = (LinearLayout) findViewById(R.id.rl_root);
        ll_scroll_root = (LinearLayout) findViewById(R.id.ll_scroll_root);
        ll_god = (LinearLayout) findViewById(R.id.ll_god);

        iv_god_avatar = (ImageView) findViewById(R.id.iv_god_avatar);
        tv_god_nickname = (TextView) findViewById(R.id.tv_god_nickname);
        tv_god_level = (TextView) findViewById(R.id.tv_god_level);
        tv_grab_time = (TextView) findViewById(R.id.tv_grab_time);

        ll_order_info = (LinearLayout) findViewById(R.id.ll_order_info);
        tv_game_type = (TextView) findViewById(R.id.tv_game_type);
        tv_game_region = (TextView) findViewById(R.id.tv_game_region);
        tv_game_level = (TextView) findViewById(R.id.tv_game_level);
        tv_game_count = (TextView) findViewById(R.id.tv_game_count);
        tv_game_person = (TextView) findViewById(R.id.tv_game_person);
        tv_order_create_time = (TextView) findViewById(R.id.tv_order_create_time);

        tv_coupon_money = (TextView) findViewById(R.id.tv_coupon_money);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_actual_money = (TextView) findViewById(R.id.tv_actual_money);

        ll_order_result = (LinearLayout) findViewById(R.id.ll_order_result);
        tv_actual_person = (TextView) findViewById(R.id.tv_actual_person);
        tv_victory_count = (TextView) findViewById(R.id.tv_victory_count);
        tv_lose_count = (TextView) findViewById(R.id.tv_lose_count);
        tv_nothing_count = (TextView) findViewById(R.id.tv_nothing_count);

        iv_stamp_appeal = (ImageView) findViewById(R.id.iv_stamp_appeal);

        ll_refund = (LinearLayout) findViewById(R.id.ll_refund);
        tv_refund_money = (TextView) findViewById(R.id.tv_refund_money);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);

        ll_evidence = (LinearLayout) findViewById(R.id.ll_evidence);
        iv_pic_evidence = (ImageView) findViewById(R.id.iv_pic_evidence);

        ll_confirm = (LinearLayout) findViewById(R.id.ll_confirm);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_has_quiz = (TextView) findViewById(R.id.tv_has_quiz);

        ib_publish_welfare = (ImageButton) findViewById(R.id.ib_publish_welfare);

    }

    @Override
    public void configView() {
        // Both views share mNoDoubleClickListener; tv_confirm, tv_has_quiz, the right title button
        // and the evidence image get it later, only when their state allows a click.
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

        tv_order_id.setOnClickListener(mNoDoubleClickListener);
        ib_publish_welfare.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    protected void initTitleBar() {
        TextView tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, R.string.wenji_partner);

        Button bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);

        // Kept in a field because showBtnAppeal and the confirm and appeal callbacks change its
        // text and listener; it has no listener until node 3 is shown.
        bt_right_titlebar = (Button) findViewById(R.id.bt_right_titlebar);

    }

    /**
     * 根据ProcessNode的值显示界面
     */
    private void configAreasShownStatus() {
        // Every numbered case sets the same four things, the appeal button, panel visibility,
        // stamp and confirm area, so moving from one node to another fully resets them. Nodes 1, 7
        // and 8 show only order info, 2 adds the trainer panel, 3 adds result and refund with an
        // enabled confirm and appeal, 4 and 5 show a disabled confirm, and 6 adds evidence. Node 0
        // or any other value hits default and keeps the previous layout.
        switch (mProcessNode) {
            default:
                break;
            case 1:
                showBtnAppeal(false);
                showAreas(false, true, false, false, false);
                showStamp(false);
                configConfirmArea(false, false, "", false, false);
                break;

            case 2:
                showBtnAppeal(false);
                showAreas(true, true, false, false, false);
                showStamp(false);
                configConfirmArea(false, false, "", false, false);
                break;

            case 3:
                showBtnAppeal(true);
                showAreas(true, true, true, true, false);
                showStamp(false);
                configConfirmArea(true, false, getString(R.string.ConfirmResult), true, true);
                // In node 3 the hint just set by configConfirmArea is replaced with the coupon
                // text and its click handler removed, so these lines must follow that call.
                tv_has_quiz.setText(R.string.AgreeResultCanObtainCoupon);
                tv_has_quiz.setOnClickListener(null);
                break;

            case 4:
                showBtnAppeal(false);
                showAreas(true, true, true, false, false);
                showStamp(false);
                configConfirmArea(true, false, getString(R.string.HasConfirmResult), false, false);
                break;

            case 5:
                showBtnAppeal(false);
                showAreas(true, true, true, false, false);
                showStamp(true);
                configConfirmArea(true, false, getString(R.string.HasConfirmAppealResult), false, true);
                break;

            case 6:
                showBtnAppeal(false);
                showAreas(true, true, true, false, true);
                showStamp(false);
                // Node 6 moves the confirm area into the scrolling content and keeps the confirm
                // button enabled with the support hint shown.
                configConfirmArea(true, true, getString(R.string.HasConfirmAppealResult), true, true);
                break;

            case 7:
            case 8:
                showBtnAppeal(false);
                showAreas(false, true, false, false, false);
                showStamp(false);
                configConfirmArea(false, false, "", false, false);
                break;
        }

    }

    /**
     * 显示标题栏右方申诉按钮
     * @param show 为true表示显示
     */
    public void showBtnAppeal(boolean show) {
        // Hiding clears the text and detaches the listener instead of changing visibility, so the
        // button stays in the title bar but is blank and inert.
        if (show) {
            bt_right_titlebar.setText("申诉退款");
            bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
        } else {
            bt_right_titlebar.setText("");
            bt_right_titlebar.setOnClickListener(null);
        }
    }

    /**
     * 显示主面板区域
     * @param showAvatar 显示师父面板
     * @param showOrderInfo 显示订单信息面板
     * @param showOrderResult 显示订单结果面板
     * @param showRefund 显示退款面板
     * @param showPicEvidence 显示截图证明面板
     */
    private void showAreas(boolean showAvatar, boolean showOrderInfo, boolean showOrderResult, boolean showRefund, boolean showPicEvidence) {
        // Each flag maps to VISIBLE or GONE; GONE takes the panel out of layout so the remaining
        // panels close up.
        ll_god.setVisibility(showAvatar ? View.VISIBLE : View.GONE);
        ll_order_info.setVisibility(showOrderInfo ? View.VISIBLE : View.GONE);
        ll_order_result.setVisibility(showOrderResult ? View.VISIBLE : View.GONE);
        ll_refund.setVisibility(showRefund ? View.VISIBLE : View.GONE);
        ll_evidence.setVisibility(showPicEvidence ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示印章面板
     * @param show 显示标志
     */
    private void showStamp(boolean show) {
        iv_stamp_appeal.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示确认面板
     * @param showArea 面板有不显示的可能
     * @param attachScrollView 面板要进入滚动区域的可能
     * @param descConfirmBtn 确认按钮文字描述
     * @param enableConfirm 是否可以点击
     * @param showWxCode 微信联系客服提示
     */
    public void configConfirmArea(boolean showArea, boolean attachScrollView, String descConfirmBtn, boolean enableConfirm, boolean showWxCode) {
        // ll_confirm moves only when it is not already under the wanted parent, so repeated calls
        // with the same flag change nothing; each move removes the view first because a view
        // cannot be added while it still has a parent.
        if (attachScrollView) {
            if (ll_confirm.getParent() == ll_root) {
                ll_root.removeView(ll_confirm);
                ll_scroll_root.addView(ll_confirm);
            }
        } else {
            if (ll_confirm.getParent() == ll_scroll_root) {
                ll_scroll_root.removeView(ll_confirm);
                // ib_publish_welfare is removed and re-added so that, since addView appends, it
                // stays after ll_confirm; children ending in [ib_publish_welfare] become
                // [ll_confirm, ib_publish_welfare].
                ll_root.removeView(ib_publish_welfare);
                ll_root.addView(ll_confirm);
                ll_root.addView(ib_publish_welfare);
            }
        }

        tv_confirm.setText(descConfirmBtn);

        // The listener is detached as well as the view disabled, so a disabled confirm cannot
        // start requestFinishOrder.
        tv_confirm.setEnabled(enableConfirm);
        tv_confirm.setOnClickListener(enableConfirm ? mNoDoubleClickListener : null);

        // The hint is parsed by Html.fromHtml so the contact part takes the given font colour;
        // with showWxCode false it is cleared to an empty string.
        tv_has_quiz.setText(showWxCode ? Html.fromHtml("有疑问，微信联系客服&nbsp;<font color='#57A1F9'>helpdesk_wx01</font>&nbsp;点击复制") : "");
        tv_has_quiz.setOnClickListener(showWxCode ? mNoDoubleClickListener : null);

        // When showArea is false the area is hidden, but its text and listeners above are still
        // updated.
        ll_confirm.setVisibility(showArea ? View.VISIBLE : View.GONE);
    }







    /**
     * 当前确认结果也许会获得红包
     */
    private void showGotoShareDialog() {
        // Event dialog id 3 is requested; its click opens the share chooser and logs an analytics
        // event, and the second listener argument is null.
        mEventDialog = new EventDialogUtils().showEventDialogById(this, 3, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
                MobclickAgent.onEvent(mContext, "EB_ClickGotoShareWelfare");
            }
        }, null);
        // Cleared so the dialog opens automatically only on the first refresh after a confirm; the
        // welfare button can still open it at any time.
        justConfirmOk = false;
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // Back and outside touches are disabled for this dialog. Button 1 shares to a chat
        // session, records share type 3 in App.mCurtShareType and logs an event; button 2 shares
        // to the timeline without either.
        new Share2BtnDialog(this)
                .builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setBtn1(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share2WxFriend(true);
                        App.mCurtShareType = 3;
                        MobclickAgent.onEvent(mContext, "EC_ClickShareWelfareToWxFriend");
                    }
                })
                .setBtn2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        share2WxFriend(false);
                    }
                })
                .show();
    }

    /**
     * 分享到微信好友或朋友圈
     */
    private void share2WxFriend(boolean isToFriend) {
        // The message carries the three share fields filled by requestWelfareText, whatever their
        // state at click time.
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = mWxShareDesc;
        msg.title = mWxShareTitle;
        webpage.webpageUrl = mWxShareUrl;
        L.s("mWxShareUrl == " + mWxShareUrl);

        // The app icon is decoded, scaled to a 150 by 150 thumbnail, and the full-size bitmap
        // recycled right after scaling since only the thumbnail is kept; bmpToByteArray receives
        // true for the thumbnail.
        Bitmap bmp = BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_wenji_partner);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        bmp.recycle();
        msg.thumbData = WXShareUtils.bmpToByteArray(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("SID");
        req.message = msg;
        // true selects WXSceneSession (a chat), false selects WXSceneTimeline.
        if (isToFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        App.iwxapi.sendReq(req);
    }

    /**
     * With a null type only the milliseconds are returned; otherwise they are appended, so type
     * SID at 12345 ms gives SID12345.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }





    /**
     * 查询订单
     */
    private void requestOrderDetail() {
        try {
            // The sid header is read from SP only here, when the call is first built.
            if (null == mCallOrderDetail) {
                mCallOrderDetail = OkHttpUtils.get()
                        .url(PartnerConfig.API.URL_ORDER_DETAIL)
                        .headers(PartnerConfig.HEADER.COMMON_HEADER)
                        .addHeader("sid", SP.getString("SID"))
                        .addParams("orderId", mOrderId)
                        .build();
            }
            // Toast codes mark where a request failed: 0x1001 transport error, 0x1002 null body,
            // 0x1003 non-200 suc, 0x1004 null data, 0x1005 null training. An errCode of
            // WA_ERROR_CODE_100002 logs out instead of showing 0x1003.
            mCallOrderDetail.execute(new GenericsCallback<OrderDetailBean>(new JsonGenericsSerializator()) {
                @Override
                public void onBefore(Request request, int id) {
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_ORDER_DETAIL 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x1001)");
                }

                @Override
                public void onResponseMaybeThrowException(OrderDetailBean response, int id) {
                    if (null == response) {
                        L.e("URL_ORDER_DETAIL 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x1002)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_ORDER_DETAIL 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            OrderDetailActivity.this.logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x1003)");
                        }
                    } else {
                        if (null == response.data) {
                            L.e("URL_ORDER_DETAIL 接口返回的 response.data == null");
                            ToastUtils.showToast("网络请求失败(0x1004)");
                        } else if (null == response.data.training) {
                            L.e("URL_ORDER_DETAIL 接口返回的 response.data.training == null");
                            ToastUtils.showToast("网络请求失败(0x1005)");
                        } else {
                            /** 已确认且有红包时显示分享福利入口 */
                            mProcessNode = response.data.training.processNode;
                            // The server's node replaces mProcessNode before
                            // configAreasShownStatus runs, so the layout follows the server rather
                            // than the intent. When justConfirmOk was set by a successful confirm,
                            // this same response opens the share invitation.
                            if (mProcessNode == 4 && response.data.hasRedPacket == 1) {
                                ib_publish_welfare.setVisibility(View.VISIBLE);
                                if (justConfirmOk) {
                                    showGotoShareDialog();
                                }
                            } else {
                                ib_publish_welfare.setVisibility(View.GONE);
                            }

                            // Runs before the fill below, so the ll_refund visibility set further
                            // down overrides what the node chose.
                            configAreasShownStatus();

                            // Without a trainer object the trainer panel keeps whatever it showed
                            // before.
                            if (null != response.data.training.trainer) {
                                // The application context is used for loading; the avatar is
                                // cropped to a circle and falls back to the anonymous image while
                                // loading or on error.
                                Glide.with(getApplicationContext())
                                        .load(response.data.training.trainer.avatarUrl)
                                        .bitmapTransform(new CropCircleTransformation(Glide.get(getApplicationContext()).getBitmapPool()))
                                        .placeholder(R.mipmap.ic_avator_anonymous)
                                        .error(R.mipmap.ic_avator_anonymous)
                                        .into(iv_god_avatar);
                                tv_god_nickname.setText(response.data.training.trainer.nickName);
                                tv_god_level.setText(String.format(getString(R.string.GodHonor), response.data.training.trainer.pvpLevel.name, response.data.training.trainer.pvpLevelStar));
                                // The value shown is grabTime minus payTime; grabTime 1060 and
                                // payTime 1000 pass 60 into GrabTimeSec.
                                tv_grab_time
                                        .setText(String.format(getString(R.string.GrabTimeSec), (response.data.training.grabTime - response.data.payTime)));
                            }

                            /** tv_game_type 写死 */
                            tv_game_type.setText(R.string.OrderMatchGame);
                            // Only regions 1 and 2 set text; any other value leaves the view's
                            // previous text.
                            if (response.data.training.gameRegion == 1) {
                                tv_game_region.setText(R.string.WechatRegion);
                            } else if (response.data.training.gameRegion == 2) {
                                tv_game_region.setText(R.string.QQRegion);
                            }
                            tv_game_level.setText(response.data.training.level.name);
                            tv_game_count.setText(String.format(getString(R.string.OrderGameCount_N), response.data.training.gameNumber));
                            tv_game_person.setText(String.format(getString(R.string.OrderGamePerson_N), response.data.training.gamePersons));
                            tv_order_create_time.setText(String.format(getString(R.string.CreateOrderTime), FormatUtils.Time.formatSecond2Date(response.data.createTime)));

                            // A missing coupon and a coupon of value 0 both show 未使用.
                            if (null != response.data.coupon && response.data.coupon.value != 0) {
                                tv_coupon_money.setText(String.format(getString(R.string.OrderCouponMoney), FormatUtils.Money.formatCent2Yuan1(response.data.coupon.value)));
                            } else {
                                tv_coupon_money.setText("未使用");
                            }
                            tv_total_money.setText(String.format(getString(R.string.OrderTotalMoney_N), FormatUtils.Money.formatCent2Yuan1(response.data.originalAmount)));
                            tv_actual_money.setText(String.format(getString(R.string.OrderActualMoney_N), FormatUtils.Money.formatCent2Yuan1(response.data.amount)));
                            tv_actual_person.setText(String.format(getString(R.string.OrderActualPerson), response.data.training.actualPersons));

                            String strVictory = String.format(getString(R.string.GameCountVictory_N), response.data.training.resultVictory);
                            SpannableStringBuilder builderVictory = new SpannableStringBuilder(strVictory);
                            // Colours from index 2 to the end: for a formatted string of length 5,
                            // characters 2 to 4 take the accent and the first two keep the
                            // default. The formatted string must be at least 2 characters long, or
                            // setSpan gets a start past its end and throws.
                            builderVictory.setSpan(mSpanTextAccent, 2, strVictory.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tv_victory_count.setText(builderVictory);

                            String strLose = String.format(getString(R.string.GameCountLose_N), response.data.training.resultDefeat);
                            SpannableStringBuilder builderLose = new SpannableStringBuilder(strLose);
                            builderLose.setSpan(mSpanTextAccent, 2, strLose.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tv_lose_count.setText(builderLose);

                            String strNothing = String.format(getString(R.string.GameCountNothing_N), response.data.training.resultLost);
                            SpannableStringBuilder builderNothing = new SpannableStringBuilder(strNothing);
                            builderNothing.setSpan(mSpanTextAccent, 2, strNothing.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                            tv_nothing_count.setText(builderNothing);

                            // isRefunded 0 shows the refund panel with amount and order id; any
                            // other value hides it, whatever the node.
                            if (response.data.isRefunded == 0) {
                                ll_refund.setVisibility(View.VISIBLE);
                                tv_refund_money.setText(String.format(getString(R.string.ShouldRefundMoney_N), FormatUtils.Money.formatCent2Yuan1(response.data.refundAmount)));
                                // The text shows the response's orderId, while a click copies
                                // mOrderId from the intent.
                                tv_order_id.setText(String.format(getString(R.string.OrderId_N), response.data.orderId));
                            } else {
                                ll_refund.setVisibility(View.GONE);
                            }

                            // Evidence is loaded and made clickable only when the appeal exists;
                            // the stored URL is what the image browser opens.
                            if (null != response.data.training.appeal) {
                                mPicEvidenceUrl = PartnerConfig.OSS_RES_URL.APPEAL_EVIDENC + response.data.training.appeal.evidenceImg;
                                Glide.with(getApplicationContext())
                                        .load(PartnerConfig.OSS_RES_URL.APPEAL_EVIDENC + response.data.training.appeal.evidenceImg)
                                        .into(iv_pic_evidence);
                                iv_pic_evidence.setOnClickListener(mNoDoubleClickListener);
                            }
                        }
                    }
                }

                @Override
                public void onAfter(int id) {
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or starting the request are only logged; the user
            // sees nothing.
            L.e("URL_ORDER_DETAIL 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 确认订单结果
     */
    private void requestFinishOrder() {
        try {
            // A fresh call is built each time, with the sid read at click time; failures toast
            // 0x1101 to 0x1103, and WA_ERROR_CODE_100002 logs out.
            OkHttpUtils.get()
                    .url(PartnerConfig.API.URL_FINISH_ORDER)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<FinishOrderBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_FINISH_ORDER 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x1101)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(FinishOrderBean response, int id) {
                            if (null == response) {
                                L.e("URL_FINISH_ORDER 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x1102)");
                            } else if (!"200".equals(response.suc)) {
                                L.e("URL_FINISH_ORDER 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    OrderDetailActivity.this.logoutApp(true);
                                } else {
                                    ToastUtils.showToast("网络请求失败(0x1103)");
                                }
                            } else {
                                ToastUtils.showToast("认同结果成功");

                                // The confirm is disabled and the appeal button detached at once;
                                // the layout itself only changes when the delayed refresh returns.
                                tv_confirm.setEnabled(false);
                                bt_right_titlebar.setOnClickListener(null);

                                /** 2秒后重新拉取订单状态 */
                                mDelayHandler.sendEmptyMessageDelayed(0, 2000);

                                // Read by the refresh posted above, which may open the share
                                // invitation and then clear it.
                                justConfirmOk = true;
                            }
                        }
                    });
        } catch (Exception e) {
            L.e("URL_FINISH_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * On success the appeal button is detached so a second appeal cannot be sent from it, and the
     * same 2000 ms refresh as a confirm is scheduled; failures toast 0x1201 to 0x1203.
     */
    private void requestAppeal() {
        try {
            OkHttpUtils.get()
                    .url(PartnerConfig.API.URL_APPEAL_ORDER)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .addParams("orderId", mOrderId)
                    .build()
                    .execute(new GenericsCallback<AppealOrderBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_APPEAL_ORDER 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x1201)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(AppealOrderBean response, int id) {
                            if (null == response) {
                                L.e("URL_APPEAL_ORDER 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x1202)");
                            } else if (!"200".equals(response.suc)) {
                                L.e("URL_APPEAL_ORDER 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    OrderDetailActivity.this.logoutApp(true);
                                } else {
                                    ToastUtils.showToast("网络请求失败(0x1203)");
                                }
                            } else {
                                ToastUtils.showToast("已开始申诉");
                                bt_right_titlebar.setOnClickListener(null);
                                mDelayHandler.sendEmptyMessageDelayed(0, 2000);
                            }
                        }
                    });
        } catch (Exception e) {
            L.e("URL_APPEAL_ORDER 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }









    /** 获取福利分享文案 */
    private void requestWelfareText() {
        try {
            // A POST to URL_SHARE_TEXT with 2 appended; failures toast 0x2401 to 0x2404, and
            // WA_ERROR_CODE_100002 logs out.
            OkHttpUtils.post()
                    .url(PartnerConfig.API.URL_SHARE_TEXT + "2")
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .build()
                    .execute(new GenericsCallback<ShareTextBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_SHARE_TEXT 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x2401)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(ShareTextBean response, int id) {
                            if (null == response) {
                                L.e("URL_SHARE_TEXT 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x2402)");
                            } else if (!"200".equals(response.suc)) {
                                L.e("URL_SHARE_TEXT 接口返回的 errCode == " + response.errCode);
                                if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                    OrderDetailActivity.this.logoutApp(true);
                                } else {
                                    ToastUtils.showToast("网络请求失败(0x2403)");
                                }
                            } else {
                                if (null == response.data) {
                                    L.e("URL_SHARE_TEXT 接口返回的 response.data == null");
                                    ToastUtils.showToast("网络请求失败(0x2404)");
                                } else {
                                    mWxShareDesc = response.data.desc;
                                    mWxShareTitle = response.data.title;
                                    // The link is built from the returned webpageurl and mOrderId
                                    // as it stands when the response arrives.
                                    mWxShareUrl = PartnerConfig.WX_SHARE.getWxShareLinkForWelfare(response.data.webpageurl, mOrderId);
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            L.e("URL_SHARE_TEXT 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

















    /** 点击事件统一管理 */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        // The field initializer runs during construction, before any lifecycle method, so the
        // listener exists when configView and initTitleBar attach it. Views get it only while
        // their state allows a click, so each case below runs only in that state.
        @Override
        protected void onNoDoubleClick(final View v) {
            switch (v.getId()) {
                // The right title button holds this listener only in node 3, until a confirm or
                // appeal succeeds.
                case R.id.bt_right_titlebar:
                    /** 申诉 */
                    requestAppeal();
                    break;
                case R.id.bt_left_titlebar:
                    finish();
                    break;
                case R.id.tv_order_id:
                    // Copies mOrderId from the intent, not the orderId text shown in the view.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, mOrderId));
                    ToastUtils.showToast("已复制订单号");
                    break;
                case R.id.tv_confirm:
                    requestFinishOrder();
                    MobclickAgent.onEvent(mContext, "DC_ClickAgreeResult");
                    break;
                case R.id.tv_has_quiz:
                    // Copies the WenjierJianGuo string resource rather than the text shown in the
                    // hint.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, getString(R.string.WenjierJianGuo)));
                    ToastUtils.showToast("已复制客服微信号");
                    break;
                case R.id.iv_pic_evidence:
                    // Opens the image browser on a one-element array at index 0.
                    ImageBrowserActivity.startActivity(OrderDetailActivity.this, new String[]{mPicEvidenceUrl}, 0);
                    break;
                case R.id.ib_publish_welfare:
                    // Opens the invitation directly, without needing justConfirmOk.
                    showGotoShareDialog();
                    MobclickAgent.onEvent(mContext, "EA_ClickShareWelfare");
                    break;
                default:
                    break;
            }
        }
    };

}
