package com.mivanix.wp.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.adapter.CommentAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
    /**
     * A fresh site for each test, stopped in tearDown.
     */
    private PostSite s;

    @Before
    public void setUp() throws Exception {
        s = new PostSite();
    }

    @After
    public void tearDown() {
        s.stop();
    }

    /** As ActViewPost's comment button sends it. */
    private static ActComments open(int postId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ActComments.class);
        i.putExtra("id", postId).putExtra("commentStatus", "open");
        // setup() runs create, start and resume, so the comment request is already under way on
        // return.
        return Robolectric.buildActivity(ActComments.class, i).setup().get();
    }

    private static RecyclerView list(ActComments a) {
        return a.findViewById(R.id.recyclerview_comment);
    }

    private static void fill(Dialog d, String name, String email, String text) {
        ((EditText) d.findViewById(R.id.editText_comment_dialog_name)).setText(name);
        ((EditText) d.findViewById(R.id.editText_comment_dialog_email)).setText(email);
        ((EditText) d.findViewById(R.id.editText_comment_dialog_commentContent)).setText(text);
        d.findViewById(R.id.button_comment_send).performClick();
    }

    @Test
    public void listsThePostsCommentsAndFallsBackToTheStoredOnesOffline() throws Exception {
        final ActComments a = open(11);
        // Post 11 holds three comments on the site, and the first screen stores them.
        PostSite.waitFor(() -> list(a).getAdapter().getItemCount() == 3);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With both Wi-Fi and mobile info cleared, the screen sees no connection and must list the
        // three comments kept by the first screen.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        ActComments offline = open(11);
        assertEquals(3, list(offline).getAdapter().getItemCount());
    }

    @Test
    public void aFailedRequestStopsTheProgressBar() throws Exception {
        // Stopping the site first makes the comment request fail. The toast shows the failure
        // reached the screen, and the progress bar must then be hidden.
        s.stop();
        final ActComments a = open(11);
        PostSite.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar_load_comments).getVisibility());
    }

    @Test
    public void commentWithAnEmptyAuthorNameIsListed() throws Exception {
        // Author and email are empty strings, not absent. The row must still be bound and show its
        // content.
        s.site.store().comments.put(new JSONObject().put("id", 90).put("post_id", 14).put("author", "").put("email", "")
                .put("date", "2024-05-21 10:00:00").put("content", "بدون نام").put("parent", 0).put("user_id", 0));
        final ActComments a = open(14);
        PostSite.waitFor(() -> list(a).findViewHolderForAdapterPosition(0) != null);
        assertEquals("بدون نام", ((TextView) list(a).findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.textView_CommentContent)).getText().toString());
    }

    @Test
    public void sendsACommentAndAReply() throws Exception {
        final ActComments a = open(13);
        PostSite.waitFor(() -> list(a).getAdapter().getItemCount() == 1);

        a.findViewById(R.id.toolbar_add_comment_act_comment).performClick();
        fill(ShadowDialog.getLatestDialog(), "مهمان", "guest@example.com", "نظر تازه: C++ & Java");
        // The post goes out on a background thread, so this waits on the site's store rather than
        // the screen.
        PostSite.waitFor(() -> s.site.store().commentsOf(13).size() == 2);
        JSONObject sent = s.site.store().commentsOf(13).get(1);
        assertEquals("نظر تازه: C++ & Java", sent.getString("content"));
        assertEquals(0, sent.getInt("parent"));

        ((CommentAdapter) list(a).getAdapter()).showReplyDialog(13, 0);
        fill(ShadowDialog.getLatestDialog(), "مهمان", "guest@example.com", "پاسخ من");
        PostSite.waitFor(() -> s.site.store().commentsOf(13).size() == 3);
        // The reply must carry the id of the comment it answers as its parent, here 4. The new
        // comment above had parent 0.
        assertEquals(4, s.site.store().commentsOf(13).get(2).getInt("parent"));
    }

    @Test
    public void emptyCommentOrShortNameIsRefused() throws Exception {
        ActComments a = open(14);
        a.findViewById(R.id.toolbar_add_comment_act_comment).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // A two-letter name is refused with incorrectName before anything is sent.
        fill(d, "ab", "guest@example.com", "نظر تازه");
        assertEquals(a.getString(R.string.incorrectName), ShadowToast.getTextOfLatestToast());
        fill(d, "مهمان", "guest@example.com", "");
        assertEquals(a.getString(R.string.incorrectText), ShadowToast.getTextOfLatestToast());
        // Refused input leaves the dialog open for correction.
        assertTrue(d.isShowing());
        // Gives any stray request time to reach the site before checking that nothing was stored.
        Thread.sleep(300);
        assertTrue(s.site.store().commentsOf(14).isEmpty());
    }

    @Test
    public void postWithoutCommentsOpensTheCommentDialog() throws Exception {
        // Post 14 has no comments, so the FAB must open the comment dialog directly.
        ActViewPost post = Robolectric.buildActivity(ActViewPost.class, s.mainPostIntent(s.post(14))).setup().get();
        post.findViewById(R.id.fab_sendcomment_actview2).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing() && d.findViewById(R.id.button_comment_send) != null);
        fill(d, "مهمان", "guest@example.com", "اولین نظر");
        PostSite.waitFor(() -> s.site.store().commentsOf(14).size() == 1);
    }
}
