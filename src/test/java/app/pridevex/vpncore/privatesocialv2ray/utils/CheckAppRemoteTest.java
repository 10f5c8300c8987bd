/*
 * Checks how CheckAppRemote reports results. start runs the remote check and ends in onError when
 * no request can be made. parseResponse turns a body into exactly one onSuccess or onError call
 * delivered on the main looper. The listener built in remote() appends one line per callback to
 * heard and marks any callback not on the main thread, so both the order and the thread of
 * delivery are checked.
 */
package app.pridevex.vpncore.privatesocialv2ray.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class CheckAppRemoteTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Each callback appends one string, and the assertions compare that exact text.
     */
    private final List<String> heard = new ArrayList<>();

    private CheckAppRemote remote() {
        // The listener is set right after construction, before start or parseResponse, since
        // results are reported only to it.
        CheckAppRemote remote = new CheckAppRemote(app, "", false);
        remote.setListener(new CheckAppRemote.Listener() {
            @Override
            public void onSuccess(boolean status, String url, String msgKh, String msgEn, String contentEn, boolean isForce, String contentKh) {
                heard.add("success " + status + " " + url + " " + msgKh + " " + contentKh + " " + isForce
                        + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            }

            @Override
            public void onError(String error) {
                heard.add("error " + error);
            }
        });
        return remote;
    }

    @Test
    public void startRunsTheCheckAndItsFailureReachesTheListener() throws Exception {
        CheckAppRemote remote = remote();

        remote.start();
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each
        // time because the result is posted there.
        for (int i = 0; i < 500 && heard.isEmpty(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }

        // stops: the check's address is the native token, empty here, so no request can be built from it
        assertEquals(1, heard.size());
        assertTrue(heard.get(0), heard.get(0).startsWith("error Error: "));
    }

    @Test
    public void parseResponseHandsAJsonBodyToTheListenerAndAMalformedOneToOnError() throws Exception {
        CheckAppRemote remote = remote();
        // the JSON names are hidden (empty) strings: "" is the name of each value read; the body comes on the HTTP
        // client's thread, and the listener hears it on the main one
        Thread client = new Thread(() -> remote.parseResponse("{\"\": \"http://127.0.0.1/list\", \"" + app.getPackageName() + "\": {\"\": \"true\"}}"));
        client.start();
        client.join();
        // An object with no entry for this app's package name must end in onError, not onSuccess.
        remote.parseResponse("{\"other.app\": {}}");
        // Text that is not JSON ends in onError with the parse-failure prefix.
        remote.parseResponse("{not json");
        // One idle of the main looper delivers all three posted results, in the order they were
        // posted.
        ShadowLooper.idleMainLooper();

        // The fields are status, url, msgKh, contentKh and isForce. No suffix means the body
        // parsed on the other thread was delivered on the main one.
        assertEquals("success true http://127.0.0.1/list true true true", heard.get(0));
        assertTrue(heard.get(1).startsWith("error "));
        assertTrue(heard.get(2).startsWith("error Failed to parse data: "));
        assertEquals(3, heard.size());
    }
}
