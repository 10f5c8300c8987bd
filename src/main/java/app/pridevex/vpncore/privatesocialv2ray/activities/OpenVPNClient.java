/*
 * Runs the main screen of a VPN client that drives OpenVPN and other tunnel types, and keeps the
 * screen in step with the connection. onCreate binds the views, restores saved choices and starts
 * timed background checks. statusUpdater then refreshes speeds, ping and byte counts once a
 * second, while Logger and StateWatcher callbacks feed updateStatus and onStateChanged to recolour
 * the screen and start follow-up work. Server and network lists come from a bundled config, from
 * remote fetches (HttpFetcher, ProxyHttpClient) or from a picked file. Each import path puts
 * locally added entries ahead of the fetched ones, saves them and then refreshes the server and
 * network cards. Many flags and the reused alertDialog field are shared between UI callbacks,
 * handlers and worker threads.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import static android.util.TypedValue.COMPLEX_UNIT_DIP;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.R;
import app.pridevex.vpncore.privatesocialv2ray.adapter.ConfigSpinnerAdapter;
import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.TunnelUtils;
import app.pridevex.vpncore.privatesocialv2ray.service.OpenVPNService;
import app.pridevex.vpncore.privatesocialv2ray.service.PrideVexService;
import app.pridevex.vpncore.privatesocialv2ray.utils.CheckAppRemote;
import app.pridevex.vpncore.privatesocialv2ray.utils.FileUtils;
import app.pridevex.vpncore.privatesocialv2ray.utils.dnsUtil.dnsActivity;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import app.pridevex.vpncore.privatesocialv2ray.view.RotateLoading;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.v2ray.ang.util.PrideVexAppManager;
import com.v2ray.ang.util.SpeedtestUtil;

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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import net.openvpn.openvpn.OpenVPNPrefs;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;

import unnamed.AppPreferences;
import unnamed.ChannelFactory;
import unnamed.CipherUtil;
import unnamed.ColorIds;
import unnamed.ConnectionMode;
import unnamed.DrawableIds;
import unnamed.PrefsHolder;
import unnamed.HttpFetcher;
import unnamed.HttpPoster;
import unnamed.LayoutIds;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.Messages;
import unnamed.NoticeTypes;
import unnamed.OreoHelper;
import unnamed.PermissionUtil;
import androidx.appcompat.widget.PopupMenu;
import unnamed.ProxyHttpClient;
import unnamed.RootDetector;
import unnamed.StateWatcher;
import unnamed.StringConstants;
import unnamed.StringDecoder;
import unnamed.StringDecryptor;
import unnamed.StringIds;
import unnamed.StringSpinnerAdapter;
import unnamed.Strings;
import unnamed.StyleIds;
import unnamed.SystemInfo;
import unnamed.TextPrefs;
import unnamed.TrafficMonitor;
import unnamed.ViewIds;

/**
 * The activity is itself the listener for drawer selections, colour-chooser results, Logger state
 * and byte-count reports, and taps on the connect button and the two cards, so all of these flows
 * end in methods of this class.
 */
