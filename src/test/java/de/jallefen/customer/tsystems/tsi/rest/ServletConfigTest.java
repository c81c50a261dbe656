/*
 * Boots the full application on a random port with its default settings and checks the REST
 * module's security. The device endpoints need basic authentication, while the API docs and
 * Swagger UI open without credentials. Startup must fail when no password is configured.
 */
package de.jallefen.customer.tsystems.tsi.rest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import com.fasterxml.jackson.databind.JsonNode;
import de.jallefen.module.deviceserver.DeviceServerApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(classes = DeviceServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "de.jallefen.deviceserver.port=0")
class ServletConfigTest {
    /**
     * Well-formed but unregistered, so an authenticated request ends in 404, and any other status
     * points at the security layer.
     */
    private static final String UNREGISTERED = "/rest/tsi/device/359486060290788/status";

    @Autowired
    private TestRestTemplate rest;

    @Test
    void basicAuthGuardsTheDeviceApi() {
        ResponseEntity<String> anonymous = rest.getForEntity(UNREGISTERED, String.class);
        assertThat(anonymous.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);
        assertThat(anonymous.getHeaders().getFirst(HttpHeaders.WWW_AUTHENTICATE)).startsWith("Basic");

        ResponseEntity<String> wrongPassword = rest.withBasicAuth("admin", "wrong").getForEntity(UNREGISTERED, String.class);
        assertThat(wrongPassword.getStatusCode()).isEqualTo(HttpStatus.UNAUTHORIZED);

        // These credentials match the default settings; 404 instead of 401 proves they were
        // accepted and the request reached the controller.
        ResponseEntity<String> admin = rest.withBasicAuth("admin", "CHANGE_ME").getForEntity(UNREGISTERED, String.class);
        assertThat(admin.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
    }

    /**
     * The arguments supply the ports and a registered IMEI but no password. The assertion goes by
     * the root cause, so it holds however deeply Spring wraps the startup failure.
     */
    @Test
    void startWithoutAPasswordFails() {
        // Without the stand-in's settings file no password is set.
        assertThatThrownBy(() -> SpringApplication.run(DeviceServerApplication.class, "--spring.config.name=none",
                "--spring.mvc.pathmatch.matching-strategy=ant-path-matcher", "--server.port=0",
                "--de.jallefen.deviceserver.port=0", "--de.jallefen.deviceserver.registered-imeis=359486060300462"))
                .hasRootCauseMessage("Cannot pass null or empty values to constructor");
    }

    @Test
    void apiDocsAreOpenAndDescribeTheDeviceApi() {
        JsonNode docs = rest.getForObject("/rest/tsi/v2/api-docs?group=T-Systems TSI", JsonNode.class);
        assertThat(docs.at("/info/title").asText()).isEqualTo("TSI REST");
        // The paths appear without the /rest/tsi prefix the requests use, and the list must be
        // exactly these three, so a new endpoint has to be added here.
        assertThat(docs.get("paths").fieldNames()).toIterable()
                .containsExactlyInAnyOrder("/device/{imei}/status", "/device/{imei}/open", "/device/{imei}/close");
        // BasicAuthDisabledTest expects securityDefinitions to be missing entirely when the scheme
        // is off.
        assertThat(docs.at("/securityDefinitions/Auth/type").asText()).isEqualTo("basic");

        assertThat(rest.getForEntity("/rest/tsi/swagger-ui.html", String.class).getStatusCode()).isEqualTo(HttpStatus.OK);
    }
}
