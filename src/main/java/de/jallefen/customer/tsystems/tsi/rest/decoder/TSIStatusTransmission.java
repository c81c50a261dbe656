/*
 * Carries one decoded status reply: the command id that lets the waiting status request find it,
 * and a DeviceStatusRO filled from the io and gps texts. Its constants are the pieces
 * TSIService.status() puts into the command text. The order of the placeholders there fixes the
 * field order that setIOs and setGps read.
 */
package de.jallefen.customer.tsystems.tsi.rest.decoder;

import de.jallefen.customer.tsystems.tsi.rest.api.entity.DeviceStatusRO;
import de.jallefen.customer.tsystems.tsi.rest.api.entity.GpsRO;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * This class describes the in data object. In other words: it contains the whole received device status.
 */
public class TSIStatusTransmission extends FCommandTransmission {

    public static final String DECODER_ID = "sfal.tsi.status";
    public static final String IO_PARAM = "io='&(IO0),&(IO1),&(IO2)'";
    public static final String GPS_PARAM = "gps='&(Date),&(Time),&(Lat),&(Lon),&(Alt),&(Speed.kmh),&(Course)'";

    private String id;
    /**
     * Created together with the object, so the setters can fill it without a null check.
     */
    private DeviceStatusRO deviceStatus = new DeviceStatusRO();

    public void setIOs(String io) {
        // Only the first character counts: "1,0,0" gives input1 true and "0,1,1" gives false. An
        // empty string throws StringIndexOutOfBoundsException.
        deviceStatus.setInput1(io.charAt(0) == '1');
        deviceStatus.setOutput1(false);
        deviceStatus.setOutput2(false);
    }

    public void setGps(String gps) {
        // Expects seven comma-separated fields in GPS_PARAM order; with fewer, a later index
        // throws ArrayIndexOutOfBoundsException.
        String[] details = gps.split(",");
        GpsRO gpsStatus = new GpsRO();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm:ss");
        LocalDateTime dateTime = LocalDateTime.parse(String.format("%s %s", details[0], details[1]), formatter);
        // The local time is read as UTC, so the timestamp is milliseconds since the epoch with no
        // zone shift applied.
        gpsStatus.setGpsTimestamp(dateTime.toInstant(ZoneOffset.UTC).toEpochMilli());
        gpsStatus.setLatitudeDegree(Double.valueOf(details[2]));
        gpsStatus.setLongitudeDegree(Double.valueOf(details[3]));
        gpsStatus.setAltitude(Double.valueOf(details[4]));
        gpsStatus.setSpeed(Double.valueOf(details[5]));
        gpsStatus.setHeading(Double.valueOf(details[6]));
        deviceStatus.setGps(gpsStatus);
    }

    public void setImei(String imei) {
        deviceStatus.setImei(imei);
    }

    public DeviceStatusRO getDeviceStatus() {
        return deviceStatus;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
