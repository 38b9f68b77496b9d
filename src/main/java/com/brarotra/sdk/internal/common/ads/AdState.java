/*
 * The stages an ad moves through: idle, loading, loaded and showing.
 */
package com.brarotra.sdk.internal.common.ads;

public enum AdState {
    IDLE, LOADING, LOADED, SHOWING
}
