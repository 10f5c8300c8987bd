/*
 * Keeps the static state behind payload substitution and builds tunnel objects from it.
 * newSshTunnelCore runs the configured payload through formatPayload, which advances
 * rotatePositions and draws from random; restartRotateAndRandom resets both. The methods touching
 * that state are synchronized on the class, so concurrent tunnel threads see consistent positions.
 */
package app.pridevex.vpncore.privatesocialv2ray.core.vpnutils;

import android.content.Context;
import android.content.Intent;

import app.pridevex.vpncore.privatesocialv2ray.service.VPNTunnelService;

import engine.SshTunnelCore;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AppPreferences;
import unnamed.ConnectionMode;
import unnamed.Logger;
import unnamed.StringIds;

/**
 * What the tunnel threads share: the payload with its [rotate=a;b;c] and [random=a;b;c] parts filled in (each
 * rotate part takes its next item at every connection, each random part a random one), the SSH tunnel core built
 * from the settings, and the start of the VPN interface once a tunnel is up.
 */
public class TunnelUtils {

    private static final Pattern CHOICE = Pattern.compile("\\[(rotate|random)=([^\\]]*)\\]");
    /**
     * The next index for each rotate part, keyed by the whole matched text such as [rotate=a;b;c].
     * Identical parts share one position, even within a single payload.
     */
    private static final Map<String, Integer> rotatePositions = new HashMap<>();
    private static Random random = new Random();

    /**
     * Starts the rotations from their first items again and draws new random items.
     */
    public static synchronized void restartRotateAndRandom() {
        rotatePositions.clear();
        random = new Random();
    }

    public static synchronized String formatPayload(String payload) {
        Matcher matcher = CHOICE.matcher(payload);
        StringBuffer formatted = new StringBuffer();
        while (matcher.find()) {
            String[] items = matcher.group(2).split(";");
            int index;
            if (matcher.group(1).equals("rotate")) {
                // Example: [rotate=a;b;c] yields a, b, c and then a again on successive calls,
                // while the stored position goes 1, 2, 0.
                Integer position = rotatePositions.get(matcher.group());
                index = position == null ? 0 : position;
                rotatePositions.put(matcher.group(), (index + 1) % items.length);
            } else {
                index = random.nextInt(items.length);
            }
            // quoteReplacement keeps $ and backslashes in items literal instead of reading them as
            // group references.
            matcher.appendReplacement(formatted, Matcher.quoteReplacement(items[index]));
        }
        matcher.appendTail(formatted);
        return formatted.toString();
    }

    /**
     * Each call advances the rotations, so every new core may get a different payload.
     */
    public static SshTunnelCore newSshTunnelCore(AppPreferences settings) {
        return new SshTunnelCore(settings.getPrimaryServer(),
                formatPayload(settings.resolveValue(AppPreferences.templateKey)),
                settings.resolveValue(AppPreferences.userNameKey), settings.getLocalPassword());
    }

    /**
     * Starts the VPN interface over the tunnel that is up and reports the connection.
     */
    public static void onTunnelUp(Context context) {
        context.startService(new Intent(context, VPNTunnelService.class).setAction(VPNTunnelService.START_ACTION));
        Logger.updateState(ConnectionMode.CONNECTED.name(), context.getString(StringIds.connected));
    }
}
