/*
 * Platforms that PlatformRegistry can switch on or off by identity.
 */
package com.minovex.common.analyze;

public enum AnalyzePlatform {
    None,
    Appsfly,
    Firebase,
    Facebook,
    Umeng,
    asdk,
    Rangers,
    Other
}
