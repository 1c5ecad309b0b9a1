/*
 * Binds a list of Category objects to raw_cats cards in a RecyclerView. Each card's tag is set to
 * its Category, and every card gets the one click listener passed to the constructor, so that
 * listener finds the tapped category through the view tag. The adapter keeps the list reference it
 * is given and takes its item count from it.
 */
package com.mivanix.wp.category;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.data.Category;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    View.OnClickListener clickListener;
    private List<Category> items;
    private Typeface typeface;
    private AppConfig theme;
    /**
     * The font comes from an AppConfig built on the given context. It is applied once per holder
     * when the holder is created, not on every bind.
     */
    public CategoryAdapter(List<Category> items, Context context, View.OnClickListener itemClickListener) {
        clickListener = itemClickListener;
        this.items = items;
        theme = new AppConfig(context);
        typeface = theme.getFontTypeface();
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.item = items.get(position);
        holder.titleView.setText(items.get(position).getTitle());
        // The icon is hidden on every bind, so no category row ever shows it.
        holder.iconView.setVisibility(View.GONE);
        // The tag and listener go on the card view, not the row root, so clicks are caught on the
        // card.
        holder.cardView.setTag(items.get(position));
        holder.cardView.setOnClickListener(clickListener);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.raw_cats, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Non-static inner class, so its constructor can read the adapter's typeface.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public Object item;
        public TextView titleView;
        public ImageView iconView;
        public View itemView;
        public CardView cardView;

        public CategoryViewHolder(final View view) {
            super(view);
            this.itemView = view;
            this.titleView = (TextView) view.findViewById(R.id.title);
            titleView.setTypeface(typeface);
            this.iconView = (ImageView) view.findViewById(R.id.icon);
            this.cardView = (CardView) view.findViewById(R.id.crd);
        }
    }


}
