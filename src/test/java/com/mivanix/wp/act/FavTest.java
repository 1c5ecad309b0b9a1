package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.model.Post2;
import com.mivanix.wp.pref.AppPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteServer;

/** ActFav: the posts kept in pref_jsonfav, each opening its post. */
@RunWith(RobolectricTestRunner.class)
public class FavTest {
    SiteServer site;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port.
        site = SiteServer.start(0);
        StartedApp.start(site);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    static Post2 post(int id, String title) {
        return new Post2(id, "مدیر سایت", "2024-05-18 14:00:00", "<p>متن</p>", title, 0, "open", "", "{\"id\":" + id + "}");
    }

    /** What ActViewPost's star keeps: the JSON array of the favourite posts. */
    void keepFavourites(Post2... posts) {
        // Favourites live as one JSON array string under pref_jsonfav. Called with no posts, it
        // writes an empty array.
        AppPrefs.putString(app, "pref_jsonfav", Post2.toJsonArray(Arrays.asList(posts)).toString());
    }

    @Test
    public void favouritesAreListedAndOpenTheirPostAndFollowTheStoreOnResume() throws Exception {
        keepFavourites(post(12, "هوش مصنوعی در زندگی روزمره"), post(14, "اخبار فناوری امروز"));
        ActivityController<ActFav> controller = Robolectric.buildActivity(ActFav.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview_act_filter);
        List<Integer> ids = new ArrayList<>();
        for (Post2 p : StartedApp.items(list, Post2.class))
            ids.add(p.getId());
        // Rows follow the order of the stored array, not the post ids.
        assertEquals(Arrays.asList(12, 14), ids);

        // Row 1 is the second favourite, post 14. It must open with its id and its JSON as extras.
        StartedApp.tapRow(list, 1, Post2.class);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActViewPost.class.getName(), opened.getComponent().getClassName());
        assertEquals(14, opened.getIntExtra("id", 0));
        assertEquals("اخبار فناوری امروز", Post2.fromJson(opened.getStringExtra("ext_json_post")).getTitle());

        // The post was taken out of the favourites in ActViewPost: back here the list is empty.
        keepFavourites();
        // ActFav rereads pref_jsonfav on resume. The emptied array must empty the list and show
        // empty_rl.
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.empty_rl).getVisibility());
    }
}
