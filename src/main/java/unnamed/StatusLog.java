/*
 * Holds the two digests that SystemInfo.isPackageValid compares signers against, and an ErrorLevel
 * enum that maps int codes back to levels.
 */
package unnamed;

public final class StatusLog {

    // SHA digests of the app's own signing certificates
    public static final byte[] primarySignatureDigest = StringDecoder.decode("", "").getBytes();
    public static final byte[] secondarySignatureDigest = StringDecoder.decode("", "").getBytes();

    public enum ErrorLevel {
        DEFAULT(0);

        public final int value;

        ErrorLevel(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }

        /**
         * A linear search over values(). Any code without a matching level, such as 5, falls back
         * to DEFAULT.
         */
        public static ErrorLevel fromInt(int value) {
            for (ErrorLevel level : values()) {
                if (level.value == value) {
                    return level;
                }
            }
            return DEFAULT;
        }
    }
}
