// Stand-in for Google Mobile Ads (play-services-ads).
package com.google.android.gms.ads;

public final class AdSize {

    /**
     * The only size here, with no width or height, unlike the SDK's AdSize.
     */
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {}
}
