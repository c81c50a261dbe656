package de.jallefen.module.deviceserver;

import de.jallefen.customer.tsystems.tsi.rest.ServletConfig;
import de.jallefen.module.deviceserver.handler.session.FDeviceSessionHandler;
import de.jallefen.module.deviceserver.handler.session.FDeviceSessionHandlerHolder;
import de.jallefen.module.deviceserver.service.command.CommandService;
import de.jallefen.module.deviceserver.service.device.DeviceService;
import de.jallefen.net.mina.codec.decoder.util.CodecRegistry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.textline.TextLineCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.security.crypto.password.NoOpPasswordEncoder;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.provisioning.UserDetailsManager;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;

/**
 * Stand-in for the device server that loads the TSI REST module: it provides the beans the module
 * autowires and accepts the device connections, one text line per message, on 127.0.0.1.
 */
@SpringBootApplication
@Import(ServletConfig.class)
public class DeviceServerApplication {

    public static void main(String[] args) {
        SpringApplication.run(DeviceServerApplication.class, args);
    }

    @Bean
    public CodecRegistry codecRegistry() {
        return new CodecRegistry();
    }

    @Bean
    public DeviceService deviceService(@Value("${de.jallefen.deviceserver.registered-imeis}") List<Long> imeis) {
        return new DeviceService(imeis);
    }

    @Bean
    public CommandService commandService(DeviceService deviceService) {
        return new CommandService(deviceService);
    }

    @Bean
    public FDeviceSessionHandlerHolder deviceSessionHandlerHolder(CodecRegistry codecRegistry,
                                                                  DeviceService deviceService) {
        return new FDeviceSessionHandlerHolder(new FDeviceSessionHandler(codecRegistry, deviceService));
    }

    @Bean(destroyMethod = "dispose")
    public NioSocketAcceptor deviceAcceptor(FDeviceSessionHandlerHolder holder,
                                            @Value("${de.jallefen.deviceserver.port}") int port) throws IOException {
        NioSocketAcceptor acceptor = new NioSocketAcceptor();
        acceptor.getFilterChain().addLast("lines", new ProtocolCodecFilter(new TextLineCodecFactory(StandardCharsets.UTF_8)));
        acceptor.setHandler(holder.getDeviceSessionHandler());
        acceptor.bind(new InetSocketAddress("127.0.0.1", port));
        return acceptor;
    }

    @Bean
    public UserDetailsManager userDetailsManager() {
        return new InMemoryUserDetailsManager();
    }

    @Bean
    public BasicAuthenticationEntryPoint basicAuthenticationEntryPoint() {
        BasicAuthenticationEntryPoint entryPoint = new BasicAuthenticationEntryPoint();
        entryPoint.setRealmName("TSI");
        return entryPoint;
    }

    /** ServletConfig stores the configured password as plain text. */
    @Bean
    @SuppressWarnings("deprecation")
    public PasswordEncoder passwordEncoder() {
        return NoOpPasswordEncoder.getInstance();
    }
}
