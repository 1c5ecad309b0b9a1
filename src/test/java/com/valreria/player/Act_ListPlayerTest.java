package com.valreria.player;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.valreria.download.MediaHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The play list is filled by opening Act_Video, which logs each play.
 */
@RunWith(RobolectricTestRunner.class)
public class Act_ListPlayerTest {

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
    public void listsThePlaysAndOpensTheTappedOne() throws Exception {
        String url = host.site.baseUrl() + "/media/intro.mp3";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Video.class);
        intent.putExtra("ext_url", url);
        intent.putExtra("ext_lable", "آهنگ معرفی");
        intent.putExtra("ext_namepost", "معرفی گوشی تازه");
        // The screen is built only for the play it logs, so no reference is kept.
        Robolectric.buildActivity(Act_Video.class, intent).setup();
        host.idle();

        Act_ListPlayer screen = Robolectric.buildActivity(Act_ListPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_ListPlayer.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_rcv);
        host.idle();
        // One opened address gives exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("آهنگ معرفی", ((TextView) list.getChildAt(0).findViewById(R.id.cell_adp_lstply_title)).getText().toString());
        assertEquals("معرفی گوشی تازه", ((TextView) list.getChildAt(0).findViewById(R.id.cell_adp_lstply_post)).getText().toString());

        // tapRow idles a second first, so this tap is not merged with any earlier one.
        MediaHost.tapRow(list, 0);
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Act_Video.class.getName(), opened.getComponent().getClassName());
        // Tapping a row reopens Act_Video with the same three extras it was opened with.
        assertEquals(url, opened.getStringExtra("ext_url"));
        assertEquals("آهنگ معرفی", opened.getStringExtra("ext_lable"));
        assertEquals("معرفی گوشی تازه", opened.getStringExtra("ext_namepost"));
    }
}
