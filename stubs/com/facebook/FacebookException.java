// Stand-in for the Facebook SDK (facebook-core): no stand-in reports an error, so none is made.
package com.facebook;

/**
 * Only a no-argument constructor, unlike the SDK's, which also takes a message.
 */
public class FacebookException extends RuntimeException {
}
