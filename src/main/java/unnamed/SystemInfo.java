/*
 * Most members are static and read the context stored by the constructor, so a SystemInfo must be
 * built before getNetworkType, getLocalIpAddress, isPackageValid or showToast are used.
 * isNetworkAvailable and isVpnActive take their own context instead. Network facts come from
 * ConnectivityManager and the address from java.net interfaces. The signature check hashes the
 * installed package's signers and compares the hashes with StatusLog's digests. Failed lookups are
 * logged through logError and turned into empty or false results.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;

/**
 * Facts about the device and the app (network, addresses, signature) and the app's toasts.
 * Constructed once with a context, which the static members use.
 */
public class SystemInfo {

    public static Context context;

    public SystemInfo(Context context) {
        // The application context is kept when there is one, so the static field does not hold on
        // to an Activity that was passed in; the given context is only the fallback.
        SystemInfo.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Replaces one of Typeface's static fonts (the field named fieldName) by the font in the asset fontAsset.
     * Nothing changes when either is missing.
     */
    public void setSystemFont(String fieldName, String fontAsset) {
        try {
            Typeface font = Typeface.createFromAsset(context.getAssets(), fontAsset);
            Field field = Typeface.class.getDeclaredField(fieldName);
            // setAccessible lets set reach a field that is not public. Any failure along the way
            // is caught and leaves Typeface unchanged.
            field.setAccessible(true);
            field.set(null, font);
        } catch (RuntimeException | NoSuchFieldException | IllegalAccessException ignored) {
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected.
        return info != null && info.isConnected();
    }

    public static boolean isVpnActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Every network is checked, not only the active one, so a VPN transport on any network
        // counts.
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                return true;
            }
        }
        return false;
    }

    // The type of the active network (such as WIFI or MOBILE), empty without one
    public static String getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null ? info.getTypeName() : "";
    }

    // The first IPv4 address of the device that is not a loopback address, empty without one
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    String host = addr.getHostAddress();
                    if (!addr.isLoopbackAddress() && host != null && host.indexOf(':') < 0) {
                        return host;
                    }
                }
            }
        } catch (SocketException e) {
            // A failure to list the interfaces is logged and treated like finding none.
            logError(StringDecoder.decode("", ""), e.getMessage());
        }
        return "";
    }

    // Whether the app is signed with one of its own certificates
    public static boolean isPackageValid() {
        PackageInfo info = PrideVexApplication.getInstance().getPackageInfo(context.getPackageName());
        if (info == null) {
            return false;
        }
        // From API 28, signers come from signingInfo. Below that, or when signingInfo is null, the
        // older signatures field is read.
        Signature[] signatures = Build.VERSION.SDK_INT >= 28 && info.signingInfo != null
                ? info.signingInfo.getApkContentsSigners()
                : info.signatures;
        if (signatures == null) {
            return false;
        }
        try {
            for (Signature signature : signatures) {
                // Each signer's certificate bytes are hashed with SHA-256 and compared byte for
                // byte with both StatusLog digests. One matching signer among several is enough.
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(signature.toByteArray());
                if (Arrays.equals(digest, StatusLog.primarySignatureDigest)
                        || Arrays.equals(digest, StatusLog.secondarySignatureDigest)) {
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) {
            logError(StringDecoder.decode("", ""), e.getMessage());
        }
        return false;
    }

    public static void showToast(String title, String message) {
        // trim removes the joining newline when one side is blank. For example, title "" and
        // message "Saved" give "\nSaved", which is shown as "Saved".
        final String text = (title + "\n" + message).trim();
        // Posting to the main looper lets callers on any thread show a toast.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, Toast.LENGTH_LONG).show());
    }

    public static void logError(String prefix, String message) {
        // The two parts are joined with no separator, so prefix must carry its own spacing.
        Logger.error(prefix + message);
    }
}
