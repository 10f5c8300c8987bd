/*
 * Robolectric test that v2raySettingsActivity cannot finish opening: setup throws
 * StringIndexOutOfBoundsException.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import static org.junit.Assert.assertThrows;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class v2raySettingsActivityTest {

    @Before
    public void setUp() {
        // Drops the cached AppPreferences instance so the screen builds its own and does not reuse
        // one from another test.
        AppPreferences.instance = null;
    }

    @Test
    public void opensOnlyWithTheAppsKey() {
        // the SNI is shown through FileUtils.scrambleText, keyed by the app's key, which comes from a hidden (empty)
        // token: the screen stops while opening, before it shows or saves anything
        assertThrows(StringIndexOutOfBoundsException.class,
                () -> Robolectric.buildActivity(v2raySettingsActivity.class).setup());
    }
}
