/*
 * Checks two push paths on the Robolectric host. First, opening Home after login must bind a push
 * channel id that reaches the server for that user. Second, a pushed message broadcast must make
 * the app vibrate and play its raw sound. The first test reads the channel id back out of the
 * broadcasts the application recorded. The second records every data source given to a MediaPlayer
 * through Robolectric's media info provider, then runs the main looper so the receiver's work is
 * done before the checks.
 */
package com.soltenix.wenji.partner.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.R;
import com.soltenix.wenji.partner.ui.home.HomeActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class BaiduPushReceiverTest extends AppTestBase {

    @Test
    public void homeBindsThePushChannelToTheUser() {
        String userId = login();
        openFrom(HomeActivity.class, from -> HomeActivity.startActivity(from, false));
        // Binding finishes asynchronously, so the test waits until the server holds a channel id
        // for the user before scanning the broadcasts.
        waitUntil(() -> server.channelIdOf(userId) != null);
        String bound = null;
        // The last ACTION_RECEIVE broadcast wins; if none was sent, bound stays null and the check
        // fails, because the wait above ensured the server's id is not null.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (PushMessageReceiver.ACTION_RECEIVE.equals(sent.getAction())) {
                bound = sent.getStringExtra(PushMessageReceiver.EXTRA_CHANNEL_ID);
            }
        }
        assertEquals(bound, server.channelIdOf(userId));
    }

    @Test
    public void pushedMessageVibratesAndRings() {
        Application app = RuntimeEnvironment.getApplication();
        List<DataSource> played = new ArrayList<>();
        // Each player that opens a source is recorded, and the MediaInfo of 1000 ms length with no
        // preparation delay gives the shadow player something to play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        // setPackage limits the broadcast to this app's receivers.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, "大神已接单"));
        // Delivery and the receiver's work both run on the main looper, so idling it makes them
        // finish before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        Vibrator vibrator = app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.voidcom);
        // The list must equal exactly one source, so a single message plays the voidcom sound
        // once.
        assertEquals(List.of(DataSource.toDataSource(app, sound)), played);
    }
}
