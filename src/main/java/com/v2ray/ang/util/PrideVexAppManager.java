/*
 * Builds the screen in code from the installed apps, sorted by label, and restores the saved
 * switches and checked apps in onCreate. onPause writes all three settings back, so changes are
 * saved whenever the screen leaves the foreground. Rows are tied to apps only by position: row i
 * is entry i of packageNames.
 */
package com.v2ray.ang.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppPreferences;
import unnamed.StringDecoder;

/**
 * The per-app rule of the tunnel: the installed apps, each with a checkbox, and two switches. VPNTunnelService reads
 * them through AppPreferences: the rule is on (isPerAppEnabled), the checked apps bypass the tunnel or are the only
 * ones using it (isPerAppBypass), and the checked apps' package names (getBlockedApps).
 */
public class PrideVexAppManager extends AppCompatActivity {

    public Switch enabledSwitch;
    public Switch bypassSwitch;
    public ListView appList;
    /**
     * In the same order as the list's rows; onPause maps checked positions back to package names
     * through it.
     */
    public final List<String> packageNames = new ArrayList<>();
    public AppPreferences config;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        config = AppPreferences.getInstance(this);
        PackageManager pm = getPackageManager();
        // Flags 0 ask for no extra data; system apps are listed too.
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        // Case-insensitive label order, so alpha comes before Zeta.
        Collections.sort(apps, (a, b) -> a.loadLabel(pm).toString().compareToIgnoreCase(b.loadLabel(pm).toString()));
        List<String> labels = new ArrayList<>();
        for (ApplicationInfo app : apps) {
            packageNames.add(app.packageName);
            labels.add(app.loadLabel(pm).toString());
        }

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        enabledSwitch = new Switch(this);
        enabledSwitch.setText(StringDecoder.decode("", ""));
        enabledSwitch.setChecked(config.isPerAppEnabled());
        bypassSwitch = new Switch(this);
        bypassSwitch.setText(StringDecoder.decode("", ""));
        bypassSwitch.setChecked(config.isPerAppBypass());
        appList = new ListView(this);
        appList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        appList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        Set blocked = config.getBlockedApps();
        // A saved package that is no longer installed has no row, so it is dropped at the next
        // onPause.
        for (int i = 0; i < packageNames.size(); i++) {
            appList.setItemChecked(i, blocked.contains(packageNames.get(i)));
        }
        layout.addView(enabledSwitch);
        layout.addView(bypassSwitch);
        // A height of 0 with weight 1 lets the list take all the space left under the switches.
        layout.addView(appList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The set is rebuilt from scratch, so unchecking an app removes it; an unchecked position
        // reads false from the sparse array.
        Set<String> blocked = new HashSet<>();
        SparseBooleanArray checked = appList.getCheckedItemPositions();
        for (int i = 0; i < packageNames.size(); i++) {
            if (checked.get(i)) {
                blocked.add(packageNames.get(i));
            }
        }
        config.setBlockedApps(blocked);
        config.setPerAppEnabled(enabledSwitch.isChecked());
        config.setPerAppBypass(bypassSwitch.isChecked());
    }
}
