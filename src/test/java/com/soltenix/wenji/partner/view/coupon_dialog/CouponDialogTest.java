/*
 * Shows CouponDialog on a bare activity and checks its title, its text from coupon_dialog_text and
 * its confirm button. It then checks that both the confirm button and the close icon dismiss it,
 * building a second instance for the close-icon check.
 */
package com.soltenix.wenji.partner.view.coupon_dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** No screen opens this dialog yet: it is shown the way the other notice dialogs are. */
public class CouponDialogTest extends AppTestBase {

    @Test
    public void showsTheCouponNoticeAndClosesByConfirmAndByClose() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new CouponDialog(host).build().show();
        // containsAll ignores order and any extra texts the dialog holds.
        assertTrue(dialogTexts().containsAll(Arrays.asList("优惠券到账", host.getString(R.string.coupon_dialog_text), "我知道了")));
        Dialog notice = ShadowDialog.getLatestDialog();
        click(dialogViewWithText("我知道了"));
        assertFalse(notice.isShowing());

        new CouponDialog(host).build().show();
        notice = ShadowDialog.getLatestDialog();
        click(notice.findViewById(R.id.iv_close));
        assertFalse(notice.isShowing());
    }
}
