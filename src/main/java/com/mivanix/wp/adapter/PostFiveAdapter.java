/*
 * Binds Post2 items to list rows with a thumbnail, title, date, comment count and optional like
 * and view counters, plus a native ad slot after every Nth row. The constructor fills static
 * fields with the AppConfig, the text font and an icon font from the assets. PostFiveViewHolder
 * reads those fields when a row is inflated, so an adapter has to exist before holders are made.
 * On each bind, AppConfig flags decide which counters and whether the footer are visible. While
 * the adapter is attached to a RecyclerView, a broadcast receiver writes new visit counts into the
 * matching posts' meta and redraws the list.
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

public class PostFiveAdapter extends RecyclerView.Adapter<PostFiveAdapter.PostFiveViewHolder> {


    View.OnClickListener clickListener;
    Context context;
    private List<Post2> items;
    /**
     * Static fields are shared by every instance and replaced by each new adapter; the static view
     * holder reads them when styling rows.
     */
    static Typeface typeface;
    /**
     * Loaded from the bundled font file and applied only to the comment icon, whose text is a
     * string resource drawn with this font.
     */
    static Typeface iconTypeface;
    static AppConfig appConfig;


    public PostFiveAdapter(Context context, List<Post2> items, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.items = items;
        this.context = context;
        appConfig = new AppConfig(context);
        typeface = appConfig.getFontTypeface();
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    // Stores the updated visit count in the matching post's meta and refreshes the list
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extras read as 0, because Bundle.getInt defaults to 0.
            int PostID = intent.getExtras().getInt("post_id");
            int count = intent.getExtras().getInt("count_view");
            for (Post2 p : items) {
                if (p.id == PostID) {
                    try {
                        // The meta JSON is rebuilt with post_visit set to the count as a string.
                        // The loop breaks only after a successful write; a parse failure is logged
                        // and later posts are still checked.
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
            // Redraws all rows even when no post id matched.
            PostFiveAdapter.this.notifyDataSetChanged();
        }
    };

    @Override
    public void onBindViewHolder(final PostFiveViewHolder holder, final int position) {

        // Compares with exactly "open"; INVISIBLE keeps the counter's space in the row.
        if (items.get(position).getCommentStatus().equals("open")) {
            holder.commentCount.setVisibility(View.VISIBLE);
        } else {
            holder.commentCount.setVisibility(View.INVISIBLE);
        }
        // Formatting is left to AppConfig.convertDate; the holder sets the date view's visibility
        // once, from isShowPostDate.
        String date = appConfig.convertDate(items.get(position).getDate());
        holder.date.setText(date);

        String thumb_url = PostHtmlUtils.getThumbnailUrl(items.get(position));
        // Whitespace-only URLs count as empty and use the default image.
        if (thumb_url.trim().equals("")) {
            thumb_url = appConfig.getDefaultImageUrl();
        }
        // Made visible again first, since a recycled holder may have been hidden by an earlier
        // failed load.
        holder.image.setVisibility(View.VISIBLE);
        try {
            // The catch covers only errors raised while the request is set up, not asynchronous
            // download failures.
            Picasso.with(context).load(Post2.normalizeUrl(thumb_url)).into(holder.image);
        } catch (Exception e) {

            holder.image.setVisibility(View.GONE);

        }


        holder.title.setText(items.get(position).getTitle());
        // The icon is text, which shows as a glyph through the icon typeface set in the holder.
        holder.commentIcon.setText(context.getResources().getString(R.string.fa_comment_o));

        // A count above zero is shown as a number, so 3 shows "3"; 0 shows the noCommentCount
        // string instead.
        if (items.get(position).getCommentCount() > 0) {
            holder.commentCount.setText(String.valueOf(items.get(position).getCommentCount()));
        } else {
            holder.commentCount.setText(R.string.noCommentCount);
        }
        // This runs after the comment-status check and sets commentCount's visibility again, so
        // with comments enabled both views end up VISIBLE, and otherwise both are GONE.
        if (appConfig.isComShown()) {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commentCount.setVisibility(View.GONE);
            holder.commentIcon.setVisibility(View.GONE);
        }
        // An empty Post2 that serves only as the receiver for showViewCount, which is passed the
        // real item and the target view.
        Post2 post = new Post2();
        // The footer is hidden only when both the visit text and the like setting are empty
        // strings. In every other case at least one counter pair below is shown.
        if (appConfig.getPostMetaVisitText().equals("") && appConfig.getMetaLike().equals("")) {
            holder.footer.setVisibility(View.GONE);
        } else {
            holder.footer.setVisibility(View.VISIBLE);
        }
        if (!appConfig.getMetaLike().equals("")) {
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeCount.setVisibility(View.VISIBLE);
            // String.valueOf turns whatever getMeta returns for post_like into the displayed text.
            holder.likeCount.setText(String.valueOf(items.get(position).getMeta("post_like")));
        } else {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likeCount.setVisibility(View.GONE);
        }
        if (!appConfig.getPostMetaVisitText().equals("")) {
            holder.viewCount.setVisibility(View.VISIBLE);
            holder.viewIcon.setVisibility(View.VISIBLE);
            // Filling in the view count is delegated to Post2.showViewCount, given the context,
            // the current item and the view.
            post.showViewCount(context, items.get(position), holder.viewCount);
        } else {
            holder.viewCount.setVisibility(View.GONE);
            holder.viewIcon.setVisibility(View.GONE);
        }
        // The tag carries the post so the shared click listener can find which post was tapped.
        holder.container.setTag(items.get(position));
        holder.container.setOnClickListener(clickListener);

        insertAd(position, holder.adContainer);

    }

    @Override
    public PostFiveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_post_five, parent, false);
        return new PostFiveViewHolder(v);
    }

    private void insertAd(int position, ViewGroup adContainer) {
        // Settings for ad placement 3 are read again on every bind.
        TapsellConfig config = new TapsellConfig(context);
        if (config.isEnabled(3)) {

            // With an ad count of 4, positions 3, 7 and 11 (rows 4, 8 and 12) get a new banner,
            // and all other rows hide the slot.
            if ((position + 1) % config.getAdCount(3) == 0) {
                NativeBannerView native_ad = new NativeBannerView(context, 3);
                native_ad.loadAd();
                // Old children are removed first so a recycled slot holds only this banner.
                adContainer.removeAllViews();
                adContainer.addView(native_ad);
                adContainer.setVisibility(View.VISIBLE);
            } else {
                // Clears and hides the slot so an ad bound at another position does not stay in a
                // recycled row.
                adContainer.removeAllViews();
                adContainer.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Pairs with the unregister on detach, so counts are applied only while the adapter is
        // attached.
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
     * Looks up each row view once and styles it from the static AppConfig. The container uses
     * getListsBgColor, and the text, icons and separators all use getListsTextColor.
     */
    public static class PostFiveViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        TextView commentIcon;
        TextView commentCount;
        AppCompatImageView image;
        LinearLayout container;
        TextView viewCount;
        TextView likeCount;
        LinearLayout footer;
        LinearLayout adContainer;
        AppCompatImageView likeIcon;
        AppCompatImageView viewIcon;
        LinearLayout separator;
        TextView separator2;

        PostFiveViewHolder(View v) {
            super(v);
            date = (TextView) v.findViewById(R.id.list_post_five_date);
            title = (TextView) v.findViewById(R.id.list_post_five_title);
            commentCount = (TextView) v.findViewById(R.id.list_post_five_comment);
            image = (AppCompatImageView) v.findViewById(R.id.list_post_five_img);
            container = (LinearLayout) v.findViewById(R.id.list_post_five);
            commentIcon = (TextView) v.findViewById(R.id.list_post_five_comment_logo);

            footer = (LinearLayout) v.findViewById(R.id.ln_footer);
            // Color.parseColor throws IllegalArgumentException if a configured color string cannot
            // be parsed.
            container.setBackgroundColor(Color.parseColor(appConfig.getListsBgColor()));
            title.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            commentIcon.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            commentCount.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            date.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            title.setTypeface(typeface);
            date.setTypeface(typeface);
            commentCount.setTypeface(typeface);
            commentIcon.setTypeface(iconTypeface);
            // INVISIBLE rather than GONE keeps the date's space in the layout when dates are
            // turned off.
            if (appConfig.isShowPostDate()) {
                date.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.INVISIBLE);
            }
            viewCount = (TextView) v.findViewById(R.id.view);

            viewCount.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            viewCount.setTypeface(typeface);
            likeCount = (TextView) v.findViewById(R.id.like);

            likeCount.setTextColor(Color.parseColor(appConfig.getListsTextColor()));
            likeCount.setTypeface(typeface);
            likeIcon = (AppCompatImageView) v.findViewById(R.id.imgLike);
            // The like and view icons are tinted with the list text color through a color filter.
            likeIcon.setColorFilter(Color.parseColor(appConfig.getListsTextColor()));
            viewIcon = (AppCompatImageView) v.findViewById(R.id.imgView);
            viewIcon.setColorFilter(Color.parseColor(appConfig.getListsTextColor()));
            separator = (LinearLayout) v.findViewById(R.id.seprater);
            // Both separators are colored with the text color, so they match the counters they
            // divide.
            separator.setBackgroundColor(Color.parseColor(appConfig.getListsTextColor()));
            separator2 = (TextView) v.findViewById(R.id.sep2);
            separator2.setBackgroundColor(Color.parseColor(appConfig.getListsTextColor()));
            adContainer = (LinearLayout) v.findViewById(R.id.ln_ads);
        }
    }

}
