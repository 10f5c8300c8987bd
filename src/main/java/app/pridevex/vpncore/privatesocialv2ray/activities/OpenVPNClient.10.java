package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.R;
import app.pridevex.vpncore.privatesocialv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.CipherUtil;
import unnamed.EncryptedPrefs;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.PermissionUtil;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.SystemInfo;
import unnamed.ThemeHelper;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements StringConstants,
        Logger.FeatureListener,
        View.OnClickListener,
        Logger.FeatureAction,
        NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback
{
    public static long lastConnectTime;
    public ImageView arrowIcon;
    public Animation spinAnimation;
    public TextView connectionStateText;
    public TextView connectionStatusText;
    public RotateLoading loadingView;
    public int accentColor;
    public Button connectButton;
    public TextView durationText;
    public TextView dateText;
    public TextView serverNameText;
    public TextView configNameText;
    public TextView ipLabel;
    public Handler uiHandler;
    public AlertDialog dialog;
    public LinearLayout configLayout;
    public Switch autoSwitch;
    public ThemeHelper dataHelper;
    public EditText inputField;
    public LinearLayout statusLayout;
    public EditText secondaryInputField;
    public Spinner configSpinner;
    public TextView modeLabel;
    public LogAdapter logAdapter;
    public RadioGroup modeGroup;
    public ImageView headerIcon;
    public Runnable pendingRunnable;
    public LinearOutView linearOutView;
    public BottomSheetBehavior bottomSheet;
    public BottomSheetBehavior progressSheet;
    public ImageView statusIcon;
    public NavigationView navigationView;
    public boolean delayedStopPending = false;
    public boolean isStopped = false;
    public String defaultIpLabel = StringDecoder.decode("", "");

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.connect_btn) {
            resetConnectionState();
        } else if (id == R.id.disconnect_btn) {
            startActivity(new Intent(OpenVPNClient.this, ConfigSpinnerAdapter.class)
                    .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        } else if (id == R.id.config_status_btn) {
            startActivity(new Intent(OpenVPNClient.this, ConfigSpinnerAdapter.class)
                    .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    startVpnConnection();
                }
                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String imported = FileUtils.decryptPayload(FileUtils.readUriText(this, data.getData()));

                    try {
                        JSONArray merstatics = new JSONArray();
                        JSONArray dennetwork = new JSONArray();


                        JSONObject importedJson = new JSONObject(imported);


                        if (getConfig().canImport(importedJson.getString(StringDecoder.decode("", "")), getPref().getString(fileTextE1, StringDecoder.decode("", "")))) {
                            // Saved servers first, then the imported ones
                            if (addOrEditedServers().length() != 0) {
                                for (int s = 0; s < addOrEditedServers().length(); s++) {
                                    merstatics.put(addOrEditedServers().getJSONObject(s));
                                }
                            }
                            if (importedJson.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int a = 0; a < importedJson.getJSONArray(StringDecoder.decode("", "")).length(); a++) {

                                    merstatics.put(importedJson.getJSONArray(StringDecoder.decode("", "")).getJSONObject(a));
                                }
                            }

                            // Saved networks first, then the imported ones
                            if (addOrEditedNetwork().length() != 0) {
                                for (int l = 0; l < addOrEditedNetwork().length(); l++) {
                                    dennetwork.put(addOrEditedNetwork().getJSONObject(l));
                                }
                            }
                            if (importedJson.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int m = 0; m < importedJson.getJSONArray(StringDecoder.decode("", "")).length(); m++) {
                                    dennetwork.put(importedJson.getJSONArray(StringDecoder.decode("", "")).getJSONObject(m));
                                }
                            }
                            if (importedJson.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int p = 0; p < importedJson.getJSONArray(StringDecoder.decode("", "")).length(); p++) {
                                    dennetwork.put(importedJson.getJSONArray(StringDecoder.decode("", "")).getJSONObject(p));
                                }
                            }

                            getServerData().save(StringDecoder.decode("", ""), merstatics.toString());
                            getNetworkData().save(StringDecoder.decode("", ""), dennetwork.toString());
                            loadServerArrayDragaPosition();
                            loadNetworkArrayDragaPosition();
                            getEditor().putInt(fileTextT1, getPref().getInt(fileTextT1, 0)).apply();
                            getEditor().putInt(fileTextU1, getPref().getInt(fileTextU1, 0)).apply();

                            getEditor().putString(fileTextE1, importedJson.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(fileTextF1, importedJson.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(fileTextG1, importedJson.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(fileTextH1, importedJson.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(fileTextJ1, importedJson.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(fileTextI1, importedJson.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(fileTextK1, importedJson.getString(StringDecoder.decode("", ""))).apply();
                            getEditor().putString(fileTextUpperL0, FileUtils.encryptText(importedJson.getString(StringDecoder.decode("", "")))).apply();
                            getEditor().putString(fileTextUpperK0, importedJson.has(StringDecoder.decode("", "")) ? CipherUtil.encode(FileUtils.encryptText(importedJson.getString(StringDecoder.decode("", ""))), FileUtils.fromAlphabetHex(CipherUtil.KEY)) : "").apply();
                            getEditor().putString(fileTextUpperZ0, importedJson.has(StringDecoder.decode("", "")) ? FileUtils.encryptText(importedJson.getString(StringDecoder.decode("", ""))) : "").apply();
                            if (importedJson.has(StringDecoder.decode("", ""))) {
                                importServerConfigs(importedJson.getJSONArray(StringDecoder.decode("", "")).toString());
                            }

                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
                            configNameText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(fileTextE1, StringDecoder.decode("", ""))));
                            postUiUpdate(StringDecoder.decode("", ""), importedJson.getString(StringDecoder.decode("", "")));

                            reLoad_Configs();
                            updateServerCard();
                            updateNetworkCard();
                            modeLabel.setText(decodedArrayJ2[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                            submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                            if (PrideVexService.isVpnActive()) {
                                disconnectVpn2();
                            }
                        } else {
                            postUiUpdate(StringDecoder.decode("", ""), getPref().getString(fileTextF1, ""));
                        }
                    } catch (Exception e) {
                        SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    if (PrideVexService.isVpnActive()) {
                        disconnectVpn2();
                    }
                } else {
                    recreate();
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.act_fix);

        new SystemInfo(this);
        this.uiHandler = new Handler();

        dataHelper = new ThemeHelper(PrideVexApplication.getDefaultPrefs());
        new EncryptedPrefs(PrideVexApplication.getDefaultPrefs());

        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.load_rotate_anim);

        FileUtils.storeFixToken(this);

        doBindService();
        loadDefaultConfig();
        syncServiceState();
        findViewById(R.id.main_background).setBackgroundColor(getConfig().getBackgroundColor());



        initViews();


        checkStoragePermission();

        loadV2RaySetups();

        modeLabel = findViewById(R.id.LmH);
        modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        modeLabel.setText(decodedArrayJ2[getPref().getInt(StringDecoder.decode("", ""), 0)]);


        configLayout.setOnClickListener(this);
        statusLayout.setOnClickListener(this);
        connectButton.setOnClickListener(this);

        scheduleStatusReset();

        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        if (PermissionUtil.checkPermission(this, StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        }

        syncVpnState();
        syncLogState();
        scheduleReconnectIfEnabled();

        modeGroup = (RadioGroup) findViewById(R.id.ms2181);

        modeGroup.check(new int[]{R.id.l15, R.id.lfo1, R.id.ls3, R.id.gpip, R.id.mpip, R.id.d700192m, R.id.pip6}[getPref().getInt(StringDecoder.decode("", ""), 0)]);

        modeGroup.setOnCheckedChangeListener(
                (radioGroup, checkedId) ->
                        applyRadioSelection(radioGroup, checkedId)
        );

        getEditor().putInt(fileTextT1, getPref().getInt(fileTextT1, 0)).apply();
        getEditor().putInt(fileTextU1, getPref().getInt(fileTextU1, 0)).apply();

        autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        boolean connected = getPref().getBoolean(StringDecoder.decode("", ""), false);
        autoSwitch.setChecked(connected);

        checkForUpdates();
        syncNativeState();
        checkRequiredVersion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        cancelPendingTasks();
    }

    @Override
    public void onColorSelection(int selectedColor) {
        accentColor = selectedColor;
        applyThemeColor(selectedColor);
    }

    @Override
    public void onFragmentDone(String tag) {
        int color;
        if (tag.equals(StringDecoder.decode("", ""))) {
            getConfig().setAccentColor(accentColor);
            color = accentColor;
        } else {
            color = getConfig().getAccentColor();
        }
        applyThemeColor(color);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadProfile(getPref().getString(fileTextF1, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.addStateListener(this);
        Logger.addByteCountListener(this);
        if (!Logger.isConnected()) {
            showDisconnectedState();
        }
        if (Logger.isConnected()) {
            showConnectedState();
        }
        if (isDrawerOpen()) {
            closeDrawerIfOpen();
        }
        syncLogState();
        syncServiceState();
        refreshConnectionInfo();
        reLoad_Configs();
        configNameText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(fileTextE1, StringDecoder.decode("", ""))));
        refreshStatusViews();
        updateServerCard();
        updateNetworkCard();
        applySavedSettings();
        if (getConfig().getProtocol().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        modeLabel.setText(decodedArrayJ2[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        ipLabel.setText(getPref().getString(fileTextUpperG0, defaultIpLabel));
        refreshNavigationHeader();
        if (getConfig().getProtocol().equals(StringDecoder.decode("", ""))) {
            reloadV2RAY();
        }
        if (bottomSheet.K() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.S(BottomSheetBehavior.STATE_COLLAPSED);
        }
        scheduleReconnectIfEnabled();
    }

    @Override
    public void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    public final void showProgrss() {
        TextView progress = (TextView) findViewById(R.id.l1fo3);
        progress.setText(StringDecoder.decode("", ""));
        progressSheet.S(BottomSheetBehavior.STATE_EXPANDED);
        //Create rotation animation
        Animation rotate = new RotateAnimation(
                0.0f,
                360.0f, Animation.RELATIVE_TO_PARENT,
                0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);//Repeat animation indefinitely
        rotate.setRepeatMode(Animation.RESTART);//Animation will start from the beginning every time it restarts
        //Start animation
        arrowIcon.startAnimation(rotate);
    }

    @Override
    public void startOpenVPN() {
        super.startOpenVPN();
        chooseCertificate();
    }

    @Override
    public void onBackPressed() {
        if (bottomSheet.K() == BottomSheetBehavior.STATE_EXPANDED && isDrawerOpen()) {
            closeDrawerIfOpen();
            bottomSheet.S(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheet.K() == BottomSheetBehavior.STATE_COLLAPSED && isDrawerOpen()) {
            closeDrawerIfOpen();
        } else if (bottomSheet.K() == BottomSheetBehavior.STATE_EXPANDED && !isDrawerOpen()) {
            bottomSheet.S(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (progressSheet.K() == BottomSheetBehavior.STATE_EXPANDED) {

            hideProgrss();
        } else {


            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dev_view, null);

            dialog = new AlertDialog.Builder(this).a();

            RelativeLayout linear = layout.findViewById(R.id.frameLayout);
            TextView title = layout.findViewById(R.id.updateTitle);
            TextView message = layout.findViewById(R.id.updateMessage);
            TextView later = layout.findViewById(R.id.updateTitle_later);
            TextView actionText = layout.findViewById(R.id.update_action);
            message.setTextColor(getConfig().getTextColor());
            actionText.setTextColor(getConfig().getAccentColor());
            layout.findViewById(R.id.later_line).setBackgroundColor(getConfig().getAccentColor());
            linear.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
            title.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
            later.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

            title.setText(StringDecoder.decode("", ""));
            message.setText(StringDecoder.decode("", ""));
            actionText.setText(StringDecoder.decode("", ""));
            later.setText(StringDecoder.decode("", ""));

            linear.setOnClickListener(view -> exitApp(view));
            layout.findViewById(R.id.start_updapp).setOnClickListener(view -> launchExternalIntent(view));
            dialog.k(layout);
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().getAttributes().windowAnimations = R.style.mypop_animation;
            dialog.show();
        }
    }
}
