// Stand-in for Google Mobile Ads' banner view (not served here; an ad service is not rebuilt).
// There is no ad server, so every load ends in onAdFailedToLoad, delivered on the main thread
// after loadAd returns, to the listener set by then. The view stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
  private AdListener adListener;

  public AdView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void loadAd(AdRequest request) {
    new Handler(Looper.getMainLooper()).post(() -> {
      if (adListener != null) {
        adListener.onAdFailedToLoad(new LoadAdError("No ad server"));
      }
    });
  }

  public AdListener getAdListener() {
    return adListener;
  }

  public void setAdListener(AdListener listener) {
    adListener = listener;
  }

  public void pause() {
  }

  public void resume() {
  }
}
