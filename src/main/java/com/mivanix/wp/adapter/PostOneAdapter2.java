/*
 * Binds a list of Post2 items into a RecyclerView using a caller-chosen row layout. Each row shows
 * the post's title, its thumbnail or a default image, and an optional footer with like and view
 * counts. The constructor loads AppConfig and the font into static fields, and PostOneHolder reads
 * those fields while styling every new row, so an adapter must exist before any holder is created.
 * While the adapter is attached to a RecyclerView, it listens for broadcasts on intentFilter. Each
 * broadcast rewrites the stored visit count of one post and redraws the list.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.api.PostHtmlUtils;
import com.mivanix.wp.custome.DrawableFactory;
import com.mivanix.wp.model.Post2;

import com.squareup.picasso.Picasso;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostOneAdapter2 extends RecyclerView.Adapter<PostOneAdapter2.PostOneHolder> {
    /**
     * These are static and reassigned in every constructor, so all instances share the latest
     * typeface and settings.
     */
    static Typeface typeface;
    /**
     * The same context inflates rows, drives image loading, and registers and unregisters the
     * receiver. Both receiver calls must therefore go through this one object.
     */
    Context context;
    static AppConfig settings;
    /**
     * Layout resource inflated for every row. It must contain every view id that PostOneHolder
     * looks up, or the casts and setters there fail when a row is created.
     */
    int layoutId;
    private List<Post2> posts;

    /**
     * Broadcast action shared by all three post adapters. Senders must put the int extras post_id
     * and count_view on the intent.
     */
    public static String intentFilter = "intent-filter-post";

    /**
     * The caller's list is kept by reference, not copied. Changes the receiver makes to its posts
     * are therefore visible to the caller, and getItemCount follows the list's current size.
     */
    public PostOneAdapter2(Context context, int layoutId, List<Post2> posts) {

        this.posts = posts;
        this.context = context;
        this.settings = new AppConfig(context);
        this.typeface = settings.getFontTypeface();
        Typeface.createFromAsset(context.getAssets(), "font/fontawesome-webfont.ttf");
        this.layoutId = layoutId;
    }

    @Override
    public PostOneHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself while the parent's layout
        // params still apply.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);

        return new PostOneHolder(itemView);


    }

    @Override
    public void onBindViewHolder(PostOneHolder holder, final int position) {
        // dateView receives the post title here. Nothing in this adapter writes titleView.
        holder.dateView.setText(posts.get(position).getTitle());
        // The footer and separator are hidden when both the visit-text and like settings are
        // empty. If either is non-empty the footer shows, and the two checks below decide which
        // counters appear in it.
        if ((settings.getPostMetaVisitText().equals("") && settings.getMetaLike().equals(""))
                ||(settings.getPostMetaVisitText()==null && settings.getMetaLike()==null)) {
            holder.footerContent.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        } else {
            holder.footerContent.setVisibility(View.VISIBLE);
        }
        if (!settings.getMetaLike().equals("")&& settings.getMetaLike()!=null) {
            holder.likeIcon.setVisibility(View.VISIBLE);
            holder.likeCountView.setVisibility(View.VISIBLE);
            // The value from getMeta goes through String.valueOf, so whatever type it has is
            // printed as text.
            holder.likeCountView.setText(String.valueOf(posts.get(position).getMeta("post_like")));
        } else {
            holder.likeIcon.setVisibility(View.GONE);
            holder.likeCountView.setVisibility(View.GONE);
        }
        if (!settings.getPostMetaVisitText().equals("")&& settings.getPostMetaVisitText()!=null) {
            holder.viewCountView.setVisibility(View.VISIBLE);
            holder.viewIcon.setVisibility(View.VISIBLE);
            // Filling viewCountView is delegated to Post2.showViewCount, which is given the same
            // post both as the receiver and as the argument.
            posts.get(position).showViewCount(context, posts.get(position), holder.viewCountView);
        } else {
            holder.viewCountView.setVisibility(View.GONE);
            holder.viewIcon.setVisibility(View.GONE);
        }

        // A blank or whitespace-only thumbnail URL falls back to the configured default image. For
        // example, " " trims to "" and getDefaultImageUrl() is used.
        String image = PostHtmlUtils.getThumbnailUrl(posts.get(position));
        // Visibility is reset on every bind because a recycled holder may still be INVISIBLE from
        // an earlier failed load.
        holder.imageView.setVisibility(View.VISIBLE);
        if (image.trim().equals("")) {
            image = settings.getDefaultImageUrl();

        }

        // Picasso fetches asynchronously, so only exceptions thrown while the request is being
        // built reach this catch. The image then goes INVISIBLE, which keeps its space in the row
        // so the layout does not shift.
        try {
            Picasso.with(context)
                    .load(Post2.normalizeUrl(image))
                    .into(holder.imageView);


        } catch (Exception ex) {
            holder.imageView.setVisibility(View.INVISIBLE);

        }


    }

    @Override
    public int getItemCount() {
        return this.posts.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each attach registers the receiver once, and the matching detach unregisters it. The
        // list therefore only reacts to broadcasts while it is on screen in a RecyclerView.
        context.registerReceiver(receiver, new IntentFilter(intentFilter));
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        context.unregisterReceiver(receiver);
    }

    /**
     * Looks up and styles every row view once, when the row is created, using the static settings
     * and typeface. Later binds change only text, visibility and the image.
     */
    public static class PostOneHolder extends RecyclerView.ViewHolder {
        LinearLayout headerLayout;
        TextView dateView;
        TextView titleView;
        LinearLayout footerLayout;
        ImageView imageView;
        RelativeLayout backgroundLayout;
        TextView viewCountView;
        TextView likeCountView;
        AppCompatImageView likeIcon;
        AppCompatImageView viewIcon;
        LinearLayout separatorView;
        LinearLayout footerContent;

        PostOneHolder(View itemView) {
            super(itemView);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.cell_adp_main_post2_header);
            dateView = (TextView) itemView.findViewById(R.id.cell_adp_main_post2_date);
            titleView = (TextView) itemView.findViewById(R.id.cell_adp_main_post2_title);
            footerLayout = (LinearLayout) itemView.findViewById(R.id.cell_adp_main_post2_footer);
            imageView = (ImageView) itemView.findViewById(R.id.cell_adp_main_post2_img);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.background_cell_adp_main_post2);
            // Each of the three backgrounds takes two colour ints from one setting, the first
            // being the parsed value minus 10. Corners are rounded at the top, the bottom, or
            // both, depending on which radius argument is zero. Color.parseColor throws on a
            // malformed string, so every colour setting read here must be a valid colour string.
            backgroundLayout.setBackgroundDrawable(DrawableFactory.createBackground(
                    DrawableFactory.TOP_RADIUS,
                    DrawableFactory.BOTTOM_RADIUS, 1,
                    Color.parseColor(settings.getListsBgColor()) - 10,
                    Color.parseColor(settings.getListsBgColor())));
            headerLayout.setBackgroundDrawable(DrawableFactory.createBackground(
                    DrawableFactory.TOP_RADIUS,
                    0, 1,
                    Color.parseColor(settings.getListHeaderBgColor()) - 10,
                    Color.parseColor(settings.getListHeaderBgColor())));
            titleView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            footerLayout.setBackgroundDrawable(DrawableFactory.createBackground(
                    0,
                    DrawableFactory.BOTTOM_RADIUS, 1,
                    Color.parseColor(settings.getListFooterBgColor()) - 10,
                    Color.parseColor(settings.getListFooterBgColor())));

            dateView.setTextColor(Color.parseColor(settings.getListsTextColor()));
            titleView.setTypeface(typeface);
            dateView.setTypeface(typeface);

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
            separatorView = (LinearLayout) itemView.findViewById(R.id.seprater);
            separatorView.setBackgroundColor(Color.parseColor(settings.getListsTextColor()));
            footerContent = (LinearLayout) itemView.findViewById(R.id.ln_footer);
        }

    }
    /**
     * Finds the first post whose id equals post_id, replaces its post_visit custom field with
     * count_view as a string, and stops searching. For example, post_id 42 with count_view 7 turns
     * {"post_visit":"6"} into {"post_visit":"7"}. If customFields is not valid JSON, the stack
     * trace is printed and the search continues with later posts.
     */
    BroadcastReceiver receiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast must carry extras. An extra that is missing reads as 0 through
            // Bundle.getInt.
            int postId=intent.getExtras().getInt("post_id");
            int newVisit=intent.getExtras().getInt("count_view");
            Iterator iter =posts.iterator();
            while (iter.hasNext()){
                Post2 p=((Post2) iter.next());
                if(p.id==postId){
                    try {
                        JSONObject jsonObject=new JSONObject(p.customFields);
                        jsonObject.remove("post_visit");
                        jsonObject.put("post_visit",String.valueOf(newVisit));
                        p.customFields=jsonObject.toString();
                        break;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }


            // The whole list is redrawn even when no post matched, because the changed position is
            // not tracked.
            notifyDataSetChanged();
        }
    };
}
