/*
 * Connects the status reply path to the device server. The decoder bean gets a factory for fresh
 * TSIStatusTransmission objects and is registered in the codec registry. The handler bean is
 * registered with the device session handler for that transmission class. Both registrations
 * happen as side effects while Spring creates these beans, so replies reach the handler only once
 * both beans exist.
 */
package de.jallefen.customer.tsystems.tsi.rest.config;

import de.jallefen.customer.tsystems.tsi.rest.decoder.TSIStatusDecoder;
import de.jallefen.customer.tsystems.tsi.rest.decoder.TSIStatusHandler;
import de.jallefen.customer.tsystems.tsi.rest.decoder.TSIStatusTransmission;
import de.jallefen.module.deviceserver.handler.session.FDeviceSessionHandlerHolder;
import de.jallefen.net.mina.codec.decoder.util.CodecRegistry;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Scope;

@Configuration
public class DecoderConfig {
    private final CodecRegistry codecRegistry;
    private final FDeviceSessionHandlerHolder deviceSessionHandlerHolder;

    @Autowired
    public DecoderConfig(CodecRegistry codecRegistry, FDeviceSessionHandlerHolder deviceSessionHandlerHolder) {
        this.codecRegistry = codecRegistry;
        this.deviceSessionHandlerHolder = deviceSessionHandlerHolder;
    }

    /* Define the TSIStatusTransmission bean with prototype scope, so that each transmission is a new object
     * and not the same singleton.
     */
    @Bean
    @Scope("prototype")
    public TSIStatusTransmission tsiStatusTransmission() {
        return new TSIStatusTransmission();
    }

    @Bean
    public TSIStatusDecoder tsiStatusDecoder() {
        TSIStatusDecoder tsiStatusDecoder = new TSIStatusDecoder();
        // Spring proxies @Configuration classes, so this method reference calls through the
        // container. Each call therefore yields a new prototype transmission instead of one shared
        // object.
        tsiStatusDecoder.setTransmissionFactory(this::tsiStatusTransmission);
        // The key joins '<' with DECODER_ID, the same opening that TSIService.status() writes into
        // the command text it sends to the device.
        codecRegistry.register("<" + TSIStatusTransmission.DECODER_ID, tsiStatusDecoder);
        return tsiStatusDecoder;
    }

    @Bean
    public TSIStatusHandler tsiStatusHandler() {
        TSIStatusHandler tsiStatusHandler = new TSIStatusHandler();
        deviceSessionHandlerHolder.getDeviceSessionHandler()
                .addReceivedTransmissionHandler(TSIStatusTransmission.class, tsiStatusHandler);
        return tsiStatusHandler;
    }
}
