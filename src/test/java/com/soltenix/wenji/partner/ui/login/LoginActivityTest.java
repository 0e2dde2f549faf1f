/*
 * Checks the WeChat login button: with a WeChat recorder set up, one click sends exactly one auth
 * request with the user-info scope and shows no toast. Without a recorder, the click shows a toast
 * asking for the WeChat app to be installed.
 */
package com.soltenix.wenji.partner.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestBase {

    private LoginActivity openLogin() {
        return openFrom(LoginActivity.class, LoginActivity::startActivity);
    }

    @Test
    public void buttonAsksWeChatForTheUserInfo() {
        LoginActivity login = openLogin();
        // The recorder is set up before the click so the single request lands in this list.
        List<BaseReq> sent = recordWeChat(true);
        click(login.findViewById(R.id.bt_wx_login));
        assertEquals(1, sent.size());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutWeChatAsksToInstallIt() {
        LoginActivity login = openLogin();
        // No recorder is set up in this test, so the click ends in the install toast.
        click(login.findViewById(R.id.bt_wx_login));
        waitForToast("请先安装微信App");
    }
}
