package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppPreferences;
import unnamed.ColorIds;
import unnamed.HttpFetcher;
import unnamed.Logger;
import unnamed.Messages;
import unnamed.ProxyHttpClient;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.ThemeHelper;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener,StringConstants,Logger.FeatureAction, View.OnClickListener {

	public boolean isRunning = false;
	public final Handler handler = new Handler();
	public final Runnable statusUpdater = new Runnable() {

		@SuppressLint("SetTextI18n")
		@Override
		public void run() {
			if (Logger.isActive()) {
				updateStatsIfActive();
				connectionStateText.setText(getUpDateBytes().isAvailable() ? getUpDateBytes().format(getUpDateBytes().getValue()) : StringDecoder.decode("", ""));
				if (autoConnect) {
					try {
						String pingNum = getConfig().getPing();
						TextView latencyText = (TextView) findViewById(ViewIds.pingNumber);
						latencyText.setText(pingNum + StringDecoder.decode("", ""));
						int integer = Integer.parseInt(pingNum);
						if (integer >= 2500) {
							latencyText.setTextColor(getResources().getColor(ColorIds.color6));
						} else if (integer >= 1500) {
							latencyText.setTextColor(getResources().getColor(ColorIds.color5));
						} else {
							latencyText.setTextColor(getResources().getColor(ColorIds.color3));
						}
					} catch (NumberFormatException exception) {
						exception.printStackTrace();
					}

				}
			}

			updateTrafficStats();

			restartAfterDelay();
		}
	};

	public ImageView logoImage;
	public RelativeLayout dialogLayout;
	public TextView serverNameText;
	public TextView countryNameText;
	public TextView latencyLabel;
	public TextView durationText;
	public TextView connectionTimeText;
	public ImageView arrowIcon;
	public androidx.appcompat.app.a alertDialog;
	public CheckBox rememberCheck;
	public boolean busy = false;
	public EditText hostInput;
	public EditText portInput;
	public Switch autoSwitch;
	public Spinner modeSpinner;
	public int networkPosition = 0;
	public static boolean autoConnect = false;
	public int menuState = 0;
	public LinearLayout configPanel;
	public ImageView arrowIcon2;
	public CircleProgressBar progressBar;
	public static boolean connected;
	public static boolean isConnecting = false;
	public RadioGroup modeGroup;
	public TextView ipLabel;
	public Spinner cipherSpinner;
	public int serverPosition = 0;
	public static long connectStartTime = 0;
	public RotateLoading loadingView;
	public AppPreferences config;
	public static long lastConnectTime = 0;
	public ThemeHelper dataHelper;
	public TextView connectionStateText;
	public Handler uiHandler;
	public Runnable pendingRunnable;
	public Animation spinAnimation;
	public Button connectButton;
	public LinearOutView outView;
	public LinearInView inView;
	public DrawerLayout drawerLayout;
	public LinearLayout contentLayout;
	public NavigationView navigationView;
	public final Handler uiHandler2 = new Handler(Looper.getMainLooper());
	public int accentColor;
	public ProxyHttpClient importer;
	public TextView dateText;
	public TextView downloadCountText;
	public boolean delayedStopPending = false;
	public ImageView menuIcon;
	public RecyclerView recyclerView;
	public TextView downloadTotalText;
	public float downloadRate = 0f;
	public float uploadRate = 0f;
	public boolean checking = false;
	public boolean connecting = false;
	public boolean animating = false;
	public TextView connectionStatusText;
	public TextView downloadTextView;
	public TextView uploadTextView;
	public BottomSheetBehavior bottomSheetBehavior;
	public BottomSheetBehavior secondSheetBehavior;
	public String statusMessage = StringDecoder.decode("", "");

	public static void dismissDialogView(androidx.appcompat.app.a dialog, View v) {
		dialog.dismiss();
	}

	public HttpFetcher profileImporter;

	// Probes the endpoint through an HTTP proxy and shows the outcome in the two views.
	public static void checkServerStatus(TextView statusText, TextView statusCode) {
		URL url;
		String str3;
		String str4;
		try {
			url = new URL(StringDecoder.decode("", ""));
			str3 = StringDecoder.decode("", "");
			str4 = StringDecoder.decode("", "");
		} catch (MalformedURLException e) {
			return;
		}
		try {
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection(new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
			connection.setRequestMethod(StringDecoder.decode("", ""));
			connection.connect();
			connection.getContentLength();
			int j = 3000;
			connection.setConnectTimeout(j);
			InputStream inputStream = connection.getInputStream();

			int sum = 0;
			byte[] bArr = new byte[1024 * 4];
			while (true) {
				int length = inputStream.read(bArr);
				if (length == -1) {
					break;
				}
				sum = sum + length;
			}
			inputStream.markSupported();

			if (sum == 333) {
				statusText.setText(str3);
				statusCode.setText(StringDecoder.decode("", ""));
				statusCode.setEnabled(true);
			} else if (connection.getResponseCode() == 200) {
				statusText.setText(str3);
				statusCode.setText(StringDecoder.decode("", ""));
				statusCode.setEnabled(true);
				return;
			} else {

				inputStream.close();

				statusText.setText(str4);
				statusCode.setText(StringDecoder.decode("", ""));
				statusCode.setEnabled(true);
			}
		} catch (IOException e) {
			statusCode.setText(StringDecoder.decode("", ""));
			statusCode.setEnabled(true);
			statusText.setText(str4);
		}
	}

	public static void retryServerCheck(TextView statusText, TextView statusCode, View view) {
		statusText.setText(StringDecoder.decode("", ""));
		statusCode.setEnabled(false);
		statusCode.setText(StringDecoder.decode("", ""));
		new Handler().postDelayed(() -> checkServerStatus(statusText, statusCode), 1000);
	}

	public static void dismissDialogClick(androidx.appcompat.app.a dialog, View v) {
		dialog.dismiss();
	}

	private void disconnectVpn() {
		v2rayRegisterUnregisterReceiver(false);
		registerCallbacks();
		doUnbindService();
	}

	public static String formatDate(String input) {

		try {
			final SimpleDateFormat originalFormat = new SimpleDateFormat(StringDecoder.decode("",""));
			final Date parsedDate = originalFormat.parse(input);
			final SimpleDateFormat newFormat = new SimpleDateFormat(StringDecoder.decode("",""));
			return newFormat.format(parsedDate);
		} catch (ParseException e) {
			return StringDecoder.decode("","");
		}
	}

	// Builds a device identifier by hashing a mix of build properties.
	public static String getDeviceId() {

		String deviceInfo = Build.SERIAL +
				(Build.BOARD.length() % 5) +
				(Build.BRAND.length() % 5) +
				(Build.DEVICE.length() % 5 ) +
				(Build.MANUFACTURER.length() % 5 ) +
				(Build.MODEL.length() % 5) +
				(Build.PRODUCT.length() % 5) +
				Build.HARDWARE;

		String hashedValue = digestHex(deviceInfo);
		assert hashedValue != null;
		return hashedValue.toUpperCase(Locale.getDefault());
	}

	public static TextView getDownloadCountText(OpenVPNClient client) {
		return client.downloadCountText;
	}

	public static boolean checkNativeSupport() {
		return si();
	}

	public static TextView getDownloadTextView(OpenVPNClient client) {
		return client.downloadTextView;
	}

	public static androidx.appcompat.app.a getAlertDialog(OpenVPNClient client) {
		return client.alertDialog;
	}

	public static HttpFetcher getProfileImporter(OpenVPNClient client) {
		return client.profileImporter;
	}

	public static ProxyHttpClient getImporter(OpenVPNClient client) {
		return client.importer;
	}

	public static RelativeLayout getDialogLayout(OpenVPNClient client) {
		return client.dialogLayout;
	}

	public static String getStatusMessage(OpenVPNClient client) {
		return client.statusMessage;
	}

	public static TextView getConnectionStateText(OpenVPNClient client) {
		return client.connectionStateText;
	}

	public static AppPreferences getAppPreferences(OpenVPNClient client) {
		return client.config;
	}

	public static ImageView getMenuIcon(OpenVPNClient client) {
		return client.menuIcon;
	}

	public static TextView getUploadTextView(OpenVPNClient client) {
		return client.uploadTextView;
	}

	public static ImageView getArrowIcon(OpenVPNClient client) {
		return client.arrowIcon;
	}

	public static EditText getPortInput(OpenVPNClient client) {
		return client.portInput;
	}

	public static EditText getHostInput(OpenVPNClient client) {
		return client.hostInput;
	}

	public static void setStatusMessage(OpenVPNClient client, String statusMessage) {
		client.statusMessage = statusMessage;
	}

	public static void setConnecting(OpenVPNClient client, boolean connecting) {
		client.connecting = connecting;
	}

	public static void setAnimating(OpenVPNClient client, boolean animating) {
		client.animating = animating;
	}

	public static void callRefreshUi(OpenVPNClient client) {
		client.refreshUi();
	}

	public static void callReloadLists(OpenVPNClient client) {
		client.reloadLists();
	}

	public static void callUpdateStatsIfActive(OpenVPNClient client) {
		client.updateStatsIfActive();
	}

	static {
		System.loadLibrary(StringDecoder.decode("", ""));
	}

	public static String digestHex(String inputString) {
		try {

			byte[] bArr = inputString.getBytes();
			String algorithm = StringDecoder.decode("", "");
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(bArr);
			byte[] digest = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				StringBuilder sb2 = new StringBuilder(Integer.toHexString(b & 255));

				while (sb2.length() < 2) {
					sb2.insert(0, StringDecoder.decode("",""));
				}

				sb.append(sb2);
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}

	}

	public static String callLookupValue(OpenVPNClient client, String value) {
		return client.lookupValue(value);
	}

	public static void callImportServerConfigs(OpenVPNClient client, String configs) {
		client.importServerConfigs(configs);
	}

	public static void callHideProgrss(OpenVPNClient client) {
		client.hideProgrss();
	}

	public static void callShowServerDialog(OpenVPNClient client, int first, String title, String message, int second) {
		client.showServerDialog(first, title, message, second);
	}

	public static void callUpdateConnectButton(OpenVPNClient client, boolean enabled) {
		client.updateConnectButton(enabled);
	}

	public static void callShowConnected(OpenVPNClient client) {
		client.showConnected();
	}

	public static void callShowDisconnected(OpenVPNClient client) {
		client.showDisconnected();
	}

	public static void callRestartAfterDelay(OpenVPNClient client) {
		client.restartAfterDelay();
	}

	public static void callShowMessage(OpenVPNClient client, String title, String message) {
		client.showMessage(title, message);
	}

	public static void callShowNotice(OpenVPNClient client, String title, String message) {
		client.showNotice(title, message);
	}

	public static boolean isAutoConnect() {
		return autoConnect;
	}

	public final boolean loadDefaultConfig() {
		if(getPref().getBoolean(StringDecoder.decode("",""), true)) {
			extractZipConfig();
			init_default_preferences(dataHelper,getDEditor());
			try {
				String fileA123 = FileUtils.readConfigText(this,StringDecoder.decode("",""));
				JSONObject fileA123Obj = new JSONObject(fileA123);
				JSONArray concatenatedArray = new JSONArray();
				if (fileA123Obj.getJSONArray(StringDecoder.decode("","")).length() != 0) {
					for (int i = 0; i < fileA123Obj
							.getJSONArray(StringDecoder.decode("","")).length(); i++) {
						concatenatedArray.put(fileA123Obj
								.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
					}
				}

				if (fileA123Obj.getJSONArray(StringDecoder.decode("","")).length() != 0) {
					for (int i = 0; i < fileA123Obj
							.getJSONArray(StringDecoder.decode("","")).length(); i++) {

						concatenatedArray.put(fileA123Obj
								.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
					}
				}

				if (concatenatedArray.length() == 0) {
					this.getNetworkData().save(StringDecoder.decode("",""));
				} else {
					if (concatenatedArray.length() != 0) {
						this.getNetworkData().save(concatenatedArray.toString());
					}
				}

				this.getServerData()
						.save(fileA123Obj.getJSONArray(StringDecoder.decode("","")).toString());

				loadServerArrayDragaPosition();
				loadNetworkArrayDragaPosition();
				this.getEditor().putString(fileTextE1,
						fileA123Obj.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextF1,
						fileA123Obj.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextG1,
						fileA123Obj.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextH1,
						fileA123Obj.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextJ1,
						fileA123Obj.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextI1,
						fileA123Obj.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextK1,
						fileA123Obj.getString(StringDecoder.decode("",""))).apply();

				this.getEditor().putString(fileTextUpperL0,
						FileUtils.encryptText(fileA123Obj.getString(StringDecoder.decode("",""))))
						.apply();

				this.getEditor().putString(fileTextUpperZ0,
						fileA123Obj.has(StringDecoder.decode("","")) ?

								(FileUtils.encryptText(
										fileA123Obj.getString(StringDecoder.decode("",""))))

								: "").apply();

				if (fileA123Obj.has(StringDecoder.decode("",""))) {
					importServerConfigs(
							fileA123Obj.getJSONArray(StringDecoder.decode("","")).toString());
				}


				this.getEditor().putBoolean(StringDecoder.decode("",""), true).apply();
				this.getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
				reLoad_Configs();
				scheduleDelayedChecks();


				Messages.show(StringDecoder.decode("",""),
						StringDecoder.decode("",""));

				this.getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
				return true;
			} catch (Exception e) {
				Messages.show(StringDecoder.decode("",""),
						e.getMessage());
				return false;
			}
		}
		return false;
	}

	public final void onDismissClicked(View v) {
		alertDialog.dismiss();
	}

}
