// Stand-in for Google Mobile Ads (not served here; an ad service is not rebuilt). It keeps the
// request configuration and reports initialisation as complete; there is no ad server.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
  private static RequestConfiguration requestConfiguration;
  private static boolean appMuted;

  public static void setRequestConfiguration(RequestConfiguration configuration) {
    requestConfiguration = configuration;
  }

  public static void initialize(Context context, OnInitializationCompleteListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(new InitializationStatus() {}));
  }

  public static void setAppMuted(boolean muted) {
    appMuted = muted;
  }
}
