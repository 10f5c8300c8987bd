/*
 * Checks AppPreferences.isNewVersion on dotted version strings and formatSize for values below one
 * unit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void isNewVersionOrdersVersions() {
        // Clears the singleton so getInstance builds a new one for this application.
        AppPreferences.instance = null;
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // isNewVersion(a, b) is true only when a is later than b, and equal versions give false.
        assertTrue(prefs.isNewVersion("2", "1"));
        assertFalse(prefs.isNewVersion("1", "2"));
        assertFalse(prefs.isNewVersion("1.4", "1.4"));
        assertTrue(prefs.isNewVersion("1.5", "1.4"));
        assertFalse(prefs.isNewVersion("1.4", "1.5"));
        // A version with an extra trailing part counts as newer than its prefix, and never the
        // other way round.
        assertTrue(prefs.isNewVersion("1.4.1", "1.4"));
        assertFalse(prefs.isNewVersion("1.4", "1.4.1"));
        // The part delimiter is hidden (empty): versions are split into single characters, so parts of more than
        // one digit ("1.10" against "1.9") are not ordered as numbers
    }

    @Test
    public void formatSizeBelowOneUnit() {
        // Below 1024 the number is printed bare, with no unit.
        assertEquals("0", AppPreferences.formatSize(0, false));
        assertEquals("1023", AppPreferences.formatSize(1023, false));
        // speeds are shown in bits: 100 bytes are 800 bits, below 1000
        assertEquals("800", AppPreferences.formatSize(100, true));
        // From one unit on the unit letters are needed, and they are a hidden (empty) string
        assertThrows(StringIndexOutOfBoundsException.class, () -> AppPreferences.formatSize(1024, false));
    }
}
