package engine;

/**
 * Stand-in for the SSH tunnel core (not rebuilt, see EngineStandIn): it takes the server, the payload and the
 * credentials it is given and stays up until stopped.
 */
public class SshTunnelCore extends EngineStandIn {
    public final String server;
    public final String payload;
    public final String username;
    public final String password;

    public SshTunnelCore(String server, String payload, String username, String password) {
        this.server = server;
        this.payload = payload;
        this.username = username;
        this.password = password;
    }
}
