/*
 * Drives the full order screen with region, level, game count, riders and coupons, checking what
 * it shows, what it posts to the backend server and how it reacts to WeChat pay results. openOrder
 * loads the level prices into App.mAlLevelPrices, opens the screen and waits for the event dialog
 * it pops up, because later steps read the latest dialog. Tests that read orders or coupons from
 * the server first store the login's id in userId, which pay and couponId look up by. Money is in
 * yuan on screen and in cents on the server, so a shown ¥33 is amount 3300.
 */
package com.soltenix.wenji.partner.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.backend.BackendServer;
import com.soltenix.wenji.partner.ui.home.BannerDetailActivity;
import com.soltenix.wenji.partner.ui.wait.WaitActivity;
import com.soltenix.wenji.partner.util.LevelCallback;
import com.soltenix.wenji.partner.util.LevelUtils;
import com.soltenix.wenji.partner.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class OrderActivityTest extends AppTestBase {
    /**
     * Only tests that call pay or couponId assign this; the other tests leave it null.
     */
    private String userId;

    /**
     * Opens the order screen, with the level prices loaded as the splash screen leaves them, and
     * waits for its event dialog.
     */
    private static OrderActivity openOrder(int region, int level, int count) {
        new LevelUtils().requestLevelPricesInfo(new LevelCallback());
        waitUntil(() -> !App.mAlLevelPrices.isEmpty());
        // The last three arguments are region, level and count: the first test sees region 2 as
        // "QQ区", level 3 as "黄金" and count 2 as "2局".
        OrderActivity order = openFrom(OrderActivity.class, from -> OrderActivity.startActivity(from, 1, region, 1, level, count));
        // Returning only once the screen's own event dialog is up lets the cancel test tell that
        // dialog from the one shown after a cancelled payment.
        waitUntil(OrderActivityTest::eventDialogShowing);
        return order;
    }

    private static boolean eventDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts as the event dialog only if it is showing and holds an iv_bg view.
        return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.iv_bg) != null;
    }

    private static void waitForCoupon(OrderActivity order, String shown) {
        // The coupon line is filled after the screen opens, so tests wait for its exact text
        // before checking totals.
        waitUntil(() -> shown.equals(text(order, R.id.tv_actual_coupon)));
    }

    private static void assertMoney(OrderActivity order, String total, String toPay) {
        // The two amounts carry different prefixes: "订单总额：¥" for the total and a bare "¥" for what
        // is left to pay.
        assertEquals("订单总额：¥" + total, text(order, R.id.tv_total_money));
        assertEquals("¥" + toPay, text(order, R.id.tv_actual_money));
    }

    /** Pays with the WeChat SDK as served (WeChat not installed); returns the stand-in's order. */
    private BackendServer.Order pay(OrderActivity order) {
        click(order.findViewById(R.id.tv_order_n_pay));
        waitForToast("请先安装微信App");
        // The order is created before WeChat is found missing, so the user's first server order is
        // the one just paid.
        return server.ordersOf(userId).get(0);
    }

    /** Opens the coupon list the way the order screen does, lets the user act there, and hands back its result. */
    private static void chooseCoupon(OrderActivity order, Consumer<CouponActivity> act) {
        click(order.findViewById(R.id.tv_actual_coupon));
        // The screen starts the coupon list for a result, and CouponActivity is opened with that
        // same intent so it gets what the order screen passed.
        ShadowActivity.IntentForResult request = shadowOf(order).getNextStartedActivityForResult();
        CouponActivity coupons = open(CouponActivity.class, request.intent);
        // The user's coupons come from the server, so the list is used only after the "体验券" row
        // has loaded.
        waitUntil(() -> texts(coupons.findViewById(R.id.lrv_coupon_list)).contains("体验券"));
        act.accept(coupons);
        assertTrue(coupons.isFinishing());
        // The list's result code and intent are handed to the order screen as if the system had
        // returned them.
        shadowOf(order).receiveResult(request.intent, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
    }

    /**
     * Climbs from a view inside the coupon list to the list's direct child, which is the whole
     * row; the view must sit inside lrv_coupon_list.
     */
    private static View rowOf(View view) {
        while (((View) view.getParent()).getId() != R.id.lrv_coupon_list) {
            view = (View) view.getParent();
        }
        return view;
    }

    private int couponId(String name) {
        // Takes the first coupon with that name; get() throws if the user has none.
        return server.couponsOf(userId).stream().filter(c -> c.name.equals(name)).findFirst().get().id;
    }

    @Test
    public void showsChoiceAndTotalsWithRidersAndBestCoupon() {
        login();
        OrderActivity order = openOrder(2, 3, 2);
        assertEquals("QQ区", text(order, R.id.tv_order_game_region));
        assertEquals("黄金", text(order, R.id.tv_order_game_level));
        assertEquals("2局", text(order, R.id.tv_order_game_count));
        assertEquals("+¥5", text(order, R.id.tv_oncar_with_one_price));
        assertEquals("+¥9", text(order, R.id.tv_oncar_with_two_price));
        // The best of the new user's coupons (500 and 200 cents) is preselected.
        waitForCoupon(order, "-¥5（新人券）");
        // 2 games × 10 yuan = 20, and the 5-yuan coupon leaves 15 to pay.
        assertMoney(order, "20", "15");

        View riders = order.findViewById(R.id.ll_oncar);
        // One rider adds 5 yuan per game: 20 + 2 × 5 = 30, leaving 25 to pay. Choosing two riders
        // adds 9 per game instead: 20 + 2 × 9 = 38, leaving 33.
        click(order.findViewById(R.id.swv_oncar));
        assertEquals(View.VISIBLE, riders.getVisibility());
        assertMoney(order, "30", "25");
        click(order.findViewById(R.id.fl_oncar_with_two));
        assertMoney(order, "38", "33");
        // Switching riders off hides the rider options and drops their charge, bringing the totals
        // back to 20 and 15.
        click(order.findViewById(R.id.swv_oncar));
        assertEquals(View.GONE, riders.getVisibility());
        assertMoney(order, "20", "15");
    }

    @Test
    public void payCreatesAndPaysTheShownAmountThenSendsPayReq() {
        userId = login();
        // recordWeChat returns the list that the app's WeChat SDK requests land in; here the pay
        // request reaches it instead of the install toast.
        List<BaseReq> sent = recordWeChat(true);
        OrderActivity order = openOrder(2, 3, 2);
        waitForCoupon(order, "-¥5（新人券）");
        click(order.findViewById(R.id.swv_oncar));
        click(order.findViewById(R.id.fl_oncar_with_two));
        assertMoney(order, "38", "33");

        click(order.findViewById(R.id.tv_order_n_pay));
        // The PayReq is sent only after the order is created on the server, so its arrival means
        // the order can be read.
        waitUntil(() -> !sent.isEmpty());
        BackendServer.Order paid = server.ordersOf(userId).get(0);
        assertEquals(2, paid.gameRegion);
        assertEquals(3, paid.levelId);
        assertEquals(2, paid.gameNumber);
        assertEquals(2, paid.plusPersons);
        assertEquals(Integer.valueOf(couponId("新人券")), paid.couponId);
        // The amount is the shown ¥33 (38 total minus the 5-yuan coupon) in cents.
        assertEquals(3300, paid.amount);
        PayReq req = (PayReq) sent.get(0);
        assertEquals(PartnerConfig.WX.WX_APP_ID, req.appId);
        // The request carries the prepay id the server returned for this order.
        assertEquals(paid.prepayId, req.prepayId);
        assertEquals("1900000109", req.partnerId);
        assertEquals("Sign=WXPay", req.packageValue);
    }

    @Test
    public void payCancelShowsEventDialogAndPayOkOpensWait() {
        userId = login();
        OrderActivity order = openOrder(1, 2, 1);
        waitForCoupon(order, "-¥5（新人券）");
        Dialog event = ShadowDialog.getLatestDialog();
        // This dialog is dismissed first so that the wait after the cancel can recognise a newly
        // shown event dialog.
        event.dismiss();
        String orderId = pay(order).id;

        PayResp cancel = new PayResp();
        cancel.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        open(WXPayEntryActivity.class).onResp(cancel);
        // A cancelled payment shows an event dialog again, and the identity check makes sure it is
        // a new one.
        waitUntil(() -> ShadowDialog.getLatestDialog() != event && eventDialogShowing());

        PayResp ok = new PayResp();
        ok.errCode = BaseResp.ErrCode.ERR_OK;
        open(WXPayEntryActivity.class).onResp(ok);
        // The OK response opens WaitActivity for the same order and finishes the order screen.
        Intent wait = nextStarted(order);
        assertEquals(WaitActivity.class.getName(), wait.getComponent().getClassName());
        assertEquals(orderId, wait.getStringExtra("ORDER_ID"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void couponChosenInListOrNoneSetsAmountToPay() {
        userId = login();
        OrderActivity order = openOrder(1, 2, 1);
        waitForCoupon(order, "-¥5（新人券）");

        // The "不使用优惠券" row clears the coupon, so the amount to pay equals the 8-yuan total.
        chooseCoupon(order, coupons -> click(viewWithText(coupons.findViewById(R.id.lrv_coupon_list), "不使用优惠券")));
        assertEquals("不使用优惠券", text(order, R.id.tv_actual_coupon));
        assertMoney(order, "8", "8");

        // Picking the 2-yuan 体验券 row leaves 8 − 2 = 6 yuan, which is paid as amount 600 with that
        // coupon's id.
        chooseCoupon(order, coupons -> click(rowOf(viewWithText(coupons.findViewById(R.id.lrv_coupon_list), "体验券"))));
        assertEquals("-¥2（体验券）", text(order, R.id.tv_actual_coupon));
        assertMoney(order, "8", "6");
        BackendServer.Order paid = pay(order);
        assertEquals(Integer.valueOf(couponId("体验券")), paid.couponId);
        assertEquals(600, paid.amount);
    }

    @Test
    public void couponAboveTotalLeavesNothingToPay() {
        userId = login();
        // A 5000-cent coupon is now the largest, so it is preselected over the new-user coupons.
        server.grantCoupon(userId, "大额券", 5000, "", null);
        OrderActivity order = openOrder(1, 2, 1);
        waitForCoupon(order, "-¥50（大额券）");
        // The coupon exceeds the 8-yuan total, yet the amount to pay stops at 0 and the order is
        // still created with amount 0.
        assertMoney(order, "8", "0");
        assertEquals(0, pay(order).amount);
    }

    @Test
    public void hiddenLevelIsPricedZeroAndRefused() {
        userId = login();
        // Level 1 (青铜) is not shown, so no price is known for it.
        OrderActivity order = openOrder(1, 1, 1);
        waitForCoupon(order, "-¥5（新人券）");
        // With no price for the level, the rider price and the totals are zero as well.
        assertEquals("+¥0", text(order, R.id.tv_oncar_with_one_price));
        click(order.findViewById(R.id.swv_oncar));
        assertMoney(order, "0", "0");
        click(order.findViewById(R.id.tv_order_n_pay));
        // The server rejects the order, so the request-failure toast shows with its code and no
        // order is stored.
        waitForToast("网络请求失败(0x0403)");
        assertTrue(server.ordersOf(userId).isEmpty());
    }

    @Test
    public void faqOpensHelpPageAndBackLeavesAfterConfirm() {
        login();
        OrderActivity order = openOrder(1, 2, 1);
        click(order.findViewById(R.id.bt_right_titlebar));
        Intent faq = nextStarted(order);
        assertEquals(BannerDetailActivity.class.getName(), faq.getComponent().getClassName());
        // The FAQ page opens in BannerDetailActivity, with the URL passed as BANNER_URL.
        assertEquals(PartnerConfig.API.URL_FAQ, faq.getStringExtra("BANNER_URL"));

        // Back asks for confirmation: "再想想" keeps the screen and "去意已决" finishes it.
        click(order.findViewById(R.id.bt_left_titlebar));
        assertTrue(dialogTexts().contains("确定放弃上分机会吗？"));
        click(dialogViewWithText("再想想"));
        assertFalse(order.isFinishing());
        click(order.findViewById(R.id.bt_left_titlebar));
        click(dialogViewWithText("去意已决"));
        assertTrue(order.isFinishing());
    }
}
