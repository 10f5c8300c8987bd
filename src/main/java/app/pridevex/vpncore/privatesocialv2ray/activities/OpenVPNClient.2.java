package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import java.util.Objects;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.CipherUtil;
import unnamed.LayoutIds;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.ProxyHttpClient;
import unnamed.StringConstants;
import unnamed.StringDecryptor;
import unnamed.StyleIds;
import unnamed.SystemInfo;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener, StringConstants, Logger.FeatureAction, View.OnClickListener {
public static boolean autoConnect;
    public ImageView logoImage;
    public LinearOutView outView;
    public LinearInView inView;
    public final Handler handler = new Handler();
    public Handler uiHandler;
    public TextView dateText;
    public float outSpeedValue = 0f;
    public boolean animating = false;
    public ProxyHttpClient importer;
    public TextView ipLabel;
    public Spinner cipherSpinner;
    public Spinner modeSpinner;
    public AlertDialog alertDialog;
    public NavigationView navigationView;
    public LogAdapter config;
    public BottomSheetBehavior bottomSheet;

    public final void startImport() {
        if (!SystemInfo.isNetworkAvailable(this)) {
            return;
        }
        String getConfigs = getPref().getString(StringConstants.KEY_CONFIGS,"");
        String account = getPref().getString(StringDecryptor.decrypt("",""), "");
        String accountKey = getPref().getString(StringDecryptor.decrypt("",""), "");
        String model = Build.MODEL;
        String deviceId = getDeviceId();
        String androidId = Settings.Secure.getString(getContentResolver(), StringDecryptor.decrypt("",""));
        getConfig().setDeviceInfo(account + StringDecryptor.decrypt("","") + deviceId + StringDecryptor.decrypt("","") + model + StringDecryptor.decrypt("","") + accountKey + StringDecryptor.decrypt("","") + androidId);
        dateText.setTextColor(getConfig().getAccentColor());
        if (!account.isEmpty() && !accountKey.isEmpty()) {
            dateText.setVisibility(View.VISIBLE);
            String payload = StringDecryptor.decrypt("","") + account + StringDecryptor.decrypt("","") + accountKey + StringDecryptor.decrypt("","") + deviceId + StringDecryptor.decrypt("","") + model;
            this.importer = new ProxyHttpClient(getConfigs, payload,getConfig().getProtocol(),autoConnect, new ProxyHttpClient.Callback() {

                @Override
                public void onRedirect(String response, String message) {
                    try {
                        if (Objects.equals(CipherUtil.decode(response), StringDecryptor.decrypt("",""))) {
                            setSelectedServer(OpenVPNClient.this, StringDecryptor.decrypt("",""));
                            getEditor().putString(StringConstants.KEY_SELECTED_SERVER, getSelectedServer(OpenVPNClient.this)).apply();
                            getConfig().setExpiryLabel(CipherUtil.decode(response));
                            getDateText(OpenVPNClient.this).setText(getSelectedServer(OpenVPNClient.this));
                            getConfig().setExpiryDate(CipherUtil.decode(response));
                            getDateText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());

                        }
                        if (!Objects.equals(CipherUtil.decode(response), StringDecryptor.decrypt("",""))) {
                            setSelectedServer(OpenVPNClient.this, StringDecryptor.decrypt("","") + formatDate(CipherUtil.decode(response)) + StringDecryptor.decrypt("","") + formatRemaining(OpenVPNClient.this,CipherUtil.decode(response)));
                            getEditor().putString(StringConstants.KEY_SELECTED_SERVER, getSelectedServer(OpenVPNClient.this)).apply();
                            getConfig().setExpiryLabel(getSelectedServer(OpenVPNClient.this));
                            getDateText(OpenVPNClient.this).setText(getSelectedServer(OpenVPNClient.this));
                            getConfig().setExpiryDate(CipherUtil.decode(response));
                            getDateText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                        }
                    }catch (Exception e){
                        throw new RuntimeException(e);
                    } finally {
                        getNetworkAdapter(OpenVPNClient.this).close();
                    }
                }

                @Override
                public void onError(String response) {
                    try {
                        scheduleDelayedStop();
                    } finally {
                        getNetworkAdapter(OpenVPNClient.this).close();
                    }
                }

                @Override
                public void onStop() {
                    try {
                        getEditor().putString(StringConstants.KEY_SELECTED_SERVER, CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY))).apply();
                        getDateText(OpenVPNClient.this).setText(CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        getDateText(OpenVPNClient.this).setTextColor(Color.RED);
                        invokeShowMessageDialog(OpenVPNClient.this,CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)),CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        setAccountValid(OpenVPNClient.this,false);
                    } catch (Exception e){
                        throw new RuntimeException(e);
                    } finally {
                        getNetworkAdapter(OpenVPNClient.this).close();
                    }
                }

                @Override
                public void onPause() {
                    try {
                        getEditor().putString(StringConstants.KEY_SELECTED_SERVER, CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY))).apply();
                        getDateText(OpenVPNClient.this).setText(CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        getDateText(OpenVPNClient.this).setTextColor(Color.RED);
                        invokeShowMessageDialog(OpenVPNClient.this,CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)),CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        setAccountValid(OpenVPNClient.this,false);
                    } catch (Exception e){
                        throw new RuntimeException(e);
                    } finally {
                        getNetworkAdapter(OpenVPNClient.this).close();
                    }
                }


            });
            importer.startLoad();
        }
    }




    public final void updateSpinnerState() {
        findViewById(ViewIds.lyDivider).setVisibility(getDefaultPosition());
        if (!getConfig().getProtocol().equals(StringDecryptor.decrypt("", ""))
                && !getConfig().getProtocol().equals(StringDecryptor.decrypt("", ""))) {
            getEditor().putInt(StringConstants.KEY_MODE_POSITION, 0).apply();
            getEditor().putInt(StringConstants.KEY_CIPHER_POSITION, 0).apply();
            this.modeSpinner.setSelection(0);
            this.cipherSpinner.setSelection(0);
            findViewById(ViewIds.lyAdvancedOptions).setVisibility(View.GONE);
            findViewById(ViewIds.lyCipherOptions).setVisibility(View.GONE);
            findViewById(ViewIds.lyExtraOptions).setVisibility(View.GONE);
        } else {
            // Modes 8, 1, 2, 4 and 5 restore the saved mode and reset the cipher
            boolean resetCipher = this.getConfig().getConnectionMode() == 8 ||
                    this.getConfig().getConnectionMode() == 1 ||
                    this.getConfig().getConnectionMode() == 2 ||
                    this.getConfig().getConnectionMode() == 4 ||
                    this.getConfig().getConnectionMode() == 5;

            findViewById(ViewIds.lyAdvancedOptions).setVisibility(View.GONE);
            findViewById(ViewIds.lyCipherOptions).setVisibility(View.GONE);

            if (resetCipher) {
                getEditor().putInt(StringConstants.KEY_CIPHER_POSITION, 0).apply();
                this.modeSpinner.setSelection(getPref().getInt(StringConstants.KEY_MODE_POSITION, 0));
                this.cipherSpinner.setSelection(0);
            }
        }
    }
    public final void showLoadingDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.dialog_message, null);
        alertDialog = new AlertDialog.Builder(this).create();

        RelativeLayout btnGroupExit = dialogView.findViewById(ViewIds.btnGroupExit);
        TextView tvDialogTitle = dialogView.findViewById(ViewIds.tvDialogTitle);
        TextView tvDialogMessage = dialogView.findViewById(ViewIds.tvDialogMessage);
        TextView btnTextExit = dialogView.findViewById(ViewIds.btnTextExit);

        tvDialogMessage.setTextColor(getConfig().getTextColor());
        dialogView.findViewById(ViewIds.cvVertical).setBackgroundColor(getConfig().getAccentColor());

        btnGroupExit.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        btnTextExit.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        tvDialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);

        tvDialogTitle.setText(StringDecryptor.decrypt("",""));

        btnTextExit.setText(StringDecryptor.decrypt("",""));

        dialogView.findViewById(ViewIds.btnExit).setVisibility(View.GONE);

        btnGroupExit.setOnClickListener(this::openWebPage);

        String typedMessage = StringDecryptor.decrypt("","");
        Handler handler = new Handler();
        new Thread(() -> typeTextWithIndex(typedMessage, handler, tvDialogMessage)).start();

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        alertDialog.show();
    }

    public final String decodeJsonValue(JSONObject jsonObject) throws JSONException {
        boolean containsUrl = jsonObject.getString(StringDecryptor.decrypt("","")).contains(StringDecryptor.decrypt("",""))
                || jsonObject.getString(StringDecryptor.decrypt("","")).contains(StringDecryptor.decrypt("",""));
        String encodedStr;
        String encodedData;

        if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 0) {
            if (containsUrl) {
                if (jsonObject.getString(StringDecryptor.decrypt("","")).isEmpty()) {
                    encodedStr = "";
                    encodedData = "";
                } else {
                    encodedStr = "";
                    encodedData = "";
                }
            } else {
                encodedStr = "";
                encodedData = "";
            }
        } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 1) {
            encodedStr = "";
            encodedData = "";
        } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 2) {
            encodedStr = "";
            encodedData = "";
        } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 3) {
            encodedStr = "";
            encodedData = "";
        } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 4) {
            encodedStr = "";
            encodedData = "";
        } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 5) {
            encodedStr = "";
            encodedData = "";
        } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 6) {
            if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 0) {
                encodedStr = "";
                encodedData = "";
            } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 1) {
                encodedStr = "";
                encodedData = "";
            } else if (jsonObject.getInt(StringDecryptor.decrypt("","")) == 2) {
                encodedStr = "";
                encodedData = "";
            } else {
                encodedStr = "";
                encodedData = "";
            }
        } else {
            encodedStr = "";
            encodedData = "";
        }

        return StringDecryptor.decrypt(encodedStr,encodedData);
    }


    public final void showChoiceDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        LayoutInflater dialogView = LayoutInflater.from(this);
        View alertLayout = dialogView.inflate(LayoutIds.dialog_message, null);
        AlertDialog choiceDialog = new AlertDialog.Builder(this).create();

        TextView dialogTitle = alertLayout.findViewById(ViewIds.tvDialogTitle);
        TextView dialogMessage = alertLayout.findViewById(ViewIds.tvDialogMessage);
        RelativeLayout btnGroupExit = alertLayout.findViewById(ViewIds.btnGroupExit);
        TextView btnTextConfirm = alertLayout.findViewById(ViewIds.btnTextConfirm);
        TextView btnTextExit = alertLayout.findViewById(ViewIds.btnTextExit);

        dialogMessage.setTextColor(getConfig().getTextColor());
        btnTextConfirm.setTextColor(getConfig().getAccentColor());
        alertLayout.findViewById(ViewIds.cvVertical).setBackgroundColor(getConfig().getAccentColor());

        btnGroupExit.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        btnTextExit.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);

        dialogTitle.setText(StringDecryptor.decrypt("",""));

        dialogMessage.setText(StringDecryptor.decrypt("",""));

        btnTextExit.setText(StringDecryptor.decrypt("",""));
        btnTextConfirm.setText(StringDecryptor.decrypt("",""));

        btnGroupExit.setOnClickListener(v -> retryConnectionCheck(dialogMessage, btnTextExit, choiceDialog, v));

        alertLayout.findViewById(ViewIds.btnExit).setOnClickListener(v -> dismissDialog(choiceDialog, v));

        choiceDialog.setView(alertLayout);
        choiceDialog.setCancelable(true);
        choiceDialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        choiceDialog.show();

    }

    public final void showMessageDialog(String title, String message) {
        disconnectVpn2();

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        LayoutInflater dialogView = LayoutInflater.from(this);
        View alertLayout = dialogView.inflate(LayoutIds.dialog_message, null);
        alertDialog = new AlertDialog.Builder(this).create();

        TextView dialogTitle = alertLayout.findViewById(ViewIds.tvDialogTitle);
        TextView dialogMessage = alertLayout.findViewById(ViewIds.tvDialogMessage);
        TextView btnTextConfirm = alertLayout.findViewById(ViewIds.btnTextConfirm);
        TextView btnTextExit = alertLayout.findViewById(ViewIds.btnTextExit);
        RelativeLayout exitTextLayout = alertLayout.findViewById(ViewIds.btnGroupExit);

        btnTextConfirm.setTextColor(getConfig().getAccentColor());
        alertLayout.findViewById(ViewIds.cvVertical).setBackgroundColor(getConfig().getAccentColor());

        exitTextLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        dialogMessage.setTextColor(getConfig().getTextColor());
        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);

        dialogTitle.setText(title);
        dialogMessage.setText(message);
        btnTextConfirm.setText(StringDecryptor.decrypt("",""));
        btnTextExit.setText(StringDecryptor.decrypt("",""));
        alertLayout.findViewById(ViewIds.btnExit).setOnClickListener(this::onStopClicked);
        exitTextLayout.setOnClickListener(this::onStopConfirmed);

        alertDialog.setView(alertLayout);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        alertDialog.show();
    }

}
