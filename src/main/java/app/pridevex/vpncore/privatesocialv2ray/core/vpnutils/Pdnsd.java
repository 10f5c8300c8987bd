/*
 * Configures and runs pdnsd. buildArguments writes the configuration built from the constructor's
 * values into the cache folder and passes its path with -c; ExecutableThread then starts the
 * executable and waits on it.
 */
package app.pridevex.vpncore.privatesocialv2ray.core.vpnutils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the pdnsd executable, a DNS proxy listening on listenHost:listenPort that asks the given DNS servers on
 * dnsPort; its configuration file is written before it starts. interrupt() stops it.
 */
public class Pdnsd extends ExecutableThread {
    public final String[] dnsServers;
    public final int dnsPort;
    public final String listenHost;
    public final int listenPort;

    public Pdnsd(Context context, String[] dnsServers, int dnsPort, String listenHost, int listenPort) {
        super(context, "libpdnsd.so");
        this.dnsServers = dnsServers;
        this.dnsPort = dnsPort;
        this.listenHost = listenHost;
        this.listenPort = listenPort;
    }

    public File getConfigFile() {
        return new File(context.getCacheDir(), "pdnsd.conf");
    }

    public String buildConfig() {
        // daemon=off keeps pdnsd in the foreground, so the process ExecutableThread waits on and
        // destroys is the server itself. All servers are listed comma-separated in one upstream
        // section, are asked on dnsPort over UDP only, and are not uptested.
        return "global {\n"
                + " perm_cache=0;\n"
                + " cache_dir=\"" + context.getCacheDir().getAbsolutePath() + "\";\n"
                + " server_ip=" + listenHost + ";\n"
                + " server_port=" + listenPort + ";\n"
                + " query_method=udp_only;\n"
                + " daemon=off;\n"
                + "}\n"
                + "server {\n"
                + " label=\"upstream\";\n"
                + " ip=" + TextUtils.join(",", dnsServers) + ";\n"
                + " port=" + dnsPort + ";\n"
                + " uptest=none;\n"
                + "}\n";
    }

    @Override
    public List<String> buildArguments() throws IOException {
        // The file is rewritten on every start, so changed values take effect when the thread runs
        // again.
        try (Writer writer = new FileWriter(getConfigFile())) {
            writer.write(buildConfig());
        }
        // Wrapped in an ArrayList because run inserts the executable path at index 0, which the
        // fixed-size Arrays.asList list would reject.
        return new ArrayList<>(Arrays.asList("-c", getConfigFile().getAbsolutePath()));
    }
}
