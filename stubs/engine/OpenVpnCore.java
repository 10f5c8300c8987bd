package engine;

/**
 * Stand-in for the OpenVPN core (not rebuilt, see EngineStandIn): it takes the profile and credentials it is
 * given and stays up until stopped.
 */
public class OpenVpnCore extends EngineStandIn {
    public final String profile;
    public final String username;
    public final String password;

    public OpenVpnCore(String profile, String username, String password) {
        this.profile = profile;
        this.username = username;
        this.password = password;
    }
}
