/*
 * A known-answer check of XxteaCipher.decryptFromBase64: the same sealed text with the right key
 * and with a different one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XxteaCipherTest {

    @Test
    public void decryptsTheXxteaFormatAndRefusesAWrongKey() {
        // the XXTEA vector published with the common xxtea libraries (their encryptToBase64String)
        String sealed = "QncB1C0rHQoZ1eRiPM4dsZtRi9pNrp7sqvX76cFXvrrIHXL6";
        assertEquals("Hello World! 你好，中国！", XxteaCipher.decryptFromBase64(sealed, "1234567890"));
        // A wrong key must return null rather than garbled text or an exception.
        assertNull(XxteaCipher.decryptFromBase64(sealed, "0987654321"));
    }
}
