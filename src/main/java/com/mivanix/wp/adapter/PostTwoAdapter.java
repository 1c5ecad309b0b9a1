/*
 * Binds Post2 items into list_post_two rows. Each row shows a date, a thumbnail, the title, an
 * optional like/view footer, and on some rows an ad banner. Clicks reach the caller's listener,
 * with the post stored as the content layout's tag. The constructor sets static settings and
 * typeface fields that PostTwoHolder needs when it styles rows. A broadcast receiver, active
 * between attach and detach, updates one post's visit count and redraws.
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
import com.mivanix.wp.ads.TapsellConfig;
import com.mivanix.wp.ads.view.NativeBannerView;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.PostHtmlUtils;
import com.mivanix.wp.model.Post2;

import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostTwoAdapter extends RecyclerView.Adapter<PostTwoAdapter.PostTwoHolder> {
    /**
     * These static fields are shared by all instances, so the last adapter constructed decides the
     * typeface and settings every holder uses.
     */
    static Typeface typeface;
    Context context;
    static AppConfig settings;


    /**
     * Shared by all rows. It learns which post was clicked from the view's tag.
     */
    View.OnClickListener listener;
    private List<Post2> posts;

    /**
     * The posts list is used as given, not copied, so later changes the caller makes to it are
     * reflected once the adapter is notified.
     */
    public PostTwoAdapter(Context context, List<Post2> posts, View.OnClickListener listener) {
        this.listener = listener;
        this.posts = posts;
        this.context = context;
        settings = new AppConfig(context);
        typeface = settings.getFontTypeface();
        Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    @Override
    public PostTwoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_post_two, parent, false);

        return new PostTwoHolder(itemView);

    }

    @Override
    public void onBindViewHolder(PostTwoHolder holder, final int position) {
        // The date text is the label plus " : " plus the converted date. It is set even when the
        // holder hid the date view.
        holder.dateView.setText(context.getResources().getString(R.string.date) + " : " + settings.convertDate(posts.get(position).getDate()));
        // An empty or whitespace-only thumbnail is replaced with the configured default image URL.
        String image = PostHtmlUtils.getThumbnailUrl(posts.get(position));
        if (image.trim().equals("")) {
            image = settings.getDefaultImageUrl();

        }
        // Visibility must be restored here because this holder may have been hidden by an earlier
        // failed load.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context)
                    .load(Post2.normalizeUrl(image))
                    .into(holder.imageView);


        } catch (Exception ex) {
            // Picasso reports download errors asynchronously, so this catch sees only
            // request-setup exceptions. The image is then removed from the layout.
            holder.imageView.setVisibility(View.GONE);

        }
        holder.titleView.setText(posts.get(position).getTitle());
        /*
        footer init
         */
        Post2 post = new Post2();
        // When neither the visit-text setting nor the like setting has text, the footer takes no
        // space at all.
        if (settings.getPostMetaVisitText().equals("") && settings.getMetaLike().equals("")) {
            holder.footerLayout.setVisibility(View.GONE);
        } else {
            holder.footerLayout.setVisibility(View.VISIBLE);
        }
        if (!settings.getMetaLike().equals("")) {
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeCountView.setVisibility(View.VISIBLE);
            // The like count comes from the post_like meta value, converted with String.valueOf.
            holder.likeCountView.setText(String.valueOf(posts.get(position).getMeta("post_like")));
        } else {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likeCountView.setVisibility(View.GONE);
        }
        if (!settings.getPostMetaVisitText().equals("")) {
            holder.viewCountView.setVisibility(View.VISIBLE);
            holder.viewIcon.setVisibility(View.VISIBLE);
            post.showViewCount(context, posts.get(position), holder.viewCountView);
        } else {
            holder.viewCountView.setVisibility(View.GONE);
            holder.viewIcon.setVisibility(View.GONE);
        }
        // The tag lets the shared click listener find this row's post.
        holder.contentLayout.setTag(posts.get(position));
        holder.contentLayout.setOnClickListener(listener);
        showAdSlot(position, holder.adLayout);
    }

    /**
     * For ad slot 3, a banner appears in every row whose 1-based position divides evenly by
     * getAdCount(3). For example, with a count of 3 the banners go in the rows at positions 2, 5
     * and 8. Non-matching rows are cleared and hidden. The ad count must be nonzero, because it is
     * used as the divisor.
     */
    private void showAdSlot(int position, ViewGroup viewGroup) {
        TapsellConfig config = new TapsellConfig(context);
        if (config.isEnabled(3)) {
            if ((position + 1) % config.getAdCount(3) == 0) {
                NativeBannerView mNativeBannerView = new NativeBannerView(context, 3);
                mNativeBannerView.loadAd();
                // Clearing the container first guarantees a recycled row holds exactly one banner.
                viewGroup.removeAllViews();
                viewGroup.addView(mNativeBannerView);
                viewGroup.setVisibility(View.VISIBLE);
            } else {
                viewGroup.removeAllViews();
                viewGroup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    /**
     * The constructor resolves and styles the row's views once, from the static settings and
     * typeface.
     */
    public static class PostTwoHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        TextView dateView;
        TextView titleView;
        LinearLayout contentLayout;
        TextView viewCountView;
        TextView likeCountView;
        LinearLayout footerLayout;
        AppCompatImageView likeIcon;
        AppCompatImageView viewIcon;
        LinearLayout adLayout;

        PostTwoHolder(View itemView) {
            super(itemView);

            contentLayout = (LinearLayout) itemView.findViewById(R.id.background_list_post_two);
            dateView = (TextView) itemView.findViewById(R.id.list_post_two_date);
            titleView = (TextView) itemView.findViewById(R.id.list_post_two_title);

            imageView = (AppCompatImageView) itemView.findViewById(R.id.list_post_two_img);
            contentLayout.setBackgroundColor(Color.parseColor(settings.getListsBgColor()));
            titleView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            titleView.setTypeface(typeface);
            dateView.setTypeface(typeface);
            // INVISIBLE keeps the date's space in the row even when dates are turned off.
            if (settings.isShowPostDate()) {
                dateView.setVisibility(View.VISIBLE);
            } else {
                dateView.setVisibility(View.INVISIBLE);
            }
            viewCountView = (TextView) itemView.findViewById(R.id.view);
            viewCountView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            viewCountView.setTypeface(typeface);
            likeCountView = (TextView) itemView.findViewById(R.id.like);
            likeCountView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            likeCountView.setTypeface(typeface);
            likeIcon = (AppCompatImageView) itemView.findViewById(R.id.imgLike);
            likeIcon.setColorFilter(Color.parseColor(settings.getListsTextColor()));
            viewIcon = (AppCompatImageView) itemView.findViewById(R.id.imgView);
            viewIcon.setColorFilter(Color.parseColor(settings.getListsTextColor()));
            footerLayout = (LinearLayout) itemView.findViewById(R.id.ln_footer);
            adLayout = (LinearLayout) itemView.findViewById(R.id.ln_ads);
        }

    }

    /**
     * Updates the post_visit field of the first post with a matching id, then redraws the whole
     * list. Broadcasts without extras cannot be handled here, because getExtras() is dereferenced
     * directly.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int postId = intent.getExtras().getInt("post_id");
            int newVisit = intent.getExtras().getInt("count_view");
            Iterator iter = posts.iterator();
            while (iter.hasNext()) {
                Post2 p = ((Post2) iter.next());
                if (p.id == postId) {
                    try {
                        JSONObject jsonObject = new JSONObject(p.customFields);
                        jsonObject.remove("post_visit");
                        jsonObject.put("post_visit", String.valueOf(newVisit));
                        p.customFields = jsonObject.toString();
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            notifyDataSetChanged();
        }
    };

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Uses PostOneAdapter2's action string, so all post adapters react to the same broadcast.
        context.registerReceiver(receiver, new IntentFilter(PostOneAdapter2.intentFilter));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context.unregisterReceiver(receiver);
    }

}
