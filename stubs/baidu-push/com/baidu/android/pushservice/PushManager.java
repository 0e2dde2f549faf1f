// Stand-in for the Baidu push SDK's PushManager (the push service is a host that can't be had, and
// its SDK is served by no registry). startWork binds this install: it makes a channel id and a user
// id once, keeps them in the stand-in's own SharedPreferences, and hands the app's
// PushMessageReceiver the bind result as a PushMessageReceiver.ACTION_RECEIVE broadcast. The app is
// registered under its API key, which serves as its app id. Notification builders are only kept.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;

import java.util.UUID;

public class PushManager {

    private static final String PREFS_NAME = "baidu_push_standin";
    private static final String KEY_CHANNEL_ID = "channel_id";
    private static final String KEY_USER_ID = "user_id";

    private static final SparseArray<CustomPushNotificationBuilder> sNotificationBuilders = new SparseArray<>();

    private PushManager() {
    }

    /**
     * loginType 0 logs in with apiKey, the only kind the stand-in has.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String channelId = sp.getString(KEY_CHANNEL_ID, null);
        String userId = sp.getString(KEY_USER_ID, null);
        if (channelId == null) {
            channelId = newNumericId();
            userId = newNumericId();
            sp.edit().putString(KEY_CHANNEL_ID, channelId).putString(KEY_USER_ID, userId).apply();
        }
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, newNumericId());
        context.sendBroadcast(intent);
    }

    public static void setNotificationBuilder(Context context, int notificationBuilderId,
                                              CustomPushNotificationBuilder notificationBuilder) {
        sNotificationBuilders.put(notificationBuilderId, notificationBuilder);
    }

    private static String newNumericId() {
        return String.valueOf(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    }
}
