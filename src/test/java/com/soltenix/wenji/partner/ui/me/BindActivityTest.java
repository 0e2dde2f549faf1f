/*
 * Drives the phone-binding screen against the server: the code button's enabled state and
 * countdown, a full bind that sets the coupon result and shows the gift dialog, each error toast
 * the server's answers lead to, and skipping when opened from home. openBind starts the screen
 * from a plain caller activity and opens the intent it started for a result, so the start helper's
 * extras and origin are real. get calls the server directly with the session saved under SID to
 * set up numbers the screen later meets.
 */
package com.soltenix.wenji.partner.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.util.SP;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BindActivityTest extends AppTestBase {

    /** The bind screen as the user page or the home screen opens it. */
    private static BindActivity openBind(int from) {
        Activity caller = open(Activity.class);
        BindActivity.startActivityForResult(caller, from, 1001);
        // Opening the intent the caller actually started keeps the extras
        // BindActivity.startActivityForResult put in, such as the origin.
        return open(BindActivity.class, shadowOf(caller).getNextStartedActivityForResult().intent);
    }

    private static void type(Activity bind, int id, String text) {
        ((EditText) bind.findViewById(id)).setText(text);
    }

    /** The code button's text, "(off)" while disabled. */
    private static String codeButton(Activity bind) {
        TextView button = (TextView) bind.findViewById(R.id.tv_obtain_verificationcode);
        // Gives, for example, "59秒(off)" while counting down, so one string check covers both the
        // text and the enabled state.
        return button.getText() + (button.isEnabled() ? "" : "(off)");
    }

    /** Types into the field, taps the button and waits for the answer. */
    private static void tap(Activity bind, int field, String text, int button, String toast) {
        type(bind, field, text);
        // Clearing the latest toast first keeps waitForToast from passing on one left by an
        // earlier tap.
        ShadowToast.reset();
        click(bind.findViewById(button));
        waitForToast(toast);
    }

    private static void get(String path) throws Exception {
        // The sid header carries the session login() saved, so these calls act as the logged-in
        // user.
        new OkHttpClient().newCall(new Request.Builder().url("http://" + server.address() + path)
                .header("sid", SP.getString("SID")).build()).execute().close();
    }

    @Test
    public void bindsAWellFormedPhoneWithTheTextedCode() {
        String userId = login();
        BindActivity bind = openBind(BindActivity.FROM_ME);
        // A number starting 12 leaves the code button disabled; the one starting 13 enables it.
        type(bind, R.id.et_cellphone, "12800000001");
        assertEquals("获取验证码(off)", codeButton(bind));
        type(bind, R.id.et_cellphone, "13800000001");
        click(bind.findViewById(R.id.tv_obtain_verificationcode));
        // The countdown shows 59 seconds right after the tap; after idling 59 000 ms the button
        // has its label back and is enabled again.
        assertEquals("59秒(off)", codeButton(bind));
        waitForToast("验证码已发送，5分钟内有效");
        idleFor(59_000);
        assertEquals("获取验证码", codeButton(bind));
        type(bind, R.id.et_verificationcode, "123");
        // A three-digit code keeps the confirm button disabled.
        assertFalse(bind.findViewById(R.id.tv_confirm_bind).isEnabled());

        // lastVerifyCode reads the code the server texted, so the bind succeeds and the server's
        // user now holds the phone.
        tap(bind, R.id.et_verificationcode, server.lastVerifyCode("13800000001"), R.id.tv_confirm_bind, "绑定手机号成功");
        assertEquals("13800000001", server.user(userId).phone);
        // A successful bind for this user leaves HAS_COUPON as the screen's result code.
        assertEquals(BindActivity.HAS_COUPON, shadowOf(bind).getResultCode());
        // Tapping the coupon gift (event dialog 1) closes the screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.iv_bg));
        assertTrue(bind.isFinishing());
    }

    @Test
    public void errorCodesShowTheirToasts() throws Exception {
        // Before the screen opens, 13800000003 is bound through the server directly, and ten code
        // requests are spent on 13800000004. The user then logs in again, so the screen later
        // meets those numbers as taken and over the limit.
        login();
        get("/help/getVerifyCode?action=2&phone=13800000003");
        get("/help/user/bind?phone=13800000003&verifyCode=" + server.lastVerifyCode("13800000003"));
        for (int i = 0; i < 10; i++) {
            get("/help/getVerifyCode?action=2&phone=13800000004");
        }
        login();
        BindActivity bind = openBind(BindActivity.FROM_ME);
        int code = R.id.tv_obtain_verificationcode, confirm = R.id.tv_confirm_bind, phone = R.id.et_cellphone;
        // With SMS off, the code request ends in the SMS-interface toast; SMS is turned back on
        // before the next tap.
        server.setSmsAvailable(false);
        tap(bind, phone, "13800000005", code, "短信接口异常");
        server.setSmsAvailable(true);
        // The countdown stops: the user can ask again.
        assertEquals("获取验证码", codeButton(bind));
        tap(bind, phone, "13800000004", code, "短信数量超出限制");

        tap(bind, phone, "13800000003", code, "验证码已发送，5分钟内有效");
        tap(bind, R.id.et_verificationcode, server.lastVerifyCode("13800000003"), confirm, "手机号已被绑定");
        tap(bind, phone, "13800000006", code, "验证码已发送，5分钟内有效");
        String sent = server.lastVerifyCode("13800000006");
        // Any code other than the one sent: 1111 is used only when the sent code is 0000.
        tap(bind, R.id.et_verificationcode, sent.equals("0000") ? "1111" : "0000", confirm, "验证码错误");
        // 301 moves the server clock past the five minutes (300 seconds) the sent toast promises,
        // so the right code now comes back expired.
        server.advanceTime(301);
        tap(bind, R.id.et_verificationcode, sent, confirm, "验证码已失效");
    }

    @Test
    public void skipFromHomeLeavesUnbound() {
        login();
        BindActivity bind = openBind(BindActivity.FROM_HOME);
        // The skip label is looked up inside the right title-bar view; from home, skipping
        // finishes with RESULT_CANCELED and binds nothing.
        click(viewWithText(bind.findViewById(R.id.bt_right_titlebar), "跳过"));
        assertTrue(bind.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(bind).getResultCode());
    }
}
