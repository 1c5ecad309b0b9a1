package com.valreria.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
import java.io.FileOutputStream;


/** The download test screen: its fixed address can't be reached here, so start ends on its error path. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTestScreenTest {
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
    public void startReportsTheErrorPauseAndDeleteClearTheFile() throws Exception {
        final DownloadTest screen = Robolectric.buildActivity(DownloadTest.class).setup().get();
        screen.findViewById(R.id.start_btn_1).performClick();
        host.waitFor(() -> {
            TextView snack = screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
            return snack != null && snack.getText().toString().startsWith("error ")
                    && snack.getText().toString().contains("java.net.UnknownHostException: as9.cdn.asset.aparat.com");
        });
        screen.findViewById(R.id.pause_btn_1).performClick();
        host.idle();

        // the path is a folder (setPath(path, true)); a partial download sits beside it as path.temp
        String path = Environment.getExternalStorageDirectory().getPath() + "/Aftab";
        assertTrue(new File(path).isDirectory());
        FileOutputStream out = new FileOutputStream(path + ".temp");
        out.write(host.served(host.site.baseUrl() + "/media/intro.mp4"));
        out.close();
        screen.findViewById(R.id.delete_btn_1).performClick();
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".temp").exists());
    }
}
