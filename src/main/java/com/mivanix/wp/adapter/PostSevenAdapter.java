/*
 * Binds Post2 items to rows of the list_post_seven layout, each showing only a title and a
 * thumbnail that opens the post through the shared click listener. Title and background colors and
 * the typeface come from static fields that each constructor replaces and each new holder reads.
 * When the ad placement is enabled, chosen rows also carry a native banner. While the adapter is
 * attached, a broadcast receiver updates the post_visit meta of a matching post and redraws the
 * list.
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
import android.widget.RelativeLayout;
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

public class PostSevenAdapter extends
        RecyclerView.Adapter<PostSevenAdapter.PostSevenViewHolder> {
    /**
     * Held by reference; the receiver edits the Post2 objects in it, and the item count follows
     * its current size.
     */
    List<Post2> posts;

    View.OnClickListener clickListener;
    Context context;

    /**
     * Static, so holders of every PostSevenAdapter read the AppConfig from the adapter constructed
     * most recently.
     */
    static AppConfig settings;

    static Typeface typeface;

    /**
     * Must run before any holder is created, because the holder constructor reads the static
     * settings and typeface assigned here.
     */
    public PostSevenAdapter(Context context, List<Post2> posts, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
        this.posts = posts;
        settings = new AppConfig(context);
        typeface = settings.getFontTypeface();
    }

    @Override
    public void onBindViewHolder(PostSevenViewHolder holder, final int position) {
        holder.title.setText(posts.get(position).getTitle());
        String imgUrl = PostHtmlUtils.getThumbnailUrl(posts.get(position));
        // A blank or whitespace-only thumbnail URL falls back to the configured default image.
        if (imgUrl.trim().equals("")) {
            imgUrl = settings.getDefaultImageUrl();
        }
        // Reset to VISIBLE because a recycled holder may still be GONE from an earlier failed
        // start.
        holder.image.setVisibility(View.VISIBLE);

        // Only exceptions thrown while the Picasso request is being set up reach this catch. Later
        // download failures do not hide the image.
        try {
            Picasso.with(context)
                    .load(Post2.normalizeUrl(imgUrl))
                    .into(holder.image);
        }catch (Exception e){
            holder.image.setVisibility(View.GONE);
        }
        // The tag carries the Post2 so the shared click listener knows which post was tapped.
        holder.background.setTag(posts.get(position));
        holder.background.setOnClickListener(clickListener);
        addAdIfNeeded(position, holder.adsContainer);

    }

    @Override
    public PostSevenViewHolder onCreateViewHolder(ViewGroup parent,
                                                  int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.list_post_seven, parent, false);
        return new PostSevenViewHolder(v);
    }

    /**
     * With placement 3 enabled and an ad count of 3, positions 2, 5 and 8 get a freshly loaded
     * banner, while the other rows' containers are emptied and set to GONE. A count of zero would
     * make the modulo throw. A disabled placement leaves the container untouched.
     */
    private void addAdIfNeeded(int position, ViewGroup adsContainer) {
        TapsellConfig tapsellConfig = new TapsellConfig(context);
        int adPlacment = 3;
        if (tapsellConfig.isEnabled(adPlacment)) {
            if ((position + 1) % tapsellConfig.getAdCount(adPlacment) == 0) {
                NativeBannerView nativeBannerView = new NativeBannerView(context, adPlacment);
                nativeBannerView.loadAd();
                adsContainer.removeAllViews();
                adsContainer.addView(nativeBannerView);
                adsContainer.setVisibility(View.VISIBLE);
            } else {
                adsContainer.removeAllViews();
                adsContainer.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registers the receiver on attach so visit-count broadcasts update this list while it is
        // shown.
        context.registerReceiver(postVisitReceiver, new IntentFilter(PostOneAdapter2.intentFilter));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Must pair with the registration made on attach, since unregistering a receiver that is
        // not registered throws IllegalArgumentException.
        context.unregisterReceiver(postVisitReceiver);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Styles the title with the list footer text color and the typeface, and the row background
     * with the footer background color, once per holder. Binding changes only the title text, the
     * image and the ad container.
     */
    public static class PostSevenViewHolder extends RecyclerView.ViewHolder {
        AppCompatImageView image;
        TextView title;
        RelativeLayout background;
        LinearLayout adsContainer;

        PostSevenViewHolder(View v) {

            super(v);
            // Get UI
            image = (AppCompatImageView) v
                    .findViewById(R.id.list_post_seven_img);
            title = (TextView) v
                    .findViewById(R.id.list_post_seven_title);
            background = (RelativeLayout) v.findViewById(R.id.list_seven_background);
            // Set UI
            title.setTypeface(typeface);
            title.setTextColor(Color.parseColor(settings.getListFooterTextColor()));

            background.setBackgroundColor(Color.parseColor(settings.getListFooterBgColor()));
            adsContainer = (LinearLayout) v.findViewById(R.id.ln_ads);
        }

    }

    /**
     * Takes post_id and count_view from the extras and writes the count, as a string, under
     * post_visit in the first post with that id.
     */
    BroadcastReceiver postVisitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int post_id = intent.getExtras().getInt("post_id");
            int count = intent.getExtras().getInt("count_view");
            for (Post2 mPost : posts) {
                if (mPost.id == post_id) {
                    try {
                        // If the meta does not parse as JSON, the error is logged and the search
                        // goes on to any later post with the same id.
                        JSONObject params = new JSONObject(mPost.meta);
                        params.remove("post_visit");
                        params.put("post_visit", String.valueOf(count));
                        mPost.meta = params.toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        continue;
                    }

                    break;

                }

            }
            // Redraws every row, whether or not a post was updated.
            notifyDataSetChanged();


        }
    };



}
