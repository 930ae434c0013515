// Stand-in for Google Mobile Ads (not served here): the status type handed to
// OnInitializationCompleteListener.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
