/*
 * Binds a list of Post2 items to rows of the list_post_one layout, each showing a title, date,
 * HTML excerpt, thumbnail, comment count and optional like and view counts. Each holder looks up
 * its views and applies colors, typeface and date visibility once, from the static settings;
 * onBindViewHolder then resets per-post text, images and visibility on every bind. When the ad
 * placement is enabled, rows at chosen intervals also carry a native banner. While the adapter is
 * attached to a RecyclerView, a broadcast receiver rewrites the stored visit count of a matching
 * post and redraws the list.
 */
package com.mivanix.wp.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public class PostOneAdapter extends
        RecyclerView.Adapter<PostOneAdapter.PostOneViewHolder> {
    /**
     * Held by reference and not copied: the receiver below edits the Post2 objects in this list,
     * and getItemCount reads its current size.
     */
    private List<Post2> posts;
    /**
     * Shared by every row's background view. The listener receives the clicked view, and that
     * view's tag holds the row's Post2.
     */
    View.OnClickListener clickListener;
    /**
     * The settings and typeface are static and reassigned by every constructor, so the newest
     * adapter's are what all view holders read, including ones from older adapters.
     */
    Context context;
    static AppConfig settings;
    static Typeface typeface;

    /**
     * Must run before any holder is created, because the holder constructor reads the static
     * settings and typeface that are assigned here.
     */
    public PostOneAdapter(Context context, List<Post2> posts, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.posts = posts;
        this.context = context;
        settings = new AppConfig(context);
        typeface = settings.getFontTypeface();
        Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    @Override
    public void onBindViewHolder(PostOneViewHolder holder, final int position) {
        // The comment view is shown only when the comment status is exactly "open", and INVISIBLE
        // keeps its space. The isComShown check further down then sets the visibility this view
        // keeps.
        if (posts.get(position).getCommentStatus().equals("open")) {
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.INVISIBLE);

        }
        holder.date.setText(settings.convertDate(posts.get(position).getDate()));
        // The excerpt goes through Html.fromHtml, so any markup in it shows as styled text and not
        // as literal tags.
        String content = PostHtmlUtils.getExcerpt(posts.get(position));
        holder.content.setText(Html.fromHtml(content));
        String imgUrl = PostHtmlUtils.getThumbnailUrl(posts.get(position));

        // A blank or whitespace-only thumbnail URL falls back to the configured default image, so
        // every row tries to load some picture.
        if (imgUrl.trim().equals("")) {
            imgUrl = settings.getDefaultImageUrl();

        }
        // Visibility is set back to VISIBLE first because a recycled holder may still be GONE from
        // an earlier bind whose load failed to start.
        holder.image.setVisibility(View.VISIBLE);
        // The catch covers only exceptions thrown while the Picasso request is being set up. A
        // download that fails later is not caught here and does not hide the view.
        try {
            Picasso.with(context)
                    .load(Post2.normalizeUrl(imgUrl))
                    .into(holder.image);
        }catch (Exception e){
            holder.image.setVisibility(View.GONE);

        }
        holder.title.setText(posts.get(position).getTitle());
        // A count of zero or less shows the noCommentCount string. Otherwise the label is built
        // from the comments string plus the number, for example "<comments>: 3".
        if (posts.get(position).getCommentCount() > 0) {
            holder.comment.setText(context.getResources().getString(R.string.comments) + ": " + posts.get(position).getCommentCount());
        } else {
            holder.comment.setText(R.string.noCommentCount);
        }

        // Because this runs after the comment-status check, a false isComShown makes the comment
        // view GONE for every post, and a true one makes it VISIBLE even when comments are closed.
        if (settings.isComShown()) {
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.GONE);
        }
        Post2 post=new Post2();
        // The like/view container is hidden only when both meta settings are empty strings. If
        // either one is set, the container shows, and the two blocks below toggle each icon and
        // count on its own.
        if (settings.getPostMetaVisitText().equals("") && settings.getMetaLike().equals("")) {
            holder.commentsContainer.setVisibility(View.GONE);
        } else {
            holder.commentsContainer.setVisibility(View.VISIBLE);
        }
        if (!settings.getMetaLike().equals("")) {
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeCount.setVisibility(View.VISIBLE);
            holder.likeCount.setText(String.valueOf(posts.get(position).getMeta("post_like")));
        } else {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likeCount.setVisibility(View.GONE);
        }
        if (!settings.getPostMetaVisitText().equals("")) {
            holder.viewCount.setVisibility(View.VISIBLE);
            holder.viewIcon.setVisibility(View.VISIBLE);
            // Post2.showViewCount fills the view-count text. The fresh Post2 serves only as the
            // object the call is made on, and the row's own post is passed in.
            post.showViewCount(context,posts.get(position),holder.viewCount);
        } else {
            holder.viewCount.setVisibility(View.GONE);
            holder.viewIcon.setVisibility(View.GONE);
        }
        // The Post2 is stored as the tag so the shared click listener can tell which post was
        // tapped.
        holder.background.setTag(posts.get(position));
        holder.background.setOnClickListener(clickListener);
        // This runs on every bind so that a recycled holder's ad container is refilled or emptied
        // to match its new position.
        addAdIfNeeded(position, holder.adsContainer);

    }

    @Override
    public PostOneViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.list_post_one, parent, false);
        return new PostOneViewHolder(v);
    }

    /**
     * With placement 3 enabled, each row whose one-based position is a multiple of getAdCount gets
     * a newly created and loaded banner. For example, with a count of 4, positions 3, 7 and 11 get
     * an ad. Other rows have their container emptied and set to GONE. getAdCount must not be zero,
     * because the modulo would throw ArithmeticException. When the placement is disabled, the
     * container is left as the layout or an earlier bind left it.
     */
    private void addAdIfNeeded(int position, ViewGroup adsContainer) {
        TapsellConfig tapsellConfig = new TapsellConfig(context);
        int adPlacment = 3;
        if (tapsellConfig.isEnabled(adPlacment)) {
            if ((position + 1) % tapsellConfig.getAdCount(adPlacment) == 0) {
                NativeBannerView nativeBannerView = new NativeBannerView(context, adPlacment);
                nativeBannerView.loadAd();
                // Old views are removed first because a recycled holder's container may still hold
                // the banner from a previous row.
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
        // Registers a receiver for view-count updates while the list shows this adapter.
        context.registerReceiver(postVisitReceiver, new IntentFilter(PostOneAdapter2.intentFilter));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Pairs with the registration made on attach. Unregistering a receiver that is not
        // registered throws IllegalArgumentException, so attach and detach calls must stay
        // matched.
        context.unregisterReceiver(postVisitReceiver);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up every row view once and fixes its colors, typefaces and date visibility from the
     * static settings for the holder's whole life. onBindViewHolder changes only text, images and
     * visibility.
     */
    public static class PostOneViewHolder extends RecyclerView.ViewHolder {
        LinearLayout header;
        TextView date;
        TextView title;
        LinearLayout footer;
        TextView comment;
        ImageView image;
        LinearLayout background;
        LinearLayout commentsContainer;
        TextView content;
        TextView viewCount;
        TextView likeCount;
        AppCompatImageView likeIcon;
        AppCompatImageView viewIcon;
        LinearLayout adsContainer;

        PostOneViewHolder(View v) {

            super(v);

            // Get UI
            header = (LinearLayout) v
                    .findViewById(R.id.list_post_one_header);
            date = (TextView) v.findViewById(R.id.list_post_one_date);
            title = (TextView) v.findViewById(R.id.list_post_one_title);
            footer = (LinearLayout) v
                    .findViewById(R.id.list_post_one_footer);
            comment = (TextView) v
                    .findViewById(R.id.list_post_one_comment);
            image = (ImageView) v.findViewById(R.id.list_post_one_img);
            background = (LinearLayout) v.findViewById(R.id.background_list_post_one);
            content = (TextView) v.findViewById(R.id.lst_post_one_txt_content);

            // Set Color Setting
            background.setBackgroundColor(Color.parseColor(settings.getListsBgColor()));
            content.setTextColor(Color.parseColor(settings.getListsTextColor()));

            // Color.parseColor throws IllegalArgumentException for strings it cannot read, so each
            // configured color must be in a form such as "#RRGGBB" or creating the holder fails.
            header.setBackgroundColor(Color.parseColor(settings.getListHeaderBgColor()));
            title.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));

            footer.setBackgroundColor(Color.parseColor(settings.getListFooterBgColor()));
            comment.setTextColor(Color.parseColor(settings.getListFooterTextColor()));
            date.setTextColor(Color.parseColor(settings.getListFooterTextColor()));
            // INVISIBLE, not GONE, keeps the date's space in the footer, so rows keep the same
            // layout when dates are turned off.
            if (settings.isShowPostDate()) {
                date.setVisibility(View.VISIBLE);

            } else {
                date.setVisibility(View.INVISIBLE);
            }
            // Set Font Style
            title.setTypeface(typeface);
            date.setTypeface(typeface);
            comment.setTypeface(typeface);
            content.setTypeface(typeface);


            viewCount = (TextView) v.findViewById(R.id.view);
            viewCount.setTextColor(Color.parseColor(settings.getListFooterTextColor()));
            viewCount.setTypeface(typeface);
            likeCount = (TextView) v.findViewById(R.id.like);
            likeCount.setTextColor(Color.parseColor(settings.getListFooterTextColor()));
            likeCount.setTypeface(typeface);
            likeIcon = (AppCompatImageView) v.findViewById(R.id.imgLike);
            likeIcon.setColorFilter(Color.parseColor(settings.getListFooterTextColor()));
            viewIcon = (AppCompatImageView) v.findViewById(R.id.imgView);
            viewIcon.setColorFilter(Color.parseColor(settings.getListFooterTextColor()));
            // R.id.ln is the container that onBindViewHolder hides when neither the like setting
            // nor the visit meta setting is configured.
            commentsContainer=(LinearLayout)v.findViewById(R.id.ln);
            adsContainer = (LinearLayout) v.findViewById(R.id.ln_ads);

        }
    }

    /**
     * Reads the extras post_id and count_view; a missing extra reads as 0 through getInt. It
     * stores the count as a string under post_visit in the first matching post's meta, so 42
     * becomes "42", and leaves the other meta keys as they were.
     */
    BroadcastReceiver postVisitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int post_id = intent.getExtras().getInt("post_id");
            int count = intent.getExtras().getInt("count_view");
            for (Post2 mPost : posts) {
                if (mPost.id == post_id) {
                    try {
                        // If the meta is not valid JSON, the error is logged and the loop moves on
                        // to any later post with the same id. The break stops the search after the
                        // first successful update.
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
            // The whole list is redrawn even when no post matched, because the loop does not
            // record whether anything changed.
            notifyDataSetChanged();


        }
    };
}
