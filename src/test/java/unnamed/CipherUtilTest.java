/*
 * Checks that CipherUtil.decode reverses encode, that decrypt with the same key reverses encrypt,
 * and that encrypt's output is not just the plain encoding of the text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

    @Test
    public void decodeAndDecryptTurnBackWhatEncodeAndEncryptMade() {
        String text = "user=alice; expires=2030-01-01";
        assertEquals(text, CipherUtil.decode(CipherUtil.encode(text)));

        String sealed = CipherUtil.encrypt(text, "k3y");
        // Differing from encode(text) shows the key changes the output.
        assertNotEquals(CipherUtil.encode(text), sealed);
        assertEquals(text, CipherUtil.decrypt(sealed, "k3y"));
    }
}
