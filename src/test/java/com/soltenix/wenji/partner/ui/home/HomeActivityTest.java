/*
 * Tests the grid-based HomeActivity. It covers choosing region, level and count in grids, with the
 * summary line and the checks Begin makes. It also covers the banner and store entries building
 * their page addresses, moving on at start to the wait or group screen for a paid order, the
 * unread-message icon, the service and event dialogs, the bind-screen flag and the title buttons.
 * homeIntent builds the start intent from a throwaway Activity and clears that Activity's recorded
 * starts. Tests either open that intent or, when they need a restart, drive the screen's lifecycle
 * with an ActivityController. The grid helpers pick a cell by its text and read the picked cells
 * by their activated state.
 */
package com.soltenix.wenji.partner.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.group.GroupActivity;
import com.soltenix.wenji.partner.ui.me.BindActivity;
import com.soltenix.wenji.partner.ui.me.MeActivity;
import com.soltenix.wenji.partner.ui.message.MessageListActivity;
import com.soltenix.wenji.partner.ui.order.OrderActivity;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class HomeActivityTest extends AppTestBase {

    private static Intent homeIntent(boolean showBind) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        HomeActivity.startActivity(from, showBind);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Robolectric keeps one stack of started screens: drop those started before (login opens
        // a home screen too), so that nextStarted sees only what this home screen starts.
        shadowOf(from).clearNextStartedActivities();
        return intent;
    }

    private static HomeActivity openHome() {
        // showBind is false, so no bind screen is started on open, unlike in
        // bindScreenOpensWhenFlagged.
        return open(HomeActivity.class, homeIntent(false));
    }

    /** A tap on the grid cell showing the text. */
    private static void pick(HomeActivity home, int gridId, String cell) {
        AdapterView<?> grid = home.findViewById(gridId);
        // Cells load asynchronously, and waiting for the text stops the pick from failing on an
        // empty grid.
        waitUntil(() -> grid.getAdapter() != null && texts(grid).contains(cell));
        View view = viewWithText(grid, cell);
        int position = grid.getPositionForView(view);
        // performItemClick takes the adapter position, and the id is given the same value.
        grid.performItemClick(view, position, position);
        // A short idle lets work posted by the click run before the caller checks the result.
        idleFor(10);
    }

    /** The texts of the grid's cells that show as picked. */
    private static List<String> picked(HomeActivity home, int gridId) {
        ViewGroup grid = home.findViewById(gridId);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // A picked cell is one whose view is activated; only existing child views are read, so
            // every cell must be laid out.
            if (grid.getChildAt(i).isActivated()) {
                out.add(((TextView) grid.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    private static boolean eventDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The event dialog is told apart from other dialogs by its iv_bg view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.iv_bg) != null;
    }

    /** A paid order, made through the order screen as a user pays it. */
    private static String paidOrder(String userId) {
        OrderActivity order = openFrom(OrderActivity.class, from -> OrderActivity.startActivity(from, 1, 1, 1, 2, 1));
        click(order.findViewById(R.id.tv_order_n_pay));
        waitForToast("请先安装微信App");
        String orderId = server.ordersOf(userId).get(0).id;
        server.confirmPayment(orderId);
        return orderId;
    }

    private static boolean showsIcon(Button button, int iconId) {
        // Index 2 is the right-hand compound drawable, and comparing bitmaps by content tells the
        // two icons apart.
        BitmapDrawable shown = (BitmapDrawable) button.getCompoundDrawables()[2];
        BitmapDrawable icon = (BitmapDrawable) ContextCompat.getDrawable(button.getContext(), iconId);
        return shown.getBitmap().sameAs(icon.getBitmap());
    }

    @Test
    public void beginGameChecksChoicesThenOpensOrder() {
        login();
        HomeActivity home = openHome();
        TextView info = home.findViewById(R.id.tv_order_info);
        View begin = home.findViewById(R.id.tv_begin_a_game);
        assertEquals(Arrays.asList("微信区", "QQ区"), texts(home.findViewById(R.id.gv_game_region)));
        assertEquals(Arrays.asList("1", "2", "3"), texts(home.findViewById(R.id.gv_game_count)));
        // The count grid starts with 1 already picked, which is why Begin complains only about the
        // region and the level.
        assertEquals(Arrays.asList("1"), picked(home, R.id.gv_game_count));

        click(begin);
        waitForToast("请选择您的游戏大区");
        pick(home, R.id.gv_game_region, "QQ区");
        // With only a region chosen, the summary asks for the level; the string ends in an
        // ideographic space.
        assertEquals("请选择游戏段位　", info.getText().toString());
        click(begin);
        waitForToast("请选择您的游戏段位");

        // Only the shown levels are offered (青铜 is hidden).
        pick(home, R.id.gv_game_level, "黄金");
        assertEquals(Arrays.asList("白银", "黄金", "铂金", "钻石"), texts(home.findViewById(R.id.gv_game_level)));
        pick(home, R.id.gv_game_count, "3");
        // With all three chosen, the summary lists region, level, count and the unit price of ¥10
        // per game.
        assertEquals("已选：QQ区 黄金 3局　单价：¥10/局", info.getText().toString());
        assertEquals(Arrays.asList("QQ区"), picked(home, R.id.gv_game_region));
        assertEquals(Arrays.asList("黄金"), picked(home, R.id.gv_game_level));
        assertEquals(Arrays.asList("3"), picked(home, R.id.gv_game_count));
        click(begin);
        Intent order = nextStarted(home);
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // QQ区 goes out as region 2 and 黄金 as level 3.
        assertEquals(2, order.getIntExtra("GAME_REGION", 0));
        assertEquals(3, order.getIntExtra("GAME_LEVEL", 0));
        assertEquals(3, order.getIntExtra("GAME_COUNT", 0));
    }

    @Test
    public void bannerTapOpensDetailWithUserIdAndNickname() throws Exception {
        String userId = login();
        HomeActivity home = openHome();
        // The stand-in's two banners replace the local picture.
        ViewPager pager = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner_home)).getChildAt(0);
        waitUntil(() -> pager.getAdapter().getCount() == 2);
        click(pager.getChildAt(0));
        Intent detail = nextStarted(home);
        assertEquals(BannerDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail address is the banner page with the user's id and the URL-encoded nickname
        // added to it.
        assertEquals("http://api.service.example/app/wxapp/activity.html?userID=" + userId
                + "&nickname=" + URLEncoder.encode(server.user(userId).nickname, "UTF-8"), detail.getStringExtra("BANNER_URL"));
    }

    @Test
    public void storeEntryOpensStorePage() {
        login();
        HomeActivity home = openHome();
        View store = home.findViewById(R.id.iv_store);
        // The store entry stays hidden until the server's answer makes it visible.
        waitUntil(() -> store.getVisibility() == View.VISIBLE);
        click(store);
        assertEquals("http://api.service.example/app/wxapp/store.html", nextStarted(home).getStringExtra("BANNER_URL"));
    }

    @Test
    public void everyStartMovesOnToWaitOrGroupForAPaidOrder() {
        String orderId = paidOrder(login());
        // The screen is built through a controller rather than opened, so the same screen can
        // later be cycled through stop and restart.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent(false)).setup();
        Intent wait = nextStarted(home.get());
        assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(orderId, wait.getStringExtra("ORDER_ID"));

        server.trainerAccepts(orderId);
        // After the trainer accepts, a restart alone sends the screen to the group screen, so the
        // check runs on every start and not only on create.
        home.pause().stop().restart().resume();
        Intent group = nextStarted(home.get());
        assertEquals(GroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(orderId, group.getStringExtra("ORDER_ID"));
    }

    @Test
    public void unreadMessageIconShowsOnNextStart() {
        String userId = login();
        // Counts the unread checks made so far, including any made before this screen, so the wait
        // below sees this screen's own check.
        int checks = server.requestCount("/help/training/message/isUnRead");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, homeIntent(false)).setup();
        Button messages = home.get().findViewById(R.id.bt_right_titlebar);
        waitUntil(() -> server.requestCount("/help/training/message/isUnRead") > checks);
        // The idle lets the icon chosen from the answer be set before it is read.
        idleFor(100);
        assertTrue(showsIcon(messages, R.mipmap.ic_no_msg));

        server.sendMessage(userId, 4, "新消息", "", "", "", 0);
        // The new message shows only after a restart has made another check.
        home.pause().stop().restart().resume();
        waitUntil(() -> showsIcon(messages, R.mipmap.ic_has_msg));
    }

    @Test
    public void servicePromptOpensDialog() {
        login();
        HomeActivity home = openHome();
        // Home's own event dialog comes first.
        waitUntil(HomeActivityTest::eventDialogShowing);
        click(home.findViewById(R.id.tv_server_prompt));
        // The service dialog opens over the event dialog, and its title is the first dialog text.
        assertEquals("服务说明", dialogTexts().get(0));
    }

    @Test
    public void homeEventDialogShowsOnceADay() {
        login();
        openHome();
        waitUntil(HomeActivityTest::eventDialogShowing);
        int shown = ShadowDialog.getShownDialogs().size();
        openHome();
        // The idle gives a second dialog time to appear, yet a second home screen on the same day
        // adds none.
        idleFor(100);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelledOrderShowsItsEventDialogOnce() {
        login();
        HomeActivity home = openHome();
        waitUntil(HomeActivityTest::eventDialogShowing);
        // The event dialog is dismissed so that the cancel broadcast's own dialog is the one
        // waited on.
        ShadowDialog.getLatestDialog().dismiss();
        int shown = ShadowDialog.getShownDialogs().size();

        home.sendBroadcast(new Intent(PartnerConfig.Action.ACTION_CANCEL_ORDER));
        waitUntil(HomeActivityTest::eventDialogShowing);
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        home.sendBroadcast(new Intent(PartnerConfig.Action.ACTION_CANCEL_ORDER));
        idleFor(100);
        // A second cancel broadcast adds no dialog, so the cancel event's dialog shows only once.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bindScreenOpensWhenFlagged() {
        login();
        HomeActivity home = open(HomeActivity.class, homeIntent(true));
        Intent bind = nextStarted(home);
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        // The bind screen is started with FROM set to FROM_HOME.
        assertEquals(BindActivity.FROM_HOME, bind.getIntExtra("FROM", -1));
    }

    @Test
    public void titleButtonsOpenMeAndMessages() {
        login();
        HomeActivity home = openHome();
        click(home.findViewById(R.id.bt_left_titlebar));
        assertEquals(MeActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        click(home.findViewById(R.id.bt_right_titlebar));
        // The left title button opens Me and the right one opens the message list.
        assertEquals(MessageListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
