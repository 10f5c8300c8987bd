/*
 * Only decryption is provided. decryptFromBase64 decodes the Base64 text and takes the key's UTF-8
 * bytes. decrypt(byte[], byte[]) fits the key to 16 bytes, packs data and key into words, runs the
 * rounds in reverse, and rebuilds the plain bytes using the length stored in the last word.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

// XXTEA (corrected block TEA) over little-endian 32-bit words, with a text key fixed to 16 bytes (cut or padded with
// zeros); the plain data's length is stored in the last word.
public final class XxteaCipher {

    public static final int DELTA = 0x9E3779B9;

    // Returns null when the decrypted data's stored length does not fit.
    public static String decryptFromBase64(String data, String key) {
        byte[] bytes = decrypt(Base64.decode(data, Base64.NO_WRAP), key.getBytes(StandardCharsets.UTF_8));
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        // Empty input is returned as it is, before any conversion to words.
        if (data.length == 0) {
            return data;
        }
        byte[] fixedKey = new byte[16];
        System.arraycopy(key, 0, fixedKey, 0, Math.min(key.length, 16));
        return toBytes(decrypt(toInts(data), toInts(fixedKey)));
    }

    public static int[] decrypt(int[] v, int[] k) {
        int n = v.length - 1;
        // Input of fewer than two words is returned unchanged, without any rounds.
        if (n < 1) {
            return v;
        }
        // The number of rounds falls as the block grows: 2 words give 6 + 52 / 2 = 32 rounds, and
        // 14 words give 6 + 3 = 9.
        int p, q = 6 + 52 / (n + 1);
        // sum starts at rounds times DELTA, wrapping in int, and drops by DELTA each round, so it
        // reaches exactly 0 after the last round and ends the loop.
        int z, y = v[0], sum = q * DELTA, e;
        while (sum != 0) {
            e = sum >>> 2 & 3;
            for (p = n; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= mx(sum, y, z, p, e, k);
            }
            z = v[n];
            y = v[0] -= mx(sum, y, z, 0, e, k);
            sum -= DELTA;
        }
        return v;
    }

    public static int mx(int sum, int y, int z, int p, int e, int[] k) {
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    public static int[] toInts(byte[] data) {
        int[] result = new int[(data.length + 3) >>> 2];
        for (int i = 0; i < data.length; i++) {
            // Byte i goes into word i / 4 at bit offset 8 × (i mod 4), least significant first.
            // For example, 5 bytes fill 2 words.
            result[i >>> 2] |= (0xff & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    public static byte[] toBytes(int[] data) {
        int n = (data.length - 1) << 2;
        int length = data[data.length - 1];
        // n is the byte count of every word except the last, and the stored length must lie
        // between n − 3 and n. For example, 3 words give n = 8, so lengths 5 to 8 are accepted,
        // and anything else gives null.
        if (length < n - 3 || length > n) {
            return null;
        }
        byte[] result = new byte[length];
        for (int i = 0; i < length; i++) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }
}
