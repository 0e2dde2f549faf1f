/*
 * Receives callbacks from the WeChat SDK and sets no content view. onCreate hands the launching
 * intent to App.iwxapi, which calls back onReq or onResp. A successful authorization sends its
 * code to the app's login endpoint. A successful reply is stored in preferences and opens the home
 * screen, while any failure reopens the login screen. Share results show a toast, log an analytics
 * event chosen by App.mCurtShareType, and close the activity.
 */
package com.soltenix.wenji.partner.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.PartnerConfig;
import com.soltenix.wenji.partner.network.GenericsCallback;
import com.soltenix.wenji.partner.network.JsonGenericsSerializator;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.SP;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.Call;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent parses the intent this activity was launched with and dispatches it to
        // onReq or onResp on this handler.
        App.iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are matched by type, but every branch does nothing.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        L.s("baseResp.getType() == " + baseResp.getType());
        L.s("baseResp.errCode == " + baseResp.errCode);
        L.s("baseResp.errStr == " + baseResp.errStr);
        // The auth and share checks are separate ifs keyed on getType, so a single response enters
        // at most one of them.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) { // 微信 登录 接口 返回参数
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // The cast holds because the type is COMMAND_SENDAUTH, whose response class is
                    // SendAuth.Resp. Its code is handed to the login endpoint rather than used
                    // locally.
                    String code = ((SendAuth.Resp) baseResp).code;
                    L.s("code received");
                    loginWenji(code, "snsapi_userinfo");
                    break;
                // Cancel, denial and any other error only close this activity; unlike the failures
                // in loginWenji, they do not reopen the login screen.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) { // 微信 发送 接口 返回参数
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.showToast("分享成功！");

                // The shared App.mCurtShareType selects the event. Values 1 and 2 log the same
                // event, 3 and 4 each log their own, and any other value logs nothing.
                switch (App.mCurtShareType) {
                    case 1:
                    case 2:
                        MobclickAgent.onEvent(WXEntryActivity.this, "FD_ClickShareToWxFriendOk");
                        break;
                    case 3:
                        MobclickAgent.onEvent(WXEntryActivity.this, "ED_ShareWelfareToWxFriendOk");
                        break;
                    case 4:
                        MobclickAgent.onEvent(WXEntryActivity.this, "IC_ClickBannerDetailShareOk");
                        break;
                    default:
                        break;
                }
            } else {
                ToastUtils.showToast("分享失败！");
            }
            // Runs on both success and failure, so every share response closes the activity.
            finish();
        }
    }

    /**
     * Posts code and scope as form fields with the common headers. The callback runs
     * asynchronously, and the activity stays open until onError or the response handler finishes
     * it.
     */
    private void loginWenji(String code, String scope) {
        try {
            PostFormBuilder builder = OkHttpUtils.post().url(PartnerConfig.API.URL_APP_LOGIN);
            builder.headers(PartnerConfig.HEADER.COMMON_HEADER)
                    .addParams("code", code)
                    .addParams("scope", scope)
                    .build()
                    .execute(new GenericsCallback<AppLoginBean>(new JsonGenericsSerializator()) {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Network errors, null replies and non-200 replies all end in
                            // loginErrReopenLoginActivity, distinguished only by the logged
                            // message and the toast text.
                            L.e("URL_APP_LOGIN 接口获取数据失败:\n" + e.toString());
                            ToastUtils.showToast("网络请求失败(0x0201)");
                            loginErrReopenLoginActivity();
                        }

                        @Override
                        public void onResponseMaybeThrowException(AppLoginBean response, int id) {
                            if (response == null) {
                                L.e("URL_APP_LOGIN 接口返回的 response == null");
                                ToastUtils.showToast("网络请求失败(0x0202)");
                                loginErrReopenLoginActivity();
                                return;
                            }
                            // Success requires suc to equal "200" exactly. Any other value,
                            // including null, counts as a failure.
                            if (!"200".equals(response.suc)) {
                                L.e("URL_APP_LOGIN 接口返回的 errCode == " + response.errCode);
                                ToastUtils.showToast("登录失败(0x0203)");
                                loginErrReopenLoginActivity();
                                return;
                            }
                            // Preferences are written before HomeActivity is started.
                            saveIntoSp(response);
                            // The flag passed to HomeActivity is false only when isBindPhone is 1
                            // and phone is non-empty. For example, isBindPhone 1 with an empty
                            // phone passes true.
                            if (response.data.isBindPhone == 1 && !TextUtils.isEmpty(response.data.phone)) {
                                HomeActivity.startActivity(WXEntryActivity.this, false);
                            } else {
                                HomeActivity.startActivity(WXEntryActivity.this, true);
                            }
                            finish();
                        }
                    });
        } catch (Exception e) {
            L.e("URL_APP_LOGIN 接口获取数据失败:\n");
            e.printStackTrace();
        }
    }

    /**
     * Reads response.data directly, so it is called only after the suc check has passed.
     */
    private void saveIntoSp(AppLoginBean response) {
        SP.saveString("SID", response.data.sid);// 统一用户 SESSION
        SP.saveString("ID", response.data.id);// 统一用户 ID
        SP.saveString("NICK_NAME", response.data.nickname);// 统一用户昵称
        SP.saveString("HEAD_IMG", response.data.headimg);// 统一用户头像
        SP.saveString("PHONE", response.data.phone);// 统一用户手机号
        SP.saveString("USER_TYPE", response.data.userType);// 用户类型
        SP.saveInt("IS_BIND_PHONE", response.data.isBindPhone);// 是否绑定手机号
    }

    /**
     * Opens the login screen first, then closes this one.
     */
    private void loginErrReopenLoginActivity(){
        LoginActivity.startActivity(this);
        finish();
    }
}
