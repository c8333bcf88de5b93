/* Stand-in for okhttpfinal's file download callback (class "b", methods as the app overrides them):
 * a() start, a(progress, speed) progress, b() failure, c() done; all called on the main thread. */
package cn.finalteam.okhttpfinal;

public class b {
    public void a() {
    }

    /** progress in percent, netReadSpeed in bytes per second. */
    public void a(int progress, long netReadSpeed) {
    }

    public void b() {
    }

    public void c() {
    }
}
