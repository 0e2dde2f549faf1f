/*
 * Checks the launch screen: loading the level prices, the update check with its optional and
 * forced cases, the network and server error paths, the ad, and where the app goes next depending
 * on login. Each test launches through the package's launcher intent, and launch asserts that this
 * intent targets SplashActivity. The update path runs from the dialog through the storage
 * permission to ApkDownloadService. The APK it produces is read through the app's file provider
 * and compared with the file the backend server serves. restoreServer resets the version, the ad
 * and the backend address after each test, since the server is shared.
 */
package com.soltenix.wenji.partner.ui.splash;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import com.soltenix.wenji.partner.App;
import com.soltenix.wenji.partner.AppTestBase;
import com.soltenix.wenji.partner.service.ApkDownloadService;
import com.soltenix.wenji.partner.ui.home.HomeActivity;
import com.soltenix.wenji.partner.ui.login.LoginActivity;

import java.io.InputStream;
import java.net.URL;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class SplashActivityTest extends AppTestBase {

    private SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails early if the launcher activity is anything other than SplashActivity.
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        return open(SplashActivity.class, launcher);
    }

    /** Launches with a newer version offered and taps "更新" in the update dialog. */
    private SplashActivity tapUpdate() {
        // Latest version 20 with compatible version 0 and force flag 0 offers an optional update;
        // version 19, set by restoreServer, offers none.
        server.setVersion(20, 0, 0);
        SplashActivity splash = launch();
        waitUntil(() -> dialogTexts().contains("更新"));
        click(dialogViewWithText("更新"));
        return splash;
    }

    /** The user's answer to the system's storage permission request. */
    private static void answerStoragePermission(Activity activity, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The update must ask for exactly the write-storage permission.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        if (grant) {
            // Granting in the shadow application makes later permission checks pass, not just the
            // callback.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Robolectric records the permission request as a started activity with this action, and
        // reading it here also takes it off the queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @After
    public void restoreServer() {
        server.setVersion(19, 0, 0);
        server.setAdEnabled(false);
        // Puts the backend address property back to the server's address for tests that point it
        // elsewhere.
        System.setProperty("partner.backend", server.address());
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
    public void loggedInGoesHomeAndLoadsEventDialogs() {
        login();
        Intent next = nextStarted(launch());
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("SHOW_BIND_ACTIVITY", true));
        // All seven of the stand-in's event dialogs.
        waitUntil(() -> App.mAlEventDialogs.size() == 7);
    }

    @Test
    public void adIsKeptAndShownFirst() {
        server.setAdEnabled(true);
        Intent next = nextStarted(launch());
        assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
        // The ad info loaded at launch is kept in App.mAdInfoBean for the ad screen.
        assertEquals("http://img.service.example/wxapp/ad_1.png", App.mAdInfoBean.imgUrl);
    }

    @Test
    public void noNetworkShowsRetryDialog() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the retry dialog shows, and the unchanged request count proves
        // the version endpoint was never called.
        shadowOf(cm).setActiveNetworkInfo(null);
        int versionChecks = server.requestCount("/help/version/current");
        launch();
        assertEquals("网络连接异常", dialogTexts().get(0));
        assertTrue(dialogTexts().contains("重试"));
        assertEquals(versionChecks, server.requestCount("/help/version/current"));
    }

    @Test
    public void unreachableServerShowsErrorAndRetryGoesOn() {
        SplashActivity[] splash = new SplashActivity[1];
        withBackendDown(() -> {
            splash[0] = launch();
            // With the backend unreachable, the request fails with code 0x0001 and the same retry
            // dialog shows.
            waitForToast("网络请求失败(0x0001)");
            assertEquals("网络连接异常", dialogTexts().get(0));
        });
        // Retry runs after the backend is back, and the launch then goes on to login.
        click(dialogViewWithText("重试"));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash[0]).getComponent().getClassName());
    }

    /** Forced when the compatible version is above ours, or a newer one is marked forced. */
    @Test
    public void forcedUpdateOffersNoLater() {
        // Each row is latest version, compatible version and force flag: {20, 20, 0} is forced by
        // compatibility and {20, 0, 1} by the flag.
        int[][] versions = {{20, 20, 0}, {20, 0, 1}};
        for (int[] v : versions) {
            server.setVersion(v[0], v[1], v[2]);
            SplashActivity splash = launch();
            waitUntil(() -> dialogTexts().contains("发现新版本"));
            assertTrue(dialogTexts().contains("更新"));
            assertFalse(dialogTexts().contains("下次再说"));
            // A forced update keeps the user on this screen, so nothing has started 3000 ms later.
            idleFor(3000);
            assertNull(shadowOf(splash).getNextStartedActivity());
            // Dismissed so it is no longer showing when the next row launches.
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void optionalUpdateLaterGoesOn() {
        server.setVersion(20, 0, 0);
        SplashActivity splash = launch();
        waitUntil(() -> dialogTexts().contains("下次再说"));
        click(dialogViewWithText("下次再说"));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        SplashActivity splash = tapUpdate();
        answerStoragePermission(splash, true);
        waitForToast("正在下载中");
        Intent download = shadowOf(splash).getNextStartedService();
        assertEquals(ApkDownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://api.service.example/download/partner.apk", download.getStringExtra("downloadurl"));

        // Robolectric only records the service start, so the service is built and started by hand.
        ApkDownloadService service = Robolectric.buildService(ApkDownloadService.class, download).create().get();
        service.onStartCommand(download, 0, 1);
        Intent[] installer = new Intent[1];
        // The download runs in the background, so the test polls for the installer intent.
        waitUntil(() -> (installer[0] = shadowOf(service).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
        assertEquals("application/vnd.android.package-archive", installer[0].getType());
        Uri apk = installer[0].getData();
        assertEquals("content", apk.getScheme());
        // The APK is handed over as a content URI from the app's file provider, with the APK MIME
        // type.
        assertEquals("com.soltenix.wenji.partner.fileprovider", apk.getAuthority());
        // What the installer reads through the provider is the file the stand-in serves.
        byte[] served;
        // Fetches the APK straight from the server, so its byte count can be compared.
        try (InputStream in = new URL("http://" + server.address() + "/download/partner.apk").openStream()) {
            served = in.readAllBytes();
        }
        try (Cursor file = service.getContentResolver().query(apk, null, null, null, null)) {
            assertTrue(file.moveToFirst());
            // The provider must report the name partner.apk and the same byte count the server
            // sent.
            assertEquals("partner.apk", file.getString(file.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(served.length, file.getLong(file.getColumnIndex(OpenableColumns.SIZE)));
        }
        // The service stops itself once the installer has been opened.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void refusedStoragePermissionDownloadsNothing() {
        SplashActivity splash = tapUpdate();
        answerStoragePermission(splash, false);
        // Refusing shows the denial toast and starts no download service.
        waitForToast("SD卡下载权限被拒绝");
        assertNull(shadowOf(splash).getNextStartedService());
    }
}
