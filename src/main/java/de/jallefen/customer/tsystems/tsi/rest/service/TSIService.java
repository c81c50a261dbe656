package de.jallefen.customer.tsystems.tsi.rest.service;

import de.jallefen.customer.tsystems.tsi.rest.api.entity.DeviceStatusRO;
import de.jallefen.customer.tsystems.tsi.rest.decoder.TSIStatusTransmission;
import de.jallefen.customer.tsystems.tsi.rest.util.ImeiVerifier;
import de.jallefen.module.deviceserver.domain.Device;
import de.jallefen.module.deviceserver.service.command.Command;
import de.jallefen.module.deviceserver.service.command.CommandResponse;
import de.jallefen.module.deviceserver.service.command.CommandService;
import de.jallefen.module.deviceserver.service.device.DeviceService;
import de.jallefen.rest.exception.BadRequestException;
import de.jallefen.rest.exception.NotFoundException;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.event.EventListener;
import org.springframework.stereotype.Component;

/**
 * This class contains the main functionalities of this project in order to communicate with the device.
 */
@Component
public class TSIService {
    static final String MSG_NOT_REGISTERED = "No registered device with IMEI [%s].";
    static final String MSG_NOT_CONNECTED = "Device with IMEI [%s] is not connected.";
    /**
     * %d needs an integral argument; callers pass the numeric IMEI from the sent command.
     */
    static final String MSG_FAILED_COMMAND = "Sending command to device with IMEI [%d] failed.";
    private static final Logger LOGGER = LoggerFactory.getLogger(TSIService.class);
    /** Stands in the response map for a status request whose reply has not arrived yet. */
    private static final DeviceStatusRO PENDING = new DeviceStatusRO();

    private final CommandService commandService;
    private final DeviceService deviceService;

    /**
     * Keyed by the UUID that status() sends as the command id. status() puts PENDING before it
     * sends, the listener replaces it with the reply, and status() removes the entry when it returns
     * or gives up, so a reply that comes too late is not stored.
     */
    volatile Map<String, DeviceStatusRO> responseMap = new ConcurrentHashMap<>();

    @Autowired
    public TSIService(CommandService commandService, DeviceService deviceService) {
        this.commandService = commandService;
        this.deviceService = deviceService;
    }

    /**
     *  This component listener waits for the publish event which is fired in 'TSIStatusHandler'. The device status
     *  parsed into the 'TSIStatusTransmission' is stored in the response map if a status request still waits for it.
     *  As the sending and receiving of the status response is asynchronous we have to make sure that we
     *  return the desired one. In order to do that we use the command id as key for a concurrent map.
     *
     * @param transmission all incoming data from the module
     */
    @EventListener
    public void onIncomingData(TSIStatusTransmission transmission) {
        // getId is the id the device sent back, so this entry is found by the status() call that
        // generated it.
        responseMap.replace(transmission.getId(), transmission.getDeviceStatus());
        LOGGER.debug("[{}]Listener called for transmisson '{}'. Map size: {}", transmission.getImei(),
                transmission.getId(), responseMap.size());
    }

    /**
     * Sends the 'tsi.open' command to the device.
     *
     * @param imei The unique identifier.
     */
    public void open(String imei) {
        CommandResponse response = commandService.sendCommand(createRawCommand(imei, "tsi.open"));
        checkResponse(response);
    }

    /**
     * Sends the 'tsi.close' command to the device.
     *
     * @param imei The unique identifier.
     */
    public void close(String imei) {
        CommandResponse response = commandService.sendCommand(createRawCommand(imei, "tsi.close"));
        checkResponse(response);
    }

