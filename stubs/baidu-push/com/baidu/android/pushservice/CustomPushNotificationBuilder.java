// Stand-in for the Baidu push SDK's CustomPushNotificationBuilder (the push service is a host that
// can't be had, and its SDK is served by no registry): only keeps the notification look the app
// sets, since the stand-in posts no notifications itself.
package com.baidu.android.pushservice;

public class CustomPushNotificationBuilder {

    private final int mLayoutId;
    private final int mIconId;
    private final int mTitleId;
    private final int mTextId;
    private int mNotificationFlags;
    private int mNotificationDefaults;
    private int mStatusbarIcon;
    private int mLayoutDrawable;
    private String mNotificationSound;

    public CustomPushNotificationBuilder(int layoutId, int iconId, int titleId, int textId) {
        mLayoutId = layoutId;
        mIconId = iconId;
        mTitleId = titleId;
        mTextId = textId;
    }

    public void setNotificationFlags(int flags) {
        mNotificationFlags = flags;
    }

    public void setNotificationDefaults(int defaults) {
        mNotificationDefaults = defaults;
    }

    public void setStatusbarIcon(int icon) {
        mStatusbarIcon = icon;
    }

    public void setLayoutDrawable(int drawable) {
        mLayoutDrawable = drawable;
    }

    public void setNotificationSound(String sound) {
        mNotificationSound = sound;
    }
}
