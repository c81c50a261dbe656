package de.jallefen.net.mina.codec.decoder.command;

import de.jallefen.FException;
import de.jallefen.module.deviceserver.transmission.FCommandTransmission;
import de.jallefen.net.mina.common.SessionConfig;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * Stand-in for the device server's base decoder of a line {@code <key name='value' ...>}: each
 * name='value' pair goes into a new transmission, which is written out if afterDecodeHeader
 * returns true.
 */
public abstract class FAbstractCommandDecoder<T extends FCommandTransmission> {
    private static final Pattern VALUE = Pattern.compile("([\\w.]+)='([^']*)'");

    private final Map<SessionConfig, T> transmissions = new ConcurrentHashMap<>();
    private Supplier<T> transmissionFactory;

    public void setTransmissionFactory(Supplier<T> transmissionFactory) {
        this.transmissionFactory = transmissionFactory;
    }

    public void decode(IoSession pSession, byte[] pIn, ProtocolDecoderOutput pOut) throws FException {
        SessionConfig tConfig = (SessionConfig) pSession.getAttribute("CONFIG");
        T transmission = transmissionFactory.get();
        transmission.setImei(tConfig.getImei());
        Matcher matcher = VALUE.matcher(new String(pIn, StandardCharsets.UTF_8));
        while (matcher.find()) {
            transmission.putValue(matcher.group(1), matcher.group(2));
        }
        transmissions.put(tConfig, transmission);
        try {
            if (afterDecodeHeader(pSession, pIn, pOut)) {
                pOut.write(transmission);
            }
        } finally {
            transmissions.remove(tConfig);
        }
    }

    /** The transmission being decoded for the connection with this config. */
    protected T getTransmission(SessionConfig pConfig) {
        return transmissions.get(pConfig);
    }

    protected abstract boolean afterDecodeHeader(IoSession pSession, byte[] pIn, ProtocolDecoderOutput pOut)
            throws FException;
}
