package com.soltenix.wenji.partner.ui.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.github.ios_dialog.widget.Share2BtnDialog;
import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.NoDoubleClickListener;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.UrlUtils;
import com.soltenix.wenji.partner.util.WXShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageDetailActivity extends BaseActivity {

    private TextView tv_title_titlebar;
    private Button bt_left_titlebar;
    private Button bt_right_titlebar;

    private WebView wv_msg_detail;
    private TextView tv_back_home;

    private WebSettings mSettings;

    private String mMsgContent;
    private String mMsgIntro;
    private String mLinkUrl;

    /**
     * A value of 0 hides the back-home text and any other value shows it; a missing extra also
     * gives 0.
     */
    private int mSkipHome = 0;

    /**
     * The extra keys used here must match the ones read back in loadIntentData, or the detail page
     * gets nulls and a 0 flag.
     */
    public static void startActivity(Activity activity, String content, String intro, String url, int skipHome) {
        Intent msgIntent = new Intent(activity, MessageDetailActivity.class);
        msgIntent.putExtra("MSG_CONTENT", content);
        msgIntent.putExtra("MSG_INTRO",intro);
        msgIntent.putExtra("LINK_URL", url);
        msgIntent.putExtra("SKIP_HOME", skipHome);
        activity.startActivity(msgIntent);
    }

    @Override
    protected void onDestroy() {
        // The WebView's children are removed before it is destroyed; after destroy() the view must
        // not be used again.
        super.onDestroy();
        if (wv_msg_detail != null) {
            wv_msg_detail.removeAllViews();
            wv_msg_detail.destroy();
        }
    }

    @Override
    public void loadIntentData() {
        Intent msgIntent = getIntent();
        mMsgContent = msgIntent.getStringExtra("MSG_CONTENT");
        mMsgIntro = msgIntent.getStringExtra("MSG_INTRO");
        mLinkUrl = msgIntent.getStringExtra("LINK_URL");
        mSkipHome = msgIntent.getIntExtra("SKIP_HOME", 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    public void initView() {
        wv_msg_detail = findViewById(R.id.wv_msg_detail);
        tv_back_home = findViewById(R.id.tv_back_home);
    }

    @Override
    public void configView() {
        // configSetting works on mSettings, so mSettings has to be assigned first. The client is
        // set before loadUrl so that navigations started from the first page already pass through
        // MsgWebViewClient.
        mSettings = wv_msg_detail.getSettings();
        configSetting();
        wv_msg_detail.setWebViewClient(new MsgWebViewClient());
        wv_msg_detail.loadUrl(mLinkUrl);
        tv_back_home.setOnClickListener(mNoDoubleClickListener);

        // The skip-home flag is read only here, once, when the view is configured.
        if (mSkipHome == 0) {
            tv_back_home.setVisibility(View.GONE);
        } else {
            tv_back_home.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initTitleBar() {
        tv_title_titlebar = findViewById(R.id.tv_title_titlebar);
        setTitle(tv_title_titlebar, getString(R.string.MessageDetail));
        bt_left_titlebar = findViewById(R.id.bt_left_titlebar);
        setLeftIcon(bt_left_titlebar, R.mipmap.ic_back);
        bt_left_titlebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bt_right_titlebar = findViewById(R.id.bt_right_titlebar);
        setRightIcon(bt_right_titlebar, R.mipmap.ic_share);
        // The share button and the back-home text share one listener that dispatches on the
        // clicked view's id.
        bt_right_titlebar.setOnClickListener(mNoDoubleClickListener);
    }

    private NoDoubleClickListener mNoDoubleClickListener = new NoDoubleClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            // Ids other than these two fall to default and do nothing.
            switch (v.getId()) {
                case R.id.bt_right_titlebar:
                    showShareDialog();
                    break;
                case R.id.tv_back_home:
                    HomeActivity.startActivity(MessageDetailActivity.this, false);
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    private void configSetting() {
        // JavaScript is needed because the SID answer is delivered by loading a javascript: URL in
        // MsgWebViewClient.
        mSettings.setJavaScriptEnabled(true);
        mSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // setUserAgentString replaces the whole default user agent, so pages see only this string.
        mSettings.setUserAgentString(";wenjiPartner;Android");
        mSettings.setSupportZoom(false);
        mSettings.setBuiltInZoomControls(false);
        mSettings.setDisplayZoomControls(false);//hide default zoom button
        mSettings.setAllowFileAccess(true);// 设置允许访问文件数据
        mSettings.setDomStorageEnabled(true);//enable html5 Storage
        mSettings.setDatabaseEnabled(true);//设置数据库
        mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mSettings.setAppCacheEnabled(true);//开启应用缓存
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap. Button 1 shares to a chat session
     * and button 2 shares to the timeline.
     */
    private void showShareDialog() {
        new Share2BtnDialog(MessageDetailActivity.this).builder()
                .setCancelable(false).setCanceledOnTouchOutside(false)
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
     * Builds a web page share message whose title is the message content, whose description is the
     * intro and whose URL is the same link the WebView loaded. The thumbnail is the app icon
     * scaled to 150 by 150 pixels.
     */
    private void share2WxFriend(boolean isToFriend) {
        WXWebpageObject webPage = new WXWebpageObject();

        WXMediaMessage msg = new WXMediaMessage(webPage);
        msg.title = mMsgContent;
        msg.description = mMsgIntro;

        webPage.webpageUrl = mLinkUrl;

        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_wenji_partner);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        // Only the scaled copy is sent, so the full-size decoded icon is recycled right after
        // scaling.
        bmp.recycle();
        msg.thumbData = WXShareUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "SID" followed by the current time in milliseconds; for example, a
        // time of 123456 gives "SID123456".
        req.transaction = buildTransaction("SID");
        req.message = msg;
        // True selects the chat-session scene and false selects the timeline scene.
        if (isToFriend) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        App.iwxapi.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // A null type gives the bare millisecond time as the id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public class MsgWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean isOverride = false;
            if (url.contains("wtx://gainSid?")) {// 页面请求 SID，通过回调方法传回页面
                String decodeUrl = UrlUtils.getDecodeUrl(url);
                L.s("decodeUrl == " + decodeUrl);
                if (!TextUtils.isEmpty(decodeUrl)) {
                    isOverride = true;
                    String callbackMethodName = getCallbackMethodNameFromUrl(url);
                    L.s("callbackMethodName == " + callbackMethodName);
                    // An empty name also comes from a bare "callback=" with nothing after it.
                    if (TextUtils.isEmpty(callbackMethodName)) {
                        L.s("callbackMethodName == null --> return");
                    } else if (!callbackMethodName.matches("[A-Za-z_$][A-Za-z0-9_$]*")) {
                        L.s("callbackMethodName invalid --> return");
                    } else if (!isLinkHost(view.getUrl())) {
                        L.s("page host differs from link host --> return");
                    } else {
                        // For the callback "onSid" this builds
                        // javascript:window.Hybrid.onSid('<stored SID>').
                        String js = "javascript:window.Hybrid." + callbackMethodName + "('" + SP.getString("SID") + "')";
                        wv_msg_detail.loadUrl(js);
                        L.s("JS == " + js);
                    }
                }
            } else {
                L.s("url == " + url);
                isOverride = super.shouldOverrideUrlLoading(view, url);
            }
            return isOverride;
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // On API 21 and later, the request form is turned into its URL string and routed to
            // the string overload, so both paths apply the same checks.
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding, so the page with the bad
            // certificate is not shown.
            handler.cancel();
        }

        private boolean isLinkHost(String pageUrl) {
            // An empty page URL or an empty link URL counts as a mismatch, and so does a page URL
            // with no host.
            if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(mLinkUrl)) {
                return false;
            }
            String pageHost = Uri.parse(pageUrl).getHost();
            String linkHost = Uri.parse(mLinkUrl).getHost();
            // The comparison ignores case, so hosts that differ only in letter case match.
            return pageHost != null && pageHost.equalsIgnoreCase(linkHost);
        }

        /**
         * Matches on the raw URL, not the decoded one. The capture runs from "callback=" up to the
         * next "&" or the end. For example, "...?callback=onSid&x=1" gives "onSid". Because the
         * leading ".*" is greedy, the last callback parameter wins when there are several. It
         * returns null when there is no match.
         */
        public String getCallbackMethodNameFromUrl(String url) {
            String callbackMethodName = null;
            try {
                Pattern pattern = Pattern.compile(".*callback=([^&]*).*");
                Matcher matcher = pattern.matcher(url);

                boolean isCallback = matcher.matches();
                if (isCallback) {
                    callbackMethodName = matcher.group(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return callbackMethodName;
        }
    }

}
