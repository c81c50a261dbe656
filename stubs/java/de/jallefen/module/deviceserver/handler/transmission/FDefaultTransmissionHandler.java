package de.jallefen.module.deviceserver.handler.transmission;

import org.apache.mina.core.session.IoSession;

/**
 * Stand-in for the device server's handler of one kind of decoded transmission.
 */
public abstract class FDefaultTransmissionHandler<T> {

    public abstract void handleMessage(IoSession pSession, T pTransmission) throws Exception;
}
