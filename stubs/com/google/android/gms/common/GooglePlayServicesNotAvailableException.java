// Stand-in for Google Play services (play-services-basement); the stand-ins never throw it.
package com.google.android.gms.common;

/**
 * Has no errorCode, unlike the SDK's exception.
 */
public final class GooglePlayServicesNotAvailableException extends Exception {
}
