package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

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

@RunWith(RobolectricTestRunner.class)
public class PostReadTest {
    private PostSite s;

    @Before
    public void setUp() throws Exception {
        s = new PostSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /**
     * Shared with the other post tests.
     */
    static String text(ActViewPost a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The post body is what was last handed to loadDataWithBaseURL; until the first load there is
     * nothing to read.
     */
    static String html(ActViewPost a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static ActViewPost open(Intent intent) {
        return Robolectric.buildActivity(ActViewPost.class, intent).setup().get();
    }

    @Test
    public void mainPostShowsThePostFromTheList() throws Exception {
        Post2 post = s.post(11);
        // the lists store what they load (ActMain: savePosts), which the category line reads
        com.mivanix.wp.data.DatabaseHelper db = new com.mivanix.wp.data.DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.savePosts(java.util.Collections.singletonList(post));
        db.close();
        final ActViewPost a = open(s.mainPostIntent(post));
        // the visit is counted on the site and the new count shown
        PostSite.waitFor(() -> text(a, R.id.textView_post_bazdid).contains("41"));
        assertTrue(html(a).contains("معرفی گوشی تازه"));
        assertTrue(html(a).contains("نمایشگر بزرگ"));
        assertTrue(text(a, R.id.textView_post_author).contains("مدیر سایت"));
        assertTrue(text(a, R.id.cat_act_view_2).contains("موبایل"));
        // Post 11 has six custom fields, one row each.
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.act_view_rcv_cf)).getAdapter().getItemCount());
    }

    @Test
    public void menuPostOpensAndCanBeFavoured() throws Exception {
        ActViewPost a = open(s.appPostIntent(0));
        assertTrue(html(a).contains("این برنامه خبرهای سایت"));
        a.findViewById(R.id.textview_post_fav).performClick();
        // The first menu post is stored in the favourites under id 101.
        assertEquals(101, Post2.listFromJson(AppPrefs.getString(a, "pref_jsonfav", "")).get(0).getId());
    }

    @Test
    public void notificationLoadsThePostByIdWithItsGallery() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        intent.putExtra("parentList", "notification");
        intent.putExtra("id", 17);
        final ActViewPost a = open(intent);
        // A post opened by id is loaded over the network, so wait until its body reaches the
        // WebView.
        PostSite.waitFor(() -> shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(html(a).contains("دوره عکاسی"));
        assertEquals(2, ((ViewPager) a.findViewById(R.id.view_pager_actview)).getAdapter().getCount());
    }

    @Test
    public void slugLoadsThePostAndAnUnknownSlugCloses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        intent.putExtra("parentList", "slug");
        intent.putExtra("slug", "sport-week");
        final ActViewPost a = open(intent);
        PostSite.waitFor(() -> shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        assertTrue(html(a).contains("تیم ملی"));

        // The same intent with only the slug replaced; an unknown slug must finish the screen.
        intent.putExtra("slug", "no-such-post");
        final ActViewPost b = open(intent);
        PostSite.waitFor(b::isFinishing);
    }

    @Test
    public void textSizeFromSettingsIsApplied() throws Exception {
        // Set before the screen opens, because it is read on open.
        AppPrefs.putInt(RuntimeEnvironment.getApplication(), "post_txt_size", 22);
        ActViewPost a = open(s.mainPostIntent(s.post(13)));
        // A setting of 22 gives 27px in the body and 22sp on the author line.
        assertTrue(html(a).contains("font-size:27px"));
        // getTextSize is in pixels; dividing by scaledDensity gives back the sp value.
        assertEquals(22f, ((TextView) a.findViewById(R.id.textView_post_author)).getTextSize()
                / a.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }
}
