/*
 * Login screen that posts a username, password, device hash and model to a login URL held in
 * preferences, and opens OpenVPNClient on success. checkAppRemote refreshes that URL, a remote key
 * and a result/config URL pair. It runs on create, on each button press and every 10 seconds
 * through periodicCheck, and the checking flag keeps a new check from starting while one is
 * pending. Both flows share prefs and prefsEditor. A stored logged-in flag skips the screen
 * entirely, and polling is stopped before leaving and on destroy.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;
import app.pridevex.vpncore.privatesocialv2ray.utils.CheckAppRemote;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Objects;

import unnamed.AppPreferences;
import unnamed.CipherUtil;
import unnamed.ColorIds;
import unnamed.LayoutIds;
import unnamed.ProxyHttpClient;
import unnamed.StringConstants;
import unnamed.SystemInfo;
import unnamed.ViewIds;

public class LoginActivity extends AppCompatActivity implements StringConstants, View.OnClickListener {

    public EditText usernameInput, passwordInput;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public ProxyHttpClient loginRequest;
    public BottomSheetBehavior sheetBehavior;

    public ImageView progressIcon;

    public AppPreferences appSettings;

    /**
     * True from the start of a remote check until its listener reports, the network check fails or
     * start throws. periodicCheck, onClick and onCreate read it to avoid overlapping checks.
     */
    public boolean checking = false;

    /**
     * Created with the activity, so it posts to the main looper and periodicCheck runs on the UI
     * thread.
     */
    public final Handler handler = new Handler();

    /**
     * Stops at the first failed precondition, in this order: network, username, password, login
     * URL. Only then does it save the credentials, show the progress sheet and send the request.
     * Every callback hides the progress sheet and closes the request in its finally block.
     */
    public final void attemptLogin() {
        if (!SystemInfo.isNetworkAvailable(this)) {
            SystemInfo.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
            return;
        }



        final String username = usernameInput.getText().toString();
        final String password = passwordInput.getText().toString();
        // Filled only by checkAppRemote from the server's msg, so it is empty until a remote check
        // has succeeded, and login is refused with a toast until then.
        final String url = prefs.getString(loginUrlPref, "");

        if (username.isEmpty()) {
            usernameInput.setError(unnamed.StringDecoder.decode("", ""));
            return;
        }

        if (password.isEmpty()) {
            passwordInput.setError(unnamed.StringDecoder.decode("", ""));
            return;
        }
        if (url.isEmpty()) {
            SystemInfo.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
            return;
        }


        // Written before the request is sent, so the entered values are kept whether or not the
        // login succeeds.
        prefsEditor.putString(unnamed.StringDecoder.decode("", ""), username);
        prefsEditor.putString(unnamed.StringDecoder.decode("", ""), password);
        prefsEditor.apply();

        showProgress();

        String manufacture = Build.MODEL;
        String device_id = OpenVPNClient.getDeviceIdHash();

        // Username, password and model are URI-encoded because characters such as & or = in them
        // would otherwise split the form fields.
        String parameters = unnamed.StringDecoder.decode("", "") + Uri.encode(username) + unnamed.StringDecoder.decode("", "") + Uri.encode(password) + unnamed.StringDecoder.decode("", "") + device_id + unnamed.StringDecoder.decode("", "") + Uri.encode(manufacture);
        loginRequest = new ProxyHttpClient(url, parameters, unnamed.StringDecoder.decode("", ""), false, new ProxyHttpClient.Callback() {
            @Override
            public void onError(final String result) {
                try {
                    SystemInfo.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                } finally {
                    hideProgress();
                    loginRequest.close();
                }
            }

            @Override
            public void onRedirect(final String result, final String result2) {

                try {
                    if (Objects.equals(CipherUtil.decode(result), unnamed.StringDecoder.decode("", ""))) {
                        SystemInfo.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                        appSettings.setConfigKey(CipherUtil.decode(result));
                    }

                    // A match on this value combined with an unexpected second result ends here.
                    // The finally block still hides the sheet and closes the request, but
                    // loggedInPref stays unset.
                    if (Objects.equals(CipherUtil.decode(result), unnamed.StringDecoder.decode("", "")) && !result2.equals(unnamed.StringDecoder.decode("", ""))) {
                        return ;
                    }
                    SystemInfo.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                    appSettings.setConfigKey(CipherUtil.decode(result));
                    // Once true, onCreate skips this screen on every later launch.
                    prefsEditor.putBoolean(loggedInPref, true);
                    prefsEditor.apply();

                    // Polling stops before the delay, so no further remote checks start while the
                    // switch is pending.
                    stopPolling();
                    // Switches screens after 3000 ms; finish removes this screen from the back
                    // stack, so Back from OpenVPNClient does not return here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(getApplicationContext(), OpenVPNClient.class));
                            finish();
                        }
                    }, 3000);

                } catch (Exception e) {
                    // Any exception from decoding or storing is rethrown unchecked, after the
                    // finally block has hidden progress and closed the request.
                    throw new RuntimeException(e);
                } finally {
                    hideProgress();
                    loginRequest.close();
                }
            }

            @Override
            public void onStop() {
                try {
                    SystemInfo.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    hideProgress();
                    loginRequest.close();
                }
            }

            @Override
            public void onPause() {
                try {
                    SystemInfo.showToast(unnamed.StringDecoder.decode("", ""), unnamed.StringDecoder.decode("", ""));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                } finally {
                    hideProgress();
                    loginRequest.close();
                }
            }

        });
        loginRequest.startLoad();
    }

    /**
     * Re-posts itself every 10000 ms whether or not a check was started; only stopPolling ends the
     * loop.
     */
    public final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            if (!checking)
                checkAppRemote();
            handler.postDelayed(this, 10000);
        }
    };

    /**
     * Sets checking before any work and attaches the listener before start. Every path that ends
     * without a listener callback resets the flag itself.
     */
    public final void checkAppRemote() {
        final CheckAppRemote remote = new CheckAppRemote(this, unnamed.StringDecoder.decode("", ""), false);
        checking = true;
        remote.setListener(new CheckAppRemote.Listener() {
            @Override
            public void onSuccess(boolean isCorrectHash, String count, String key, String result, String configUrl, boolean showMessageIP, String msg) {
                try {
                    checking = false;

                    // Each field is written only when it is non-empty and differs from the stored
                    // value, so an empty reply never erases a stored value. result and configUrl
                    // are saved together, keyed on result alone.
                    if (!result.isEmpty() && !result.equals(prefs.getString(resultPref, ""))) {
                        prefsEditor.putString(resultPref, result).apply();
                        prefsEditor.putString(configUrlPref, configUrl).apply();
                    }

                    // msg becomes the login URL that attemptLogin reads.
                    if (!msg.isEmpty() && !msg.equals(prefs.getString(loginUrlPref, ""))) {
                        prefsEditor.putString(loginUrlPref, msg).apply();
                    }

                    if (!key.isEmpty() && !key.equals(prefs.getString(remoteKeyPref, ""))) {
                        prefsEditor.putString(remoteKeyPref, key).apply();
                    }

                } finally {
                    // Cancelled in finally, so the check is released even if a preference write
                    // throws.
                    remote.cancel();
                }
            }

            @Override
            public void onError(String result) {
                try {
                    checking = false;
                    unnamed.StringDecoder.decode("", "");
                    new StringBuilder().append(unnamed.StringDecoder.decode("", "")).append(result);
                } finally {
                    remote.cancel();
                }
            }
        });

        // No listener callback follows this return, so checking must be cleared here or every
        // later check would be blocked.
        if (!SystemInfo.isNetworkAvailable(this)) {
            checking = false;
            SystemInfo.showToast(unnamed.StringDecoder.decode("", ""),
                    unnamed.StringDecoder.decode("", ""));
            return;
        }

        try {
            remote.start();
        } catch (Exception e) {
            // Same reason as above: a failed start produces no callback, so the flag is reset
            // here.
            checking = false;
            unnamed.StringDecoder.decode("", "");
            unnamed.StringDecoder.decode("", "");
        }
    }

    /**
     * Removes only pending periodicCheck posts; a check already started still reports to its
     * listener.
     */
    public final void stopPolling() {
        handler.removeCallbacks(periodicCheck);
    }

    private void hideProgress() {
        // hideProgress can run from request callbacks, so it tolerates a missing icon;
        // sheetBehavior must already be set by onCreate.
        if (progressIcon != null)
            progressIcon.clearAnimation();
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    private void showProgress() {
        ((TextView) findViewById(ViewIds.progress_text)).setText(unnamed.StringDecoder.decode("", ""));
        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Pivots at 0.37 of the parent's width and height and takes 2000 ms per turn. It repeats
        // until hideProgress clears it.
        Animation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_PARENT, 0.37f, Animation.RELATIVE_TO_PARENT, 0.37f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(RotateAnimation.INFINITE);
        rotate.setRepeatMode(RotateAnimation.RESTART);
        progressIcon.startAnimation(rotate);
    }

    //region #LifeCycle

    @Override
    public void onClick(View v) {
        // attemptLogin reads the login URL straight away, so a URL fetched by this check only
        // takes effect on a later press.
        if (!checking)
            checkAppRemote();
        attemptLogin();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_login);
        // Relies on PrideVexApplication.onCreate having run; before that this is null and the next
        // line throws.
        prefs = PrideVexApplication.getAppPrefs();
        // One editor is shared by every write in this activity, so each apply commits whatever it
        // holds at that moment.
        prefsEditor = prefs.edit();
        appSettings = AppPreferences.getInstance(this);

        usernameInput = findViewById(ViewIds.username_input);
        passwordInput = findViewById(ViewIds.password_input);
        Button loginButton = findViewById(ViewIds.login_button);


        View progressPanel = findViewById(ViewIds.progress_sheet);
        progressIcon = findViewById(ViewIds.progress_icon);

        sheetBehavior = BottomSheetBehavior.from(progressPanel);
        sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        findViewById(ViewIds.progress_background).setBackgroundColor(getResources().getColor(ColorIds.progress_background));
        progressIcon.setColorFilter(appSettings.getBackgroundColor(), PorterDuff.Mode.SRC_IN);

        usernameInput.setText(prefs.getString(unnamed.StringDecoder.decode("", ""), ""));
        passwordInput.setText(prefs.getString(unnamed.StringDecoder.decode("", ""), ""));

        if (!checking)
            checkAppRemote();

        // The first run executes almost at once; checking is already true from the call above, so
        // it skips the check and schedules the next run 10 s later.
        handler.post(periodicCheck);

        loginButton.setOnClickListener(this);

        // Polling has already been posted by this point, so it must be stopped before leaving, or
        // periodicCheck would keep running for the finished activity.
        if (prefs.getBoolean(loggedInPref, false)) {
            stopPolling();
            startActivity(new Intent(getApplicationContext(), OpenVPNClient.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending posts so the handler stops running checks against the destroyed
        // activity.
        stopPolling();
        super.onDestroy();
    }

    //endregion
}
