/*
 * Tests the waiting screen shown after payment against the backend server's order state. It covers
 * the step icons, the handover to the group screen once a trainer takes the order, the countdown
 * running to zero into the busy popup, and the answers the cancel dialog can get. Each test pays a
 * fresh order, then opens the screen from the intent WaitActivity.startActivity builds, so extras
 * arrive as the app sets them. openWait returns only once the event-dialog list has loaded and,
 * when asked, the screen's first status poll has reached the server.
 */
package com.soltenix.wenji.partner.ui.wait;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.group.GroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class WaitActivityTest extends AppTestBase {

    /** A new user's order, paid as the app pays it. */
    private static String paidOrder() throws Exception {
        login();
        return paidOrder(5, 1, 1, 0, null);
    }

    /** The wait screen as the order screen opens it, polling (unless told). */
    private static ActivityController<WaitActivity> openWait(String orderId, boolean polls) {
        Activity from = open(Activity.class);
        shadowOf(from).clearNextStartedActivities();
        WaitActivity.startActivity(from, orderId);
        // The status count is read before the screen is built, so the wait below sees this
        // screen's own poll and not one made earlier in the test.
        int sent = server.requestCount("/help/training/order/status");
        // Built from the intent startActivity queued, so the order id extra is the one the app
        // puts in; setup() takes the screen through create, start and resume.
        ActivityController<WaitActivity> wait = Robolectric.buildActivity(WaitActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        // The wait screen's own event dialog comes first.
        waitUntil(() -> !App.mAlEventDialogs.isEmpty() && (!polls || server.requestCount("/help/training/order/status") > sent));
        return wait;
    }

    /**
     * Reads which resource the ImageView's drawable was made from, so step states compare directly
     * with R.mipmap ids; a view that is not an ImageView fails the cast.
     */
    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void goesToGroupOnceATrainerTakesTheOrder() throws Exception {
        String id = paidOrder();
        WaitActivity wait = openWait(id, true).get();
        idleFor(6000);
        // Six seconds on, nobody found: step 2 is in progress.
        assertTrue(text(wait, R.id.tv_step_4).matches("已通知(4[1-9]|[5-9]\\d)位王者大神"));
        assertEquals(R.mipmap.ic_step_done, icon(wait, R.id.iv_step_1));
        assertEquals(R.mipmap.ic_step_doing, icon(wait, R.id.iv_step_4));
        assertEquals(R.mipmap.ic_step_undo, icon(wait, R.id.iv_step_5));

        // Moves the server order to node 2, where the status answer turns isReceived to 1; the
        // idle seconds after it let the screen's polling pick that up.
        server.trainerAccepts(id);
        idleFor(5000);
        Intent next = nextStarted(wait);
        assertEquals(GroupActivity.class.getName(), next.getComponent().getClassName());
        // The order id travels on under ORDER_ID, the key the group screen is started with.
        assertEquals(id, next.getStringExtra("ORDER_ID"));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void countdownFollowsTheServerAndEndsInTheBusyPopup() throws Exception {
        String id = paidOrder();
        // Ages the server clock 110 seconds past payment, so the deadline the simple answer
        // reports, payTime plus maxTime minus now, is that much shorter.
        server.advanceTime(110);
        WaitActivity wait = openWait(id, true).get();
        // 10 seconds left, less the first tick and the real seconds the screen took to open.
        assertTrue(text(wait, R.id.tv_countdown_timer).matches("[4-9]秒"));
        idleFor(10_000);
        assertEquals("0秒", text(wait, R.id.tv_countdown_timer));
        // The popup's texts in order: title, message, then its single button.
        assertEquals("[大神们都在忙, 当前暂无空闲的王者大神接单，请稍后再试，已支付的金额将原路退回。, 好的]",
                texts(wait.mPopupWindow.getContentView()).toString());
        click(viewWithText(wait.mPopupWindow.getContentView(), "好的"));
        assertTrue(wait.isFinishing());
    }

    @Test
    public void cancelAnswersCloseTheScreenOrGoToGroup() throws Exception {
        String id = paidOrder();
        ActivityController<WaitActivity> wait = openWait(id, true);
        cancel(wait, "订单取消成功");
        // Node 7 is what the server's cancel sets through endOrder, which also marks the amount
        // refunded and frees any coupon used.
        assertEquals(7, server.order(id).processNode);
        // Other screens learn of the cancel only through this broadcast, so it must go out as well
        // as the toast.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> PartnerConfig.Action.ACTION_CANCEL_ORDER.equals(i.getAction())));

        // Taken meanwhile (20000051): on to the group screen.
        String taken = paidOrder();
        wait = openWait(taken, true);
        server.trainerAccepts(taken);
        cancel(wait, "订单已被接单");
        assertEquals(GroupActivity.class.getName(), shadowOf(wait.get()).getNextStartedActivity().getComponent().getClassName());

        // Ended meanwhile (20000038).
        String expired = paidOrder();
        wait = openWait(expired, true);
        // Once the clock passes payTime plus maxTime, own() lets expire() end the paid order at
        // node 8 before cancel looks, and any node from 7 up answers expired.
        server.advanceTime(120);
        cancel(wait, "订单已过期");

        // Not the user's order (20000037).
        String other = paidOrder();
        // Logging in again before the screen opens means its status and cancel calls no longer
        // come from the order's owner, so own() answers WA_ERROR_20000037.
        login();
        wait = openWait(other, false);
        // The failed status answer shows up as this toast.
        waitForToast("网络请求失败(0x0603)");
        cancel(wait, "订单未找到");
    }

    /** Cancels, checks the screen closed, then stops it (its polling ends). */
    private static void cancel(ActivityController<WaitActivity> wait, String toast) {
        // Clears earlier toasts so waitForToast can only match the one this cancel produces.
        ShadowToast.reset();
        click(wait.get().findViewById(R.id.tv_cancel_order));
        assertEquals("[确定要取消订单吗？, 取消, 确定]", dialogTexts().toString());
        click(dialogViewWithText("确定"));
        waitForToast(toast);
        assertTrue(wait.get().isFinishing());
        // Stopping the old screen keeps its polling from adding to the status count the next
        // openWait relies on.
        wait.pause().stop();
    }
}
