/*
 * Sends one form-encoded POST asynchronously with OkHttp and posts its outcome to the listener on
 * the main thread. startLoad builds the request, takes a client from CheckAppRemote.buildClient
 * for mode and proxyMode, and enqueues the call. A usable answer goes to onRedirect, an error
 * status or an empty body goes to onStop, and an I/O failure goes through fail. The call field is
 * shared by startLoad and close, so close has an effect only after startLoad has created a call.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import app.pridevex.vpncore.privatesocialv2ray.utils.CheckAppRemote;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Posts form parameters to a URL off the main thread (through the local SOCKS proxy the mode picks when proxyMode is
// set) and hands the outcome to the callback on the main thread.
public class ProxyHttpClient {

    public static final MediaType FORM = MediaType.get("application/x-www-form-urlencoded");

    public final String url;
    public final String params;
    public final String mode;
    public final boolean proxyMode;
    public final Callback callback;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Call call;

    public ProxyHttpClient(String url, String params, String mode, boolean proxyMode, Callback callback) {
        this.url = url;
        this.params = params;
        this.mode = mode;
        this.proxyMode = proxyMode;
        this.callback = callback;
    }

    public void startLoad() {
        Request request;
        try {
            // A malformed URL makes the builder throw IllegalArgumentException. It is reported to
            // onError with the exception's message, and no call is made, so call keeps its
            // previous value.
            request = new Request.Builder().url(url).post(RequestBody.create(params, FORM)).build();
        } catch (IllegalArgumentException e) {
            mainHandler.post(() -> callback.onError(e.getMessage()));
            return;
        }
        call = CheckAppRemote.buildClient(mode, proxyMode).newCall(request);
        // OkHttp runs these callbacks on its own threads, so every result is posted through
        // mainHandler before it reaches the listener.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response in try-with-resources releases it on every path, including
                // when reading the body throws.
                try (Response answer = response) {
                    ResponseBody body = answer.body();
                    String text = body != null ? body.string() : "";
                    String message = answer.message();
                    // A null body counts as empty. For example, a 200 answer with the text "ok"
                    // goes to onRedirect with that text and the status message, while a 404, or a
                    // 200 with no text, goes to onStop.
                    if (!answer.isSuccessful() || text.isEmpty()) {
                        mainHandler.post(callback::onStop);
                    } else {
                        mainHandler.post(() -> callback.onRedirect(text, message));
                    }
                } catch (IOException e) {
                    fail(call, e);
                }
            }
        });
    }

    public void fail(Call call, IOException e) {
        // A call cancelled by close() also arrives here as an IOException, so the cancel flag is
        // checked first and reported as onPause rather than as an error.
        if (call.isCanceled()) {
            mainHandler.post(callback::onPause);
        } else {
            mainHandler.post(() -> callback.onError(e.toString()));
        }
    }

    public void close() {
        if (call != null) {
            call.cancel();
        }
    }

    public interface Callback {
        // The server answered with a body: its text and the HTTP message.
        void onRedirect(String body, String message);

        // The request failed: the failure's text.
        void onError(String failureText);

        // The server answered without a usable body (a failure status or an empty body).
        void onStop();

        // The call was cancelled by close() before an answer came.
        void onPause();
    }
}
