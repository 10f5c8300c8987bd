package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.LogAdapter;
import unnamed.ViewIds;
import unnamed.LayoutIds;
import unnamed.CipherUtil;
import unnamed.StringDecryptor;
import unnamed.StyleIds;
import unnamed.ProxyHttpClient;
import unnamed.HttpFetcher;
import unnamed.Logger;
import unnamed.SystemInfo;
import unnamed.StringConstants;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements
        NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener, StringConstants, Logger.FeatureAction, View.OnClickListener {

    public static boolean autoConnect;
    public static boolean isConnecting;
    public TextView ipLabel;
    public AlertDialog alertDialog;
    public TextView connectionTimeText;
    public LogAdapter config;
    public RadioGroup modeGroup;
    public ImageView menuIcon;
    public LinearInView inView;
    public LinearOutView outView;
    public BottomSheetBehavior progressSheet;
    public HttpFetcher profileImporter;
    public ProxyHttpClient importer;
    public DrawerLayout drawerLayout;
    public ImageView logoImage;
    public NavigationView navigationView;
    public boolean checking = false;
    public boolean connecting = false;
    public int retryCount = 0;
    public int attemptCount = 0;

    public final void showMessageDialog(String text) {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        AlertDialog messageDialog = new AlertDialog.Builder(this).create();
        TextView title = dialogView.findViewById(ViewIds.dialogTitle);
        TextView message = dialogView.findViewById(ViewIds.dialogMessage);
        TextView retry = dialogView.findViewById(ViewIds.dialogButtonText);
        RelativeLayout cancelBtn = dialogView.findViewById(ViewIds.dialogButton);

        message.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.dialogHeader).setBackgroundColor(getConfig().getAccentColor());
        cancelBtn.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        retry.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        title.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        title.setText(StringDecryptor.decrypt("", ""));
        message.setText(text);
        retry.setText(StringDecryptor.decrypt("", ""));
        dialogView.findViewById(ViewIds.dialogSecondaryButton).setVisibility(View.GONE);
        cancelBtn.setOnClickListener(view -> dismissMessageDialog(messageDialog, view));
        messageDialog.setView(dialogView);
        messageDialog.setCancelable(false);
        messageDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        messageDialog.show();
    }

    public final void scheduleUpdateCheckLogged(Handler Handler) {
        try {
            if (!checking)
                checkForUpdates();
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
        Handler.postDelayed(()->
                connectWhenIdleLogged(), 2000);
    }

    public final void scheduleUpdateCheck(Handler Handler) {
        try {
            if (!checking)
                checkForUpdates();
        } catch (Exception e) {
        }
        Handler.postDelayed(()->
                connectWhenIdle(), 2000);
    }

    public final void connectWhenIdleLogged() {
        try {
            if (!connecting) {
                importServerProfile();
            }
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
    }

    public final void tryImportServerProfile() {
        try {
            if (!connecting) {
                importServerProfile();
            }
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
    }

    public final void importRemoteProfile() {
        new SystemInfo(this);
        connecting = true;
        String url = getPref().getString(StringConstants.importUrlKey, "");
        showProgrss();
        new HttpFetcher(url, getConfig().getApiToken(), autoConnect, new HttpFetcher.Listener() {
            @Override
            public void onSuccess(String result) {
                setNetworkSelected(OpenVPNClient.this, false);
                invokeHideProgress(OpenVPNClient.this);
                try {
                    SystemInfo.showToast(CipherUtil.encode(StringDecryptor.decrypt("", ""), FileUtils.fromAlphabetHex(CipherUtil.secretKey)),
                            CipherUtil.encode(StringDecryptor.decrypt("", ""), FileUtils.fromAlphabetHex(CipherUtil.secretKey)));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onError(String error) {
                setNetworkSelected(OpenVPNClient.this, false);
                String data = FileUtils.decryptPayload(error);
                invokeHideProgress(OpenVPNClient.this);
                try {
                    JSONArray serverArray = new JSONArray();
                    JSONArray networkArray = new JSONArray();
                    JSONObject res = new JSONObject(data);
                    if (getConfig().isNewVersion(res.getString(StringDecryptor.decrypt("", "")), getPref().getString(StringConstants.versionKey, StringDecryptor.decrypt("", "")))) {
                        if (addOrEditedServers().length() != 0) {
                            for (int i = 0; i < addOrEditedServers().length(); i++) {
                                serverArray.put(addOrEditedServers().getJSONObject(i));
                            }
                        }
                        if(res.getJSONArray(StringDecryptor.decrypt("", "")).length() != 0){
                            for (int i = 0; i < res.getJSONArray(StringDecryptor.decrypt("", "")).length(); i++) {
                                serverArray.put(res.getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(i));
                            }
                        }
                        if (addOrEditedNetwork().length() != 0) {
                            for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                                networkArray.put(addOrEditedNetwork().getJSONObject(i));
                            }
                        }
                        if(res.getJSONArray(StringDecryptor.decrypt("", "")).length() != 0){
                            for (int i = 0; i < res.getJSONArray(StringDecryptor.decrypt("", "")).length(); i++) {
                                networkArray.put(res.getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(i));
                            }
                        }

                        if(res.getJSONArray(StringDecryptor.decrypt("", "")).length() != 0){
                            for (int i = 0; i < res.getJSONArray(StringDecryptor.decrypt("", "")).length(); i++) {
                                networkArray.put(res.getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(i));
                            }
                        }

                        getServerData().save(StringDecryptor.decrypt("", ""), serverArray.toString());
                        getNetworkData().save(StringDecryptor.decrypt("", ""), networkArray.toString());

                        loadServerArrayDragaPosition();
                        loadNetworkArrayDragaPosition();

                        if(getPref().getBoolean(StringDecryptor.decrypt("", ""), false) && getPref().getBoolean(StringDecryptor.decrypt("", ""), false)){
                            getEditor().putBoolean(StringDecryptor.decrypt("", ""), true).apply();
                        }else{
                            getEditor().putBoolean(StringDecryptor.decrypt("", ""), false).apply();
                            getEditor().putInt(StringConstants.serverPositionKey, getPref().getInt(StringConstants.serverPositionKey, 0)).apply();
                            getEditor().putInt(StringConstants.networkPositionKey, getPref().getInt(StringConstants.networkPositionKey, 0)).apply();
                        }
                        getEditor().putString(StringConstants.versionKey, res.getString(StringDecryptor.decrypt("", ""))).apply();
                        getEditor().putString(StringConstants.messageKey, res.getString(StringDecryptor.decrypt("", ""))).apply();
                        getEditor().putString(StringConstants.nameKey, res.getString(StringDecryptor.decrypt("", ""))).apply();
                        getEditor().putString(StringConstants.noteKey, res.getString(StringDecryptor.decrypt("", ""))).apply();
                        getEditor().putString(StringConstants.linkKey, res.getString(StringDecryptor.decrypt("", ""))).apply();
                        getEditor().putString(StringConstants.contactKey, res.getString(StringDecryptor.decrypt("", ""))).apply();
                        getEditor().putString(StringConstants.extraKey, res.getString(StringDecryptor.decrypt("", ""))).apply();
                        getEditor().putString(StringConstants.encodedPayloadKey, FileUtils.encryptText(res.getString(StringDecryptor.decrypt("", "")))).apply();
                        getEditor().putString(StringConstants.decodedPayloadKey, res.has(StringDecryptor.decrypt("", "")) ? CipherUtil.decrypt(FileUtils.encryptText(res.getString(StringDecryptor.decrypt("", ""))), FileUtils.fromAlphabetHex(CipherUtil.secretKey)) : "").apply();
                        getEditor().putString(StringConstants.extraPayloadKey, res.has(StringDecryptor.decrypt("", "")) ? FileUtils.encryptText(res.getString(StringDecryptor.decrypt("", ""))) : "").apply();

                        if(res.has(StringDecryptor.decrypt("", ""))){
                            applyImportedList(OpenVPNClient.this, res.getJSONArray(StringDecryptor.decrypt("", "")).toString());
                        }

                        getEditor().putBoolean(StringDecryptor.decrypt("", ""), false).apply();

                        refreshConfigList(OpenVPNClient.this);
                        reLoad_Configs();
                        updateServerViews(OpenVPNClient.this);
                        updateStatusViews(OpenVPNClient.this);

                        getServerNameText(OpenVPNClient.this).setText(String.format(StringDecryptor.decrypt("", ""), res.getString(StringDecryptor.decrypt("", ""))));
                        getTitleText(OpenVPNClient.this).setText(StringConstants.modeNames[getPref().getInt(StringDecryptor.decrypt("", ""), 0)]);
                        showInfoDialog(OpenVPNClient.this, StringDecryptor.decrypt("", ""), res.getString(StringDecryptor.decrypt("", "")));

                        submitReloadProfileIntent(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                    } else {
                        showInfoDialog(OpenVPNClient.this, StringDecryptor.decrypt("", ""), getPref().getString(StringConstants.messageKey, ""));
                    }
                }catch (Exception e){
                    setNetworkSelected(OpenVPNClient.this, false);
                }
            }
        }).launchFetch();
    }

    public final void showConfirmDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        alertDialog = new AlertDialog.Builder(OpenVPNClient.this).create();
        TextView title = dialogView.findViewById(ViewIds.dialogTitle);
        TextView message = dialogView.findViewById(ViewIds.dialogMessage);
        RelativeLayout cancelBtn = dialogView.findViewById(ViewIds.dialogButton);
        TextView dismiss = dialogView.findViewById(ViewIds.dialogSecondaryButton);
        TextView retry = dialogView.findViewById(ViewIds.dialogButtonText);

        message.setTextColor(getConfig().getTextColor());
        dismiss.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialogHeader).setBackgroundColor(getConfig().getAccentColor());
        cancelBtn.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        title.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        retry.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);

        title.setText(StringDecryptor.decrypt("", ""));
        message.setText(StringDecryptor.decrypt("",
                ""));
        retry.setText(StringDecryptor.decrypt("", ""));
        dismiss.setText(StringDecryptor.decrypt("", ""));
        cancelBtn.setOnClickListener(view -> retryServerCheck(message, retry, view));
        dismiss.setOnClickListener(this::dismissDialog);
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        alertDialog.show();
    }

    public final void showTypingDialog() {
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.customDialog, null);
        AlertDialog alertDialog = new AlertDialog.Builder(OpenVPNClient.this).create();
        TextView title = dialogView.findViewById(ViewIds.dialogTitle);
        TextView message = dialogView.findViewById(ViewIds.dialogMessage);
        TextView retry = dialogView.findViewById(ViewIds.dialogButtonText);
        RelativeLayout cancelBtn = dialogView.findViewById(ViewIds.dialogButton);

        dialogView.findViewById(ViewIds.dialogHeader).setBackgroundColor(getConfig().getAccentColor());
        cancelBtn.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        message.setTextColor(getConfig().getTextColor());
        retry.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        title.setTextColor(getConfig().isLightTheme() ? Color.BLACK : Color.WHITE);
        title.setText(StringDecryptor.decrypt("", ""));
        retry.setText(StringDecryptor.decrypt("", ""));
        dialogView.findViewById(ViewIds.dialogSecondaryButton).setVisibility(View.GONE);
        cancelBtn.setOnClickListener(view -> dismissDialogClick(alertDialog, view));
        String text = getPref().getString(StringConstants.messageKey, "");
        new Thread(() -> typeText(text, message)).start();
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        alertDialog.show();
    }

    public void closeDrawer() {
        drawerLayout.H(GravityCompat.START);
    }

    public final void connectWhenIdle() {
        try {
            if (!connecting) {
                importServerProfile();
            }
        } catch (Exception e) {
        }
    }

    public final void runNativeCheck() {
        try {
            if (!isConnecting) {
                c();
            }
        } catch (Exception e) {
        }
    }

}
