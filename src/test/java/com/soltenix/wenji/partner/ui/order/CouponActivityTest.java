/*
 * Checks the coupon list against the server, opened from the user page or from an order for a
 * result. It covers paging in twenties until the footer says no more, the new user's coupon
 * heading the list, and taps that pick nothing from the user page. From an order, it checks that
 * an expired coupon is ignored, a usable one is returned, and the header returns no coupon. It
 * also checks the help popup. openCoupons waits for 体验券, a coupon the logged-in user already
 * holds, as a sign the first page has loaded.
 */
package com.soltenix.wenji.partner.ui.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class CouponActivityTest extends AppTestBase {

    private static CouponActivity openCoupons(Consumer<Activity> start) {
        CouponActivity coupons = openFrom(CouponActivity.class, start);
        waitUntil(() -> texts(list(coupons)).contains("体验券"));
        return coupons;
    }

    private static RecyclerView list(CouponActivity coupons) {
        return coupons.findViewById(R.id.lrv_coupon_list);
    }

    private static void tapRow(CouponActivity coupons, String name) {
        View view = viewWithText(list(coupons), name);
        // Walks up from the text view to the list's direct child, so the click lands on the row
        // itself.
        while (view.getParent() != list(coupons)) {
            view = (View) view.getParent();
        }
        click(view);
    }

    @Test
    public void listLoadsPageByPageUntilNoMore() {
        String userId = login();
        for (int i = 0; i < 21; i++) {
            // Together with the coupons a fresh login already holds, these run past one page of
            // 20.
            server.grantCoupon(userId, "满减券" + i, 100, "", null);
        }
        CouponActivity coupons = openCoupons(a -> CouponActivity.startActivity(a, CouponActivity.FROM_ME));
        RecyclerView list = list(coupons);
        assertNotNull(server.lastRequest("/help/coupon/list/20/1"));
        // Best first: the new user's 5 yuan coupon heads the list.
        assertEquals("5", texts(list).get(1));
        assertEquals("新人券", texts(list).get(2));

        // A page that fails to load is asked for again on the next scroll.
        withBackendDown(() -> {
            list.scrollBy(0, 100000);
            waitForToast("网络请求失败(0x1801)");
        });
        // The list already sits at its end, so it is pulled back a little before scrolling to the
        // end again.
        list.scrollBy(0, -100);
        list.scrollBy(0, 100000);
        waitUntil(() -> server.lastRequest("/help/coupon/list/20/2") != null && list.getAdapter().getItemCount() == 24);
        // At the end of the last page the footer says there is no more, and nothing more is asked for.
        list.scrollBy(0, 100000);
        idleFor(100);
        list.scrollBy(0, 100000);
        waitUntil(() -> texts(list).contains("没有更多了"));
        assertEquals(null, server.lastRequest("/help/coupon/list/20/3"));

        // Opened from the Me page, a tap picks nothing.
        tapRow(coupons, "满减券20");
        assertFalse(coupons.isFinishing());
    }

    @Test
    public void fromOrderTappingUsableCouponReturnsIt() {
        String userId = login();
        // Expired one minute before the server's now(), so tapping it on an order keeps the screen
        // open.
        server.grantCoupon(userId, "过期券", 1000, "", server.now() - 60);
        CouponActivity coupons = openCoupons(a -> CouponActivity.startActivityForResult(a, CouponActivity.FROM_ORDER, 1002));
        tapRow(coupons, "过期券");
        assertFalse(coupons.isFinishing());

        tapRow(coupons, "体验券");
        assertTrue(coupons.isFinishing());
        assertEquals(CouponActivity.COUPON_SELECTED, shadowOf(coupons).getResultCode());
        Intent result = shadowOf(coupons).getResultIntent();
        assertEquals("体验券", result.getStringExtra("COUPON_TITLE"));
        assertEquals(200, result.getIntExtra("COUPON_MONEY", 0));
        // The expected id comes from the server's own record of this user's coupons, turned into a
        // string to match the extra.
        String id = String.valueOf(server.couponsOf(userId).stream().filter(c -> c.name.equals("体验券")).findFirst().get().id);
        assertEquals(id, result.getStringExtra("COUPON_ID"));
    }

    @Test
    public void fromOrderDontUseHeaderReturnsUnselect() {
        login();
        CouponActivity coupons = openCoupons(a -> CouponActivity.startActivityForResult(a, CouponActivity.FROM_ORDER, 1002));
        // The 不使用优惠券 header is found inside the recycler, so it is part of the list itself.
        click(viewWithText(list(coupons), "不使用优惠券"));
        assertTrue(coupons.isFinishing());
        assertEquals(CouponActivity.COUPON_UNSELECT, shadowOf(coupons).getResultCode());
    }

    @Test
    public void helpButtonShowsCouponIntro() {
        login();
        CouponActivity coupons = openCoupons(a -> CouponActivity.startActivity(a, CouponActivity.FROM_ME));
        click(coupons.findViewById(R.id.bt_right_titlebar));
        // The popup is read from the application shadow as the latest one shown.
        PopupWindow help = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(help.isShowing());
        assertTrue(texts(help.getContentView()).contains(coupons.getString(R.string.CouponIntro)));
    }
}
