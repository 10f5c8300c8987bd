/*
 * Checks that AesGcmCrypto.decrypt returns what encrypt produced with the same key. It also checks
 * that two encryptions of one text differ, and that a changed byte or a different key is refused
 * with AEADBadTagException rather than returning wrong text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.util.Base64;

import javax.crypto.AEADBadTagException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesGcmCryptoTest {

    private static final String KEY = "0123456789abcdef";

    @Test
    public void turnsBackWhatItEncryptedAndRefusesAChangedText() throws Exception {
        String text = "{\"server\": \"one\", \"port\": 443}";
        String first = AesGcmCrypto.encrypt(KEY, text);
        String second = AesGcmCrypto.encrypt(KEY, text);

        assertEquals(text, AesGcmCrypto.decrypt(KEY, first));
        // Two different outputs that both decrypt mean each call adds a per-call value that
        // travels inside the output itself.
        assertNotEquals(first, second);
        assertEquals(text, AesGcmCrypto.decrypt(KEY, second));

        byte[] changed = Base64.decode(first, Base64.NO_WRAP);
        // Flipping the lowest bit of the last decoded byte changes the data, and the GCM tag check
        // must reject it.
        changed[changed.length - 1] ^= 1;
        assertThrows(AEADBadTagException.class,
                () -> AesGcmCrypto.decrypt(KEY, Base64.encodeToString(changed, Base64.NO_WRAP)));
        // A different 16-character key fails at the tag check too, not with some other error.
        assertThrows(AEADBadTagException.class, () -> AesGcmCrypto.decrypt("fedcba9876543210", first));
    }
}
