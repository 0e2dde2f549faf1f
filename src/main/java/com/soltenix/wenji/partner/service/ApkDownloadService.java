/*
 * A started service that downloads an APK from the URL passed in the intent into a fixed file in
 * the cache directory, then launches the system installer on it. parseNetworkResponse streams the
 * body to disk. After that, onResponse installs the file; on failure, onError shows a toast
 * instead. Both paths end by stopping the service for this start id.
 */
package com.soltenix.wenji.partner.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.FileProvider;

import com.soltenix.wenji.partner.util.L;
import com.soltenix.wenji.partner.util.ToastUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Downloads the APK named by the "downloadurl" extra, opens the installer with it and stops.
 */
public class ApkDownloadService extends Service {
    /**
     * Must match the FileProvider authority declared in the manifest, or getUriForFile throws.
     */
    public static final String AUTHORITY = "com.soltenix.wenji.partner.fileprovider";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        String downloadUrl = intent.getStringExtra("downloadurl");
        // Every download writes to the same partner.apk, replacing any earlier one.
        final File apk = new File(getCacheDir(), "partner.apk");
        OkHttpUtils.get().url(downloadUrl).build().execute(new Callback<File>() {
            @Override
            public File parseNetworkResponse(Response response, int id) throws Exception {
                // Copies in 8 KB chunks; try-with-resources closes both streams even when a read
                // or write throws.
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(apk)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                return apk;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                L.e("apk download failed:\n" + e.toString());
                ToastUtils.showToast("下载失败");
                // stopSelf with this start id stops the service only if no newer start arrived in
                // the meantime.
                stopSelf(startId);
            }

            @Override
            public void onResponse(File file, int id) {
                install(file);
                stopSelf(startId);
            }
        });
        // If the process is killed mid-download, the service is not restarted and that download is
        // lost.
        return START_NOT_STICKY;
    }

    private void install(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the installer is started from a Service context, not from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }
}
