/*
 * Keeps at most one V2Ray core running. startV2RayService first stops any previous core, then
 * builds a new one from AppPreferences' config JSON and runs it on its own thread. Both methods
 * lock the class, so a start and a stop never interleave on the two shared fields.
 */
package com.v2ray.ang.util;

import android.content.Context;

import app.pridevex.vpncore.privatesocialv2ray.core.vpnutils.TunnelUtils;

import engine.V2RayCore;

import unnamed.AppPreferences;

/**
 * Starts and stops the V2Ray core with the configuration built from the settings; once the core is up the VPN
 * interface starts and the connection is reported.
 */
public class Utils {

    private static V2RayCore v2rayCore;
    private static Thread v2rayThread;

    public static synchronized void startV2RayService(Context context) {
        stopV2RayService(context);
        final V2RayCore core = new V2RayCore(AppPreferences.getInstance(context).buildConfigJson());
        v2rayCore = core;
        v2rayThread = new Thread(() -> {
            try {
                // The thread uses the local core, not the field, so it still stops its own core
                // after stopV2RayService has cleared the field.
                core.run(() -> TunnelUtils.onTunnelUp(context));
            } catch (InterruptedException stopped) {
                core.stop();
            }
        });
        v2rayThread.start();
    }

    public static synchronized void stopV2RayService(Context context) {
        if (v2rayCore != null) {
            v2rayCore.stop();
            v2rayCore = null;
        }
        if (v2rayThread != null) {
            v2rayThread.interrupt();
            v2rayThread = null;
        }
    }
}
