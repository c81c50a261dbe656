package de.jallefen.module.deviceserver.service.command;

/**
 * Stand-in for the device server's answer to a sent command: whether it reached the device.
 */
public class CommandResponse {
    private final Command command;
    private final boolean success;

    public CommandResponse(Command command, boolean success) {
        this.command = command;
        this.success = success;
    }

    public Command getCommand() {
        return command;
    }

    public boolean isSuccess() {
        return success;
    }
}
