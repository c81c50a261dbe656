package de.jallefen;

/**
 * Stand-in for the device server's checked exception, which its decoders may throw.
 */
public class FException extends Exception {
}
