/*
 * One socket, opened once for the whole class, plays the registered device CONNECTED; tests read
 * the lines the server writes to it, and answerStatus replies on another thread while the HTTP
 * call blocks. The socket, reader and writer are shared by every test and JUnit fixes no test
 * order, so each test must read every line the server sends, or a later test reads a stale
 * command. All requests go through admin() with basic credentials.
 */
package de.jallefen.customer.tsystems.tsi.rest.api.controller;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import de.jallefen.customer.tsystems.tsi.rest.service.TSIService;
import de.jallefen.module.deviceserver.DeviceServerApplication;
import de.jallefen.module.deviceserver.service.device.DeviceService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Runs each job from HTTP through the module and the device-server stand-in to a device that the
 * test plays over TCP.
 */
@SpringBootTest(classes = DeviceServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "de.jallefen.deviceserver.port=0")
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class DeviceControllerTest {
    private static final String CONNECTED = "359486060300462";
    private static final String DISCONNECTED = "359486060304639";
    /**
     * Matches a whole status command line. Group 1 captures the request id the reply must echo.
     * The rest asks the device for three IO values and seven GPS fields in the order setGps reads
     * them.
     */
    private static final Pattern STATUS_COMMAND = Pattern.compile("^\\$PFAL,TCP\\.Client\\.Send,0,\"<sfal\\.tsi\\.status "
            + "id='([^']+)' io='&\\(IO0\\),&\\(IO1\\),&\\(IO2\\)' "
            + "gps='&\\(Date\\),&\\(Time\\),&\\(Lat\\),&\\(Lon\\),&\\(Alt\\),&\\(Speed\\.kmh\\),&\\(Course\\)'>\"$");

    @Autowired
    private TestRestTemplate rest;
    @Autowired
    private NioSocketAcceptor deviceAcceptor;
    @Autowired
    private DeviceService deviceService;
    @Autowired
    private TSIService tsiService;

    private Socket device;
    private BufferedReader fromServer;
    private PrintWriter toServer;

    @BeforeAll
    void connectDevice() throws Exception {
        // The acceptor was bound to port 0, so the port actually in use comes from its local
        // address.
        device = new Socket("127.0.0.1", deviceAcceptor.getLocalAddress().getPort());
        // A five-second read timeout keeps readLine from blocking a test forever when the server
        // sends nothing.
        device.setSoTimeout(5000);
        fromServer = new BufferedReader(new InputStreamReader(device.getInputStream(), StandardCharsets.UTF_8));
        toServer = new PrintWriter(device.getOutputStream(), true, StandardCharsets.UTF_8);
        // The first line must be the IMEI, which binds this connection to the registered device.
        toServer.println(CONNECTED);
        // Binding happens on the server's thread, so this polls up to 50 times at 100 ms, about
        // five seconds. The loop does not fail if the device never comes online; later tests fail
        // instead.
        for (int i = 0; i < 50 && !deviceService.getDevice(Long.parseLong(CONNECTED)).isOnline(); i++) {
            Thread.sleep(100);
        }
    }

    @AfterAll
    void disconnectDevice() throws Exception {
        device.close();
    }

    private TestRestTemplate admin() {
        return rest.withBasicAuth("admin", "CHANGE_ME");
    }

    @Test
    void openAndCloseSendTheirCommands() throws Exception {
        ResponseEntity<Void> open = admin().postForEntity("/rest/tsi/device/" + CONNECTED + "/open", null, Void.class);
        assertThat(open.getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        // Each command arrives as exactly one line; reading it here also keeps it from reaching
        // the next test.
        assertThat(fromServer.readLine()).isEqualTo("tsi.open");

        ResponseEntity<Void> close = admin().postForEntity("/rest/tsi/device/" + CONNECTED + "/close", null, Void.class);
        assertThat(close.getStatusCode()).isEqualTo(HttpStatus.NO_CONTENT);
        assertThat(fromServer.readLine()).isEqualTo("tsi.close");
    }

    @Test
    void statusReturnsWhatTheDeviceReplied() {
        // The reply is queued before the request, because the server waits for the answer while
        // the HTTP call blocks this thread.
        answerStatus("io='1,0,0' gps='17.12.2026,10:15:30,50.67337,10.98068,300.5,12.4,90.1'");
        ResponseEntity<JsonNode> response = admin().getForEntity("/rest/tsi/device/" + CONNECTED + "/status", JsonNode.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.OK);
        JsonNode status = response.getBody();
        assertThat(status.get("imei").asText()).isEqualTo(CONNECTED);
        // Only the first io value feeds input1; output1 stays false whatever the reply says, as
        // TSIStatusTransmissionTest also shows.
        assertThat(status.get("input1").asBoolean()).isTrue();
        assertThat(status.get("output1").asBoolean()).isFalse();
        JsonNode gps = status.get("gps");
        // 17.12.2026 10:15:30 read as UTC is 20804 days plus 36930 seconds after the epoch, which
        // is 1797502530 s, or 1797502530000 ms.
        assertThat(gps.get("time").asLong()).isEqualTo(1797502530000L);
        assertThat(gps.get("lat").asDouble()).isEqualTo(50.67337);
        assertThat(gps.get("lon").asDouble()).isEqualTo(10.98068);
        assertThat(gps.get("alt").asDouble()).isEqualTo(300.5);
        assertThat(gps.get("speed").asDouble()).isEqualTo(12.4);
        assertThat(gps.get("heading").asDouble()).isEqualTo(90.1);
    }

    @Test
    void statusWithoutGpsHasNullGps() {
        // With no gps attribute in the reply, gps appears in the JSON as null rather than being
        // left out.
        answerStatus("io='0,0,0'");
        JsonNode status = admin().getForObject("/rest/tsi/device/" + CONNECTED + "/status", JsonNode.class);
        assertThat(status.get("input1").asBoolean()).isFalse();
        assertThat(status.get("gps").isNull()).isTrue();
    }

    @Test
    void statusFailsWhenTheDeviceDoesNotAnswer() throws Exception {
        long start = System.currentTimeMillis();
        // No reply is queued, so the server must give up after its own timeout, which the next
        // assertion requires to be at least one second.
        ResponseEntity<String> response = admin().getForEntity("/rest/tsi/device/" + CONNECTED + "/status", String.class);
        assertThat(System.currentTimeMillis() - start).isGreaterThanOrEqualTo(1000);
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(response.getBody()).contains("Sending command to device with IMEI [" + CONNECTED + "] failed.");
        // The command still went out; reading it takes its id for the late reply and keeps the
        // socket clear.
        Matcher command = STATUS_COMMAND.matcher(fromServer.readLine());
        assertThat(command.matches()).isTrue();

        // A reply after the timeout is not kept; the next answered status shows it was handled.
        toServer.println("<sfal.tsi.status id='" + command.group(1) + "' io='0,0,0'>");
        // The late reply with the old id reaches the server first and must be dropped, not taken
        // as the answer to this new request.
        answerStatus("io='0,0,0'");
        assertThat(admin().getForEntity("/rest/tsi/device/" + CONNECTED + "/status", String.class).getStatusCode())
                .isEqualTo(HttpStatus.OK);
        // responseMap is a private field read by reflection, so renaming it breaks this test.
        // Empty means neither the timed-out request nor the late reply left an entry behind.
        assertThat((Map<?, ?>) ReflectionTestUtils.getField(tsiService, "responseMap")).isEmpty();
    }

    @Test
    void devicesThatCannotBeReachedAreRefused() {
        // The device is registered but has no connection, so it gets 404 with the service's
        // message.
        ResponseEntity<String> disconnected = admin().postForEntity("/rest/tsi/device/" + DISCONNECTED + "/open", null, String.class);
        assertThat(disconnected.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(disconnected.getBody()).contains("Device with IMEI [" + DISCONNECTED + "] is not connected.");

        ResponseEntity<String> unregistered = admin().getForEntity("/rest/tsi/device/359486060290788/status", String.class);
        assertThat(unregistered.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(unregistered.getBody()).contains("No registered device with IMEI [359486060290788].");

        // 12345 fails the IMEI check; the test requires some error status but not a particular
        // one.
        ResponseEntity<String> invalid = admin().getForEntity("/rest/tsi/device/12345/status", String.class);
        assertThat(invalid.getStatusCode().isError()).isTrue();
        assertThat(invalid.getBody()).contains("Invalid IMEI.");
    }

    /** Answers the next status command, as the device does, with its id and the given values. */
    private void answerStatus(String values) {
        // Runs on another thread because the HTTP call that triggers the command blocks the test
        // thread. The future is never joined, so a failed match is not reported here; it shows up
        // as the status request failing instead.
        CompletableFuture.runAsync(() -> {
            try {
                Matcher command = STATUS_COMMAND.matcher(fromServer.readLine());
                assertThat(command.matches()).isTrue();
                // Echoing the captured id lets the server match the reply to the request waiting
                // for it.
                toServer.println("<sfal.tsi.status id='" + command.group(1) + "' " + values + ">");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
