/*
 * Sets up process-wide state once, when the process starts. onCreate stores this object and two
 * SharedPreferences handles in static fields, which the static getters expose to other classes;
 * those getters return null until onCreate has run. It also records whether the stored settings
 * version differs from 31 and runs several helper initialisations, with MMKV last. getPackageInfo
 * looks up a package together with its signing data, choosing the flag by API level.
 */
package app.pridevex.vpncore.privatesocialv2ray;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.preference.PreferenceManager;

import app.pridevex.vpncore.privatesocialv2ray.activities.OpenVPNClient;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import com.tencent.mmkv.MMKV;

import unnamed.AppBootstrap;
import unnamed.AppPreferences;
import unnamed.StringDecoder;
import unnamed.SystemInfo;

public class PrideVexApplication extends Application {
    public static PrideVexApplication instance;
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences appPrefs;

    public static final String versionKey = StringDecoder.decode("", "");
    public static final String prefsName = StringDecoder.decode("", "");
    /**
     * Set once per process in onCreate; it stays true for the rest of that process even after the
     * new version has been written.
     */
    public static boolean upgradeNeeded = false;

    public static PrideVexApplication getInstance() {
        return instance;
    }
    public static SharedPreferences getDefaultPrefs() {
        return defaultPrefs;
    }
    public static SharedPreferences getAppPrefs() {
        return appPrefs;
    }
    public static SharedPreferences getPreferences() {
        return appPrefs;
    }
    /**
     * Dereferences instance, so it throws a NullPointerException if called before onCreate has
     * assigned it.
     */
    public static String getResourceString(int resId) {
        return instance.getResources().getString(resId);
    }

    public PackageInfo getPackageInfo(String packageName) {
        try {
            // API 28 added GET_SIGNING_CERTIFICATES; older devices only support GET_SIGNATURES. A
            // package that is not installed yields null, which callers must handle.
            return Build.VERSION.SDK_INT >= 28 ?
                    getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES) :
                    getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance and getResourceString already work for any code reached
        // from the calls below.
        instance = this;

        AppBootstrap.init(this);

        appPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);

        // A stored settings version other than 31 marks the first start after an upgrade
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        upgradeNeeded = defaultPrefs.getInt(versionKey, 0) != 31;
        if (upgradeNeeded) {
            // A missing key reads as 0, so a fresh install also counts as an upgrade. Example: a
            // stored 30 gives true and writes 31, and the next start reads 31 and gives false.
            defaultPrefs.edit().putInt(versionKey, 31).apply();
        }

        FileUtils.getInstance();


        AppPreferences.getInstance(this);
        AppPreferences.setLaunchClass(OpenVPNClient.class);

        SystemInfo systemInfo = new SystemInfo(this);
        systemInfo.setSystemFont(unnamed.StringDecoder.decode("", ""), StringDecoder.decode("", ""));

        // MMKV.initialize must have run before any MMKV instance is opened elsewhere.
        MMKV.initialize(this);
    }
}
