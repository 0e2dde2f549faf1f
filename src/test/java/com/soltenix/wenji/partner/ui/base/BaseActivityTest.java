package com.soltenix.wenji.partner.ui.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.login.AboutActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;
import com.soltenix.wenji.partner.ui.me.MeActivity;
import com.soltenix.wenji.partner.util.SP;

import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Logging out (BaseActivity.logoutApp): from the Me screen's button, or when the server ends the session. */
public class BaseActivityTest extends AppTestBase {

    private static <T extends Activity> T openFrom(Class<T> screen, Consumer<Activity> start) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        start.accept(from);
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    /** The user is logged in, with the About screen open behind. */
    private static AboutActivity loggedInWithAScreenOpen() {
        login();
        return openFrom(AboutActivity.class, AboutActivity::startActivity);
    }

    @Test
    public void logoutButtonAsksThenClosesScreensAndOpensLogin() {
        AboutActivity about = loggedInWithAScreenOpen();
        MeActivity me = openFrom(MeActivity.class, MeActivity::startActivity);
        click(me.findViewById(R.id.bt_right_titlebar));
        assertEquals("退出登录", dialogTexts().get(0));
        click(dialogViewWithText("确定"));
        assertEquals(LoginActivity.class.getName(), nextStarted(me).getComponent().getClassName());
        assertFalse(SP.checkHasLogin());
        assertTrue(me.isFinishing());
        assertTrue(about.isFinishing());
        assertNotEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void endedSessionLogsOutFromTheNextCall() {
        AboutActivity about = loggedInWithAScreenOpen();
        server.endSessions(server.userIdForSid(SP.getString("SID")));
        MeActivity me = openFrom(MeActivity.class, MeActivity::startActivity);
        waitForToast("登录已失效，请重新登录");
        Intent next = nextStarted(me);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SP.checkHasLogin());
        assertTrue(me.isFinishing());
        assertTrue(about.isFinishing());
    }
}
