package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivanix.wp.act.ActSplash;
import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import site.SiteServer;

/**
 * The README's start command: Robolectric stands in for the device. It starts the stand-in site on
 * loopback, points the app (and its push registration) at it, starts the launcher activity, follows the app to the first
 * screen that settles, prints that screen's visible texts and saves it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * Static, so it outlives a test in one JVM until stopTimers clears it.
     */
    private static final List<Activity> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        // Port from the site.port property. 0 lets the system pick a free port.
        SiteServer site = SiteServer.start(Integer.getInteger("site.port", 0));
        try {
            Activity screen = follow(site.baseUrl(), 30_000);
            System.out.println("Screen: " + screen.getClass().getName());
            for (String text : visibleTexts(screen.getWindow().getDecorView()))
                System.out.println("  " + text);
            View root = screen.getWindow().getDecorView();
            // createBitmap throws if the decor view has zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Relative to the working directory, and the target directory must exist.
            File png = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Saved " + png.getAbsolutePath());
        } finally {
            site.stop();
        }
    }

    /**
     * Points the app at siteUrl, starts ActSplash and starts each activity the app asks for, until
     * the splash has handed over and none is asked for during two seconds; returns the last one.
     */
    public static Activity follow(String siteUrl, long timeoutMillis) throws InterruptedException {
        // Stops the timers of screens from an earlier run before starting another.
        stopTimers();
        WpApplication.encodedLabel = ApiResponseParser.xorText(siteUrl);
        ApiRequests.registerOneSignalUrl = siteUrl + "/api/register_one_signal";
        Activity current = Robolectric.buildActivity(ActSplash.class).setup().get();
        long deadline = System.currentTimeMillis() + timeoutMillis;
        long quietSince = System.currentTimeMillis();
        // Loops while still on the splash, or for under 2 s since the last start, and never past
        // the deadline. On timeout it returns whatever screen it reached, even the splash.
        while (System.currentTimeMillis() < deadline && (current instanceof ActSplash
                || System.currentTimeMillis() - quietSince < 2000)) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                // The sleep gives background requests time to answer.
                Thread.sleep(50);
                continue;
            }
            current = start(next);
            quietSince = System.currentTimeMillis();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return current;
    }

    /** Keeps an activity a test built itself, so that stopTimers stops its timers too. */
    public static <T extends Activity> T track(T activity) {
        started.add(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    static Activity start(Intent intent) {
        try {
            // Needs an explicit component. An implicit intent makes getComponent null and throws
            // here.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            started.add(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The home screens' slide timers stop only when a screen is destroyed, which no run here does;
     * in one JVM they would keep ticking into later runs, so those of the screens started before
     * are stopped here.
     */
    public static void stopTimers() {
        for (Activity activity : started)
            for (Field field : activity.getClass().getDeclaredFields())
                if (field.getType() == Timer.class)
                    try {
                        field.setAccessible(true);
                        if (field.get(activity) != null)
                            ((Timer) field.get(activity)).cancel();
                    } catch (IllegalAccessException ignored) {
                    }
        // Cleared so each screen is stopped once and the list doesn't grow across runs.
        started.clear();
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden view's subtree is skipped. Texts are collected depth-first, in child order.
        if (!view.isShown())
            return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
