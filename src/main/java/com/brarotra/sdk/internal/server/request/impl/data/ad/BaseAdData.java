/*
 * Fields common to all ad data: the request and beacon URLs.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad;

public class BaseAdData {
    public String requestUrl;
    public String beaconUrl;
}
