package com.valreria.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.DownloadTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;


/** The download test screen, pointed at the stand-in site's media: start downloads the file, delete removes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTestScreenTest {
    /**
     * A fresh site and download service for each test, stopped in tearDown.
     */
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
    public void startDownloadsTheVideoAndDeleteRemovesIt() throws Exception {
        String url = host.site.baseUrl() + "/media/intro.mp4";
        // Must be set before the screen is built, so that start_btn_1 downloads the site's video.
        DownloadTest.sampleVideoUrl = url;
        final DownloadTest screen = Robolectric.buildActivity(DownloadTest.class).setup().get();
        screen.findViewById(R.id.start_btn_1).performClick();
        // Completion shows only as a snackbar whose text starts with "completed ".
        host.waitFor(() -> {
            TextView snack = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return snack != null && snack.getText().toString().startsWith("completed ");
        });

        // The screen saves the video to the file "Aftab" at the root of external storage.
        File file = new File(Environment.getExternalStorageDirectory().getPath() + "/Aftab");
        assertArrayEquals(host.served(url), Files.readAllBytes(file.toPath()));
        screen.findViewById(R.id.delete_btn_1).performClick();
        // Delete removes the file at once, with no wait.
        assertFalse(file.exists());
    }
}
