// Stand-in for Google Mobile Ads' InterstitialAd: MainActivity only declares a field of it.
package com.google.android.gms.ads;

public final class InterstitialAd {
}
