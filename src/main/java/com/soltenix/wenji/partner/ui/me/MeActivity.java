/*
 * Builds the user's profile screen with an avatar, nickname, stats, coupon count, phone-binding
 * state and a share entry, and routes taps to other screens, to WeChat sharing or to logout. One
 * shared NoDoubleClickListener dispatches most taps by view id. Each onResume runs
 * requestUserInfo, whose response fills the stats, decides whether the bind row is clickable, and
 * picks what the share row does. The share row either opens a server-given page or shows a dialog
 * that posts the title, description and URL held in the three mWxShare fields to WeChat. onCreate
 * fills those fields with defaults, and a later server response may replace them.
 */
package com.soltenix.wenji.partner.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.ios_dialog.widget.AlertDialog;
import com.github.ios_dialog.widget.Share2BtnDialog;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.home.BannerDetailActivity;
import com.soltenix.wenji.partner.ui.login.AboutActivity;
import com.soltenix.wenji.partner.ui.order.CouponActivity;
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

import java.net.URLEncoder;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.Call;

public class MeActivity extends BaseActivity {

    /**
     * 绑定手机号的请求
     */
    private static final int REQUEST_CODE_BIND = 1001;
    /**
     * Views are looked up in initView and initTitleBar, and those methods must run before onPause
     * or requestUserInfo touch them.
     */
    private Button bt_left_titlebar, bt_right_titlebar;
    private ImageView iv_avatar;
    private CommonEventDialog mEventDialog;
    private TextView tv_title_titlebar, tv_nickname, tv_match_count, tv_victory_rate, tv_coupon_count,
            tv_share, tv_bind_cellphone;
    private LinearLayout ll_bind_cellphone, ll_share,ll_store;

    /**
     * Hold the WeChat share text and link that share2WxFriend reads at send time. They start
     * empty, get defaults in configWxShareString, and are replaced when a user-info response
     * carries a shareView and isSkip is not 1.
     */
    private String mWxShareDesc = "";
    private String mWxShareTitle = "";
    private String mWxShareUrl = "";

