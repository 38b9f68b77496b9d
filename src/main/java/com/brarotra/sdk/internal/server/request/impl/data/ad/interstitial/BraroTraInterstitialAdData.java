/*
 * Interstitial ad markup and its internal flag, made parcelable so it can travel in an Intent.
 */
package com.brarotra.sdk.internal.server.request.impl.data.ad.interstitial;

import android.os.Parcel;
import android.os.Parcelable;

import com.brarotra.sdk.internal.server.request.impl.data.ad.BaseAdData;

public class BraroTraInterstitialAdData extends BaseAdData implements Parcelable {
    public String html;
    public boolean isInternal;

    public BraroTraInterstitialAdData(String html, boolean isInternal) {
        this.html = html;
        this.isInternal = isInternal;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(html);
        // The boolean is written as 1 or 0, and the write order must match the reads in
        // createFromParcel.
        dest.writeInt(isInternal ? 1 : 0);
    }

    public static final Creator<BraroTraInterstitialAdData> CREATOR = new Creator<BraroTraInterstitialAdData>() {
        @Override
        public BraroTraInterstitialAdData createFromParcel(Parcel in) {
            // Reads html and then the int, mirroring writeToParcel; requestUrl and beaconUrl are
            // not parcelled and come back null.
            return new BraroTraInterstitialAdData(in.readString(), in.readInt() != 0);
        }

        @Override
        public BraroTraInterstitialAdData[] newArray(int size) {
            return new BraroTraInterstitialAdData[size];
        }
    };
}
