/*
 * Runs once the base decoder has parsed a reply header. It fetches the transmission for the
 * session's config and takes the id, io and gps values out of its generic value store into typed
 * fields. Finally it copies the IMEI into the device status that the REST layer returns.
 */
package de.jallefen.customer.tsystems.tsi.rest.decoder;

import de.jallefen.FException;
import de.jallefen.net.mina.codec.decoder.command.FAbstractCommandDecoder;
import de.jallefen.net.mina.common.SessionConfig;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is the decoder for the TSI status response received from the device.
 */
public class TSIStatusDecoder extends FAbstractCommandDecoder<TSIStatusTransmission> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TSIStatusDecoder.class);

    /**
     * These keys match the attribute names id, io and gps in the status command that TSIService
     * builds.
     */
    static final String ID = "id";
    static final String IO = "io";
    static final String GPS = "gps";

    @Override
    protected boolean afterDecodeHeader(IoSession pSession, byte[] pIn, ProtocolDecoderOutput pOut) throws FException {
        SessionConfig tConfig = (SessionConfig) pSession.getAttribute("CONFIG");
        TSIStatusTransmission transmission = getTransmission(tConfig);

        // Each value is optional; a missing one leaves the matching field untouched and decoding
        // continues with the next key.
        if (transmission.hasValue(ID)) {
            String id = transmission.getAndRemoveValue(ID);
            LOGGER.debug("[{}]TSI Status ID => {}", transmission.getImei(), id);
            transmission.setId(id);
        }

        if (transmission.hasValue(IO)) {
            String io = transmission.getAndRemoveValue(IO);
            LOGGER.debug("[{}]TSI Status IOs => {}", transmission.getImei(), io);
            transmission.setIOs(io);
        }

        // A malformed gps text makes setGps throw a runtime exception, which leaves this method
        // before the IMEI is copied.
        if (transmission.hasValue(GPS)) {
            String gps = transmission.getAndRemoveValue(GPS);
            LOGGER.debug("[{}]TSI Status GPS => {}", transmission.getImei(), gps);
            transmission.setGps(gps);
        }
        transmission.setImei(String.valueOf(transmission.getImei()));

        return true;
    }
}
