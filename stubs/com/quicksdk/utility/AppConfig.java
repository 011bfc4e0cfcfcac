// Stand-in for QuickSDK's settings reader (com.quicksdk.utility.AppConfig, vendor jar, on no registry).
// Reads the settings file that ships with the app: assets/quicksdk.properties.
package com.quicksdk.utility;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    private static final AppConfig instance = new AppConfig();
    private final Properties values = new Properties();

    public static AppConfig getInstance() {
        return instance;
    }

    public void load(Context context) {
        values.clear();
        try {
            InputStream in = context.getAssets().open("quicksdk.properties");
            try {
                values.load(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e("quicksdk", "cannot read quicksdk.properties", e);
        }
    }

    public String getConfigValue(String key) {
        return values.getProperty(key);
    }
}
