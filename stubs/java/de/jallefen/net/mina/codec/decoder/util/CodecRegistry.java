package de.jallefen.net.mina.codec.decoder.util;

import de.jallefen.net.mina.codec.decoder.command.FAbstractCommandDecoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device server's decoder registry: a line from a device goes to the decoder
 * whose key it starts with.
 */
public class CodecRegistry {
    private final Map<String, FAbstractCommandDecoder<?>> decoders = new ConcurrentHashMap<>();

    public void register(String key, FAbstractCommandDecoder<?> decoder) {
        decoders.put(key, decoder);
    }

    /** Returns the decoder for the line, or null. */
    public FAbstractCommandDecoder<?> find(String line) {
        return decoders.entrySet().stream().filter(entry -> line.startsWith(entry.getKey()))
                .map(Map.Entry::getValue).findFirst().orElse(null);
    }
}
