/*
 * At process start, builds the interstitial kept in the static Ads.interstitialAd, gives it the ad
 * unit id string resource and an InterstitialListener, so WidgetConfigure can later show it.
 */
package com.velnelin.clockwidget_7mobile;

import app.ads.shared.Ads;

import android.app.Application;

import b.b.b.a.a.d;
import b.b.b.a.a.h;
import b.b.b.a.f.a.s42;

import widget.render.core.InterstitialListener;

public class ApplicationMy extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        s42.a().a(this, getString(R.string.app_id), null);

        Ads.interstitialAd = new h(this);
        Ads.interstitialAd.a(getString(R.string.adUnitId_interstitial));
        Ads.interstitialAd.a(new d.a_2().a());

        Ads.interstitialAd.a(new InterstitialListener());
    }
}
