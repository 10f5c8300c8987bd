/*
 * Checks that dnsActivity saves the custom-DNS switch and the two server fields into preferences
 * when paused, and shows the switch again when reopened. setUp clears the AppPreferences singleton
 * so each test reads preferences fresh.
 */
package app.pridevex.vpncore.privatesocialv2ray.utils.dnsUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPreferences;
import unnamed.StringConstants;

@RunWith(RobolectricTestRunner.class)
public class dnsActivityTest {

    @Before
    public void setUp() {
        AppPreferences.instance = null;
    }

    @Test
    public void savesTheTunnelsDnsServers() {
        ActivityController<dnsActivity> controller = Robolectric.buildActivity(dnsActivity.class).setup();
        dnsActivity screen = controller.get();
        // The values are only written on pause, so controller.pause() below is the step that saves
        // them.
        screen.customDnsSwitch.setChecked(true);
        screen.primaryInput.setText("1.1.1.1");
        screen.secondaryInput.setText("8.8.4.4");
        controller.pause();
        // The switch state is read back through a new AppPreferences instance, not from the
        // widget.
        assertTrue(AppPreferences.getInstance(screen).isCustomDns());
        // the separator between the two servers is a hidden string: they are kept joined as typed
        assertEquals("1.1.1.18.8.4.4", PrideVexApplication.getDefaultPrefs().getString(StringConstants.dnsServersKey, null));
        // A fresh activity reads the stored flag back into its switch.
        assertTrue(Robolectric.buildActivity(dnsActivity.class).setup().get().customDnsSwitch.isChecked());

        // too short to be two servers: the hidden default is kept instead
        ActivityController<dnsActivity> again = Robolectric.buildActivity(dnsActivity.class).setup();
        again.get().primaryInput.setText("");
        again.get().secondaryInput.setText("1.1.1.1");
        again.pause();
        // The second activity's pause overwrites the value the first one saved under the same key.
        assertEquals("", PrideVexApplication.getDefaultPrefs().getString(StringConstants.dnsServersKey, null));
    }
}
