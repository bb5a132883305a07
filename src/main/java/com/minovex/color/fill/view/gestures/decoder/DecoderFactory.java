package com.minovex.color.fill.view.gestures.decoder;

/**
 * Makes a decoder when the gesture view loads an image from a file.
 */
public interface DecoderFactory<T> {

    T make() throws IllegalAccessException, InstantiationException;
}
