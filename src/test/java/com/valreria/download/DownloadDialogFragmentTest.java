package com.valreria.download;

import host.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.StartedApp;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogFragmentTest {

    @After
    public void stopHomeTimers() {
        // Stops AppHost's timers so they cannot run into the next test.
        AppHost.stopTimers();
    }
    private MediaHost host;

    @Before
    public void setUp() throws Exception {
        // Runs before MediaHost is built. The file-field test later opens the saved file through a
        // content URI.
        StartedApp.forgetFileProviderRoots();
        host = new MediaHost();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The rows of table down, newest first. */
    static List<DownloadItem> rows() {
        // A new DAO is opened and closed on every call, because waitFor polls this from the test
        // thread while downloads write rows. Tests read index 0 as the newest row.
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        List<DownloadItem> rows = dao.queryDownloads("");
        dao.close();
        return rows;
    }

    ActViewPost openPost() throws Exception {
        // Post 11 is fetched from the site as a list would send it. tapField reaches fields by
        // position, so all six rows must be laid out first.
        ActViewPost post = Robolectric.buildActivity(ActViewPost.class, host.postIntent(host.post(11))).setup().get();
        final RecyclerView fields = post.findViewById(R.id.act_view_rcv_cf);
        host.waitFor(() -> fields.getChildCount() == 6);
        return post;
    }

    /** Taps the post's custom field at index (0 music, 4 file) and returns the download dialog's view. */
    View tapField(ActViewPost post, int index, boolean throughMsmeta) throws Exception {
        // The file field (index 4) opens the download dialog directly. The music field (index 0)
        // first opens MsmetaDialog.
        MediaHost.tapRow((RecyclerView) post.findViewById(R.id.act_view_rcv_cf), index);
        host.idle();
        // MsmetaDialog's download text hands over to the download dialog and must close itself.
        if (throughMsmeta) {
            Dialog msmeta = ShadowDialog.getLatestDialog();
            msmeta.findViewById(R.id.dlg_msmeta_txt_down).performClick();
            host.idle();
            assertFalse(msmeta.isShowing());
        }
        // Every tap adds another DownloadDialogFragment, so the last one is the dialog just
        // opened. If none was shown, get fails with IndexOutOfBoundsException.
        List<DownloadDialogFragment> shown = new ArrayList<>();
        for (Fragment f : post.getSupportFragmentManager().getFragments())
            if (f instanceof DownloadDialogFragment) shown.add((DownloadDialogFragment) f);
        return shown.get(shown.size() - 1).getView();
    }

    @Test
    public void fileFieldDownloadsToItsRow() throws Exception {
        ActViewPost post = openPost();
        View dialog = tapField(post, 4, false);
        dialog.findViewById(R.id.progress_btn_start).performClick();
        // Start stays disabled while the download runs.
        assertFalse(dialog.findViewById(R.id.progress_btn_start).isEnabled());
        // downloadStatus 1 marks a finished row, and 0 one that is paused or only queued.
        host.waitFor(() -> rows().size() == 1 && rows().get(0).downloadStatus == 1);

        DownloadItem row = rows().get(0);
        byte[] served = host.served(host.site.baseUrl() + "/media/manual.pdf");
        assertEquals(host.site.baseUrl() + "/media/manual.pdf", row.url);
        assertEquals("دفترچه راهنما", row.label);
        assertEquals("معرفی گوشی تازه", row.postName);
        assertEquals(served.length, row.total);
        assertEquals(served.length, row.downloaded);
        assertArrayEquals(served, Files.readAllBytes(new File(row.localPath).toPath()));
        String size = DownloadItem.formatSize(served.length);
        // When finished, downloaded and total both equal the full size, so the text reads
        // "MB/<size>  MB/<size>" with two spaces between.
        assertEquals("MB/" + size + "  MB/" + size, ((TextView) dialog.findViewById(R.id.progressTextView_down)).getText().toString());
        TextView open = dialog.findViewById(R.id.progress_open);
        assertEquals(View.VISIBLE, open.getVisibility());
        assertTrue(open.getText().toString().contains(row.localPath));
        // The progress row is hidden once the file is complete.
        assertEquals(View.GONE, dialog.findViewById(R.id.ln1).getVisibility());

        // opening it hands the saved file to a viewer
        open.performClick();
        // The viewer intent arrives wrapped in a chooser, so the real VIEW intent is read from
        // EXTRA_INTENT.
        Intent view = shadowOf(post).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The file is shared as a content URI with a read grant, not as a file path.
        assertEquals("content", view.getData().getScheme());
        assertEquals(new File(row.localPath).getName(), view.getData().getLastPathSegment());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    /** The next screen the post started for the action (ending with it). */
    static Intent started(ActViewPost post, String action) {
        // Skips any other screens started in between. If none matches, the queue runs out and next
        // becomes null, failing with a NullPointerException.
        Intent next;
        do next = shadowOf(post).getNextStartedActivity();
        while (!next.getAction().endsWith(action));
        return next;
    }

    /** Answers the storage rights request with both refused and returns the dialog that explains it. */
    AlertDialog refuseStorage(ActViewPost post) {
        // Robolectric records a rights request as a started activity whose action ends in
        // REQUEST_PERMISSIONS.
        Intent ask = started(post, "REQUEST_PERMISSIONS");
        // The answer echoes the requested names with one DENIED result per name, two here for the
        // read and write rights.
        shadowOf(post).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES",
                        ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED}));
        host.idle();
        AlertDialog rights = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rights.isShowing());
        assertEquals(post.getString(R.string.alert_access_sdcart_msg), shadowOf(rights).getMessage().toString());
        return rights;
    }

    @Test
    public void withoutStorageRightsTheDialogStaysWhileTheyAreAskedAgainFromTheAppSettings() throws Exception {
        // Takes back the two rights that MediaHost granted, so the dialog must ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActViewPost post = openPost();
        View dialog = tapField(post, 4, false);

        // to the app's settings and back without granting them: they are asked for again
        refuseStorage(post).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle();
        // Coming back cancelled, with the rights still refused, must ask again rather than close
        // the download dialog.
        shadowOf(post).receiveResult(started(post, Settings.ACTION_APPLICATION_DETAILS_SETTINGS), Activity.RESULT_CANCELED, null);
        host.idle();
        assertTrue(dialog.isShown());

        // The negative button gives up, and only then does the download dialog close.
        refuseStorage(post).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.idle();
        assertFalse(dialog.isShown());
    }

    @Test
    public void pauseKeepsTheProgressAndStartResumesFromIt() throws Exception {
        // Throttled to 16 KB/s, so the pause lands partway through the file.
        host.site.store().mediaBytesPerSecond = 16 * 1024;
        final View dialog = tapField(openPost(), 4, false);
        final ProgressBar bar = dialog.findViewById(R.id.progress);
        dialog.findViewById(R.id.progress_btn_start).performClick();
        host.waitFor(() -> bar.getProgress() > 0);
        dialog.findViewById(R.id.progress_btn_pause).performClick();
        // Pausing saves the row's progress from another thread, so the test waits until it is
        // recorded.
        host.waitFor(() -> rows().get(0).downloaded > 0);

        DownloadItem paused = rows().get(0);
        // After a pause the row is back at status 0 with the partial bytes kept in the ".temp"
        // file beside the final path.
        assertEquals(0, paused.downloadStatus);
        assertTrue(paused.downloaded < paused.total);
        assertTrue(new File(paused.localPath + ".temp").exists());
        assertTrue(dialog.findViewById(R.id.progress_btn_start).isEnabled());

        // The limit goes back to 0 before resuming, so the rest of the file arrives within
        // waitFor's 15 seconds.
        host.site.store().mediaBytesPerSecond = 0;
        dialog.findViewById(R.id.progress_btn_start).performClick();
        host.waitFor(() -> rows().get(0).downloadStatus == 1);
        byte[] served = host.served(host.site.baseUrl() + "/media/manual.pdf");
        assertArrayEquals(served, Files.readAllBytes(new File(paused.localPath).toPath()));
        // The server's threads append to mediaRequests, so the store is read under its lock.
        synchronized (host.site.store()) {
            String resumed = null;
            for (String r : host.site.store().mediaRequests)
                if (r.matches("manual\\.pdf bytes=[1-9]\\d*-")) resumed = r;
            assertTrue(String.valueOf(host.site.store().mediaRequests), resumed != null);
        }
    }

    @Test
    public void queueingASecondFileSavesItsRowWithoutDownloading() throws Exception {
        ActViewPost post = openPost();
        View first = tapField(post, 4, false);
        first.findViewById(R.id.progress_btn_start).performClick();
        // The first file must be finished before the second dialog opens.
        host.waitFor(() -> rows().size() == 1 && rows().get(0).downloadStatus == 1);

        View second = tapField(post, 0, true);
        // Queue is offered for a file that has no row yet.
        assertEquals(View.VISIBLE, second.findViewById(R.id.progress_btn_queue).getVisibility());
        second.findViewById(R.id.progress_btn_queue).performClick();
        host.idle();

        List<DownloadItem> rows = rows();
        assertEquals(2, rows.size());
        // Newest first, so the queued music row comes before the finished file row.
        DownloadItem queued = rows.get(0);
        assertEquals(host.site.baseUrl() + "/media/intro.mp3", queued.url);
        assertEquals("آهنگ معرفی", queued.label);
        assertEquals(0, queued.downloadStatus);
        // Queueing saves the row at status 0 without writing the file.
        assertFalse(new File(queued.localPath).exists());
        assertEquals(1, rows.get(1).downloadStatus);

        View again = tapField(post, 0, true);
        // Once the row exists, tapping the field again hides Queue and leaves Start enabled.
        assertEquals(View.GONE, again.findViewById(R.id.progress_btn_queue).getVisibility());
        assertTrue(again.findViewById(R.id.progress_btn_start).isEnabled());
    }
}
