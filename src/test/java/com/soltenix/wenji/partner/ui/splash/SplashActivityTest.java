package com.soltenix.wenji.partner.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SplashActivityTest extends AppTestBase {

    private SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return open(SplashActivity.class, launcher);
    }

    @Test
    public void launcherLoadsLevelsAndGoesToLoginWhenLoggedOut() {
        SplashActivity splash = launch();
        Intent next = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // Only the shown levels of the stand-in's four are kept.
        assertEquals(4, App.mAlLevelPrices.size());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkShowsRetryDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int versionChecks = server.requestCount("/help/version/current");
        launch();
        assertEquals("网络连接异常", dialogTexts().get(0));
        assertTrue(dialogTexts().contains("重试"));
        assertEquals(versionChecks, server.requestCount("/help/version/current"));
    }

    @Test
    public void forcedUpdateOffersNoLater() {
        server.setVersion(20, 20, 1);
        try {
            SplashActivity splash = launch();
            waitUntil(() -> dialogTexts().contains("发现新版本"));
            assertTrue(dialogTexts().contains("更新"));
            assertFalse(dialogTexts().contains("下次再说"));
            idleFor(3000);
            assertEquals(null, shadowOf(splash).getNextStartedActivity());
        } finally {
            server.setVersion(19, 0, 0);
        }
    }

    @Test
    public void optionalUpdateLaterGoesOn() {
        server.setVersion(20, 0, 0);
        try {
            SplashActivity splash = launch();
            waitUntil(() -> dialogTexts().contains("下次再说"));
            click(dialogViewWithText("下次再说"));
            assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        } finally {
            server.setVersion(19, 0, 0);
        }
    }
}
