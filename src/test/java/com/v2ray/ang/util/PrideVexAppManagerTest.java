/*
 * Checks that PrideVexAppManager lists installed packages and saves, on pause, the checked apps
 * and its two switches into AppPreferences. It also checks that the same rows are checked again
 * when the screen is reopened. setUp clears the preferences singleton and installs two packages
 * through the shadow package manager, so the list is known to contain them.
 */
package com.v2ray.ang.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class PrideVexAppManagerTest {

    @Before
    public void setUp() {
        AppPreferences.instance = null;
        for (String name : new String[]{"org.example.browser", "org.example.mail"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void savesThePerAppRuleForTheTunnel() {
        ActivityController<PrideVexAppManager> controller = Robolectric.buildActivity(PrideVexAppManager.class).setup();
        PrideVexAppManager screen = controller.get();
        // A row's index is its position in packageNames, so list rows and names line up.
        int mail = screen.packageNames.indexOf("org.example.mail");
        assertTrue(screen.packageNames.contains("org.example.browser"));
        // Marks the mail row in the list's checked state, which the screen reads when it pauses.
        screen.appList.setItemChecked(mail, true);
        screen.enabledSwitch.setChecked(true);
        screen.bypassSwitch.setChecked(false);
        // Pausing is what writes the checked set and both switch values.
        controller.pause();

        AppPreferences config = AppPreferences.getInstance(screen);
        // Only checked rows are saved. browser is installed but unchecked, so it is absent.
        assertEquals(Collections.singleton("org.example.mail"), config.getBlockedApps());
        assertTrue(config.isPerAppEnabled());
        assertFalse(config.isPerAppBypass());
        // A new activity restores the checks from the saved set, looking each name up by its row
        // index in its own packageNames.
        PrideVexAppManager reopened = Robolectric.buildActivity(PrideVexAppManager.class).setup().get();
        assertTrue(reopened.appList.isItemChecked(reopened.packageNames.indexOf("org.example.mail")));
        assertFalse(reopened.appList.isItemChecked(reopened.packageNames.indexOf("org.example.browser")));
    }
}
