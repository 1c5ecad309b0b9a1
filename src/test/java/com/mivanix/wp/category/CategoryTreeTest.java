package com.mivanix.wp.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.StartedApp;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteServer;

/** ActCategory: the stored category tree, a parent opening its children and a leaf its posts. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTreeTest {
    SiteServer site;
    Application app = RuntimeEnvironment.getApplication();
    ActCategory screen;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        // The startup sync stores the site's categories; ActMain opens this screen with no extras.
        StartedApp.start(site);
        screen = Robolectric.buildActivity(ActCategory.class).setup().get();
        list = screen.findViewById(R.id.rv_cat);
        // Lets work posted to the main looper fill the list before any test reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    List<String> shown() {
        List<String> names = new ArrayList<>();
        for (Category c : StartedApp.items(list, Category.class))
            names.add(c.getTitle());
        return names;
    }

    String title() {
        return ((TextView) screen.findViewById(R.id.Title)).getText().toString();
    }

    @Test
    public void parentOpensItsChildrenAndLeafOpensItsPosts() throws Exception {
        // Only the root categories show at first, in this order.
        assertEquals(Arrays.asList("اخبار", "فناوری", "ورزش"), shown());

        // Row 1 has children, so the tap swaps the list to them and the title to its name.
        StartedApp.tapRow(list, 1, Category.class);
        assertEquals("فناوری", title());
        assertEquals(Arrays.asList("موبایل", "هوش مصنوعی"), shown());

        // Row 0 there is a leaf, category 4. It opens ActFilter with the id as a string and newest
        // order.
        StartedApp.tapRow(list, 0, Category.class);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActFilter.class.getName(), opened.getComponent().getClassName());
        assertEquals("4", opened.getStringExtra("cat_id"));
        assertEquals("newest", opened.getStringExtra("sort"));

        // Back goes up one level, to the root, and only there leaves the screen.
        screen.onBackPressed();
        assertEquals(app.getString(R.string.category), title());
        assertEquals(Arrays.asList("اخبار", "فناوری", "ورزش"), shown());
        screen.onBackPressed();
        assertEquals(true, screen.isFinishing());
    }

    @Test
    public void withNoCategoriesBackLeavesTheScreen() {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // With the categories saved as an empty list, Back at the root must still finish the
        // screen.
        db.saveCategories(new ArrayList<>());
        db.close();
        ActCategory empty = Robolectric.buildActivity(ActCategory.class).setup().get();
        empty.onBackPressed();
        assertEquals(true, empty.isFinishing());
    }

    @Test
    public void offlineLeafShowsTheSnackbarInsteadOfOpening() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null network info for both types leaves the app offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);

        // Root row 2 has no children, so the tap takes the leaf path, which needs the network.
        StartedApp.tapRow(list, 2, Category.class);
        // Nothing is started while offline, and the snackbar text says why.
        assertNull(shadowOf(app).getNextStartedActivity());
        TextView text = screen.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.noAccessNet), text.getText().toString());
    }
}
