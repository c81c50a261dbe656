/*
 * Turns on Spring MVC, scans the controller package and builds one Swagger 2 documentation group
 * for that same package. A basic-auth scheme is added to the documentation when the property
 * allows it.
 */
package de.jallefen.customer.tsystems.tsi.rest.config;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.service.ApiInfo;
import springfox.documentation.service.BasicAuth;
import springfox.documentation.service.Contact;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

@Configuration
@ComponentScan(basePackages = {"de.jallefen.customer.tsystems.tsi.rest.api.controller"})
@EnableSwagger2
@EnableWebMvc
public class RestConfig {

    // Defaults to true when the property is absent, so the scheme is documented unless the
    // property is explicitly set to false.
    @Value("${de.tsystems.rest.security.basic-auth.enabled:true}")
    private boolean basicAuthEnabled;

    @Bean
    public Docket api() {
        // Only handlers in the controller package are documented, with every path they map.
        // Default response messages are turned off, so springfox adds no generic status responses
        // of its own to each operation.
        Docket docket = new Docket(DocumentationType.SWAGGER_2)
                .groupName("T-Systems TSI")
                .select()
                .apis(RequestHandlerSelectors.basePackage("de.jallefen.customer.tsystems.tsi.rest.api.controller"))
                .paths(PathSelectors.any())
                .build()
                .apiInfo(new ApiInfo("TSI REST", "REST API for the T-Systems project TSI.", "v1",
                        "",
                        new Contact("Jane Doe", "", "jane.doe@mail.example"), "", ""))
                .useDefaultResponseMessages(false);
        if (basicAuthEnabled) {
            // This only advertises a basic-auth scheme named Auth in the API description; nothing
            // in this class checks credentials on incoming requests.
            docket.securitySchemes(Collections.singletonList(new BasicAuth("Auth")));
        }
        return docket;
    }
}
