/*
 * Binds Post2 items into list_post_three rows. Each row shows a date, a thumbnail, the title, a
 * comment count, and an optional like/view footer, and some rows also show a native ad banner. Row
 * clicks go to the caller's listener, which learns which post was clicked from the tag on the
 * row's content layout. The constructor fills static settings and typeface fields that
 * PostThreeHolder reads while styling new rows. While attached, the adapter listens on
 * PostOneAdapter2.intentFilter and updates a post's visit count whenever a broadcast arrives.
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

public class PostThreeAdapter extends RecyclerView.Adapter<PostThreeAdapter.PostThreeHolder> {
    /**
     * The typeface and settings are static, so every instance of this adapter shares them and the
     * most recently constructed adapter's are what all holders use.
     */
    static Typeface typeface;
    Context context;
    static AppConfig settings;


    /**
     * One listener instance serves every row. It identifies the clicked post only through the
     * view's tag.
     */
    View.OnClickListener listener;
    private List<Post2> posts;

    /**
     * The list is held by reference, so the receiver's edits change the caller's Post2 objects
     * directly.
     */
    public PostThreeAdapter(Context context, List<Post2> posts, View.OnClickListener listener) {
        this.listener = listener;
        this.posts = posts;
        this.context = context;
        settings = new AppConfig(context);
        typeface = settings.getFontTypeface();
        Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
    }

    @Override
    public PostThreeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the fixed list_post_three layout, whose ids must match those that
        // PostThreeHolder looks up.
        View itemView = LayoutInflater.from(context).inflate(R.layout.list_post_three, parent, false);

        return new PostThreeHolder(itemView);

    }

    @Override
    public void onBindViewHolder(PostThreeHolder holder, final int position) {
        // The date line is the localized date label, then " : ", then the post date as returned by
        // AppConfig.convertDate. The text is set even when the holder made the date view
        // INVISIBLE.
        holder.dateView.setText(context.getResources().getString(R.string.date) + " : " + settings.convertDate(posts.get(position).getDate()));
        // A blank or whitespace-only thumbnail falls back to the default image URL from settings.
        String image = PostHtmlUtils.getThumbnailUrl(posts.get(position));
        if (image.trim().equals("")) {
            image = settings.getDefaultImageUrl();

        }
        // Visibility is reset before each load because a recycled row may still be GONE from an
        // earlier failure.
        holder.imageView.setVisibility(View.VISIBLE);
        try {
            Picasso.with(context)
                    .load(Post2.normalizeUrl(image))
                    .into(holder.imageView);


        } catch (Exception ex) {
            // Only synchronous failures, raised while the request is being built, land here. GONE
            // removes the image's space from the row.
            holder.imageView.setVisibility(View.GONE);

        }
        holder.titleView.setText(posts.get(position).getTitle());
        // A positive count shows the number, a space and the commentt string; for example, 3
        // becomes "3 " followed by that label. A count of zero or less shows the noCommentCount
        // string instead.
        if (posts.get(position).getCommentCount() > 0) {
            holder.commentView.setText(posts.get(position).getCommentCount() + " " + context.getResources().getString(R.string.commentt));
        } else {
            holder.commentView.setText(R.string.noCommentCount);
        }
        // The comment line's visibility is reapplied on every bind, so a recycled row always
        // follows the current isComShown setting.
        if (settings.isComShown()) {
            holder.commentView.setVisibility(View.VISIBLE);
        } else {
            holder.commentView.setVisibility(View.GONE);
        }
        /*
        footer init
         */
        Post2 post = new Post2();
        // The footer disappears only when both the visit-text and like settings are empty.
        if (settings.getPostMetaVisitText().equals("") && settings.getMetaLike().equals("")) {
            holder.footerLayout.setVisibility(View.GONE);
        } else {
            holder.footerLayout.setVisibility(View.VISIBLE);
        }
        if (!settings.getMetaLike().equals("")) {
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeCountView.setVisibility(View.VISIBLE);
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
        // The row's post is stored as the tag, so the shared listener can call getTag() to find
        // which post was clicked.
        holder.contentLayout.setTag(posts.get(position));
        holder.contentLayout.setOnClickListener(listener);
        showAdSlot(position, holder.adLayout);
    }

    /**
     * When ad slot 3 is enabled, a row gets a newly loaded banner if its 1-based position is a
     * multiple of getAdCount(3). For example, a count of 5 puts ads in the rows at positions 4, 9
     * and 14. Every other row has its ad container emptied and hidden. getAdCount(3) is the
     * divisor here, so it must be nonzero.
     */
    private void showAdSlot(int position, ViewGroup viewGroup) {
        TapsellConfig config = new TapsellConfig(context);
        if (config.isEnabled(3)) {
            if ((position + 1) % config.getAdCount(3) == 0) {
                NativeBannerView mNativeBannerView = new NativeBannerView(context, 3);
                mNativeBannerView.loadAd();
                // The container is cleared before the banner is added, so a recycled row never
                // holds two banners.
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
     * Row views are found and coloured once, when the holder is created, using the static settings
     * and typeface. Binding only changes content and visibility.
     */
    public static class PostThreeHolder extends RecyclerView.ViewHolder {
        AppCompatImageView imageView;
        TextView dateView;
        TextView titleView;
        TextView commentView;
        LinearLayout contentLayout;
        TextView viewCountView;
        TextView likeCountView;
        LinearLayout footerLayout;
        AppCompatImageView likeIcon;
        AppCompatImageView viewIcon;
        LinearLayout adLayout;

        PostThreeHolder(View itemView) {
            super(itemView);
            dateView = (TextView) itemView.findViewById(R.id.list_post_three_date);
            titleView = (TextView) itemView.findViewById(R.id.list_post_three_title);
            commentView = (TextView) itemView.findViewById(R.id.list_post_three_comment);
            imageView = (AppCompatImageView) itemView.findViewById(R.id.list_post_three_img);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.background_list_post_three);
            contentLayout.setBackgroundColor(Color.parseColor(settings.getListsBgColor()));
            titleView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            dateView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            commentView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            titleView.setTypeface(typeface);
            dateView.setTypeface(typeface);
            commentView.setTypeface(typeface);

            // INVISIBLE rather than GONE keeps the date's space, so rows line up whether or not
            // dates are shown.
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
     * Works like PostOneAdapter2's receiver: the first post matching post_id gets post_visit set
     * to count_view, and then every row is redrawn. Posts whose customFields fail to parse are
     * skipped, and the search continues.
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
        // Listens on the action defined in PostOneAdapter2, so a single broadcast reaches every
        // post adapter that is attached at that moment.
        context.registerReceiver(receiver, new IntentFilter(PostOneAdapter2.intentFilter));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregisters with the same context used in onAttachedToRecyclerView. That pairing is what
        // ties the registration to this adapter's attach/detach cycle.
        context.unregisterReceiver(receiver);
    }
}
