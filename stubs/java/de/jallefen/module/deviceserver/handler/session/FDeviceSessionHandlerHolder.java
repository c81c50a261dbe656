package de.jallefen.module.deviceserver.handler.session;

/**
 * Stand-in for the device server's holder of the handler of all device connections.
 */
public class FDeviceSessionHandlerHolder {
    private final FDeviceSessionHandler deviceSessionHandler;

    public FDeviceSessionHandlerHolder(FDeviceSessionHandler deviceSessionHandler) {
        this.deviceSessionHandler = deviceSessionHandler;
    }

    public FDeviceSessionHandler getDeviceSessionHandler() {
        return deviceSessionHandler;
    }
}
