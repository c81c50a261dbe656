package de.jallefen.rest.exception;

/**
 * Stand-in for the device server's error body; the module only names it in its API docs.
 */
public class ExceptionResponse {
}
