// Stand-in for the ad SDK's interstitial. No network: a load completes at once with a blank ad,
// and showing it opens and closes it at once.
package b.b.b.a.a;

import android.content.Context;

import b.b.b.a.f.a.p42;

public class h {

    public final p42 a_5 = new p42();
    public String unitId;
    public d request;
    public b listener;

    public h(Context context) {
    }

    public void a(String unitId) {
        this.unitId = unitId;
    }

    public void a(d request) {
        this.request = request;
        if (a_5.e == null)
            a_5.e = new p42.Ad();
        a_5.e.loaded = true;
    }

    public void a(b listener) {
        this.listener = listener;
    }

    public void a() {
        if (a_5.e == null || !a_5.e.loaded)
            return;
        a_5.e.loaded = false;
        if (listener != null)
            listener.a();
    }
}
