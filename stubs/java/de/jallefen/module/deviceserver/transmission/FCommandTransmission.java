package de.jallefen.module.deviceserver.transmission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device server's decoded message from a device: its IMEI and its named values.
 */
public class FCommandTransmission {
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private long imei;

    public long getImei() {
        return imei;
    }

    public void setImei(long imei) {
        this.imei = imei;
    }

    public void putValue(String name, String value) {
        values.put(name, value);
    }

    public boolean hasValue(String name) {
        return values.containsKey(name);
    }

    public String getAndRemoveValue(String name) {
        return values.remove(name);
    }
}
