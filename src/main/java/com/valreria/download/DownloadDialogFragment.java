/*
 * Shows a dialog that downloads one URL and remembers it in the database. On creation it asks for
 * storage permissions and looks up a stored DownloadItem for the URL, restoring its saved
 * progress; if there is none, it builds a fresh target path. Queue only saves a zero-progress row
 * and closes. Start runs startDownload, which makes sure a row exists and starts a FileDownloader
 * task whose listener passes each event to a DownloadProgressHandler kept as the task's tag. The
 * handler updates the views and writes byte counts into currentEntry and the database on pause and
 * completion.
 */
package com.valreria.download;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.IconDrawable;
import com.mivanix.wp.model.Post2;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.Act_Video;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppressed lint check concerns the argument constructor below; its values live only in
 * fields, not in fragment arguments.
 */
@SuppressLint("ValidFragment")
public class DownloadDialogFragment extends DialogFragment {

    /**
     * Holds the control buttons; it is hidden once the download is complete, both here and by
     * DownloadProgressHandler.onCompleted through its weak reference.
     */
    LinearLayout linearLayout;
    Button pauseButton;
    Button startButton;
    Button queueButton;
    ProgressBar progressBar;
    TextView downloadProgressText;
    TextView speedText;
    TextView titleText;
    /**
     * Open link, shown after completion; for non-media files its text becomes a fixed label plus
     * the file path and its icon is removed.
     */
    TextView openText;
    RelativeLayout container;

    /**
     * Cast from the constructor's context; used for resources, database access and permission
     * checks.
     */
    Activity activity;
    /**
     * Only its "lable" key is read; if the key is missing, label keeps its empty default.
     */
    JSONObject jsonData;
    Post2 post;
    String label = "";
    /**
     * Target path on disk: the stored localPath when a row exists, otherwise built by
     * DownloadItem.buildDownloadPath; the download task writes here.
     */
    String filePath = "";
    String url;
    /**
     * Row for this URL, set in onCreateView when one is stored or created by startDownload; the
     * handler updates it on pause and completion.
     */
    DownloadItem currentEntry;
    /**
     * Id returned by task.start(); the pause button and onDestroy pass it to FileDownloader.pause.
     */
    int taskId;

    /**
     * The context must be an Activity, because it is cast without a check.
     */
    public DownloadDialogFragment(Context context, String bookUrl, JSONObject book, Post2 post) {
        super();
        this.url = bookUrl;
        this.activity = (Activity) context;
        this.jsonData = book;
        this.post = post;
    }

