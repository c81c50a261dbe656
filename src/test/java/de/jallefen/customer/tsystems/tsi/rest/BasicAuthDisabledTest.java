/*
 * Starts the whole application on a random HTTP port with basic authentication switched off by
 * property. It then checks, sending no credentials, that the device API answers and the API docs
 * carry no security definitions.
 */
package de.jallefen.customer.tsystems.tsi.rest;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import de.jallefen.module.deviceserver.DeviceServerApplication;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

@SpringBootTest(classes = DeviceServerApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"de.jallefen.deviceserver.port=0", "de.tsystems.rest.security.basic-auth.enabled=false"})
class BasicAuthDisabledTest {

    @Autowired
    private TestRestTemplate rest;

    @Test
    void deviceApiAndDocsNeedNoCredentials() {
        // The IMEI passes the IMEI check but is not registered, so a 404 instead of a 401 shows
        // the unauthenticated request got through security to the controller.
        ResponseEntity<String> status = rest.getForEntity("/rest/tsi/device/359486060290788/status", String.class);
        assertThat(status.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);

        JsonNode docs = rest.getForObject("/rest/tsi/v2/api-docs?group=T-Systems TSI", JsonNode.class);
        assertThat(docs.has("securityDefinitions")).isFalse();
    }
}
