/*
 * Binds Post2 items to rows with a thumbnail, title, date, excerpt and a comma-joined category
 * line, plus a native ad slot after every Nth row. The constructor stores AppConfig and the text
 * font in static fields. PostFourViewHolder reads those fields while styling each new row, so an
 * adapter is needed before any holder is created. Category names come from DatabaseHelper, which
 * is opened and closed on every bind. A broadcast receiver, registered only while the adapter is
 * attached to a RecyclerView, writes visit counts into the matching posts' meta and refreshes the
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
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.PostHtmlUtils;
import com.mivanix.wp.ads.TapsellConfig;
import com.mivanix.wp.ads.view.NativeBannerView;
import com.mivanix.wp.data.DatabaseHelper;
import com.mivanix.wp.model.Post2;

import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostFourAdapter extends RecyclerView.Adapter<PostFourAdapter.PostFourViewHolder> {


    View.OnClickListener clickListener;
    Context context;
    private List<Post2> items;
    static Typeface typeface;
    /**
     * Shared by all instances through static fields and replaced by each constructor call; the
     * static holder reads these when rows are inflated.
     */
    static AppConfig appConfig;


    public PostFourAdapter(Context context, List<Post2> items, View.OnClickListener clickListener) {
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
            // Both values default to 0 when the extra is absent.
            int PostID = intent.getExtras().getInt("post_id");
            int count = intent.getExtras().getInt("count_view");
            for (Post2 p : items) {
                if (p.id == PostID) {
                    try {
                        // post_visit is replaced with the count as a string; the loop breaks only
                        // after a successful write, and a JSONException is logged while the search
                        // continues.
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
            // Every row is rebound, whether or not a post matched.
            PostFourAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(final PostFourViewHolder holder, final int position) {


        // The date view is always filled in; the holder has already set its visibility from
        // isShowPostDate.
        String date = appConfig.convertDate(items.get(position).getDate());
        holder.date.setText(date);
        String disc = PostHtmlUtils.getExcerpt(items.get(position));
        // Only an exactly empty excerpt hides the content (GONE, taking no space); unlike the
        // thumbnail check, there is no trim here.
        if (disc.equals("")) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(disc);
        }


        String thumb_url = PostHtmlUtils.getThumbnailUrl(items.get(position));
        // Blank or whitespace-only thumbnail URLs switch to the default image.
        if (thumb_url.trim().equals("")) {
            thumb_url = appConfig.getDefaultImageUrl();
        }
        // Restored to VISIBLE because a recycled holder may have been hidden by an earlier
        // failure.
        holder.image.setVisibility(View.VISIBLE);
        try {
            // Only exceptions raised while the request is set up land in the catch; Picasso
            // reports later download failures asynchronously.
            Picasso.with(context).load(Post2.normalizeUrl(thumb_url)).into(holder.image);
        } catch (Exception e) {

            holder.image.setVisibility(View.GONE);

        }

        holder.title.setText(items.get(position).getTitle());
        // The post's id is passed as the categoryId argument; besides returning the text,
        // joinCategories sets holder.category's visibility.
        String cat_list = joinCategories(items.get(position).getId(), context, holder.category);
        holder.category.setText(cat_list);
        // The post travels in the tag so the shared click listener can get it from the clicked
        // view.
        holder.container.setTag(items.get(position));
        holder.container.setOnClickListener(clickListener);
        insertAd(position, holder.adContainer);
    }

    @Override
    public PostFourViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_four, parent, false);
        return new PostFourViewHolder(v);
    }

    private void insertAd(int position, ViewGroup adContainer) {
        TapsellConfig config = new TapsellConfig(context);
        if (config.isEnabled(3)) {

            // With an ad count of 3, positions 2, 5 and 8 (rows 3, 6 and 9) get a newly loaded
            // banner, and other rows clear and hide the slot.
            if ((position + 1) % config.getAdCount(3) == 0) {
                NativeBannerView native_ad = new NativeBannerView(context, 3);
                native_ad.loadAd();
                adContainer.removeAllViews();
                adContainer.addView(native_ad);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registered here and unregistered on detach, so only an attached adapter receives
        // visit-count updates.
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

    /**
     * Returns the category names joined with commas and no spaces, for example "News,Sport". The
     * text view is made INVISIBLE when there are no names and VISIBLE otherwise.
     */
    private String joinCategories(int categoryId, Context context, TextView text_catlist) {
        String Categorylist = "";
        List<String> stringList;
        // A new helper is opened for each call, which means once per bound row, and closed once
        // the name list has been fetched.
        DatabaseHelper db1 = new DatabaseHelper(context);
        db1.open();
        List<String> ND = db1.getCategoryNames(categoryId);
        stringList = ND;
        db1.close();
        int lenth = stringList.size();
        // No names returns the empty string and hides the view with INVISIBLE, so the row keeps
        // its layout space.
        if (lenth == 0) {
            text_catlist.setVisibility(View.INVISIBLE);
            return Categorylist;
        }
        text_catlist.setVisibility(View.VISIBLE);


        // Only indexes below size - 1 get a trailing comma: with three names, commas follow
        // indexes 0 and 1 but not 2, giving "A,B,C".
        for (int i = 0; i < stringList.size(); i++) {
            Categorylist += stringList.get(i);
            if (i < stringList.size() - 1) {
                Categorylist += ",";
            }

        }
        return Categorylist;

    }

    /**
     * Finds each row view once and styles all text with the list text color and shared font from
     * the static AppConfig.
     */
    public static class PostFourViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        TextView category;
        TextView content;
        AppCompatImageView image;
        LinearLayout container;
        LinearLayout adContainer;

        PostFourViewHolder(View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.list_post_four_date);
            title = (TextView) v.findViewById(R.id.list_post_four_title);
            category = (TextView) v.findViewById(R.id.list_post_four_cat);
            image = (AppCompatImageView) v.findViewById(R.id.list_post_four_img);
            content = (TextView) v.findViewById(R.id.list_post_four_content);
            container = (LinearLayout) v.findViewById(R.id.list_post_four_background);
            // Color.parseColor throws IllegalArgumentException when a configured color string
            // cannot be parsed.
            container.setBackgroundColor(Color.parseColor(appConfig.getListsBgColor()));
            title.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            content.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            category.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            date.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            title.setTypeface(typeface);
            date.setTypeface(typeface);
            category.setTypeface(typeface);
            content.setTypeface(typeface);
            // INVISIBLE keeps the date's space even when dates are switched off.
            if (appConfig.isShowPostDate()) {
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.INVISIBLE);
            }

            adContainer = (LinearLayout) v.findViewById(R.id.ln_ads);


        }
    }
}
