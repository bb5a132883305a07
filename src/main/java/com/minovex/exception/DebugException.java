package com.minovex.exception;

/**
 * Thrown for states that should never happen in a correct build, such as an unsupported colour
 * type handed to the colouring screen.
 */
public class DebugException extends RuntimeException {

    public DebugException(String message) {
        super(message);
    }
}
