// Stand-in for Google Mobile Ads' AdMob adapter (not served here): the key of a request's network
// extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
