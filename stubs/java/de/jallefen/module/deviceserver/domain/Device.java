package de.jallefen.module.deviceserver.domain;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in for the device server's registered device: online while it has an open connection.
 */
public class Device {
    private volatile IoSession session;

    public boolean isOnline() {
        return session != null && session.isConnected();
    }

    public IoSession getSession() {
        return session;
    }

    public void setSession(IoSession session) {
        this.session = session;
    }
}
