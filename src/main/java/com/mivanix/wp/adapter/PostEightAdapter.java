/*
 * Binds a list of Post2 items to rows that show only a thumbnail and a title, with a native ad
 * slot under some rows. The constructor puts the AppConfig and text font into static fields.
 * PostEightViewHolder reads those fields when each row is inflated, so an adapter must be
 * constructed before any holder. While the adapter is attached to a RecyclerView, a broadcast
 * receiver listens on PostOneAdapter2's action, writes new visit counts into the posts' meta JSON
 * and then redraws every row.
 */
package com.mivanix.wp.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.PostHtmlUtils;
import com.mivanix.wp.ads.TapsellConfig;
import com.mivanix.wp.ads.view.NativeBannerView;
import com.mivanix.wp.model.Post2;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostEightAdapter extends RecyclerView.Adapter<PostEightAdapter.PostEightViewHolder> {


    View.OnClickListener clickListener;
    Context context;
    private List<Post2> items;
    /**
     * Static, so all instances of this adapter share it and each new adapter overwrites it; the
     * static view holder reaches it only through this field.
     */
    static Typeface typeface;
    static AppConfig appConfig;


    public PostEightAdapter(Context context, List<Post2> items, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.items = items;
        this.context = context;
        appConfig = new AppConfig(context);
        typeface = appConfig.getFontTypeface();

        Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    // Stores the updated visit count in the matching post's meta and refreshes the list
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Bundle.getInt returns 0 for a missing key, so an intent without these extras can
            // only match a post whose id is 0.
            int PostID = intent.getExtras().getInt("post_id");
            int count = intent.getExtras().getInt("count_view");
            for (Post2 p : items) {
                if (p.id == PostID) {
                    try {
                        // The count is stored as a string under post_visit. The break stops after
                        // the first successful update; a post whose meta fails to parse is logged
                        // and the search goes on.
                        JSONObject meta = new JSONObject(p.meta);
                        meta.remove("post_visit");
                        meta.put("post_visit", String.valueOf(count));
                        p.meta = meta.toString();
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Runs whether or not any post matched, rebinding every visible row.
            PostEightAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(final PostEightViewHolder holder, final int position) {


        String thumb_url = PostHtmlUtils.getThumbnailUrl(items.get(position));
        // A blank or whitespace-only URL such as "  " falls back to the configured default image.
        if (thumb_url.trim().equals("")) {
            thumb_url = appConfig.getDefaultImageUrl();
        }
        // Reset to VISIBLE because a recycled holder may still be GONE from an earlier failed
        // bind.
        holder.image.setVisibility(View.VISIBLE);
        try {
            // Only exceptions thrown while starting the request hide the image; Picasso loads
            // asynchronously, so later load failures do not reach this catch.
            Picasso.with(context).load(Post2.normalizeUrl(thumb_url)).into(holder.image);
        } catch (Exception e) {

            holder.image.setVisibility(View.GONE);

        }

        holder.title.setText(items.get(position).getTitle());

        // The post is stored as the tag so the shared click listener can read it back from the
        // clicked view.
        holder.container.setTag(items.get(position));
        holder.container.setOnClickListener(clickListener);
        insertAd(position, holder.adContainer);
    }

    @Override
    public PostEightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_eight, parent, false);
        return new PostEightViewHolder(v);
    }

    private void insertAd(int position, ViewGroup adContainer) {
        // Ad settings for placement 3 are read again on every bind.
        TapsellConfig config = new TapsellConfig(context);
        if (config.isEnabled(3)) {

            // An ad fills every Nth row: with an ad count of 5, positions 4, 9 and 14 (the 5th,
            // 10th and 15th rows) get a newly loaded banner.
            if ((position + 1) % config.getAdCount(3) == 0) {
                NativeBannerView native_ad = new NativeBannerView(context, 3);
                native_ad.loadAd();
                // Clearing first keeps a recycled container from holding an older banner beside
                // the new one.
                adContainer.removeAllViews();
                adContainer.addView(native_ad);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                // Non-ad rows clear and hide the slot, so a recycled holder does not carry an ad
                // over from another position.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered on attach and removed on detach, so visit-count updates reach this adapter
        // only while it is attached to a RecyclerView.
        context.registerReceiver(receiver, new IntentFilter(PostOneAdapter2.intentFilter));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context.unregisterReceiver(receiver);
    }

    @Override
    public int getItemCount() {
        return (items.size());
    }


    public static class PostEightViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        AppCompatImageView image;

        LinearLayout container;
        LinearLayout adContainer;

        PostEightViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.list_post_eight_title);

            image = (AppCompatImageView) v.findViewById(R.id.list_post_eight_img);
            container = (LinearLayout) v.findViewById(R.id.list_post_eight);
            // Colors come from AppConfig as strings; Color.parseColor throws
            // IllegalArgumentException for one it cannot parse.
            title.setTextColor(Color.parseColor(appConfig.getListHeaderTextColor()));

            title.setBackgroundColor(Color.parseColor(appConfig.getListHeaderBgColor()));
            title.setTypeface(typeface);
            adContainer = (LinearLayout) v.findViewById(R.id.ln_ads);
        }
    }

}
