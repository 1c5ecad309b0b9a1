package com.valreria.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.VideoView;

import com.mivanix.wp.R;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.db.PlaybackState;
import com.valreria.download.MediaHost;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.register.data.ConfirmDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.List;

/**
 * Each test gets a fresh host. url is the site's video, which every play() opens.
 */
@RunWith(RobolectricTestRunner.class)
public class Act_VideoTest {
    private MediaHost host;
    private String url;

    @Before
    public void setUp() throws Exception {
        host = new MediaHost();
        url = host.site.baseUrl() + "/media/intro.mp4";
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The extras a post's play button sends (ActViewPost.openVideo). */
    Act_Video play() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Act_Video.class);
        intent.putExtra("ext_url", url);
        intent.putExtra("ext_lable", "ویدیوی معرفی");
        intent.putExtra("ext_namepost", "معرفی گوشی تازه");
        Act_Video screen = Robolectric.buildActivity(Act_Video.class, intent).setup().get();
        host.idle();
        return screen;
    }

    static ShadowVideoView video(Act_Video screen) {
        return shadowOf((VideoView) screen.findViewById(R.id.videoView));
    }

    /** The device's part: a media player with the played source, handed to the prepared listener. */
    static void prepared(ShadowVideoView video) throws Exception {
        String source = video.getVideoPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(source);
        player.prepare();
        // Handing the player to the listener stands in for VideoView becoming ready, which
        // Robolectric never does by itself.
        video.getOnPreparedListener().onPrepared(player);
    }

    void saveDownload(int status, String localPath) {
        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        // status 1 marks a finished download and 0 one that is not.
        dao.saveDownload(new DownloadItem(url, localPath, "ویدیوی معرفی", 1L, "معرفی گوشی تازه", status, 10, 10));
        dao.close();
    }

    @Test
    public void finishedDownloadPlaysFromItsFileAndThePlayIsLogged() throws Exception {
        // A finished row makes the player use its local path instead of the address.
        saveDownload(1, "/sdcard/com_mivanix_wp/1.mp4");
        Act_Video screen = play();
        assertEquals("/sdcard/com_mivanix_wp/1.mp4", video(screen).getVideoPath());
        assertEquals(ShadowVideoView.START, video(screen).getCurrentVideoState());

        DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
        dao.open();
        // Opening the screen logs exactly one play with the address, label and post name.
        List<DownloadItem> plays = dao.queryPlays("");
        dao.close();
        assertEquals(1, plays.size());
        assertEquals(url, plays.get(0).url);
        assertEquals("ویدیوی معرفی", plays.get(0).label);
        assertEquals("معرفی گوشی تازه", plays.get(0).postName);
    }

    @Test
    public void anythingElseStreamsThroughTheVideoCache() throws Exception {
        // A row that is not finished is ignored, and playback goes to the address.
        saveDownload(0, "/sdcard/com_mivanix_wp/2.mp4");
        assertEquals(url, video(play()).getVideoPath());
        final File cache = VideoCacheDirs.getVideoCacheDir(RuntimeEnvironment.getApplication());
        // The cache fills from another thread, and the file appears only once complete, ending in
        // ".mp4".
        host.waitFor(() -> cache.listFiles() != null && cache.listFiles().length == 1
                && cache.listFiles()[0].getName().endsWith(".mp4"));
        // The test expects 96 × 1024 = 98,304 bytes in the cached file.
        assertEquals(96 * 1024, cache.listFiles()[0].length());
        assertTrue(video(play()).getVideoPath().startsWith("file://" + cache.getPath()));
    }

    @Test
    public void positionIsKeptAndOfferedBack() throws Exception {
        Act_Video first = play();
        // The player must be prepared before seeking, or the 42,000 ms position would not hold.
        // Leaving with back saves that position.
        prepared(video(first));
        ((VideoView) first.findViewById(R.id.videoView)).seekTo(42000);
        first.onBackPressed();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        List<PlaybackState> kept = db.queryPlaybackStates("");
        db.close();
        assertEquals(1, kept.size());
        // One saved row per address, holding 42,000 ms.
        assertEquals(42000, kept.get(0).position);

        Act_Video again = play();
        // Reopening an address with a saved position first offers to resume. OK prepares at 42,000
        // ms and plays.
        ConfirmDialog offer = (ConfirmDialog) ShadowDialog.getLatestDialog();
        offer.findViewById(R.id.dlg_ok).performClick();
        prepared(video(again));
        assertEquals(42000, ((VideoView) again.findViewById(R.id.videoView)).getCurrentPosition());
        assertEquals(ShadowVideoView.START, video(again).getCurrentVideoState());

        // Cancel starts from 0 and also resets the kept position to 0.
        Act_Video restart = play();
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.dlg_cancle).performClick();
        prepared(video(restart));
        assertEquals(0, ((VideoView) restart.findViewById(R.id.videoView)).getCurrentPosition());
        assertEquals(0, restart.playbackState.position);
    }
}
