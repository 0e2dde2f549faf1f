/*
 * Receives payment results from the WeChat SDK. onCreate and onNewIntent both pass their intent to
 * App.iwxapi, which calls back onReq or onResp. For a pay response, the outcome is toasted,
 * success and cancellation are broadcast within this app's package, and the activity finishes.
 * Requests are only logged.
 */
package com.soltenix.wenji.partner.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the onPause call so the analytics library can track when this activity is in
        // the foreground.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest delivery when the activity instance
        // is reused.
        setIntent(intent);
        App.iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        L.s("baseReq.getType() == " + baseReq.getType());

    }

    @Override
    public void onResp(BaseResp baseResp) {
        L.s("baseResp.getType() == " + baseResp.getType());
        L.s("baseResp.errCode == " + baseResp.errCode);
        L.s("baseResp.errStr == " + baseResp.errStr);

        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            L.e(getClass().getName(), String.valueOf(baseResp.errCode));
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    ToastUtils.showToast("支付成功");
                    // 广播支付结果
                    sendBroadcast(new Intent("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_OK").setPackage(getPackageName()));
                    MobclickAgent.onEvent(WXPayEntryActivity.this, "CH_PayOk");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    // 广播支付结果
                    sendBroadcast(new Intent("com.soltenix.wenji.partner.PartnerConfig.Action.ACTION_WX_PAY_ERR_CANCEL").setPackage(getPackageName()));
                    break;
                // Other error codes show a toast but send no broadcast, so receivers are told only
                // about success and cancellation.
                default:
                    ToastUtils.showToast("支付失败");
            }
            // finish sits inside the pay-type check, so only pay responses close the activity
            // here.
            finish();
        }
    }
}
