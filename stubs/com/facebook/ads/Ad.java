/* Stand-in for the ad service's SDK (not served by any registry): an ad. */
package com.facebook.ads;

/**
 * Declares no methods here, unlike the SDK's Ad, which declares loadAd and destroy.
 */
public interface Ad {
}
