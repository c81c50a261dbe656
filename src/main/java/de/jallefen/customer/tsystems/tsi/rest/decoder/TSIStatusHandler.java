package de.jallefen.customer.tsystems.tsi.rest.decoder;

import de.jallefen.customer.tsystems.tsi.rest.service.TSIService;
import de.jallefen.module.deviceserver.handler.transmission.FDefaultTransmissionHandler;

import org.apache.mina.core.session.IoSession;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * This class is the device status handler. When a device status is received it is coming to this class.
 * There the transmission is published as an application event, which is received by 'TSIService'.
 */
public class TSIStatusHandler extends FDefaultTransmissionHandler<TSIStatusTransmission> implements
        ApplicationEventPublisherAware {
    private static final Logger LOGGER = LoggerFactory.getLogger(TSIStatusHandler.class);

    /** Publish event to the listener. */
    private ApplicationEventPublisher publisher;

    @Autowired
    private TSIService tsiService;

    /**
     * Spring calls this because the class is ApplicationEventPublisherAware; handleMessage relies
     * on the publisher being set first.
     */
    public void setApplicationEventPublisher(ApplicationEventPublisher applicationEventPublisher) {
        this.publisher = applicationEventPublisher;
    }

    @Override
    public void handleMessage(IoSession pSession, TSIStatusTransmission pTransmission) throws Exception {
        LOGGER.debug("[{}]Publish event for status response with ID '{}'.", pTransmission.getImei(),
                pTransmission.getId());
        // The event object is the transmission itself, so TSIService's @EventListener for
        // TSIStatusTransmission receives it and stores the status under its ID.
        publisher.publishEvent(pTransmission);
    }
}
