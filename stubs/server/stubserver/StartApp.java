/*
 * The README's start command (mvn -B test -Dtest=StartApp): starts the stand-in server, launches
 * the app under Robolectric from the manifest's launcher intent and prints the first screens a
 * user sees - the guide pages, then the login screen - with their visible text; each screen is
 * also drawn (native graphics) to target/start/<n>-<screen>.png.
 */
package stubserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shot;

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.out.println("stand-in server: " + server.baseUrl());
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launch(launch);
        ViewPager pager = (ViewPager) screen.findViewById(app.getResources().getIdentifier("pager", "id", app.getPackageName()));
        for (int page = 0; pager != null && pager.getAdapter() != null && page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            idle();
            show(screen, "guide page " + (page + 1));
        }
        if (pager != null && pager.getAdapter() != null) {
            View enter = pager.findViewWithTag(null);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View button = pager.getChildAt(i).findViewById(app.getResources().getIdentifier("guide_img_btn", "id", app.getPackageName()));
                if (button != null && button.getVisibility() == View.VISIBLE) enter = button;
            }
            System.out.println("-> tap the enter button of the last guide page");
            enter.performClick();
        }
        // Follow the started screens until one stays open: the login form.
        for (int hops = 0; hops < 5 && screen.isFinishing(); hops++) {
            Intent next = await(screen);
            System.out.println("-> " + next.getComponent().getShortClassName() + (next.getAction() != null ? " (" + next.getAction() + ")" : ""));
            screen = launch(next);
        }
        show(screen, "login");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent await(Activity from) throws Exception {
        Intent[] next = new Intent[1];
        Await.until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    private void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println();
        System.out.println("=== " + name + " (" + activity.getClass().getSimpleName() + ")");
        StringBuilder text = new StringBuilder();
        collect(root, text);
        System.out.print(text.length() == 0 ? "  (no text: a full-screen image)\n" : text);
        File dir = new File("target/start");
        dir.mkdirs();
        int width = root.getWidth() > 0 ? root.getWidth() : 320, height = root.getHeight() > 0 ? root.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(dir, (++shot) + "-" + name.replace(' ', '-') + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + png.getPath());
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String shown = t.getText().length() > 0 ? t.getText().toString()
                    : t instanceof EditText && t.getHint() != null ? "[" + t.getHint() + "]" : "";
            if (!shown.isEmpty()) out.append("  ").append(shown.replace('\n', ' ')).append('\n');
        } else if (view.getContentDescription() != null && view.getContentDescription().length() > 0) {
            out.append("  (").append(view.getContentDescription()).append(")\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A pager keeps its neighbour pages laid out beside the one on screen.
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) collect(child, out);
            }
        }
    }
}
