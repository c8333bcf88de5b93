/* Stand-in for okhttpfinal's OkHttpFinalConfiguration (Builder.a() = build, as the app calls it): the app
 * sets no options, so it carries none. */
package cn.finalteam.okhttpfinal;

public class OkHttpFinalConfiguration {
    public static class Builder {
        public OkHttpFinalConfiguration a() {
            return new OkHttpFinalConfiguration();
        }
    }
}
