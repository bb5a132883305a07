package com.minovex.performance;

/**
 * Reported (not thrown) when the category list cannot be loaded; the message holds the request,
 * status and network details.
 */
public class CateLoadThrowable extends Throwable {

    public CateLoadThrowable(String message) {
        super(message);
    }
}
