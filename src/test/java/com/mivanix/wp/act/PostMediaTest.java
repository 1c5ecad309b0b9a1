package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.mivanix.wp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostMediaTest {
    private PostSite s;

    @Before
    public void setUp() throws Exception {
        s = new PostSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    @Test
    public void customFieldsOpenTheirScreens() throws Exception {
        ActViewPost a = Robolectric.buildActivity(ActViewPost.class, s.mainPostIntent(s.post(11))).setup().get();
        // Drops what opening started, so getNextStartedActivity returns only what openAction
        // starts.
        shadowOf(a).clearNextStartedActivities();
        // seed order: music, video, text, link, file, image
        a.openAction(2);
        Intent text = shadowOf(a).getNextStartedActivity();
        assertEquals(Act_ShowContent.class.getName(), text.getComponent().getClassName());
        Act_ShowContent shown = Robolectric.buildActivity(Act_ShowContent.class, text).setup().get();
        assertEquals("نمایشگر ۶٫۵ اینچ، باتری ۵۰۰۰ میلی‌آمپر",
                ((TextView) shown.findViewById(R.id.show_content_text)).getText().toString());

        a.openAction(3);
        // The link field (3) and the image field (5) open Act_Webview with their address.
        assertEquals(s.site.baseUrl() + "/?p=14", shadowOf(a).getNextStartedActivity().getStringExtra(Act_Webview.EXTRA_URL));
        a.openAction(5);
        assertEquals(s.site.baseUrl() + "/site-img/post-11-box.png", shadowOf(a).getNextStartedActivity().getStringExtra(Act_Webview.EXTRA_URL));

        a.openAction(0);
        // The music field (0) shows a dialog instead of starting an activity.
        Dialog music = ShadowDialog.getLatestDialog();
        assertTrue(music.isShowing());
        a.openAction(4);
        // The file field (4) adds a fragment; the main looper runs so that the transaction commits
        // before the fragments are counted.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Exactly one dialog fragment must be there beyond the pager's pages.
        assertEquals(1, a.getSupportFragmentManager().getFragments().size() - countPages(a));
    }

    /**
     * Counts the fragments that are not dialogs.
     */
    private static int countPages(ActViewPost a) {
        int n = 0;
        for (androidx.fragment.app.Fragment f : a.getSupportFragmentManager().getFragments())
            if (!(f instanceof androidx.fragment.app.DialogFragment)) n++;
        return n;
    }

    @Test
    public void galleryPageOpensActGalleryWithThePostImages() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActViewPost.class);
        intent.putExtra("parentList", "notification");
        intent.putExtra("id", 17);
        final ActViewPost a = Robolectric.buildActivity(ActViewPost.class, intent).setup().get();
        final ViewPager pager = a.findViewById(R.id.view_pager_actview);
        // Post 17 is loaded by id in the background; wait until both gallery pages are in the
        // adapter and the icon exists before tapping it.
        PostSite.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 2 && pager.findViewById(R.id.iv_icon) != null);
        shadowOf(a).clearNextStartedActivities();
        pager.findViewById(R.id.iv_icon).performClick();
        Intent gallery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActGallery.class.getName(), gallery.getComponent().getClassName());
        ActGallery g = Robolectric.buildActivity(ActGallery.class, gallery).setup().get();
        // One grid cell per post image: 2 for post 17, the same as the pager count.
        assertEquals(2, ((GridView) g.findViewById(R.id.gallery_grid)).getAdapter().getCount());
    }
}
