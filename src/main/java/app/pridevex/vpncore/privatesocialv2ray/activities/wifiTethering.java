/*
 * Runs a screen that starts and stops ProxyService on a user-chosen port and shows the device's
 * local IPv4 address with that port. onCreate colours the window and toolbar from getConfig() and
 * opens the SharedPreferences. It then calls initViews, which reads the saved port from those
 * preferences, and then bindListeners, so preferences must be set before initViews runs. Starting
 * checks the port text against a pattern, checks the local address prefix and probes the port with
 * PortCheckTask before it launches the service and saves the port. The static ProxyService.running
 * flag decides which of the start and stop buttons shows when the screen is built.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.pridevex.vpncore.privatesocialv2ray.service.ProxyService;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import unnamed.DrawableIds;
import unnamed.LayoutIds;
import unnamed.StringDecryptor;
import unnamed.StringIds;
import unnamed.StyleIds;
import unnamed.ViewIds;

public class wifiTethering extends OpenVPNClientBase {

    /**
     * These view references stay null until initViews assigns them, so bindListeners and every
     * click handler depend on initViews having run first.
     */
    public EditText portInput;
    public Button startButton;
    public Button stopButton;
    public ImageView settingsIcon;
    public TextView statusText;
    public TextView addressText;
    public Button helpButton;
    public Button refreshButton;
    /**
     * Assigned in onCreate before initViews reads the last saved port from it; startProxy writes
     * the port back under the same key.
     */
    public SharedPreferences preferences;

    /**
     * Routes each control to its handler through method references; onCreate calls this last,
     * after initViews has filled the fields it dereferences.
     */
    public final void bindListeners() {
        settingsIcon.setOnClickListener(this::onSettingsIconClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
        helpButton.setOnClickListener(this::onHelpClick);
        startButton.setOnClickListener(this::onStartClick);
        stopButton.setOnClickListener(this::onStopClick);
    }

    public final void initViews() {
        portInput = findViewById(ViewIds.portInput);
        startButton = findViewById(ViewIds.startButton);
        stopButton = findViewById(ViewIds.stopButton);
        settingsIcon = findViewById(ViewIds.settingsIcon);
        statusText = findViewById(ViewIds.statusText);
        addressText = findViewById(ViewIds.addressText);
        helpButton = findViewById(ViewIds.helpButton);
        refreshButton = findViewById(ViewIds.refreshButton);

        // Tints the settings icon to contrast with the theme, white when dark and black otherwise.
        settingsIcon.setColorFilter(
                getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK,
                PorterDuff.Mode.SRC_IN
        );

        // Mirrors the service state when the screen is built, so a recreated screen shows the stop
        // button and a locked port field while the proxy runs.
        if (ProxyService.running) {
            startButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        // Restores the port that startProxy last saved, with a default string used when no value
        // has been stored.
        portInput.setText(
                preferences.getString(
                        StringDecryptor.decrypt("", ""),
                        StringDecryptor.decrypt("", "")
                )
        );

        findViewById(ViewIds.startButtonBackground)
                .setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        findViewById(ViewIds.stopButtonBackground)
                .setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        helpButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
        refreshButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getPrimaryColor()));
    }

    public final void onSettingsIconClick(View view) {
        openTargetActivity();
    }

    public final void onRefreshClick(View view) {
        refresh();
    }

    public final void onHelpClick(View view) {
        // Title and message go through Html.fromHtml and back to plain strings, so any tags are
        // stripped before showHelpDialog renders them again.
        showHelpDialog(
                String.valueOf(
                        Html.fromHtml(
                                StringDecryptor.decrypt("", "")
                        )
                ),
                String.valueOf(
                        Html.fromHtml(
                                StringDecryptor.decrypt("", "")
                        )
                )
        );
    }

    public final void onStartClick(View view) {
        startProxy();
    }

    public final void onStopClick(View view) {
        stopProxy();
    }

    /**
     * Builds an info dialog from the infoDialog layout; setCancelable(false) blocks back presses
     * and outside taps, so the close button is the only way to dismiss it.
     */
    private void showHelpDialog(String title, String message) {
        View dialogView = LayoutInflater.from(this)
                .inflate(LayoutIds.infoDialog, null);

        AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        RelativeLayout closeBtn = dialogView.findViewById(ViewIds.dialogCloseButton);
        TextView titleView = dialogView.findViewById(ViewIds.dialogTitle);
        TextView contentView = dialogView.findViewById(ViewIds.dialogMessage);
        TextView buttonText = dialogView.findViewById(ViewIds.dialogButtonText);

        contentView.setTextColor(getConfig().getTextColor());

        dialogView.findViewById(ViewIds.dialogHeader)
                .setBackgroundColor(getConfig().getPrimaryColor());

        closeBtn.setBackgroundTintList(
                ColorStateList.valueOf(getConfig().getPrimaryColor())
        );

        titleView.setText(title);
        buttonText.setText(
                StringDecryptor.decrypt("", "")
        );

        // Hides the secondary view so the dialog shows a single close button.
        dialogView.findViewById(ViewIds.dialogSecondaryView)
                .setVisibility(View.GONE);

        closeBtn.setOnClickListener(v -> dismissDialog(alertDialog, v));

        // Newlines are replaced with a string from StringDecryptor before HTML rendering, which
        // would otherwise treat raw newlines as plain whitespace.
        contentView.setText(
                Html.fromHtml(
                        message.replace("\n", StringDecryptor.decrypt("", ""))
                )
        );

        alertDialog.setView(dialogView);
        alertDialog.setCancelable(false);
        // The window exists once create() has run, so its animation style can be set before
        // show().
        alertDialog.getWindow()
                .getAttributes().windowAnimations =
                StyleIds.dialogAnimation;

        alertDialog.show();
    }

    /**
     * Closes the given dialog; the close button's listener passes its own view along with it.
     */
    public static void dismissDialog(
            AlertDialog dialog,
            View v
    ) {
        dialog.dismiss();
    }

    /**
     * Runs its checks in order and stops at the first failure: the text pattern, then the local
     * address prefix, then port availability. Only when all three pass does it start the service,
     * save the port and swap the buttons.
     */
    private void startProxy() {
        // The pattern check must come before Integer.parseInt, which throws on text that is not a
        // whole number.
        if (!portInput.getText()
                .toString()
                .matches(
                        StringDecryptor.decrypt("", "")
                )) {

            statusText.setText(
                    StringDecryptor.decrypt("", "")
            );
            addressText.setText("");
            return;
        }

        int port = Integer.parseInt(
                portInput.getText().toString()
        );

        // getLocalAddress(true) returns the first non-loopback IPv4 address or an empty string; if
        // that value lacks the expected prefix, the user is sent to the target activity and
        // nothing starts.
        if (!getLocalAddress(true)
                .trim()
                .startsWith(
                        StringDecryptor.decrypt("", "")
                )) {
            openTargetActivity();
            return;
        }

        try {
            // get() blocks the calling thread until the background probe finishes, so the result
            // is known before the service is started.
            boolean isPortFree =
                    new PortCheckTask().execute(port).get();
            if (!isPortFree) {
                refreshButton.setVisibility(View.GONE);
                return;
            }
        } catch (ExecutionException | InterruptedException e) {
            e.printStackTrace();
            statusText.setText(
                    StringDecryptor.decrypt("", "")
            );
            addressText.setText("");
            return;
        }

        // The port travels to the service as an int extra under a key from StringDecryptor.
        Intent intent = new Intent(this, ProxyService.class);
        intent.putExtra(
                StringDecryptor.decrypt("", ""),
                port
        );

        // apply() writes the port asynchronously; the stored string is what initViews restores the
        // next time the screen is built.
        preferences.edit()
                .putString(
                        StringDecryptor.decrypt("", ""),
                        portInput.getText().toString()
                )
                .apply();

        startService(intent);

        statusText.setText(
                StringDecryptor.decrypt("", "")
        );

        addressText.setText(
                String.format(
                        StringDecryptor.decrypt("", ""),
                        getLocalAddress(true),
                        port
                )
        );

        startButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.VISIBLE);
        portInput.setEnabled(false);
    }

    /**
     * Stops the service and resets the status text; both the stop button and the toolbar's back
     * navigation call it.
     */
    private void stopProxy() {
        stopService(
                new Intent(this, ProxyService.class)
        );

        statusText.setText(
                StringDecryptor.decrypt("", "")
        );
        addressText.setText("");

        if (ProxyService.running) {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
            portInput.setEnabled(false);
        } else {
            startButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        // Leaves the port field editable whichever branch ran above.
        portInput.setEnabled(true);
    }

    // Reports whether a server socket can be opened on the given port.
    public static class PortCheckTask
            extends AsyncTask<Integer, Void, Boolean> {

        @Override
        public Boolean doInBackground(
                Integer... ports
        ) {
            // Only the first argument is checked, so execute must be given at least one port.
            return isPortFree(ports[0]);
        }

        /**
         * Constructing the ServerSocket binds the port, and closing it at once frees the port for
         * ProxyService. Any exception, such as a port in use or one outside 0–65535, reports the
         * port as not free.
         */
        public Boolean isPortFree(int port) {
            try {
                ServerSocket serverSocket =
                        new ServerSocket(port);
                serverSocket.close();
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    // Returns the first non-loopback IPv4 address, or the first IPv6 address
    // (upper case, without zone suffix) when useIPv4 is false.
    public String getLocalAddress(
            boolean useIPv4
    ) {
        try {
            List<NetworkInterface> interfaces =
                    Collections.list(
                            NetworkInterface.getNetworkInterfaces()
                    );

            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs =
                        Collections.list(
                                intf.getInetAddresses()
                        );

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr =
                                addr.getHostAddress();
                        boolean isIPv4 =
                                sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4) {
                                return sAddr;
                            }
                        } else {
                            if (!isIPv4) {
                                int delim =
                                        sAddr.indexOf('%');
                                // Drops the zone suffix and upper-cases the rest, so fe80::a%wlan0
                                // becomes FE80::A.
                                return delim < 0
                                        ? sAddr.toUpperCase()
                                        : sAddr.substring(0, delim)
                                        .toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Reached when no interface has a matching address or enumeration throws; callers then get
        // an empty string.
        return "";
    }

    /**
     * Launches an activity named by package and class strings from StringDecryptor; the settings
     * icon uses it, and so does startProxy when the address check fails.
     */
    public final void openTargetActivity() {
        Intent intent = new Intent();
        intent.setClassName(
                StringDecryptor.decrypt("", ""),
                StringDecryptor.decrypt("", "")
        );
        startActivity(intent);
    }

    /**
     * recreate() rebuilds the activity, so onCreate and initViews run again and re-read
     * ProxyService.running and the saved port.
     */
    public void refresh() {
        recreate();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getWindow().setStatusBarColor(getConfig().getPrimaryColor());
        // Must come before initViews, which reads the saved port from these preferences.
        preferences = getSharedPreferences(StringDecryptor.decrypt("", ""), MODE_PRIVATE);
        setContentView(LayoutIds.activityWifiTethering);
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setTitle(resString(StringIds.wifiTetheringTitle));
        toolbar.setSubtitle(StringDecryptor.decrypt("", ""));
        toolbar.setBackgroundColor(getConfig().getPrimaryColor());
        // Toolbar text is black on the dark theme and white otherwise, the reverse of the settings
        // icon tint.
        toolbar.setTitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setSubtitleTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        toolbar.setNavigationIcon(getConfig().isDarkTheme() ? DrawableIds.backArrowBlack : DrawableIds.backArrowWhite);
        setSupportActionBar(toolbar);
        // Back navigation stops the proxy before finishing, so leaving through the toolbar also
        // stops the service.
        toolbar.setNavigationOnClickListener(v -> {
            stopProxy();
            finish();
        });
        initViews();
        bindListeners();
    }
}