@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.ConnectionStateListener,StringConstants,Logger.ByteCountListener, View.OnClickListener {

	/**
	 * Flipped by togglePasswordVisibility: true shows the stored password in plain text in
	 * passwordInput; false shows a fixed mask text, or empty text when nothing is stored.
	 */
	public boolean passwordVisible = false;
	/**
	 * Runs statusUpdater. Only restartAfterDelay posts it and only cancelPendingRefresh removes
	 * it, so at most one refresh is pending at any time.
	 */
	public final Handler handler = new Handler();
	/**
	 * Once-a-second refresh loop. While Logger reports activity it redraws the speed graphs, the
	 * state text and, when connected, the ping label. Each tick then pushes byte counts to Logger
	 * and re-posts itself through restartAfterDelay, so it keeps running until
	 * cancelPendingRefresh removes it.
	 */
	public final Runnable statusUpdater = new Runnable() {

		@SuppressLint("SetTextI18n")
		@Override
		public void run() {
			if (Logger.isActive()) {
				updateStatsIfActive();
				// The big state text is filled from the bytes source only when that source says a
				// value is available; otherwise a fixed text is shown.
				connectionStateText.setText(getUpDateBytes().isAvailable() ? getUpDateBytes().format(getUpDateBytes().getValue()) : StringDecoder.decode("", ""));
				if (vpnConnected) {
					try {
						String pingNum = getConfig().getPing();
						TextView latencyText = findViewById(ViewIds.pingNumber);
						latencyText.setText(pingNum + StringDecoder.decode("", ""));
						// The ping arrives as a string. Text that is not a number, such as an
						// empty string, throws here and is caught below, so the label keeps the
						// new text but its old colour.
						int integer = Integer.parseInt(pingNum);
						// Colour bands: 2500 or more uses the high colour, 1500 to 2499 the medium
						// one, anything lower the low one. For example, 1800 is medium and 900 is
						// low.
						if (integer >= 2500) {
							latencyText.setTextColor(getResources().getColor(ColorIds.latencyHigh));
						} else if (integer >= 1500) {
							latencyText.setTextColor(getResources().getColor(ColorIds.latencyMedium));
						} else {
							latencyText.setTextColor(getResources().getColor(ColorIds.latencyLow));
						}
					} catch (NumberFormatException exception) {
						exception.printStackTrace();
					}

				}
			}

			// Byte counts go to Logger on every tick, even when Logger did not report activity
			// above; updateTrafficStats does its own checks.
			updateTrafficStats();

			// Re-posting at the end is what keeps the loop alive; without it the screen would
			// refresh once and then freeze.
			restartAfterDelay();
		}
	};

	public ImageView logoImage;
	public RelativeLayout mainContent;
	public TextView serverNameText;
	public TextView latencyLabel;
	public TextView durationText;
	public TextView connectionTimeText;
	public ImageView arrowIcon;
	public AlertDialog alertDialog;
	public CheckBox rememberCheck;
	/**
	 * Re-entry guard for runStartupTasks. It is set while that method runs and cleared in its
	 * finally block and by cancelStartupTasks.
	 */
	public boolean busy = false;
	public EditText usernameInput;
	public EditText passwordInput;
	public Switch autoSwitch;
	public Spinner modeSpinner;
	public int networkPosition = 0;
	/**
	 * Static so that static helpers and isVpnConnected can read it. updateStatus sets it to true
	 * only for ConnectionMode.CONNECTED and to false for every other mode.
	 */
	public static boolean vpnConnected = false;
	public int menuState = 0;
	public LinearLayout configPanel;
	public ImageView overflowIcon;
	public CircleProgressBar progressBar;
	/**
	 * Set to true by saveConfigFlag after the storage permission check passes.
	 */
	public static boolean connected;
	/**
	 * Set by startVpn after it posts the stored config. While it is true, runNativeCheck skips its
	 * native call.
	 */
	public static boolean isConnecting = false;
	public RadioGroup modeGroup;
	public TextView ipLabel;
	public Spinner cipherSpinner;
	public int typedMessageIndex = 0;
	/**
	 * Holds a running total of received bytes, built by updateTrafficStats from per-tick deltas
	 * and reported to Logger. toggleConnection and disconnectVpn reset it to 0.
	 */
	public static long connectStartTime = 0;
	public RotateLoading loadingView;
	public LogAdapter logListAdapter;
	/**
	 * Running total of sent bytes, the counterpart of connectStartTime, built and reset in the
	 * same places.
	 */
	public static long lastConnectTime = 0;
	public TextPrefs dataHelper;
	public TextView connectionStateText;
	public Handler uiHandler;
	/**
	 * The pending runStartupTasks job posted by scheduleStartupTasks. It is kept so that it can be
	 * removed before a new one is posted, or by cancelStartupTasks.
	 */
	public Runnable startupTasksRunnable;
	public Animation spinAnimation;
	public Button connectButton;
	public LinearOutView outView;
	public LinearInView inView;
	public DrawerLayout drawerLayout;
	public LinearLayout contentLayout;
	public NavigationView navigationView;
	/**
	 * Bound to the main looper, so startup tasks run on the UI thread whichever thread schedules
	 * them.
	 */
	public final Handler startupTaskHandler = new Handler(Looper.getMainLooper());
	public int accentColor;
	/**
	 * The ProxyHttpClient currently in use by startImport; every one of its callbacks closes it in
	 * a finally block.
	 */
	public ProxyHttpClient importer;
	public TextView dateText;
	public TextView downloadCountText;
	/**
	 * True from scheduleStartupTasks until runStartupTasks finishes or cancelStartupTasks runs.
	 * While it is set, further scheduling requests are dropped instead of stacking delayed runs.
	 */
	public boolean startupTasksPending = false;
	public ImageView menuIcon;
	public RecyclerView recyclerView;
	public TextView downloadTotalText;
	/**
	 * Latest incoming speed from onTrafficUpdate, drawn into inView by updateStatsIfActive on the
	 * next tick.
	 */
	public float downloadRate = 0f;
	public float uploadRate = 0f;
	/**
	 * True while a checkForUpdates request is in flight. The scheduled check helpers test it and
	 * skip starting a second request.
	 */
	public boolean checking = false;
	/**
	 * True while a profile fetch is running. importWhenIdle and its variants skip a new fetch, and
	 * onStateChanged(2) skips scheduling one, until the fetch listener clears it.
	 */
	public boolean importing = false;
	public boolean animating = false;
	public TextView connectionStatusText;
	public TextView downloadTextView;
	public TextView uploadTextView;
	public BottomSheetBehavior bottomSheetBehavior;
	public BottomSheetBehavior secondSheetBehavior;
	/**
	 * Expiry text built by startImport's onRedirect, saved to preferences and shown in dateText.
	 */
	public String statusMessage = StringDecoder.decode("", "");
	/**
	 * Latest outgoing speed from onTrafficUpdate, drawn into outView by updateStatsIfActive.
	 */
	public float outSpeedValue = 0f;
	public BottomSheetBehavior bottomSheet, progressSheet;
	public int typeTextIndex = 0;
	public TextView uploadTotalText;
	public TextView portText;
	/**
	 * When true, updateStatsIfActive leaves the speed graphs untouched; none of the code here sets
	 * it.
	 */
	public boolean chartsFrozen = false;
	public String defaultProfile = StringDecoder.decode("", "");
	public int typedCharCount = 0;
	public TextView statusText;
	public TextView headerText;
	public LinearInView linearInView;
	public LinearOutView linearOutView;
	public int retryCount = 0;
	public int attemptCount = 0;
	public float currentProgress = 0.0F;
	public AlertDialog dialog;
	public EditText inputField;
	public EditText secondaryInputField;
	public Spinner configSpinner;
	public TextView modeLabel;
	public LogAdapter logAdapter;
	public ImageView headerIcon;
	public ImageView statusIcon;
	/**
	 * Tracks whether the activity is between onStart and onStop.
	 */
	public boolean isStopped = false;
	public String defaultIpLabel = StringDecoder.decode("", "");

	/**
	 * Takes (dialog, view) so that it can be bound directly as a click lambda; the view argument
	 * is not used.
	 */
	public static void dismissDialogView(AlertDialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * The HttpFetcher currently in use by importServerProfile. Its listener cancels it when the
	 * fetch ends, whether it succeeded or failed.
	 */
	public HttpFetcher profileImporter;

	// Probes the endpoint through an HTTP proxy and shows the outcome in the two views.
	public static void checkServerStatus(TextView messageText, TextView buttonText) {
		URL url;
		String reachableText;
		String unreachableText;
		try {
			// If the URL cannot be built, the method returns without touching the views.
			url = new URL(StringDecoder.decode("", ""));
			reachableText = StringDecoder.decode("", "");
			unreachableText = StringDecoder.decode("", "");
		} catch (MalformedURLException e) {
			return;
		}
		HttpURLConnection connection = null;
		try {
			// The connect timeout is 3 seconds; a timeout or refusal surfaces as an IOException
			// and is handled by the catch below.
			connection = (HttpURLConnection) url
					.openConnection(new Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
			connection.setRequestMethod(StringDecoder.decode("", ""));
			connection.setConnectTimeout(3000);
			connection.connect();
			connection.getContentLength();
			InputStream inputStream = connection.getInputStream();

			// The body is read to the end only to count its bytes; the content itself is
			// discarded.
			int sum = 0;
			byte[] buffer = new byte[1024 * 4];
			while (true) {
				int length = inputStream.read(buffer);
				if (length == -1) {
					break;
				}
				sum = sum + length;
			}
			inputStream.markSupported();

			// A body of exactly 333 bytes counts as reachable without checking the status code.
			// Otherwise a 200 status also counts as reachable, and any other status closes the
			// stream and shows the unreachable text.
			if (sum == 333) {
				// Posting through messageText runs the view updates on that view's UI thread,
				// because this method runs on a worker thread.
				messageText.post(() -> {
					messageText.setText(reachableText);
					buttonText.setText(StringDecoder.decode("", ""));
					buttonText.setEnabled(true);
				});
			} else if (connection.getResponseCode() == 200) {
				messageText.post(() -> {
					messageText.setText(reachableText);
					buttonText.setText(StringDecoder.decode("", ""));
					buttonText.setEnabled(true);
				});
				return;
			} else {

				inputStream.close();

				messageText.post(() -> {
					messageText.setText(unreachableText);
					buttonText.setText(StringDecoder.decode("", ""));
					buttonText.setEnabled(true);
				});
			}
		} catch (IOException e) {
			// Timeouts, refused connections and error statuses that throw all end here. They show
			// the unreachable text and re-enable the button so the user can retry.
			messageText.post(() -> {
				buttonText.setText(StringDecoder.decode("", ""));
				buttonText.setEnabled(true);
				messageText.setText(unreachableText);
			});
		} finally {
			// The connection is released on every path, including the early return after a 200
			// response.
			if (connection != null) connection.disconnect();
		}
	}

	/**
	 * Puts the views into a waiting state and disables the button so that a second check cannot
	 * start. One second later it runs checkServerStatus on a new thread, which re-enables the
	 * button when it reports.
	 */
	public static void retryServerCheck(TextView messageText, TextView buttonText, View view) {
		messageText.setText(StringDecoder.decode("", ""));
		buttonText.setEnabled(false);
		buttonText.setText(StringDecoder.decode("", ""));
		// The check goes over the network, off the main thread; it shows its outcome on the views' thread
		new Handler().postDelayed(() -> new Thread(() -> checkServerStatus(messageText, buttonText)).start(), 1000);
	}

	/**
	 * Same shape as dismissDialogView, for the typing dialog's button; the view argument is not
	 * used.
	 */
	public static void dismissDialogClick(AlertDialog dialog, View v) {
		dialog.dismiss();
	}

	/**
	 * Teardown called from onDestroy. It ends by unbinding the service that onCreate bound with
	 * doBindService.
	 */
	private void releaseResources() {
		v2rayRegisterUnregisterReceiver(false);
		registerCallbacks();
		doUnbindService();
	}

	/**
	 * Re-formats a date string from one pattern to another for the expiry label. Text that does
	 * not match the first pattern returns a fixed fallback instead of throwing.
	 */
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
	public static String getDeviceIdHash() {

		// Only the serial and hardware strings go in whole; each other property adds one digit,
		// its length mod 5. For example, a 7-letter brand adds "2" and a 10-letter model adds "0".
		String deviceInfo = Build.SERIAL +
				(Build.BOARD.length() % 5) +
				(Build.BRAND.length() % 5) +
				(Build.DEVICE.length() % 5 ) +
				(Build.MANUFACTURER.length() % 5 ) +
				(Build.MODEL.length() % 5) +
				(Build.PRODUCT.length() % 5) +
				Build.HARDWARE;

		// digestHex returns null only when the algorithm is unavailable; in that case the call to
		// toUpperCase below throws a NullPointerException.
		String hashedValue = digestHex(deviceInfo);
		assert hashedValue != null;
		// Upper-cases the hex with the device's default locale.
		return hashedValue.toUpperCase(Locale.getDefault());
	}

	/**
	 * Forwards to the native si() declared at the end of the class.
	 */
	public static boolean checkNativeSupport() {
		return si();
	}

	/**
	 * Static accessors like this group let the anonymous ProxyHttpClient callback in startImport
	 * read and write this activity's fields through an explicit instance.
	 */
	public static ProxyHttpClient getImporter(OpenVPNClient client) {
		return client.importer;
	}

	public static String getStatusMessage(OpenVPNClient client) {
		return client.statusMessage;
	}

	public static void setStatusMessage(OpenVPNClient client, String statusMessage) {
		client.statusMessage = statusMessage;
	}

	public static void setAnimating(OpenVPNClient client, boolean animating) {
		client.animating = animating;
	}

	static {
		// Loads the native library when the class is first initialised. If the library is missing,
		// class loading fails before any activity code runs.
		System.loadLibrary(StringDecoder.decode("", ""));
	}

	/**
	 * Hashes the string's bytes in the platform default charset with the named MessageDigest
	 * algorithm and writes each digest byte as two hex digits.
	 */
	public static String digestHex(String inputString) {
		try {

			byte[] bytes = inputString.getBytes();
			String algorithm = StringDecoder.decode("", "");
			MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
			messageDigest.update(bytes);
			byte[] digest = messageDigest.digest();
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 255 turns the signed byte into 0..255; for example -1 becomes 255, written
				// "ff". A byte below 16, such as 10, gives the single digit "a", which the loop
				// pads on the left to two characters.
				StringBuilder hex = new StringBuilder(Integer.toHexString(b & 255));

				while (hex.length() < 2) {
					hex.insert(0, StringDecoder.decode("",""));
				}

				sb.append(hex);
			}

			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Returns null rather than throwing when the device lacks the algorithm;
			// getDeviceIdHash is the caller that depends on this.
			return null;
		}

	}

	/**
	 * Bridges used by the ProxyHttpClient callback to call instance methods of this activity.
	 */
	public static String callFormatDaysLeft(OpenVPNClient client, String value) {
		return client.formatDaysLeft(value);
	}

	public static void callShowMessageDialog(OpenVPNClient client, String title, String message) {
		client.showMessageDialog(title, message);
	}

	public static TextView getDateText(OpenVPNClient client) {
		return client.dateText;
	}

	/**
	 * Called from onResume when Logger reports a live connection; it goes through updateStatus so
	 * that colours and flags change together.
	 */
	public final void showConnectedState() {
		updateStatus(ConnectionMode.CONNECTED, resString(StringIds.connected));
	}

	/**
	 * Called from onResume when Logger reports no connection; it resets the screen through the
	 * same updateStatus path.
	 */
	public final void showDisconnectedState() {
		updateStatus(ConnectionMode.IDLE, resString(StringIds.statusDisconnected));
	}

	/**
	 * Expands the bottom sheet that holds the log list; the sheet callback in initViews then
	 * refreshes the list and rotates the logo.
	 */
	public final void openLogs() {
		bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	public static boolean isVpnConnected() {
		return vpnConnected;
	}

	/**
	 * Installs the bundled configuration while a preference flag (default true) allows it. It
	 * extracts the archive, seeds default preferences, stores servers, networks and several string
	 * settings, and shows a message. It returns true only on full success. Any exception, such as
	 * a missing JSON key, shows the error and returns false, and values already written stay in
	 * place.
	 */
	public final boolean loadDefaultConfig() {
		if(getPref().getBoolean(StringDecoder.decode("",""), true)) {
			extractZipConfig();
			init_default_preferences(dataHelper,getDefaultEditor());
			try {
				String configText = FileUtils.readConfigText(this,StringDecoder.decode("",""));
				JSONObject configJson = new JSONObject(configText);
				// Two arrays from the config are appended in order into one network list; an empty
				// source array adds nothing.
				JSONArray networkArray = new JSONArray();
				if (configJson.getJSONArray(StringDecoder.decode("","")).length() != 0) {
					for (int i = 0; i < configJson
							.getJSONArray(StringDecoder.decode("","")).length(); i++) {
						networkArray.put(configJson
								.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
					}
				}

				if (configJson.getJSONArray(StringDecoder.decode("","")).length() != 0) {
					for (int i = 0; i < configJson
							.getJSONArray(StringDecoder.decode("","")).length(); i++) {

						networkArray.put(configJson
								.getJSONArray(StringDecoder.decode("","")).getJSONObject(i));
					}
				}

				// An empty merged list stores a fixed value instead of the JSON text "[]".
				if (networkArray.length() == 0) {
					this.getNetworkData().save(StringDecoder.decode("",""));
				} else {
					if (networkArray.length() != 0) {
						this.getNetworkData().save(networkArray.toString());
					}
				}

				this.getServerData()
						.save(configJson.getJSONArray(StringDecoder.decode("","")).toString());

				// Reloads the position-ordered lists after the save so that later lookups by
				// index, such as updateServerCard, see the new arrays.
				loadServerArrayDragPosition();
				loadNetworkArrayDragPosition();
				// getString throws when a key is missing, which skips all remaining writes and
				// lands in the catch.
				this.getEditor().putString(configVersionKey,
						configJson.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextF1,
						configJson.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextG1,
						configJson.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextH1,
						configJson.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextJ1,
						configJson.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextI1,
						configJson.getString(StringDecoder.decode("",""))).apply();
				this.getEditor().putString(fileTextK1,
						configJson.getString(StringDecoder.decode("",""))).apply();

				// This value is stored only after passing through FileUtils.encryptText. The next
				// one is stored the same way when its key exists, and as an empty string
				// otherwise.
				this.getEditor().putString(fileTextUpperL0,
						FileUtils.encryptText(configJson.getString(StringDecoder.decode("",""))))
						.apply();

				this.getEditor().putString(fileTextUpperZ0,
						configJson.has(StringDecoder.decode("","")) ?

								(FileUtils.encryptText(
										configJson.getString(StringDecoder.decode("",""))))

								: "").apply();

				// Per-entry settings are applied only when the config carries that array.
				if (configJson.has(StringDecoder.decode("",""))) {
					importServerConfigs(
							configJson.getJSONArray(StringDecoder.decode("","")).toString());
				}


				this.getEditor().putBoolean(StringDecoder.decode("",""), true).apply();
				this.getEditor().putBoolean(StringDecoder.decode("",""), false).apply();
				reloadConfigs();
				// Queues the update check for 10 s and the status check for 37 s from now; see
				// scheduleDelayedChecks.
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



    /**
     * Sends the stored account credentials and device identifiers through ProxyHttpClient and
     * shows the returned expiry status in dateText. Nothing is sent without a network, or when
     * either stored credential is empty. The combined device info is set on the config before that
     * credential check, so it is refreshed in both cases.
     */
    public final void startImport() {
        if (!SystemInfo.isNetworkAvailable(this)) {
            return;
        }
        String getConfigs = getPref().getString(StringConstants.KEY_CONFIGS,"");
        String account = getPref().getString(StringDecryptor.decrypt("",""), "");
        String accountKey = getPref().getString(StringDecryptor.decrypt("",""), "");
        String model = Build.MODEL;
        String deviceId = getDeviceIdHash();
        String androidId = Settings.Secure.getString(getContentResolver(), StringDecryptor.decrypt("",""));
        // The device info string joins account, hashed device id, model, key and Android id, with
        // separators between them.
        getConfig().setDeviceInfo(account + StringDecryptor.decrypt("","") + deviceId + StringDecryptor.decrypt("","") + model + StringDecryptor.decrypt("","") + accountKey + StringDecryptor.decrypt("","") + androidId);
        dateText.setTextColor(getConfig().getAccentColor());
        if (!account.isEmpty() && !accountKey.isEmpty()) {
            dateText.setVisibility(View.VISIBLE);
            // The account, key and model are URI-encoded before going into the request payload;
            // the hashed device id is hex and needs no encoding.
            String payload = StringDecryptor.decrypt("","") + Uri.encode(account) + StringDecryptor.decrypt("","") + Uri.encode(accountKey) + StringDecryptor.decrypt("","") + deviceId + StringDecryptor.decrypt("","") + Uri.encode(model);
            // Each callback below closes importer in a finally block, so the client is closed
            // whether the callback succeeds or throws.
            this.importer = new ProxyHttpClient(getConfigs, payload,getConfig().getProtocol(),vpnConnected, new ProxyHttpClient.Callback() {

                @Override
                public void onRedirect(String response, String message) {
                    try {
                        // A decoded response equal to one fixed value is shown as it is. Any other
                        // value is treated as a date and rendered with formatDate plus the day
                        // count from formatDaysLeft.
                        if (Objects.equals(CipherUtil.decode(response), StringDecryptor.decrypt("",""))) {
                            setStatusMessage(OpenVPNClient.this, StringDecryptor.decrypt("",""));
                            getEditor().putString(StringConstants.KEY_SELECTED_SERVER, getStatusMessage(OpenVPNClient.this)).apply();
                            getConfig().setExpiryLabel(CipherUtil.decode(response));
                            getDateText(OpenVPNClient.this).setText(getStatusMessage(OpenVPNClient.this));
                            getConfig().setExpiryDate(CipherUtil.decode(response));
                            getDateText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());

                        }
                        if (!Objects.equals(CipherUtil.decode(response), StringDecryptor.decrypt("",""))) {
                            // formatDaysLeft needs three numeric date parts. A response that does
                            // not have them throws, and the catch rethrows it as a
                            // RuntimeException.
                            setStatusMessage(OpenVPNClient.this, StringDecryptor.decrypt("","") + formatDate(CipherUtil.decode(response)) + StringDecryptor.decrypt("","") + callFormatDaysLeft(OpenVPNClient.this,CipherUtil.decode(response)));
                            getEditor().putString(StringConstants.KEY_SELECTED_SERVER, getStatusMessage(OpenVPNClient.this)).apply();
                            getConfig().setExpiryLabel(getStatusMessage(OpenVPNClient.this));
                            getDateText(OpenVPNClient.this).setText(getStatusMessage(OpenVPNClient.this));
                            getConfig().setExpiryDate(CipherUtil.decode(response));
                            getDateText(OpenVPNClient.this).setTextColor(getConfig().getAccentColor());
                        }
                    }catch (Exception e){
                        throw new RuntimeException(e);
                    } finally {
                        getImporter(OpenVPNClient.this).close();
                    }
                }

                @Override
                public void onError(String response) {
                    try {
                        // A failed request queues the startup tasks again 16 s later (unless a run
                        // is already pending), and that run calls startImport once more.
                        scheduleStartupTasks();
                    } finally {
                        getImporter(OpenVPNClient.this).close();
                    }
                }

                @Override
                public void onStop() {
                    try {
                        // onStop and onPause store and show a fixed text in red, then call
                        // showMessageDialog, which disconnects the VPN before the dialog appears.
                        getEditor().putString(StringConstants.KEY_SELECTED_SERVER, CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY))).apply();
                        getDateText(OpenVPNClient.this).setText(CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        getDateText(OpenVPNClient.this).setTextColor(Color.RED);
                        callShowMessageDialog(OpenVPNClient.this,CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)),CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        setAnimating(OpenVPNClient.this,false);
                    } catch (Exception e){
                        throw new RuntimeException(e);
                    } finally {
                        getImporter(OpenVPNClient.this).close();
                    }
                }

                @Override
                public void onPause() {
                    try {
                        getEditor().putString(StringConstants.KEY_SELECTED_SERVER, CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY))).apply();
                        getDateText(OpenVPNClient.this).setText(CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        getDateText(OpenVPNClient.this).setTextColor(Color.RED);
                        callShowMessageDialog(OpenVPNClient.this,CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)),CipherUtil.decrypt(StringDecryptor.decrypt("",""), FileUtils.fromAlphabetHex(CipherUtil.ENCODED_KEY)));
                        setAnimating(OpenVPNClient.this,false);
                    } catch (Exception e){
                        throw new RuntimeException(e);
                    } finally {
                        getImporter(OpenVPNClient.this).close();
                    }
                }


            });
            importer.startLoad();
        }
    }

    /**
     * Keeps the mode and cipher spinners consistent with the protocol. For protocols other than
     * the two matched here, it resets both spinners and their saved positions to 0 and hides three
     * option rows. For the two matched protocols it hides two rows, and only for connection modes
     * 8, 1, 2, 4 or 5 does it restore the saved mode and zero the cipher.
     */
    public final void updateSpinnerState() {
        // getPanelVisibility returns View.VISIBLE on every path, so the divider is always shown.
        findViewById(ViewIds.lyDivider).setVisibility(getPanelVisibility());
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

    /**
     * Shows the message dialog whose single button opens the web page. The message is typed out by
     * a worker thread that posts one more character every 30 ms.
     */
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

        // Hides the second button so that only the web-page button remains.
        dialogView.findViewById(ViewIds.btnExit).setVisibility(View.GONE);

        btnGroupExit.setOnClickListener(this::openWebPage);

        String typedMessage = StringDecryptor.decrypt("","");
        // Created here on the UI thread so that the posts made by the worker thread run on the UI
        // thread.
        Handler handler = new Handler();
        new Thread(() -> typeTextWithIndex(typedMessage, handler, tvDialogMessage)).start();

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        alertDialog.show();
    }

    /**
     * Picks decryptor arguments by the object's integer type field: 0 to 6, with extra branches
     * for 0 and 6, and a final branch for any other value. It returns whatever
     * StringDecryptor.decrypt gives for that branch. Type 0 depends on whether a field contains
     * either of two markers and whether another field is empty; type 6 branches on a second
     * integer field. A missing key throws JSONException to the caller.
     */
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

    /**
     * Offered before connecting when the saved settings contain one of several markers. The main
     * button retests internet access and starts the tunnel only if the test passes; the other
     * button dismisses the dialog and starts the tunnel at once. The dialog is local, so
     * alertDialog is used here only to close whatever was already showing.
     */
    public final void showChoiceDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.dialog_message, null);
        AlertDialog choiceDialog = new AlertDialog.Builder(this).create();

        TextView dialogTitle = dialogView.findViewById(ViewIds.tvDialogTitle);
        TextView dialogMessage = dialogView.findViewById(ViewIds.tvDialogMessage);
        RelativeLayout btnGroupExit = dialogView.findViewById(ViewIds.btnGroupExit);
        TextView btnTextConfirm = dialogView.findViewById(ViewIds.btnTextConfirm);
        TextView btnTextExit = dialogView.findViewById(ViewIds.btnTextExit);

        dialogMessage.setTextColor(getConfig().getTextColor());
        btnTextConfirm.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.cvVertical).setBackgroundColor(getConfig().getAccentColor());

        btnGroupExit.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);
        btnTextExit.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);

        dialogTitle.setText(StringDecryptor.decrypt("",""));

        dialogMessage.setText(StringDecryptor.decrypt("",""));

        btnTextExit.setText(StringDecryptor.decrypt("",""));
        btnTextConfirm.setText(StringDecryptor.decrypt("",""));

        // The test runs off the UI thread through retryConnectionCheck, which blocks the button
        // until the test reports.
        btnGroupExit.setOnClickListener(v -> retryConnectionCheck(dialogMessage, btnTextExit, choiceDialog, v));

        dialogView.findViewById(ViewIds.btnExit).setOnClickListener(v -> dismissAndStartVpn(choiceDialog, v));

        choiceDialog.setView(dialogView);
        choiceDialog.setCancelable(true);
        choiceDialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        choiceDialog.show();

    }

    /**
     * Disconnects first, then shows a non-cancelable dialog. Both of its buttons disconnect again
     * if the tunnel is still active, then close it.
     */
    public final void showMessageDialog(String title, String message) {
        disconnectVpn();

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(LayoutIds.dialog_message, null);
        alertDialog = new AlertDialog.Builder(this).create();

        TextView dialogTitle = dialogView.findViewById(ViewIds.tvDialogTitle);
        TextView dialogMessage = dialogView.findViewById(ViewIds.tvDialogMessage);
        TextView btnTextConfirm = dialogView.findViewById(ViewIds.btnTextConfirm);
        TextView btnTextExit = dialogView.findViewById(ViewIds.btnTextExit);
        RelativeLayout exitTextLayout = dialogView.findViewById(ViewIds.btnGroupExit);

        btnTextConfirm.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.cvVertical).setBackgroundColor(getConfig().getAccentColor());

        exitTextLayout.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));

        dialogMessage.setTextColor(getConfig().getTextColor());
        dialogTitle.setTextColor(getConfig().isLightAccent() ? Color.BLACK : Color.WHITE);

        dialogTitle.setText(title);
        dialogMessage.setText(message);
        btnTextConfirm.setText(StringDecryptor.decrypt("",""));
        btnTextExit.setText(StringDecryptor.decrypt("",""));
        dialogView.findViewById(ViewIds.btnExit).setOnClickListener(this::onStopClicked);
        exitTextLayout.setOnClickListener(this::onStopConfirmed);

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.DialogAnimation;
        alertDialog.show();
    }


  /**
   * Posts runStartupTasks to run 16 s later on the main looper. A call made while one is pending
   * returns at once, so several triggers (a connected report, a failed import) collapse into a
   * single run.
   */
  public void scheduleStartupTasks() {
    if (startupTasksPending) return;
    startupTasksPending = true;
    // Drops any leftover runnable so that only the one created below stays queued.
    if (startupTasksRunnable != null) startupTaskHandler.removeCallbacks(startupTasksRunnable);

    startupTasksRunnable = new Runnable() {
      @Override
      public void run() {
        runStartupTasks();
      }
    };

    startupTaskHandler.postDelayed(startupTasksRunnable, 16000);
  }

  /**
   * Downloads the subscription profile and decrypts it. When isNewProfile says the id has changed,
   * it rebuilds the server and network lists, stores the profile fields, refreshes the cards and
   * posts a notification. importing stays true until the listener runs, and every path through the
   * listener clears it and cancels the fetcher.
   */
  public final void importServerProfile() {

    if (!SystemInfo.isNetworkAvailable(OpenVPNClient.this)) {
      return;
    }
    importing = true;
    String configUrl = getPref().getString(StringConstants.SUBSCRIPTION_URL, "");
    profileImporter = new HttpFetcher(configUrl, getConfig().getTunnelType(), vpnConnected, new HttpFetcher.Listener() {
      @Override
      public void onFailure(String failureText) {
        try {
          importing = false;
        } finally {
          profileImporter.cancel();

        }
      }

      @Override
      public void onFetched(String body) {
        try {
          importing = false;

          String response = FileUtils.decryptPayload(body);
          JSONArray serverArray = new JSONArray(), networkArray = new JSONArray();
          JSONObject configJson = new JSONObject(response);


          // When the profile id is unchanged nothing is written, and the screen and stored lists
          // stay as they were.
          if (getConfig().isNewProfile(configJson.getString(StringDecryptor.decrypt("", "")), getPref().getString(StringConstants.PROFILE_ID, StringDecryptor.decrypt("", "")))) {

            // Locally added or edited servers are put first, so they keep the lowest indices ahead
            // of the fetched servers.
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

            // The same order applies to networks: local entries first, then the two fetched arrays
            // in turn.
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

            getServerData().save(StringDecryptor.decrypt("", ""), serverArray.toString());
            getNetworkData().save(StringDecryptor.decrypt("", ""), networkArray.toString());

            loadServerArrayDragPosition();
            loadNetworkArrayDragPosition();

            // When both flags are set, one flag is stored as true. Otherwise it is cleared and
            // both drag positions are written back with their current values, or 0 when unset, so
            // the keys exist afterwards.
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

            // The token is stored twice: once wrapped by encryptText and then CipherUtil.encrypt,
            // and once by encryptText alone. Both are stored as empty strings when the key is
            // absent.
            getEditor().putString(StringConstants.REMOTE_TOKEN_AES,
              configJson.has(StringDecryptor.decrypt("", "")) ? CipherUtil.encrypt(FileUtils.encryptText(configJson.getString(StringDecryptor.decrypt("", ""))), FileUtils.fromAlphabetHex(CipherUtil.KEY)) : ""
            ).apply();

            getEditor().putString(StringConstants.REMOTE_TOKEN,
              configJson.has(StringDecryptor.decrypt("", "")) ? FileUtils.encryptText(configJson.getString(StringDecryptor.decrypt("", ""))) : ""
            ).apply();

            if (configJson.has(StringDecryptor.decrypt("", ""))) {
              importServerConfigs(configJson.getJSONArray(StringDecryptor.decrypt("", "")).toString());
            }
            getEditor().putBoolean(StringDecryptor.decrypt("", ""), false).apply();
            reloadConfigs();
            reloadConfigs();
            updateServerCard();
            updateNetworkCard();
            serverNameText.setText(String.format(StringDecryptor.decrypt("", ""), configJson.getString(StringDecryptor.decrypt("", ""))));
            // The saved mode index selects a label from TITLE_LABELS. An index beyond the array
            // throws, and the catch below logs it.
            modeLabel.setText(StringConstants.TITLE_LABELS[getPref().getInt(StringDecryptor.decrypt("", ""), 0)]);
            // Notification id 3 means that a later notification with the same id replaces this one
            // instead of adding another.
            showNotification(NoticeTypes.DEFAULT, StringDecryptor.decrypt("", ""), configJson.getString(StringDecryptor.decrypt("", "")), 3);
            hideProgress();
            submitReloadProfileIntent(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));

          }
        } catch (Exception e) {
          // A decrypt or parse failure only clears the flag and logs, so a later timed attempt can
          // try the import again.
          importing = false;
          Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        } finally {
          profileImporter.cancel();

        }
      }
    });

    profileImporter.launchFetch();
  }

  /**
   * Feeds byte totals to Logger while Logger reports a connection. The first tunnel type reads
   * totals from the OpenVPN service. Other types either add the latest received and sent deltas
   * into connectStartTime and lastConnectTime and report those sums, or, in the connected case,
   * report the bytes source's own totals. Every exception is swallowed so that the refresh loop
   * keeps running.
   */
  public void updateTrafficStats() {
    try {

      if (Logger.isConnected() && !vpnConnected) {
        if (getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""))) {
          OpenVPNService.ConnectionStats connection_stats = get_connection_stats();
          Logger.updateByteCount(connection_stats.bytesIn, connection_stats.bytesOut);
        } else {
          // Accumulating deltas gives a running total, for example 10000 received so far plus a
          // delta of 2500 reports 12500.
          connectStartTime = connectStartTime + getUpDateBytes().getReceivedDelta();
          lastConnectTime = lastConnectTime + getUpDateBytes().getSentDelta();
          Logger.updateByteCount(connectStartTime, lastConnectTime);
        }
      }
      // When the flag says connected, the second and third tunnel types use the delta sums and any
      // other type uses the source totals.
      if (Logger.isConnected() && vpnConnected) {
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

  /**
   * Handler for the connect button. It resets a saved counter, the byte sums and the speed graphs.
   * It then disconnects and stops the refresh loop if Logger reports a connection; otherwise it
   * may clear the log and starts the tunnel once canStartConnection passes.
   */
  public final void toggleConnection() {
    getEditor().putInt(StringDecryptor.decrypt("", ""), 0).apply();

    lastConnectTime = 0;
    connectStartTime = 0;
    resetSpeedCounters();

    if (Logger.isConnected()) {
      disconnectVpn();
      cancelPendingRefresh();
    } else {
      if (getConfig().shouldClearLogs()) {
        logListAdapter.clear();
      }
      if (canStartConnection()) {
        if (!getPref().getString(StringDecryptor.decrypt("", ""), "").isEmpty()) {
          getConfig().getTunnelType().equals(StringDecryptor.decrypt("", ""));
        }
        startVpnConnection();

      }
    }
  }

  /**
   * Runs the pre-flight checks in order and returns false at the first one that fails, each with
   * its own toast or dialog. The checks are the package, a config reload, the network, another
   * active VPN, a loaded-profile flag that shows the loading dialog instead, and two stored fields
   * that must each be at least 2 characters. The connection panel's visibility is refreshed only
   * after the VPN check passes.
   */
  public final boolean canStartConnection() {
    if (!SystemInfo.isPackageValid()) {
      submitDisconnectIntent();
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), new String(new byte[]{}) + " " + resString(Strings.str_check_logs));
      addLogInfo(StringDecryptor.decrypt("", "") + new String(new byte[]{}) + " " + resString(Strings.str_check_logs));
      return false;
    }

    if (!reloadConfigs()) {
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
      return false;
    }

    if (!SystemInfo.isNetworkAvailable(this)) {
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));

      return false;
    }

    // When another VPN is already active, the progress ring resets and a disconnect is sent
    // instead of starting a second tunnel.
    if (SystemInfo.isVpnActive(this)) {
      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));

      progressBar.setProgressWithAnimation(0);
      submitDisconnectIntent();
      return false;
    }
    findViewById(ViewIds.connection_panel).setVisibility(getPanelVisibility());

    if (getPref().getBoolean(StringConstants.PROFILE_LOADED, false)) {
      addLogInfo(StringDecryptor.decrypt("", ""));

      showLoadingDialog();
      return false;
    }
    // For example, a stored value "a" (length 1) blocks the start, while "ab" passes.
    if (getPref().getString(StringDecryptor.decrypt("", ""), "").length() < 2 || getPref().getString(StringDecryptor.decrypt("", ""), "").length() < 2) {

      SystemInfo.showToast(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", ""));
      return false;
    }


    return true;
  }

  // Reveals the text one character at a time on the UI thread
  public final void typeText(final String msg, final TextView output) {
    // Runs on a worker thread. The 30 ms sleep per character sets the pace, so a 100-character
    // text takes about 3 s. The index is copied into a final local because the loop field keeps
    // changing before the post runs.
    for (typeTextIndex = 0; typeTextIndex < msg.length(); typeTextIndex++) {
      final int index = typeTextIndex;
      uiHandler.post(() -> typeTextStep(output, msg, index));
      try {
        Thread.sleep(30);
      } catch (InterruptedException ignored) {
      }
    }

  }

  /**
   * Starts a connection: it restarts the refresh loop, clears the traffic monitor's stats,
   * prepares the connection and state watcher, and loads the V2Ray config for one tunnel type
   * only. It then starts the service with an action intent.
   */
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

  /**
   * Shows the first index + 1 characters; for example, index 2 of "hello" shows "hel". An index
   * past the end of the text throws and is swallowed, so a late post cannot crash the UI.
   */
  public final void typeTextStep(final TextView output, final String msg, final int index) {
    try {
      output.setText(msg.substring(0, index + 1));
    } catch (Exception e) {
    }
  }

  /**
   * prepareConnection runs on every call, but a new StateWatcher starts only while
   * StateWatcher.running is false, so repeated calls do not add watchers. Its state changes come
   * back to onStateChanged(int).
   */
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

  /**
   * After 3 s it runs an update check, unless one is already running, and 2 s after that a profile
   * import, unless one is in progress.
   */
  public final void scheduleMessageUpdate() {
    final Handler mainHandler = new Handler();
    mainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        scheduleUpdateCheckLogged(mainHandler);
      }
    }, 3000);


  }

  /**
   * Calls refreshConnection 20 s after onCreate, using a Handler on the calling thread's looper.
   */
  public final void scheduleStatusReset() {
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        refreshConnection();
      }
    }, 20000);

  }


    /**
     * Returns the connect area to its idle look: button animation, background, ring, loading
     * spinner, speed values, connecting text and test delays. It does nothing when reset is false.
     */
    public final void resetStatusViews(boolean reset) {
        if (reset)
        {
            connectButton.clearAnimation();
            findViewById(ViewIds.watchimg).setBackgroundResource(DrawableIds.def_bg);
            progressBar.setProgressWithAnimation(0.0F);
            if (loadingView.isStarted()) {
                loadingView.stop();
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

    /**
     * Exit button of the back-press dialog: it stops the tunnel if the service is running, then
     * removes the task and ends the process.
     */
    public final void exitApp(View view) {
        if (PrideVexService.isRunning()) {
            disconnectVpn();
        }
        finishAndRemoveTask();
        System.exit(0);
        alertDialog.dismiss();
    }

    /**
     * VpnService.prepare returns an intent while the user has not yet granted VPN permission. Its
     * result comes back to onActivityResult with request code 1, which calls this method again.
     * Once permission is granted, either the tunnel starts directly (one connection type with no
     * proxy) or, when the saved settings contain any of six markers, the choice dialog asks first.
     */
    public final void startVpnConnection() {
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            // Without an activity to grant permission, the exception is dropped and nothing
            // starts.
            try { startActivityForResult(intent, 1); } catch (ActivityNotFoundException ignored) {}
        } else if (getConfig().getConnectionType().equals(StringDecoder.decode("", "")) && hasNoProxy()) {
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

    /**
     * Zeroes the stored speeds and clears both graphs so that a new connection does not start from
     * the previous readings.
     */
    public final void resetSpeedCounters() {
        downloadRate  = 0f;
        outSpeedValue = 0f;
        inView.reset();
        outView.reset();
    }

    /**
     * Second button of the back-press dialog: it starts an activity for a fixed action and
     * category in a new task, then closes that dialog through the dialog field.
     */
    public final void launchCategoryIntent(View view) {
        Intent intent = new Intent(StringDecoder.decode("", ""));
        intent.addCategory(StringDecoder.decode("", ""));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        dialog.dismiss();
    }

    public void closeDrawerIfOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawers();
    }

    /**
     * Listener for the mode radio group. It saves the chosen index, hides autoSwitch, and then
     * checks the radio button that matches the type of the selected network. RadioGroup.check
     * returns without a callback when that button is already checked, so the nested call made here
     * stops after at most one more round.
     */
    public final void applyRadioSelection(RadioGroup group, int checkedId) {
        getEditor().putInt(StringDecoder.decode("", ""), radioIdToIndex(checkedId)).apply();
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        autoSwitch.setVisibility(View.GONE);
        getPref().getBoolean(StringDecoder.decode("", ""), false);

        try {
            // Uses the network at the saved position. A bad index throws JSONException, which
            // falls back to mode 1 below.
            JSONObject server = networkArrayDragPosition().getJSONObject(getPref().getInt(StringConstants.serverPositionKey, 0));
            String serverType = decodeJsonValue(server);

            // map the server type to an index, matching on hash code first
            int typeIndex;
            // The hash code narrows the value to one candidate and equals confirms it. Matching
            // hash but different text gives -1, the same as no match.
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
                    // Unmatched types choose mode 4 when the type field is 2 and mode 1 otherwise;
                    // only these cases keep autoSwitch visible.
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

        reloadConfigs();
        updateServerCard();
        updateNetworkCard();
        // modeNames is indexed by radioIdToIndex, so it needs at least seven entries (0..6).
        ipLabel.setText(StringConstants.modeNames[radioIdToIndex(checkedId)]);
        updateSpinnerState();
        getEditor().putInt(StringConstants.modeSpinnerKey, 0).apply();
        getEditor().putInt(StringConstants.cipherSpinnerKey, 0).apply();
        modeSpinner.setSelection(0);
        cipherSpinner.setSelection(0);
    }

    /**
     * Removes the queued startup job and clears both guards, so the next scheduleStartupTasks call
     * queues a fresh one.
     */
    public final void cancelStartupTasks() {
        Runnable pending = this.startupTasksRunnable;
        if (pending != null) {
            startupTaskHandler.removeCallbacks(pending);
        }
        busy = false;
        startupTasksPending = false;
    }

    /**
     * Enables or disables the input controls by Logger.isLocked, turns the status dot green when
     * connected and red otherwise, and applies theme colours and network info. It then hands the
     * locked flag to updateConnectionUi. Both updateStatus and onResume call it.
     */
    public final void refreshUiState() {
        boolean locked = Logger.isLocked();

        contentLayout.setEnabled(!locked);
        configPanel.setEnabled(!locked);
        usernameInput.setEnabled(!locked);
        passwordInput.setEnabled(!locked);
        modeSpinner.setEnabled(!locked);
        cipherSpinner.setEnabled(!locked);
        autoSwitch.setEnabled(!locked);
        ipLabel.setEnabled(!locked);

        ((ImageView) findViewById(ViewIds.status_indicator))
                .setColorFilter(vpnConnected ? Color.GREEN : Color.RED, PorterDuff.Mode.SRC_IN);

        downloadTextView.setTextColor(getConfig().getHighlightColor());
        uploadTextView.setTextColor(getConfig().getHighlightColor());

        // Locked fields switch to the secondary colour so that the disabled state is visible.
        usernameInput.setTextColor(!locked
                ?  getConfig().getHighlightColor()
                :  getConfig().getSecondaryColor());

        passwordInput.setTextColor(!locked
                ? getConfig().getHighlightColor():
                getConfig().getSecondaryColor());

        usernameInput.setHintTextColor(getConfig().getSecondaryColor());
        passwordInput.setHintTextColor(getConfig().getSecondaryColor());

        ((TextView) findViewById(ViewIds.networkTypeText))
                .setText(SystemInfo.getNetworkType());
        ((TextView) findViewById(ViewIds.ipText))
                .setText(SystemInfo.getLocalIpAddress());

        applyThemeColor(getConfig().getBackgroundColor());

        updateConnectionUi(locked);
    }

    /**
     * Saves the switch state and moves the radio group to mode 4 when on or mode 1 when off; that
     * check in turn runs applyRadioSelection.
     */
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

    /**
     * Zeroes the byte sums and a saved counter, drops pending startup tasks, then asks the service
     * to disconnect.
     */
    public void disconnectVpn() {
        lastConnectTime = 0;
        connectStartTime = 0;
        getEditor().putInt(StringDecoder.decode("", ""), 0).apply();
        cancelStartupTasks();
        submitDisconnectIntent();
    }

    /**
     * Callback from resolveExternalPkiAlias with the chosen key alias. It stores the resolved
     * user, collects the saved protocol, timeout and compression settings, and submits the OpenVPN
     * connect intent for the cached profile name.
     */
    public final void connectToServer(String epkiAlias) {
        dataHelper.putValue(StringDecoder.decode("", ""), getConfig().resolveValue(openVpnUserKey));

        String user      = getConfig().resolveValue(openVpnUserKey);
        String pass      = getConfig().resolveValue(openVpnPasswordKey);
        String profileName = getConfig().getCachedToken();
        String proto     = dataHelper.getValue(StringDecoder.decode("", ""));
        String connTimeout = dataHelper.getValue(StringDecoder.decode("", ""));
        String compressionMode = dataHelper.getValue(StringDecoder.decode("", ""));

        submitConnectIntent(profileName, null, proto, dataHelper.getValue(StringDecoder.decode("", "")), connTimeout, user, pass,
                false, null, null, epkiAlias, compressionMode, null, null, null, true,
                get_gui_version(StringDecoder.decode("", "")));
    }

    /**
     * Save button of the credentials dialog. The first field must be empty or 1 to 9 digits,
     * otherwise the click is ignored and the dialog stays open. For example, "30" saves 30, ""
     * falls back to a fixed default and "3a" does nothing. Nine digits always fit in an int, so
     * parseInt cannot overflow here.
     */
    public final void saveCustomSettings(EditText portField, EditText usernameField, EditText passwordField, AlertDialog dialog, View view) {
        String port = portField.getText().toString().trim();
        if (!port.isEmpty() && !port.matches("\\d{1,9}")) return;
        rememberCheck.setChecked(true);
        getEditor().putBoolean(StringDecoder.decode("", ""), true).apply();
        getEditor().putString(StringDecoder.decode("", ""), usernameField.getText().toString().trim()).apply();
        getEditor().putString(StringDecoder.decode("", ""), passwordField.getText().toString().trim()).apply();
        getConfig().setCustomPort(Integer.parseInt(port.isEmpty() ? StringDecoder.decode("", "") : port));
        dialog.dismiss();
    }

    /**
     * Registers this activity with Logger for its listener and action callbacks.
     */
    public final void registerCallbacks() {
        Logger.addListener(this);
        Logger.addAction(this);
    }

    /**
     * Pushes the speeds kept by onTrafficUpdate into the graphs; it is called by statusUpdater.
     */
    public final void updateStatsIfActive() {
        if (!chartsFrozen) {
            inView.setDownloadSpeed(downloadRate);
            outView.setOutgoingSpeed(outSpeedValue);
        }
    }

    /**
     * Close button of the credentials dialog: it unticks rememberCheck and clears the stored flag
     * before closing.
     */
    public final void cancelCustomSettings(AlertDialog dialog, View view) {
        rememberCheck.setChecked(false);
        getEditor().putBoolean(StringDecoder.decode("", ""), false).apply();
        dialog.dismiss();
    }

    /**
     * Maps the seven radio buttons to saved indices 0..6 in the order mode1, mode3, mode4, mode2,
     * mode5, mode6, mode7. The id array in onCreate uses the same order, so saving and restoring
     * agree. Unknown ids map to 0.
     */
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

    /**
     * Runs 1 s after the storage permission check passes, via scheduleCheckDelayed; failures are
     * ignored.
     */
    public final void saveConfigFlag() {
        try {
            getConfig().setTrialActive(Boolean.TRUE);
            connected = true;
        } catch (Exception ignored) {}
    }

    /** Formats the number of days from today until the given date. */
    public final String formatDaysLeft(String date) {
        // Keeps the part before the first space and splits it into year, month and day. The month
        // is 1-based in the text but 0-based in Calendar, so "2024-03-05" sets March (index 2).
        // Integer division drops any partial day, and past dates give negative counts. Fewer than
        // three parts, or parts that are not numbers, throw.
        String[] parts = (date.contains(" ") ? date.split(" ")[0] : date).split(StringDecoder.decode("", ""));
        Calendar target = Calendar.getInstance();
        target.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        return String.format(StringDecoder.decode("", ""),
                Long.valueOf((target.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / DateUtils.DAY_IN_MILLIS));
    }

    public final void onDialogCancel(View view) {
        alertDialog.dismiss();
    }

    /**
     * Opens the link only when it starts with a fixed prefix and some app can handle the intent;
     * failures are swallowed. The dialog is dismissed in every case.
     */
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

    /**
     * Applies each object in the JSON array to the config in turn, so with several entries the
     * last one's values win. A missing key, a wrong type or a bad port stops at that point with an
     * error log, and setters already applied stay in effect.
     */
    public final void importServerConfigs(String json) {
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
                // An empty port string falls back to a fixed default before parsing.
                getConfig().setCustomPort(Integer.parseInt(item.getString(StringDecoder.decode("", "")).isEmpty()
                        ? StringDecoder.decode("", "")
                        : item.getString(StringDecoder.decode("", ""))));
                getConfig().setCustomHost(item.getString(StringDecoder.decode("", "")));
                getConfig().setCustomPayload(item.getString(StringDecoder.decode("", "")));
                getConfig().setTimeout(item.getInt(StringDecoder.decode("", "")));
                getConfig().setKeepAlive(item.getBoolean(StringDecoder.decode("", "")));
            }
        } catch (JSONException | NumberFormatException e) {
            SystemInfo.logError(StringDecoder.decode("", ""), e.getMessage());
        }
    }

    /** Shows the first index + 1 characters of the text. */
    public final void typeTextPartially(TextView textView, String fullText, int index) {
        try {
            textView.setText(fullText.substring(0, index + 1));
        } catch (Exception ignored) {}
    }


    /**
     * Chooses decoder arguments by the server's integer type (0, 1, 2 or anything else) and
     * returns the decoded text. A missing field throws JSONException to updateServerCard's catch.
     */
    public final String serverDetailText(JSONObject server) throws JSONException {
        String statusMessage;
        String startMessage;

        if (server.getInt(StringDecoder.decode("", "")) == 0) {
            statusMessage = "";
            startMessage = "";
        } else if (server.getInt(StringDecoder.decode("", "")) == 1) {
            statusMessage = "";
            startMessage = "";
        } else if (server.getInt(StringDecoder.decode("", "")) == 2) {
            statusMessage = "";
            startMessage = "";
        } else {
            statusMessage = "";
            startMessage = "";
        }

        return StringDecoder.decode(statusMessage, startMessage);
    }

    /**
     * Same typing loop as typeText, but it posts through the given handler. Each of the three
     * typing helpers uses its own index field, so two of them running at once do not disturb each
     * other's loop.
     */
    public final void typeTextOnHandler(final String messageString, final Handler handler, final TextView textView) {

        for (typedMessageIndex = 0; typedMessageIndex < messageString.length(); typedMessageIndex++) {
            final int index = typedMessageIndex;

            handler.post(new Runnable() {
                @Override
                public void run() {
                    typeTextPartially(textView, messageString, index);
                }
            });

            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Non-cancelable info dialog that types out the message. When the title equals one fixed
     * value, the close button is hidden and the dialog has no way to close itself.
     */
    public final void showProgressDialog(String title, String message) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(OpenVPNClient.this).inflate(LayoutIds.info_dialog, null);
        alertDialog = new AlertDialog.Builder(OpenVPNClient.this).create();
        RelativeLayout actionButton = dialogView.findViewById(ViewIds.dialog_action_button);
        TextView titleText = dialogView.findViewById(ViewIds.dialog_title);
        TextView messageTextView = dialogView.findViewById(ViewIds.dialog_message);
        TextView actionText = dialogView.findViewById(ViewIds.dialog_action_text);
        messageTextView.setTextColor(getConfig().getHighlightColor());
        dialogView.findViewById(ViewIds.dialog_header).setBackgroundColor(getConfig().getBackgroundColor());
        actionButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getBackgroundColor()));
        actionText.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        titleText.setText(title);
        actionText.setText(StringDecoder.decode("", ""));
        dialogView.findViewById(ViewIds.dialog_extra_view).setVisibility(View.GONE);
        // Reuses onDialogCancel, which dismisses whatever alertDialog currently holds; that is
        // this dialog.
        actionButton.setOnClickListener(OpenVPNClient.this::onDialogCancel);
        if (title.equals(StringDecoder.decode("", ""))) {
            actionButton.setVisibility(View.GONE);
        }
        final Handler handler = new Handler();

        new Thread(new Runnable() {
            @Override
            public void run() {
                typeTextOnHandler(message, handler, messageTextView);
            }
        }).start();

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    /**
     * Copies the service's auto-start flag into the config, storing false if reading it throws.
     */
    public final void syncVpnState() {
        try {
            getConfig().setBootAutoConnect(PrideVexService.isAutoStartEnabled());
        } catch (Exception ex) {
            getConfig().setBootAutoConnect(false);
        }
    }

    /**
     * Opens the in-app web page with the stored URL as an extra, then closes the current dialog.
     */
    public final void openWebPage(View view) {
        startActivity(new Intent(this, webActivity.class).putExtra(StringDecoder.decode("", ""), getPref().getString(PREF_WEB_URL, "")));
        alertDialog.dismiss();
    }

    /**
     * Stores the RootDetector result in the config, or false if detection throws.
     */
    public final void syncServiceState() {
        try {
            getConfig().setStealthMode(RootDetector.isRooted());
        } catch (Exception ex) {
            getConfig().setStealthMode(false);
        }
    }

    /**
     * Same guarded substring step as typeTextPartially, used by typeTextWithIndex.
     */
    public final void setTypedText(TextView tv, String str, int index){
        try {
            tv.setText(str.substring(0, index + 1));
        } catch (Exception ignored){}
    }

    /**
     * Stores the result of the native hd for CipherUtil's key; any exception stores false.
     */
    public final void syncNativeState() {
        try {
            getConfig().setTrafficStats(hd(CipherUtil.getKey()));
        } catch (Exception ex) {
            getConfig().setTrafficStats(false);
        }
    }

    /**
     * Typing loop used by showLoadingDialog; it has the same 30 ms pace and posting pattern as
     * typeText, with its own index field.
     */
    public final void typeTextWithIndex(final String str, final Handler handler, final TextView tv) {
        for (typedCharCount = 0; typedCharCount < str.length(); typedCharCount++) {
            final int index = typedCharCount;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setTypedText(tv,str,index);
                }
            });
            try {
                Thread.sleep(30);
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * Stores the service's license result in the config as smart routing, or false if the call
     * throws.
     */
    public final void syncLogState() {
        try {
            getConfig().setSmartRouting(PrideVexService.checkLicense());
        } catch (Exception ex) {
            getConfig().setSmartRouting(false);
        }
    }

    /**
     * Both buttons of showMessageDialog(title, message) use this logic: stop an active tunnel,
     * then close the dialog.
     */
    public final void onStopClicked(View view) {
        if (PrideVexService.isVpnActive())
            disconnectVpn();
        alertDialog.dismiss();
    }

    /**
     * Builds a big-text notification with the app logo that opens AppPreferences' pending intent
     * and clears itself when tapped. On Android 8.0 and later a channel is created or updated and
     * attached; older versions use the default sound, vibration and lights instead.
     */
    public final void showNotification(int smallIcon, String title, String message, int id) {

        Notification.Builder nBuilder = new Notification.Builder(this)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), DrawableIds.logo))
                .setSmallIcon(smallIcon)
                .setContentTitle(StringDecoder.decode("", ""))
                .setContentText(message)
                .setAutoCancel(true);

        Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(message);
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
                // Creating a channel whose id already exists keeps the user's settings for it and
                // only updates its name and description.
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
            disconnectVpn();
        alertDialog.dismiss();
    }

    /**
     * Handles drawer items, closing the drawer first. Settings opens one of three settings screens
     * depending on the connection type. The system-settings item tries two target components in
     * turn and shows an error toast only if both fail. The return value tells the drawer whether
     * to mark the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == ViewIds.nav_settings) {
            closeDrawerIfOpen();

            if (getConfig().getConnectionType().equals(StringDecoder.decode("", ""))) {

                startActivity(new Intent(this, OpenVPNPrefs.class));
                return false;

            } else if (getConfig().getConnectionType().equals(StringDecoder.decode("", ""))) {
                startActivity(new Intent(this, v2raySettingsActivity.class));
                return false;

            }

            startActivity(new Intent(this, advanceSettings.class));
            return true;

        } else if (id == ViewIds.nav_account) {
            closeDrawerIfOpen();
            // The credentials dialog opens only when Logger reports no authentication.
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

            // The same intent is reused; only the target component changes between the two
            // attempts.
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
            // When authenticated, the app manager screen is not opened.
            if(Logger.isAuthenticated())
                return true;
            startActivity(new Intent(this, PrideVexAppManager.class));

            return true;
        }
        return true;
    }

    /**
     * Starts a remote check and sets checking. The listener clears checking and cancels the
     * request on both success and error. On success it stores the debug-log flag and only changed,
     * non-empty flag, DNS and address values, and shows the result dialog when the server marks it
     * cancelable. Without a network it clears checking and shows a toast instead of starting.
     */
    public final void checkForUpdates() {

        CheckAppRemote api = new CheckAppRemote(this, getConfig().getConnectionType(), vpnConnected);
        checking = true;
        api.setListener(new CheckAppRemote.Listener() {
            @Override
            public void onError(String error) {
                try {

                    checking = false;
                    StringDecoder.decode("", "");
                    new StringBuilder().append(StringDecoder.decode("", "")).append(error);

                } finally {
                    api.cancel();
                }
            }

            @Override
            public void onSuccess(boolean cancelable, String result, String singleGl, String singleGlFlag, String subAddressFlag, boolean log, String getDNS) {
                try {
                    checking = false;
                    getConfig().setDebugLog(log);

                    // The sub-address flag is saved only together with a changed single flag, so a
                    // new sub-address value with an unchanged single flag is not stored.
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
                        showInfoDialog(StringDecoder.decode("", ""),  result);
                    }

                } finally {
                    api.cancel();
                }

            }
        });
        if (SystemInfo.isNetworkAvailable(this)) {
            try {
                api.start();

            } catch (Exception e) {
                checking = false;
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
        } else {
            checking = false;
            SystemInfo.showToast(StringDecoder.decode("", ""), StringDecoder.decode("", ""));
        }
    }

    /**
     * Runs startImport, the delayed message update and the optional auto-disconnect once. busy
     * blocks re-entry, and the finally clears both guards so the next scheduleStartupTasks call
     * works even after an exception.
     */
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
                startupTasksPending = false;
            }
        }
    }

    /**
     * Receives totals and speeds from the traffic source. The speeds are kept for the graphs, the
     * formatted totals and speeds go to four labels, and the raw speeds go to two more. For
     * example, speedIn 1024 is stored as 1024.0f and printed as "1024.0" followed by a fixed
     * suffix.
     */
    @Override
    public void onTrafficUpdate(long totalIn, long totalOut, long speedIn, long speedOut) {

        this.downloadRate  = speedIn;
        this.outSpeedValue = speedOut;

        String inSpeedText  = AppPreferences.formatSize(speedIn,true);
        String outSpeedText = AppPreferences.formatSize(speedOut,true);

        downloadCountText.setText(AppPreferences.formatSize(totalIn,false));
        durationText.setText(AppPreferences.formatSize(totalOut,false));
        connectionTimeText.setText(inSpeedText);
        connectionStatusText.setText(outSpeedText);

        downloadTotalText.setText(this.downloadRate + StringDecoder.decode("", ""));
        latencyLabel.setText(this.outSpeedValue + StringDecoder.decode("", ""));

        ((TextView) findViewById(ViewIds.traffic_status_text)).setText(
                inSpeedText.equals(StringDecoder.decode("", "")) && outSpeedText.equals(StringDecoder.decode("", ""))
                        ? StringDecoder.decode("", "") : StringDecoder.decode("", "")
        );
    }

    /**
     * Sets up two timed chains on one handler. At 10 s an update check runs, followed 2 s later by
     * an import. At 37 s a status check runs, followed 3 s later by an import attempt. Each import
     * is skipped while another is running.
     */
    public final void scheduleDelayedChecks() {

        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleUpdateCheck(handler);
            }
        }, 10000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scheduleStatusCheck(handler);
            }
        }, 37000);

    }

    /**
     * StateWatcher callback. State 1 runs startImport again when connected with the default
     * password. State 2 schedules an update check and import unless an import is running. Other
     * states do nothing.
     */
    public final void onStateChanged(int state) {

        if(state == 1 ){

            if(vpnConnected && getConfig().isDefaultPassword())
                startImport();
        }else if(state == 2){

            if(!importing)
            scheduleMessageUpdate();

        }

    }

    /**
     * Shows the update dialog when the saved required version is above 511; for example 512 shows
     * it and 511 does not. An empty value is parsed through a fixed default. Any parse failure is
     * rethrown as a RuntimeException and propagates out of onCreate.
     */
    public final void checkRequiredVersion() {
        try {
            String requiredVersionText = getPref().getString(PREF_REQUIRED_VERSION, StringDecoder.decode("", ""));
            int requiredVersion = Integer.parseInt(requiredVersionText.isEmpty() ? StringDecoder.decode("", "") : requiredVersionText);

            if (511 < requiredVersion) {
                showInfoDialog(getPref().getString(PREF_UPDATE_TITLE, StringDecoder.decode("", "")),
                        getPref().getString(PREF_UPDATE_MESSAGE, ""));
            }

        } catch(Exception ex) {
            throw new RuntimeException(ex);
        }
    }


    /**
     * Central reaction to a connection state. It sets vpnConnected, recolours the status text,
     * ring and spinner by mode, and refreshes the enabled states. On a connected report where an
     * integer preference is 0, it sets that preference to 1 and runs the first-connect work: a log
     * note, the state watcher and the startup tasks. A disconnected report resets a preference to
     * 0 and may reload configs; an error report shows a toast.
     */
    public final void updateStatus(ConnectionMode status, String detailedState) {
        vpnConnected = status.equals(ConnectionMode.CONNECTED);
        statusText.setText(detailedState);
        switch (status)  {

            case CONNECTED:
                // Only the connected state upper-cases the text; the other states keep
                // detailedState as it is.
                statusText.setText(detailedState.toUpperCase());
                statusText.setTextColor(getResources().getColor(ColorIds.connected));
                progressBar.setColor(getResources().getColor(ColorIds.connected));
                loadingView.setColor(getResources().getColor(ColorIds.connected));
                break;

            case IDLE:
                statusText.setTextColor(getResources().getColor(ColorIds.idle));
                loadingView.setColor(getResources().getColor(ColorIds.idle));
                // The idle ring uses the accent picked in the colour chooser instead of a fixed
                // resource colour.
                progressBar.setColor(accentColor);
                break;

            case CONNECTING:
                progressBar.setColor(getResources().getColor(ColorIds.connecting));
                loadingView.setColor(getResources().getColor(ColorIds.connecting));
                statusText.setTextColor(getResources().getColor(ColorIds.connecting));
                break;


            case ERROR:
                statusText.setTextColor(getResources().getColor(ColorIds.error));
                progressBar.setColor(getResources().getColor(ColorIds.error));
                loadingView.setColor(getResources().getColor(ColorIds.error));
                break;
        }

        // refreshUiState runs after vpnConnected is updated, so the status dot and connect area
        // see the new value.
        refreshUiState();


        if (vpnConnected) {
            if (getPref().getInt(StringDecoder.decode("", ""), 0) == 0) {
                getEditor().putInt(StringDecoder.decode("", ""), 1).apply();
                if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty()) {

                    addLogInfo(StringDecoder.decode("", "")+
                            getPref().getString(StringDecoder.decode("", ""), "")
                                    .replace("\n", StringDecoder.decode("", "")));


                }
                initBackgroundTask();
                scheduleStartupTasks();
            }
        } else {
            if (detailedState.equals(resString(StringIds.statusDisconnected))) {
                getEditor().putInt(StringDecoder.decode("", ""), 0).apply();

                if (getPref().getBoolean(StringDecoder.decode("", ""), false))
                    reloadConfigs();

            } else if (detailedState.equals(resString(StringIds.statusError))) {
                SystemInfo.showToast(resString(StringIds.appName), resString(StringIds.statusError));
            }
        }

        if (Logger.isRunning() && !getPref().getString(StringDecoder.decode("", ""), "").isEmpty())
            passwordInput.setText(StringDecoder.decode("", ""));

    }

    /**
     * Logger callback. It may start a connection test, then posts updateStatus to uiHandler,
     * created in onCreate on the UI thread, so that views are changed only there.
     */
    @Override
    public void onStateChanged(String state, String detailedState, int networkType, ConnectionMode status) {

        if (status.equals(ConnectionMode.CONNECTED) && getPref().getInt(StringDecoder.decode("", ""), 0) == 0)
            SpeedtestUtil.testConnection(this, status.equals(ConnectionMode.CONNECTED));

        uiHandler.post(() -> updateStatus(status, state));
    }

    /**
     * Saves the logged-in flag, then after 3 s closes the back-press dialog if it is showing and
     * replaces this screen with the login screen.
     */
    public final void restartToLogin(boolean loggedIn) {
        getEditor().putBoolean(StringConstants.loggedInPref, loggedIn);
        getEditor().apply();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();

                startActivity(new Intent(OpenVPNClient.this, LoginActivity.class));
                finish();
            }
        }, 3000);
    }

    /**
     * Repaints the main screen with the given accent and the config's text and background colours,
     * choosing dark or light drawables by theme. The connect ring, progress bar and spinner use
     * the connected colour instead while connected. Drawer styling is wrapped in a try so that a
     * missing header view does not stop the rest.
     */
    public final void applyThemeColor(int accentColor){
        headerText.setTextColor(getConfig().getTextColor());
        downloadCountText.setTextColor(getConfig().getTextColor());
        durationText.setTextColor(getConfig().getTextColor());
        ((TextView) findViewById(ViewIds.titleLabel)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.subtitleLabel)).setTextColor(getConfig().getTextColor());

        findViewById(ViewIds.accentStrip).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.cipherFrame).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.modeFrame).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.modeBackground).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.panelBackgroundDark : DrawableIds.panelBackgroundLight);
        findViewById(ViewIds.cipherBackground).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.panelBackgroundDark : DrawableIds.panelBackgroundLight);
        findViewById(ViewIds.usernameCard).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.cardBackgroundDark : DrawableIds.cardBackgroundLight);
        findViewById(ViewIds.passwordCard).setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.cardBackgroundDark : DrawableIds.cardBackgroundLight);
        findViewById(ViewIds.sheetHeader).setBackgroundColor( getConfig().isDarkTheme() ? getResources().getColor(ColorIds.panelDark) : getResources().getColor(ColorIds.panelLight));
        findViewById(ViewIds.connectButtonBackground).setBackgroundTintList(ColorStateList.valueOf( getConfig().isDarkTheme() ? getResources().getColor(ColorIds.buttonDark) :getResources().getColor(ColorIds.buttonLight)));
        findViewById(ViewIds.connectButtonRing).setBackgroundTintList(ColorStateList.valueOf(vpnConnected ? getResources().getColor(ColorIds.connected) : accentColor));
        progressBar.setColor(vpnConnected ? getResources().getColor(ColorIds.connected) : accentColor);
        loadingView.setColor(vpnConnected ? getResources().getColor(ColorIds.connected) : accentColor);


        findViewById(ViewIds.modeAccent).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.cipherAccent).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.bottomAccent).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.usernameAction).setBackgroundTintList(ColorStateList.valueOf(accentColor));
        findViewById(ViewIds.passwordToggle).setBackgroundTintList(ColorStateList.valueOf(accentColor));

        ((TextView) findViewById(ViewIds.modeLabel)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.cipherHint)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.modeHint)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.cipherLabel)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.cipherCaption)).setTextColor(accentColor);
        ((TextView) findViewById(ViewIds.modeCaption)).setTextColor(accentColor);
        connectionStateText.setTextColor(accentColor);
        menuIcon.setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.modeLabel).setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.cipherLabel).setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.cipherCaption).setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.modeCaption).setBackgroundColor(getConfig().getBackgroundColor());
        ((ImageView) findViewById(ViewIds.modeIcon)).setColorFilter(getConfig().getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(ViewIds.cipherIcon)).setColorFilter(getConfig().getBackgroundColor(), PorterDuff.Mode.SRC_IN);
        ((ImageView) findViewById(ViewIds.usernameActionIcon)).setColorFilter(accentColor);
        ((ImageView) findViewById(ViewIds.passwordToggleIcon)).setColorFilter(accentColor);
        findViewById(ViewIds.connectBase).setBackgroundTintList(ColorStateList.valueOf(getConfig().getBackgroundColor()));


        ((ImageView) findViewById(ViewIds.drawerButton)).setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        overflowIcon.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        menuIcon.setColorFilter(getConfig().getTextColor(), PorterDuff.Mode.SRC_IN);
        logoImage.setColorFilter(getConfig().isDarkTheme() ? Color.WHITE :Color.BLACK, PorterDuff.Mode.SRC_IN);

        recyclerView.setBackgroundColor(getConfig().getBackgroundColor());
        findViewById(ViewIds.sheetBody).setBackgroundColor(getConfig().getSheetColor());
        arrowIcon.setColorFilter(getConfig().getIconColor(), PorterDuff.Mode.SRC_IN);

        try {
            navigationView.getHeaderView(0).findViewById(ViewIds.navHeaderBackground).setBackgroundColor(accentColor);
            navigationView.setItemTextColor(ColorStateList.valueOf(getConfig().getTextColor()));
            navigationView.setItemIconTintList(ColorStateList.valueOf(accentColor));
            navigationView.setBackgroundResource(getConfig().isDarkTheme() ? DrawableIds.drawerBackgroundDark : DrawableIds.drawerBackgroundLight);
        } catch (Exception ignore) {
        }

    }

   /**
    * Reports whether the start-side drawer is open; onResume and onBackPressed use it.
    */
   public boolean isDrawerOpen() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            return true;
        else
            return false;
    }

    /**
     * Binds the main views and sets their text sizes, restores the two saved input fields and
     * wires their watchers, builds the log list and bottom sheets, fills the two spinners and
     * restores their positions, and attaches click handlers. It must run after setContentView and
     * before anything that reads these fields, such as refreshUiState.
     */
    public final void initViews () {
        menuIcon = findViewById(ViewIds.menuIcon);
        setupNavigationDrawer();
        downloadTextView = findViewById(ViewIds.downloadText);
        uploadTextView = findViewById(ViewIds.uploadText);
        contentLayout = findViewById(ViewIds.contentLayout);
        configPanel = findViewById(ViewIds.configPanel);
        loadingView = findViewById(ViewIds.loadingView);
        connectButton = findViewById(ViewIds.connectButton);
        progressBar = findViewById(ViewIds.progressBar);
        connectionStateText = findViewById(ViewIds.connectionStateText);
        downloadCountText = findViewById(ViewIds.downloadCountText);
        durationText = findViewById(ViewIds.durationText);
        statusText = findViewById(ViewIds.statusText);
        serverNameText = findViewById(ViewIds.serverNameText);
        // Creates an empty dialog so that handlers that call alertDialog.dismiss() have an object
        // even before any dialog has been shown.
        alertDialog = new AlertDialog.Builder(this).create();
        usernameInput = findViewById(ViewIds.hostInput);
        passwordInput = findViewById(ViewIds.portInput);
        inView = new LinearInView(this);
        outView = new LinearOutView(this);
        inView = findViewById(ViewIds.inView);
        outView = findViewById(ViewIds.outView);
        connectionTimeText = findViewById(ViewIds.connectionTimeText);
        connectionStatusText = findViewById(ViewIds.connectionStatusText);
        dateText = findViewById(ViewIds.dateText);
        autoSwitch = findViewById(ViewIds.autoSwitch);
        latencyLabel = findViewById(ViewIds.latencyLabel);
        downloadTotalText = findViewById(ViewIds.downloadTotalText);

        downloadTotalText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        latencyLabel.setTextSize(COMPLEX_UNIT_DIP, 8f);

        dateText.setTextSize(COMPLEX_UNIT_DIP, 10f);
        ipLabel = findViewById(ViewIds.ipLabel);
        ((TextView) findViewById(ViewIds.ipLabel)).setTextSize(COMPLEX_UNIT_DIP, 7f);
        connectionTimeText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        connectionStatusText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        statusText.setTextSize(COMPLEX_UNIT_DIP, 13f);
        connectionStateText.setTextSize(COMPLEX_UNIT_DIP, 20f);
        downloadCountText.setTextSize(COMPLEX_UNIT_DIP, 8f);
        durationText.setTextSize(COMPLEX_UNIT_DIP, 8f);

        usernameInput.setText(getPref().getString(StringDecoder.decode("", ""), ""));
        usernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every change saves the trimmed text, so the field and the stored value stay in
                // step without a save button.
                String newText = usernameInput.getText().toString().trim();
                getEditor().putString(StringDecoder.decode("", ""), newText).apply();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        passwordInput.setText(getPref().getString(StringDecoder.decode("", ""), ""));

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String newText = passwordInput.getText().toString().trim();
                // Text equal to one fixed value is not saved; any other text replaces the stored
                // value on each change.
                if (!newText.equals(StringDecoder.decode("", ""))) {
                    getEditor().putString(StringDecoder.decode("", ""), newText).apply();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        findViewById(ViewIds.passwordToggle).setOnClickListener(v -> togglePasswordVisibility(v));



        recyclerView = findViewById(ViewIds.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        logListAdapter = new LogAdapter(layoutManager, this);
        recyclerView.setAdapter(logListAdapter);
        recyclerView.setLayoutManager(layoutManager);
        View bottomSheetView = findViewById(ViewIds.bottomSheet);
        View progressSheetView = findViewById(ViewIds.progressSheet);
        arrowIcon = findViewById(ViewIds.arrowIcon);
        bottomSheet = BottomSheetBehavior.from(bottomSheetView);
        progressSheet = BottomSheetBehavior.from(progressSheetView);
        // The progress sheet starts hidden; showProgress expands it and hideProgress hides it
        // again.
        progressSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
        logoImage = findViewById(ViewIds.logoImage);
        overflowIcon = findViewById(ViewIds.overflowIcon);
        overflowIcon.setOnClickListener(v -> showOverflowMenu(v));
        findViewById(ViewIds.sheetHeader).setOnClickListener(v -> toggleSheet(v));

        modeSpinner = findViewById(ViewIds.modeSpinner);
        cipherSpinner = findViewById(ViewIds.cipherSpinner);
        modeSpinner.setAdapter(new StringSpinnerAdapter(this, StringConstants.MODE_OPTIONS));
        cipherSpinner.setAdapter(new StringSpinnerAdapter(this, StringConstants.CIPHER_OPTIONS));

        modeSpinner.setSelection(getPref().getInt(StringConstants.PREF_MODE_INDEX, 0));
        cipherSpinner.setSelection(getPref().getInt(StringConstants.PREF_CIPHER_INDEX, 0));
        modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getEditor().putInt(StringConstants.PREF_MODE_INDEX, i).apply();
                reloadConfigs();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        cipherSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                getEditor().putInt(StringConstants.PREF_CIPHER_INDEX, i).apply();
                reloadConfigs();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                // The logo turns to 180 degrees when the log sheet expands and back to 0 when it
                // collapses. toggleSheet reads this rotation to decide which way to move the
                // sheet.
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    logoImage.animate().setDuration(200L).rotation(0);
                } else if (i == BottomSheetBehavior.STATE_EXPANDED) {
                    logoImage.animate().setDuration(200L).rotation(180);
                    // The list is refreshed on expand, so lines logged while the sheet was
                    // collapsed appear when it opens.
                    logListAdapter.refresh();
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
        menuIcon.setOnClickListener(v -> onCancelClicked(v));

        findViewById(ViewIds.drawerButton).setOnClickListener(v -> showSideMenu(v));
    }

    // Always yields View.VISIBLE; the array lookup is only evaluated, not used.
    public final int getPanelVisibility() {
        if(getConfig().getNetworkMode().equals(StringDecoder.decode("", "")))
            return View.VISIBLE;
        networkArrayDragPosition().length();
        return View.VISIBLE;
    }


    /**
     * Binds the drawer views, colours the header by theme, puts a CheckBox into a menu item as its
     * action view, and installs the slide animation. menuIcon flips between 0 and 180 degrees on
     * each open and close.
     */
    public final void setupNavigationDrawer() {
        navigationView = findViewById(ViewIds.navigation_view);
        drawerLayout = findViewById(ViewIds.drawer_layout);
        mainContent = findViewById(ViewIds.main_content);
        View header = navigationView.getHeaderView(0);
        TextView headerTitle = header.findViewById(ViewIds.header_title);
        TextView headerSubtitle = header.findViewById(ViewIds.header_subtitle);
        headerText = header.findViewById(ViewIds.header_caption);
        headerTitle.setTextColor(getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK);
        headerSubtitle.setTextColor(!getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK);
        headerTitle.setText(getResources().getString(StringIds.nav_header_title));
        headerSubtitle.setText(getResources().getString(StringIds.nav_header_subtitle));
        // setActionView returns the menu item, so getActionView hands back the CheckBox that was
        // just created.
        rememberCheck = (CheckBox) navigationView.getMenu().findItem(ViewIds.nav_switch)
                .setActionView(new CheckBox(this)).getActionView();
        rememberCheck.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        rememberCheck.setOnCheckedChangeListener((button, checked) -> onRememberChanged(button, checked));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            // Shrinks the main layout and moves it along with the sliding drawer.
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // At slideOffset 1 the content scales to 0.7 and moves by the drawer width minus
                // 15% of its own width. For example, a 300 px drawer and 1000 px content give 300
                // - 150 = 150 px.
                float scaleDelta = 0.3F * slideOffset;
                float scale = 1.0F - scaleDelta;
                mainContent.setScaleX(scale);
                mainContent.setScaleY(scale);
                float translation = drawerView.getWidth() * slideOffset
                        - mainContent.getWidth() * scaleDelta / 2.0F;
                mainContent.setTranslationX(translation);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                try {
                    // Both callbacks flip the icon from its current angle, so it stays in step
                    // only while opens and closes alternate.
                    if (menuIcon.getRotation() == 0.0F) {
                        menuIcon.animate().setDuration(200L).rotation(180.0F);
                    } else {
                        menuIcon.animate().setDuration(200L).rotation(0.0F);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                try {
                    if (menuIcon.getRotation() == 0.0F) {
                        menuIcon.animate().setDuration(200L).rotation(180.0F);
                    } else {
                        menuIcon.animate().setDuration(200L).rotation(0.0F);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Posts the two stored config values with the connection option asynchronously, then sets
     * isConnecting, which makes runNativeCheck skip its native call. If posting throws,
     * isConnecting is left unchanged.
     */
    public final void startVpn() {
        try {
            HttpPoster.postAsync(getPref().getString(StringConstants.KEY_CONFIG_PRIMARY, ""), getPref().getString(StringConstants.KEY_CONFIG_SECONDARY, ""), getConfig().getConnectionOption());
            isConnecting = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Fills the network card from the entry at the saved network position: name, description or a
     * default, protocol text, flag image from assets, and the radio mode matching the protocol. It
     * then reloads configs and refreshes the spinners and server card. Any failure resets the
     * saved position to 0 and shows the panel, so an index left over from a longer list is
     * corrected on the next refresh.
     */
    public final void updateNetworkCard()
    {
        try {
            if (contentLayout.getVisibility() == View.GONE) {
                configPanel.setVisibility(View.GONE);
            } else {
                configPanel.setVisibility(View.VISIBLE);
            }
            // When the server text view is hidden, the network card stays hidden and nothing else
            // is loaded.
            if (downloadTextView.getVisibility() == View.GONE) {
                configPanel.setVisibility(View.GONE);
                return;
            }
            JSONObject network = networkArrayDragPosition().getJSONObject(getPref().getInt(StringConstants.KEY_NETWORK_POSITION, 0));
            uploadTextView.setText(network.getString(StringDecoder.decode("", "")));
            TextView protocolText = findViewById(ViewIds.network_protocol_text);
            TextView descriptionText  = findViewById(ViewIds.network_description_text);
            if (network.has(StringDecoder.decode("", "")) && !network.getString(StringDecoder.decode("", "")).isEmpty()) {
                descriptionText.setText(network.getString(StringDecoder.decode("", "")));
            } else {
                descriptionText.setText(StringIds.default_description);
            }
            String protocol = decodeJsonValue(network);
            if (protocol.contains(StringDecoder.decode("", ""))) {
                protocolText.setText(StringDecoder.decode("", ""));
            } else {
                   protocolText.setText(protocol);
            }
            // try-with-resources closes the asset stream. A missing flag file lands in the catch
            // and leaves the previous image in place.
            try (InputStream inputStream = getAssets().open(StringDecoder.decode("", "") + network.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                Drawable flag = Drawable.createFromStream(inputStream, null);
                ((ImageView) findViewById(ViewIds.network_flag_image)).setImageDrawable(flag);
            } catch (IOException e) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
            uploadTextView.setTextSize(COMPLEX_UNIT_DIP, 11f);
            protocolText.setTextSize(COMPLEX_UNIT_DIP, 7f);
            getPref().getBoolean(StringDecoder.decode("", ""), false);
            findViewById(ViewIds.network_badge).setVisibility(View.GONE);
            findViewById(ViewIds.network_note_text).setVisibility(View.GONE);
            // Uses the same protocol-to-radio mapping as applyRadioSelection, so both methods
            // settle on the same button.
            if (protocol.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radio_mode3);
            } else if (protocol.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radio_mode2);
            } else if (protocol.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radio_mode5);
            } else if (protocol.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radio_mode6);
            } else if (protocol.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.radio_mode7);
            } else {
                if (network.getInt(StringDecoder.decode("", "")) == 2) {
                    modeGroup.check(ViewIds.radio_mode4);
                    ((TextView) findViewById(ViewIds.network_note_text)).setText(StringDecoder.decode("", ""));
                } else {
                    modeGroup.check(ViewIds.radio_mode1);
                    ((TextView) findViewById(ViewIds.network_note_text)).setText(StringDecoder.decode("", ""));
                }
                findViewById(ViewIds.network_badge).setVisibility(View.GONE);
                findViewById(ViewIds.network_note_text).setVisibility(View.GONE);
                findViewById(ViewIds.network_info_layout).setVisibility(View.VISIBLE);
            }
            configPanel.setVisibility(View.VISIBLE);
            // updateServerCard also calls updateSpinnerState, so the spinners are refreshed twice
            // on this path.
            reloadConfigs();
            updateSpinnerState();
            updateServerCard();
            return;
        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(StringConstants.KEY_NETWORK_POSITION, 0).apply();
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(StringConstants.KEY_NETWORK_POSITION, 0).apply();
        }
        configPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the same probe as checkServerStatus, but on success (a 333-byte body or status 200) it
     * closes the choice dialog and starts the tunnel on the UI thread. Other outcomes show the
     * unreachable text and re-enable the button. It blocks on the network, so callers run it off
     * the UI thread.
     */
    public final void checkInternetAccess(final AlertDialog dialog, final TextView messageText, final TextView buttonText) {
        URL url;
        String unreachableText;
        try {
            url = new URL(StringDecoder.decode("", ""));
            unreachableText = StringDecoder.decode("", "");
        } catch (MalformedURLException e) {
            return;
        }
        HttpURLConnection httpURLConnection = null;
        try {
            httpURLConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
            httpURLConnection.setRequestMethod(StringDecoder.decode("", ""));
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.connect();
            httpURLConnection.getContentLength();
            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[4096];
            int total = 0;
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    break;
                }
                total += read;
            }
            inputStream.markSupported();
            if (total == 333) {
                runOnUiThread(() -> {
                    dialog.dismiss();
                    startVpnService();
                });
                return;
            }
            if (httpURLConnection.getResponseCode() == 200) {
                runOnUiThread(() -> {
                    dialog.dismiss();
                    startVpnService();
                });
                return;
            }
            inputStream.close();
            runOnUiThread(() -> {
                messageText.setText(unreachableText);
                buttonText.setText(StringDecoder.decode("", ""));
                buttonText.setEnabled(true);
            });
        } catch (IOException e) {
            runOnUiThread(() -> {
                buttonText.setText(StringDecoder.decode("", ""));
                buttonText.setEnabled(true);
                messageText.setText(unreachableText);
            });
        } finally {
            if (httpURLConnection != null) httpURLConnection.disconnect();
        }
    }

    /**
     * Fills the server card from the entry at the saved server position: name, status line, detail
     * text, flag asset, and a background chosen by type 0, 1 or 2. Two flags switch the card to a
     * custom look. Any failure, such as an index out of range or a missing flag asset, resets the
     * saved position to 0 and still shows the card.
     */
    public final void updateServerCard()
    {
        try {
            JSONObject server = serverArrayDragPosition().getJSONObject(getPref().getInt(StringConstants.KEY_SERVER_POSITION, 0));
            downloadTextView.setText(server.getString(StringDecoder.decode("", "")));
            TextView statusLine            = findViewById(ViewIds.server_status_text);
            // The saved status text is shown only when it is non-empty and a flag is off;
            // otherwise the default description appears.
            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty() && !getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                statusLine.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            } else {
                statusLine.setText(StringIds.default_description);
            }
            TextView detailText             = findViewById(ViewIds.server_detail_text);
            RelativeLayout serverCard  = findViewById(ViewIds.server_card_layout);
            detailText.setText(serverDetailText(server));
            InputStream flagStream = getAssets().open(StringDecoder.decode("", "") + server.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            ((ImageView) findViewById(ViewIds.server_flag_image)).setImageDrawable(Drawable.createFromStream(flagStream, null));
            flagStream.close();
            downloadTextView.setTextSize(COMPLEX_UNIT_DIP, 11f);
            detailText.setTextSize(COMPLEX_UNIT_DIP, 7f);
            if (server.getInt(StringDecoder.decode("", "")) == 0) {
                serverCard.setBackgroundResource(DrawableIds.bg_server_type_0);
            } else if (server.getInt(StringDecoder.decode("", "")) == 1) {
                serverCard.setBackgroundResource(DrawableIds.bg_server_type_1);
            } else if (server.getInt(StringDecoder.decode("", "")) == 2) {
                serverCard.setBackgroundResource(DrawableIds.bg_server_type_2);
            }
            // When both flags are set, the server's own name, detail and flag are replaced by
            // fixed custom ones.
            if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                downloadTextView.setText(StringDecoder.decode("", ""));
                detailText.setText(StringDecoder.decode("", ""));
                ((ImageView) findViewById(ViewIds.server_flag_image)).setImageResource(DrawableIds.ic_custom_flag);
                serverCard.setBackgroundResource(DrawableIds.bg_server_custom);
            }
            contentLayout.setVisibility(View.VISIBLE);
            if (getPref().getBoolean(StringConstants.KEY_SERVER_OVERRIDE, false)) {
                serverCard.setBackgroundResource(DrawableIds.bg_server_custom);
                detailText.setText(StringDecoder.decode("", ""));
            }
            updateSpinnerState();
        } catch (Exception ex) {
            contentLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(StringConstants.KEY_SERVER_POSITION, 0).apply();
            updateSpinnerState();
        }
    }

    /**
     * Puts the choice dialog into a waiting state and disables its button, then one second later
     * runs checkInternetAccess on a new thread.
     */
    public final void retryConnectionCheck(final TextView messageText, final TextView buttonText, final AlertDialog dialog, final View view) {
        messageText.setText(StringDecoder.decode("", ""));
        buttonText.setEnabled(false);
        buttonText.setText(StringDecoder.decode("", ""));
        // The check goes over the network, off the main thread; it shows its outcome on the UI thread
        new Handler().postDelayed(() -> new Thread(() -> checkInternetAccess(dialog, messageText, buttonText)).start(), 1000L);
    }

    /**
     * Non-cancelable confirmation dialog. Its confirm button clears all app data through
     * ActivityManager; its cancel button only closes the dialog.
     */
    public final void showClearDataDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        View dialogView = LayoutInflater.from(this).inflate(LayoutIds.dialog_connect, null);
        alertDialog = new AlertDialog.Builder(this).create();
         RelativeLayout confirmButton = dialogView.findViewById(ViewIds.dialog_confirm_button);
         TextView titleText = dialogView.findViewById(ViewIds.dialog_title_text);
         TextView messageText = dialogView.findViewById(ViewIds.dialog_message_text);
         TextView confirmText = dialogView.findViewById(ViewIds.dialog_confirm_text);
         TextView cancelText = dialogView.findViewById(ViewIds.dialog_cancel_text);
         messageText.setTextColor(getConfig().getTextColor());
         cancelText.setTextColor(getConfig().getAccentColor());
        dialogView.findViewById(ViewIds.dialog_divider).setBackgroundColor(getConfig().getAccentColor());
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        titleText.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        confirmText.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        titleText.setText(StringDecoder.decode("", ""));
        messageText.setText(StringDecoder.decode("", ""));
        confirmText.setText(StringDecoder.decode("", ""));
        cancelText.setText(StringDecoder.decode("", ""));
         confirmButton.setOnClickListener(view -> clearAppData(view));
        dialogView.findViewById(ViewIds.dialog_cancel_button).setOnClickListener(view -> {
            onDismissClicked(view);
        });
        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    /**
     * Second button of the choice dialog: it starts the tunnel without testing internet access
     * first.
     */
    public final void dismissAndStartVpn(final AlertDialog dialog, final View view) {
        dialog.dismiss();
        startVpnService();
    }


    /**
     * One-button message dialog held in a local AlertDialog, so it can appear on top of whatever
     * alertDialog holds.
     */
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
        cancelBtn.setOnClickListener(view -> dismissDialogView(messageDialog, view));
        messageDialog.setView(dialogView);
        messageDialog.setCancelable(false);
        messageDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialogAnimation;
        messageDialog.show();
    }

    /**
     * Middle step of the message-update chain: it checks unless a check is running, then imports 2
     * s later, and logs any failure.
     */
    public final void scheduleUpdateCheckLogged(Handler handler) {
        try {
            if (!checking)
                checkForUpdates();
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
        handler.postDelayed(()->
                importWhenIdleLogged(), 2000);
    }

    /**
     * Same as scheduleUpdateCheckLogged, except that failures are dropped silently;
     * scheduleDelayedChecks uses it.
     */
    public final void scheduleUpdateCheck(Handler handler) {
        try {
            if (!checking)
                checkForUpdates();
        } catch (Exception e) {
        }
        handler.postDelayed(()->
                importWhenIdle(), 2000);
    }

    /**
     * Import guard used by scheduleUpdateCheckLogged; it starts importServerProfile only when no
     * import is running and logs what throws.
     */
    public final void importWhenIdleLogged() {
        try {
            if (!importing) {
                importServerProfile();
            }
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
    }

    /**
     * Import guard used by scheduleStatusCheck, with the same skip-and-log behaviour.
     */
    public final void tryImportServerProfile() {
        try {
            if (!importing) {
                importServerProfile();
            }
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
    }

    /**
     * Variant of importServerProfile for a user-started import. It shows the progress sheet and
     * fetches from another stored URL with the API token. When isNewVersion says no, it shows the
     * saved message instead. A fetch failure clears the flag, hides progress and shows a toast.
     */
    public final void importRemoteProfile() {
        new SystemInfo(this);
        importing = true;
        String url = getPref().getString(StringConstants.importUrlKey, "");
        showProgress();
        new HttpFetcher(url, getConfig().getApiToken(), vpnConnected, new HttpFetcher.Listener() {
            @Override
            public void onFailure(String failureText) {
                importing = false;
                hideProgress();
                try {
                    SystemInfo.showToast(CipherUtil.encode(StringDecryptor.decrypt("", ""), FileUtils.fromAlphabetHex(CipherUtil.secretKey)),
                            CipherUtil.encode(StringDecryptor.decrypt("", ""), FileUtils.fromAlphabetHex(CipherUtil.secretKey)));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFetched(String body) {
                // The flag is cleared before decrypting, so an exception from decryptPayload,
                // which sits outside the try, still leaves it cleared.
                importing = false;
                String data = FileUtils.decryptPayload(body);
                hideProgress();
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

                        loadServerArrayDragPosition();
                        loadNetworkArrayDragPosition();

                        // Same positional rewrite as in importServerProfile, but with the
                        // serverPositionKey and networkPositionKey keys.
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
                            importServerConfigs(res.getJSONArray(StringDecryptor.decrypt("", "")).toString());
                        }

                        getEditor().putBoolean(StringDecryptor.decrypt("", ""), false).apply();

                        reloadConfigs();
                        reloadConfigs();
                        updateServerCard();
                        updateNetworkCard();

                        serverNameText.setText(String.format(StringDecryptor.decrypt("", ""), res.getString(StringDecryptor.decrypt("", ""))));
                        modeLabel.setText(StringConstants.modeNames[getPref().getInt(StringDecryptor.decrypt("", ""), 0)]);
                        showInfoDialog(StringDecryptor.decrypt("", ""), res.getString(StringDecryptor.decrypt("", "")));

                        submitReloadProfileIntent(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
                    } else {
                        showInfoDialog(StringDecryptor.decrypt("", ""), getPref().getString(StringConstants.messageKey, ""));
                    }
                }catch (Exception e){
                    importing = false;
                    Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
                }
            }
        }).launchFetch();
    }

    /**
     * Non-cancelable retry dialog. Its main button rechecks the endpoint through retryServerCheck
     * and updates the text in place without closing; the secondary button closes it.
     */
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

    /**
     * Types the saved message into a one-button dialog held in a local AlertDialog, which the
     * button closes through dismissDialogClick.
     */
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
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Import guard used by scheduleUpdateCheck; it skips while an import is running and logs
     * failures.
     */
    public final void importWhenIdle() {
        try {
            if (!importing) {
                importServerProfile();
            }
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
    }

    /**
     * Calls the native c() only while isConnecting is false; any exception is dropped.
     */
    public final void runNativeCheck() {
        try {
            if (!isConnecting) {
                c();
            }
        } catch (Exception e) {
        }
    }


    /**
     * Pre-fills the two stored credentials and the config's retry count. Save goes through
     * saveCustomSettings and Close through cancelCustomSettings, and both also update
     * rememberCheck.
     */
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
        TextView closeText = dialogView.findViewById(ViewIds.close_text);
        TextView titleLabel = dialogView.findViewById(ViewIds.dialog_title);
        TextView passLabel = dialogView.findViewById(ViewIds.password_label);

        titleLabel.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        passLabel.setTextColor(getConfig().isNightMode() ? Color.BLACK : Color.WHITE);
        closeText.setTextColor(getConfig().getBackgroundColor());
        usernameInput.setText(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
        passwordInput.setText(getPref().getString(StringDecryptor.decrypt("", ""), StringDecryptor.decrypt("", "")));
        retryInput.setText(String.valueOf(getConfig().getRetryCount()));
        saveButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getBackgroundColor()));

        saveButton.setOnClickListener(v -> saveCustomSettings(retryInput, usernameInput, passwordInput, alertDialog, v));
        dialogView.findViewById(ViewIds.close_button).setOnClickListener(v -> cancelCustomSettings(alertDialog, v));

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    /**
     * Second step of the 37 s chain: it checks unless a check is running, then tries an import 3 s
     * later.
     */
    public final void scheduleStatusCheck(Handler handler) {

        try {
            if (!checking) {
                checkForUpdates();
            }
        } catch (Exception e) {
            Logger.log(StringDecryptor.decrypt("", "") + e.getMessage());
        }
        handler.postDelayed(this::tryImportServerProfile, 3000);
    }

    /**
     * Runs saveConfigFlag one second later on the main looper.
     */
    public final void scheduleCheckDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(this::saveConfigFlag, 1000);
    }

    /**
     * Shows the stored password in plain text when visible. When hidden it shows a fixed mask, or
     * empty text if nothing is stored. Each setText also fires passwordInput's watcher from
     * initViews.
     */
    public final void togglePasswordVisibility(View v) {
        passwordVisible = !passwordVisible;
        SharedPreferences prefs = getPref();
        String savedPassword = prefs.getString(StringDecryptor.decrypt("", ""), "");
        if (passwordVisible) {
            passwordInput.setText(savedPassword);
        } else {
            passwordInput.setText(savedPassword.isEmpty() ? "" : StringDecryptor.decrypt("", ""));
        }
    }

    /**
     * Called from startOpenVPN. It resolves an external key alias for the selected profile and
     * continues in connectToServer.
     */
    public final void chooseCertificate() {
        resolveExternalPkiAlias(getSelectedProfile(), this::connectToServer);
    }

    /**
     * Overflow menu of the log sheet: id 1 clears the log list; id 2 copies the log text and shows
     * a toast only when the copy succeeds.
     */
    public final boolean onMenuItemClicked(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == 1) {
            logListAdapter.reset();
        } else if (id == 2 && FileUtils.copyToClipboard(this, Logger.getLogText())) {
            SystemInfo.showToast(resString(StringIds.log_copied), StringDecryptor.decrypt("", ""));
        }

        return true;
    }

    /**
     * Removing before posting keeps a single statusUpdater pending, so calls from startVpnService
     * and from the loop itself never double the refresh rate.
     */
    public final void restartAfterDelay() {

        cancelPendingRefresh();
        handler.postDelayed(statusUpdater, 1000);
    }

    public final void showOverflowMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(1, 1, 1, StringDecryptor.decrypt("", ""));
        popup.getMenu().add(2, 2, 2, StringDecryptor.decrypt("", ""));
        popup.setOnMenuItemClickListener(this::onMenuItemClicked);
        popup.show();
    }

    /**
     * Returns null when no profile list exists; otherwise whatever the list holds for the cached
     * token.
     */
    public final OpenVPNService.Profile getSelectedProfile() {
        OpenVPNService.ProfileList profileList = profile_list();
        return profileList != null ? profileList.get(getConfig().getCachedToken()) : null;
    }

    /**
     * Uses the logo's angle, kept in step by the sheet callback, to decide whether to expand or
     * collapse the log sheet.
     */
    public final void toggleSheet(View v) {
        if (logoImage.getRotation() == 0) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        } else {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * From Android 6 it checks one permission, and from Android 11 also all-files access. If
     * either is missing the trial flag is switched off; otherwise saveConfigFlag runs 1 s later.
     * Below Android 6 nothing is set.
     */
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

    /**
     * Hides the progress sheet and cancels the pending connection.
     */
    public final void onCancelClicked(View v) {
        hideProgress();
        cancelConnection();
    }

    /**
     * Falls back to the default background if decoding the requested one runs out of memory.
     */
    public final void setBackgroundResourceSafe(int background) {

        try {
            findViewById(ViewIds.main_background).setBackgroundResource(background);

        } catch (OutOfMemoryError e) {
            StringDecryptor.decrypt("", "");
            StringDecryptor.decrypt("", "");
            findViewById(ViewIds.main_background).setBackgroundResource(DrawableIds.background_default);
        }
    }

    /**
     * Side menu actions: id 0 opens the web page with the normalized DNS, id 1 asks to clear app
     * data, and id 2 stops an active tunnel and exits the process.
     */
    public final boolean onSideMenuItemClicked(MenuItem item) {
        int id = item.getItemId();
        if (id == 0) {
            Intent intent = new Intent(this, webActivity.class);
            intent.putExtra(StringDecryptor.decrypt("", ""), getConfig().getNormalizedDns());
            startActivity(intent);
            return true;
        }
        if (id == 1) {
            showClearDataDialog();

        } else if (id == 2) {

            if (PrideVexService.isVpnActive()) {
                disconnectVpn();
            }

            finishAndRemoveTask();
            System.exit(0);
        }
        return true;
    }

    public final void showSideMenu(View anchor) {
        PopupMenu popup = new PopupMenu(this, anchor);
        popup.getMenu().add(0, 0, 0, StringDecryptor.decrypt("", ""));
        popup.getMenu().add(1, 1, 1, StringDecryptor.decrypt("", ""));
        popup.getMenu().add(2, 2, 2, StringDecryptor.decrypt("", ""));
        popup.setOnMenuItemClickListener(this::onSideMenuItemClicked);
        popup.show();
    }

    /**
     * With debug logging on and the default password while connected, it disconnects 55 s later,
     * but only if the password is still the default at that moment.
     */
    public final void scheduleAutoDisconnect() {
        if (getConfig().isDebugLog() && getConfig().isDefaultPassword() && vpnConnected) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getConfig().isDefaultPassword()) {
                        disconnectVpn();
                    }
                }
            }, 55000);
        }
    }

    /**
     * Chooses the look of the connect area. With notifications off or no network it stops the
     * animations, shows 100 or 0 progress, and resets the status views unless locked. Otherwise a
     * connection stops the animations at 100, a locked state starts the spinner, and an idle state
     * resets.
     */
    public final void updateConnectionUi(boolean locked) {

        if (!getConfig().isNotificationsEnabled() || !SystemInfo.isNetworkAvailable(this)) {
            connectButton.clearAnimation();
            setBackgroundResourceSafe(DrawableIds.background_default);
            if (loadingView.isStarted()) {
                loadingView.stop();
            }
            progressBar.setProgressWithAnimation(vpnConnected ? 100 : 0);
            if (spinAnimation != null) {
                spinAnimation.cancel();
            }
            resetStatusViews(!locked);
        } else {
            if (vpnConnected) {
                connectButton.clearAnimation();
                setBackgroundResourceSafe(DrawableIds.background_default);
                if (loadingView.isStarted()) {
                    loadingView.stop();
                }
                progressBar.setProgressWithAnimation(100);
                if (spinAnimation != null) {
                    spinAnimation.cancel();
                }
            } else if (locked) {
                // The spinner and button rotation start only when not already running, so repeated
                // refreshes do not restart the animation.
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

    /**
     * While Logger reports busy, the toggle is reverted to the stored value instead of saving the
     * new one.
     */
    public final void onRememberChanged(CompoundButton button, boolean isChecked) {
        if (!Logger.isBusy()) {
            getEditor().putBoolean(StringDecryptor.decrypt("", ""), isChecked).apply();
        } else {
            rememberCheck.setChecked(getPref().getBoolean(StringDecryptor.decrypt("", ""), false));
        }
    }

    /**
     * Cancelable dialog with a fixed title and the given message. Its open button passes url to
     * openLink and its close button only dismisses.
     */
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

        dialogView.findViewById(ViewIds.close_button).setOnClickListener(this::onDialogClose);
        openButton.setOnClickListener(v -> openLink(url, v));

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(true);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    /**
     * When any premium option is on, startVpn runs 12 s later. onCreate and onResume both call
     * this, so each resume queues another run.
     */
    public final void scheduleReconnectIfEnabled() {
        if (getConfig().hasAnyPremium()) {
            new Handler().postDelayed(this::startVpn, 12000);
        }
    }

    /**
     * clearApplicationUserData removes all of this app's stored data; if the call throws, the
     * stack trace is printed.
     */
    public final void clearAppData(View v) {

        try {
            ActivityManager am = (ActivityManager) getSystemService(StringDecryptor.decrypt("", ""));
            am.clearApplicationUserData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        alertDialog.dismiss();
    }

    /**
     * Lets callers on any thread show the progress dialog by queuing it to the UI thread.
     */
    public final void postUiUpdate(String title, String message) {
        runOnUiThread(() -> {
            showProgressDialog(title, message);
        });
    }

    private native boolean c();

    public static native boolean hd(String p0);

    private static native boolean si();

    /**
     * Stops the arrow rotation started by showProgress and hides the progress sheet.
     */
    public final void hideProgress() {
        if (arrowIcon != null) {
            arrowIcon.clearAnimation();
        }
        progressSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
    }


    /**
     * The connect button toggles the connection. The two cards start the same activity class with
     * different extra values.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.connectButton) {
            toggleConnection();
        } else if (id == R.id.contentLayout) {
            startActivity(new Intent(OpenVPNClient.this, ConfigSpinnerAdapter.class)
                    .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        } else if (id == R.id.configPanel) {
            startActivity(new Intent(OpenVPNClient.this, ConfigSpinnerAdapter.class)
                    .putExtra(StringDecoder.decode("", ""), StringDecoder.decode("", "")));
        }
    }

    /**
     * Request 1 is the VPN permission screen; on success it retries startVpnConnection. Request 2
     * is a picked file: its text is decrypted and, when canImport accepts its version, merged and
     * stored like the remote imports, with the result shown through postUiUpdate. Otherwise the
     * saved message is shown. A cancelled pick recreates the activity, and other codes go to the
     * superclass.
     */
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
                        JSONArray serverArray = new JSONArray();
                        JSONArray networkArray = new JSONArray();


                        JSONObject importedJson = new JSONObject(imported);


                        if (getConfig().canImport(importedJson.getString(StringDecoder.decode("", "")), getPref().getString(configVersionKey, StringDecoder.decode("", "")))) {
                            // Saved servers first, then the imported ones
                            if (addOrEditedServers().length() != 0) {
                                for (int i = 0; i < addOrEditedServers().length(); i++) {
                                    serverArray.put(addOrEditedServers().getJSONObject(i));
                                }
                            }
                            if (importedJson.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int i = 0; i < importedJson.getJSONArray(StringDecoder.decode("", "")).length(); i++) {

                                    serverArray.put(importedJson.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                }
                            }

                            // Saved networks first, then the imported ones
                            if (addOrEditedNetwork().length() != 0) {
                                for (int i = 0; i < addOrEditedNetwork().length(); i++) {
                                    networkArray.put(addOrEditedNetwork().getJSONObject(i));
                                }
                            }
                            if (importedJson.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int i = 0; i < importedJson.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                    networkArray.put(importedJson.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                }
                            }
                            if (importedJson.getJSONArray(StringDecoder.decode("", "")).length() != 0) {
                                for (int i = 0; i < importedJson.getJSONArray(StringDecoder.decode("", "")).length(); i++) {
                                    networkArray.put(importedJson.getJSONArray(StringDecoder.decode("", "")).getJSONObject(i));
                                }
                            }

                            getServerData().save(StringDecoder.decode("", ""), serverArray.toString());
                            getNetworkData().save(StringDecoder.decode("", ""), networkArray.toString());
                            loadServerArrayDragPosition();
                            loadNetworkArrayDragPosition();
                            // Writes both drag positions back with their current values, or 0 when
                            // unset.
                            getEditor().putInt(fileTextT1, getPref().getInt(fileTextT1, 0)).apply();
                            getEditor().putInt(fileTextU1, getPref().getInt(fileTextU1, 0)).apply();

                            getEditor().putString(configVersionKey, importedJson.getString(StringDecoder.decode("", ""))).apply();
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
                            serverNameText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(configVersionKey, StringDecoder.decode("", ""))));
                            postUiUpdate(StringDecoder.decode("", ""), importedJson.getString(StringDecoder.decode("", "")));

                            reloadConfigs();
                            updateServerCard();
                            updateNetworkCard();
                            modeLabel.setText(modeLabels[getPref().getInt(StringDecoder.decode("", ""), 0)]);
                            submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

                            if (PrideVexService.isVpnActive()) {
                                disconnectVpn();
                            }
                        } else {
                            postUiUpdate(StringDecoder.decode("", ""), getPref().getString(fileTextF1, ""));
                        }
                    } catch (Exception e) {
                        SystemInfo.showToast(StringDecoder.decode("", ""), e.getMessage());
                    }
                    // Checked again after the try, so an active tunnel is asked to stop whatever
                    // the outcome of the import.
                    if (PrideVexService.isVpnActive()) {
                        disconnectVpn();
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

    /**
     * The order of steps matters: the layout comes before any findViewById, the preference helpers
     * and service binding before loadDefaultConfig, and initViews before anything that reads the
     * view fields. It ends with the update check, the native check and the required-version check.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.act_fix);

        new SystemInfo(this);
        // Created on the UI thread, so posts made to it, such as those from onStateChanged, run on
        // the UI thread.
        this.uiHandler = new Handler();

        dataHelper = new TextPrefs(PrideVexApplication.getDefaultPrefs());
        new PrefsHolder(PrideVexApplication.getDefaultPrefs());

        spinAnimation = AnimationUtils.loadAnimation(this, R.anim.load_rotate_anim);

        FileUtils.storeFixToken(this);

        doBindService();
        loadDefaultConfig();
        syncServiceState();
        // main_background is read directly here because initViews has not run yet.
        findViewById(R.id.main_background).setBackgroundColor(getConfig().getBackgroundColor());



        initViews();


        checkStoragePermission();

        loadV2RaySetups();

        modeLabel = findViewById(R.id.LmH);
        modeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
        modeLabel.setText(modeLabels[getPref().getInt(StringDecoder.decode("", ""), 0)]);


        contentLayout.setOnClickListener(this);
        configPanel.setOnClickListener(this);
        connectButton.setOnClickListener(this);

        scheduleStatusReset();

        submitReloadProfileIntent(getPref().getString(StringDecoder.decode("", ""), StringDecoder.decode("", "")));

        // Request code 1234; whatever the user answers, onRequestPermissionsResult then loads the
        // profile.
        if (PermissionUtil.checkPermission(this, StringDecoder.decode("", "")) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{StringDecoder.decode("", "")}, 1234);
        }

        syncVpnState();
        syncLogState();
        scheduleReconnectIfEnabled();

        modeGroup = findViewById(R.id.ms2181);

        // The saved mode index selects which radio button to check, in radioIdToIndex's order; an
        // index outside 0..6 throws ArrayIndexOutOfBoundsException.
        modeGroup.check(new int[]{R.id.radio_mode1, R.id.radio_mode3, R.id.radio_mode4, R.id.radio_mode2, R.id.radio_mode5, R.id.radio_mode6, R.id.radio_mode7}[getPref().getInt(StringDecoder.decode("", ""), 0)]);

        // The listener is attached after the initial check, so restoring the saved mode does not
        // run applyRadioSelection.
        modeGroup.setOnCheckedChangeListener(
                (radioGroup, checkedId) ->
                        applyRadioSelection(radioGroup, checkedId)
        );

        getEditor().putInt(fileTextT1, getPref().getInt(fileTextT1, 0)).apply();
        getEditor().putInt(fileTextU1, getPref().getInt(fileTextU1, 0)).apply();

        // Here the listener is attached before setChecked, so restoring a saved true value runs
        // onSwitchChanged, which stores it again and checks radio mode 4.
        autoSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onSwitchChanged(buttonView, isChecked));
        boolean connected = getPref().getBoolean(StringDecoder.decode("", ""), false);
        autoSwitch.setChecked(connected);

        checkForUpdates();
        syncNativeState();
        checkRequiredVersion();
    }

    /**
     * The refresh loop is cancelled after teardown so that no statusUpdater tick runs against a
     * destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
        cancelPendingRefresh();
    }

    /**
     * Previews the picked colour only; onFragmentDone decides whether to save it.
     */
    @Override
    public void onColorSelection(int selectedColor) {
        accentColor = selectedColor;
        applyThemeColor(selectedColor);
    }

    /**
     * When the chooser finishes with the matching tag, the picked colour is saved. Any other tag
     * repaints with the stored colour, which undoes the preview.
     */
    @Override
    public void onFragmentDone(String tag) {
        int color;
        if (tag.equals(StringDecoder.decode("", ""))) {
            getConfig().setThemeColor(accentColor);
            color = accentColor;
        } else {
            color = getConfig().getBackgroundColor();
        }
        applyThemeColor(color);
    }

    /**
     * The profile is loaded after every permission result, whether it was granted or denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        loadProfile(getPref().getString(fileTextF1, ""));
    }

    /**
     * Re-registers the Logger listeners, shows the current connection state, and refreshes
     * whatever settings screens may have changed: configs, cards, labels, navigation header and
     * V2Ray setup. An expanded log sheet is collapsed, and a reconnect may be queued.
     */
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
        reloadConfigs();
        serverNameText.setText(String.format(StringDecoder.decode("", ""), getPref().getString(configVersionKey, StringDecoder.decode("", ""))));
        refreshUiState();
        updateServerCard();
        updateNetworkCard();
        applySavedSettings();
        if (getConfig().getProtocol().equals(StringDecoder.decode("", ""))) {
            loadV2rayConfig();
        }
        modeLabel.setText(modeLabels[getPref().getInt(StringDecoder.decode("", ""), 0)]);
        ipLabel.setText(getPref().getString(fileTextUpperG0, defaultIpLabel));
        refreshNavigationHeader();
        if (getConfig().getProtocol().equals(StringDecoder.decode("", ""))) {
            reloadV2RAY();
        }
        // Collapses the log sheet so that returning to the screen starts from the compact view.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        scheduleReconnectIfEnabled();
    }

    @Override
    public void onStart() {
        // Marks the activity as visible again; onStop clears the flag.
        super.onStart();
        isStopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        isStopped = true;
    }

    /**
     * Expands the progress sheet and spins arrowIcon every 2 s, repeating until hideProgress
     * clears the animation. The pivot is at 37% of the parent's size on both axes.
     */
    public final void showProgress() {
        TextView progress = findViewById(R.id.l1fo3);
        progress.setText(StringDecoder.decode("", ""));
        progressSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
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

    /**
     * After the base class starts, the launch continues by resolving the key alias, which ends in
     * connectToServer.
     */
    @Override
    public void startOpenVPN() {
        super.startOpenVPN();
        chooseCertificate();
    }

    /**
     * Back closes what is open in this order: drawer and expanded log sheet together, the drawer
     * alone, the expanded log sheet, then the progress sheet. Only when none of these applies does
     * it show the exit dialog, whose buttons exit the app or launch the other intent.
     */
    @Override
    public void onBackPressed() {
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && isDrawerOpen()) {
            closeDrawerIfOpen();
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED && isDrawerOpen()) {
            closeDrawerIfOpen();
        } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED && !isDrawerOpen()) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else if (progressSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {

            hideProgress();
        } else {


            // The previous instance is dismissed first so that repeated back presses do not stack
            // dialogs.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View layout = inflater.inflate(R.layout.dev_view, null);

            dialog = new AlertDialog.Builder(this).create();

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
            layout.findViewById(R.id.start_updapp).setOnClickListener(view -> launchCategoryIntent(view));
            dialog.setView(layout);
            dialog.setCancelable(true);
            //noinspection ConstantConditions
            dialog.getWindow().getAttributes().windowAnimations = R.style.mypop_animation;
            dialog.show();
        }
    }
}
