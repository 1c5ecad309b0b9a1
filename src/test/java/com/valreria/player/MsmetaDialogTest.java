package com.valreria.player;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActViewPost;
import com.valreria.download.MediaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** MsmetaDialog from a post's music or video field: its texts per kind, and play opening the player. */
@RunWith(RobolectricTestRunner.class)
public class MsmetaDialogTest {

    @After
    public void stopHomeTimers() {
        AppHost.stopTimers();
    }
    private MediaHost host;

    @Before
    public void setUp() throws Exception {
        host = new MediaHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    @Test
    public void playOpensThePlayerWithTheFieldsAddress() throws Exception {
        ActViewPost post = Robolectric.buildActivity(ActViewPost.class, host.postIntent(host.post(11))).setup().get();
        final RecyclerView fields = post.findViewById(R.id.act_view_rcv_cf);
        // The fields load asynchronously, and tapRow needs both rows laid out.
        host.waitFor(() -> fields.getChildCount() == 6);

        MediaHost.tapRow(fields, 0);
        Dialog music = ShadowDialog.getLatestDialog();
        assertEquals(post.getString(R.string.str_dlg_msmeta_play_m), ((TextView) music.findViewById(R.id.dlg_msmeta_txt_play)).getText().toString());
        // Closed first so that getLatestDialog then returns the video field's dialog.
        music.dismiss();

        MediaHost.tapRow(fields, 1);
        Dialog video = ShadowDialog.getLatestDialog();
        // Field 1 is the video field, and the download text differs by kind.
        assertEquals(post.getString(R.string.str_dlg_msmeta_down_v), ((TextView) video.findViewById(R.id.dlg_msmeta_txt_down)).getText().toString());
        video.findViewById(R.id.dlg_msmeta_txt_play).performClick();
        Intent opened = shadowOf(post).getNextStartedActivity();
        assertEquals(Act_Video.class.getName(), opened.getComponent().getClassName());
        // Play opens Act_Video with the field's address, label and post name.
        assertEquals(host.site.baseUrl() + "/media/intro.mp4", opened.getStringExtra("ext_url"));
        assertEquals("ویدیوی معرفی", opened.getStringExtra("ext_lable"));
        assertEquals("معرفی گوشی تازه", opened.getStringExtra("ext_namepost"));
    }
}
