package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;
import app.pridevex.vpncore.privatesocialv2ray.service.OpenVPNService;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.CipherUtil;
import unnamed.HttpFetcher;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.NoticeTypes;
import unnamed.StateWatcher;
import unnamed.StringConstants;
import unnamed.StringDecryptor;
import unnamed.Strings;
import unnamed.SystemInfo;
import unnamed.TrafficMonitor;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener, StringConstants, Logger.FeatureAction, View.OnClickListener {

  public static long connectStartTime;
  public static boolean autoConnect;
  public static long lastConnectTime;

  public Handler uiHandler;

  public androidx.appcompat.app.a alertDialog;

  public BottomSheetBehavior bottomSheetBehavior;


  public LogAdapter config;

  public int witch = 0;
  public CircleProgressBar progressBar;
  public TextView connectionStatusText;
  public final Handler uiHandler2 = new Handler(Looper.getMainLooper());
  public boolean delayedStopPending = false;
  public BottomSheetBehavior progressSheet;
  public HttpFetcher profileImporter;
  public TextView latencyLabel, connectionTimeText, downloadTotalText, uploadTotalText, ipLabel;
  public ImageView logoImage, menuIcon;
  public RotateLoading loadingView;
  public final Handler handler = new Handler();
  public boolean checking = false, connecting = false;
  public LinearOutView outView;
  public Runnable pendingRunnable;

  public void scheduleDelayedStop() {
    if (delayedStopPending) return;
    delayedStopPending = true;
    if (pendingRunnable != null) uiHandler2.removeCallbacks(pendingRunnable);

    pendingRunnable = new Runnable() {
      @Override
      public void run() {
        runStartupTasks();
      }
    };

    uiHandler2.postDelayed(pendingRunnable, 16000);
  }

  public final void importServerProfile() {

    if (!SystemInfo.isNetworkAvailable(OpenVPNClient.this)) {
      return;
    }
    connecting = true;
    String configUrl = getPref().getString(StringConstants.SUBSCRIPTION_URL, "");
    profileImporter = new HttpFetcher(configUrl, getConfig().getTunnelType(), autoConnect, new HttpFetcher.Listener() {
      @Override
      public void onSuccess(String result) {
        try {
          setConnecting(OpenVPNClient.this, false);
        } finally {
          getServerAdapter(OpenVPNClient.this).cancel();

        }
      }

      @Override
      public void onError(String error) {
        try {
          setConnecting(OpenVPNClient.this, false);

          String response = FileUtils.decryptPayload(error);
          JSONArray serverArray = new JSONArray(), networkArray = new JSONArray();
          JSONObject configJson = new JSONObject(response);


          if (getConfig().isNewProfile(configJson.getString(StringDecryptor.decrypt("", "")), getPref().getString(StringConstants.PROFILE_ID, StringDecryptor.decrypt("", "")))) {

            if (addOrEditedServers().length() != 0) {
              for (int i = 0; i < addOrEditedServers().length(); i++) {
                serverArray.put(addOrEditedServers().getJSONObject(i));
              }
            }

            if (configJson.getJSONArray(StringDecryptor.decrypt("", "")).length() != 0) {
              for (int i = 0; i < configJson.getJSONArray(StringDecryptor.decrypt("", "")).length(); i++) {
                serverArray.put(configJson.getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(i));
              }
            }

            if (addOrEditedNetwork().length() != 0) {
              for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                networkArray.put(addOrEditedNetwork().getJSONObject(i));
              }
            }

            if (configJson.getJSONArray(StringDecryptor.decrypt("", "")).length() != 0) {
              for (int i = 0; i < configJson.getJSONArray(StringDecryptor.decrypt("", "")).length(); i++) {
                networkArray.put(configJson.getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(i));
              }
            }

            if (configJson.getJSONArray(StringDecryptor.decrypt("", "")).length() != 0) {
              for (int i = 0; i < configJson.getJSONArray(StringDecryptor.decrypt("", "")).length(); i++) {
                networkArray.put(configJson.getJSONArray(StringDecryptor.decrypt("", "")).getJSONObject(i));
              }
            }

            getServerData().put(StringDecryptor.decrypt("", ""), serverArray.toString());
            getNetworkData().put(StringDecryptor.decrypt("", ""), networkArray.toString());

            loadServerArrayDragaPosition();
            loadNetworkArrayDragaPosition();

            if (getPref().getBoolean(StringDecryptor.decrypt("", ""), false) && getPref().getBoolean(StringDecryptor.decrypt("", ""), false)) {
              getEditor().putBoolean(StringDecryptor.decrypt("", ""), true).apply();
            } else {
              getEditor().putBoolean(StringDecryptor.decrypt("", ""), false).apply();

              getEditor().putInt(StringConstants.DRAG_OPENVPN_SERVER_POSITION, getPref().getInt(StringConstants.DRAG_OPENVPN_SERVER_POSITION, 0)).apply();

              getEditor().putInt(StringConstants.DRAG_OPENVPN_NETWORK_POSITION, getPref().getInt(StringConstants.DRAG_OPENVPN_NETWORK_POSITION, 0)).apply();
            }


            getEditor().putString(StringConstants.PROFILE_ID, configJson.getString(StringDecryptor.decrypt("", ""))).apply();
            getEditor().putString(StringConstants.SERVER_USERNAME, configJson.getString(StringDecryptor.decrypt("", ""))).apply();
            getEditor().putString(StringConstants.SERVER_PASSWORD, configJson.getString(StringDecryptor.decrypt("", ""))).apply();
            getEditor().putString(StringConstants.DNS_PRIMARY, configJson.getString(StringDecryptor.decrypt("", ""))).apply();
            getEditor().putString(StringConstants.DNS_SECONDARY, configJson.getString(StringDecryptor.decrypt("", ""))).apply();
            getEditor().putString(StringConstants.PROXY_IP, configJson.getString(StringDecryptor.decrypt("", ""))).apply();
            getEditor().putString(StringConstants.PROXY_PORT, configJson.getString(StringDecryptor.decrypt("", ""))).apply();
            getEditor().putString(StringConstants.PROFILE_ID_ENCRYPTED, FileUtils.encryptText(configJson.getString(StringDecryptor.decrypt("", ""))))
              .apply();

            getEditor().putString(StringConstants.REMOTE_TOKEN_aES,
              configJson.has(StringDecryptor.decrypt("", "")) ? CipherUtil.encrypt(FileUtils.encryptText(configJson.getString(StringDecryptor.decrypt("", ""))), FileUtils.fromAlphabetHex(CipherUtil.KEY)) : ""
            ).apply();

            getEditor().putString(StringConstants.REMOTE_TOKEN,
              configJson.has(StringDecryptor.decrypt("", "")) ? FileUtils.encryptText(configJson.getString(StringDecryptor.decrypt("", ""))) : ""
            ).apply();

            if (configJson.has(StringDecryptor.decrypt("", ""))) {
              importJsonArray(OpenVPNClient.this, configJson.getJSONArray(StringDecryptor.decrypt("", "")).toString());
            }
            getEditor().putBoolean(StringDecryptor.decrypt("", ""), false).apply();
            applyImportedProfile(OpenVPNClient.this);
            reLoad_Configs();
            refreshServerList(OpenVPNClient.this);
            refreshNetworkList(OpenVPNClient.this);
            getServerNameText(OpenVPNClient.this).setText(String.format(StringDecryptor.decrypt("", ""), configJson.getString(StringDecryptor.decrypt("", ""))));
            getTitleText(OpenVPNClient.this).setText(StringConstants.TITLE_LABELS[getPref().getInt(StringDecryptor.decrypt("", ""), 0)]);
            showImportNotice(OpenVPNClient.this, NoticeTypes.DEFAULT, StringDecryptor.decrypt("", ""), configJson.getString(StringDecryptor.decrypt("", "")), 3);
            invokeHideProgress(OpenVPNClient.this);
            submitReloadProfileIntent(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));

          }
        } catch (Exception e) {
          setConnecting(OpenVPNClient.this, false);
        } finally {
          getServerAdapter(OpenVPNClient.this).cancel();

        }
      }
    });

    profileImporter.launchFetch();
  }

  public void updateTrafficStats() {
    try {

      if (Logger.isConnected() && !autoConnect) {
        if (getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""))) {
          OpenVPNService.ConnectionStats connection_stats = get_connection_stats();
          Logger.updateByteCount(connection_stats.bytesIn, connection_stats.bytesOut);
        } else {
          connectStartTime = connectStartTime + getUpDateBytes().getReceivedDelta();
          lastConnectTime = lastConnectTime + getUpDateBytes().getSentDelta();
          Logger.updateByteCount(connectStartTime, lastConnectTime);
        }
      }
      if (Logger.isConnected() && autoConnect) {
        if (getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""))) {
          OpenVPNService.ConnectionStats connection_stats = get_connection_stats();
          Logger.updateByteCount(connection_stats.bytesIn, connection_stats.bytesOut);
        } else if (getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""))
          || getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""))) {

          connectStartTime = connectStartTime + getUpDateBytes().getReceivedDelta();
          lastConnectTime = lastConnectTime + getUpDateBytes().getSentDelta();
          Logger.updateByteCount(connectStartTime, lastConnectTime);
        } else {
          Logger.updateByteCount(getUpDateBytes().getTotalReceived(), getUpDateBytes().getTotalSent());
        }

      }
    } catch (Exception e) {
    }

  }

  public final void dismissDialog(View v) {
    alertDialog.dismiss();
  }

  public final void cancelPendingRefresh() {
    handler.removeCallbacks(statusUpdater);

  }

  public final void resetConnectionState() {
    getEditor().putInt(StringDecryptor.decrypt("", ""), 0).apply();

    lastConnectTime = 0;
    connectStartTime = 0;
    resetSpeedCounters();

    if (Logger.isConnected()) {
      disconnectVpn2();
      cancelPendingRefresh();
    } else {
      if (getConfig().shouldClearLogs()) {
        config.clear();
      }
      if (canStartConnection()) {
        if (!getPref().getString(StringDecryptor.decrypt("", ""), "").isEmpty()) {
          getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""));
        }
        startVpnConnection();

      }
    }
  }

  public final boolean canStartConnection() {
    if (!SystemInfo.isPackageValid()) {
      submitDisconnectIntent();
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), new String(new byte[]{}) + " " + resString(Strings.str_check_logs));
      addlogInfo(StringDecryptor.decrypt("", "") + new String(new byte[]{}) + " " + resString(Strings.str_check_logs));
      return false;
    }

    if (!reLoad_Configs()) {
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
      return false;
    }

    if (!SystemInfo.isNetworkAvailable(this)) {
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));

      return false;
    }

    if (SystemInfo.isVpnActive(this)) {
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));

      progressBar.setProgressWithAnimation(0);
      submitDisconnectIntent();
      return false;
    }
    findViewById(ViewIds.connection_panel).setVisibility(getDefaultPosition());

    if (getPref().getBoolean(StringConstants.PROFILE_LOADED, false)) {
      addlogInfo(StringDecryptor.decrypt("", ""));

      showLoadingDialog();
      return false;
    }
    if (getPref().getString(StringDecryptor.decrypt("", ""), "").length() < 2 || getPref().getString(StringDecryptor.decrypt("", ""), "").length() < 2) {

      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
      return false;
    }


    return true;
  }

  // Reveals the text one character at a time on the UI thread
  public final void typeText(final String msg, final TextView output) {
    for (witch = 0; witch < msg.length(); witch++) {
      uiHandler.post(() -> typeTextStep(output, msg));
      try {
        Thread.sleep(30);
      } catch (InterruptedException ignored) {
      }
    }

  }

  public final void startVpnService() {
    TunnelUtils.restartRotateAndRandom();
    restartAfterDelay();

    TrafficMonitor.getInstance().getStats().reset();
    initBackgroundTask();
    if (getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""))) {
      loadV2rayConfig();
    }
    startService(new Intent(this, PrideVexService.class).setAction(StringDecryptor.decrypt("", "")));
  }

  public final void typeTextStep(final TextView output, final String msg) {
    try {
      output.setText(msg.substring(0, witch + 1));
    } catch (Exception e) {
    }
  }

  public final void initBackgroundTask() {
    prepareConnection();
    if (!StateWatcher.running) {
      new StateWatcher(new StateWatcher.StateListener() {
        @Override
        public void onUiStateChanged(int state) {
          onStateChanged(state);
        }
      }).start();

    }

  }

  public final void scheduleMessageUpdate() {
    final Handler mainHandler = new Handler();
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        postStatusCheck(mainHandler);
      }
    }, 3000);


  }

  public final void scheduleStatusReset() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshConnection();
      }
    }, 20000);

  }

}
