/*
 * Tests how WXEntryActivity handles WeChat's answers. A login code is exchanged at the server's
 * /appwechat/login, leading to home with or without the bind prompt, or back to login on failure.
 * A share result gives a toast and an analytics event picked by App.mCurtShareType.
 * MobclickAgent.onEvent is shadowed to record event ids in a static list that each share test
 * clears itself.
 */
package com.soltenix.wenji.partner.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.util.SP;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The shadow applies to every test in the class, so no analytics call made here reaches the real
 * agent.
 */
@Config(shadows = WXEntryActivityTest.RecordedEvents.class)
public class WXEntryActivityTest extends AppTestBase {

    /** Keeps the analytics events the app reports. */
    @Implements(MobclickAgent.class)
    public static class RecordedEvents {
        /**
         * Static, so it outlives a single test; share tests clear it before their answer.
         */
        static final List<String> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventId) {
            events.add(eventId);
        }
    }

    /** WeChat hands the app the login code; returns the screen the app opens next. */
    private static Intent answerLogin(String code) {
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        entry.onResp(resp);
        // The next screen is read before the finishing check because the activity both starts it
        // and closes itself.
        Intent next = nextStarted(entry);
        assertTrue(entry.isFinishing());
        return next;
    }

    private static WXEntryActivity answerShare(int errCode) {
        WXEntryActivity entry = open(WXEntryActivity.class);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        entry.onResp(resp);
        return entry;
    }

    @Test
    public void newUserIsSavedAndHomeOpensWithBind() {
        Intent home = answerLogin("wx-entry-new");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // A new user has an empty phone, so the server answers isBindPhone 0 and home is asked to
        // show the bind screen.
        assertTrue(home.getBooleanExtra("SHOW_BIND_ACTIVITY", false));
        String userId = server.userIdForCode("wx-entry-new");
        // Both the user id and the session are saved; the server maps the saved sid back to the
        // same user.
        assertEquals(userId, SP.getString("ID"));
        assertEquals(userId, server.userIdForSid(SP.getString("SID")));
        // The login request must ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", server.lastRequest("/appwechat/login").params().get("scope"));
    }

    @Test
    public void userWithPhoneGoesHomeWithoutBind() {
        String userId = login();
        // Setting the phone on the server's user object makes the next login answer isBindPhone 1.
        server.user(userId).phone = "13800138000";   // as after a bind
        Intent home = answerLogin(server.user(userId).code);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The default is true, so passing needs the extra to be present and set to false.
        assertFalse(home.getBooleanExtra("SHOW_BIND_ACTIVITY", true));
    }

    @Test
    public void refusedLoginReopensLogin() {
        Intent next = answerLogin("");
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        waitForToast("登录失败(0x0203)");
        assertFalse(SP.checkHasLogin());
    }

    @Test
    public void answerThatIsNotJsonReopensLogin() throws Exception {
        // A local server on a free port that answers every path with an HTML page and status 200,
        // so the reply cannot be read as JSON.
        HttpServer portal = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        portal.createContext("/", ex -> {
            byte[] page = "<html>请先登录网络</html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        portal.start();
        // The login request follows partner.backend to the portal for the duration of the try.
        System.setProperty("partner.backend", "127.0.0.1:" + portal.getAddress().getPort());
        try {
            Intent next = answerLogin("wx-entry-portal");
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            waitForToast("网络请求失败(0x0201)");
        } finally {
            // Restored before the portal stops and even when an assertion fails, so later tests
            // reach the backend server again.
            System.setProperty("partner.backend", server.address());
            portal.stop(0);
        }
        assertFalse(SP.checkHasLogin());
    }

    @Test
    public void sharedReportsTheEventOfItsKind() {
        // Each row pairs a share type with the only event id it may report.
        String[][] kinds = {{"1", "FD_ClickShareToWxFriendOk"}, {"3", "ED_ShareWelfareToWxFriendOk"}, {"4", "IC_ClickBannerDetailShareOk"}};
        for (String[] kind : kinds) {
            // Set before the answer arrives, since the event reported depends on this type.
            App.mCurtShareType = Integer.parseInt(kind[0]);
            RecordedEvents.events.clear();
            WXEntryActivity entry = answerShare(BaseResp.ErrCode.ERR_OK);
            waitForToast("分享成功！");
            // Exactly one event, of this type's kind.
            assertEquals(List.of(kind[1]), RecordedEvents.events);
            assertTrue(entry.isFinishing());
        }
    }

    @Test
    public void failedShareSaysSoAndReportsNothing() {
        App.mCurtShareType = 3;
        RecordedEvents.events.clear();
        WXEntryActivity entry = answerShare(BaseResp.ErrCode.ERR_USER_CANCEL);
        waitForToast("分享失败！");
        // A failed or cancelled share reports no event at all.
        assertEquals(List.of(), RecordedEvents.events);
        assertTrue(entry.isFinishing());
    }
}
