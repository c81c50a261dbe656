/*
 * JSON shape of a device status, filled through its setters and written by Jackson through its
 * getters. It holds the device IMEI, two output flags, one input flag and an optional GPS
 * position. Boolean getters named isX yield JSON keys without the prefix, so isOutput1 becomes
 * "output1".
 */
package de.jallefen.customer.tsystems.tsi.rest.api.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

@ApiModel(value = "Gate Status", description = "Status representation")
public class DeviceStatusRO {

    /**
     * The IMEI is held as a string, so leading zeros and the full 15 digits survive serialization.
     */
    @ApiModelProperty(value = "the identifier of the gate. Must be a valid IMEI", required = true, example = "351234567890124")
    private String imei;
    /**
     * As a primitive boolean, an unset flag reads false and cannot be told apart from a reported
     * false.
     */
    @ApiModelProperty(value = "the first output channel", required = true)
    private boolean output1;
    @ApiModelProperty(value = "the second output channel", required = true)
    private boolean output2;
    @ApiModelProperty(value = "the first input channel", required = true)
    private boolean input1;
    /**
     * The field may be null even though the documentation marks it required, so clients must
     * handle a missing position.
     */
    @ApiModelProperty(value = "GPS information (can be null)", required = true)
    private GpsRO gps;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public boolean isOutput1() {
        return output1;
    }

    public void setOutput1(boolean output1) {
        this.output1 = output1;
    }

    public boolean isOutput2() {
        return output2;
    }

    public void setOutput2(boolean output2) {
        this.output2 = output2;
    }

    public boolean isInput1() {
        return input1;
    }

    public void setInput1(boolean input1) {
        this.input1 = input1;
    }

    public GpsRO getGps() {
        return gps;
    }

    public void setGps(GpsRO gps) {
        this.gps = gps;
    }
}
