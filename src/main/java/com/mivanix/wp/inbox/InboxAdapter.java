/*
 * Binds stored inbox messages to RecyclerView rows and handles taps on them. A tap on a row whose
 * menu is open only closes that menu. Otherwise the tap marks the message seen, writes it back to
 * storage and starts a screen chosen by the message type. A long press passes the row to
 * LongPressListener, which opens the share and delete menu. Its share and delete listeners call
 * back into shareText, deleteMessage and the shared messages list. Each message's opened flag
 * tracks whether its menu is showing.
 */
package com.mivanix.wp.inbox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.act.ActFilter;
import com.mivanix.wp.act.ActViewPost;
import com.mivanix.wp.act.Act_Webview;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.storage.StorageHelper;

import java.util.List;

public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.InboxViewHolder> implements View.OnLongClickListener {
    /**
     * Package-visible so DeleteClickListener can remove entries; getItemCount reads its size.
     */
    List<InboxMessage> messages;
    private Context context;
    private Typeface typeface;
    /**
     * Static and replaced each time an adapter is constructed; view holders read it when they are
     * created.
     */
    static AppConfig config;

    /**
     * The list is kept by reference, so removals made through messages change what this adapter
     * shows.
     */
    public InboxAdapter(List<InboxMessage> messages, Context context) {
        this.messages = messages;
        this.context = context;

        config = new AppConfig(context);
        typeface = config.getFontTypeface();
        Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    /**
     * Looks up the row views once and applies the list colors and typeface when the holder is
     * created; the holder keeps them when it is recycled for another message.
     */
    public class InboxViewHolder extends RecyclerView.ViewHolder {
        public final View rootView;
        public final TextView titleView;
        public final TextView dateView;
        public final LinearLayout rowLayout;
        public final LinearLayout menuLayout;
        public final ImageView shareButton;
        public final ImageView deleteButton;
        /**
         * Set on each bind to the entry of messages at that position.
         */
        public Object boundItem;

        public InboxViewHolder(View view) {
            super(view);
            rootView = view;
            titleView = view.findViewById(R.id.title);
            titleView.setTypeface(typeface);
            dateView = view.findViewById(R.id.date);
            dateView.setTypeface(typeface);
            rowLayout = view.findViewById(R.id.lin_raw);
            menuLayout = view.findViewById(R.id.show_menu);
            shareButton = view.findViewById(R.id.share);
            deleteButton = view.findViewById(R.id.delete);
            rowLayout.setBackgroundColor(Color.parseColor(config.getListsBgColor()));
            titleView.setTextColor(Color.parseColor(config.getListsTextColor()));
            dateView.setTextColor(Color.parseColor(config.getListsTextColor()));
        }
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_inbox, parent, false);
        return new InboxViewHolder(view);
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }

    /**
     * Each bind attaches new click and long-click listeners bound to this message, holder and
     * position. These replace the listeners of any earlier message that used the recycled row.
     */
    @Override
    public void onBindViewHolder(final InboxViewHolder holder, final int position) {
        final Object boundItem = messages.get(position);
        holder.boundItem = boundItem;

        if (boundItem instanceof InboxMessage) {
            final InboxMessage message = (InboxMessage) boundItem;
            holder.titleView.setText(message.getTitle());
            holder.dateView.setText(String.format("%s", message.getDateText()));
            // Seen rows are dimmed by lowering the background alpha to 190 of 255; unseen rows
            // get the full 255 back, as a recycled holder may have been dimmed.
            if (message.getSeen() == 1)
                holder.rowLayout.getBackground().setAlpha(190);
            else
                holder.rowLayout.getBackground().setAlpha(255);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // While the long-press menu is open, a tap only closes it and shows the date
                    // again.
                    if (message.isOpened()) {
                        holder.dateView.setVisibility(View.VISIBLE);
                        holder.menuLayout.setVisibility(View.GONE);
                        message.setOpened(false);
                    } else if (!message.isOpened()) {
                        // The first tap on an unseen message sets seen to 1, stores the change and
                        // dims the row before opening it.
                        if (message.getSeen() == 0) {
                            message.setSeen(1);
                            updateMessage(message);
                            holder.rowLayout.getBackground().setAlpha(190);
                        }
                        // A null type would throw NullPointerException in the string switch below.
                        String type = message.getType();
                        // Unknown types open nothing.
                        switch (type) {
                            case "HTML":
                                Intent messageIntent = new Intent(context, ActViewMsg.class);
                                messageIntent.putExtra("content", message.getContent());
                                messageIntent.putExtra("title", message.getTitle());
                                context.startActivity(messageIntent);
                                if (message.getSeen() == 0) {
                                    holder.rowLayout.getBackground().setAlpha(190);
                                    message.setSeen(1);
                                    updateMessage(message);
                                }
                                break;
                            // LINK messages carry their URL in the metadata, which is passed to
                            // Act_Webview under its EXTRA_URL key.
                            case "LINK":
                                Intent intent = new Intent(context, Act_Webview.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Act_Webview.EXTRA_URL, message.getMetaData());
                                context.startActivity(intent);
                                break;
                            // POST messages carry a numeric post id in the metadata. For example,
                            // "42" parses, but "" or text makes Integer.parseInt throw
                            // NumberFormatException.
                            case "POST":
                                Intent i = new Intent(context, ActViewPost.class);
                                i.putExtra("id", Integer.parseInt(message.getMetaData()));
                                i.putExtra("parentList", "notification");
                                context.startActivity(i);
                                break;
                            case "POST_CAT":
                                Intent filterIntent = new Intent(context, ActFilter.class);
                                // Empty metadata falls back to category "0"; metadata of "7" sends
                                // cat_id "7".
                                if (!message.getMetaData().equals(""))
                                    filterIntent.putExtra("cat_id", message.getMetaData());
                                else
                                    filterIntent.putExtra("cat_id", "0");
                                filterIntent.putExtra("title", message.getTitle());
                                context.startActivity(filterIntent);
                                break;
                        }
                    }
                }
            });
            // The bind-time position stored here is what DeleteClickListener later uses to remove
            // the entry.
            holder.itemView.setOnLongClickListener(new LongPressListener(this, message, holder, position));
        }
    }

    /**
     * Sends plain text through the system chooser, titled with the share string. The subject goes
     * in EXTRA_SUBJECT and the body in EXTRA_TEXT.
     */
    public void shareText(String subject, String text) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.share)));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Writes every stored column of the message back to the row with its id, through
     * PackageItemDao.updateMessage.
     */
    public void updateMessage(InboxMessage message) {
        StorageHelper storageHelper = new StorageHelper(context);
        storageHelper.open();
        storageHelper.getPackageItemDao().updateMessage(message);
    }

    /**
     * Deletes the stored message with this id.
     */
    public void deleteMessage(int id) {
        StorageHelper storageHelper = new StorageHelper(context);
        storageHelper.open();
        storageHelper.getPackageItemDao().deleteMessage(id);
        storageHelper.close();
    }
}
