// Stand-in for the ad SDK's initialiser, under the name the app calls; it contacts nothing.
package b.b.b.a.f.a;

import android.content.Context;

public class s42 {

    private static final s42 instance = new s42();

    public String appId;

    public static s42 a() {
        return instance;
    }

    public void a(Context context, String appId, Object listener) {
        this.appId = appId;
    }
}
