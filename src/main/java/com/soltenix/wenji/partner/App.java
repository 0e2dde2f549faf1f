/*
 * Holds process-wide state as static fields: the Application instance, the WeChat API handle, and
 * lookup caches for regions, levels, level prices, event dialogs and ad info. onCreate saves the
 * instance, reads the screen size, puts the two region names and creates the WeChat handle. The
 * price list is filled elsewhere, and both price lookups search it by level id. The version
 * helpers read package info through the saved instance, so they need onCreate to have run first.
 */
package com.soltenix.wenji.partner;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import com.soltenix.wenji.partner.ui.splash.AdInfoBean;
import com.soltenix.wenji.partner.ui.splash.LevelPricesBean;
import com.soltenix.wenji.partner.util.EventDialogListBean;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class App extends Application {
    private static App sInstance;

    public static IWXAPI iwxapi;

    /**
     * Region names keyed by game region code; onCreate puts 1 for WeChat and 2 for QQ.
     */
    public static SparseArray<String> mSaRegion = new SparseArray<>();
    public static SparseArray<String> mSaLevel = new SparseArray<>();
    /**
     * Read by both calculateLevelPrice methods through findLevel; while it is empty, every price
     * comes out 0.
     */
    public static List<LevelPricesBean.DataBean> mAlLevelPrices = new ArrayList<>();
    public static List<EventDialogListBean.DataBean> mAlEventDialogs = new ArrayList<>();
    public static AdInfoBean.DataBean mAdInfoBean;
    /**
     * The kind of WeChat share in progress: 1 and 2 from the Me page, 3 welfare, 4 banner detail.
     */
    public static int mCurtShareType;

    public int widthPixels;
    public int heightPixels;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance and the version helpers work from here on; before onCreate
        // they would see null.
        sInstance = this;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Captured once, at startup.
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;

        mSaRegion.put(1, getString(R.string.WechatRegion));
        mSaRegion.put(2, getString(R.string.QQRegion));

        iwxapi = WXAPIFactory.createWXAPI(this, PartnerConfig.WX.WX_APP_ID, true);
        // Registers under the same app id the handle was created with, before any request such as
        // the login's sendReq goes through it.
        iwxapi.registerApp(PartnerConfig.WX.WX_APP_ID);
    }

    public static App getInstance() {
        return sInstance;
    }

    private static PackageInfo getPackageInfo() {
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package, so a failure here is treated as a broken
            // state rather than handled.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    /**
     * The price in cents of one game at the level, 0 for an unknown level.
     */
    public static int calculateLevelPrice(int levelId) {
        LevelPricesBean.DataBean level = findLevel(levelId);
        return level == null ? 0 : level.price;
    }

    /**
     * The add-on in cents of one game at the level for the given number of extra riders.
     */
    public static int calculateLevelPrice(int levelId, int plusPersons) {
        LevelPricesBean.DataBean level = findLevel(levelId);
        if (level == null) {
            return 0;
        }
        // Any other count, including 0 or more than 3, adds nothing; for example plusPersons 2 at
        // a level whose plusTwo is 500 gives 500.
        switch (plusPersons) {
            case 1:
                return level.plusOne;
            case 2:
                return level.plusTwo;
            case 3:
                return level.plusThree;
            default:
                return 0;
        }
    }

    /**
     * Linear scan that returns the first entry with this id, or null when none matches or the list
     * is empty.
     */
    private static LevelPricesBean.DataBean findLevel(int levelId) {
        for (LevelPricesBean.DataBean level : mAlLevelPrices) {
            if (level.id == levelId) {
                return level;
            }
        }
        return null;
    }
}
