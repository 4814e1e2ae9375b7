// Stand-in for Google Mobile Ads' com.google.ads.Ad: an ad (banner or interstitial) as its
// listener is told of it.
package com.google.ads;

public interface Ad {
}
