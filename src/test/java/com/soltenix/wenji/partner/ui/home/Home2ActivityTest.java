/*
 * Covers the wheel-picker home screen. Region and level are chosen from dialogs, and the count of
 * finished orders for the chosen level is fetched from the server. Begin opens the order screen
 * with region, level and count. openHome2 first loads the level prices into App.mAlLevelPrices, as
 * the splash screen does, then starts the screen from a throwaway Activity. The second test pays
 * an order and queues a message before opening, so the screen moves straight to the wait screen on
 * start and its title button switches to the has-message icon.
 */
package com.soltenix.wenji.partner.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.order.OrderActivity;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;
import com.soltenix.wenji.partner.util.LevelCallback;
import com.soltenix.wenji.partner.util.LevelUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class Home2ActivityTest extends AppTestBase {

    /** Logs in with the level prices loaded, as the splash screen leaves them, and opens the screen. */
    private static Home2Activity openHome2() {
        new LevelUtils().requestLevelPricesInfo(new LevelCallback());
        // The price request is asynchronous; the wait ends once at least one price is stored.
        waitUntil(() -> !App.mAlLevelPrices.isEmpty());
        // A bare Activity that is set up only to start from, so that the starts it records can be
        // read back.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        Home2Activity.startActivity(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Robolectric keeps one stack of started screens: drop those started before (login opens
        // a home screen too), so that nextStarted sees only what this screen starts.
        shadowOf(from).clearNextStartedActivities();
        return open(Home2Activity.class, intent);
    }

    /** A finger moving the wheel up by dy pixels. */
    private static void drag(View wheel, float dy) {
        // The finger goes down at y=100, moves to 100-dy and lifts there, 50 ms apart on the
        // uptime clock; with dy=50 it lifts at y=50, one upward drag of 50 px.
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 100 - dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 100 - dy, 0));
    }

    @Test
    public void pickersChooseRegionAndLevelThenBeginOpensOrder() {
        login();
        Home2Activity home = openHome2();
        TextView region = home.findViewById(R.id.tv_select_game_region);
        TextView level = home.findViewById(R.id.tv_select_game_level);
        TextView total = home.findViewById(R.id.tv_order_count);
        View begin = home.findViewById(R.id.tv_begin_a_game);

        // Begin with nothing chosen asks for the region first, and asks for the level only once a
        // region is set.
        click(begin);
        waitForToast("请选择游戏大区");
        click(region);
        // Confirming without turning the wheel takes its first entry, 微信区, which is region 1 in
        // the order extras.
        click(dialogViewWithText("确定"));
        assertEquals("微信区", region.getText().toString());
        click(begin);
        waitForToast("请选择游戏段位");

        // One row down the wheel from 白银 (青铜 is hidden) is 黄金, level 3.
        click(level);
        View wheel = ShadowDialog.getLatestDialog().findViewById(R.id.lov_level);
        // The drag is 1.25 times 40 dp in pixels, for example 50 px at density 1 or 100 px at
        // density 2, which settles one row down.
        drag(wheel, 1.25f * 40 * wheel.getResources().getDisplayMetrics().density);
        click(dialogViewWithText("确定"));
        assertEquals("黄金", level.getText().toString());
        // The total shows only after the server has answered for the chosen level.
        waitUntil(() -> total.getVisibility() == View.VISIBLE);
        assertEquals("已有0人完成黄金段位订单", total.getText().toString());
        // The level id sent is 3 for 黄金, which matches the GAME_LEVEL passed on below.
        assertEquals("3", server.lastRequest("/help/training/order/total").params().get("levelId"));

        click(begin);
        Intent order = nextStarted(home);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("GAME_REGION", 0));
        assertEquals(3, order.getIntExtra("GAME_LEVEL", 0));
        // No count picker exists on this screen, so the game count is 1.
        assertEquals(1, order.getIntExtra("GAME_COUNT", 0));
    }

    @Test
    public void startOpensWaitForPaidOrderAndShowsUnreadMessages() {
        String userId = login();
        OrderActivity order = openFrom(OrderActivity.class, from -> OrderActivity.startActivity(from, 1, 1, 1, 2, 1));
        click(order.findViewById(R.id.tv_order_n_pay));
        // Paying stops at the missing WeChat app, but the order already exists on the server, so
        // it can be confirmed as paid here.
        waitForToast("请先安装微信App");
        String orderId = server.ordersOf(userId).get(0).id;
        server.confirmPayment(orderId);
        // An unread message for the user, so that the title button must change its icon.
        server.sendMessage(userId, 4, "新消息", "", "", "", 0);

        Home2Activity home = openHome2();
        // With a paid order pending, the screen moves straight on to the wait screen for that
        // order when it starts.
        Intent wait = nextStarted(home);
        assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(orderId, wait.getStringExtra("ORDER_ID"));
        Button messages = home.findViewById(R.id.bt_right_titlebar);
        BitmapDrawable hasMsg = (BitmapDrawable) ContextCompat.getDrawable(home, R.mipmap.ic_has_msg);
        // Index 2 is the right-hand compound drawable; bitmaps are compared by content, and the
        // wait is needed because the icon changes only after the unread check returns.
        waitUntil(() -> ((BitmapDrawable) messages.getCompoundDrawables()[2]).getBitmap().sameAs(hasMsg.getBitmap()));
    }
}
