/*
 * Exposes three endpoints per device, selected by the IMEI in the path: GET status returns a
 * DeviceStatusRO as JSON, and POST open and POST close return 204 with no body. Each handler
 * passes the path IMEI unchanged to TSIService and wraps whatever the service returns. The
 * controller itself checks nothing, so any exception the service throws leaves the handler as is.
 * The Swagger annotations document 400, 404 and 500 outcomes, but no code here produces them.
 */
package de.jallefen.customer.tsystems.tsi.rest.api.controller;

import de.jallefen.customer.tsystems.tsi.rest.api.entity.DeviceStatusRO;
import de.jallefen.customer.tsystems.tsi.rest.service.TSIService;
import de.jallefen.rest.exception.ExceptionResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(path = "/device/{imei}")
@Api(description = "API for managing devices used to open roller shutters, doors, and trunks.", tags = {"Device Management"})
public class DeviceController {

    private final String DEVICE_DISCONNECTED = "359486060304639";
    private final List<String> REGISTERED_IMEIS = Arrays.asList(
            DEVICE_DISCONNECTED,
            "359486060300462",
            "359486060290788",
            "359486060286208",
            "359486060301965",
            "359486060301924"
    );


    @Autowired
    private TSIService tsiService;

    @ApiOperation(value = "get the device's status",
            notes = "Get the device's status for a registered instance.")
    @ApiResponses(value = {
            @ApiResponse(code = 400, message = "Invalid IMEI.", response = ExceptionResponse.class),
            @ApiResponse(code = 404, message = "Device with given IMEI not found.|Device not connected.", response = ExceptionResponse.class),
            @ApiResponse(code = 500, message = "Command Error|Device Error", response = ExceptionResponse.class),
    })
    @RequestMapping(method = RequestMethod.GET, path = "/status", produces = "application/json")
    public ResponseEntity<DeviceStatusRO> getStatus(@ApiParam(value = "Unique ID of the device.", required = true)
                                           @PathVariable String imei) {
        // The imei path segment is passed as a raw string, with no format check here.
        DeviceStatusRO status = tsiService.status(imei);
        // The service result becomes the JSON body with status 200, even if the service returns
        // null.
        return new ResponseEntity<DeviceStatusRO>(status, HttpStatus.OK);
    }


    @ApiOperation(value = "open action for a device",
            notes = "Call the device with the specified IMEI to open a roller shutter, door, or trunk and send a response when done.")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Request successful. No response body."),
            @ApiResponse(code = 400, message = "Invalid IMEI.", response = ExceptionResponse.class),
            @ApiResponse(code = 404, message = "Device with given IMEI not found.|Device not connected.", response = ExceptionResponse.class),
            @ApiResponse(code = 500, message = "Command Error|Device Error", response = ExceptionResponse.class),
    })
    @RequestMapping(method = RequestMethod.POST, path = "/open", produces = "application/json")
    public ResponseEntity<Void> open(@ApiParam(value = "Unique ID of the device.", required = true)
                                     @PathVariable String imei) {
        // The service call completes before the response is built, so the 204 is sent only if it
        // does not throw.
        tsiService.open(imei);
        // The ResponseEntity status and the @ResponseStatus annotation both say 204, so they do
        // not conflict.
        return new ResponseEntity<Void>(getDefaultHeaders(), HttpStatus.NO_CONTENT);
    }

    @ApiOperation(value = "close action for a device",
            notes = "Call the device with the specified IMEI to close a roller shutter, door, or trunk and send a response when done.")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @ApiResponses(value = {
            @ApiResponse(code = 204, message = "Request successful. No response body."),
            @ApiResponse(code = 400, message = "Invalid IMEI.", response = ExceptionResponse.class),
            @ApiResponse(code = 404, message = "Device with given IMEI not found.|Device not connected.", response = ExceptionResponse.class),
            @ApiResponse(code = 500, message = "Command Error|Device Error", response = ExceptionResponse.class),
    })
    @RequestMapping(method = RequestMethod.POST, path = "/close")
    public ResponseEntity<Void> close(@ApiParam(value = "Unique ID of the device.", required = true)
                                     @PathVariable String imei) {
        // Follows the same order as open: the service call first, then an empty 204 response.
        tsiService.close(imei);
        return new ResponseEntity<Void>(getDefaultHeaders(), HttpStatus.NO_CONTENT);
    }

    // A new HttpHeaders is built on each call, so one response's headers never leak into another.
    private MultiValueMap<String, String> getDefaultHeaders() {
        MultiValueMap<String, String> headers = new HttpHeaders();
        // HttpHeaders matches header names without regard to case, so "content-type" is sent as
        // the Content-Type header.
        headers.add("content-type", "application/json");
        return headers;
    }

}
