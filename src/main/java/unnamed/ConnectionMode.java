/*
 * Logger matches state strings to these names exactly; any other string counts as IDLE.
 */
package unnamed;

/**
 * The level of the VPN connection that Logger hands to its state listeners.
 * A state reported to Logger.updateState under one of these names takes that level.
 */
public enum ConnectionMode {
    IDLE,
    CONNECTING,
    CONNECTED,
    ERROR
}
