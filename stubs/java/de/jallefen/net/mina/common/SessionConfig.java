package de.jallefen.net.mina.common;

/**
 * Stand-in for the device server's per-connection settings, kept as the session attribute
 * "CONFIG": the IMEI of the device on that connection.
 */
public class SessionConfig {
    private final long imei;

    public SessionConfig(long imei) {
        this.imei = imei;
    }

    public long getImei() {
        return imei;
    }
}
