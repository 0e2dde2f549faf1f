/*
 * Static vibration and sound helper that shares one Vibrator and one MediaPlayer, both created
 * when the class loads, using the App instance as context. playvoid resets the player and loads
 * the raw voidcom resource on the ring stream, without looping. destroy cancels vibration, then
 * stops and releases the player.
 */
package com.soltenix.wenji.partner.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.R;

public class TipHelper {
    /**
     * Captured at class load, so App.getInstance() must already return a context when TipHelper is
     * first touched.
     */
    private static Context myContext = App.getInstance();
    private static Vibrator vibrator =
            (Vibrator) myContext.getSystemService(Context.VIBRATOR_SERVICE);

    private static MediaPlayer mediaPlayer = new MediaPlayer();

    static {
        L.s("TipHelper() == ");
    }

    public static void Vibrate(long milliseconds) {
        vibrator.vibrate(milliseconds);
        L.s("Vibrate() == ");
    }

    public static void Vibrate(long[] pattern, boolean isRepeat) {
        // Repeat index 1 loops from the pattern's second element; -1 plays the pattern once.
        vibrator.vibrate(pattern, isRepeat ? 1 : -1);
    }

    public static void destroy() {
        vibrator.cancel();
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    public static void playvoid() {
        try {
            // reset returns the shared player to idle so a new data source can be set on each
            // call.
            mediaPlayer.reset();
            mediaPlayer.setLooping(false);
            //R.raw. 声音文件路径
            Uri uri = Uri.parse("android.resource://" + myContext.getPackageName() + "/" + R.raw.voidcom);
            mediaPlayer.setDataSource(myContext, uri);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mediaPlayer.prepare();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    L.s("playvoid() == ");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
