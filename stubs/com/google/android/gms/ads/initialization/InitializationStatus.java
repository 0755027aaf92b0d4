// Stand-in for Google Mobile Ads (play-services-ads): the status handed to the initialization listener.
package com.google.android.gms.ads.initialization;

/**
 * Has no adapter status map, unlike the SDK's.
 */
public interface InitializationStatus {
}
