package com.soltenix.wenji.partner.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.order.CouponActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BaseActivityTest extends AppTestBase {

    private static CouponActivity openCoupons() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        CouponActivity.startActivity(from, CouponActivity.FROM_ME);
        return open(CouponActivity.class, shadowOf(from).getNextStartedActivity());
    }

    private static float dim(Activity screen) {
        return screen.getWindow().getAttributes().alpha;
    }

    @Test
    public void helpPopupClosesByItsCloseAndItsConfirm() {
        login();
        CouponActivity coupons = openCoupons();
        click(coupons.findViewById(R.id.bt_right_titlebar));
        assertTrue(coupons.mPopupWindow.isShowing());
        assertTrue(texts(coupons.mPopupWindow.getContentView()).containsAll(
                Arrays.asList("优惠券说明", coupons.getString(R.string.CouponIntroContent), "我知道了")));
        assertEquals(0.4f, dim(coupons), 0.001f);
        click(coupons.mPopupWindow.getContentView().findViewById(R.id.ib_pop_close));
        assertFalse(coupons.mPopupWindow.isShowing());
        assertEquals(1f, dim(coupons), 0.001f);

        click(coupons.findViewById(R.id.bt_right_titlebar));
        click(viewWithText(coupons.mPopupWindow.getContentView(), "我知道了"));
        assertFalse(coupons.mPopupWindow.isShowing());
    }

    @Test
    public void callersConfirmReplacesTheDismiss() {
        login();
        CouponActivity coupons = openCoupons();
        boolean[] confirmed = new boolean[1];
        coupons.showHelpDialog(HelpEnum.WENJI_KINGS_BUSY, -2f, false, true, v -> confirmed[0] = true);
        View content = coupons.mPopupWindow.getContentView();
        assertEquals(View.GONE, content.findViewById(R.id.ib_pop_close).getVisibility());
        click(viewWithText(content, coupons.getString(R.string.OK)));
        assertTrue(confirmed[0]);
        assertTrue(coupons.mPopupWindow.isShowing());
    }
}
