// Stand-in for Google Mobile Ads (not served here): the interstitial's display callback.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
  public void onAdDismissedFullScreenContent() {}

  public void onAdClicked() {}

  public void onAdImpression() {}

  public void onAdShowedFullScreenContent() {}
}
