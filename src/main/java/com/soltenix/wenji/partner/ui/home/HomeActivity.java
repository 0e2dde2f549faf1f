/*
 * Drives the home screen where a player picks a game region, a rank level and a number of games,
 * sees a live order summary with its price, and starts an order. onCreate starts push
 * notifications, loads the summary strings, registers a cancel-order broadcast receiver and asks
 * for the store status. onStart re-checks the order state and unread messages on every return to
 * the screen. configView fills three grids; each tap stores a selected id or index in fields that
 * refreshOrderInfo and the begin-game click read. Network calls share one pattern: a "200" suc
 * value means success, and one error code logs the user out.
 */
package com.soltenix.wenji.partner.ui.home;

import android.app.Activity;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.soltenix.wenji.partner.ui.me.BindActivity;
import com.soltenix.wenji.partner.ui.me.MeActivity;
import com.soltenix.wenji.partner.ui.message.MessageListActivity;
import com.soltenix.wenji.partner.ui.order.OrderActivity;
import com.soltenix.wenji.partner.ui.splash.LevelPricesBean;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;
import com.soltenix.wenji.partner.util.EventDialogUtils;
import com.soltenix.wenji.partner.util.FormatUtils;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.LevelCallback;
import com.soltenix.wenji.partner.util.LevelUtils;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.soltenix.wenji.partner.view.banner.BannerImageLoader;
import com.soltenix.wenji.partner.view.common_event_dialog.CommonEventDialog;
import com.soltenix.wenji.partner.view.gridview.ShowAllGridView;
import com.soltenix.wenji.partner.view.server_prompt_dialog.ServerPromptDialog;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * The layout, title bar and view setup hooks are overridden here and filled in by initTitleBar,
 * initView and configView; loadIntentData reads the launch extras into mShowBindActivity, which
 * onCreate later checks.
 */
public class HomeActivity extends BaseActivity {

    /************************************** DATA *********************************************/
    // 启动绑定界面的请求码
    private static final int REQUEST_CODE_BIND = 1000;

    // 是否显示绑定界面
    private boolean mShowBindActivity;

    // 事件Dialog
    private CommonEventDialog mEventDialog;

    // banner大图
    private ArrayList<Object> mAlBannerHomePic;

    // 标题 ..........................................................................................

    // 标题文字
    private TextView tv_title_titlebar;

    // 左边按钮
    private Button bt_left_titlebar;

    // 右边按钮
    private Button bt_right_titlebar;

    // 游戏大区 ......................................................................................

    // 游戏大区 GridView
    private ShowAllGridView gv_game_region;

    // 游戏大区 GridView 的适配器
    private HomeAdapter mGameRegionAdapter;

    // 当前选中的游戏大区 ID
    private int mCurrentRegionId = -1;

    // 当前选中的游戏大区索引
    private int mGameRegionIndex = -1;

    // 游戏大区名称
    private List<String> mAlGameRegionName = new ArrayList<>();

    // 游戏段位 ......................................................................................

    // 游戏段位 GridView
    private GridView gv_game_level;

    // 游戏段位 GridView 的适配器
    private HomeAdapter mGameLevelAdapter;

    // 当前选中的游戏段位 ID
    private int mCurrentLevelId = -1;

    // 当前选中的游戏段位索引
    private int mGameLevelIndex = -1;

    // 游戏段位名称
    private List<String> mAlGameLevelName = new ArrayList<>();

    // 游戏段位 ID
    private List<Integer> mAlGameLevelId = new ArrayList<>();

    // 游戏局数 ......................................................................................

    // 游戏局数 GridView
    private ShowAllGridView gv_game_count;

    // 游戏局数 GridView 的适配器
    private HomeAdapter mGameCountAdapter;

    // 当前选中的游戏局数
    private int mCurrentGameCount = 1;

    // 游戏局数名称
    private List<String> mAlGameCountName = new ArrayList<>();

    // Banner
    private Banner banner_home;

    // 订单信息
    private TextView tv_order_info;

    // 订单信息串
    private String mStrHomeOrderInfo;

    // 订单信息串 - 选择大区
    private String mStrHomeOrderInfoSelectRegion;

    // 订单信息串 - 选择段位
    private String mStrHomeOrderInfoSelectLevel;

