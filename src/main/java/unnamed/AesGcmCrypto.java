/*
 * Encrypts and decrypts text with AES-GCM under a key given as text. encrypt draws a fresh IV on
 * every call and puts it in front of the sealed bytes before Base64. decrypt splits that same
 * layout apart, so it only reads encrypt's output made with the same key.
 */
package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// AES-GCM with a text key (its UTF-8 bytes are the AES key, 16, 24 or 32 of them): the Base64 text carries a random
// 12-byte IV followed by the cipher text and its 128-bit tag.
public final class AesGcmCrypto {

    public static final int IV_LENGTH = 12;
    public static final int TAG_BITS = 128;

    public static String encrypt(String key, String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // secretKey uses the key's UTF-8 bytes as they are; any length other than 16, 24 or 32
        // bytes makes init throw an InvalidKeyException.
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        // Layout example: 5 bytes of text seal to 21 (5 plus the 16-byte tag), which gives 33
        // bytes in all and 44 Base64 characters.
        byte[] output = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, output, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, output, IV_LENGTH, sealed.length);
        return Base64.encodeToString(output, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String text) throws GeneralSecurityException {
        byte[] input = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new GCMParameterSpec(TAG_BITS, input, 0, IV_LENGTH));
        // doFinal checks the tag first, so a wrong key or altered text throws AEADBadTagException
        // instead of returning text.
        byte[] plain = cipher.doFinal(input, IV_LENGTH, input.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static SecretKeySpec secretKey(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
