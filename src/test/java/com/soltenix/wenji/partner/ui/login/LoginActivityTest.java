package com.soltenix.wenji.partner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity openLogin() {
        return openFrom(LoginActivity.class, LoginActivity::startActivity);
    }

    /** A WeChat that is installed: it takes every request and keeps it. */
    private static IWXAPI installedWeChat(List<BaseReq> sent) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("sendReq") && sent.add((BaseReq) args[0]));
    }

    @Test
    public void buttonAsksWeChatForTheUserInfo() {
        LoginActivity login = openLogin();
        List<BaseReq> sent = new ArrayList<>();
        App.iwxapi = installedWeChat(sent);
        click(login.findViewById(R.id.bt_wx_login));
        assertEquals(1, sent.size());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatAsksToInstallIt() {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.bt_wx_login));
        waitForToast("请先安装微信App");
    }
}
