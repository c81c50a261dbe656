/*
 * Unit-tests, without Spring, how TSIStatusTransmission turns the device's io and gps strings into
 * a DeviceStatusRO.
 */
package de.jallefen.customer.tsystems.tsi.rest.decoder;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import de.jallefen.customer.tsystems.tsi.rest.api.entity.DeviceStatusRO;
import de.jallefen.customer.tsystems.tsi.rest.api.entity.GpsRO;

import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

class TSIStatusTransmissionTest {
    /**
     * JUnit creates a new test object for each method, so every test starts with a fresh
     * transmission.
     */
    private final TSIStatusTransmission transmission = new TSIStatusTransmission();

    @Test
    void setIOsReadsTheFirstInputAndReportsOutputsOff() {
        // Only the first of the three values is read; both outputs stay false even though the
        // string sets them.
        transmission.setIOs("1,1,1");
        DeviceStatusRO status = transmission.getDeviceStatus();
        assertThat(status.isInput1()).isTrue();
        assertThat(status.isOutput1()).isFalse();
        assertThat(status.isOutput2()).isFalse();

        transmission.setIOs("0,1,1");
        assertThat(transmission.getDeviceStatus().isInput1()).isFalse();
    }

    @Test
    void setGpsReadsTheFieldsByPositionAndTheTimeAsUtc() {
        // Fields are taken by position: date, time, latitude, longitude, altitude, speed, heading.
        // One second past the epoch in UTC gives 1000 ms.
        transmission.setGps("01.01.1970,00:00:01,50.5,10.25,300.0,12.5,90.0");
        GpsRO gps = transmission.getDeviceStatus().getGps();
        assertThat(gps.getGpsTimestamp()).isEqualTo(1000L);
        assertThat(gps.getLatitudeDegree()).isEqualTo(50.5);
        assertThat(gps.getLongitudeDegree()).isEqualTo(10.25);
        assertThat(gps.getAltitude()).isEqualTo(300.0);
        assertThat(gps.getSpeed()).isEqualTo(12.5);
        assertThat(gps.getHeading()).isEqualTo(90.0);
    }

    @Test
    void setGpsRefusesMalformedValues() {
        // Three fields are too few, so reading a later field runs past the array; a date in ISO
        // form fails the parse.
        assertThatThrownBy(() -> transmission.setGps("01.01.1970,00:00:01,50.5"))
                .isInstanceOf(ArrayIndexOutOfBoundsException.class);
        assertThatThrownBy(() -> transmission.setGps("1970-01-01,00:00:01,50.5,10.25,300.0,12.5,90.0"))
                .isInstanceOf(DateTimeParseException.class);
        // Neither failed call leaves a partial GPS behind.
        assertThat(transmission.getDeviceStatus().getGps()).isNull();
    }
}
