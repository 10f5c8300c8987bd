package engine;

/**
 * Stand-in for the V2Ray core (not rebuilt, see EngineStandIn): it takes the configuration it is given and stays
 * up until stopped.
 */
public class V2RayCore extends EngineStandIn {
    public final String config;

    public V2RayCore(String config) {
        this.config = config;
    }
}
