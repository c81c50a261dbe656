package de.jallefen.module.deviceserver.service.command;

import de.jallefen.module.deviceserver.domain.Device;
import de.jallefen.module.deviceserver.service.device.DeviceService;

/**
 * Stand-in for the device server's command service: writes a command to its device's connection
 * as one line.
 */
public class CommandService {
    private final DeviceService deviceService;

    public CommandService(DeviceService deviceService) {
        this.deviceService = deviceService;
    }

    /** Not successful when the device is unknown, has no connection or the write fails. */
    public CommandResponse sendCommand(Command command) {
        Device device = deviceService.getDevice(command.getImei());
        boolean written = device != null && device.isOnline()
                && device.getSession().write(command.toLine()).awaitUninterruptibly().isWritten();
        return new CommandResponse(command, written);
    }
}
