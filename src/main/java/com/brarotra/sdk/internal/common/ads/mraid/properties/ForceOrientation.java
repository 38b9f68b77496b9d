/*
 * Orientation an ad may force; MRAID's lowercase values map onto these names after upper-casing.
 */
package com.brarotra.sdk.internal.common.ads.mraid.properties;

public enum ForceOrientation {
    PORTRAIT, LANDSCAPE, NONE
}
