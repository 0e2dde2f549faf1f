/*
 * Checks the ad screen that the splash screen opens when the backend server offers an ad: its skip
 * countdown, where it leads when the countdown ends or skip is tapped, hiding skip, and opening
 * the ad link. adIntent turns the ad on, launches the splash screen and takes the intent it
 * starts, so App.mAdInfoBean is loaded before the ad screen opens. The After method turns the ad
 * off again, because the static server is shared with later tests.
 */
package com.soltenix.wenji.partner.ui.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class AdActivityTest extends AppTestBase {

    /** Launches the app with an ad on offer; returns the intent the splash screen opens the ad with. */
    private Intent adIntent() {
        server.setAdEnabled(true);
        Context app = RuntimeEnvironment.getApplication();
        SplashActivity splash = open(SplashActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent next = nextStarted(splash);
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @After
    public void noAd() {
        server.setAdEnabled(false);
    }

    @Test
    public void countsDownThenGoesToLogin() {
        AdActivity ad = open(AdActivity.class, adIntent());
        TextView skip = ad.findViewById(R.id.tv_skip);
        // The stand-in's ad stays 3 seconds.
        assertEquals("跳过 3", skip.getText().toString());
        // After 2000 ms the count reads 1 and no screen has started yet.
        idleFor(2000);
        assertEquals("跳过 1", skip.getText().toString());
        assertNull(shadowOf(ad).getNextStartedActivity());
        // nextStarted still yields LoginActivity although nothing was queued a line before, so it
        // lets the countdown run to its end.
        assertEquals(LoginActivity.class.getName(), nextStarted(ad).getComponent().getClassName());
        assertTrue(ad.isFinishing());
    }

    @Test
    public void leavingBeforeTheEndOpensNothing() {
        ActivityController<AdActivity> ad = Robolectric.buildActivity(AdActivity.class, adIntent()).setup();
        // Backing out and destroying the screen before the countdown ends, then letting 5000 ms
        // pass, must start nothing.
        ad.get().onBackPressed();
        ad.pause().stop().destroy();
        idleFor(5000);
        assertNull(shadowOf(ad.get()).getNextStartedActivity());
    }

    @Test
    public void skipGoesHomeWhenLoggedIn() {
        login();
        AdActivity ad = open(AdActivity.class, adIntent());
        click(ad.findViewById(R.id.tv_skip));
        Intent next = shadowOf(ad).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The default of true makes a missing extra fail.
        assertFalse(next.getBooleanExtra("SHOW_BIND_ACTIVITY", true));
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skipHiddenWhenNotAllowed() {
        Intent intent = adIntent();
        // The flag is changed after the splash screen loaded the ad info and before the ad screen
        // opens.
        App.mAdInfoBean.isAllowSkip = 0;
        AdActivity ad = open(AdActivity.class, intent);
        assertEquals(View.GONE, ad.findViewById(R.id.tv_skip).getVisibility());
    }

    @Test
    public void tapOpensTheAdLink() {
        AdActivity ad = open(AdActivity.class, adIntent());
        click(ad.findViewById(R.id.iv_ad));
        Intent link = shadowOf(ad).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // Tapping the image opens the ad's link with ACTION_VIEW.
        assertEquals("http://api.service.example/app/wxapp/ad.html", link.getDataString());
    }
}
