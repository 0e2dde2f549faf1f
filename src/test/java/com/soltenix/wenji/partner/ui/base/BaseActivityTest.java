/*
 * Drives logout through BaseActivity in two ways: the Me screen's title button after a confirm
 * dialog, and a session the server has ended being rejected on the next call. Both must finish
 * every open screen, clear the stored login and start Login. Both start from
 * loggedInWithAScreenOpen, so an About screen sits behind the current one and its closing can be
 * checked too. The popup tests open CouponActivity's help popup and check three things: its texts,
 * the window dimming to 0.4 and back to 1, and that a confirm listener from the caller replaces
 * the default dismiss.
 */
package com.soltenix.wenji.partner.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.login.AboutActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.ui.me.MeActivity;
import com.soltenix.wenji.partner.ui.order.CouponActivity;
import com.soltenix.wenji.partner.util.SP;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * BaseActivity's parts every screen shares: logging out (from the Me screen's button, or when the
 * server ends the session) and the help popup.
 */
public class BaseActivityTest extends AppTestBase {

    /** The user is logged in, with the About screen open behind. */
    private static AboutActivity loggedInWithAScreenOpen() {
        login();
        // The About screen is a second live screen whose isFinishing state the logout tests check
        // alongside the screen they click on.
        return openFrom(AboutActivity.class, AboutActivity::startActivity);
    }

    @Test
    public void logoutButtonAsksThenClosesScreensAndOpensLogin() {
        AboutActivity about = loggedInWithAScreenOpen();
        MeActivity me = openFrom(MeActivity.class, MeActivity::startActivity);
        click(me.findViewById(R.id.bt_right_titlebar));
        // The confirm dialog comes first, and nothing is logged out until its 确定 button is
        // clicked.
        assertEquals("退出登录", dialogTexts().get(0));
        click(dialogViewWithText("确定"));
        assertEquals(LoginActivity.class.getName(), nextStarted(me).getComponent().getClassName());
        assertFalse(SP.checkHasLogin());
        assertTrue(me.isFinishing());
        assertTrue(about.isFinishing());
        // A logout from the button must not show the session-ended toast, which only the
        // server-side path below expects.
        assertNotEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedSessionLogsOutFromTheNextCall() {
        AboutActivity about = loggedInWithAScreenOpen();
        // Ends the sessions of the user who owns the stored SID, so the next request the app makes
        // is refused.
        server.endSessions(server.userIdForSid(SP.getString("SID")));
        MeActivity me = openFrom(MeActivity.class, MeActivity::startActivity);
        waitForToast("登录已失效，请重新登录");
        Intent next = nextStarted(me);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The stored login is checked only after idling the main looper, so that work the logout
        // posted there has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SP.checkHasLogin());
        assertTrue(me.isFinishing());
        assertTrue(about.isFinishing());
    }

    private static float dim(Activity screen) {
        // The screen's window alpha, which the help popup lowers while it shows and restores when
        // it closes.
        return screen.getWindow().getAttributes().alpha;
    }

    @Test
    public void helpPopupClosesByItsCloseAndItsConfirm() {
        login();
        CouponActivity coupons = openFrom(CouponActivity.class, from -> CouponActivity.startActivity(from, CouponActivity.FROM_ME));
        click(coupons.findViewById(R.id.bt_right_titlebar));
        assertTrue(coupons.mPopupWindow.isShowing());
        assertTrue(texts(coupons.mPopupWindow.getContentView()).containsAll(
                Arrays.asList("优惠券说明", coupons.getString(R.string.CouponIntroContent), "我知道了")));
        // The window is at 0.4 while the popup is open; the 0.001 tolerance is there because alpha
        // is a float.
        assertEquals(0.4f, dim(coupons), 0.001f);
        click(coupons.mPopupWindow.getContentView().findViewById(R.id.ib_pop_close));
        assertFalse(coupons.mPopupWindow.isShowing());
        assertEquals(1f, dim(coupons), 0.001f);

        // The popup is reopened so the second way of closing it, the 我知道了 button, is tested on its
        // own.
        click(coupons.findViewById(R.id.bt_right_titlebar));
        click(viewWithText(coupons.mPopupWindow.getContentView(), "我知道了"));
        assertFalse(coupons.mPopupWindow.isShowing());
    }

    @Test
    public void callersConfirmReplacesTheDismiss() {
        login();
        CouponActivity coupons = openFrom(CouponActivity.class, from -> CouponActivity.startActivity(from, CouponActivity.FROM_ME));
        // A one-element array lets the lambda record the click, because locals captured by a
        // lambda must be effectively final.
        boolean[] confirmed = new boolean[1];
        // With these arguments the popup hides its close icon and its OK button calls the given
        // listener; the popup stays up because that listener does not dismiss it.
        coupons.showHelpDialog(HelpEnum.WENJI_KINGS_BUSY, -2f, false, true, v -> confirmed[0] = true);
        View content = coupons.mPopupWindow.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.ib_pop_close).getVisibility());
        click(viewWithText(content, coupons.getString(R.string.OK)));
        assertTrue(confirmed[0]);
        assertTrue(coupons.mPopupWindow.isShowing());
    }
}
