/*
 * Lists download entries in a RecyclerView, one row per DownloadItem, with controls to start,
 * pause, open and delete each download. Each bind creates a DownloadTag that holds the row's views
 * and its item. That tag is set on the Start and Pause buttons, and once Start is pressed it is
 * also set on the FileDownloader task. The task's listener callbacks route back to the tag, which
 * updates the views and persists progress through DownloadDao. An item's taskId links its row to a
 * running task, downloadStatus 1 marks a finished file, and the caller's items list is kept by
 * reference and edited in place on delete.
 */
package com.valreria.download.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.IconDrawable;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.valreria.download.db.DownloadDao;
import com.valreria.download.db.DownloadItem;
import com.valreria.player.Act_Video;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Binds rows from the shared items list and wires each row's buttons. Download callbacks reach
 * views only through the DownloadTag of the row that started them.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {


    /**
     * Used to inflate rows, build dialogs and toasts, open DownloadDao instances and start
     * activities, so it must stay valid while downloads report back.
     */
    Context context;
    private List<DownloadItem> items;
    AppConfig appConfig;
    /**
     * Static so the static DownloadViewHolder can read it. Every adapter constructor overwrites
     * it, so the most recently built adapter sets the font for all rows.
     */
    static Typeface typeface;
    /**
     * Row layout to inflate. It must contain every id DownloadViewHolder looks up, or the
     * setTypeface calls there fail on a null view.
     */
    int layoutId;

    public DownloadAdapter(Context context, int layoutId, List<DownloadItem> items) {
        this.items = items;
        this.context = context;
        appConfig = new AppConfig(context);
        // Set before any holder is created, because the holder constructor applies it to its text
        // views.
        typeface = appConfig.getFontTypeface();
        this.layoutId = layoutId;
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, viewGroup, false);
        return new DownloadViewHolder(view);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);
    }


    @Override
    public void onBindViewHolder(DownloadViewHolder downloadViewHolder, final int position) {
        // attach tag

        DownloadTag downloadTag = new DownloadTag(new WeakReference<>(downloadViewHolder),
                downloadViewHolder.progressBar,
                downloadViewHolder.downloadedText,
                downloadViewHolder.speedText,
                downloadViewHolder.openButton,
                downloadViewHolder.startButton,
                downloadViewHolder.pauseButton,
                items.get(position), position);


        // Both buttons share one tag, so Start and Pause act on the same item. showsItem compares
        // against the Start button's tag to tell whether the row was rebound.
        downloadViewHolder.startButton.setTag(downloadTag);
        downloadViewHolder.pauseButton.setTag(downloadTag);
        downloadViewHolder.pauseButton.setEnabled(false);

        // Delete and Open keep only the bind-time position and read the item from the list when
        // clicked.
        downloadViewHolder.deleteButton.setTag(position);
        downloadViewHolder.openButton.setTag(position);

        // Shows the task id and label, so a row with no running task reads "-1 : label".
        downloadViewHolder.titleText.setText(String.format("%s : %s", items.get(position).taskId, items.get(position).label));
        downloadViewHolder.downloadedText.setText(String.format("sofar: %s total: %s",
                DownloadItem.formatSize(items.get(position).downloaded), DownloadItem.formatSize(items.get(position).total)));
        // Restores saved progress, e.g. total 1000 and downloaded 500 draws the bar half full
        // until live progress arrives.
        downloadViewHolder.progressBar.setMax(items.get(position).total);
        downloadViewHolder.progressBar.setProgress(items.get(position).downloaded);

        // Status 1 is set when the task completes, so finished rows hide the download controls and
        // progress bar and show only the open button.
        if (items.get(position).downloadStatus == 1) {
            downloadViewHolder.contentLayout.setVisibility(View.GONE);
            downloadViewHolder.openButton.setVisibility(View.VISIBLE);

            // Non-media files get a label with the local path on a second line and no icon. Media
            // files get a short label with a play icon.
            if (!DownloadItem.isMediaFile(items.get(position).localPath)) {
                downloadViewHolder.openButton.setText(String.format("%s\n%s", "مسیر فایل", items.get(position).localPath));
                downloadViewHolder.openButton.setCompoundDrawables(null, null, null, null);
            } else {
                downloadViewHolder.openButton.setText(String.format("%s", "پخش"));

                // The tinted play icon is built only when the SDK level is above 17. Lower levels
                // keep whatever drawable the view already had.
                if (Build.VERSION.SDK_INT > 17) {
                    IconDrawable icon = IconDrawable.with(context);
                    icon.color("#000000");
                    icon.icon(R.drawable.ic_play_circle);
                    icon.tint();
                    downloadViewHolder.openButton.setCompoundDrawables(icon.build(), null, null, null);
                }
            }


            downloadViewHolder.progressBar.setVisibility(View.GONE);
        } else {
            downloadViewHolder.contentLayout.setVisibility(View.VISIBLE);
            downloadViewHolder.progressBar.setVisibility(View.VISIBLE);
            downloadViewHolder.openButton.setVisibility(View.GONE);
        }

        // A taskId of -1 means no task is running for this item (none started yet, or it paused
        // or failed), so there is nothing to pause and it can be started.
        if (items.get(position).taskId != -1) {
            downloadViewHolder.pauseButton.setEnabled(true);
        } else {
            downloadViewHolder.pauseButton.setEnabled(false);
        }
        downloadViewHolder.startButton.setEnabled(items.get(position).taskId == -1);

        downloadViewHolder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons flip before the task exists, so the row cannot be started twice while
                // the task is being created.
                DownloadTag tag = (DownloadTag) v.getTag();
                tag.pauseButton.setEnabled(true);
                tag.startButton.setEnabled(false);

                BaseDownloadTask task = FileDownloader.getImpl().create(tag.item.url);
                // The false flag tells FileDownloader the path is a file, not a directory, so the
                // download is written to exactly localPath.
                task.setPath(tag.item.localPath, false);
                // Caps progress callbacks at about 300 for the whole download, and limits speed
                // recalculation to one every 400 ms, which bounds how often the row is redrawn.
                task.setCallbackProgressTimes(300);
                task.setMinIntervalUpdateSpeed(400);
                // Each callback below fetches this tag back from the task instead of from the row,
                // so updates follow the item even if the row is recycled.
                task.setTag(tag);
                task.setListener(new FileDownloadSampleListener() {
                    @Override
                    protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.pending(task, soFarBytes, totalBytes);

                        DownloadTag tag = (DownloadTag) task.getTag();

                        tag.showFileName(task);

                    }

                    @Override
                    protected void blockComplete(BaseDownloadTask task) {
                        super.blockComplete(task);

                        DownloadTag tag = (DownloadTag) task.getTag();

                        tag.resetProgressBar();
                    }

                    @Override
                    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.progress(task, soFarBytes, totalBytes);

                        DownloadTag tag = (DownloadTag) task.getTag();

                        tag.updateProgress(soFarBytes, totalBytes, task.getSpeed());
                    }

                    @Override
                    protected void error(BaseDownloadTask task, Throwable ex) {
                        super.error(task, ex);

                        DownloadTag tag = (DownloadTag) task.getTag();

                        tag.onError(ex, task.getSpeed());
                    }

                    @Override
                    protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                        super.connected(task, etag, isContinue, soFarBytes, totalBytes);

                        DownloadTag tag = (DownloadTag) task.getTag();

                        tag.showFileInfo(etag, task.getFilename());
                    }

                    @Override
                    protected void completed(BaseDownloadTask task) {
                        super.completed(task);

                        // Marks the item finished before onCompleted persists it, so the next bind
                        // takes the completed branch.
                        tag.item.downloadStatus = 1;
                        DownloadTag taskTag = (DownloadTag) task.getTag();
                        taskTag.onCompleted(task, tag.item);
                    }

                    @Override
                    protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        super.paused(task, soFarBytes, totalBytes);

                        DownloadTag tag = (DownloadTag) task.getTag();

                        tag.saveProgress(task.getSpeed());
                    }
                });

                // start returns the id that pause needs. Storing it on the item disables Start and
                // enables Pause on the next bind.
                int id = task.start();

                tag.item.taskId = id;

                // Rebinds every row so the buttons and title pick up the new taskId.
                notifyDataSetChanged();
            }
        });

        downloadViewHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadTag tag = (DownloadTag) v.getTag();
                tag.pauseButton.setEnabled(false);
                tag.startButton.setEnabled(true);

                // Looks the item up by the position captured at bind time and pauses its stored
                // task id. The paused callback then clears taskId through saveProgress.
                FileDownloader.getImpl().pause(items.get(tag.position).taskId);
            }
        });
        downloadViewHolder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();

                // Media files open in the app's own video player with the item's url, label and
                // post name as extras.
                if (DownloadItem.isMediaFile(items.get(position).url)) {

                    Intent intent = new Intent(context, Act_Video.class);
                    intent.putExtra("ext_url", items.get(position).url);
                    intent.putExtra("ext_lable", items.get(position).label);
                    intent.putExtra("ext_namepost", items.get(position).postName);

                    context.startActivity(intent);

                } else {

                    // Non-media files go through a content URI from the FileProvider registered
                    // under package name plus ".fileprovider". The read grant below lets the
                    // chosen app open that URI.
                    Uri selectedUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(items.get(position).localPath));
                    String type = DownloadItem.getMimeType(items.get(position).url);

                    Intent fileOpenIntent = new Intent();
                    fileOpenIntent.setAction(android.content.Intent.ACTION_VIEW);
                    // setType alone would clear the data uri
                    fileOpenIntent.setDataAndType(selectedUri, type);
                    fileOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    context.startActivity(Intent.createChooser(fileOpenIntent, "Open file with"));

                }

            }
        });
        downloadViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final so the dialog's click listener can read it after this method returns.
                final int position = (Integer) v.getTag();


                AlertDialog.Builder dg = new AlertDialog.Builder(context);
                dg.setMessage(String.format("%s %s", items.get(position).label, "حذف گردد؟"));
                dg.setPositiveButton("حذف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        File file = new File(items.get(position).localPath);
                        // Also removes the partial download kept next to the target with a .temp
                        // suffix, so no leftover remains whether or not the file finished.
                        File incmplete = new File(items.get(position).localPath + ".temp");

                        if (file.exists()) {
                            file.delete();
                        }

                        if (incmplete.exists()) {
                            incmplete.delete();
                        }

                        // The database row is deleted before the list entry, and the toast reads
                        // the label while the item is still in the list. Removing it first would
                        // shift the position to another item.
                        DownloadDao downloadDao = new DownloadDao(context);
                        downloadDao.open();
                        downloadDao.deleteDownload(items.get(position));
                        downloadDao.close();

                        Toast.makeText(context, String.format("%s %s", items.get(position).label, "حذف شد."), Toast.LENGTH_SHORT).show();

                        // Removes the first list entry equal to this item, then rebinds all rows
                        // so their stored positions match the shortened list.
                        items.remove(items.get(position));
                        notifyDataSetChanged();
                    }
                });
                dg.setNegativeButton("انصراف", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });

                AlertDialog alert = dg.create();
                alert.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up each row view once and applies the shared typeface. The delete image and the
     * content layout get no font.
     */
    public static class DownloadViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        TextView titleText;
        Button startButton, pauseButton;
        AppCompatImageView deleteButton;
        TextView downloadedText, speedText, openButton;
        LinearLayout contentLayout;


        DownloadViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.cell_adp_progress);

            titleText = itemView.findViewById(R.id.cell_adp_title);
            titleText.setTypeface(typeface);
            downloadedText = itemView.findViewById(R.id.cell_adp_TextView_down);
            downloadedText.setTypeface(typeface);
            speedText = itemView.findViewById(R.id.cell_adp_TextView_speed);
            speedText.setTypeface(typeface);
            startButton = itemView.findViewById(R.id.cell_adp_btn_start);
            startButton.setTypeface(typeface);
            pauseButton = itemView.findViewById(R.id.cell_adp_btn_pause);
            pauseButton.setTypeface(typeface);
            deleteButton = itemView.findViewById(R.id.cell_adp_img_del);
            openButton = itemView.findViewById(R.id.cell_adp_open);
            openButton.setTypeface(typeface);
            contentLayout = itemView.findViewById(R.id.cell_adp_ln1);
        }


    }


    /**
     * One instance per bind. It is reached from the Start and Pause buttons and from the download
     * task, and it updates the row only while that row still shows the same item.
     */
    public class DownloadTag {

        private TextView nameText, sofarText;

        private TextView speedText, openText;

        private DownloadItem item;

        private Button startButton, pauseButton;

        private ProgressBar progressBar;
        /**
         * Weak, so a long-running task holding this tag does not keep the view holder from being
         * collected.
         */
        private WeakReference<DownloadViewHolder> holderRef;

        /**
         * Last byte counts seen by updateProgress. saveProgress and onCompleted persist them, and
         * both stay 0 if no progress callback has arrived.
         */
        private int totalBytes = 0, sofarBytes = 0;

        /**
         * Adapter position at bind time, used by the Pause listener to find the item's task id.
         */
        private int position = 0;

        public DownloadTag(WeakReference<DownloadViewHolder> holderRef,
                           ProgressBar progressBar,
                           TextView sofarText,
                           TextView speedText,
                           TextView openText,
                           Button startButton,
                           Button pauseButton,
                           DownloadItem downloadItem, int position) {

            this.holderRef = holderRef;

            this.progressBar = progressBar;
            this.sofarText = sofarText;
            this.speedText = speedText;
            this.openText = openText;
            item = downloadItem;
            this.startButton = startButton;
            this.pauseButton = pauseButton;
            this.position = position;
        }

        /**
         * Writes the value with a KB/s suffix, e.g. 120 becomes "120KB/s".
         */
        private void showSpeed(int speed) {
            speedText.setText(String.format("%dKB/s", speed));
        }

        /**
         * Counts are stored before the row check, so a paused or completed task can still persist
         * them after the row was rebound elsewhere.
         */
        public void updateProgress(int sofarBytes, int totalBytes, int speed) {

            this.totalBytes = totalBytes;
            this.sofarBytes = sofarBytes;
            if (!showsItem()) {
                return;
            }

            // A total of -1 switches the bar to indeterminate instead of setting a negative
            // maximum.
            if (totalBytes == -1) {
                progressBar.setIndeterminate(true);
            } else {
                progressBar.setMax(totalBytes);
                progressBar.setProgress(sofarBytes);
            }

            showSpeed(speed);
            if (sofarText != null) {
                sofarText.setText(String.format("sofar: %s total: %s",
                        DownloadItem.formatSize(sofarBytes), DownloadItem.formatSize(totalBytes)));
            }
        }


        public void showFileName(BaseDownloadTask task) {
            if (nameText != null) {
                nameText.setText(task.getFilename());
            }
        }

        /**
         * Copies the last counts into the item and clears taskId, so a later bind enables Start.
         * The row is refreshed only if it still shows this item.
         */
        public void saveProgress(int speed) {

            // e.g. after progress 500 of 1000 then pause, the item stores downloaded 500 and total
            // 1000, and the next bind restores the bar half full.
            item.total = totalBytes;
            item.downloaded = sofarBytes;
            item.taskId = -1;

            DownloadDao dao = new DownloadDao(context);
            dao.open();
            dao.updateProgress(item);
            dao.close();

            if (!showsItem()) {
                return;
            }
            showSpeed(speed);

            progressBar.setIndeterminate(false);

        }

        public void showFileInfo(String etag, String name) {

            if (nameText != null) {
                nameText.setText(name);
            }
        }

        /**
         * Called once the download's blocking work finishes, to leave any indeterminate state set
         * when the total was unknown.
         */
        public void resetProgressBar() {
            if (showsItem()) {
                progressBar.setIndeterminate(false);
            }
        }

        /**
         * Clearing taskId lets the item be restarted. Buttons flip back only if the row still
         * belongs to this item.
         */
        public void onError(Throwable ex, int speed) {
            item.taskId = -1;
            if (showsItem()) {
                showSpeed(speed);

                progressBar.setIndeterminate(false);
                startButton.setEnabled(true);
                pauseButton.setEnabled(false);
            }

            ex.printStackTrace();
        }

        /**
         * Sets downloaded equal to the last reported total so the saved row reads full, then
         * writes it through DownloadDao before touching any views.
         */
        public void onCompleted(BaseDownloadTask task, DownloadItem item) {
            item.total = totalBytes;
            item.downloaded = totalBytes;

            DownloadDao dao = new DownloadDao(context);
            dao.open();
            dao.updateProgress(item);
            dao.close();

            if (!showsItem()) {
                return;
            }
            // The bar and text use the task's own final byte counts rather than the stored fields.
            if (sofarText != null) {
                sofarText.setText(String.format("sofar: %s total: %s",
                        DownloadItem.formatSize(task.getSmallFileSoFarBytes()), DownloadItem.formatSize(task.getSmallFileTotalBytes())));
            }

            showSpeed(task.getSpeed());

            progressBar.setIndeterminate(false);
            progressBar.setMax(task.getSmallFileTotalBytes());
            progressBar.setProgress(task.getSmallFileSoFarBytes());

            openText.setVisibility(View.VISIBLE);

            if (!DownloadItem.isMediaFile(item.localPath)) {
                openText.setText(String.format("%s\n%s", "مسیر فایل", item.localPath));
                openText.setCompoundDrawables(null, null, null, null);
            } else {
                openText.setText(String.format("%s", "پخش"));
                Drawable img = context.getResources().getDrawable(R.drawable.ic_play_circle);
                openText.setCompoundDrawables(img, null, null, null);
            }

            // Hides the start and pause area through the holder, matching what onBindViewHolder
            // does for items with status 1.
            holderRef.get().contentLayout.setVisibility(View.GONE);

            progressBar.setVisibility(View.GONE);

        }

        /**
         * False once this row's views were bound to another item, so this item's task leaves
         * them alone.
         */
        private boolean showsItem() {
            return ((DownloadTag) startButton.getTag()).item == item;
        }
    }
}
