package com.mivanix.wp.act;

import static com.mivanix.wp.act.StartedApp.items;
import static com.mivanix.wp.act.StartedApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mivanix.wp.R;
import com.mivanix.wp.adapter.PostFourAdapter;
import com.mivanix.wp.adapter.PostOneAdapter2;
import com.mivanix.wp.adapter.PostSixAdapter;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.model.Post2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import site.SiteServer;
import site.SiteStore;

/** ActFilter: the posts of a category or filter, paged, saved, offline and opened. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    SiteServer site;
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The seed plus 20 older posts in category 6 (ورزش), which then holds 21 posts: two pages.
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/site/seed.json")), "UTF-8"));
        // Ids 101 to 120 are dated 1 to 20 April, older than the seed's posts, so under "newest"
        // they follow the seed's one category 6 post: 21 posts, a page of 15 and one of 6.
        for (int i = 1; i <= 20; i++)
            seed.getJSONArray("posts").put(new JSONObject().put("id", 100 + i).put("title", "ورزشی " + i)
                    .put("author", "مدیر").put("date", String.format("2024-04-%02d 10:00:00", i))
                    .put("content", "<p>متن</p>").put("cats", new JSONArray().put(6)).put("pic", "{site}/site-img/s" + i + ".png"));
        site = SiteServer.start(0, new SiteStore(seed));
        StartedApp.start(site);
    }

    @After
    public void tearDown() {
        site.stop();
    }

    /** Opens ActFilter with the extras its callers send and waits for its first answer. */
    RecyclerView open(String catId, String sort, String tag, String ids, int expected) throws Exception {
        // Category callers send only cat_id and sort. Filter callers also send tag and ids_post.
        Intent intent = new Intent(app, ActFilter.class).putExtra("cat_id", catId).putExtra("sort", sort);
        if (tag != null)
            intent.putExtra("tag", tag).putExtra("ids_post", ids);
        ActFilter screen = Robolectric.buildActivity(ActFilter.class, intent).setup().get();
        final RecyclerView list = screen.findViewById(R.id.recyclerview_act_filter);
        // expected is the size of the first answer, at most one page.
        waitFor(() -> list.getAdapter().getItemCount() == expected);
        return list;
    }

    static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (Post2 post : items(list, Post2.class))
            ids.add(post.getId());
        return ids;
    }

    /** The list style (NUM_LVT) the site names, taken in by a new start. */
    void listStyle(String style) throws Exception {
        JSONArray rows = site.store().settings.getJSONArray("app_set");
        for (int i = 0; i < rows.length(); i++)
            if (rows.getJSONObject(i).getString("name").equals("NUM_LVT")) rows.getJSONObject(i).put("value", style);
        StartedApp.start(site);
    }

    int storedIn(int category) {
        DatabaseHelper db = new DatabaseHelper(app);
        db.open();
        // Counts the rows stored for the category, which the screen reads back when offline.
        int n = db.getTermRelations("term_taxonomy_id = " + category).size();
        db.close();
        return n;
    }

    @Test
    public void categoryIsPagedByFifteenOnScrollSavedAndOpensItsPost() throws Exception {
        RecyclerView list = open("6", "newest", null, null, 15);
        assertEquals("ورزش", ((TextView) ((View) list.getParent().getParent()).findViewById(R.id.toolbar_title_act_f)).getText().toString());
        // Post 13 is the seed's category 6 post, newest of the 21.
        assertEquals(13, (int) ids(list).get(0));
        waitFor(() -> storedIn(6) == 15);

        // Scrolls to the last row and flings, then runs the main looper 3 s so the scroll settles
        // and the next page is asked for.
        list.scrollToPosition(14);
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        waitFor(() -> storedIn(6) == 21);
        // The last of 21 rows is the oldest post, 101, dated 1 April.
        assertEquals(101, (int) ids(list).get(20));

        // Row 0 is 13, and rows 1 to 3 are 120, 119 and 118, so row 3 opens post 118.
        StartedApp.tapRow(list, 3, Post2.class);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(ActViewPost.class.getName(), opened.getComponent().getClassName());
        assertEquals(118, opened.getIntExtra("id", 0));
    }

    @Test
    public void aScrollLoadThatFailedLetsTheNextScrollLoad() throws Exception {
        RecyclerView list = open("6", "newest", null, null, 15);
        waitFor(() -> storedIn(6) == 15);
        // Kept so the restarted server answers at the address the app already uses.
        int port = site.port();
        site.stop();
        list.scrollToPosition(14);
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The failed page load shows the offline toast.
        waitFor(() -> app.getString(R.string.offline_mode).equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // Same store, same port. The next scroll must load again, so a failed load must not leave
        // the screen waiting on a load that never ends.
        site = SiteServer.start(port, site.store());
        list.scrollToPosition(0);
        list.fling(0, 20000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> list.getAdapter().getItemCount() == 21);
    }

    @Test
    public void tagIdsAndSortGoIntoTheFilter() throws Exception {
        // The tag filter, oldest first, gives 16 then 11. The id filter returns 12 then 14
        // whatever order the ids were sent in.
        assertEquals(Arrays.asList(16, 11), ids(open("", "oldest", "[\"گوشی\"]", "[]", 2)));
        assertEquals(Arrays.asList(12, 14), ids(open("", "newest", "[]", "[\"14\",\"12\"]", 2)));
    }

    @Test
    public void offlineTheCategoryComesFromStoredTermRelations() throws Exception {
        // Category 2 is opened online first so its three posts are stored. Offline it is rebuilt
        // from those term relations, newest first.
        open("2", "newest", null, null, 3);
        waitFor(() -> storedIn(2) == 3);
        open("6", "newest", null, null, 15);
        site.stop();

        RecyclerView list = open("2", "newest", null, null, 3);
        assertEquals(Arrays.asList(16, 14, 13), ids(list));
        assertEquals(app.getString(R.string.offline_mode), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pullToRefreshLeavesOneViewCountReceiver() throws Exception {
        final RecyclerView list = open("6", "newest", null, null, 15);
        SwipeRefreshLayout swipe = ((Activity) list.getContext()).findViewById(R.id.swip);
        // SwipeRefreshLayout has no getter for its listener. Calling onRefresh directly stands in
        // for the pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> list.getAdapter().getItemCount() == 15);
        // A refresh must not register a second view-count receiver next to the first.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(PostOneAdapter2.intentFilter)).size());
    }

    @Test
    public void compactRowBoundAfterAPostWithoutCategoriesShowsTheCategories() throws Exception {
        // Style 5 lists with PostFourAdapter. listStyle restarts the app so the new setting is
        // read.
        listStyle("5");
        RecyclerView list = open("", "newest", "[]", "[\"17\",\"12\"]", 2);
        List<Integer> shown = ids(list);
        // Waits until the one relation of category 5 is stored before reading the rows.
        waitFor(() -> storedIn(5) == 1);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(shown.indexOf(17));
        TextView cats = row.itemView.findViewById(R.id.list_post_four_cat);
        // Post 17 has no categories, so its category label is hidden.
        assertEquals(View.INVISIBLE, cats.getVisibility());
        // the row recycled for post 12 (هوش مصنوعی)
        ((PostFourAdapter) list.getAdapter()).bindViewHolder((PostFourAdapter.PostFourViewHolder) row, shown.indexOf(12));
        // Binding the same holder to post 12 must show the label again. A recycled row must not
        // keep the hidden state.
        assertEquals(View.VISIBLE, cats.getVisibility());
        assertEquals("هوش مصنوعی", cats.getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textRowTakesItsColourFromTheThumbnail() throws Exception {
        // Style 4 lists with PostSixAdapter, whose title and date take their colour from the
        // thumbnail.
        listStyle("4");
        RecyclerView list = open("6", "newest", null, null, 15);
        final View row = list.findViewHolderForAdapterPosition(0).itemView;
        final ImageView image = row.findViewById(R.id.list_post_six_img);
        // Picasso hands its results over in batches, 200 ms apart
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return image.getDrawable() instanceof BitmapDrawable;
        });
        Palette palette = Palette.from(((BitmapDrawable) image.getDrawable()).getBitmap()).generate();
        // The expected colour is the palette's dominant colour, or white when there is none,
        // inverted the way the adapter does it.
        int expected = PostSixAdapter.invertColor(palette.getDominantColor(app.getResources().getColor(R.color.white)));
        assertEquals(expected, ((TextView) row.findViewById(R.id.list_post_six_title)).getCurrentTextColor());
        assertEquals(expected, ((TextView) row.findViewById(R.id.list_post_six_date)).getCurrentTextColor());
    }
}
