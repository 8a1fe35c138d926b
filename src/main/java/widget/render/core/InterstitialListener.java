package widget.render.core;

import app.ads.shared.Ads;

import b.b.b.a.a.b;
import b.b.b.a.a.d;

/**
 * When a shown interstitial closes, loads the next one so it is ready for the next save.
 */
public class InterstitialListener extends b {

    @Override
    public void a() {
        Ads.interstitialAd.a(new d.a_2().a());
    }
}
