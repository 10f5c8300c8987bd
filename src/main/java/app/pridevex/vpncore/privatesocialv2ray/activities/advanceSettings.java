/*
 * Builds an advanced-settings screen that binds check boxes, text fields and a preference dialog
 * to the shared configuration returned by getConfig(). onCreate looks up the views by id into
 * fixed arrays, attaches a click or text-change listener to each, then fills them from the config;
 * because the text listeners are attached before the fields are filled, filling them also writes
 * the values back through those listeners. Check box state reaches the config through onRowToggled
 * for row taps and onCheckBoxClicked for direct taps. A locked configuration disables the inputs
 * and keeps the dialog hidden, and an exception during setup is reported as a toast.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.SettingsDialog;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.SystemInfo;
import unnamed.ViewIds;

public class advanceSettings extends OpenVPNClientBase {

    /**
     * Loop counters for the four setup loops in onCreate, kept as fields; after setup i ends at 11
     * and j, k and l at 9.
     */
    public int i = 0;
    public int j = 0;
    public int k = 0;
    public int l = 0;

    /**
     * Slot order follows itemCheckBox: slot 0 is the VPN logs switch and slots 1 to 8 the prefs
     * switches; onCreate fills slots 0 to 8.
     */
    public final CheckBox [] checkBoxes = new CheckBox[10];
    /**
     * onCreate fills slots 0 to 10 with the logs row and the ten prefs rows, in itemCheckPref
     * order.
     */
    public final View [] viewCheckPref = new View[13];
    /**
     * Slot order follows itemTxtRecord: 0 UDP port, 1 and 2 the DNS pair, 4 specific host, 5
     * exclude number, 6 expire day, 7 SSH user name, 8 response value; slot 3 is looked up and
     * enabled but gets no listener and no initial text.
     */
    public final EditText [] textRecord = new EditText[9];
    public final TextInputLayout [] textLayout = new TextInputLayout[9];

    public final boolean invert(boolean value)
    {
        return !value;
    }

    /**
     * Handles taps on a whole settings row: when inputs are not locked it flips the matching check
     * box, then in either case writes that box's state to config, so a locked screen rewrites the
     * unchanged value. Example: tapping rl_prefs3 with box 3 checked and no lock leaves box 3
     * unchecked and calls setPrefs3Enabled(false). Taps on the logs row and on prefs rows 8 to 10
     * match no branch and change nothing.
     */
    public final void onRowToggled(boolean isDisabled, View view)
    {
        if (view.getId() == ViewIds.rl_prefs1) {
            if (!isDisabled) this.checkBoxes[1].setChecked(invert(this.checkBoxes[1].isChecked()));
            getConfig().setPrefs1Enabled(checkBoxes[1].isChecked());
        } else if (view.getId() == ViewIds.rl_prefs2) {
            if (!isDisabled) this.checkBoxes[2].setChecked(invert(this.checkBoxes[2].isChecked()));
            getConfig().setPrefs2Enabled(checkBoxes[2].isChecked());
        } else if (view.getId() == ViewIds.rl_prefs3) {
            if (!isDisabled) this.checkBoxes[3].setChecked(invert(this.checkBoxes[3].isChecked()));
            getConfig().setPrefs3Enabled(checkBoxes[3].isChecked());
        } else if (view.getId() == ViewIds.rl_prefs4) {
            if (!isDisabled) this.checkBoxes[4].setChecked(invert(this.checkBoxes[4].isChecked()));
            getConfig().setPrefs4Enabled(checkBoxes[4].isChecked());
        } else if (view.getId() == ViewIds.rl_prefs5) {
            if (!isDisabled) this.checkBoxes[5].setChecked(invert(this.checkBoxes[5].isChecked()));
            getConfig().setPrefs5Enabled(checkBoxes[5].isChecked());
        } else if (view.getId() == ViewIds.rl_prefs6) {
            if (!isDisabled) this.checkBoxes[6].setChecked(invert(this.checkBoxes[6].isChecked()));
            getConfig().setPrefs6Enabled(checkBoxes[6].isChecked());
        } else if (view.getId() == ViewIds.rl_prefs7) {
            if (!isDisabled) this.checkBoxes[7].setChecked(invert(this.checkBoxes[7].isChecked()));
            getConfig().setPrefs7Enabled(checkBoxes[7].isChecked());
        }
    }

    /**
     * Handles taps on a check box itself; Android toggles the box before its click listener runs,
     * so isChecked() already holds the new state and only needs copying into config. Taps on the
     * logs switch and prefs 8 match no branch.
     */
    public final void onCheckBoxClicked(View view)
    {
        if (view.getId() == ViewIds.sw_prefs1) {
            getConfig().setPrefs1Enabled(checkBoxes[1].isChecked());
        } else if (view.getId() == ViewIds.sw_prefs2) {
            getConfig().setPrefs2Enabled(checkBoxes[2].isChecked());
        } else if (view.getId() == ViewIds.sw_prefs3) {
            getConfig().setPrefs3Enabled(checkBoxes[3].isChecked());
        } else if (view.getId() == ViewIds.sw_prefs4) {
            getConfig().setPrefs4Enabled(checkBoxes[4].isChecked());
        } else if (view.getId() == ViewIds.sw_prefs5) {
            getConfig().setPrefs5Enabled(checkBoxes[5].isChecked());
        } else if (view.getId() == ViewIds.sw_prefs6) {
            getConfig().setPrefs6Enabled(checkBoxes[6].isChecked());
        } else if (view.getId() == ViewIds.sw_prefs7) {
            getConfig().setPrefs7Enabled(checkBoxes[7].isChecked());
        }
    }

    /**
     * The dialog and its listener are created on every tap, but the dialog is shown only when the
     * configuration is not locked; the listener refreshes the two labels after the dialog resets
     * or saves.
     */
    public final void showPrefsDialog(TextView userAgentView, TextView dnsView, boolean isDisabled, View view)
    {
        SettingsDialog dialog = new SettingsDialog(this);
        dialog.setListener(new PrefTextListener(this, userAgentView, dnsView));
        if (!isDisabled) dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // Back returns to the OpenVPNClient screen without a transition animation and finishes
        // this one, whereas the toolbar arrow only finishes.
        Intent intent = new Intent(this, OpenVPNClient.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Status bar and toolbar take the config theme color; title, subtitle and back icon switch
        // between black and white variants by isLightTheme() so they stay readable on it.
        window.setStatusBarColor(getConfig().getThemeColor());
        setContentView(LayoutIds.activity_advance_settings);

        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringIds.action_ipv6_settings));
        toolbar.setSubtitle(StringDecoder.decode("", ""));
        toolbar.setBackgroundColor(getConfig().getThemeColor());
        toolbar.setTitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isLightTheme() ? DrawableIds.pref_backbut1 : DrawableIds.pref_backbut2);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());

        // Every step that depends on view ids runs inside this try: an exception at any step skips
        // all the steps after it and is shown as a toast.
        try {

            // Parallel id tables: position n in each table fills slot n of the field array built
            // from it, so reordering an entry here changes which view the rest of onCreate treats
            // as that slot.
            int[] itemCheckPref = new int[] {
                    ViewIds.rl_vpn_logs_rl,
                    ViewIds.rl_prefs1,
                    ViewIds.rl_prefs2,
                    ViewIds.rl_prefs3,
                    ViewIds.rl_prefs4,
                    ViewIds.rl_prefs5,
                    ViewIds.rl_prefs6,
                    ViewIds.rl_prefs7,
                    ViewIds.rl_prefs8,
                    ViewIds.rl_prefs9,
                    ViewIds.rl_prefs10
            };

            int[] itemCheckBox = new int[] {
                    ViewIds.sw_vpn_logs_switch,
                    ViewIds.sw_prefs1,
                    ViewIds.sw_prefs2,
                    ViewIds.sw_prefs3,
                    ViewIds.sw_prefs4,
                    ViewIds.sw_prefs5,
                    ViewIds.sw_prefs6,
                    ViewIds.sw_prefs7,
                    ViewIds.sw_prefs8
            };

            int[] itemTxtLayout = new int[] {
                    ViewIds.textInputLayout10,
                    ViewIds.textInputLayout11,
                    ViewIds.textInputLayout12,
                    ViewIds.textInputLayout13,
                    ViewIds.textInputLayout14,
                    ViewIds.textInputLayout15,
                    ViewIds.textInputLayout16,
                    ViewIds.textInputLayout17,
                    ViewIds.textInputLayout18
            };

            int[] itemTxtRecord = new int[] {
                    ViewIds.edtUDP,
                    ViewIds.edit_dns1,
                    ViewIds.edit_dns3,
                    ViewIds.edit_dns4,
                    ViewIds.edit_dns6,
                    ViewIds.edit_dns7,
                    ViewIds.edit_dns8,
                    ViewIds.edit_dns9,
                    ViewIds.edit_dns10
            };

            // a locked configuration keeps all inputs read-only
            boolean  isDisabled = Logger.isConfigLocked();

            // Each of these two loops runs to its field array's length and reads the id table at
            // the same index, so each id table needs at least that many entries; itemTxtRecord and
            // itemTxtLayout both have exactly nine.
            for (l = 0; l < textRecord.length; l++) {
                textRecord[l] = findViewById(itemTxtRecord[l]);
                textRecord[l].setEnabled(!isDisabled);
                textRecord[l].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9F);
            }

            for (k = 0; k < textLayout.length; k++) {
                textLayout[k] = findViewById(itemTxtLayout[k]);
                textLayout[k].setBoxStrokeColor(getConfig().getThemeColor());
            }

            // Each watcher trims the field and writes it to config on every change; since they are
            // added before the setText calls further down, filling the fields from config also
            // triggers them.
            textRecord[0].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String udpPort = textRecord[0].getText().toString().trim();
                    getConfig().setUdpPort(udpPort);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // Either DNS field rebuilds the full pair from both fields joined by a decoded
            // separator, so an edit to one keeps the other. While the fields are filled, field 1
            // is set first and its watcher stores it with field 2 still empty; field 2's setText
            // then stores the complete pair.
            textRecord[1].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String dns1 = textRecord[1].getText().toString().trim();
                    String dns2 = textRecord[2].getText().toString().trim();

                    String dnsServers = dns1 + StringDecoder.decode("", "") + dns2;
                    getConfig().setDnsServers(dnsServers);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            textRecord[2].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String dns1 = textRecord[1].getText().toString().trim();
                    String dns2 = textRecord[2].getText().toString().trim();

                    String dnsServers = dns1 + StringDecoder.decode("", "") + dns2;
                    getConfig().setDnsServers(dnsServers);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            textRecord[4].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String specificHostInput = textRecord[4].getText().toString().trim();
                    getConfig().setSpecificHost(specificHostInput);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            textRecord[5].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String excludeNumberInput = textRecord[5].getText().toString().trim();
                    // An empty field is replaced by a decoded default; any other text must be one
                    // to nine digits, or the watcher returns and config keeps its previous value.
                    // Nine digits stay below Integer.MAX_VALUE (2,147,483,647), so parseInt cannot
                    // overflow: 42 stores 42, while 1234567890 and 4a are ignored.
                    if (excludeNumberInput.isEmpty()) excludeNumberInput = StringDecoder.decode("", "");
                    else if (!excludeNumberInput.matches("\\d{1,9}")) return;
                    int excludeNumberInteger = Integer.parseInt(excludeNumberInput);
                    getConfig().setExcludeNumber(excludeNumberInteger);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            textRecord[6].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String expireDayInput = textRecord[6].getText().toString().trim();
                    getConfig().setExpireDay(expireDayInput);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            textRecord[7].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String sshUserName = textRecord[7].getText().toString().trim();
                    getConfig().setSshUserName(sshUserName);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            textRecord[8].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {}

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    String responseInput = textRecord[8].getText().toString().trim();
                    // Same rule as the exclude number: empty takes a decoded default, and anything
                    // other than one to nine digits is skipped, so a half-typed value never
                    // reaches config.
                    if (responseInput.isEmpty()) responseInput = StringDecoder.decode("", "");
                    else if (!responseInput.matches("\\d{1,9}")) return;
                    int responseValue = Integer.parseInt(responseInput);
                    getConfig().setResponseValue(responseValue);
                }

                @Override
                public void afterTextChanged(Editable editable) {}
            });

            // Row listeners get the locked flag captured once here; the loop bound follows the
            // eleven-entry id table rather than the thirteen-slot array.
            for (i = 0; i < itemCheckPref.length; i++) {
                viewCheckPref[i] = findViewById(itemCheckPref[i]);
                viewCheckPref[i].setOnClickListener(v -> onRowToggled(isDisabled, v));
            }

            for (j = 0; j < itemCheckBox.length; j++) {
                checkBoxes[j] = findViewById(itemCheckBox[j]);
                // Direct taps go through onCheckBoxClicked, which copies the state Android has
                // already toggled; disabled boxes receive no taps, so a locked config cannot
                // change them this way.
                checkBoxes[j].setOnClickListener(v -> onCheckBoxClicked(v));
                checkBoxes[j].setEnabled(!isDisabled);
                checkBoxes[j].setButtonTintList(ColorStateList.valueOf(getConfig().getThemeColor()));
            }

            TextView userAgentView = findViewById(ViewIds.tv_useragent_prefs);
            TextView dnsView = findViewById(ViewIds.tv_dns_prefs);

            // Each label is a decoded prefix plus a stored preference, built the same way as in
            // PrefTextListener, so a later reset or save shows text in the same form.
            userAgentView.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
            dnsView.setText(StringDecoder.decode("", "") + getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

            // The dialog row captures both labels and the locked flag so PrefTextListener can
            // refresh those exact views.
            findViewById(ViewIds.rl_prefs_dialog).setOnClickListener(v -> showPrefsDialog(userAgentView, dnsView, isDisabled, v));

            // Indexes 0 and 1 are read without a length check, so getDnsServers() must return at
            // least two entries.
            String[] dnsServers = getConfig().getDnsServers();

            textRecord[0].setText(getConfig().getUdpPort());
            textRecord[1].setText(dnsServers[0]);
            textRecord[2].setText(dnsServers[1]);
            textRecord[4].setText(getConfig().getSpecificHost());
            // Numbers are shown through String.valueOf; setting the text fires the numeric
            // watchers, which parse it back and store the same value.
            textRecord[5].setText(String.valueOf(getConfig().getExcludeNumber()));
            textRecord[6].setText(getConfig().getExpireDay());
            textRecord[7].setText(getConfig().getSshUserName());
            textRecord[8].setText(String.valueOf(getConfig().getResponseValue()));

            // setChecked does not fire the boxes' click listeners, so restoring their state here
            // writes nothing to config, unlike the text fields above.
            checkBoxes[1].setChecked(getConfig().isPrefs1Enabled());
            checkBoxes[2].setChecked(getConfig().isPrefs2Enabled());
            checkBoxes[3].setChecked(getConfig().isPrefs3Enabled());
            checkBoxes[4].setChecked(getConfig().isPrefs4Enabled());
            checkBoxes[5].setChecked(getConfig().isPrefs5Enabled());
            checkBoxes[6].setChecked(getConfig().isPrefs6Enabled());
            checkBoxes[7].setChecked(getConfig().isPrefs7Enabled());

            ((TextView) findViewById(ViewIds.textView38)).setTextColor(getConfig().getThemeColor());
        }
        catch (Exception e) {
            // The toast pairs a decoded title with the exception's message, which getMessage() may
            // return as null.
            SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
        }
    }
}
