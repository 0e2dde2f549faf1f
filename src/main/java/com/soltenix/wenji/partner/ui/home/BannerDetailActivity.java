package com.soltenix.wenji.partner.ui.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.github.ios_dialog.widget.Share2BtnDialog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.soltenix.wenji.partner.util.UrlUtils;
import com.soltenix.wenji.partner.util.WXShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.umeng.analytics.MobclickAgent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 功能： Banner 详情
 */
public class BannerDetailActivity extends BaseActivity {

    /**
     * Intent extra key, written by startActivity and read by loadIntentData.
     */
    private final static String BANNER_URL = "BANNER_URL";

    private TextView tv_title_titlebar;
    private Button bt_left_titlebar;
    private Button bt_right_titlebar;

    private String mBannerUrl;

    private WebView wv_detail;
    private WebSettings mSettings;
    private ClipboardManager mClipboardManager;

    /**
     * Set from the page's showShareBtn JSON and read by share2WxFriend when a dialog button is
     * pressed. They stay empty strings until the first share request.
     */
    private String mWxShareDesc = "";
    private String mWxShareTitle = "";
    private String mWxShareUrl = "";
    private String mWxShareImg = "";

    // Webview 和 JS 交互
    private Gson mGson = new Gson();

    /**
     * A null or empty link leaves the WebView with no first page, because configView skips loadUrl
     * in that case.
     */
    public static void startActivity(Activity activity, String linkUrl) {
        Intent intent = new Intent(activity, BannerDetailActivity.class);
        intent.putExtra(BANNER_URL, linkUrl);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Remote WebView debugging is switched on only for debuggable builds, and only on KitKat
        // and up, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if ((0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE))) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the screen closing before initView found the WebView. Child views
        // are removed before destroy.
        if (wv_detail != null) {
            wv_detail.removeAllViews();
            wv_detail.destroy();
        }
    }

    @Override
    public void loadIntentData() {
        mBannerUrl = getIntent().getStringExtra(BANNER_URL);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_banner_detail;
    }

    @Override
    public void initView() {
        wv_detail = findViewById(R.id.wv_detail);
    }

