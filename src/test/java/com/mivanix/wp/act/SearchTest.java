package com.mivanix.wp.act;

import static com.mivanix.wp.act.StartedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.model.Post2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** ActSearch: the typed words go into the filter's search field, and a result opens its post. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    SiteServer site;
    Application app = RuntimeEnvironment.getApplication();
    ActSearch screen;
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        site = SiteServer.start(0);
        // The splash's sync runs first, so settings and categories are stored before the search
        // screen reads them. The screen the splash asks for is ignored.
        StartedApp.start(site);
        // ActMain opens the search screen with no extras.
        screen = Robolectric.buildActivity(ActSearch.class).setup().get();
        list = screen.findViewById(R.id.search_list);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    void search(String words) {
        ((EditText) screen.findViewById(R.id.search_edit)).setText(words);
        // Only the button sends the search. setText alone sends nothing.
        screen.findViewById(R.id.search_go).performClick();
    }

    @Test
    public void typedWordsFindTheirPostWhichOpens() throws Exception {
        search("تیم ملی");
        // Waits for exactly one row. For these words, post 13 is the only match.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(13, StartedApp.items(list, Post2.class).get(0).getId());

        StartedApp.tapRow(list, 0, Post2.class);
        assertEquals(13, shadowOf(app).getNextStartedActivity().getIntExtra("id", 0));

        // A second search replaces the rows: the count must drop to 0 and the empty view must
        // show.
        search("واژه‌ای که نیست");
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.search_empty).getVisibility());
    }

    @Test
    public void blankWordsSendNothingAndNoSiteIsOffline() throws Exception {
        search("   ");
        // With nothing to wait for, a fixed pause and an idle give any request sent time to fail
        // and toast.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());

        // With the site stopped, the next search cannot connect, and the screen reports it with
        // the offline toast.
        site.stop();
        search("گوشی");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.offline_mode), ShadowToast.getTextOfLatestToast());
    }
}
