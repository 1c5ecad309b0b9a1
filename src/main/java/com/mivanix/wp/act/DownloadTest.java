/*
 * Test screen that downloads one fixed sample video with the FileDownloader library. Start builds
 * a task and a DownloadViewUpdater, stores the updater as the task's tag, and keeps the id
 * returned by start in taskId for the pause button. Each listener callback reads the updater back
 * from the tag and passes it the task's state, so the views change as the download moves through
 * its stages. Delete removes both the finished file and its temporary partial file at the same
 * path.
 */
package com.mivanix.wp.act;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.mivanix.wp.R;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;

public class DownloadTest extends AppCompatActivity {
    Button startButton;
    Button pauseButton;
    Button deleteButton;
    TextView fileNameText;
    TextView speedText;
    ProgressBar progressBar;
    /** The video that start downloads. */
    public static String sampleVideoUrl = "https://as9.cdn.asset.aparat.com/aparat-video/ee8171a6aa16f786579706e042db0f779816891-240p__71777.mp4";
    /**
     * Full path of the downloaded file itself, under the external storage root; start, delete and
     * the temporary-file lookup all use it.
     */
    private String downloadPath;
    /**
     * Download id returned by the last start; pause uses it, so pausing acts on the most recent
     * download started.
     */
    private int taskId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_test);
        downloadPath =
                Environment.getExternalStorageDirectory()
                        .getPath() + "/Aftab";

        startButton = findViewById(R.id.start_btn_1);
        pauseButton = findViewById(R.id.pause_btn_1);
        deleteButton = findViewById(R.id.delete_btn_1);
        fileNameText = findViewById(R.id.filename_tv_1);
        speedText = findViewById(R.id.speed_tv_1);
        progressBar = findViewById(R.id.progressBar_1);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new updater per start; it gets a null progress-count view and the label 1,
                // which only names the download in snackbar messages.
                DownloadViewUpdater downloadViewUpdater =
                        new DownloadViewUpdater(new WeakReference<DownloadTest>
                                (DownloadTest.this), progressBar,
                                null, speedText, 1);

                downloadViewUpdater.setFileNameView(fileNameText);
                final BaseDownloadTask downloadTask = FileDownloader.getImpl().
                        create(sampleVideoUrl);
                // false means downloadPath is the target file itself, not a directory to save
                // into.
                downloadTask.setPath(downloadPath, false);
                // Caps how many progress callbacks the task makes, and sets a minimum of 400 ms
                // between speed updates.
                downloadTask.setCallbackProgressTimes(300);
                downloadTask.setMinIntervalUpdateSpeed(400);
                // The tag carries the updater into every callback below, so the listener needs no
                // reference to the views.
                downloadTask.setTag(downloadViewUpdater);
                downloadTask.setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void error(BaseDownloadTask task,
                                     Throwable e) {
                        super.error(task, e);
                        DownloadViewUpdater viewUpdater = (DownloadViewUpdater) task.getTag();
                        viewUpdater.showError(e, task.getSpeed());
                    }

                    @Override
                    protected void pending(BaseDownloadTask task,
                                      int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);
                        DownloadViewUpdater viewUpdater =
                                (DownloadViewUpdater) task.getTag();
                        // Once the task is pending the file name is known, so the name view is
                        // filled before any bytes arrive.
                        viewUpdater.showFileName(task);
                    }

                    @Override
                    protected void progress(BaseDownloadTask task,
                                      int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);
                        //update the UI's progressBar
                        DownloadViewUpdater viewUpdater =
                                (DownloadViewUpdater) task.getTag();
                        viewUpdater.updateProgress(soFarBytes,
                                totalBytes, task.getSpeed());
                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        super.blockComplete(task);
                        DownloadViewUpdater viewUpdater =
                                (DownloadViewUpdater) task.getTag();
                        // The blockComplete stage is shown only as a "warn" snackbar.
                        viewUpdater.showWarn();
                    }

                    @Override
                    protected void connected(
                            BaseDownloadTask task,
                            String etag,
                            boolean isContinue,
                            int soFarBytes,
                            int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                        DownloadViewUpdater viewUpdater =
                                (DownloadViewUpdater) task.getTag();
                        // The etag is passed on but the updater only uses the file name.
                        viewUpdater.showConnected(etag, task.getFilename());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);
                        DownloadViewUpdater viewUpdater =
                                (DownloadViewUpdater) task.getTag();
                        viewUpdater.showCompleted(task);

                    }

                    @Override
                    protected void paused(
                            BaseDownloadTask task,
                            int soFarBytes,
                            int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);
                        DownloadViewUpdater viewUpdater =
                                (DownloadViewUpdater) task.getTag();
                        viewUpdater.showPaused(task.getSpeed());
                    }

                });
                // A new start replaces taskId, so an earlier download can no longer be paused from
                // this screen.
                taskId = downloadTask.start();
            }

        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileDownloader.getImpl().pause(taskId);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the finished file and the library's temporary file for the same path; if
                // either is absent, delete just returns false.
                new File(downloadPath).delete();
                new File(FileDownloadUtils.getTempPath(downloadPath)).delete();
            }
        });

    }

    /**
     * Holds the views for one download and turns task events into text, bar progress and
     * snackbars; it holds the activity only through a weak reference.
     */
    public class DownloadViewUpdater {

        private WeakReference<DownloadTest> activityRef;
        private ProgressBar progressBar;
        private TextView sofarText;
        private TextView speedText;
        private TextView fileNameText;
        /**
         * Label used in snackbar texts, not the id FileDownloader returns.
         */
        private int taskId;

        public DownloadViewUpdater(WeakReference<DownloadTest> activityRef,
                                   ProgressBar progressBar,
                                   TextView sofarText,
                                   TextView speedText,
                                   int taskId) {
            this.activityRef = activityRef;
            this.progressBar = progressBar;
            this.sofarText = sofarText;
            this.taskId = taskId;
            this.speedText = speedText;
        }

        /**
         * Speed 250 shows as "250KB/s"; the unit text comes from this format.
         */
        private void showSpeed(int speed) {
            speedText.setText(String.format("%dKB/s", speed));
        }

        public void setFileNameView(TextView view) {
            this.fileNameText = view;
        }

        public void updateProgress(int sofar, int total, int speed) {
            // A total of -1 means the size is unknown, so the bar spins; otherwise for example
            // 512000 of 1024000 bytes fills half the bar.
            if (total == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setMax(total);
                progressBar.setProgress(sofar);
            }

            showSpeed(speed);
            if (sofarText != null) {
                this.sofarText.setText(String.format("sofar: %d total: %d", sofar, total));
            }
        }

        public void showPaused(int speed) {
            // With the label 1 this shows "paused 1"; the bar leaves its spinning state so the
            // last progress stays visible.
            showSnackbar(String.format("paused %d", taskId));

            showSpeed(speed);

            progressBar.setIndeterminate(false);
        }

        public void showConnected(String etag, String filename) {
            if (fileNameText != null) {
                fileNameText.setText(filename);
            }
        }

        public void showCompleted(BaseDownloadTask task) {
            // Shows the saved path, then sets the bar to the task's final byte counts so it ends
            // full.
            showSnackbar(String.format("completed %d %s", taskId, task.getPath()));
            if (sofarText != null) {
                this.sofarText.setText(String.format("sofar: %d total: %d",
                        task.getSmallFileSoFarBytes(), task.getSmallFileTotalBytes()));
            }

            showSpeed(task.getSpeed());

            progressBar.setIndeterminate(false);
            progressBar.setMax(task.getSmallFileTotalBytes());
            progressBar.setProgress(task.getSmallFileSoFarBytes());
        }

        public void showError(Throwable e, int speed) {
            // The snackbar includes the throwable's text, and the stack trace goes to the log.
            showSnackbar(String.format("error %d %s", taskId, e));

            showSpeed(speed);

            progressBar.setIndeterminate(false);
            e.printStackTrace();
        }

        public void showWarn() {
            // Shows "warn 1" for the label 1 and stops any spinning bar.
            showSnackbar(String.format("warn %d", taskId));

            progressBar.setIndeterminate(false);
        }

        public void showFileName(BaseDownloadTask task) {
            if (fileNameText != null) {
                fileNameText.setText(task.getFilename());
            }
        }

        private void showSnackbar(String text) {
            // Snackbars appear only while the activity is still reachable through the weak
            // reference; they anchor on its start button.
            if (activityRef != null && activityRef.get() != null) {
                Snackbar.make(activityRef.get().startButton,
                        text, Snackbar.LENGTH_LONG).show();
            }
        }
    }
}
