/*
 * Placement reported to the page, in lower case, by getPlacementType.
 */
package com.brarotra.sdk.internal.common.ads.mraid.properties;

public enum MraidPlacementType {
    INTERSTITIAL, NONE
}
