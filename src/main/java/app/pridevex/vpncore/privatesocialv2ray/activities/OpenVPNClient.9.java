package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;
import app.pridevex.vpncore.privatesocialv2ray.service.OpenVPNService;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.DrawableIds;
import unnamed.LogAdapter;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.StringIds;
import unnamed.StringDecryptor;
import unnamed.ProxyHttpClient;
import unnamed.Logger;
import unnamed.SystemInfo;
import unnamed.PopupMenuHelper;
import unnamed.StringConstants;
import unnamed.StyleIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener, StringConstants, Logger.FeatureAction, View.OnClickListener {
    public static boolean isConnecting;
    public static boolean autoConnect;
    public static boolean connected;
    public static long lastConnectTime;
    public boolean isRunning = false;
    public final Handler handler = new Handler();
    public TextView portText;
    public ImageView menuIcon;
    public Animation spinAnimation;
    public LinearInView inView;
    public LinearOutView outView;
    public boolean checking = false;

    public String defaultProfile = StringDecryptor.decrypt("", "");
    public TextView downloadTotalText;
    public BottomSheetBehavior bottomSheet, progressSheet;
    public RotateLoading loadingView;
    public Button connectButton;
    public ImageView logoImage, arrowIcon;
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    public CheckBox rememberCheck;
    public EditText passwordInput;
    public RelativeLayout contentLayout;
    public float currentProgress = 0.0F;
    public RecyclerView recyclerView;
    public LogAdapter adapter;
    public final void showCredentialsDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_credentials, null);
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        ((TextInputLayout) dialogView.findViewById(ViewIds.username_layout)).setBoxStrokeColor(getConfig().getBackgroundColor());
        EditText usernameInput = dialogView.findViewById(ViewIds.username_input);
        usernameInput.setTextColor(getConfig().getHighlightColor());
        ((TextInputLayout) dialogView.findViewById(ViewIds.password_layout)).setBoxStrokeColor(getConfig().getBackgroundColor());
        EditText passwordInput = dialogView.findViewById(ViewIds.password_input);
        passwordInput.setTextColor(getConfig().getHighlightColor());
        ((TextInputLayout) dialogView.findViewById(ViewIds.retry_layout)).setBoxStrokeColor(getConfig().getBackgroundColor());
        EditText retryInput = dialogView.findViewById(ViewIds.retry_input);
        dialogView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getBackgroundColor());
        RelativeLayout saveButton = dialogView.findViewById(ViewIds.save_button);
        TextView saveText = dialogView.findViewById(ViewIds.close_text);
        TextView advLabel = dialogView.findViewById(ViewIds.dialog_title);
        TextView passLabel = dialogView.findViewById(ViewIds.password_label);

        advLabel.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        passLabel.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        saveText.setTextColor(getConfig().getBackgroundColor());
        usernameInput.setText(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
        passwordInput.setText(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
        retryInput.setText(String.valueOf(getConfig().getRetryCount()));
        saveButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getBackgroundColor()));

        saveButton.setOnClickListener(v -> saveSettingsAndDismiss(retryInput, usernameInput, passwordInput, alertDialog, v));
        dialogView.findViewById(ViewIds.close_button).setOnClickListener(v -> declineAndDismiss(alertDialog, v));

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    public final void scheduleStatusCheck(Handler handler) {

        try {
            if (!checking) {
                checkForUpdates();
            }
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
        handler.postDelayed(this::pollStatus, 3000);
    }

    public final void scheduleCheckDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(this::saveConfigFlag, 1000);
    }
    public final void togglePasswordVisibility(View v) {
        isRunning = !isRunning;
        SharedPreferences prefs = getPref();
        String savedPassword = prefs.getString(StringDecryptor.decrypt("", ""), "");
        if (isRunning) {
            passwordInput.setText(savedPassword);
        } else {
            passwordInput.setText(savedPassword.isEmpty() ? "" : StringDecryptor.decrypt("", ""));
        }
    }
    public final void chooseCertificate() {
        resolveExternalPkiAlias(getSelectedProfile(), this::connectToServer);
    }
    public final boolean onMenuItemClicked(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == 1) {
            adapter.reset();
        } else if (id == 2 && FileUtils.copyToClipboard(this, Logger.getLogText())) {
            SystemInfo.showToast(resString(StringIds.log_copied), StringDecryptor.decrypt("", ""));
        }

        return true;
    }
    public final void restartAfterDelay() {

        cancelPendingRefresh();
        handler.postDelayed(refreshRunnable, 1000);
    }
    public final void showOverflowMenu(View anchor) {
        PopupMenuHelper popup = new PopupMenuHelper(this, anchor);
        popup.getMenu().add(1, 1, 1, StringDecryptor.decrypt("", ""));
        popup.getMenu().add(2, 2, 2, StringDecryptor.decrypt("", ""));
        popup.setOnMenuItemClickListener(this::onMenuItemClicked);
        popup.show();
    }
    public final OpenVPNService.Profile getSelectedProfile() {
        OpenVPNService.ProfileList profileList = profile_list();
        return profileList != null ? profileList.get(getConfig().getCachedToken()) : null;
    }
    public final void toggleSheet(View v) {
        if (logoImage.getRotation() == 0) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public final void checkStoragePermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean onStorage = checkSelfPermission(StringDecryptor.decrypt("", "")) == PackageManager.PERMISSION_GRANTED;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    boolean hasMissingPermissionAndroid11 = !Environment.isExternalStorageManager();
                    if (!onStorage || hasMissingPermissionAndroid11) {
                        getConfig().setTrialActive(false);
                        return;
                    }
                    scheduleCheckDelayed();
                } else {
                    if (!onStorage) {
                        getConfig().setTrialActive(false);
                        return;
                    }
                    scheduleCheckDelayed();
                }
            }
        } catch (Exception ignored) {
        }
    }
    public final void onCancelClicked(View v) {
        hideProgrss();
        cancelConnection();
    }
    public final void setBackgroundResourceSafe(int background) {

        try {
            findViewById(ViewIds.main_background).setBackgroundResource(background);

        } catch (OutOfMemoryError e) {
            StringDecryptor.decrypt("", "");
            StringDecryptor.decrypt("", "");
            findViewById(ViewIds.main_background).setBackgroundResource(DrawableIds.background_default);
        }
    }
    public final boolean onSideMenuItemClicked(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            Intent intent = new Intent(this, webActivity.class);
            intent.putExtra(StringDecryptor.decrypt("", ""), getConfig().getNormalizedDns());
            startActivity(intent);
            return true;
        }
        if (id == 1) {
            showConnectDialog();

        } else if (id == 2) {

            if (PrideVexService.isVpnActive()) {
                disconnectVpn2();
            }

            finishAndRemoveTask();
            System.exit(0);
        }
        return true;
    }
    public final void showSideMenu(View anchor) {
        PopupMenuHelper popup = new PopupMenuHelper(this, anchor);
        popup.getMenu().add(0, 0, 0, StringDecryptor.decrypt("", ""));
        popup.getMenu().add(1, 1, 1, StringDecryptor.decrypt("", ""));
        popup.getMenu().add(2, 2, 2, StringDecryptor.decrypt("", ""));
        popup.setOnMenuItemClickListener(this::onSideMenuItemClicked);
        popup.show();
    }
    public final void scheduleAutoDisconnect() {
        if (getConfig().isDebugLog() && getConfig().isDefaultPassword() && autoConnect) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getConfig().isDefaultPassword()) {
                        disconnectVpn2();
                    }
                }
            }, 55000);
        }
    }
    public final void updateConnectionUi(boolean success) {

        if (!getConfig().isNotificationsEnabled() || !SystemInfo.isNetworkAvailable(this)) {
            connectButton.clearAnimation();
            setBackgroundResourceSafe(DrawableIds.background_default);
            if (loadingView.isStarted()) {
                loadingView.stop();
            }
            progressBar.setProgressWithAnimation(autoConnect ? 100 : 0);
            if (spinAnimation != null) {
                spinAnimation.cancel();
            }
            resetStatusViews(!success);
        } else {
            if (autoConnect) {
                connectButton.clearAnimation();
                setBackgroundResourceSafe(DrawableIds.background_default);
                if (loadingView.isStarted()) {
                    loadingView.stop();
                }
                progressBar.setProgressWithAnimation(100);
                if (spinAnimation != null) {
                    spinAnimation.cancel();
                }
            } else if (success) {
                if (!loadingView.isStarted()) {
                    loadingView.start();
                    connectButton.startAnimation(spinAnimation);
                    progressBar.setProgressWithAnimation(0);
                }
                setBackgroundResourceSafe(DrawableIds.background_default);
            } else {
                resetStatusViews(true);
            }
        }
    }
    public int menuState = 0;
    public RadioGroup modeGroup;
    public final void onRememberChanged(CompoundButton button, boolean isChecked) {
        if (!Logger.isBusy()) {
            getEditor().putBoolean(StringDecryptor.decrypt("", ""), isChecked).apply();
        } else {
            rememberCheck.setChecked(getPref().getBoolean(StringDecryptor.decrypt("", ""), false));
        }
    }

    public AlertDialog alertDialog;
    public CircleProgressBar progressBar;
    public final void showInfoDialog(String message, String url) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_info, null);
        alertDialog = new AlertDialog.Builder(this).create();

        TextView titleText = dialogView.findViewById(ViewIds.dialog_title);
        TextView messageText = dialogView.findViewById(ViewIds.dialog_message);
        TextView closeButton = dialogView.findViewById(ViewIds.close_text);
        TextView openText = dialogView.findViewById(ViewIds.open_text);
        RelativeLayout openButton = dialogView.findViewById(ViewIds.open_button);

        closeButton.setTextColor(getConfig().getBackgroundColor());
        dialogView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getBackgroundColor());
        openButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getBackgroundColor()));
        messageText.setTextColor(getConfig().getHighlightColor());

        titleText.setText(StringDecryptor.decrypt("", ""));
        messageText.setText(message);
        closeButton.setText(StringDecryptor.decrypt("", ""));
        openText.setText(StringDecryptor.decrypt("", ""));

        dialogView.findViewById(ViewIds.close_button).setOnClickListener(this::dismissAlertDialog);
        openButton.setOnClickListener(v -> openLinkInBrowser(url, v));

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    public final void scheduleReconnectIfEnabled() {
        if (getConfig().hasAnyPremium()) {
            new Handler().postDelayed(this::startVpn, 12000);
        }
    }

    public ProxyHttpClient importer;

    public final void clearAppData(View v) {

        try {
            ActivityManager am = (ActivityManager) getSystemService(StringDecryptor.decrypt("", ""));
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialog.dismiss();
    }

    public final void postUiUpdate(String version, String url) {
        runOnUiThread(() -> {
            showProgressDialog(version, url);
        });
    }

    private native boolean c();
    public static native boolean hd(String p0);
    private static native boolean si();

    public final void hideProgrss() {
        if (arrowIcon != null) {
            arrowIcon.clearAnimation();
        }
        progressSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }
}
