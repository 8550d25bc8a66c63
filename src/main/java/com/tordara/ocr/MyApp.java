package com.tordara.ocr;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyApp extends Application {
    private static Context appContext;
    /**
     * Every screen adds itself here from BaseActivity.onCreate.
     */
    private List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * The device id sent to the server as "uniqid": ANDROID_ID when the system has one, otherwise
     * a random id made on first use and kept in the "device" preferences, so it never changes.
     */
    public String getDeviceId_2() {
        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = getSharedPreferences("device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).commit();
        }
        return id;
    }
}
