package com.valreria.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.Act_Video;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ActListDownTest {
    private MediaHost host;

    @Before
    public void setUp() throws Exception {
        host = new MediaHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** A row as the download dialog's queue button saves it, for a file at path on the site. */
    DownloadItem queue(String path) {
        String url = host.site.baseUrl() + path;
        // The local path is derived from the address by buildDownloadPath.
        DownloadItem item = new DownloadItem(url, DownloadItem.buildDownloadPath(RuntimeEnvironment.getApplication(), url),
                "ویدیوی معرفی", System.currentTimeMillis(), "معرفی گوشی تازه", 0, 0, 0);
        // The DAO is opened and closed around the one save.
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        dao.saveDownload(item);
        dao.close();
        return item;
    }

    RecyclerView list() {
        Act_ListDown screen = Robolectric.buildActivity(Act_ListDown.class,
                new Intent(RuntimeEnvironment.getApplication(), Act_ListDown.class)).setup().get();
        RecyclerView list = screen.findViewById(R.id.list_rcv);
        host.idle();
        return list;
    }

    @Test
    public void startsAQueuedRowAndOpensItInThePlayer() throws Exception {
        DownloadItem item = queue("/media/intro.mp4");
        final RecyclerView list = list();
        assertEquals(1, list.getAdapter().getItemCount());
        final View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.cell_adp_title)).getText().toString().contains("ویدیوی معرفی"));

        row.findViewById(R.id.cell_adp_btn_start).performClick();
        // Status 1 marks a finished row here; a paused row is expected back at 0.
        host.waitFor(() -> DownloadDialogFragmentTest.rows().get(0).downloadStatus == 1);
        // 96 KiB is 98,304 bytes, and both the file and the stored total must match it.
        assertEquals(96 * 1024, new File(item.localPath).length());
        assertEquals(96 * 1024, DownloadDialogFragmentTest.rows().get(0).total);
        TextView open = list.getChildAt(0).findViewById(R.id.cell_adp_open);
        assertEquals(View.VISIBLE, open.getVisibility());

        open.performClick();
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Act_Video.class.getName(), play.getComponent().getClassName());
        // The player gets the remote address, not the local path, plus the label and the post
        // name.
        assertEquals(item.url, play.getStringExtra("ext_url"));
        assertEquals("ویدیوی معرفی", play.getStringExtra("ext_lable"));
        assertEquals("معرفی گوشی تازه", play.getStringExtra("ext_namepost"));
    }

    @Test
    public void pauseSavesTheRowsProgress() throws Exception {
        // At 16 KiB/s the 96 KiB file takes about six seconds, which is long enough to pause
        // midway.
        host.site.store().mediaBytesPerSecond = 16 * 1024;
        queue("/media/intro.mp4");
        RecyclerView list = list();
        final View row = list.getChildAt(0);
        row.findViewById(R.id.cell_adp_btn_start).performClick();
        // Pause only once some progress shows.
        host.waitFor(() -> ((ProgressBar) row.findViewById(R.id.cell_adp_progress)).getProgress() > 0);
        list.getChildAt(0).findViewById(R.id.cell_adp_btn_pause).performClick();
        // Pausing writes the bytes so far to the row, fewer than the total.
        host.waitFor(() -> DownloadDialogFragmentTest.rows().get(0).downloaded > 0);
        DownloadItem paused = DownloadDialogFragmentTest.rows().get(0);
        assertEquals(0, paused.downloadStatus);
        assertTrue(paused.downloaded < paused.total);
    }

    @Test
    public void aRowScrolledAwayKeepsItsDownloadAndItsViewsGoToTheNextRow() throws Exception {
        host.site.store().mediaBytesPerSecond = 16 * 1024;
        // Twelve rows with distinct query strings, enough to scroll the first one off screen.
        for (int i = 0; i < 12; i++) queue("/media/intro.mp4?v=" + i);
        final RecyclerView list = list();
        final View row = list.getChildAt(0);
        row.findViewById(R.id.cell_adp_btn_start).performClick();
        host.waitFor(() -> ((ProgressBar) row.findViewById(R.id.cell_adp_progress)).getProgress() > 0);

        // scrolled until the started row's views show another row
        for (int i = 0; i < 100 && (row.getParent() == null || list.getChildAdapterPosition(row) <= 0); i++) {
            list.scrollBy(0, 40);
            host.idle();
        }
        assertTrue(list.getChildAdapterPosition(row) > 0);
        // The download goes on after its views are rebound, and it still finishes.
        host.waitFor(() -> DownloadDialogFragmentTest.rows().get(0).downloadStatus == 1);
        DownloadItem started = DownloadDialogFragmentTest.rows().get(0);
        // The reused views show the new row: not started, progress 0, start enabled. The old
        // download's progress does not leak in.
        assertEquals(View.VISIBLE, row.findViewById(R.id.cell_adp_ln1).getVisibility());
        assertEquals(0, ((ProgressBar) row.findViewById(R.id.cell_adp_progress)).getProgress());
        assertTrue(row.findViewById(R.id.cell_adp_btn_start).isEnabled());

        // back at the top the finished row offers to play its file, saved under the file's own extension
        list.scrollToPosition(0);
        host.idle();
        TextView open = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cell_adp_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertEquals("پخش", open.getText().toString());
        // The file is named by digits plus .mp4, and the "?v=0" query is not part of the name.
        assertTrue(started.localPath, started.localPath.matches(".*/\\d+\\.mp4"));
        assertEquals(96 * 1024, new File(started.localPath).length());
    }

    @Test
    public void aFailedRowCanBeStartedAgain() throws Exception {
        // This is a path the site does not serve, so the download fails.
        queue("/gone/intro.mp4");
        final View row = list().getChildAt(0);
        row.findViewById(R.id.cell_adp_btn_start).performClick();
        // After the failure, start is enabled again and pause is not.
        host.waitFor(() -> row.findViewById(R.id.cell_adp_btn_start).isEnabled());
        assertFalse(row.findViewById(R.id.cell_adp_btn_pause).isEnabled());
    }

    @Test
    public void deleteRemovesTheRowAndItsFiles() throws Exception {
        // another file, whose address differs in one character, keeps its row
        DownloadItem other = queue("/media/intro-1.mp4");
        // The two rows are saved at different milliseconds, so the newer row, item, is expected at
        // the top.
        Thread.sleep(5);
        // '_' is SQL LIKE's one-character wildcard, so a delete that matched by LIKE would also
        // take the '-' row.
        DownloadItem item = queue("/media/intro_1.mp4");
        // Both the finished file and its .temp part exist, so the removal of each can be checked.
        new FileOutputStream(item.localPath).close();
        new FileOutputStream(item.localPath + ".temp").close();
        RecyclerView list = list();
        list.getChildAt(0).findViewById(R.id.cell_adp_img_del).performClick();
        // Delete asks for confirmation first.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.idle();
        assertEquals(1, DownloadDialogFragmentTest.rows().size());
        assertEquals(other.url, DownloadDialogFragmentTest.rows().get(0).url);
        assertFalse(new File(item.localPath).exists());
        assertFalse(new File(item.localPath + ".temp").exists());
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
