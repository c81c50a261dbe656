package de.jallefen.module.deviceserver.handler.session;

import de.jallefen.module.deviceserver.domain.Device;
import de.jallefen.module.deviceserver.handler.transmission.FDefaultTransmissionHandler;
import de.jallefen.module.deviceserver.service.device.DeviceService;
import de.jallefen.net.mina.codec.decoder.command.FAbstractCommandDecoder;
import de.jallefen.net.mina.codec.decoder.util.CodecRegistry;
import de.jallefen.net.mina.common.SessionConfig;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.mina.core.filterchain.IoFilter;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Stand-in for the device server's handler of the device connections, which carry text lines. The
 * first line is the device's IMEI; each later line is decoded by the decoder registered for it, and
 * each decoded transmission goes to the handler added for its class.
 */
public class FDeviceSessionHandler extends IoHandlerAdapter {
    private static final Logger LOGGER = LoggerFactory.getLogger(FDeviceSessionHandler.class);

    private final Map<Class<?>, FDefaultTransmissionHandler<?>> handlers = new ConcurrentHashMap<>();
    private final CodecRegistry codecRegistry;
    private final DeviceService deviceService;

    public FDeviceSessionHandler(CodecRegistry codecRegistry, DeviceService deviceService) {
        this.codecRegistry = codecRegistry;
        this.deviceService = deviceService;
    }

    public <T> void addReceivedTransmissionHandler(Class<T> type, FDefaultTransmissionHandler<T> handler) {
        handlers.put(type, handler);
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void messageReceived(IoSession session, Object message) throws Exception {
        String line = message.toString().trim();
        if (session.getAttribute("CONFIG") == null) {
            Device device = line.matches("[0-9]{15}") ? deviceService.getDevice(Long.parseLong(line)) : null;
            if (device == null) {
                LOGGER.warn("Closing connection of unregistered device '{}'.", line);
                session.closeNow();
                return;
            }
            session.setAttribute("CONFIG", new SessionConfig(Long.parseLong(line)));
            device.setSession(session);
            return;
        }
        FAbstractCommandDecoder<?> decoder = codecRegistry.find(line);
        if (decoder == null) {
            LOGGER.debug("No decoder for line '{}'.", line);
            return;
        }
        List<Object> decoded = new ArrayList<>();
        decoder.decode(session, line.getBytes(StandardCharsets.UTF_8), new ProtocolDecoderOutput() {
            public void write(Object transmission) {
                decoded.add(transmission);
            }

            public void flush(IoFilter.NextFilter nextFilter, IoSession ioSession) {
            }
        });
        for (Object transmission : decoded) {
            FDefaultTransmissionHandler handler = handlers.get(transmission.getClass());
            if (handler != null) {
                handler.handleMessage(session, transmission);
            }
        }
    }
}
