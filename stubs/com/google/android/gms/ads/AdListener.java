// Stand-in for Google Mobile Ads (not served here): the banner's listener.
package com.google.android.gms.ads;

public abstract class AdListener {
  public void onAdClosed() {}

  public void onAdFailedToLoad(LoadAdError error) {}

  public void onAdOpened() {}

  public void onAdLoaded() {}
}
