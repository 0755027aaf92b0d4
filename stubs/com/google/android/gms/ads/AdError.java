// Stand-in for Google Mobile Ads (play-services-ads): no ad ever fails, so none is made.
package com.google.android.gms.ads;

/**
 * Has no code or message getters, unlike the SDK's AdError.
 */
public class AdError {
}
