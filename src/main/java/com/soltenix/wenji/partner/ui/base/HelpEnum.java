/*
 * Fixed set of help popups, each holding three string resource ids that showHelpDialog puts into
 * the popup's title, body text and confirm button.
 */
package com.soltenix.wenji.partner.ui.base;

import android.support.annotation.StringRes;

import com.soltenix.wenji.partner.R;

public enum HelpEnum {
    WENJI_KINGS_BUSY(R.string.KingsAllBusy, R.string.KingAllBusyDesc, R.string.OK),
    WENJI_COUPON_INTRO(R.string.CouponIntro, R.string.CouponIntroContent, R.string.i_known),
    WENJI_SHARE_COUPON(R.string.GaySix, R.string.ToShareCouponContent, R.string.ToShare);

    /**
     * These are resource ids, not text; TextView.setText(int) resolves them when the popup is
     * built.
     */
    @StringRes
    public int title;
    @StringRes
    public int content;
    @StringRes
    public int confirm;

    HelpEnum(@StringRes int title, @StringRes int content, @StringRes int confirm) {

        this.title = title;
        this.content = content;
        this.confirm = confirm;
    }
}
