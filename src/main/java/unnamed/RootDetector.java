package unnamed;

import android.os.Build;

import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import java.io.File;

public final class RootDetector {
    public static final RootDetector INSTANCE = new RootDetector();

    public static final String[] suPaths = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/su", "/system/bin/.ext/su",
            "/system/sd/xbin/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"
    };

    // Rooted when the build is signed with test keys or an su binary stands on one of the usual paths
    public static boolean isRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) return true;
        for (String path : suPaths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    public static boolean checkAnyPathExists() {
        return INSTANCE.anyPathExists();
    }

    // Returns true if any of the decrypted paths exists on the file system
    public final boolean anyPathExists() {
        String[] rawPaths = {
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", ""),
                StringDecoder.decode("", "")
        };
        for (String encrypted : rawPaths) {
            String path = CipherUtil.decrypt(encrypted, FileUtils.fromAlphabetHex(CipherUtil.key));
            File f = new File(path);
            if (f.exists()) return true;
        }
        return false;
    }
}
