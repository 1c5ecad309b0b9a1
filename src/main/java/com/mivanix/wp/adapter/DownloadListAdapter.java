/*
 * Shows MetaItem labels in a RecyclerView, one list_cf row per item. Each ItemHolder styles its
 * row once, when it is created, with the app font, the action-bar text colour and a background
 * built from the action-bar background colour, so onBindViewHolder only sets the label.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.custome.DrawableFactory;
import com.valreria.download.MetaItem;

import java.util.List;

public class DownloadListAdapter extends RecyclerView.Adapter<DownloadListAdapter.ItemHolder> {

    Context context;
    List<MetaItem> items;
    /**
     * ItemHolder is an inner class that reads this field, so holders work only after the
     * constructor has set it.
     */
    com.mivanix.wp.api.AppConfig settings;

    public DownloadListAdapter(Context context, List<MetaItem> list) {
        this.context = context;
        this.items = list;
        settings = new AppConfig(context);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.titleView.setText(items.get(position).label);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_cf, parent, false);

        return new ItemHolder(v);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        LinearLayout container;

        public ItemHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.list_cf_txt_label);
            titleView.setTypeface(settings.getFontTypeface());
            // Color.parseColor throws IllegalArgumentException if the configured colour string
            // can't be parsed.
            titleView.setTextColor(Color.parseColor(settings.getActionBarTextColor()));

            container = (LinearLayout) itemView.findViewById(R.id.list_cf_ln_lable);
            // Both colour arguments get the same action-bar background colour.
            container.setBackgroundDrawable(DrawableFactory.createBackground(
                    15,
                    5,
                    Color.parseColor(settings.getActionBarBgColor()),
                    Color.parseColor(settings.getActionBarBgColor())
            ));
        }
    }

}
