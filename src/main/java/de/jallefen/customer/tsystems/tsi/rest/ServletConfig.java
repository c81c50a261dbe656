package de.jallefen.customer.tsystems.tsi.rest;

import de.jallefen.customer.tsystems.tsi.rest.config.DecoderConfig;
import de.jallefen.customer.tsystems.tsi.rest.config.RestConfig;

import java.util.Collections;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter;
import org.springframework.security.config.http.SessionCreationPolicy;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.web.context.support.AnnotationConfigWebApplicationContext;
import org.springframework.web.servlet.DispatcherServlet;

/**
 * Spring Security ranks WebSecurityConfigurerAdapter chains by this order value, and lower values
 * are tried first, so this chain must not clash in order with others in the application.
 */
@Configuration
@EnableWebSecurity
@ComponentScan(basePackages = "de.jallefen.customer.tsystems.tsi.rest.service")
@Import(DecoderConfig.class)
@Order(20)
public class ServletConfig extends WebSecurityConfigurerAdapter {

    /**
     * Used only as the parent of the servlet's child context.
     */
    @Autowired
    ApplicationContext applicationContext;

    /**
     * Missing property means true, so authentication is on unless it is explicitly switched off.
     */
    @Value("${de.tsystems.rest.security.basic-auth.enabled:true}")
    private boolean basicAuthEnabled;
    @Value("${de.tsystems.rest.security.basic-auth.username:admin}")
    private String basicAuthUser;
    /** No default: with basic auth on and no password set, creating the user fails and the start stops. */
    @Value("${de.tsystems.rest.security.basic-auth.password:#{null}}")
    private String basicAuthPwd;

    @Autowired
    private UserDetailsManager userDetailsManager;

    @Autowired
    private BasicAuthenticationEntryPoint basicAuthenticationEntryPoint;

    @Override
    protected void configure(HttpSecurity http) throws Exception {
        http.requestMatcher(new AntPathRequestMatcher("/rest/tsi/**"));

        if (this.basicAuthEnabled) {
            http.authorizeRequests().antMatchers("/rest/tsi/swagger-resources/**", "/rest/tsi/v2/api-docs", "/rest/tsi/swagger-ui.html", "/rest/tsi/webjars/springfox-swagger-ui/**").permitAll();

            // "TSI" must equal the authority granted in configureGlobal, or the configured user is
            // authenticated yet refused.
            http.authorizeRequests().antMatchers("/rest/tsi/**").hasAuthority("TSI");

            http.authorizeRequests().anyRequest().fullyAuthenticated();

            http.httpBasic().authenticationEntryPoint(this.basicAuthenticationEntryPoint);
        }
        http.csrf().disable();
        // No HTTP session is created, so every request has to carry its own credentials.
        http.sessionManagement().sessionCreationPolicy(SessionCreationPolicy.STATELESS);
    }

    @Bean
    public ServletRegistrationBean msiServletV1() {
        // Each call builds a fresh child context holding only RestConfig.
        AnnotationConfigWebApplicationContext servletContext = new AnnotationConfigWebApplicationContext();
        servletContext.setParent(this.applicationContext);
        servletContext.register(RestConfig.class);
        DispatcherServlet dispatcherServlet = new DispatcherServlet();
        dispatcherServlet.setApplicationContext(servletContext);
        ServletRegistrationBean servletRegistrationBean = new ServletRegistrationBean(dispatcherServlet, "/rest/tsi/*");
        servletRegistrationBean.setName("TSI Servlet V1");

        return servletRegistrationBean;
    }

    /**
     * Spring calls this method with the shared builder during startup, which is when the user gets
     * registered.
     */
    @Autowired
    public void configureGlobal(AuthenticationManagerBuilder auth) throws Exception {
        if (this.basicAuthEnabled) {
            // Username, password and the "TSI" authority come from the properties above, and the
            // username defaults to "admin".
            this.userDetailsManager.createUser(new User(this.basicAuthUser, this.basicAuthPwd,
                        Collections.singleton(new SimpleGrantedAuthority("TSI"))));

            auth.userDetailsService(this.userDetailsManager);
        }
    }
}
