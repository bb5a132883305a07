package com.minovex.business.color.draw.ImageResource;

/**
 * Ends one step of a picture's load chain; ImageResourcePreloader falls back to the next source
 * (or reports failure) when it sees one.
 */
public class LoadException extends Exception {
    public LoadException(String message) {
        super(message);
    }
}
