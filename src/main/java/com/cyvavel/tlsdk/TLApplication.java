/*
 * Runs once at process start, before any activity. It fills AppConfig's context and preferences,
 * reads appId from the manifest meta-data and the version name from the package info, and records
 * whether this is the first start. It then posts GmConfigLoader to a background HandlerThread, so
 * the network load never blocks the main thread.
 */
package com.cyvavel.tlsdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;

import app.sdk.AppConfig;
import app.sdk.GmConfigLoader;

/**
 * The app's start: readies AppConfig before anything uses it, records the first start, and
 * loads the remote config in the background.
 */
public class TLApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.context = this;
        AppConfig.prefs = getSharedPreferences("tlsdk", MODE_PRIVATE);
        // If the package lookup throws, appId and versionName keep their earlier values and the
        // start goes on.
        try {
            PackageManager pm = getPackageManager();
            AppConfig.appId = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("appId");
            TLSDK.versionName = pm.getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // checkNextDay reads the first start back from loginKey as millisecond text.
        TLSDK.isFirstLogin = "".equals(AppConfig.getPref("loginKey"));
        // Only the first start writes the timestamp, so later starts keep the original day for
        // checkNextDay.
        if (TLSDK.isFirstLogin) {
            AppConfig.putPref("loginKey", String.valueOf(System.currentTimeMillis()));
        }

        // GmConfigLoader toasts from its own thread, which needs a Looper.
        HandlerThread loaderThread = new HandlerThread("GmConfigLoader");
        loaderThread.start();
        new Handler(loaderThread.getLooper()).post(new GmConfigLoader());
    }
}
