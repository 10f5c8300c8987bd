package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import app.pridevex.vpncore.privatesocialv2ray.view.CircleProgressBar;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearInView;
import app.pridevex.vpncore.privatesocialv2ray.view.LinearOutView;
import com.google.android.material.navigation.NavigationView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.polaric.md_colorfragment.ColorChooserFragment;
import unnamed.DrawableIds;
import unnamed.HttpPoster;
import unnamed.LayoutIds;
import unnamed.LogAdapter;
import unnamed.Logger;
import unnamed.StringDecoder;
import unnamed.StringConstants;
import unnamed.StringIds;
import unnamed.StyleIds;
import unnamed.ViewIds;

@SuppressLint("NewApi")
public class OpenVPNClient extends OpenVPNClientBase implements NavigationView.OnNavigationItemSelectedListener, ColorChooserFragment.ColorFragmentCallback, Logger.FeatureListener, StringConstants, Logger.FeatureAction, View.OnClickListener {

    public static long lastConnectTime;
    public static boolean isConnecting;
    public static boolean connected;
    public static long connectStartTime;
    public TextView downloadTextView;
    public TextView countryNameText;
    public AlertDialog alertDialog;
    public LinearLayout contentLayout;
    public CircleProgressBar progressBar;
    public LinearLayout configPanel;
    public LogAdapter config;
    public RadioGroup modeGroup;
    public ImageView logoImage;
    public LinearInView linearInView;
    public LinearOutView linearOutView;
    public DrawerLayout drawerLayout;
    public ImageView menuIcon;
    public NavigationView navigationView;
    public CheckBox rememberCheck;
    public RelativeLayout dialogLayout;
    public boolean delayedStopPending = false;
    public final Handler handler = new Handler();
    public float downloadRate = 0.0f;
    public float outSpeedValue = 0.0f;
    public boolean animating = false;
    public String defaultProfile = StringDecoder.decode("", "");

    public final void setupNavigationDrawer() {
        navigationView = (NavigationView) findViewById(ViewIds.navigation_view);
        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawer_layout);
        dialogLayout = (RelativeLayout) findViewById(ViewIds.main_content);
        View header = navigationView.c(0);
        TextView headerTitle = (TextView) header.findViewById(ViewIds.header_title);
        TextView headerSubtitle = (TextView) header.findViewById(ViewIds.header_subtitle);
        TextView headerCaption = (TextView) header.findViewById(ViewIds.header_caption);
        headerTitle.setTextColor(getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK);
        headerSubtitle.setTextColor(!getConfig().isDarkTheme() ? Color.WHITE : Color.BLACK);
        headerTitle.setText(getResources().getString(StringIds.nav_header_title));
        headerSubtitle.setText(getResources().getString(StringIds.nav_header_subtitle));
        rememberCheck = (CheckBox) navigationView.getMenu().findItem(ViewIds.nav_switch)
                .setActionView(new CheckBox(this)).getActionView();
        rememberCheck.setChecked(getPref().getBoolean(StringDecoder.decode("", ""), false));
        rememberCheck.setOnCheckedChangeListener((button, checked) -> onRememberCheckedChanged(button, checked));
        drawerLayout.a(new DrawerLayout.g() {
            // Shrinks the main layout and moves it along with the sliding drawer.
            @Override
            public void b(View drawerView, float slideOffset) {
                float scaleDelta = 0.3F * slideOffset;
                float scale = 1.0F - scaleDelta;
                OpenVPNClient.getLoadingLayout(OpenVPNClient.this).setScaleX(scale);
                OpenVPNClient.getLoadingLayout(OpenVPNClient.this).setScaleY(scale);
                float translation = drawerView.getWidth() * slideOffset
                        - OpenVPNClient.getLoadingLayout(OpenVPNClient.this).getWidth() * scaleDelta / 2.0F;
                OpenVPNClient.getLoadingLayout(OpenVPNClient.this).setTranslationX(translation);
            }

            @Override
            public void c(View drawerView) {
                try {
                    if (OpenVPNClient.getMenuIcon(OpenVPNClient.this).getRotation() == 0.0F) {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200L).rotation(180.0F);
                    } else {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200L).rotation(0.0F);
                    }
                } catch (Exception ignored) {
                }
            }

