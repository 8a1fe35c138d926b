// Stand-in for the ad SDK's ad listener: a() is called when a shown ad closes.
package b.b.b.a.a;

public abstract class b {

    public void a() {
    }
}
