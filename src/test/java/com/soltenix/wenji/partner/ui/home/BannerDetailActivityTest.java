package com.soltenix.wenji.partner.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.net.URLEncoder;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BannerDetailActivityTest extends AppTestBase {

    /**
     * The banner's own page; requests from its host are the ones the browser bridge acts on,
     * unlike those from elsewhere.example.
     */
    private static final String PAGE = "http://api.service.example/app/wxapp/activity.html?userID=100000000001";

    private BannerDetailActivity openBanner() {
        BannerDetailActivity banner = openFrom(BannerDetailActivity.class, from -> BannerDetailActivity.startActivity(from, PAGE));
        assertEquals(PAGE, shadowOf(web(banner)).getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web(banner).getSettings().getMixedContentMode());
        return banner;
    }

    private static WebView web(BannerDetailActivity banner) {
        return banner.findViewById(R.id.wv_detail);
    }

    /** The page asks the app to load a wtx:// address, its JSON percent-encoded after &param=. */
    private static boolean bridge(BannerDetailActivity banner, String url) {
        // Returns whether the client took the address: true means the app handled it and the web
        // view does not load it.
        return shadowOf(web(banner)).getWebViewClient().shouldOverrideUrlLoading(web(banner), url);
    }

    private static String bridgeUrl(String action, String json) throws Exception {
        // URLEncoder turns & into %26 and = into %3D, so titles containing those characters check
        // that the bridge decodes param before it parses the JSON.
        return "wtx://" + action + "?callback=cb&param=" + URLEncoder.encode(json, "UTF-8");
    }

    @Test
    public void shareBridgeSharesThePageToMoments() throws Exception {
        // Requests the app sends to WeChat are collected in this list for the checks below.
        List<BaseReq> sentToWeChat = recordWeChat(false);
        BannerDetailActivity banner = openBanner();
        String invite = "http://api.service.example/app/wxapp/invite.html?from=banner&id=1";
        assertTrue(bridge(banner, bridgeUrl("showShareBtn", "{\"title\":\"上分季 & 好礼\",\"desc\":\"邀请好友=领券\","
                + "\"inviteUrl\":\"" + invite + "\",\"imgUrl\":\"\"}")));
        // Picking Moments in the share dialog is what sends the request.
        click(dialogViewWithText("微信朋友圈"));

        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("上分季 & 好礼", req.message.title);
        assertEquals("邀请好友=领券", req.message.description);
        assertEquals(invite, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // The share leaves App.mCurtShareType at 4.
        assertEquals(4, App.mCurtShareType);
    }

    @Test
    public void brokenBridgeAddressesShowNothing() {
        BannerDetailActivity banner = openBanner();
        // An escape that can't be decoded leaves the address to the web view.
        assertFalse(bridge(banner, "wtx://showShareBtn?callback=cb&param=%7B%22title%22%3A%zz"));
        // JSON cut short is taken and dropped.
        assertTrue(bridge(banner, "wtx://showShareBtn?callback=cb&param=%7B%22title%22%3A"));
        // Neither broken address may open the share dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hireBridgeOpensThePageInTheBrowser() throws Exception {
        BannerDetailActivity banner = openBanner();
        assertTrue(bridge(banner, bridgeUrl("pageShowInBrowser", "{\"url\":\"" + PartnerConfig.API.URL_HIRE_GOD + "\"}")));
        Intent browser = nextStarted(banner);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(PartnerConfig.API.URL_HIRE_GOD, browser.getDataString());

        // Without a link, or asked by a page of another host, nothing opens.
        assertTrue(bridge(banner, bridgeUrl("pageShowInBrowser", "{}")));
        // Once another host's page is loaded, the same valid request is refused.
        web(banner).loadUrl("http://elsewhere.example/page.html");
        assertTrue(bridge(banner, bridgeUrl("pageShowInBrowser", "{\"url\":\"" + PartnerConfig.API.URL_HIRE_GOD + "\"}")));
        // Neither the empty request nor the foreign-host one started anything; the first browser
        // start was already taken by nextStarted above.
        assertNull(shadowOf(banner).getNextStartedActivity());
    }

    @Test
    public void copyBridgeCopiesTheText() throws Exception {
        BannerDetailActivity banner = openBanner();
        assertTrue(bridge(banner, bridgeUrl("clickCopy", "{\"content\":\"helpdesk_wx01\"}")));
        assertEquals("helpdesk_wx01", clipboard(banner));
        // The latest toast confirms the copy.
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }
}
