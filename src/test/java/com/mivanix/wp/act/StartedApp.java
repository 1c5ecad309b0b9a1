package com.mivanix.wp.act;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.api.ApiRequests;
import com.mivanix.wp.api.ApiResponseParser;
import com.mivanix.wp.api.WpApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import site.SiteServer;

/** Test steps shared by the list, category, inbox and notification tests. */
public final class StartedApp {

    private StartedApp() {
    }

    /**
     * The app's own start on the site: ActSplash and its startup sync (settings, categories, menu
     * posts), up to the screen the splash asks for, which is returned and not opened.
     */
    public static Intent start(SiteServer site) throws Exception {
        // Must be set before the splash is built, so its sync reaches this server.
        WpApplication.encodedLabel = ApiResponseParser.xorText(site.baseUrl());
        // Registration has its own URL field, pointed at the same server.
        ApiRequests.registerOneSignalUrl = site.baseUrl() + "/api/register_one_signal";
        // setup() runs create through resume, which begins the splash's sync. The activity it then
        // starts is only recorded, not launched.
        Robolectric.buildActivity(ActSplash.class).setup();
        final Intent[] next = {null};
        // getNextStartedActivity consumes the intent, so the assignment inside the condition keeps
        // it.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, but each test has its own storage
     * folders: a test that hands out a file forgets the roots of the tests before it.
     */
    public static void forgetFileProviderRoots() throws Exception {
        // sCache is a private field. If it is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until the condition holds; fails after 10 seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // There is no final idle after the condition holds. Callers that need work posted by the
        // change must idle themselves.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Taps the view of the row at this position that carries the row's item as its tag. */
    public static void tapRow(RecyclerView list, int position, Class<?> itemType) {
        // A row off screen has no view holder. Scrolling and idling lays it out, so
        // findViewHolderForAdapterPosition is not null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The first tagged view in depth-first order gets the tap.
        View tagged = find(list.findViewHolderForAdapterPosition(position).itemView, itemType);
        assertTrue("no tagged view in row " + position, tagged != null);
        tagged.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The items the list shows, in order, as their rows carry them in their tags. */
    public static <T> List<T> items(RecyclerView list, Class<T> itemType) {
        List<T> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // A row with no tagged view fails here with a NullPointerException, not a message.
            items.add(itemType.cast(find(list.findViewHolderForAdapterPosition(i).itemView, itemType).getTag()));
        }
        return items;
    }

    /**
     * Depth-first, the view before its children. Returns null when nothing in the subtree carries
     * a tag of this type.
     */
    private static View find(View view, Class<?> itemType) {
        if (itemType.isInstance(view.getTag()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), itemType);
                if (found != null)
                    return found;
            }
        return null;
    }
}
