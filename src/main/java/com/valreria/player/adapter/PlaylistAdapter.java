package com.valreria.player.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.valreria.download.db.DownloadItem;

import java.util.List;

/**
 * One row per logged play (table "play"): what was played and the post it came from. Taps are
 * handled by the list's own touch listener, which reads the same list by position.
 */
public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlayHolder> {

    AppConfig helper;
    /**
     * Static because the static holder reads it. Each new adapter overwrites it for every holder
     * made afterwards.
     */
    static Typeface typeface;
    private List<DownloadItem> items;
    Context context;

    int layoutId;

    public PlaylistAdapter(Context _context, int layoutId, List<DownloadItem> items) {
        // The list is kept, not copied. Changes to the caller's list show after a notify call, and
        // the touch listener reads the same list by position.
        this.items = items;
        context = _context;
        helper = new AppConfig(context);
        typeface = helper.getFontTypeface();

        this.layoutId = layoutId;
    }

    @Override
    public void onBindViewHolder(PlayHolder holder, final int position) {
        holder.titleView.setText(items.get(position).label);
        holder.postView.setText(items.get(position).postName);
    }

    @Override
    public PlayHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: RecyclerView attaches the row itself, while parent still supplies
        // the layout params.
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new PlayHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PlayHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView postView;

        PlayHolder(View itemView) {
            super(itemView);
            // The layout must hold both ids, or setTypeface throws NullPointerException here.
            titleView = (TextView) itemView.findViewById(R.id.cell_adp_lstply_title);
            titleView.setTypeface(typeface);

            postView = (TextView) itemView.findViewById(R.id.cell_adp_lstply_post);
            postView.setTypeface(typeface);
        }
    }
}
