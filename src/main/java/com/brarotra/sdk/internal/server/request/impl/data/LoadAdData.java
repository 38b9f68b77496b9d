/*
 * Request parameters for an ad load: only the block id sent to the server.
 */
package com.brarotra.sdk.internal.server.request.impl.data;

public class LoadAdData {
    public final int blockId;

    public LoadAdData(int blockId) {
        this.blockId = blockId;
    }
}
