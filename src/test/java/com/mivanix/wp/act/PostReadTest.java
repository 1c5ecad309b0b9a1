package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.mivanix.wp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

    private static String text(ActViewPost a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String html(ActViewPost a) {
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void mainPostShowsThePostFromTheList() throws Exception {
        long t = System.currentTimeMillis();
        final ActViewPost a = Robolectric.buildActivity(ActViewPost.class, s.mainPostIntent(s.post(11))).setup().get();
        System.out.println("PostSite: setup " + (System.currentTimeMillis() - t));
        PostSite.waitFor(() -> text(a, R.id.textView_post_bazdid).contains("41"));
        System.out.println("PostSite: visit " + (System.currentTimeMillis() - t));
        assertTrue(html(a).contains("معرفی گوشی تازه"));
        assertTrue(text(a, R.id.textView_post_author).contains("مدیر سایت"));
        assertTrue(html(a).contains("نمایشگر بزرگ"));
        assertEquals(6, ((RecyclerView) a.findViewById(R.id.act_view_rcv_cf)).getAdapter().getItemCount());
    }
}
