/*
 * Shows a splash layout with tinted status and navigation bars, then after one second opens
 * LoginActivity without a transition animation.
 */
package app.pridevex.vpncore.privatesocialv2ray.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ColorIds;
import unnamed.LayoutIds;

/**
 * The window bar colour setters need API 21; with NewApi lint suppressed, these calls assume a
 * device at that level or later.
 */
@SuppressLint("NewApi")
public class SplashActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(getResources().getColor(ColorIds.splash_bars));
        getWindow().setNavigationBarColor(getResources().getColor(ColorIds.splash_bars));
        setContentView(LayoutIds.activity_splash);
        new Handler().postDelayed(this::openLoginActivity, 1000);
    }

    public void openLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        // Finishing removes the splash from the back stack, so Back from the login screen does not
        // return to it.
        finish();
    }
}
