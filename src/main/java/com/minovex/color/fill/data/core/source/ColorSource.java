package com.minovex.color.fill.data.core.source;

/**
 * Where the picture shown under the fills comes from: a decoded bitmap ({@link BitmapColorSource})
 * or a file rendered on demand ({@link FileColorSource}). FillColorImageView.setColorSource picks
 * the image source and zoom limits by the kind.
 */
public abstract class ColorSource {
}