    /**
     * On API 23 and above, checkPermission adds each storage permission not yet granted to
     * permissions, and all of them are requested at once with code 124, which
     * onRequestPermissionsResult handles; when both are granted, nothing is requested.
     */
    private void requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= 23) {
            List<String> permissions = new ArrayList<>();
            List<String> requestPermissions = new ArrayList<>();
            if (!checkPermission(permissions, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                requestPermissions.add("READ_EXTERNAL_STORAGE");
            }
            if (!checkPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                requestPermissions.add("WRITE_EXTERNAL_STORAGE");
            }

            if (permissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 124);
            }
        }
    }

    /**
     * Non-cancelable alert with a bold, right-aligned custom title; Exit closes this fragment's
     * dialog, and the positive button opens the app's system details screen with request code 10,
     * so onActivityResult can ask again on return.
     */
    private void showStoragePermissionDialog() {


        AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
        alertDialog.setCancelable(false);
        TextView dialogtitle = new TextView(activity);
        dialogtitle.setText(activity.getResources().getString(R.string.alert_access_sdcart_subject));
        dialogtitle.setPadding(0, 5, 30, 0);
        dialogtitle.setTextSize(20);
        dialogtitle.setTypeface(null, Typeface.BOLD);
        dialogtitle.setGravity(Gravity.RIGHT);
        alertDialog.setCustomTitle(dialogtitle);

        alertDialog.setMessage(activity.getResources().getString(R.string.alert_access_sdcart_msg));
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.exit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                getDialog().dismiss();
            }
        });

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.goToInfoApp), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                //داریم به مخاطب این امکان را میدهیم که مجوز مخدود ذخیره سازی را برای دسترسی پیکربندی مجدد کند
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The "package:" URI tells the settings screen which app's details page to open.
                Uri uri = Uri.parse("package:" + activity.getPackageName());
                intent.setData(uri);
                startActivityForResult(intent, 10);

            }
        });
        alertDialog.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10) {
            requestStoragePermissions();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_downfile, container,
                false);
        // Permissions are requested before the views are set up; the result arrives later in
        // onRequestPermissionsResult.
        requestStoragePermissions();

        // Window features must be requested before the dialog's content is set, which happens
        // after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Touches outside do not close the dialog, so it closes only through its own buttons and
        // links.
        getDialog().setCanceledOnTouchOutside(false);

        Typeface typeface = new AppConfig(activity).getFontTypeface();

        linearLayout = view.findViewById(R.id.ln1);

        pauseButton = view.findViewById(R.id.progress_btn_pause);
        pauseButton.setTypeface(typeface);
        // Pause starts disabled; the start and pause handlers swap the two so that only one is
        // enabled at a time.
        pauseButton.setEnabled(false);


        startButton = view.findViewById(R.id.progress_btn_start);
        startButton.setTypeface(typeface);
        startButton.setEnabled(true);


        queueButton = view.findViewById(R.id.progress_btn_queue);
        queueButton.setTypeface(typeface);

        progressBar = view.findViewById(R.id.progress);

        downloadProgressText = view.findViewById(R.id.progressTextView_down);
        speedText = view.findViewById(R.id.progressTextView_speed);

        titleText = view.findViewById(R.id.title);


        openText = view.findViewById(R.id.progress_open);
        openText.setTypeface(typeface);

        if (Build.VERSION.SDK_INT > 17) {
            IconDrawable icon = IconDrawable.with(getContext());
            icon.color("#000000");
            icon.icon(R.drawable.ic_play_circle);
            icon.tint();
            openText.setCompoundDrawablesWithIntrinsicBounds(icon.build(), null, null, null);
        }


        this.container = view.findViewById(R.id.progress_rlprogress);

        try {

            // The key is read as spelled, "lable".
            label = jsonData.getString("lable");
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // look up a stored entry for this url
        DownloadDao db = new DownloadDao(activity);
        db.open();
        // Single quotes are doubled so the URL can sit inside the SQL literal.
        List<DownloadItem> downloads = db.queryDownloads("url = '" + url.replace("'", "''") + "'");
        // Only the first matching row is used; Queue is hidden because a row already exists.
        if (downloads.size() > 0) {
            filePath = downloads.get(0).localPath;

            queueButton.setVisibility(View.GONE);

            currentEntry = downloads.get(0);

            // A row saved by Queue has zero progress, so the bar starts empty for it.
            progressBar.setMax(currentEntry.total);
            progressBar.setProgress(currentEntry.downloaded);

            // Both sizes come from DownloadItem.formatSize and fill the two %s slots after the
            // fixed "MB/" prefixes.
            downloadProgressText.setText(
                    String.format("MB/%s  MB/%s",
                            DownloadItem.formatSize(currentEntry.downloaded),
                            DownloadItem.formatSize(currentEntry.total)));

            // 1 => completed
            if (currentEntry.downloadStatus == 1) {
                linearLayout.setVisibility(View.GONE);
                openText.setVisibility(View.VISIBLE);
                // Media files keep the play icon and default text; other files show the path
                // instead.
                if (!DownloadItem.isMediaFile(url)) {
                    openText.setText(String.format("%s\n%s", "مسیر فایل", filePath));
                    openText.setCompoundDrawables(null, null, null, null);
                }
            }

        } else {
            // No row is written yet; one is saved only by Queue or by startDownload.
            filePath = DownloadItem.buildDownloadPath(activity, url);
        }
        db.close();

        queueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // queue download

                DownloadDao dbLocal = new DownloadDao(activity);
                dbLocal.open();

                // Saves a new row with a freshly built path, the label, the current time, the post
                // title and three zero counters; no download is started.
                dbLocal.saveDownload(new DownloadItem(
                        url,
                        DownloadItem.buildDownloadPath(activity, url),
                        label,
                        System.currentTimeMillis(),
                        post.getTitle(),

                        0,
                        0,
                        0
                ));

                dbLocal.close();

                getDialog().dismiss();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the enabled states and hides Queue, since starting creates the row itself.
                pauseButton.setEnabled(true);
                startButton.setEnabled(false);

                queueButton.setVisibility(View.GONE);

                startDownload();
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseButton.setEnabled(false);
                startButton.setEnabled(true);
                // Pausing fires the task's paused callback, which saves the last byte counts
                // through onPaused.
                FileDownloader.getImpl().pause(taskId);
            }
        });

        openText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads the row when clicked, so the stored localPath is used rather than the
                // filePath field.
                DownloadDao db = new DownloadDao(activity);
                db.open();
                List<DownloadItem> file = db.queryDownloads("url = '" + url.replace("'", "''") + "'");
                db.close();

                String lable = "";
                try {

                    lable = jsonData.getString("lable");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Media opens the remote url in Act_Video with the label; other files need a
                // stored row, and without one nothing opens but the dialog still closes.
                if (DownloadItem.isMediaFile(url)) {
                    Intent intent = new Intent(activity, Act_Video.class);
                    intent.putExtra("ext_url", url);
                    intent.putExtra("ext_lable", lable);
                    startActivity(intent);
                } else {
                    if (file.size() > 0) {
                        // The file goes to the other app as a content Uri of the app's FileProvider.
                        Uri uriFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", new File(file.get(0).localPath));
                        // The MIME type is derived from the stored path so that the chooser can
                        // offer suitable apps.
                        String mimePath = DownloadItem.getMimeType(file.get(0).localPath);

                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        // The read-grant flag lets the chosen app read the content Uri.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uriFile, mimePath);
                        startActivityForResult(Intent.createChooser(intent, "Open File With"), 500);
                    }
                }

                // Dismissed in every branch, after any activity has been started.
                getDialog().dismiss();
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        // Pauses this dialog's task whenever the fragment is destroyed.
        FileDownloader.getImpl().pause(taskId);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 124:
                // Each permission starts as granted and is overwritten by the actual results; for
                // example, if only WRITE was requested and denied, READ stays granted and no
                // dialog is shown.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Walks permissions and grantResults in step by index.
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                // The rights dialog appears only when both permissions are denied; missing entries
                // count as PERMISSION_GRANTED.
                if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (Build.VERSION.SDK_INT >= 23) {
                        showStoragePermissionDialog();
                    }
                }
                break;

            default:
                // Request codes other than 124 go to the default handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Binds a handler to the current views, makes sure a row exists for the URL, then creates and
     * starts a FileDownloader task that writes to filePath.
     */
    private void startDownload() {

        DownloadProgressHandler handler = new DownloadProgressHandler(new WeakReference<>(this), progressBar, downloadProgressText, speedText, openText);

        DownloadDao dbLocal = new DownloadDao(activity);
        dbLocal.open();

        List<DownloadItem> downloads = dbLocal.queryDownloads("url = '" + url.replace("'", "''") + "'");
        // When a row already exists, currentEntry remains the one loaded in onCreateView.
        if (downloads.size() == 0) {
            currentEntry = new DownloadItem(
                    url,
                    filePath,
                    label,
                    System.currentTimeMillis(),
                    post.getTitle(),

                    0,
                    0,
                    0
            );

            dbLocal.saveDownload(currentEntry);
        }

        dbLocal.close();

        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // false means filePath is the full file path, not a directory.
        task.setPath(filePath, false);
        // Limits the task to at most 300 progress callbacks over the whole download.
        task.setCallbackProgressTimes(300);
        // Download speed is recalculated no more often than every 400 ms.
        task.setMinIntervalUpdateSpeed(400);
        // The handler rides along as the task's tag, and each callback casts it back to reach the
        // views.
        task.setTag(handler);
        task.setListener(new FileDownloadSampleListener() {
            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                super.error(task, e);

                DownloadProgressHandler handler = (DownloadProgressHandler) task.getTag();
                handler.onError(e, task.getSpeed());
            }

            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.pending(task, soFarBytes, totalBytes);

                DownloadProgressHandler handler = (DownloadProgressHandler) task.getTag();
                handler.onStarted(task);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.progress(task, soFarBytes, totalBytes);

                DownloadProgressHandler handler = (DownloadProgressHandler) task.getTag();
                handler.onProgress(soFarBytes, totalBytes, task.getSpeed());
            }

            @Override
            protected void blockComplete(BaseDownloadTask task) {
                super.blockComplete(task);

                DownloadProgressHandler handler = (DownloadProgressHandler) task.getTag();
                // blockComplete maps to onConnected, which only clears the indeterminate state.
                handler.onConnected();
            }

            @Override
            protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                super.connected(task, etag, isContinue, soFarBytes, totalBytes);

                DownloadProgressHandler handler = (DownloadProgressHandler) task.getTag();
                handler.showFileName(etag, task.getFilename());
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                super.completed(task);

                // Status 1 marks the entry completed before the handler persists it.
                currentEntry.downloadStatus = 1;

                DownloadProgressHandler handler = (DownloadProgressHandler) task.getTag();
                handler.onCompleted(task, currentEntry);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                super.paused(task, soFarBytes, totalBytes);

                DownloadProgressHandler handler = (DownloadProgressHandler) task.getTag();
                handler.onPaused(task.getSpeed());
            }
        });
        // The returned id is what pause later uses.
        taskId = task.start();
    }

    /**
     * Returns true below API 23 or when the permission is already granted, adding nothing;
     * otherwise it adds the id to permissions and returns whether a rationale should be shown.
     */
    private boolean checkPermission(List<String> permissions, String permissionId) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (activity.checkSelfPermission(permissionId) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permissionId);
                return shouldShowRequestPermissionRationale(permissionId);
            }
        }
        return true;
    }

    /**
     * An inner class, so it reads the outer fields currentEntry, activity, url and filePath
     * directly; it keeps the last byte counts it reported so that pause and completion can persist
     * them.
     */
    public class DownloadProgressHandler {

        private WeakReference<DownloadDialogFragment> dialogRef;

        private ProgressBar progressBar;
        private TextView sizeText;
        private TextView speedTextView;
        private TextView nameText;
        private TextView statusText;

        /**
         * Last values passed to onProgress; both stay 0 if no progress callback has run.
         */
        private int totalBytes = 0;
        private int downloadedBytes = 0;

        public DownloadProgressHandler(
                WeakReference<DownloadDialogFragment> dialogRef,
                ProgressBar progressBar,
                TextView sizeText,
                TextView speedTextView,
                TextView statusText
        ) {
            this.dialogRef = dialogRef;
            this.progressBar = progressBar;
            this.sizeText = sizeText;
            this.speedTextView = speedTextView;
            this.statusText = statusText;
        }

        private void showSpeed(int speed) {
            // Shows the speed as a whole number followed by KB/s; for example, 512 becomes
            // "512KB/s".
            speedTextView.setText(String.format("%dKB/s", speed));
        }

        public void onProgress(int soFarBytes, int total, int speed) {
            // A total of -1 means the length is unknown, so the bar becomes indeterminate and
            // keeps its previous max and progress.
            if (total == -1)
                progressBar.setIndeterminate(true);
            else {
                progressBar.setMax(total);
                progressBar.setProgress(soFarBytes);
            }

            totalBytes = total;
            downloadedBytes = soFarBytes;

            showSpeed(speed);

            if (sizeText != null) {
                sizeText.setText(String.format(
                        "MB/%s  MB/%s",
                        DownloadItem.formatSize(soFarBytes),
                        DownloadItem.formatSize(total)));
            }
        }

        public void onStarted(BaseDownloadTask task) {
            if (nameText != null) {
                nameText.setText(task.getFilename());
            }
        }

        public void onPaused(int speed) {
            // Copies the last counts into currentEntry and writes them, so a later session resumes
            // its display from them.
            currentEntry.total = totalBytes;
            currentEntry.downloaded = downloadedBytes;
            DownloadDao db = new DownloadDao(activity);
            db.open();
            db.updateProgress(currentEntry);
            db.close();

            showSpeed(speed);
            progressBar.setIndeterminate(false);
        }

        public void showFileName(String etag, String fileName) {
            if (nameText != null) {
                nameText.setText(fileName);
            }
        }

        public void onConnected() {
            progressBar.setIndeterminate(false);
        }

        public void onError(Throwable throwable, int speed) {
            showSpeed(speed);
            progressBar.setIndeterminate(false);

            throwable.printStackTrace();
        }

        /**
         * The display uses the task's own small-file counters, while the stored values come from
         * the last progress callback.
         */
        public void onCompleted(BaseDownloadTask task, DownloadItem item) {
            if (sizeText != null) {
                sizeText.setText(String.format("MB/%s  MB/%s",
                        DownloadItem.formatSize(task.getSmallFileSoFarBytes()),
                        DownloadItem.formatSize(task.getSmallFileTotalBytes())));
            }

            showSpeed(task.getSpeed());
            progressBar.setIndeterminate(false);

            progressBar.setMax(task.getSmallFileTotalBytes());
            progressBar.setProgress(task.getSmallFileSoFarBytes());

            statusText.setVisibility(View.VISIBLE);
            if (!DownloadItem.isMediaFile(url)) {
                statusText.setText(String.format("%s\n%s", "مسیر فایل", filePath));
                statusText.setCompoundDrawables(null, null, null, null);
            }


            // Hides the buttons through the fragment's weak reference.
            dialogRef.get().linearLayout.setVisibility(View.GONE);

            // Stores the last total as both downloaded and total; for example, with totalBytes
            // 2048 both become 2048.
            item.downloaded = item.total = totalBytes;
            DownloadDao db = new DownloadDao(activity);
            db.open();
            db.updateProgress(item);
            db.close();
        }
    }

}
