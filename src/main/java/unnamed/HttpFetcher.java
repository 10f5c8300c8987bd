/*
 * Runs one GET and reports back on the main thread. launchFetch builds the request and enqueues it
 * on a client from CheckAppRemote.buildClient. The network callbacks read the body and hand the
 * outcome to the listener through mainHandler. call is only set by launchFetch, so cancel does
 * nothing before it, and a second launch replaces the call that cancel reaches.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import app.pridevex.vpncore.privatesocialv2ray.utils.CheckAppRemote;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Fetches a URL with a GET off the main thread (through the local SOCKS proxy the mode picks when proxyMode is set).
// On the main thread the fetched body goes to the listener's onFetched and a failure's text to its onFailure;
// nothing is delivered once cancel() stopped the call.
public class HttpFetcher {

    public final String url;
    public final String mode;
    public final boolean proxyMode;
    public final Listener listener;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Call call;

    public HttpFetcher(String url, String mode, boolean proxyMode, Listener listener) {
        this.url = url;
        this.mode = mode;
        this.proxyMode = proxyMode;
        this.listener = listener;
    }

    public void launchFetch() {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> listener.onFailure(e.getMessage()));
            return;
        }
        call = CheckAppRemote.buildClient(mode, proxyMode).newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, which releases its
                // connection back to the client.
                try (Response answer = response) {
                    ResponseBody body = answer.body();
                    String text = body != null ? body.string() : "";
                    // Only a 2xx code with a non-empty body counts as success; a 200 with an empty
                    // body reports "HTTP error: 200".
                    if (!answer.isSuccessful() || text.isEmpty()) {
                        fail(call, "HTTP error: " + answer.code());
                    } else if (!call.isCanceled()) {
                        mainHandler.post(() -> listener.onFetched(text));
                    }
                } catch (IOException e) {
                    fail(call, e.toString());
                }
            }
        });
    }

    public void fail(Call call, String failureText) {
        // A cancelled call also reaches onFailure with an IOException; this check keeps that from
        // being reported.
        if (!call.isCanceled()) {
            mainHandler.post(() -> listener.onFailure(failureText));
        }
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    public interface Listener {
        // A failure: the failure's text.
        void onFailure(String failureText);

        // The fetched body.
        void onFetched(String body);
    }
}
