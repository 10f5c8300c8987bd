/*
 * Robolectric tests of LoginActivity covering field validation, storing the credentials, the skip
 * for an already logged-in user, the no-network startup check and the removal of the periodic
 * check. setUp resets the static AppPreferences.instance so that each test starts without a value
 * an earlier test left there. loginScreen points the login address at a local HttpServer that
 * records any posted body in posted, which lets a test prove that nothing was sent.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import app.pridevex.vpncore.privatesocialv2ray.PrideVexApplication;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppPreferences;
import unnamed.StringConstants;
import unnamed.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private HttpServer server;
    private final AtomicReference<String> posted = new AtomicReference<>();

    @Before
    public void setUp() {
        AppPreferences.instance = null;
    }

    @After
    public void tearDown() {
        // server is set only by loginScreen, so tests that never call it have nothing to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    @Test
    public void emptyUsernameThenEmptyPasswordShowsTheFieldErrorAndSendsNothing() throws Exception {
        LoginActivity login = loginScreen();

        // With both fields empty, only the username is flagged, so validation stops at the first
        // empty field.
        login.findViewById(ViewIds.login_button).performClick();
        assertNotNull(login.usernameInput.getError());
        assertNull(login.passwordInput.getError());

        login.usernameInput.setText("alice");
        login.findViewById(ViewIds.login_button).performClick();
        assertNotNull(login.passwordInput.getError());
        // A null loginRequest and nothing recorded at the server show that the click never reached
        // the network.
        assertNull(login.loginRequest);
        assertNull(posted.get());
    }

    @Test
    public void bothFilledAreStoredAndTheLoginStopsAtTheDeviceIdBeforeItIsPosted() throws Exception {
        LoginActivity login = loginScreen();
        login.usernameInput.setText("alice");
        login.passwordInput.setText("s3cret");

        // stops: OpenVPNClient.digestHex's algorithm name is a hidden (empty) string, so the device id is null
        assertThrows(NullPointerException.class, () -> login.findViewById(ViewIds.login_button).performClick());

        // Runs the main-looper work queued before the exception so that the checks below see the
        // settled state.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The password is looked for among all stored values, so the test does not depend on the
        // key it is saved under.
        assertTrue(PrideVexApplication.getAppPrefs().getAll().containsValue("s3cret"));
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, login.sheetBehavior.getState());
        assertNull(login.loginRequest);
        assertNull(posted.get());
    }

    @Test
    public void aLoggedInUserGoesStraightOnToTheMainScreen() {
        // The flag is stored before the activity is built, so its startup already sees a logged-in
        // user.
        PrideVexApplication.getAppPrefs().edit().putBoolean(StringConstants.loggedInPref, true).apply();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        assertEquals(OpenVPNClient.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aCheckWithoutNetworkLeavesTheLaterChecksToRun() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network info simulates having no connection during the activity's startup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertFalse(login.checking);
    }

    @Test
    public void leavingTheScreenWithoutLoggingInEndsItsPeriodicCheck() {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        // The periodic check is queued during setup and must be gone from the handler once the
        // activity is destroyed.
        assertTrue(login.handler.hasCallbacks(login.periodicCheck));
        controller.pause().stop().destroy();
        assertFalse(login.handler.hasCallbacks(login.periodicCheck));
    }

    // The login screen, its login address pointed at a server of the test's own that records what is posted.
    private LoginActivity loginScreen() throws Exception {
        // Port 0 lets the system choose a free port; the chosen port is read back from getAddress
        // when the URL is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> {
            posted.set(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The URL is stored before the activity is built, so the screen is created with the test
        // server's address already in place.
        PrideVexApplication.getAppPrefs().edit().putString(StringConstants.loginUrlPref,
                "http://127.0.0.1:" + server.getAddress().getPort() + "/login").apply();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }
}
