/* Stand-in for the Facebook Audience Network SDK's Ad: what its listeners are told about. */
package com.facebook.ads;

/**
 * Empty here; the SDK's Ad also declares methods such as destroy and getPlacementId.
 */
public interface Ad {
}
