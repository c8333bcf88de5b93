package stubserver;

import android.os.Looper;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the main looper until a condition holds: replies from the in-process server arrive on
 * other threads and are posted to the main one.
 */
public class Await {

    public interface Condition {
        boolean holds();
    }

    public static void until(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
