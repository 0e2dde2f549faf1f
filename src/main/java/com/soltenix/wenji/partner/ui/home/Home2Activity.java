/*
 * Home screen activity that registers Baidu push when created, shows a one-image banner, and lets
 * the user pick a game region and level before opening OrderActivity. Each time it becomes visible
 * it asks the server for an in-progress order, which may jump straight to WaitActivity or
 * GroupActivity, and for unread messages, which sets the title-bar icon. Region and level choices
 * come from App.mSaRegion, App.mAlLevelPrices and App.mSaLevel through two lazily built
 * LevelPickerDialog instances. Their OK callbacks write the m* selection fields that the shared
 * click listener checks, and choosing a level also fetches that level's completed-order count.
 */
package com.soltenix.wenji.partner.ui.home;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.push.BaiduPushUtils;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.group.GroupActivity;
import com.soltenix.wenji.partner.ui.me.MeActivity;
import com.soltenix.wenji.partner.ui.message.MessageListActivity;
import com.soltenix.wenji.partner.ui.order.OrderActivity;
import com.soltenix.wenji.partner.ui.splash.LevelPricesBean;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.soltenix.wenji.partner.view.banner.BannerImageLoader;
import com.soltenix.wenji.partner.view.bottom_list_dialog.LevelPickerDialog;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class Home2Activity extends BaseActivity {

    private TextView tv_title_titlebar;
    private Button bt_left_titlebar;
    private Button bt_right_titlebar;
    private Banner banner_home;
    private TextView tv_select_game_name;
    private TextView tv_select_game_region;
    private TextView tv_select_game_type;
    private TextView tv_select_game_level;
    private TextView tv_order_count;
    private TextView tv_begin_a_game;

    private LevelPickerDialog mDialogGameRegion;
    private LevelPickerDialog mDialogGameLevel;


    /**
     * Starts this screen with a bare intent and no extras, which is why loadIntentData has nothing
     * to read.
     */
    public static void startActivity(Activity from) {
        Intent intent = new Intent(from, Home2Activity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Push registration sits in onCreate, not onStart, so it runs once per activity instance
        // rather than on every return to the screen.
        initBaiduPush();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The null check keeps onStart from failing if the banner view has not been bound yet.
        if (banner_home != null)
            banner_home.startAutoPlay(); //开始轮播
        // Both checks repeat on every onStart, so coming back from another screen re-queries; an
        // order whose processNode is 1 or 2 sends the user away from home again.
        requestOrderState();//正在参与一场拳魂大赛
        requestCheckMsg();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Auto-play is paused while the screen is invisible and resumed in onStart.
        if (banner_home != null)
            banner_home.stopAutoPlay(); //结束轮播
    }

    @Override
    public void loadIntentData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home2;
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, R.string.wenji_partner);
        tv_title_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_me);
        // Both title-bar buttons share mNoDoubleClickListener, which routes by view id.
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);

        bt_right_titlebar = (Button) findViewById(R.id.bt_right_titlebar);
        // The no-message icon is only the starting state; requestCheckMsg swaps it once the server
        // answers.
        setRightIcon(bt_right_titlebar, R.mipmap.ic_no_msg);
        bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void initView() {

        banner_home = (Banner) findViewById(R.id.banner_home);
        // The banner gets a single local drawable resource id, rendered through BannerImageLoader.
        ArrayList<Integer> alBannerHomePic = new ArrayList<>();
        alBannerHomePic.add(R.mipmap.pic_banner_home);
        banner_home.setImages(alBannerHomePic).setImageLoader(new BannerImageLoader()).start();

        // Name and type views get no listener; when ordering, game id and type come from
        // PartnerConfig constants instead.
        tv_select_game_name = (TextView) findViewById(R.id.tv_select_game_name);

        tv_select_game_region = (TextView) findViewById(R.id.tv_select_game_region);
        tv_select_game_region.setOnClickListener(mNoDoubleClickListener);

        tv_select_game_type = (TextView) findViewById(R.id.tv_select_game_type);

        tv_select_game_level = (TextView) findViewById(R.id.tv_select_game_level);
        tv_select_game_level.setOnClickListener(mNoDoubleClickListener);

        tv_order_count = (TextView) findViewById(R.id.tv_order_count);

        tv_begin_a_game = (TextView) findViewById(R.id.tv_begin_a_game);
        tv_begin_a_game.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void configView() {

    }

    /**
     * One listener serves four views and picks the action by view id; any other id falls to the
     * empty default.
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.bt_left_titlebar:
                    MeActivity.startActivity(Home2Activity.this);
                    break;
                case R.id.bt_right_titlebar:
                    MessageListActivity.startActivity(Home2Activity.this);
                    break;
                case R.id.tv_select_game_region:
                    showGameRegionDialog();
                    break;
                case R.id.tv_select_game_level:
                    showGameLevelDialog();
                    break;
                case R.id.tv_begin_a_game:
                    // Both ids start at -1 and change only in the dialog OK callbacks, so an order
                    // needs both picks. Region is checked first: with neither chosen, only the
                    // region toast appears.
                    if (mCurrentRegionId == -1) {
                        ToastUtils.showToast("请选择游戏大区");
                    } else if (mCurrentLevelId == -1) {
                        ToastUtils.showToast("请选择游戏段位");
                    } else {
                        // Logs the analytics event before opening OrderActivity with the chosen
                        // region and level ids, the PartnerConfig game constants and a final
                        // literal 1.
                        MobclickAgent.onEvent(mContext,"CB_ClickConfirmOrder");
                        OrderActivity.startActivity(Home2Activity.this,
                                PartnerConfig.GAME_CONSTANT.GAME_ID,
                                mCurrentRegionId,
                                PartnerConfig.GAME_CONSTANT.GAME_TYPE,
                                mCurrentLevelId,
                                1);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Each index remembers the last confirmed picker position for reopening, each id holds the
     * matching server key, with -1 meaning none chosen, and mCurrentLevelName feeds the
     * order-count text.
     */
    private int mGameRegionIndex = 0;
    private List<String> mAlGameRegionName = new ArrayList<>();
    private int mCurrentRegionId = -1;
    private int mGameLevelIndex = 0;
    private List<String> mAlGameLevelName = new ArrayList<>();
    private int mCurrentLevelId = -1;
    private String mCurrentLevelName = "";

    /**
     * 展示选择游戏大区 ListDialog
     */
    private void showGameRegionDialog() {
        // The dialog and its name list are built only on first open, so later changes to
        // App.mSaRegion are not reflected. Names are copied in App.mSaRegion's own index order so
        // that picker index i maps back to keyAt(i).
        if (mDialogGameRegion == null) {
            mAlGameRegionName.clear();
            for (int i = 0; i < App.mSaRegion.size(); i++) {
                mAlGameRegionName.add(App.mSaRegion.valueAt(i));
            }
            // With no regions loaded, it returns without creating the dialog, so the next tap
            // tries again.
            if (mAlGameRegionName == null || mAlGameRegionName.size() == 0) {
                return;
            }
            mDialogGameRegion = new LevelPickerDialog(this)
                    .build()
                    .setData(mAlGameRegionName)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setBtOk("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mGameRegionIndex = mDialogGameRegion.getSelectedIndex();
                            tv_select_game_region.setText(mAlGameRegionName.get(mGameRegionIndex));
                            // Example: if App.mSaRegion holds keys 3 and 7, confirming index 1
                            // shows the second name and sets mCurrentRegionId to 7.
                            mCurrentRegionId = App.mSaRegion.keyAt(mGameRegionIndex);
                        }
                    });
            mDialogGameRegion.show();
        } else {
            // On reopening, the picker is reset to the last confirmed index; the dialog cannot be
            // cancelled, so it closes only through OK.
            mDialogGameRegion.setIndex(mGameRegionIndex);
            mDialogGameRegion.show();
        }
    }

    /**
     * 展示选择游戏段位 ListDialog
     */
    private void showGameLevelDialog() {
        if (mDialogGameLevel == null) {
            mAlGameLevelName.clear();
            // Only entries with isShow == 1 are listed, so picker positions need not match
            // positions in App.mAlLevelPrices; that is why the id is found by name below.
            for (LevelPricesBean.DataBean tmpData : App.mAlLevelPrices) {
                if (tmpData.isShow == 1)
                    mAlGameLevelName.add(tmpData.name);
            }
            if (mAlGameLevelName == null || mAlGameLevelName.size() == 0) {
                return;
            }
            mDialogGameLevel = new LevelPickerDialog(this)
                    .build()
                    .setData(mAlGameLevelName)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .setBtOk("确定", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mGameLevelIndex = mDialogGameLevel.getSelectedIndex();
                            String tmpLevelName = mAlGameLevelName.get(mGameLevelIndex);
                            tv_select_game_level.setText(tmpLevelName);
                            // The id comes from searching App.mSaLevel for the chosen name and
                            // taking the key at that position; e.g. if key 12 maps to the name
                            // shown at index 0, choosing index 0 sets mCurrentLevelId to 12.
                            mCurrentLevelId = App.mSaLevel.keyAt(App.mSaLevel.indexOfValue(tmpLevelName));
                            mCurrentLevelName = tmpLevelName;
                            // Must run after the id and name are stored, because requestOrderTotal
                            // reads mCurrentLevelId for its query and mCurrentLevelName for its
                            // text.
                            requestOrderTotal();
                        }
                    });
            mDialogGameLevel.show();
        } else {
            mDialogGameLevel.setIndex(mGameLevelIndex);
            mDialogGameLevel.show();
        }
    }

    private void initBaiduPush() {
        // Push work starts with the api_key value read from the app's meta-data by BaiduPushUtils.
        PushManager.startWork(getApplicationContext(),
                0,
                BaiduPushUtils.getMetaValue(this, "api_key"));
        L.s("APP_KEY == " + BaiduPushUtils.getMetaValue(this, "api_key"));
        //Push: setNotificationBuilder(决定推送的消息显示在通知栏的样式)
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();
        // Layout, view ids and the drawable are resolved by name at runtime with getIdentifier,
        // which yields 0 for a name it cannot find.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier("notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Auto-cancel removes the notification once tapped; vibration uses the system default.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier(
                "simple_notification_icon", "drawable", pkgName));
        //设置声音
        String path = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString();
        cBuilder.setNotificationSound(path);
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    /**
     * 正在参与一场拳魂大赛
     */
    private void requestOrderState() {
        try {
            // Sends the shared common headers plus the session id stored under "SID" in SP.
            GetBuilder builder = OkHttpUtils
                    .get()
                    .url(PartnerConfig.API.URL_ORDER_CHECK)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"));
            // The response JSON is turned into an OrderCheckBean by JsonGenericsSerializator
            // before the callback runs.
            builder.build().execute(new GenericsCallback<OrderCheckBean>(new JsonGenericsSerializator()) {
                @Override
                public void onBefore(Request request, int id) {
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_ORDER_CHECK 接口获取数据失败:\n" + e.toString());
                    // Each failure path shows its own code in the toast, so reports can tell the
                    // failing step apart.
                    ToastUtils.showToast("网络请求失败(0x0301)");
                }

                @Override
                public void onResponseMaybeThrowException(OrderCheckBean response, int id) {
                    if (response == null) {
                        L.e("URL_ORDER_CHECK 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x0302)");
                        return;
                    }
                    // Only a suc of exactly "200" counts as success. The error code
                    // WA_ERROR_CODE_100002, matched without regard to case, logs the user out
                    // through logoutApp(true) instead of showing a toast.
                    if (!"200".equals(response.suc)) {
                        L.e("URL_ORDER_CHECK 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            logoutApp(true);
                            return;
                        }
                        ToastUtils.showToast("网络请求失败(0x0303)");
                        return;
                    }
                    // A success with no data ends quietly, with no toast and no navigation.
                    if (response.data == null) {
                        return;
                    }
                    if (response.data.training == null) {
                        L.e("URL_ORDER_CHECK 接口返回的 response.data.training == null");
                        ToastUtils.showToast("网络请求失败(0x0304)");
                        return;
                    }
                    // processNode 1 opens WaitActivity and 2 opens GroupActivity, both with the
                    // server's orderId; any other value leaves the user on this screen.
                    switch (response.data.training.processNode) {
                        case 1:
                            WaitActivity.startActivity(Home2Activity.this, response.data.orderId);
                            break;
                        case 2:
                            GroupActivity.startActivity(Home2Activity.this, response.data.orderId);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onAfter(int id) {
                }
            });
        } catch (Exception e) {
            L.s("URL_ORDER_CHECK 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 查询未读消息
     */
    private void requestCheckMsg() {
        try {
            GetBuilder builder = OkHttpUtils
                    .get()
                    .url(PartnerConfig.API.URL_CHECK_MSG)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"));
            // Uses the same header set and status checks as requestOrderState, with its own toast
            // codes.
            builder.build().execute(new GenericsCallback<CheckMsgBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_CHECK_MSG 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x1501)");
                }

                @Override
                public void onResponseMaybeThrowException(CheckMsgBean response, int id) {
                    if (response == null) {
                        L.e("URL_CHECK_MSG 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x1502)");
                        return;
                    }
                    if (!"200".equals(response.suc)) {
                        L.e("URL_CHECK_MSG 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            logoutApp(true);
                            return;
                        }
                        ToastUtils.showToast("网络请求失败(0x1503)");
                        return;
                    }
                    // Missing data leaves whichever icon is currently shown.
                    if (response.data == null) {
                        return;
                    }
                    // An unread value of exactly 1 shows the has-message icon; any other value
                    // resets to the no-message icon.
                    if (response.data.unread == 1) {
                        setRightIcon(bt_right_titlebar, R.mipmap.ic_has_msg);
                    } else {
                        setRightIcon(bt_right_titlebar, R.mipmap.ic_no_msg);
                    }
                }
            });
        } catch (Exception e) {
            L.s("URL_CHECK_MSG 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 查询所选段位的已完成订单数
     */
    private void requestOrderTotal() {
        try {
            // Unlike the other two requests, this one sends no sid header; the level is passed as
            // the levelId query parameter.
            GetBuilder builder = OkHttpUtils
                    .get()
                    .url(PartnerConfig.API.URL_ORDER_TOTAL)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addParams("levelId", String.valueOf(mCurrentLevelId));
            builder.build().execute(new GenericsCallback<OrderTotalBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    // Failures here are only logged, with no toast, so the previous count text, or
                    // a hidden view, stays as it was.
                    L.e("URL_ORDER_TOTAL 接口获取数据失败:\n" + e.toString());
                }

                @Override
                public void onResponseMaybeThrowException(OrderTotalBean response, int id) {
                    if (response == null) {
                        L.e("URL_ORDER_TOTAL 接口返回的 response == null");
                        return;
                    }
                    if (!"200".equals(response.suc)) {
                        L.e("URL_ORDER_TOTAL 接口返回的 errCode == " + response.errCode);
                        return;
                    }
                    if (response.data == null) {
                        L.e("URL_ORDER_TOTAL 接口返回的 response.data == null");
                        return;
                    }
                    // The count view becomes visible only after a successful reply. The
                    // HasDoneOrderTotal format gets the total first and the level name second;
                    // e.g. a total of 35 fills the first placeholder.
                    tv_order_count.setVisibility(View.VISIBLE);
                    tv_order_count.setText(String.format(getString(R.string.HasDoneOrderTotal),
                            response.data.total,
                            mCurrentLevelName));
                }
            });
        } catch (Exception e) {
            L.e("URL_ORDER_TOTAL 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }


}