    // 订单信息串 - 已选择
    private String mStrHomeOrderInfoSelected;

    // 订单信息串 - 价格
    private String mStrHomeOrderInfoPrice;

    // 订单描述
    private String mStrOrderInfoDesc;

    // 订单价格
    private String mStrOrderInfoPrice;

    // 开始游戏
    private TextView tv_begin_a_game;

    // 服务说明
    private TextView tv_server_prompt;

    // 门店
    private ImageView iv_store;

    /************************************** FUNC *********************************************/


    /**
     * 广播接收器(取消订单)
     */
    protected BroadcastReceiver mCancelOrderReceiver = new BroadcastReceiver() {
        // Each cancel-order broadcast builds a new event dialog with id 5 and overwrites
        // mEventDialog, so onDestroy can dismiss only the most recently shown dialog.
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收取消订单事件
            mEventDialog = new EventDialogUtils().showEventDialogById(HomeActivity.this, 5, null, null);
        }
    };

    /**
     * 注册取消订单广播接收器
     */
    protected void registerCancelOrderReceiver() {
        // The action is a literal string, so whoever sends the cancel broadcast must use exactly
        // the same text or this receiver never fires.
        IntentFilter filter = new IntentFilter("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_CANCEL_ORDER");
        // Registered once per onCreate and unregistered in onDestroy; the two calls are paired on
        // the same receiver field.
        registerReceiver(mCancelOrderReceiver, filter);
    }

    /**
     * The extra key "SHOW_BIND_ACTIVITY" must match the key read in loadIntentData, where a
     * missing extra falls back to false.
     */
    public static void startActivity(Activity activity, boolean showBindActivity) {
        Intent intent = new Intent(activity, HomeActivity.class);
        intent.putExtra("SHOW_BIND_ACTIVITY", showBindActivity);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The later steps use fields that super.onCreate sets up, such as mContext and the views,
        // so they must come after this call.
        super.onCreate(savedInstanceState);

        // Records an analytics event each time the activity is created, not each time it becomes
        // visible.
        MobclickAgent.onEvent(mContext, "CA_EnterHomePage");

        // 初始化百度推送
        initBaiduPush();

        // 初始化文本串
        initString();

        // 注册取消订单广播接收器
        registerCancelOrderReceiver();

        /**
         * 显示绑定界面
         */
        if (mShowBindActivity) {
            // Opens the bind screen for a result under REQUEST_CODE_BIND; onActivityResult only
            // logs the codes, so the bind result changes nothing on this screen.
            BindActivity.startActivityForResult(this, BindActivity.FROM_HOME, REQUEST_CODE_BIND);
        }

        /**
         * 显示事件Dialog
         */
        mEventDialog = new EventDialogUtils().showEventDialogById(this, 8, null, null);

        /**
         * 门店状态
         */
        requestStoreState();
    }

    @Override
    protected void onStart() {
        // onStart runs on first show and again on every return from another screen, so the order
        // and message checks below refresh each time.
        super.onStart();

        // The null check guards against the banner not having been found in initView.
        if (banner_home != null) {
            banner_home.startAutoPlay();
        }

        // 订单状态
        requestOrderState();

        // 检查是否有新消息
        requestCheckMsg();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Stops the carousel timer while the screen is hidden; onStart starts it again.
        if (banner_home != null) {
            banner_home.stopAutoPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Dismisses the last dialog shown, whether it came from onCreate or from the cancel-order
        // receiver.
        if (mEventDialog != null) {
            mEventDialog.dismiss();
        }

        if (mCancelOrderReceiver != null) {
            // Unregistering balances the registerReceiver call in registerCancelOrderReceiver and
            // stops later broadcasts from reaching a destroyed activity.
            unregisterReceiver(mCancelOrderReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only logging happens here, for the bind request and any other result; no field or view
        // is changed.
        L.s("requestCode == " + requestCode);
        L.s("resultCode == " + resultCode);
        L.s("intent == " + intent);
    }

    @Override
    public void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to false, so starting this activity without the extra never opens the bind
            // screen.
            mShowBindActivity = intent.getBooleanExtra("SHOW_BIND_ACTIVITY", false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    protected void initTitleBar() {
        // 标题文字
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        // Sets the title text from R.string.wenji_partner; the click listener that follows is
        // empty, so taps on the title do nothing.
        setTitle(tv_title_titlebar, R.string.wenji_partner);
        tv_title_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        // 左边按钮
        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_me);
        // The left and right buttons share mNoDoubleClickListener, which tells them apart by view
        // id.
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);

        // 右边按钮
        bt_right_titlebar = (Button) findViewById(R.id.bt_right_titlebar);
        // Starts with the no-message icon; requestCheckMsg swaps it when the server reports unread
        // messages.
        setRightIcon(bt_right_titlebar, R.mipmap.ic_no_msg);
        bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    @Override
    public void initView() {
        banner_home = (Banner) findViewById(R.id.banner_home);
        // The list is typed Object so it can first hold a local drawable resource id and later
        // hold image URL strings from requestBannerInfo.
        mAlBannerHomePic = new ArrayList<>();
        mAlBannerHomePic.add(R.mipmap.pic_banner_home);
        // The banner starts with the single local picture, auto-plays, and turns every 3000 ms
        // until server images replace it.
        banner_home.setBannerStyle(1)
                .setIndicatorGravity(6)
                .setImageLoader(new BannerImageLoader())
                .isAutoPlay(true)
                .setDelayTime(3000)
                .setImages(mAlBannerHomePic)
                .start();

        tv_order_info = (TextView) findViewById(R.id.tv_order_info);

        // Region and count use ShowAllGridView, while the level grid is a plain GridView.
        gv_game_region = (ShowAllGridView) findViewById(R.id.gv_game_region);

        gv_game_level = (GridView) findViewById(R.id.gv_game_level);

        gv_game_count = (ShowAllGridView) findViewById(R.id.gv_game_count);

        tv_begin_a_game = (TextView) findViewById(R.id.tv_begin_a_game);
        // Begin-game taps go through the shared no-double-click listener, where the region and
        // level checks happen.
        tv_begin_a_game.setOnClickListener(mNoDoubleClickListener);

        tv_server_prompt = (TextView) findViewById(R.id.tv_server_prompt);
        // The text and the icon below open the same service prompt dialog and log the same
        // analytics event.
        tv_server_prompt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this, "CL_Server_Prompt");
                new ServerPromptDialog(HomeActivity.this).build().show();
            }
        });
        findViewById(R.id.iv_server_prompt_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(HomeActivity.this, "CL_Server_Prompt");
                new ServerPromptDialog(HomeActivity.this).build().show();
            }
        });

        // The store icon's visibility and click action are set only once requestStoreState gets a
        // successful reply.
        iv_store = (ImageView) findViewById(R.id.iv_store);
    }

    @Override
    public void configView() {
        // 游戏大区
        mGameRegionAdapter = new HomeAdapter(this);
        // Names are copied in the SparseArray's index order, and taps map the position back with
        // keyAt, so the name shown at a position and the id stored for it always match. For
        // example, with entries {3:"A", 7:"B"}, tapping position 1 shows "B" and stores region id
        // 7.
        mAlGameRegionName.clear();
        for (int i = 0; i < App.mSaRegion.size(); i++) {
            mAlGameRegionName.add(App.mSaRegion.valueAt(i));
        }
        // Passing -1 starts with no region highlighted, matching mGameRegionIndex = -1.
        mGameRegionAdapter.setData(mAlGameRegionName, -1);
        gv_game_region.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // notifyDataSetChanged redraws the grid so the new highlight shows;
                // refreshOrderInfo then rebuilds the summary from the updated index.
                mGameRegionAdapter.setSelection(position);
                mGameRegionAdapter.notifyDataSetChanged();
                mCurrentRegionId = App.mSaRegion.keyAt(position);
                mGameRegionIndex = position;
                refreshOrderInfo();
            }
        });
        gv_game_region.setAdapter(mGameRegionAdapter);

        // 游戏段位
        if (App.mAlLevelPrices == null || App.mAlLevelPrices.size() == 0) {
            new LevelUtils().requestLevelPricesInfo(new LevelCallback() {
                @Override
                public void requestSuc() {
                    configLevel();
                }
            });
        } else {
            configLevel();
        }

        // 游戏局数
        mGameCountAdapter = new HomeAdapter(this);
        mAlGameCountName.clear();
        // Builds the labels "1" through MAX_ORDER_COUNT, so position p stands for p + 1 games.
        for (int i = 1; i <= PartnerConfig.GAME_CONSTANT.MAX_ORDER_COUNT; ++i) {
            mAlGameCountName.add(String.valueOf(i));
        }
        // Preselects position 0, which matches the starting mCurrentGameCount of 1.
        mGameCountAdapter.setData(mAlGameCountName, 0);
        gv_game_count.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGameCountAdapter.setSelection(position);
                mGameCountAdapter.notifyDataSetChanged();
                // Turns the zero-based position into a count; tapping position 2 sets 3 games.
                mCurrentGameCount = position + 1;
                refreshOrderInfo();
            }
        });
        gv_game_count.setAdapter(mGameCountAdapter);

        // 请求 Banner 信息
        requestBannerInfo();
    }

    /**
     * 配置段位 GridView
     */
    private void configLevel() {
        // 游戏段位
        mGameLevelAdapter = new HomeAdapter(this);
        mAlGameLevelName.clear();
        // Only levels with isShow == 1 are listed; names and ids are added side by side, so a grid
        // position indexes both lists.
        for (LevelPricesBean.DataBean data : App.mAlLevelPrices) {
            if (data.isShow == 1) {
                mAlGameLevelName.add(data.name);
                mAlGameLevelId.add(data.id);
            }
        }
        // Starts with no level highlighted, matching mGameLevelIndex = -1.
        mGameLevelAdapter.setData(mAlGameLevelName, -1);
        gv_game_level.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mGameLevelAdapter.setSelection(position);
                mGameLevelAdapter.notifyDataSetChanged();
                // Looks up the real level id by position, because hidden levels are skipped and
                // positions do not equal ids.
                mCurrentLevelId = mAlGameLevelId.get(position);
                mGameLevelIndex = position;
                refreshOrderInfo();
            }
        });
        gv_game_level.setAdapter(mGameLevelAdapter);
    }

    /**
     * 初始化文本串
     */
    private void initString() {
        // These resource strings are format templates that refreshOrderInfo fills; loading them in
        // onCreate before any grid tap keeps them non-null when the summary is built.
        mStrHomeOrderInfo = getString(R.string.HomeOrderInfo);
        mStrHomeOrderInfoSelectRegion = getString(R.string.HomeOrderInfoSelectRegion);
        mStrHomeOrderInfoSelectLevel = getString(R.string.HomeOrderInfoSelectLevel);
        mStrHomeOrderInfoSelected = getString(R.string.HomeOrderInfoSelected);
        mStrHomeOrderInfoPrice = getString(R.string.HomeOrderInfoPrice);

        // The description and price start empty and are filled only by refreshOrderInfo.
        mStrOrderInfoDesc = "";
        mStrOrderInfoPrice = "";
    }

    /**
     * 刷新订单信息
     */
    private void refreshOrderInfo() {
        // 描述
        if (mGameRegionIndex <= -1) {
            // The description is chosen in order: "select region" with no region, "select level"
            // with a region but no level, and the full selected text once both are chosen, which
            // overrides the earlier choices.
            mStrOrderInfoDesc = mStrHomeOrderInfoSelectRegion;
        }
        if (mGameLevelIndex <= -1) {
            if (mGameRegionIndex > -1) {
                mStrOrderInfoDesc = mStrHomeOrderInfoSelectLevel;
            }
            // With no level chosen the price part is blank, whatever the region is.
            mStrOrderInfoPrice = "";
        } else {
            // The price comes from the level id in cents and is shown in yuan; with a level chosen
            // but no region, the price shows while the description still asks for a region.
            int gameLevelPrice = App.calculateLevelPrice(mCurrentLevelId);
            mStrOrderInfoPrice = String.format(mStrHomeOrderInfoPrice, FormatUtils.Money.formatCent2YuanPriority0(gameLevelPrice));
        }
        if ((mGameRegionIndex > -1) && (mGameLevelIndex > -1)) {
            // Fills the selected template with the region name, the level name and the game count;
            // for example region "A", level "B" and 3 games fill the three placeholders in that
            // order.
            mStrOrderInfoDesc = String.format(mStrHomeOrderInfoSelected, mAlGameRegionName.get(mGameRegionIndex), mAlGameLevelName.get(mGameLevelIndex), mCurrentGameCount);
        }
        // 刷新界面
        tv_order_info.setText(String.format(mStrHomeOrderInfo, mStrOrderInfoDesc, mStrOrderInfoPrice));
    }

    /**
     * 初始化百度推送
     */
    private void initBaiduPush() {
        // Starts the push service with the api_key value read from the app's manifest metadata.
        PushManager.startWork(getApplicationContext(), 0, BaiduPushUtils.getMetaValue(this, "api_key"));
        L.s("APP_KEY == " + BaiduPushUtils.getMetaValue(this, "api_key"));
        Resources resource = this.getResources();
        String pkgName = this.getPackageName();
        // Layout and view ids are looked up by resource name at runtime, so renaming those
        // resources breaks the lookup.
        CustomPushNotificationBuilder cBuilder = new CustomPushNotificationBuilder(
                resource.getIdentifier("notification_custom_builder", "layout", pkgName),
                resource.getIdentifier("notification_icon", "id", pkgName),
                resource.getIdentifier("notification_title", "id", pkgName),
                resource.getIdentifier("notification_text", "id", pkgName));
        // Auto-cancel removes the notification when it is tapped, and the default vibration plays
        // when it arrives.
        cBuilder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
        cBuilder.setNotificationDefaults(Notification.DEFAULT_VIBRATE);
        cBuilder.setStatusbarIcon(this.getApplicationInfo().icon);
        cBuilder.setLayoutDrawable(resource.getIdentifier("simple_notification_icon", "drawable", pkgName));
        // The sound is a content URI built by appending a fixed path segment to the internal audio
        // media URI.
        cBuilder.setNotificationSound(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "6").toString());
        // Registers the custom builder with the push manager under builder id 1.
        PushManager.setNotificationBuilder(this, 1, cBuilder);
    }

    /**
     * 请求订单状态
     */
    private void requestOrderState() {
        // The try block catches only exceptions thrown while the request is built and queued;
        // network and parse failures arrive in onError instead.
        try {
            // OkHttp 请求
            OkHttpUtils.get().url(PartnerConfig.API.URL_ORDER_CHECK)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .build()
                    .execute(new GenericsCallback<OrderCheckBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onBefore(Request request, int id) {

                        }

                        @Override
                        public void onAfter(int id) {

                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network failure only logs and shows a toast, and the screen stays as
                            // it is.
                            L.e("URL_ORDER_CHECK 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x0301)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(OrderCheckBean response, int id) {
                            // 处理数据
                            if (response == null) {
                                L.e("URL_ORDER_CHECK 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x0302)");
                            } else {
                                // Success needs suc to equal exactly "200"; any other value, or
                                // null, takes the error path.
                                if (!"200".equals(response.suc)) {
                                    L.e("URL_ORDER_CHECK 接口返回的 errCode == " + response.errCode);
                                    // 请重新登录
                                    if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                        logoutApp(true);
                                    } else {
                                        ToastUtils.showToast("网络请求失败(0x0303)");
                                    }
                                } else {
                                    // A null data block is treated as no order in progress and
                                    // does nothing.
                                    if (response.data != null) {
                                        if (response.data.training == null) {
                                            L.e("URL_ORDER_CHECK 接口返回的 response.data.training == null");
                                            ToastUtils.showToast("网络请求失败(0x0304)");
                                        } else {
                                            // Node 1 opens the waiting screen and node 2 opens the
                                            // group screen, both with the order id; any other node
                                            // leaves the user on the home screen.
                                            switch (response.data.training.processNode) {
                                                // 队伍匹配中
                                                case 1:
                                                    WaitActivity.startActivity(HomeActivity.this, response.data.orderId);
                                                    break;
                                                // 已找到队伍
                                                case 2:
                                                    GroupActivity.startActivity(HomeActivity.this, response.data.orderId);
                                                    break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Only build-time exceptions reach this catch; it logs and prints the stack trace
            // without a toast.
            L.s("URL_ORDER_CHECK 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 检测是否有新消息
     */
    private void requestCheckMsg() {
        // Follows the same request, status and logout handling as requestOrderState, with its own
        // toast codes.
        try {
            // OkHttp 请求
            OkHttpUtils.get().url(PartnerConfig.API.URL_CHECK_MSG)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .build()
                    .execute(new GenericsCallback<CheckMsgBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_CHECK_MSG 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x1501)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(CheckMsgBean response, int id) {
                            // 处理数据
                            if (response == null) {
                                L.e("URL_CHECK_MSG 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x1502)");
                            } else {
                                if (!"200".equals(response.suc)) {
                                    L.e("URL_CHECK_MSG 接口返回的 errCode == " + response.errCode);
                                    // 请重新登录
                                    if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                        logoutApp(true);
                                    } else {
                                        ToastUtils.showToast("网络请求失败(0x1503)");
                                    }
                                } else {
                                    if (response.data != null) {
                                        // Only unread == 1 shows the has-message icon; any other
                                        // value resets to the no-message icon, so the icon also
                                        // clears after messages are read.
                                        if (response.data.unread == 1) {
                                            setRightIcon(bt_right_titlebar, R.mipmap.ic_has_msg);
                                        } else {
                                            setRightIcon(bt_right_titlebar, R.mipmap.ic_no_msg);
                                        }
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Logs and prints the stack trace when building the message-check request fails.
            L.s("URL_CHECK_MSG 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 请求 Banner 信息
     */
    private void requestBannerInfo() {
        // This endpoint is called with POST and no body, unlike the GET calls used for the other
        // endpoints.
        try {
            // OkHttp 请求
            OkHttpUtils.post().url(PartnerConfig.API.URL_BANNER_INFO)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addHeader("sid", SP.getString("SID"))
                    .build()
                    .execute(new GenericsCallback<BannerInfoBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            L.e("URL_BANNER_INFO 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x2301)");
                        }

                        @Override
                        public void onResponseMaybeThrowException(BannerInfoBean response, int id) {
                            // 处理数据
                            if (response == null) {
                                L.e("URL_BANNER_INFO 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x2302)");
                            } else {
                                if (!"200".equals(response.suc)) {
                                    L.e("URL_BANNER_INFO 接口返回的 errCode == " + response.errCode);
                                    // 请重新登录
                                    if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                        logoutApp(true);
                                    } else {
                                        ToastUtils.showToast("网络请求失败(0x2303)");
                                    }
                                } else {
                                    if (response.data == null) {
                                        L.e("URL_BANNER_INFO 接口返回的 response.data == null");
                                        ToastUtils.showToast("网络请求失败(0x2304)");
                                    } else {
                                        final List<BannerInfoBean.DataBean.ListBean> bannerList = response.data.list;
                                        // When the list is null or empty the local placeholder
                                        // picture stays and no click listener is set.
                                        if (bannerList != null && bannerList.size() > 0) {
                                            mAlBannerHomePic.clear();
                                            mAlBannerHomePic = new ArrayList<>();
                                            for (BannerInfoBean.DataBean.ListBean listBean : bannerList) {
                                                // Each image URL is the fixed resource prefix plus
                                                // the item's imgUrl, in server order.
                                                mAlBannerHomePic.add(PartnerConfig.OSS_RES_URL.IMAGE + listBean.imgUrl);
                                            }
                                            // The listener captures bannerList, so a click
                                            // position points to the same server item as the image
                                            // shown at that position.
                                            banner_home.update(mAlBannerHomePic);
                                            banner_home.setOnBannerListener(new OnBannerListener() {
                                                @Override
                                                public void OnBannerClick(int position) {
                                                    final BannerInfoBean.DataBean.ListBean bannerItem = bannerList.get(position);
                                                    // Only items with isSkip == 1 and a non-empty
                                                    // skipUrl open a page; other clicks are ignored.
                                                    if ((bannerItem != null) && (bannerItem.isSkip == 1) && !TextUtils.isEmpty(bannerItem.skipUrl)) {
                                                        String skipUrl = bannerItem.skipUrl;
                                                        String userID = SP.getString("ID");
                                                        // The separator depends on whether the URL already
                                                        // has a query. For example, "a/b?c=1" becomes
                                                        // "a/b?c=1&userID=<last 12 chars of
                                                        // ID>&nickname=<encoded nickname>", while "a/b" gets
                                                        // "?userID=" instead.
                                                        if (skipUrl.contains("?")) {
                                                            skipUrl = skipUrl.concat("&userID=").concat(userID.substring(userID.length() - 12) + "&nickname="+ URLEncoder.encode(SP.getString("NICK_NAME")));
                                                        } else {
                                                            skipUrl = skipUrl.concat("?userID=").concat(userID.substring(userID.length() - 12) + "&nickname="+ URLEncoder.encode(SP.getString("NICK_NAME")));
                                                        }
                                                        // Opens the built URL in BannerDetailActivity and
                                                        // records a banner-click event.
                                                        BannerDetailActivity.startActivity(HomeActivity.this, skipUrl);
                                                        MobclickAgent.onEvent(mContext, "IA_ClickHomeBanner");
                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            // Logs and prints the stack trace when building the banner request fails.
            L.s("URL_BANNER_INFO 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * 请求门店状态
     */
    private void requestStoreState() {
        // No session header is sent, and failures only log without a toast, so a missing store
        // entry stays silent.
        try {
            // OkHttp 请求
            OkHttpUtils.get().url(PartnerConfig.API.URL_STORE_STATUS)
                    .headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .build()
                    .execute(new GenericsCallback<StoreStatusBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network errors leave iv_store in its layout default state.
                            L.e("URL_STORE_STATUS 接口获取数据失败:\n" + e.toString());
                        }

                        @Override
                        public void onResponseMaybeThrowException(StoreStatusBean response, int id) {
                            if (response == null) {
                                L.e("URL_STORE_STATUS 接口返回的 response == null");
                            } else {
                                if (!"200".equals(response.suc)) {
                                    L.e("URL_STORE_STATUS 接口返回的 errCode == " + response.errCode);
                                    // 请重新登录
                                    if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                                        // The logout error code is handled like the other
                                        // requests; other error codes are only logged.
                                        logoutApp(true);
                                    }
                                } else {
                                    if (response.data != null) {
                                        // 缓存 URL
                                        SP.saveString("STORE_URL", response.data.linkUrl);
                                        // hasStore 为 1 且有链接时显示门店入口
                                        if ((response.data.hasStore == 1) && !TextUtils.isEmpty(response.data.linkUrl)) {
                                            // The click handler reads linkUrl from the captured
                                            // response, the same value checked just above.
                                            iv_store.setVisibility(View.VISIBLE);
                                            iv_store.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    BannerDetailActivity.startActivity(HomeActivity.this, response.data.linkUrl);
                                                    MobclickAgent.onEvent(HomeActivity.this, "JA_ClickStore");
                                                }
                                            });
                                        } else {
                                            // Hides the entry when hasStore is not 1 or the link
                                            // is empty.
                                            iv_store.setVisibility(View.GONE);
                                        }
                                    }
                                }
                            }
                        }
                    });
        } catch (Exception e) {
            L.s("URL_STORE_STATUS 接口获取数据失败:\n");
            // Logs and prints the stack trace when building the store-status request fails.
            e.printStackTrace();
        }
    }

    /**
     * 防止被双击监听器
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View view) {
            // One listener serves three views, which it tells apart by id: the two title-bar
            // buttons and the begin-game text.
            switch (view.getId()) {
                case R.id.bt_left_titlebar: // 个人中心
                    MeActivity.startActivity(HomeActivity.this);
                    break;
                case R.id.bt_right_titlebar: // 消息列表
                    MessageListActivity.startActivity(HomeActivity.this);
                    break;
                case R.id.tv_begin_a_game: // 开始游戏
                    // Region is checked before level, so with neither chosen only the region
                    // prompt shows; the game count needs no check because it starts at 1.
                    if (mCurrentRegionId == -1) {
                        ToastUtils.showToast("请选择您的游戏大区");
                    } else if (mCurrentLevelId == -1) {
                        ToastUtils.showToast("请选择您的游戏段位");
                    } else {
                        // Passes the fixed game id and type from config together with the chosen
                        // region id, level id and count, then logs the confirm-order event.
                        OrderActivity.startActivity(HomeActivity.this, PartnerConfig.GAME_CONSTANT.GAME_ID, mCurrentRegionId, PartnerConfig.GAME_CONSTANT.GAME_TYPE, mCurrentLevelId, mCurrentGameCount);
                        MobclickAgent.onEvent(mContext, "CB_ClickConfirmOrder");
                    }
                    break;
            }
        }
    };
}
