/*
 * The WeChat login screen. Its button sends an auth request with the user-info scope and state
 * "login" through the shared App.iwxapi. The screen never handles WeChat's answer itself; instead,
 * onResume closes it as soon as a session id has been saved.
 */
package com.soltenix.wenji.partner.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.base.BaseActivity;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.analytics.MobclickAgent;

/**
 * WeChat login. WeChat answers in wxapi.WXEntryActivity, which saves the session and opens the
 * home screen; this screen then leaves.
 */
public class LoginActivity extends BaseActivity {

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a login screen already in the task and closes the
        // screens above it, instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    public void loadIntentData() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        findViewById(R.id.bt_wx_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "AB_ClickWxLogin");
                SendAuth.Req req = new SendAuth.Req();
                req.scope = PartnerConfig.WX.WX_APP_SCOPE_USERINFO;
                req.state = "login";
                // sendReq returns false when the request can't be handed to WeChat, which the
                // toast reports as WeChat not being installed.
                if (!App.iwxapi.sendReq(req)) {
                    ToastUtils.showToast("请先安装微信App");
                }
            }
        });
    }

    @Override
    public void configView() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every resume, so coming back with a session already saved closes this screen.
        if (SP.checkHasLogin()) {
            finish();
        }
    }
}
