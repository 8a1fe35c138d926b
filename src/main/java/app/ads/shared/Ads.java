package app.ads.shared;

import android.util.Log;

import b.b.b.a.a.h;

/**
 * Holds the interstitial shared by the whole process; ApplicationMy creates it.
 */
public class Ads {

    public static h interstitialAd;

    public static void logError(String message, Exception e) {
        Log.e("Ads", message, e);
    }
}
