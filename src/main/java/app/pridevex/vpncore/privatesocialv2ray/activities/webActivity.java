/*
 * Hosts one WebView created in code and loads the address passed in the intent's extra when the
 * activity is created.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.StringDecoder;

/**
 * Shows the address it is given (the intent's extra) in a WebView; the pages it links to open in it too.
 */
public class webActivity extends AppCompatActivity {

    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra(StringDecoder.decode("", ""));
        // Without the extra, the WebView stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
