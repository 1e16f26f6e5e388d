/* Stand-in for Facebook Audience Network's AdError: the error passed to onError (no members are read). */
package com.facebook.ads;

/**
 * Unlike the SDK's AdError, this one keeps no error code or message.
 */
public class AdError {
}
