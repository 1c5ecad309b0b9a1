/*
 * Binds Post2 items to list_post_six rows showing a thumbnail, title, date, comment count with
 * icons, and optional like and view counts, and recolors the row's text from its image. When
 * Picasso loads a thumbnail, Palette picks its dominant color and invertColor complements each RGB
 * channel. The result is stored in the static textColor and applied to that row, and later binds
 * start from that shared value. The date and comment icons are glyph strings drawn with a typeface
 * loaded from the FontAwesome asset. Rows at chosen intervals carry ads, and a broadcast receiver
 * updates visit meta as in the other list adapters.
 */
package com.mivanix.wp.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.palette.graphics.Palette;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;

import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.PostHtmlUtils;
import com.mivanix.wp.ads.TapsellConfig;
import com.mivanix.wp.ads.view.NativeBannerView;
import com.mivanix.wp.model.Post2;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostSixAdapter extends
        RecyclerView.Adapter<PostSixAdapter.PostSixViewHolder> {
    private List<Post2> posts;
    View.OnClickListener clickListener;

    /**
     * Fallback passed to getDominantColor when the palette finds no dominant swatch.
     */
    static int whiteColor;
    /**
     * Starts as the black color resource and is replaced on each successful thumbnail load.
     * Because it is static, every later bind of any holder applies the color from the latest load.
     */
    static int textColor;
    Context context;
    static AppConfig settings;

    static Typeface typeface;
    /**
     * Loaded from the FontAwesome asset on each construction. Only the comment and date icon views
     * use it.
     */
    static Typeface iconTypeface;
    public PostSixAdapter(Context context, List<Post2> posts, View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        this.posts = posts;
        this.context = context;
        settings = new AppConfig(context);
        typeface = settings.getFontTypeface();
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");

        whiteColor = context.getResources().getColor(R.color.white);
        textColor = context.getResources().getColor(R.color.black);
    }
    /**
     * Keeps alpha and replaces each RGB channel with 255 minus its value. For example, 0xFF336699
     * becomes 0xFFCC9966: 0x33 (51) becomes 0xCC (204), 0x66 (102) becomes 0x99 (153), and 0x99
     * (153) becomes 0x66 (102).
     */
    public static int invertColor(int color) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

// bitwise complement
        r = ~r;
        g = ~g;
        b = ~b;

// clamp to 0..255 if needed
        r = r & 0xFF;
        // ~51 is -52 as an int; masking with 0xFF keeps the low byte, 204, so each channel ends in
        // 0..255.
        g = g & 0xFF;
        b = b & 0xFF;

// and back into the int color
        return Color.argb(a, r, g, b);
    }
    @Override
    public void onBindViewHolder(PostSixViewHolder holder, final int position) {
        // Comment count is shown only when the status is exactly "open". The isComShown check
        // below sets the visibility this view keeps.
        if (posts.get(position).getCommentStatus().equals("open")) {
            holder.commentCount.setVisibility(View.VISIBLE);

        } else {
            holder.commentCount.setVisibility(View.INVISIBLE);
        }
        // Builds the label from the date string resource, " : " and the converted date.
        holder.date.setText(
                context.getResources().getString(R.string.date)+" : "+
                        settings.convertDate(posts.get(position).getDate()));
        // The fa_clock_o string is a glyph that shows as an icon only because dateIcon uses
        // iconTypeface.
        holder.dateIcon.setText(context.getResources().getString(R.string.fa_clock_o));
        String imgUrl = PostHtmlUtils.getThumbnailUrl(posts.get(position));

        if (imgUrl.trim().equals("")) {
            imgUrl = settings.getDefaultImageUrl();
        }
        holder.image.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context)
                    .load(Post2.normalizeUrl(imgUrl))
                    .into(holder.image, new Callback() {
                        @Override
                        public void onSuccess() {
                            //Set Color
                            Bitmap bitmap = ((BitmapDrawable) holder.image.getDrawable()).getBitmap();
                            Palette palette = Palette.from(bitmap).generate();
                            // With no dominant swatch, getDominantColor returns whiteColor, and
                            // the text gets that color's inverse. The value is also written to the
                            // static field, so later binds of other rows start from it.
                            textColor = invertColor(palette.getDominantColor(whiteColor));
                            holder.title.setTextColor(textColor);
                            holder.date.setTextColor(textColor);
                            holder.commentCount.setTextColor(textColor);
                            holder.commentIcon.setTextColor(textColor);
                            holder.dateIcon.setTextColor(textColor);
                        }

                        @Override
                        public void onError() {
                        }
                    });
        }catch (Exception e){
            // Only exceptions thrown while the request is being set up land here, and they hide
            // the image.
            holder.image.setVisibility(View.GONE);

        }
        holder.title.setText(posts.get(position).getTitle());
        holder.commentIcon.setText(context.getResources().getString(R.string.fa_comment_o));
        // A positive count reads, for example, "3 <textComment>"; zero or less uses
        // noCommentCount.
        if (posts.get(position).getCommentCount() > 0) {
            holder.commentCount.setText(posts.get(position).getCommentCount()
                    + " "+context.getResources().getString(R.string.textComment)
            );
        } else {
            holder.commentCount.setText(R.string.noCommentCount);
        }

        // Runs after the status check, so a false isComShown hides both the count and the icon for
        // every post.
        if (settings.isComShown()) {
            holder.commentCount.setVisibility(View.VISIBLE);
            holder.commentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commentCount.setVisibility(View.GONE);
            holder.commentIcon.setVisibility(View.GONE);
        }
        // The text colors set in the holder constructor are overwritten here on every bind, and
        // again with the thumbnail's palette color once it has loaded.
        holder.title.setTextColor(textColor);
        holder.date.setTextColor(textColor);
        holder.commentCount.setTextColor(textColor);
        holder.commentIcon.setTextColor(textColor);
        holder.dateIcon.setTextColor(textColor);

        Post2 post=new Post2();
        // The container is hidden only when both meta settings are empty. If either is set, it
        // shows, and each count and icon below is toggled on its own.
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
            // showViewCount fills the view count. The new Post2 is only the object the call is
            // made on, and the row's post is passed in.
            post.showViewCount(context,posts.get(position),holder.viewCount);
        } else {
            holder.viewCount.setVisibility(View.GONE);
            holder.viewIcon.setVisibility(View.GONE);
        }
        // The tag carries the Post2 for the shared click listener.
        holder.background.setTag(posts.get(position));
        holder.background.setOnClickListener(clickListener);
        // Called on every bind so that a recycled holder's ad container matches its new position.
        addAdIfNeeded(position, holder.adsContainer);

    }

    @Override
    public PostSixViewHolder onCreateViewHolder(ViewGroup parent,
                                                int viewType) {
        View v = LayoutInflater.from(context).inflate(
                R.layout.list_post_six, parent, false);
        return new PostSixViewHolder(v);
    }

    /**
     * With placement 3 enabled and an ad count of 2, positions 1, 3 and 5 get a freshly loaded
     * banner, while the other rows' containers are emptied and GONE. A zero count would make the
     * modulo throw ArithmeticException. When the placement is disabled, the container is left
     * unchanged.
     */
    private void addAdIfNeeded(int position, ViewGroup adsContainer) {
        TapsellConfig tapsellConfig = new TapsellConfig(context);
        int adPlacment = 3;
        if (tapsellConfig.isEnabled(adPlacment)) {
            if ((position + 1) % tapsellConfig.getAdCount(adPlacment) == 0) {
                NativeBannerView nativeBannerView = new NativeBannerView(context, adPlacment);
                nativeBannerView.loadAd();
                // Clears any banner a recycled holder kept from its previous row before adding the
                // new one.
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
        // Registers the receiver on attach so this list picks up visit-count broadcasts while it
        // is shown.
        context.registerReceiver(postVisitReceiver, new IntentFilter(PostOneAdapter2.intentFilter));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Must match a registration made on attach; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(postVisitReceiver);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up row views once, sets their typefaces, applies the footer color to the view and like
     * counts and icons, and fixes date visibility from isShowPostDate for the holder's whole life.
     * Each configured color must parse with Color.parseColor, or creating the holder throws.
     */
    public static class PostSixViewHolder extends
            RecyclerView.ViewHolder {
        TextView date;
        TextView title;
        TextView commentCount;
        AppCompatImageView image;
        TextView commentIcon;
        TextView dateIcon;
        TextView viewCount;
        TextView likeCount;
        AppCompatImageView likeIcon;
        AppCompatImageView viewIcon;
        LinearLayout commentsContainer;


        RelativeLayout background;
        LinearLayout adsContainer;
        PostSixViewHolder(View v) {

            super(v);
            // Get UI
            date = (TextView) v.findViewById(R.id.list_post_six_date);
            title = (TextView) v.findViewById(R.id.list_post_six_title);
            commentCount = (TextView) v
                    .findViewById(R.id.list_post_six_comment);
            image = (AppCompatImageView) v.findViewById(R.id.list_post_six_img);
            commentIcon = (TextView) v.findViewById(R.id.list_post_six_comment_logo);
            dateIcon = (TextView) v.findViewById(R.id.list_post_six_date_logo);
            title.setTextColor(Color.parseColor(settings.getListsTextColor()));
            dateIcon.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            commentIcon.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            commentCount.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            date.setTextColor(Color.parseColor(settings.getListHeaderTextColor()));
            title.setTypeface(typeface);
            date.setTypeface(typeface);
            commentCount.setTypeface(typeface);
            // Both icon TextViews use iconTypeface so the glyph strings set during binding show as
            // icons and not as plain characters.
            commentIcon.setTypeface(iconTypeface);
            dateIcon.setTypeface(iconTypeface);
            // INVISIBLE keeps the space of the date and its icon, so rows keep the same layout
            // with dates off.
            if (settings.isShowPostDate()) {
                date.setVisibility(View.VISIBLE);
                dateIcon.setVisibility(View.VISIBLE);
            } else {
                date.setVisibility(View.INVISIBLE);
                dateIcon.setVisibility(View.INVISIBLE);
            }
            viewCount = (TextView) v.findViewById(R.id.view);
            viewCount.setTextColor(Color.parseColor(settings.getListFooterTextColor()));
            viewCount.setTypeface(typeface);
            likeCount = (TextView) v.findViewById(R.id.like);
            likeCount.setTextColor(Color.parseColor(settings.getListFooterTextColor()));
            likeCount.setTypeface(typeface);
            likeIcon = (AppCompatImageView) v.findViewById(R.id.imgLike);
            likeIcon.setColorFilter( Color.parseColor(settings.getListFooterTextColor()));
            viewIcon = (AppCompatImageView) v.findViewById(R.id.imgView);
            viewIcon.setColorFilter( Color.parseColor(settings.getListFooterTextColor()));
            commentsContainer = (LinearLayout) v.findViewById(R.id.ln);
            // The row root is the click target and carries the Post2 tag set during binding.
            background = (RelativeLayout) v.findViewById(R.id.list_post_six);
            adsContainer = (LinearLayout) v.findViewById(R.id.ln_ads);
        }

    }
    /**
     * Reads post_id and count_view from the extras, where a missing one reads as 0. It stores the
     * count as a string under post_visit in the first post with that id, leaving the other meta
     * keys unchanged.
     */
    BroadcastReceiver postVisitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int post_id = intent.getExtras().getInt("post_id");
            int count = intent.getExtras().getInt("count_view");
            for (Post2 mPost : posts) {
                if (mPost.id == post_id) {
                    try {
                        // Meta that is not valid JSON is logged and skipped, and the loop goes on
                        // to any later post with the same id. The break ends the search after the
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
            // Redraws every row, even when no post matched, which also reapplies the shared
            // textColor to each rebound row.
            notifyDataSetChanged();


        }
    };
}
