package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;
import com.google.android.material.navigation.NavigationView;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppPreferences;
import unnamed.DrawableIds;
import unnamed.Logger;
import unnamed.ServerConfiguration;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.SystemInfo;
import unnamed.ThemeHelper;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener, StringConstants, Logger.FeatureAction, View.OnClickListener {

    public static long connectStartTime;
    public static boolean autoConnect;
    public static boolean connected;
    public static long lastConnectTime;
    public Animation spinAnimation;
    public RotateLoading loadingView;
    public Button connectButton;
    public TextView connectionStateText;
    public TextView downloadCountText;
    public TextView portText;
    public TextView durationText;
    public TextView serverNameText;
    public TextView downloadTextView;
    public TextView countryNameText;
    public AlertDialog alertDialog;
    public LinearLayout contentLayout;
    public CircleProgressBar progressBar;
    public Switch autoSwitch;
    public ThemeHelper dataHelper;
    public EditText hostInput;
    public LinearLayout configPanel;
    public EditText portInput;
    public Spinner modeSpinner;
    public TextView ipLabel;
    public Spinner cipherSpinner;
    public ServerConfiguration config;
    public RadioGroup modeGroup;
    public LinearInView inView;
    public Runnable pendingRunnable;
    public LinearOutView outView;
    public DrawerLayout drawerLayout;
    public ImageView menuIcon;
    public CheckBox customSettingsCheckBox;

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public boolean busy = false;
    public boolean delayedStopPending = false;
    public float downloadRate = 0f;
    public float outSpeedValue = 0f;
    public boolean chartsFrozen = false;
    public int serverPosition = 0;

    public final void resetStatusViews(boolean isServer) {
        if (isServer)
        {
            connectButton.clearAnimation();
            findViewById(ViewIds.watchimg).setBackgroundResource(DrawableIds.def_bg);
            progressBar.setProgressWithAnimation(0.0F);
            if (loadingView.isSpinning()) {
                loadingView.stopSpinning();
            }

            downloadRate = 0f;
            outSpeedValue = 0f;

            ((TextView) findViewById(ViewIds.connecting_text)).setText(StringDecoder.decode("", ""));
            if (spinAnimation != null) {
                spinAnimation.cancel();
            }
            clearAllTestDelay();
        }
    }

    public final void exitApp(View view) {
        if (PrideVexService.isRunning()) {
            disconnectVpn();
        }
        finishAndRemoveTask();
        System.exit(0);
        alertDialog.dismiss();
    }

    public final void startVpnConnection() {
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            try { startActivityForResult(intent, 1); } catch (ActivityNotFoundException ignored) {}
        } else if (getConfig().getVersionName().equals(StringDecoder.decode("", "")) && removeServer()) {
            startVpnService();
        } else {
            String settings = getPref().getString(StringDecoder.decode("", ""), "");
            if (settings.contains(StringDecoder.decode("", "")) || settings.contains(StringDecoder.decode("", "")) || settings.contains(StringDecoder.decode("", ""))
                    || settings.contains(StringDecoder.decode("", "")) || settings.contains(StringDecoder.decode("", "")) || settings.contains(StringDecoder.decode("", ""))) {
                showChoiceDialog();
            } else {
                startVpnService();
            }
        }
    }

    public final void resetSpeedCounters() {
        downloadRate  = 0f;
        outSpeedValue = 0f;
        inView.reset();
        outView.reset();
    }

    public final void launchCategoryIntent(View view) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.addCategory(StringDecoder.decode("", ""));
        intent.setFlags(268435456);
        startActivity(intent);
        alertDialog.dismiss();
    }

    public void closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers();
    }

    public final void applyRadioSelection(RadioGroup group, int checkedId) {
        getEditor().putInt(StringDecoder.decode("", ""), radioIdToIndex(checkedId)).apply();
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        autoSwitch.setVisibility(View.GONE);
        getPref().getBoolean(StringDecoder.decode("", ""), false);

        try {
            JSONObject server = networkArrayDragaPosition().getJSONObject(getPref().getInt(StringConstants.serverPositionKey, 0));
            String serverType = decodeJsonValue(server);

            // map the server type to an index, matching on hash code first
            int typeIndex;
            switch (serverType.hashCode()) {
                case -1395172504:
                    typeIndex = serverType.equals(StringDecoder.decode("", "")) ? 1 : -1;
                    break;
                case 616991283:
                    typeIndex = serverType.equals(StringDecoder.decode("", "")) ? 2 : -1;
                    break;
                case 670982742:
                    typeIndex = serverType.equals(StringDecoder.decode("", "")) ? 0 : -1;
                    break;
                case 1405354636:
                    typeIndex = serverType.equals(StringDecoder.decode("", "")) ? 3 : -1;
                    break;
                case 1405370475:
                    typeIndex = serverType.equals(StringDecoder.decode("", "")) ? 4 : -1;
                    break;
                default:
                    typeIndex = -1;
                    break;
            }

            switch (typeIndex) {
                case 0:
                    modeGroup.check(ViewIds.radio_mode3);
                    break;
                case 1:
                    modeGroup.check(ViewIds.radio_mode2);
                    break;
                case 2:
                    modeGroup.check(ViewIds.radio_mode5);
                    break;
                case 3:
                    modeGroup.check(ViewIds.radio_mode6);
                    break;
                case 4:
                    modeGroup.check(ViewIds.radio_mode7);
                    break;
                default:
                    if (server.getInt(StringDecoder.decode("", "")) == 2) {
                        modeGroup.check(ViewIds.radio_mode4);
                        ((TextView) findViewById(ViewIds.stunnelText)).setText(StringDecoder.decode("", ""));
                    } else {
                        ((TextView) findViewById(ViewIds.stunnelText)).setText(StringDecoder.decode("", ""));
                        modeGroup.check(ViewIds.radio_mode1);
                    }
                    autoSwitch.setVisibility(View.VISIBLE);
                    break;
            }
        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            modeGroup.check(ViewIds.radio_mode1);
            autoSwitch.setVisibility(View.VISIBLE);
        }

        reLoad_Configs();
        updateServerCard();
        updateNetworkCard();
        ipLabel.setText(StringConstants.modeNames[radioIdToIndex(checkedId)]);
        refreshModeViews();
        getEditor().putInt(StringConstants.modeSpinnerKey, 0).apply();
        getEditor().putInt(StringConstants.cipherSpinnerKey, 0).apply();
        modeSpinner.setSelection(0);
        cipherSpinner.setSelection(0);
    }

    public final void cancelPendingUpdate() {
        Runnable pending = this.pendingRunnable;
        if (pending != null) {
            uiHandler.removeCallbacks(pending);
        }
        busy = false;
        delayedStopPending = false;
    }

    public final void refreshUiState() {
        boolean locked = Logger.isLocked();

        contentLayout.setEnabled(!locked);
        configPanel.setEnabled(!locked);
        hostInput.setEnabled(!locked);
        portInput.setEnabled(!locked);
        modeSpinner.setEnabled(!locked);
        cipherSpinner.setEnabled(!locked);
        autoSwitch.setEnabled(!locked);
        ipLabel.setEnabled(!locked);

        ((ImageView) findViewById(ViewIds.status_indicator))
                .setColorFilter(autoConnect ? 0xFF00FF00 : 0xFFFF0000, PorterDuff.Mode.SRC_IN);

        downloadTextView.setTextColor(getConfig().getHighlightColor());
        countryNameText.setTextColor(getConfig().getHighlightColor());

        hostInput.setTextColor(!locked
                ?  getConfig().getHighlightColor()
                :  getConfig().getSecondaryColor());

        portInput.setTextColor(!locked
                ? getConfig().getHighlightColor():
                getConfig().getSecondaryColor());

        hostInput.setHintTextColor(getConfig().getSecondaryColor());
        portInput.setHintTextColor(getConfig().getSecondaryColor());

        ((TextView) findViewById(ViewIds.networkTypeText))
                .setText(SystemInfo.getNetworkType());
        ((TextView) findViewById(ViewIds.ipText))
                .setText(SystemInfo.getLocalIpAddress());

        applyThemeColor(getConfig().getBackgroundColor());

        updateConnectionUi(locked);
    }

    public final void onSwitchChanged(CompoundButton btn, boolean checked) {
        SharedPreferences.Editor editor = getEditor();
        if (checked) {
            editor.putBoolean(StringDecoder.decode("", ""), true).apply();
            modeGroup.check(ViewIds.radio_mode4);
        } else {
            editor.putBoolean(StringDecoder.decode("", ""), false).apply();
            modeGroup.check(ViewIds.radio_mode1);
        }
    }

    public void disconnectVpn() {
        lastConnectTime = 0;
        connectStartTime = 0;
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        cancelPendingUpdate();
        submitDisconnectIntent();
    }

    public final void connectToServer(String selectedConfig) {
        dataHelper.putValue(StringDecoder.decode("", ""), getConfig().resolveValue(kconfig));

        String user      = getConfig().resolveValue(kconfig);
        String pass      = getConfig().resolveValue(tconfig);
        String cipher    = getConfig().getCachedToken();
        String mode      = dataHelper.getValue(StringDecoder.decode("", ""));
        String repeat    = dataHelper.getValue(StringDecoder.decode("", ""));
        String proto     = dataHelper.getValue(StringDecoder.decode("", ""));

        submitConnectIntent(cipher, null, mode, dataHelper.getValue(StringDecoder.decode("", "")), repeat, user, pass,
                false, null, null, selectedConfig, proto, null, null, null, true,
                get_gui_version(StringDecoder.decode("", "")));
    }

    public final void saveCustomSettings(EditText portField, EditText firstField, EditText secondField, AlertDialog dialog, View view) {
        String port = portField.getText().toString().trim();
        customSettingsCheckBox.setChecked(true);
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        getEditor().putString(StringDecoder.decode("", ""), firstField.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("", ""), secondField.getText().toString().trim()).apply();
        getConfig().setCustomPort(Integer.parseInt(port.isEmpty() ? StringDecoder.decode("", "") : port));
        dialog.dismiss();
    }

    public final void registerCallbacks() {
        Logger.addListener(this);
        Logger.addAction(this);
    }

    public final void updateSpeedCharts() {
        if (!chartsFrozen) {
            inView.setDownloadSpeed(downloadRate);
            outView.setOutgoingSpeed(outSpeedValue);
        }
    }

    public final void cancelCustomSettings(AlertDialog dialog, View view) {
        customSettingsCheckBox.setChecked(false);
        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
        dialog.dismiss();
    }

    public final int radioIdToIndex(int radioId) {
        if (radioId == ViewIds.radio_mode1) return 0;
        if (radioId == ViewIds.radio_mode3) return 1;
        if (radioId == ViewIds.radio_mode4) return 2;
        if (radioId == ViewIds.radio_mode2) return 3;
        if (radioId == ViewIds.radio_mode5) return 4;
        if (radioId == ViewIds.radio_mode6) return 5;
        if (radioId == ViewIds.radio_mode7) return 6;
        return 0;
    }

    public final void saveConfigFlag() {
        try {
            getConfig().setTrialActive(Boolean.TRUE);
            connected = true;
        } catch (Exception ignored) {}
    }

    /** Formats the number of days from today until the given date. */
    public final String formatDaysLeft(String date) {
        String[] parts = (date.contains(" ") ? date.split(" ")[0] : date).split(StringDecoder.decode("", ""));
        Calendar target = Calendar.getInstance();
        target.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return String.format(StringDecoder.decode("", ""),
                Long.valueOf((target.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 86400000L));
    }

    public final void onDialogCancel(View view) {
        alertDialog.dismiss();
    }

    public final void openLink(String link, View view) {
        if (link.startsWith(StringDecoder.decode("", ""))) {
            try {
                Intent intent = new Intent(StringDecoder.decode("", ""), Uri.parse(link));
                intent.addCategory(StringDecoder.decode("", ""));
                if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                }
            } catch (Exception e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        }
        alertDialog.dismiss();
    }

    public final void onDialogClose(View view) {
        alertDialog.dismiss();
    }

    public final void importSettings(String json) {
        try {
            JSONArray array = new JSONArray(json.trim());
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                getConfig().setProfileName(item.getString(StringDecoder.decode("", "")));
                getConfig().setAutoStart(item.getBoolean(StringDecoder.decode("", "")));
                getConfig().setLogEnabled(item.getBoolean(StringDecoder.decode("", "")));
                getConfig().setForwardEnabled(item.getBoolean(StringDecoder.decode("", "")));
                getConfig().setDnsEnabled(item.getBoolean(StringDecoder.decode("", "")));
                getConfig().setDnsServer(item.getString(StringDecoder.decode("", "")));
                getConfig().setSniEnabled(item.getBoolean(StringDecoder.decode("", "")));
                getConfig().setSniHost(item.getString(StringDecoder.decode("", "")));
                getConfig().setCustomPort(Integer.parseInt(item.getString(StringDecoder.decode("", "")).isEmpty()
                        ? StringDecoder.decode("", "")
                        : item.getString(StringDecoder.decode("", ""))));
                getConfig().setCustomHost(item.getString(StringDecoder.decode("", "")));
                getConfig().setCustomPayload(item.getString(StringDecoder.decode("", "")));
                getConfig().setTimeout(item.getInt(StringDecoder.decode("", "")));
                getConfig().setKeepAlive(item.getBoolean(StringDecoder.decode("", "")));
            }
        } catch (JSONException e) {
            SystemInfo.logError(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /** Shows the first serverPosition + 1 characters of the text. */
    public final void typeTextPartially(TextView textView, String fullText) {
        try {
            textView.setText(fullText.substring(0, serverPosition + 1));
        } catch (Exception ignored) {}
    }
}
