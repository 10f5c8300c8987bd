/*
 * Sends a POST without reporting back. params is sent as the body text with ProxyHttpClient.FORM
 * as its type, so it must already be form-encoded. A failure is dropped without any report.
 */
package unnamed;

import app.pridevex.vpncore.privatesocialv2ray.utils.CheckAppRemote;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

// Posts form parameters to a URL off the main thread, through the local SOCKS proxy the mode picks; the caller
// waits for no answer, so the answer is only closed.
public final class HttpPoster {

    public static void postAsync(String url, String params, String mode) {
        // An invalid url throws IllegalArgumentException here, on the caller's thread, before
        // anything is queued.
        Request request = new Request.Builder().url(url).post(RequestBody.create(params, ProxyHttpClient.FORM)).build();
        CheckAppRemote.buildClient(mode, true).newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the unread response releases its connection back to the client.
                response.close();
            }
        });
    }
}
