/*
 * Checks the user page: its texts after a finished two-game order, the bind entry starting
 * BindActivity for a result with the FROM_ME origin, and sharing the invite to a WeChat friend. It
 * also checks each menu entry's target screen and banner URL, and the logout confirmation that
 * clears the login and starts the login screen. openMe starts the page from a plain activity and
 * waits until the coupon count text is filled, which only happens once the user info has loaded.
 */
package com.soltenix.wenji.partner.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.home.BannerDetailActivity;
import com.soltenix.wenji.partner.ui.login.AboutActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.ui.order.CouponActivity;
import com.soltenix.wenji.partner.util.SP;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.util.List;

import org.junit.Test;

public class MeActivityTest extends AppTestBase {

    /** The user page as the title bar opens it, with the user info in. */
    private static MeActivity openMe() {
        Activity from = open(Activity.class);
        // Clearing the caller's queue makes getNextStartedActivity return the MeActivity intent
        // just started rather than one queued earlier.
        shadowOf(from).clearNextStartedActivities();
        MeActivity.startActivity(from);
        MeActivity me = open(MeActivity.class, shadowOf(from).getNextStartedActivity());
        waitUntil(() -> ((TextView) me.findViewById(R.id.tv_coupon_count)).length() > 0);
        return me;
    }

    @Test
    public void showsUserInfoAndSharesTheInvite() throws Exception {
        String userId = login();
        List<BaseReq> sent = recordWeChat(false);
        // Two games, one won, paid and confirmed as the app does it.
        String id = paidOrder(3, 1, 2, 0, null);
        // After accepting, the trainer posts the result and the finish call confirms the order, so
        // the page counts 2 games with 1 won, shown as 50%.
        server.trainerAccepts(id);
        server.trainerPostsResult(id, 1, 1, 0);
        orderApi("finish?orderId=" + id);

        MeActivity me = openMe();
        // All content texts in layout order; the coupon entry reads two usable and the phone entry
        // reads unbound.
        assertEquals("[返回, 我的, 退出登录, " + server.user(userId).nickname + ", 2, 比赛场次, 50%, 胜率, 我的订单, 我的优惠券, 2张可用, 绑定手机号, 未绑定, 商城, "
                + "分享给好友, 邀请好友得优惠券, 大神招募, 常见问题, 关于我们]", texts(me.findViewById(android.R.id.content)).toString());

        click(me.findViewById(R.id.ll_bind_cellphone));
        Intent bind = shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        // The origin travels as the FROM extra; -1 as the default makes the check fail if the
        // extra is missing.
        assertEquals(BindActivity.FROM_ME, bind.getIntExtra("FROM", -1));

        click(me.findViewById(R.id.ll_share));
        // Picking the friend option sends the invite title and page URL to WeChat's session scene.
        click(dialogViewWithText("微信好友"));
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("快来和大神一起上分", req.message.title);
        assertEquals("http://api.service.example/app/wxapp/playIndex.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // App.mCurtShareType is left at 1 after this share.
        assertEquals(1, App.mCurtShareType);
    }

    @Test
    public void entriesOpenTheirScreensAndLogoutAsksFirst() {
        login();
        SP.saveString("STORE_URL", "store.html");   // as the home screen keeps it
        MeActivity me = openMe();
        // Each row gives the entry's view id, the screen class it must start, and the BANNER_URL
        // extra expected, null where that screen gets none.
        Object[][] entries = {
                {R.id.ll_my_order, MyOrderActivity.class, null},
                {R.id.ll_my_coupon, CouponActivity.class, null},
                {R.id.ll_hire, BannerDetailActivity.class, PartnerConfig.API.URL_HIRE_GOD},
                {R.id.ll_faq, BannerDetailActivity.class, PartnerConfig.API.URL_FAQ},
                {R.id.ll_about_us, AboutActivity.class, null},
                {R.id.ll_store, BannerDetailActivity.class, "store.html"},
        };
        for (Object[] entry : entries) {
            click(me.findViewById((Integer) entry[0]));
            // getNextStartedActivity also takes the intent off the queue, so each click is checked
            // against its own intent.
            Intent next = shadowOf(me).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), next.getComponent().getClassName());
            assertEquals(entry[2], next.getStringExtra("BANNER_URL"));
        }

        click(me.findViewById(R.id.bt_right_titlebar));
        // The right title-bar button first opens a confirm dialog with a title and two buttons;
        // logging out waits for 确定.
        assertEquals("[退出登录, 取消, 确定]", dialogTexts().toString());
        click(dialogViewWithText("确定"));
        // Confirming clears the login in SP, finishes the page and starts LoginActivity.
        assertFalse(SP.checkHasLogin());
        assertTrue(me.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
    }
}