    /**
     * This command returns the status of the T-Systems hardware.
     *
     * @param imei The unique identifier.
     * @return device status object
     */
    public DeviceStatusRO status(String imei) {
        // Unregistered or offline devices fail here, before a command id is created or anything is
        // sent.
        long numImei = prepareCommand(imei);
        // A random id lets the reply be matched to this request even when several status requests
        // for the same or other devices overlap.
        String commandId = UUID.randomUUID().toString();
        // The result looks like TCP.Client.Send,0,"<sfal.tsi.status id='…' io='…' gps='…'>". The
        // "<sfal.tsi.status" prefix matches the key the decoder is registered under.
        String statusCommand = String.format("TCP.Client.Send,0,\"<%s id='%s' %s %s>\"", TSIStatusTransmission.DECODER_ID,
                commandId, TSIStatusTransmission.IO_PARAM, TSIStatusTransmission.GPS_PARAM);
        Command command = Command.builder()
                .toImei(numImei)
                .ofType(Command.CommandType.PFAL)
                .withCommand(statusCommand)
                .build();
        responseMap.put(commandId, PENDING);
        CommandResponse response = commandService.sendCommand(command);
        if (!response.isSuccess()) {
            responseMap.remove(commandId);
        }
        // A successful response only means the command was delivered; the status itself arrives
        // asynchronously through onIncomingData.
        checkResponse(response);

        // Polls every 100 ms for at most 10 retries, about one second in all. If no reply has
        // arrived by then, a BadRequestException is thrown.
        DeviceStatusRO deviceStatus = responseMap.get(commandId);
        int count = 0;
        while (deviceStatus == PENDING) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                LOGGER.error("Unexpected interruption of sleep.", e);
                responseMap.remove(commandId);
                throw new BadRequestException(String.format(MSG_FAILED_COMMAND,
                        response.getCommand().getImei()));
            }

            count++;
            LOGGER.debug("[{}]Device status response not yet synchronized. Retry #{}", imei, count);
            deviceStatus = responseMap.get(commandId);

            if (deviceStatus == PENDING && count >= 10) {
                LOGGER.warn("[{}]Synchronization problems for status response '{}'. Response map size: {}.", imei,
                        commandId, responseMap.size());
                responseMap.remove(commandId);
                throw new BadRequestException(String.format(MSG_FAILED_COMMAND, response.getCommand().getImei()));
            }
        }
        // Removing the entry once it is read keeps the map from holding replies that have already
        // been delivered.
        responseMap.remove(commandId);
        LOGGER.debug("[{}]Device status returned ({} retries).", imei, count);
        return deviceStatus;
    }

    /**
     * Creates a RawCommand with the given command string to send to the device.
     *
     * @param imei    The unique identifier.
     * @param command The command to send.
     * @return Ready for usage 'Command' object.
     */
    private Command createRawCommand(String imei, String command) {
        // RAW commands carry the string unchanged, unlike the PFAL command built in status().
        return Command.builder().toImei(prepareCommand(imei))
                .withCommand(command)
                .ofType(Command.CommandType.RAW)
                .build();
    }

    /** Verifies the IMEI and checks that the device is registered and online; returns the numeric IMEI. */
    private long prepareCommand(String imei) {
        ImeiVerifier.verify(imei);
        // The device service and commands address devices by the numeric IMEI.
        long numImei = Long.valueOf(imei);
        Device device = deviceService.getDevice(numImei);
        // An unknown device and a device that is not online both give NotFoundException with
        // different messages, and no command is sent.
        if (device == null) {
            throw new NotFoundException(String.format(MSG_NOT_REGISTERED, imei));
        } else if (!device.isOnline()) {
            throw new NotFoundException(String.format(MSG_NOT_CONNECTED, imei));
        }
        return numImei;
    }

    /**
     * Throws a BadRequestException in case of problem when issuing the command to the device.
     *
     * @param response For getting the device ID.
     */
    private void checkResponse(CommandResponse response) {
        // Only a failed send is checked here, and the exception carries the numeric IMEI of the
        // command.
        if (!response.isSuccess()) {
            throw new BadRequestException(String.format(MSG_FAILED_COMMAND, response.getCommand().getImei()));
        }
    }
}
