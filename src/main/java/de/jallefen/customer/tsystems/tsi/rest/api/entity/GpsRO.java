/*
 * Holds one GPS fix nested inside DeviceStatusRO. @JsonProperty renames four fields for JSON:
 * gpsTimestamp becomes "time", latitudeDegree becomes "lat", longitudeDegree becomes "lon" and
 * altitude becomes "alt". Speed and heading keep their field names. A serialized fix therefore
 * looks like
 * {"time":1481209968000,"lat":50.67,"lon":10.98,"speed":50.47,"heading":90.15,"alt":954.89}. Every
 * field is a primitive, so an unset value is written as 0 or 0.0 rather than being left out.
 */
package de.jallefen.customer.tsystems.tsi.rest.api.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

public class GpsRO {

    /**
     * Held as a long because millisecond counts such as 1481209968000 exceed the int range.
     */
    @ApiModelProperty(name = "time", required = true, value = "current time millis when GPS position was created", example = "1481209968000")
    @JsonProperty("time")
    private long gpsTimestamp;
    /**
     * Jackson ties this annotation to the getter through the property name gpsTimestamp-style
     * matching, so getLatitudeDegree also writes the key "lat".
     */
    @ApiModelProperty(name = "lat", required = true, value = "latitude of the GPS position in degree", example = "50.67337166666666")
    @JsonProperty("lat")
    private double latitudeDegree;
    @ApiModelProperty(name = "lon", required = true, value = "longitude of the GPS position in degree", example = "10.980686666666667")
    @JsonProperty("lon")
    private double longitudeDegree;
    @ApiModelProperty(required = true, value = "speed as part of the GPS position in km/s", example = "50.470686666666667")
    private double speed;
    @ApiModelProperty(required = true, value = "direction of the object as part of the GPS position in degree", example = "90.157686666666667")
    private double heading;
    @ApiModelProperty(required = true, value = "altitude as part of the GPS position in meter above see level", example = "954.894686666666667")
    @JsonProperty("alt")
    private double altitude;

    public long getGpsTimestamp() {
        return gpsTimestamp;
    }

    public void setGpsTimestamp(long gpsTimestamp) {
        this.gpsTimestamp = gpsTimestamp;
    }

    public double getLatitudeDegree() {
        return latitudeDegree;
    }

    public void setLatitudeDegree(double latitudeDegree) {
        this.latitudeDegree = latitudeDegree;
    }

    public double getLongitudeDegree() {
        return longitudeDegree;
    }

    public void setLongitudeDegree(double longitudeDegree) {
        this.longitudeDegree = longitudeDegree;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getHeading() {
        return heading;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        // The setter stores the value unchanged; nothing in this class checks its range or rounds
        // it.
        this.altitude = altitude;
    }
}
