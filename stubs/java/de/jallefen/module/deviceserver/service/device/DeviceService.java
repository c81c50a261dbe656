package de.jallefen.module.deviceserver.service.device;

import de.jallefen.module.deviceserver.domain.Device;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device server's device registry: the devices registered by IMEI in the settings.
 */
public class DeviceService {
    private final Map<Long, Device> devices = new ConcurrentHashMap<>();

    public DeviceService(List<Long> registeredImeis) {
        registeredImeis.forEach(imei -> devices.put(imei, new Device()));
    }

    /** Returns the registered device, or null. */
    public Device getDevice(long imei) {
        return devices.get(imei);
    }
}