            @Override
            public void d(View drawerView) {
                try {
                    if (OpenVPNClient.getMenuIcon(OpenVPNClient.this).getRotation() == 0.0F) {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200L).rotation(180.0F);
                    } else {
                        OpenVPNClient.getMenuIcon(OpenVPNClient.this).animate().setDuration(200L).rotation(0.0F);
                    }
                } catch (Exception ignored) {
                }
            }
        });
        navigationView.setNavigationItemSelectedListener(this);
    }

    public final void startVpn() {
        try {
            HttpPoster.postAsync(getPref().getString(StringConstants.KEY_CONFIG_PRIMARY, ""), getPref().getString(StringConstants.KEY_CONFIG_SECONDARY, ""), getConfig().getConnectionOption());
            isConnecting = true;
        } catch (Exception ex) {
        }
    }

    public final void updateNetworkCard()
    {
        try {
            if (contentLayout.getVisibility() == View.GONE) {
                configPanel.setVisibility(View.GONE);
            } else {
                configPanel.setVisibility(View.VISIBLE);
            }
            if (downloadTextView.getVisibility() == View.GONE) {
                configPanel.setVisibility(View.GONE);
                return;
            }
            JSONArray jsonArray = networkArrayDragaPosition();
            JSONObject jSONObject = jsonArray.getJSONObject(getPref().getInt(StringConstants.KEY_NETWORK_POSITION, 0));
            countryNameText.setText(jSONObject.getString(StringDecoder.decode("", "")));
            TextView flagIcon = findViewById(ViewIds.network_protocol_text);
            TextView subtext  = findViewById(ViewIds.network_description_text);
            if (jSONObject.has(StringDecoder.decode("", "")) && !jSONObject.getString(StringDecoder.decode("", "")).isEmpty()) {
                subtext.setText(jSONObject.getString(StringDecoder.decode("", "")));
            } else {
                subtext.setText(StringIds.default_description);
            }
            String decodeJsonValue = decodeJsonValue(jSONObject);
            if (decodeJsonValue.contains(StringDecoder.decode("", ""))) {
                flagIcon.setText(StringDecoder.decode("", ""));
            } else {
                   flagIcon.setText(decodeJsonValue);
            }
            try (InputStream inputStream = getAssets().open(StringDecoder.decode("", "") + jSONObject.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""))) {
                Drawable createFromStream = Drawable.createFromStream(inputStream, null);
                ((ImageView) findViewById(ViewIds.network_flag_image)).setImageDrawable(createFromStream);
            } catch (IOException unused) {
                StringDecoder.decode("", "");
                StringDecoder.decode("", "");
            }
            countryNameText.setTextSize(1, (float) 11);
            flagIcon.setTextSize(1, (float) 7);
            getPref().getBoolean(StringDecoder.decode("", ""), false);
            findViewById(ViewIds.network_badge).setVisibility(View.GONE);
            findViewById(ViewIds.network_note_text).setVisibility(View.GONE);
            if (decodeJsonValue.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.mode_radio_first);
            } else if (decodeJsonValue.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.mode_radio_second);
            } else if (decodeJsonValue.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.mode_radio_third);
            } else if (decodeJsonValue.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.mode_radio_fourth);
            } else if (decodeJsonValue.equals(StringDecoder.decode("", ""))) {
                modeGroup.check(ViewIds.mode_radio_fifth);
            } else {
                if (jSONObject.getInt(StringDecoder.decode("", "")) == 2) {
                    modeGroup.check(ViewIds.mode_radio_type_two);
                    ((TextView) findViewById(ViewIds.network_note_text)).setText(StringDecoder.decode("", ""));
                } else {
                    modeGroup.check(ViewIds.mode_radio_default);
                    ((TextView) findViewById(ViewIds.network_note_text)).setText(StringDecoder.decode("", ""));
                }
                findViewById(ViewIds.network_badge).setVisibility(View.GONE);
                findViewById(ViewIds.network_note_text).setVisibility(View.GONE);
                findViewById(ViewIds.network_info_layout).setVisibility(View.VISIBLE);
            }
            configPanel.setVisibility(View.VISIBLE);
            reLoad_Configs();
            updateSpinnerState();
            updateServerCard();
            return;
        } catch (JSONException e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
        } catch (Exception e) {
            StringDecoder.decode("", "");
            StringDecoder.decode("", "");
            getEditor().putInt(StringConstants.KEY_NETWORK_POSITION, 0).apply();
        }
        configPanel.setVisibility(View.VISIBLE);
    }

    public final void checkInternetAccess(final AlertDialog s_25, final TextView f390n0, final TextView f391o0) {
        URL url;
        String string;
        try {
            url = new URL(StringDecoder.decode("", ""));
            string = StringDecoder.decode("", "");
        } catch (MalformedURLException e) {
            return;
        }
        try {
            HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(StringDecoder.decode("", ""), 80)));
            httpURLConnection.setRequestMethod(StringDecoder.decode("", ""));
            httpURLConnection.connect();
            httpURLConnection.getContentLength();
            httpURLConnection.setConnectTimeout(3000);
            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] bArr = new byte[4096];
            int i = 0;
            while (true) {
                int read = inputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                i += read;
            }
            inputStream.markSupported();
            if (i == 333) {
                s_25.dismiss();
                startVpnService();
                return;
            }
            if (httpURLConnection.getResponseCode() == 200) {
                s_25.dismiss();
                startVpnService();
                return;
            }
            inputStream.close();
            f390n0.setText(string);
            f391o0.setText(StringDecoder.decode("", ""));
            f391o0.setEnabled(true);
        } catch (IOException e) {
            f391o0.setText(StringDecoder.decode("", ""));
            f391o0.setEnabled(true);
            f390n0.setText(string);
        }
    }

    public final void updateServerCard()
    {
        try {
            JSONArray serverArrayDragaPosition = serverArrayDragaPosition();
            JSONObject jSONObject          = serverArrayDragaPosition.getJSONObject(getPref().getInt(StringConstants.KEY_SERVER_POSITION, 0));
            downloadTextView.setText(jSONObject.getString(StringDecoder.decode("", "")));
            TextView textView              = findViewById(ViewIds.server_status_text);
            if (!getPref().getString(StringDecoder.decode("", ""), "").isEmpty() && !getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                textView.setText(getPref().getString(StringDecoder.decode("", ""), ""));
            } else {
                textView.setText(StringIds.default_description);
            }
            TextView textView2             = findViewById(ViewIds.server_detail_text);
            RelativeLayout relativeLayout  = findViewById(ViewIds.server_card_layout);
            textView2.setText(getStatusMessage(jSONObject));
            InputStream open = getAssets().open(StringDecoder.decode("", "") + jSONObject.getString(StringDecoder.decode("", "")) + StringDecoder.decode("", ""));
            ((ImageView) findViewById(ViewIds.server_flag_image)).setImageDrawable(Drawable.createFromStream(open, null));
            downloadTextView.setTextSize(1, (float) 11);
            textView2.setTextSize(1, (float) 7);
            if (jSONObject.getInt(StringDecoder.decode("", "")) == 0) {
                relativeLayout.setBackgroundResource(DrawableIds.bg_server_type_0);
            } else if (jSONObject.getInt(StringDecoder.decode("", "")) == 1) {
                relativeLayout.setBackgroundResource(DrawableIds.bg_server_type_1);
            } else if (jSONObject.getInt(StringDecoder.decode("", "")) == 2) {
                relativeLayout.setBackgroundResource(DrawableIds.bg_server_type_2);
            }
            if (getPref().getBoolean(StringDecoder.decode("", ""), false) && getPref().getBoolean(StringDecoder.decode("", ""), false)) {
                downloadTextView.setText(StringDecoder.decode("", ""));
                textView2.setText(StringDecoder.decode("", ""));
                ((ImageView) findViewById(ViewIds.server_flag_image)).setImageResource(DrawableIds.ic_custom_flag);
                relativeLayout.setBackgroundResource(DrawableIds.bg_server_custom);
            }
            contentLayout.setVisibility(View.VISIBLE);
            if (getPref().getBoolean(StringConstants.KEY_SERVER_OVERRIDE, false)) {
                relativeLayout.setBackgroundResource(DrawableIds.bg_server_custom);
                textView2.setText(StringDecoder.decode("", ""));
            }
            updateSpinnerState();
            open.close();
        } catch (Exception ex) {
            contentLayout.setVisibility(View.VISIBLE);
            getEditor().putInt(StringConstants.KEY_SERVER_POSITION, 0).apply();
            updateSpinnerState();
        }
    }

    public final void retryConnectionCheck(final TextView f398n0, final TextView f399o0, final AlertDialog f400p0, final View view) {
        f398n0.setText(StringDecoder.decode("", ""));
        f399o0.setEnabled(false);
        f399o0.setText(StringDecoder.decode("", ""));
        new Handler().postDelayed(() -> checkInternetAccess(f400p0, f398n0, f399o0), 1000L);
    }

    public final void showConnectDialog() {
        AlertDialog interceptDialog = alertDialog;
        if (interceptDialog != null && interceptDialog.isShowing()) {
            alertDialog.dismiss();
        }
        View inflate = LayoutInflater.from(this).inflate(LayoutIds.dialog_connect, null);
        alertDialog = new AlertDialog.Builder(this).create();
         RelativeLayout confirmButton = (RelativeLayout) inflate.findViewById(ViewIds.dialog_confirm_button);
         TextView connecting = (TextView) inflate.findViewById(ViewIds.dialog_title_text);
         TextView msg = (TextView) inflate.findViewById(ViewIds.dialog_message_text);
         TextView connect = (TextView) inflate.findViewById(ViewIds.dialog_confirm_text);
         TextView cancel = (TextView) inflate.findViewById(ViewIds.dialog_cancel_text);
         msg.setTextColor(getConfig().getTextColor());
         cancel.setTextColor(getConfig().getAccentColor());
        inflate.findViewById(ViewIds.dialog_divider).setBackgroundColor(getConfig().getAccentColor());
        confirmButton.setBackgroundTintList(ColorStateList.valueOf(getConfig().getAccentColor()));
        connecting.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        connect.setTextColor(getConfig().isDarkTheme() ? Color.BLACK : Color.WHITE);
        connecting.setText(StringDecoder.decode("", ""));
        msg.setText(StringDecoder.decode("", ""));
        connect.setText(StringDecoder.decode("", ""));
        cancel.setText(StringDecoder.decode("", ""));
         confirmButton.setOnClickListener(view -> clearAppData(view));
        inflate.findViewById(ViewIds.dialog_cancel_button).setOnClickListener(view -> {
            onDismissClicked(view);
        });
        alertDialog.setView(inflate);
        alertDialog.setCancelable(false);
        alertDialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
        alertDialog.show();
    }

    public final void dismissDialog(final AlertDialog f394n0, final View view) {
        f394n0.dismiss();
        startVpnService();
    }
}
