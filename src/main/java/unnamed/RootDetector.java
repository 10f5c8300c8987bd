package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import java.io.File;

public final class RootDetector {
    public static final RootDetector INSTANCE = new RootDetector();

    // Rooted when one of the hidden root paths exists
    public static boolean isRooted() {
        return checkAnyPathExists();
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
            File file = new File(path);
            if (file.exists()) return true;
        }
        return false;
    }
}
