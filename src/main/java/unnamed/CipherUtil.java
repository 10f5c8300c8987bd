/*
 * Holds the app's decoded key constants and two reversible text transforms. encode and decode only
 * convert UTF-8 text to and from Base64, with no key. encrypt and decrypt XOR the UTF-8 bytes with
 * the key's bytes, repeating the key, and carry the result as Base64, so decrypt(encrypt(t, k), k)
 * gives t back. getKey and buildKey read hex-alphabet text through FileUtils.fromAlphabetHex.
 */
package unnamed;

import android.util.Base64;

import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;

import java.nio.charset.StandardCharsets;

// The app's cipher keys (hidden values, written in the hex alphabet FileUtils.fromAlphabetHex reads) and its plain
// text ciphers: encode / decode carry text as Base64; encrypt / decrypt XOR the text's bytes with the key's, as Base64.
public final class CipherUtil {

    /**
     * Each constant is decoded once, when the class is first initialised.
     */
    public static final String hexAlphabet = StringDecoder.decode("", "");
    public static final String key = StringDecoder.decode("", "");
    public static final String encodedKey = StringDecoder.decode("", "");
    public static final String ENCODED_KEY = StringDecoder.decode("", "");
    public static final String KEY = StringDecoder.decode("", "");
    public static final String KEY_SEED = StringDecoder.decode("", "");
    public static final String secretKey = StringDecoder.decode("", "");
    public static final String seed = StringDecoder.decode("", "");

    public static String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(Base64.decode(text, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Unlike the one-argument encode, this overload XORs with the key, exactly as encrypt does.
     */
    public static String encode(String text, String key) {
        return encrypt(text, key);
    }

    public static String encrypt(String text, String key) {
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    public static String decrypt(String text, String key) {
        return new String(xor(Base64.decode(text, Base64.NO_WRAP), key), StandardCharsets.UTF_8);
    }

    // The value a hidden text stands for under a key seed, turned back as decrypt does.
    public static String hashKey(String text, String key) {
        return decrypt(text, key);
    }

    // The key a seed written in the hex alphabet stands for.
    public static String buildKey(String seed) {
        return FileUtils.fromAlphabetHex(seed);
    }

    public static String getKey() {
        return FileUtils.fromAlphabetHex(key);
    }

    /**
     * True only when getKey turns the key constant into at least one character.
     */
    public static boolean check() {
        return !getKey().isEmpty();
    }

    /**
     * Example: data bytes 0x41 0x42 0x43 with a key whose UTF-8 bytes are 0x01 0x02 use the key as
     * 01 02 01 and give 0x40 0x40 0x42. The key needs at least one byte whenever data is
     * non-empty; empty data returns an empty array.
     */
    public static byte[] xor(byte[] data, String key) {
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return result;
    }
}
