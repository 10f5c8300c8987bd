package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;
import app.pridevex.vpncore.privatesocialv2ray.utils.CheckAppRemote;
import app.pridevex.vpncore.privatesocialv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.v2ray.ang.util.PrideVexAppManager;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppPreferences;
import unnamed.CipherUtil;
import unnamed.ChannelFactory;
import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.OreoHelper;
import unnamed.RootDetector;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringIds;
import unnamed.StyleIds;
import unnamed.SystemInfo;
import unnamed.ThemeHelper;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase
        implements NavigationView.OnNavigationItemSelectedListener,
        ColorChooserFragment.ColorFragmentCallback,
        Logger.FeatureListener,
        StringConstants,
        Logger.FeatureAction,
        View.OnClickListener {

    public AlertDialog alertDialog;
    public TextView durationText;
    public TextView downloadCountText;
    public TextView latencyLabel;
    public TextView ipLabel;
    public TextView downloadTotalText;
    public TextView connectionTimeText;
    public TextView connectionStatusText;
    public CircleProgressBar progressBar;
    public BottomSheetBehavior bottomSheet;
    public NavigationView navigationView;
    public RotateLoading loadingView;
    public Spinner modeSpinner;
    public EditText portInput;
    public EditText hostInput;
    public RadioGroup modeGroup;
    public Spinner cipherSpinner;
    public LinearOutView outView;
    public ImageView logoImage;
    public LogAdapter config;
    public ThemeHelper dataHelper;
    public Runnable pendingRunnable;
    public final Handler uiHandler = new Handler(Looper.getMainLooper()); // default to main looper
    public boolean busy = false;
    public String defaultProfile = StringDecoder.decode("", "");
    public boolean delayedStopPending = false;
    public float downloadRate = 0;
    public float outSpeedValue = 0;
    public boolean checking = false;
    public boolean connecting = false;
    public int serverPosition = 0;
    public int typedCharCount = 0;
    public static boolean autoConnect = false;

    public final String getStatusMessage(JSONObject historyArray) throws JSONException {
        String statusMessage;
        String startMessage;

        if (historyArray.getInt(StringDecoder.decode("", "")) == 0) {
            statusMessage = "";
            startMessage = "";
        } else if (historyArray.getInt(StringDecoder.decode("", "")) == 1) {
            statusMessage = "";
            startMessage = "";
        } else if (historyArray.getInt(StringDecoder.decode("", "")) == 2) {
            statusMessage = "";
            startMessage = "";
        } else {
            statusMessage = "";
            startMessage = "";
        }

        return StringDecoder.decode(statusMessage, startMessage);
    }

    public final void typeTextOnHandler(final String messageString, final Handler handler, final TextView textView) {

        for (serverPosition = 0; serverPosition < messageString.length(); serverPosition++) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    typeTextPartially(textView, messageString);
                }
            });

            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void showProgressDialog(String title, String message) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.info_dialog, null);
        alertDialog = new AlertDialog.Builder(OpenVPNClient.this).create();
        RelativeLayout prideVex = dialogView.findViewById(ViewIds.dialog_action_button);
        TextView textView = dialogView.findViewById(ViewIds.dialog_title);
        TextView messageTextView = dialogView.findViewById(ViewIds.dialog_message);
        TextView start = dialogView.findViewById(ViewIds.dialog_action_text);
        messageTextView.setTextColor(getConfig().getHighlightColor());
        dialogView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getBackgroundColor());
        prideVex.setBackgroundTintList(ColorStateList.valueOf(getConfig().getBackgroundColor()));
        start.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        textView.setText(title);
        start.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialog_extra_view).setVisibility(View.GONE);
        prideVex.setOnClickListener(OpenVPNClient.this::dismissInfoDialog);
        if (title.equals(StringDecoder.decode("", ""))) {
            prideVex.setVisibility(View.GONE);
        }
        final Handler handler = new Handler();
        final String messageString = message;

        new Thread(new Runnable() {
            @Override
            public void run() {
                typeTextOnHandler(messageString, handler, messageTextView);
            }
        }).start();

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    public final void syncVpnState() {
        try {
            getConfig().setBootAutoConnect(PrideVexService.isAutoStartEnabled());
        } catch (Exception ex) {
            getConfig().setBootAutoConnect(false);
        }
    }

    public final void openWebPage(View view) {
        startActivity(new Intent(this, webActivity.class).putExtra(StringDecoder.decode("", ""), getPref().getString(PREF_WEB_URL, "")));
        alertDialog.dismiss();
    }

    public final void syncServiceState() {
        try {
            getConfig().setStealthMode(RootDetector.isRooted());
        } catch (Exception ex) {
            getConfig().setStealthMode(false);
        }
    }

    public final void setTypedText(TextView tv, String str){
        try {
            tv.setText(str.substring(0, typedCharCount + 1));
        } catch (Exception ignored){}
    }

    public final void syncNativeState() {
        try {
            getConfig().setTrafficStats(hd(CipherUtil.getKey()));
        } catch (Exception ex) {
            getConfig().setTrafficStats(false);
        }
    }

    public final void typeTextWithIndex(final String str, final Handler handler, final TextView tv) {
        for (typedCharCount = 0; typedCharCount < str.length(); typedCharCount++) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setTypedText(tv,str);
                }
            });
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    public final void syncLogState() {
        try {
            getConfig().setSmartRouting(PrideVexService.checkLicense());
        } catch (Exception ex) {
            getConfig().setSmartRouting(false);
        }
    }

    public final void onStopClicked(View view) {
        if (PrideVexService.isVpnActive())
            disconnectVpn2();
        alertDialog.dismiss();
    }

    public final void showNotification(int a, String b, String c, int id) {

        Notification.Builder nBuilder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.logo))
                .setSmallIcon(a)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(c)
                .setAutoCancel(true);

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(b);
        bigTextStyle.bigText(c);
        nBuilder.setStyle(bigTextStyle);

        Intent intent = getIntent();
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntent(intent);

        nBuilder.setContentIntent(AppPreferences.getPendingIntent(this));
        NotificationManager notificationManager = (NotificationManager) getSystemService(StringDecoder.decode("", ""));
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId = StringDecoder.decode("", "");

            String channelName = getString(StringIds.notification_channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;

            // Create the notification channel
            OreoHelper.initialize();
            NotificationChannel notificationChannel = ChannelFactory.createChannel(notificationChannelId, channelName, importance);
            notificationChannel.setDescription(resString(StringIds.notification_channel_description));
            notificationChannel.enableVibration(true);
            notificationChannel.setLightColor(Color.CYAN);

            nBuilder.setChannelId(notificationChannelId);

            // Create or update the notification channel
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            nBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }

        if (notificationManager != null) {
            notificationManager.notify(id, nBuilder.build());
        }
    }

    public final void onStopConfirmed(View view) {
        if (PrideVexService.isVpnActive())
            disconnectVpn2();
        alertDialog.dismiss();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.nav_settings) {
            closeDrawerIfOpen();

            if (getConfig().getVersionName().equals(StringDecoder.decode("", ""))) {

                startActivity(new Intent(this, OpenVPNPrefs.class));
                return false;

            } else if (getConfig().getVersionName().equals(StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, v2raySettingsActivity.class));
                return false;

            }

            startActivity(new Intent(this, advanceSettings.class));
            return true;

        } else if (id == ViewIds.nav_account) {
            closeDrawerIfOpen();
            if (!Logger.isAuthenticated()) {
                showCredentialsDialog();
            }
            return true;
        } else if (id == ViewIds.nav_logs) {
            closeDrawerIfOpen();
            openLogs();
            return true;
        } else if (id == ViewIds.nav_connection_settings) {
            closeDrawerIfOpen();
            openConnectionSettings();
            return true;
        } else if (id == ViewIds.nav_reset) {
            closeDrawerIfOpen();
            scheduleMessageUpdate();
            resetConnection();
            return true;
        } else if (id == ViewIds.nav_theme_color) {
            closeDrawerIfOpen();
            new ColorChooserFragment().preselect(getConfig().getBackgroundColor()).show(getSupportFragmentManager(), StringDecoder.decode("", ""));
            return true;
        } else if (id == ViewIds.nav_system_settings) {

            closeDrawerIfOpen();

            Intent lpIntent = new Intent(StringDecoder.decode("", ""));
            lpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                closeDrawerIfOpen();

                lpIntent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                startActivity(lpIntent);
                return true;
            } catch (Exception ignored) {
            }

            try {

                closeDrawerIfOpen();

                lpIntent.setClassName(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
                startActivity(lpIntent);
                return true;
            } catch (Exception ex) {
                SystemInfo.showToast(resString(StringIds.error_title), StringDecoder.decode("", ""));
            }

            return false;

        } else if (id == ViewIds.nav_wifi_tethering) {
            closeDrawerIfOpen();
            startActivity(new Intent(this, wifiTethering.class));

        } else if (id == ViewIds.nav_dns) {
            closeDrawerIfOpen();
            startActivity(new Intent(this, dnsActivity.class));

        } else if (id == ViewIds.nav_logout) {
            closeDrawerIfOpen();

            SystemInfo.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
            restartToLogin(false);
            return true;

        } else if (id == ViewIds.nav_app_manager) {
            closeDrawerIfOpen();
            if(Logger.isAuthenticated())
                return true;
            startActivity(new Intent(this, PrideVexAppManager.class));

            return true;
        }
        return true;
    }

    public final void checkForUpdates() {

        CheckAppRemote api = new CheckAppRemote(this, getConfig().getVersionName(), autoConnect);
        checking = true;
        api.setListener(new CheckAppRemote.Listener() {
            @Override
            public void onSuccess(String error) {
                try {

                    setServerSelected(OpenVPNClient.this,false);
                    StringDecoder.decode("", "");
                    new StringBuilder().append(StringDecoder.decode("", "")).append(error);

                } finally {
                    api.dispose();
                }
            }

            @Override
            public void onResult(boolean cancelable, String result, String singleGl, String singleGlFlag, String subAddressFlag, boolean log, String getDNS) {
                try {
                    setServerSelected(OpenVPNClient.this,false);
                    getConfig().setDebugLog(log);

                    if(!singleGlFlag.isEmpty() && !singleGlFlag.equals(getPref().getString(PREF_SINGLE_GL_FLAG, "")))
                    {
                        getEditor().putString(PREF_SINGLE_GL_FLAG,singleGlFlag).apply();
                        getEditor().putString(PREF_SUB_ADDRESS_FLAG,subAddressFlag).apply();
                    }
                    if(!getDNS.isEmpty() && !getDNS.equals(getPref().getString(PREF_DNS, ""))){
                        getEditor().putString(PREF_DNS,getDNS).apply();
                    }
                    if(!singleGl.isEmpty() && !singleGl.equals(getPref().getString(PREF_SINGLE_GL, ""))){
                        getEditor().putString(PREF_SINGLE_GL,singleGl).apply();
                    }

                    if (cancelable) {
                        showRemoteMessage(OpenVPNClient.this, StringDecoder.decode("", ""),  result);
                    }

                } finally {
                    api.dispose();
                }

            }
        });
        if (SystemInfo.isNetworkAvailable(this)) {
            try {
                checking = false;
                api.execute();

            } catch (Exception e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        } else {
            SystemInfo.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    public final void runStartupTasks() {
        if (!busy) {
            busy = true;
            try {
                startImport();
                scheduleMessageUpdate();
                scheduleAutoDisconnect();

            } catch (Exception ex) {
                StringDecoder.decode("", "");
                ex.getMessage();
            } finally {
                busy = false;
                delayedStopPending = false;
            }
        }
    }

    @Override
    public void updateTrafficStats(long inSpeed, long outSpeed, long inTraffic, long outTraffic) {

        this.downloadRate  = inTraffic;
        this.outSpeedValue = outTraffic;

        String inSpeedText  = AppPreferences.formatSize(inTraffic,true);
        String outSpeedText = AppPreferences.formatSize(outTraffic,true);

        downloadCountText.setText(AppPreferences.formatSize(inSpeed,false));
        durationText.setText(AppPreferences.formatSize(outSpeed,false));
        connectionTimeText.setText(inSpeedText);
        connectionStatusText.setText(outSpeedText);

        downloadTotalText.setText(this.downloadRate + StringDecoder.decode("", ""));
        latencyLabel.setText(this.outSpeedValue + StringDecoder.decode("", ""));

        ((TextView) findViewById(ViewIds.traffic_status_text)).setText(
                inSpeedText.equals(StringDecoder.decode("", "")) && outSpeedText.equals(StringDecoder.decode("", ""))
                        ? StringDecoder.decode("", "") : StringDecoder.decode("", "")
        );
    }

    public final void scheduleDelayedChecks() {

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleFirstStatusCheck(handler);
            }
        }, 10000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleStatusCheck(handler);
            }
        }, 37000);

    }

    public final void onStateChanged(int state) {

        if(state == 1 ){

            if(autoConnect && getConfig().isDefaultPassword())
                startImport();
        }else if(state == 2){

            if(!connecting)
            scheduleMessageUpdate();

        }

    }

    public final void checkRequiredVersion() {
        try {
            String rVerStr = getPref().getString(PREF_REQUIRED_VERSION, StringDecoder.decode("", ""));
            int rVer = Integer.parseInt(rVerStr.isEmpty() ? StringDecoder.decode("", "") : rVerStr);

            if (511 < rVer) {
                showInfoDialog(getPref().getString(PREF_UPDATE_TITLE, StringDecoder.decode("", "")),
                        getPref().getString(PREF_UPDATE_MESSAGE, ""));
            }

        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
