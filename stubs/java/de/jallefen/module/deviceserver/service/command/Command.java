package de.jallefen.module.deviceserver.service.command;

/**
 * Stand-in for the device server's command to one device.
 */
public class Command {

    public enum CommandType {
        /** Sent as "$PFAL,<command>". */
        PFAL,
        /** Sent unchanged. */
        RAW
    }

    private long imei;
    private CommandType type;
    private String command;

    public static Builder builder() {
        return new Builder();
    }

    public long getImei() {
        return imei;
    }

    /** The line that is written to the device. */
    public String toLine() {
        return type == CommandType.PFAL ? "$PFAL," + command : command;
    }

    public static class Builder {
        private final Command command = new Command();

        public Builder toImei(long imei) {
            command.imei = imei;
            return this;
        }

        public Builder ofType(CommandType type) {
            command.type = type;
            return this;
        }

        public Builder withCommand(String text) {
            command.command = text;
            return this;
        }

        public Command build() {
            return command;
        }
    }
}
