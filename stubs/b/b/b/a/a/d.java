// Stand-in for the ad SDK's ad request, built with d.a_2; it carries nothing.
package b.b.b.a.a;

public class d {

    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
