/*
 * Checks WXPayEntryActivity's reaction to each WeChat Pay result. OK gives a 支付成功 toast and the
 * ERR_OK broadcast; user cancel gives only the ERR_CANCEL broadcast; a communication error gives
 * only a 支付失败 toast. The activity finishes in every case.
 */
package com.soltenix.wenji.partner.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.soltenix.wenji.partner.AppTestBase;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class WXPayEntryActivityTest extends AppTestBase {

    /** WeChat Pay reports the payment's result; returns the actions the app broadcast. */
    private static List<String> answerPay(int errCode) {
        // Cleared first so only the broadcasts from this answer are returned.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
        WXPayEntryActivity entry = open(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        // Runs posted main-thread work, so anything onResp queued has happened before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        List<String> actions = new ArrayList<>();
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(sent.getAction());
        }
        return actions;
    }

    @Test
    public void paidSaysSoAndTellsTheApp() {
        assertEquals(List.of("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_OK"), answerPay(BaseResp.ErrCode.ERR_OK));
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledTellsTheApp() {
        assertEquals(List.of("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_CANCEL"), answerPay(BaseResp.ErrCode.ERR_USER_CANCEL));
        // No toast at all was shown during this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedSaysSoOnly() {
        // ERR_COMM sends no broadcast, only the failure toast.
        assertEquals(List.of(), answerPay(BaseResp.ErrCode.ERR_COMM));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