    /**
     * 无需担心连续快速点击产生多次响应
     */
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Dispatch is by view id, so any view given this listener must have one of the ids
            // below; other ids fall to default and do nothing.
            switch (v.getId()) {
                case R.id.bt_left_titlebar:
                    finish();
                    break;

                // 退出登录
                case R.id.bt_right_titlebar:
                    // The click event is recorded when the dialog opens, before the user confirms;
                    // the confirm tap records its own event.
                    showLogoutDialog();
                    MobclickAgent.onEvent(MeActivity.this, "AC_ClickLogout");
                    break;

                case R.id.ll_bind_cellphone:
                    // The result comes back to onActivityResult, but the bind state shown here is
                    // refreshed in onResume, which runs again when this screen returns to the
                    // front.
                    BindActivity.startActivityForResult(MeActivity.this, BindActivity.FROM_ME, REQUEST_CODE_BIND);
                    MobclickAgent.onEvent(mContext, "HA_BindCellphone");
                    break;

                case R.id.ll_my_order:
                    MyOrderActivity.startActivity(MeActivity.this);
                    MobclickAgent.onEvent(mContext, "DB_EnterOrderListPage");
                    break;

                case R.id.ll_my_coupon:
                    CouponActivity.startActivity(MeActivity.this, CouponActivity.FROM_ME);
                    MobclickAgent.onEvent(mContext, "FB_ClickCouponList");
                    break;

                // This case only runs while ll_share holds this listener; requestUserInfo may swap
                // in a listener that opens a page instead.
                case R.id.ll_share:
                    //点击分享按钮，选择分享到微信好友或朋友圈
                    showShareDialog();
                    break;

                case R.id.ll_hire:
                    BannerDetailActivity.startActivity(MeActivity.this, PartnerConfig.API.URL_HIRE_GOD);
                    break;

                case R.id.ll_faq:
                    BannerDetailActivity.startActivity(MeActivity.this, PartnerConfig.API.URL_FAQ);
                    MobclickAgent.onEvent(MeActivity.this, "FE_ClickFAQ");
                    break;

                case R.id.ll_about_us:
                    AboutActivity.startActivity(MeActivity.this);
                    MobclickAgent.onEvent(MeActivity.this, "FA_ClickAboutMe");
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * 显示退出登录
     */
    private void showLogoutDialog() {
        // The cancel button is given a listener that does nothing itself; only the confirm button
        // calls logoutApp, with false, while an expired session found by requestUserInfo calls it
        // with true.
        new AlertDialog(this).builder().setCancelable(true).setTitle("退出登录")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 退出登录
                logoutApp(false);
                MobclickAgent.onEvent(MeActivity.this, "AD_ClickConfirmLogout");
            }
        }).show();
    }

    /**
     * Launches this screen from any Activity, with no extras, so loadIntentData has nothing to
     * read.
     */
    public static void startActivity(Activity activity) {
        Intent i = new Intent(activity, MeActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobclickAgent.onEvent(this, "DA_EnterMePage");
        // Defaults are set here once, so a share tap before the user-info response arrives still
        // has a title, description and URL.
        configWxShareString();
    }

    @Override
    public void onResume() {
        // The profile is fetched again on every return to the foreground, so changes made on other
        // screens, such as binding a phone, show up without extra wiring.
        super.onResume();
        // 更新显示
        requestUserInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The bind row stays inert from here until requestUserInfo's response attaches a listener
        // again, so it cannot be tapped while its state is stale.
        ll_bind_cellphone.setOnClickListener(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog field is null unless it was assigned, so the check keeps onDestroy from
        // failing when no dialog was created.
        if (mEventDialog != null) {
            mEventDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only logs the result; the bind flow's outcome is picked up by the onResume refresh
        // instead.
        L.s("requestCode == " + requestCode);
        L.s("resultCode == " + resultCode);
        L.s("intent == " + intent);
    }

    @Override
    public void loadIntentData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_me;
    }

    @Override
    public void initView() {
        iv_avatar = (ImageView) findViewById(R.id.iv_avatar);

        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        // The avatar URL is the AVATAR prefix plus the stored HEAD_IMG value, cropped to a circle,
        // and the anonymous icon is shown while loading and on failure.
        Glide.with(this)
                .load(PartnerConfig.OSS_RES_URL.AVATAR + SP.getString("HEAD_IMG"))
                .bitmapTransform(new CropCircleTransformation(Glide.get(this).getBitmapPool()))
                .placeholder(R.mipmap.ic_avator_anonymous)
                .error(R.mipmap.ic_avator_anonymous)
                .into(iv_avatar);
        // The nickname comes only from stored preferences and is not updated by requestUserInfo.
        tv_nickname.setText(SP.getString("NICK_NAME"));

        tv_match_count = (TextView) findViewById(R.id.tv_match_count);
        tv_victory_rate = (TextView) findViewById(R.id.tv_victory_rate);

        findViewById(R.id.ll_my_order).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.ll_my_coupon).setOnClickListener(mNoDoubleClickListener);

        ll_bind_cellphone = (LinearLayout) findViewById(R.id.ll_bind_cellphone);
        ll_store = (LinearLayout)findViewById(R.id.ll_store);
        // This row has its own listener, so double taps are not filtered here; STORE_URL is read
        // when tapped, not when the view is built.
        ll_store.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BannerDetailActivity.startActivity(MeActivity.this,SP.getString("STORE_URL"));
            }
        });

        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        // This is the starting share behaviour; requestUserInfo may replace it with a page-opening
        // listener or set it again.
        ll_share.setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.ll_hire).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.ll_faq).setOnClickListener(mNoDoubleClickListener);
        findViewById(R.id.ll_about_us).setOnClickListener(mNoDoubleClickListener);

        tv_coupon_count = (TextView) findViewById(R.id.tv_coupon_count);
        tv_bind_cellphone = (TextView) findViewById(R.id.tv_bind_cellphone);
        tv_share = (TextView) findViewById(R.id.tv_share);
    }

    @Override
    public void configView() {
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = (TextView) findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.Me));
        bt_left_titlebar = (Button) findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        // Both title-bar buttons share the id-based listener: left closes the screen and right
        // asks to log out.
        bt_left_titlebar.setOnClickListener(mNoDoubleClickListener);
        bt_right_titlebar = (Button) findViewById(R.id.bt_right_titlebar);
        bt_right_titlebar.setText(R.string.Logout);
        bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    /**
     * 显示分享
     */
    private void showShareDialog() {
        MobclickAgent.onEvent(mContext, "FC_ClickShareToWxFriend");
        // Neither the back key nor a tap outside closes this dialog, so it closes only through its
        // own buttons.
        new Share2BtnDialog(this).builder().setCancelable(false)
                .setCanceledOnTouchOutside(false).setBtn1(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 微信好友
                        share2WxFriend(true);
                    }
                }).setBtn2(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 微信朋友圈
                        share2WxFriend(false);
                    }
                }).show();
    }

    private void configWxShareString() {
        // Fallback share text and URL, used until a server shareView replaces them.
        mWxShareDesc = "专业教学，包赢包陪";
        mWxShareTitle = "王者代练，正规公司运营，职业王者服务";
        mWxShareUrl = "https://server.partner.example/app/wxapp/playIndex.html";
    }

    /**
     * 分享到微信好友或朋友圈
     */
    private void share2WxFriend(boolean isToFriend) {
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = mWxShareDesc;
        msg.title = mWxShareTitle;
        webpage.webpageUrl = mWxShareUrl;

        // The full launcher image is decoded, then scaled to 150 by 150 with filtering into a
        // separate bitmap.
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_wenji_partner);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        // The source bitmap is released right after scaling, since only the scaled copy goes into
        // thumbData.
        bmp.recycle();
        msg.thumbData = WXShareUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("SID"); // transaction字段用于唯一标识一个请求
        req.message = msg;
        // true sends to a single chat (WXSceneSession) and false posts to the timeline
        // (WXSceneTimeline).
        if (isToFriend) {
            // 微信好友
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            // 微信朋友圈
            req.scene = SendMessageToWX.Req.WXSceneTimeline; // 朋友圈
        }

        App.iwxapi.sendReq(req);
        // Records which target was used, 1 for a chat and 2 for the timeline, in shared app state
        // after the request is sent.
        App.mCurtShareType = isToFriend ? 1 : 2;
    }

    private String buildTransaction(final String type) {
        // Prefixes the current time in milliseconds with the type, so "SID" at time 12345 gives
        // "SID12345"; a null type gives just "12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        try {
            // GET request with the common headers plus the stored SID as the sid header; the body
            // is parsed into UserInfoBean by the generic JSON callback.
            OkHttpUtils.get().url(PartnerConfig.API.URL_USER_INFO).headers(PartnerConfig.HEADER.COMMON_HEADER).addHeader("sid", SP.getString("SID")).build().execute(new GenericsCallback<UserInfoBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_USER_INFO 接口获取数据失败:\n" + e.toString());
                    // Each failure path shows a distinct hex code: 0x1301 for transport errors,
                    // 0x1302 for no body, 0x1303 for a non-200 result, 0x1304 for missing data.
                    ToastUtils.showToast("网络请求失败(0x1301)");
                }

                @Override
                public void onResponseMaybeThrowException(final UserInfoBean response, int id) {
                    // Checks run in order: body present, then suc equal to the string "200", then
                    // data present; only when all pass is the screen updated.
                    if (response == null) {
                        L.e("URL_USER_INFO 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x1302)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_USER_INFO 接口返回的 errCode == " + response.errCode);
                        // The session-expired code is matched ignoring case and leads to
                        // logoutApp(true) instead of a toast.
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            // 登录失效，退出程序
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x1303)");
                        }
                    } else if (response.data == null) {
                        L.e("URL_USER_INFO 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x1304)");
                    } else {
                        // 显示用户信息
                        tv_match_count.setText(String.valueOf(response.data.totalGameNumber));
                        // successRate is put into the Percent_N format string as given, with no
                        // scaling here.
                        tv_victory_rate.setText(String.format(getString(R.string.Percent_N), response.data.successRate));
                        // The row counts as bound only when isBindPhone is 1 and phone is
                        // non-empty; then it shows the number and takes no taps, otherwise it
                        // shows the unbound text and opens the bind screen on tap.
                        if (response.data.isBindPhone != 1) {
                            ll_bind_cellphone.setOnClickListener(mNoDoubleClickListener);
                            tv_bind_cellphone.setText(R.string.UnbindCellphone);
                        } else if (TextUtils.isEmpty(response.data.phone)) {
                            ll_bind_cellphone.setOnClickListener(mNoDoubleClickListener);
                            tv_bind_cellphone.setText(R.string.UnbindCellphone);
                        } else {
                            ll_bind_cellphone.setOnClickListener(null);
                            tv_bind_cellphone.setText(response.data.phone);
                        }
                        // The phone and bind flag are saved on every successful response,
                        // whichever branch above was taken.
                        SP.saveString("PHONE", response.data.phone);
                        SP.saveInt("IS_BIND_PHONE", response.data.isBindPhone);
                        tv_coupon_count.setText(String.format(getString(R.string.CouponCountCanUse_N), response.data.usableCouponNum));

                        // A null or empty desc clears the share caption.
                        tv_share.setText(TextUtils.isEmpty(response.data.desc) ? "" : response.data.desc);
                        // There are three cases. With isSkip 1 and a skipUrl, the row opens a
                        // page. With isSkip other than 1 and a shareView, the share text is
                        // replaced and the dialog is used. Otherwise, such as isSkip 1 with an
                        // empty skipUrl, ll_share keeps whatever listener it already had.
                        if (response.data.isSkip == 1 && !TextUtils.isEmpty(response.data.skipUrl)) {
                            ll_share.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // skipUrl, ID and NICK_NAME are read when the row is tapped,
                                    // not when the response arrives.
                                    String skipUrl = response.data.skipUrl;
                                    String userID = SP.getString("ID");

                                    // The query separator depends on whether the URL already has
                                    // one. "page?x=1" becomes "page?x=1&userID=…&nickname=…" and
                                    // "page" becomes "page?userID=…". userID is the last 12
                                    // characters of the stored ID, so the ID needs at least 12
                                    // characters, and the nickname is URL-encoded.
                                    if (skipUrl.contains("?")) {
                                        skipUrl = skipUrl.concat("&userID=")
                                                .concat(userID.substring(userID.length()-12)
                                                +"&nickname="+ URLEncoder.encode(SP.getString("NICK_NAME")));
                                    } else {
                                        skipUrl = skipUrl.concat("?userID=")
                                                .concat(userID.substring(userID.length()-12)
                                                +"&nickname="+URLEncoder.encode(SP.getString("NICK_NAME")));
                                    }
                                    BannerDetailActivity.startActivity(MeActivity.this, skipUrl);
                                }
                            });
                        } else if (response.data.isSkip != 1 && response.data.shareView != null) {
                            // Each null shareView field becomes an empty string, so share2WxFriend
                            // never gets null text.
                            mWxShareDesc = response.data.shareView.desc == null ? "" : response.data.shareView.desc;
                            mWxShareTitle = response.data.shareView.title == null ? "" : response.data.shareView.title;
                            mWxShareUrl = response.data.shareView.webpageUrl == null ? "" : response.data.shareView.webpageUrl;

                            // The id-based listener is set again here because an earlier response
                            // may have replaced it with the page-opening listener.
                            ll_share.setOnClickListener(mNoDoubleClickListener);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is built and dispatched; failures inside
            // the callback go through the branches above.
            L.e("URL_USER_INFO 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    private void requestCouponCount() {
        try {
            OkHttpUtils.get().url(PartnerConfig.API.URL_COUPON_COUNT).headers(PartnerConfig.HEADER.COMMON_HEADER).addHeader("sid", SP.getString("SID")).build().execute(new GenericsCallback<CouponCountBean>(new JsonGenericsSerializator()) {
                @Override
                public void onError(Call call, Exception e, int id) {
                    L.e("URL_COUPON_COUNT 接口获取数据失败:\n" + e.toString());
                    ToastUtils.showToast("网络请求失败(0x1701)");
                }

                @Override
                public void onResponseMaybeThrowException(final CouponCountBean response, int id) {
                    if (response == null) {
                        L.e("URL_COUPON_COUNT 接口返回的 response == null");
                        ToastUtils.showToast("网络请求失败(0x1702)");
                    } else if (!"200".equals(response.suc)) {
                        L.e("URL_COUPON_COUNT 接口返回的 errCode == " + response.errCode);
                        if ("WA_ERROR_CODE_100002".equalsIgnoreCase(response.errCode)) {
                            // 登录失效，退出程序
                            logoutApp(true);
                        } else {
                            ToastUtils.showToast("网络请求失败(0x1703)");
                        }
                    } else if (response.data == null) {
                        L.e("URL_COUPON_COUNT 接口返回的 response.data == null");
                        ToastUtils.showToast("网络请求失败(0x1704)");
                    } else {
                        // 显示优惠券数量
                        tv_coupon_count.setText(String.format(getString(R.string.CouponCountCanUse_N), response.data.num));
                    }
                }
            });
        } catch (Exception e) {
            L.e("URL_COUPON_COUNT 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

}
