// Stand-in for the ad SDK's interstitial internals: e is null until the first load, then tells
// whether an ad is ready.
package b.b.b.a.f.a;

import android.os.RemoteException;

public class p42 {

    public Ad e;

    public static class Ad {
        public boolean loaded;

        public boolean H() throws RemoteException {
            return loaded;
        }
    }
}