    @Override
    public void configView() {
        // Needs wv_detail from initView and mBannerUrl from loadIntentData. Settings and both
        // clients are installed before the first loadUrl, so the first page already goes through
        // them.
        mSettings = wv_detail.getSettings();
        configSetting();
        wv_detail.setWebViewClient(new WenjiWebViewClient());
        wv_detail.setWebChromeClient(new WenjiWebChromeClient());
        if (!TextUtils.isEmpty(mBannerUrl)) {
            wv_detail.loadUrl(mBannerUrl);
        }
        wv_detail.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is consumed, and only while the WebView has history.
                // Returning false lets the activity handle Back, which closes it.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_BACK)
                        && wv_detail.canGoBack()) {
                    wv_detail.goBack();// 返回上一页面
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, R.string.wenji_partner);
        bt_left_titlebar = findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follows the same rule as the hardware Back key: step back through page history
                // first, and finish only at the first page.
                if (wv_detail.canGoBack()) {
                    wv_detail.goBack();// 返回上一页面
                } else {
                    finish();
                }
            }
        });
    }

    // 防多次点击监听
    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void configSetting() {
        mSettings.setJavaScriptEnabled(true);// 支持js交互
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Replaces the whole default user agent, so pages see only this string and can tell they
        // run inside this app.
        mSettings.setUserAgentString(";wenjiPartner;Android");
        mSettings.setSupportZoom(false);// 设置不支持缩放
        mSettings.setBuiltInZoomControls(false);// 隐藏缩放控件
        mSettings.setDisplayZoomControls(false);
        mSettings.setAllowFileAccess(true); // 允许访问文件
        mSettings.setDomStorageEnabled(true);
        mSettings.setDatabaseEnabled(true);
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mSettings.setAppCacheEnabled(true);// 设置允许缓存

        /** 混合的HTTP与HTTPS内容加载模式 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and up, an HTTPS page may not load HTTP subresources.
            int mode = WebSettings.MIXED_CONTENT_NEVER_ALLOW;
            mSettings.setMixedContentMode(mode);
        }
    }

    private class WenjiWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load instead of proceeding.
            handler.cancel();
        }

        /**
         * Returning true means the app handled the URL and the WebView must not load it; returning
         * false lets the WebView load it normally. Branches are picked by contains tests in this
         * order, so a URL holding two markers goes to the first match.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            /**
             * 点击后弹出分享按钮
             */
            if (url.contains("wtx://showShareBtn?")) {
                String decodeUrl = UrlUtils.getDecodeUrl(url);
                L.s("decodeUrl == " + decodeUrl);
                if (TextUtils.isEmpty(decodeUrl)) {
                    return false;
                }
                String strWxShareBean = decodeUrl.substring(decodeUrl.indexOf("&param=") + "&param=".length());
                L.s("strWxShareBean == " + strWxShareBean);
                // Malformed JSON is caught and leaves the bean null, so no dialog is shown, but
                // the URL is still consumed.
                WxShareBean wxShareBean = null;
                try {
                    wxShareBean = mGson.fromJson(strWxShareBean, WxShareBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                if (wxShareBean != null) {
                    mWxShareDesc = wxShareBean.desc;
                    mWxShareTitle = wxShareBean.title;
                    mWxShareUrl = wxShareBean.inviteUrl;
                    mWxShareImg = wxShareBean.imgUrl;
                    // The fields are stored before the dialog opens because the share buttons read
                    // them later, not from this bean.
                    showShareDialog();
                }
                return true;
            }

            /**
             * 在系统浏览器中打开页面
             */
            else if (url.contains("wtx://pageShowInBrowser?")) {
                String decodeUrl = UrlUtils.getDecodeUrl(url);
                L.s("decodeUrl == " + decodeUrl);
                if (TextUtils.isEmpty(decodeUrl)) {
                    return false;
                }
                // Unlike the share and copy branches, this branch and gainSid act only when the
                // current page's host matches the banner link's host. Otherwise the URL is
                // swallowed with no action.
                if (!isFromBannerHost(view.getUrl())) {
                    L.s("pageShowInBrowser from other host --> return");
                    return true;
                }
                String strHireGodBean = decodeUrl.substring(decodeUrl.indexOf("&param=") + "&param=".length());
                L.s("strHireGodBean == " + strHireGodBean);
                HireGodBean hireGodBean = null;
                try {
                    hireGodBean = mGson.fromJson(strHireGodBean, HireGodBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // A view intent hands the URL to another app. When no app can handle it, the
                // exception is caught and nothing happens.
                if (hireGodBean != null && !TextUtils.isEmpty(hireGodBean.url)) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(hireGodBean.url);
                    intent.setData(content_url);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            /**
             * 获取 SID 并调用 JS 回调函数
             */
            else if (url.contains("wtx://gainSid?")) {
                String decodeUrl = UrlUtils.getDecodeUrl(url);
                L.s("decodeUrl == " + decodeUrl);
                if (TextUtils.isEmpty(decodeUrl)) {
                    return false;
                }
                if (!isFromBannerHost(view.getUrl())) {
                    L.s("gainSid from other host --> return");
                    return true;
                }
                // The callback name is read from the raw URL, not the decoded one.
                String callbackMethodName = getCallbackMethodNameFromUrl(url);
                L.s("callbackMethodName == " + callbackMethodName);
                if (TextUtils.isEmpty(callbackMethodName)) {
                    L.s("callbackMethodName == null --> return");
                    return true;
                }
                // The name must look like a JavaScript identifier because it is pasted directly
                // into the javascript: URL below. For example, "onSid" and "_cb$1" pass, while
                // "a('x')" fails.
                if (!callbackMethodName.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                    L.s("callbackMethodName invalid --> return");
                    return true;
                }
                // Runs window.Hybrid.<name>('<SID>') in the page, with the SID read from SP. The
                // log line that follows masks the value.
                wv_detail.loadUrl("javascript:window.Hybrid." + callbackMethodName
                                + "('" + SP.getString("SID") + "')");
                L.s("JS == javascript:window.Hybrid." + callbackMethodName + "('***')");
                return true;
            }

            /**
             *  点击复制
             */
            else if (url.contains("wtx://clickCopy?")) {
                String decodeUrl = UrlUtils.getDecodeUrl(url);
                L.s("decodeUrl == " + decodeUrl);
                if (TextUtils.isEmpty(decodeUrl)) {
                    return false;
                }
                String strClickCopyBean = decodeUrl.substring(decodeUrl.indexOf("&param=") + "&param=".length());
                L.s("strClickCopyBean == " + strClickCopyBean);
                ClickCopyBean clickCopyBean = null;
                try {
                    clickCopyBean = mGson.fromJson(strClickCopyBean, ClickCopyBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }

                if (clickCopyBean != null) {
                    // The copied text gets no label. A parse failure skips both the copy and the
                    // toast.
                    mClipboardManager.setPrimaryClip(ClipData.newPlainText(null, clickCopyBean.content));
                    ToastUtils.showToast("复制成功");
                }
                return true;
            } else {
                L.s("url == " + url);
                // Ordinary links get the default WebViewClient behaviour.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Lollipop and up call this overload. Forwarding the request's URL keeps one set of
            // rules for both API levels.
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
    }

    private class WenjiWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // An empty page title falls back to the app name string, so the bar is never blank.
            if(TextUtils.isEmpty(title)){
                setTitle(tv_title_titlebar, R.string.wenji_partner);
            } else {
                setTitle(tv_title_titlebar, title);
            }
        }
    }

    /**
     * 功能：分享内容到微信好友或微信朋友圈
     *
     * @param isToFriend true:分享到微信好友 false:分享到微信朋友圈
     */
    private void share2WxFriend(boolean isToFriend) {
        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.description = mWxShareDesc;
        msg.title = mWxShareTitle;
        webpage.webpageUrl = mWxShareUrl;
        // Without an image URL, the thumbnail is the app icon scaled to 150 by 150, and the
        // full-size source bitmap is recycled once the scaled one exists. With an image URL, the
        // bytes come from WXShareUtils.getHtmlByteArray given that URL.
        if (TextUtils.isEmpty(mWxShareImg)) {
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_wenji_partner);
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
            bmp.recycle();
            msg.thumbData = WXShareUtils.bmpToByteArray(thumbBmp, true);
        } else {
            msg.thumbData = WXShareUtils.getHtmlByteArray(mWxShareImg);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "SID" followed by the current time in milliseconds.
        req.transaction = buildTransaction("SID");
        req.message = msg;
        // true sends to a single chat (WXSceneSession); false posts to the timeline
        // (WXSceneTimeline).
        if (isToFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        App.iwxapi.sendReq(req);
        // Sets the shared share-type value on App to 4 right after the request is sent.
        App.mCurtShareType = 4;
        MobclickAgent.onEvent(mContext, "IB_ClickBannerDetailShare");
    }

    /**
     * 功能：判断页面地址是否与 Banner 地址同一主机
     */
    private boolean isFromBannerHost(String pageUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(mBannerUrl)) {
            return false;
        }
        String bannerHost = Uri.parse(mBannerUrl).getHost();
        String pageHost = Uri.parse(pageUrl).getHost();
        return bannerHost != null && bannerHost.equalsIgnoreCase(pageHost);
    }

    // 微信分享用
    private String buildTransaction(final String type) {
        // A null type yields only the millisecond digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 功能：显示分享的 弹出框
     */
    private void showShareDialog() {
        // Back presses and outside touches do not dismiss the dialog. Button 1 shares to a friend
        // and button 2 to the timeline.
        new Share2BtnDialog(this).builder()
                .setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .setBtn1(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share2WxFriend(true);
                    }
                })
                .setBtn2(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share2WxFriend(false);
                    }
                })
                .show();
    }

    /**
     * 功能：获取JS 中function 的 name
     *
     * @param url
     * @return url 中 callback 参数的值，没有则返回 null
     */
    public String getCallbackMethodNameFromUrl(String url) {
        String callbackMethodName;
        try {
            Pattern pattern = Pattern.compile(".*callback=([^&]*).*");
            Matcher matcher = pattern.matcher(url);
            boolean hasMatch = matcher.matches();
            if (hasMatch) {
                callbackMethodName = matcher.group(1);
            } else {
                callbackMethodName = null;
            }
        } catch (Exception e) {
            callbackMethodName = null;
            e.printStackTrace();
        }
        return callbackMethodName;
    }
}
