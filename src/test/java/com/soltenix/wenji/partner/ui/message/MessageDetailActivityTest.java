/*
 * Checks the message detail screen: it loads the given link in its web view, hides the back-home
 * button when skipHome is 0, and shares title, intro and link to a WeChat friend from the
 * title-bar menu. It also checks that the gainSid scheme is answered only while the linked page is
 * loaded. With skipHome 1, back-home starts HomeActivity without the bind screen.
 */
package com.soltenix.wenji.partner.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.util.SP;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MessageDetailActivityTest extends AppTestBase {

    /**
     * Every open gets this link, and both the web view and the share request must carry it
     * unchanged.
     */
    private static final String LINK = "http://api.service.example/app/wxapp/activity.html?userID=100000000001&nickname=x";

    private MessageDetailActivity openDetail(int skipHome) {
        return openFrom(MessageDetailActivity.class, from -> MessageDetailActivity.startActivity(from, "周末活动", "活动简介", LINK, skipHome));
    }

    @Test
    public void showsTheLinkAndSharesItToAWeChatFriend() {
        List<BaseReq> sentToWeChat = recordWeChat(false);
        MessageDetailActivity detail = openDetail(0);
        assertEquals(LINK, shadowOf((WebView) detail.findViewById(R.id.wv_msg_detail)).getLastLoadedUrl());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_back_home).getVisibility());

        click(detail.findViewById(R.id.bt_right_titlebar));
        assertEquals(Arrays.asList("微信好友", "微信朋友圈", "取消"), dialogTexts());
        click(dialogViewWithText("微信好友"));
        // Picking an option closes the share dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SendMessageToWX.Req req = (SendMessageToWX.Req) sentToWeChat.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("周末活动", req.message.title);
        assertEquals("活动简介", req.message.description);
        assertEquals(LINK, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void gainSidBridgeAnswersOnlyTheLinkedPage() {
        login();
        MessageDetailActivity detail = openDetail(0);
        WebView web = detail.findViewById(R.id.wv_msg_detail);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // A refused request stays in the app: the page is kept and gets no session.
        assertTrue(client.shouldOverrideUrlLoading(web, "wtx://gainSid?callback=alert(1)"));
        // A plain function name is answered by loading a javascript: URL that calls window.Hybrid
        // with that name and the saved session id.
        assertTrue(client.shouldOverrideUrlLoading(web, "wtx://gainSid?callback=onSid"));
        assertEquals("javascript:window.Hybrid.onSid('" + SP.getString("SID") + "')", shadowOf(web).getLastLoadedUrl());

        // Once the web view has moved to another page, the same request still returns true but
        // loads nothing, so the last URL stays that page.
        web.loadUrl("http://other.example/page.html");
        assertTrue(client.shouldOverrideUrlLoading(web, "wtx://gainSid?callback=onSid"));
        assertEquals("http://other.example/page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backHomeOpensHome() {
        MessageDetailActivity detail = openDetail(1);
        click(detail.findViewById(R.id.tv_back_home));
        Intent home = nextStarted(detail);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // True as the default makes the check fail unless the extra is present and false.
        assertFalse(home.getBooleanExtra("SHOW_BIND_ACTIVITY", true));
    }
}
