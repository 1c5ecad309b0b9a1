/*
 * Fills a list with category rows, each showing the category title and an indicator chosen by a
 * database lookup. getView inflates list_cat only for a new row and caches its two TextViews in a
 * CategoryHolder stored as the view's tag. Then, on every call, it opens the database, asks
 * whether the category at that position has children, and closes it again. A category with
 * children gets an icon-font glyph, and a leaf gets a "select" label in red.
 */
package com.mivanix.wp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivanix.wp.R;
import com.mivanix.wp.data.Category;
import com.mivanix.wp.data.DatabaseHelper;

import java.util.List;

public class CategoryAdapter extends ArrayAdapter<Category> {
    Context context;
    /**
     * Points at the holder of the row being bound; getView reassigns it on every call, so it only
     * means something inside that call.
     */
    CategoryHolder holder;
    Typeface typeface;
    Typeface iconTypeface;
    LayoutInflater inflater;
    List<Category> categories;

    public CategoryAdapter(Context context, int resource,
                           List<Category> categories) {
        super(context, resource, categories);
        this.context = context;
        this.categories = categories;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        typeface = new com.mivanix.wp.api.AppConfig(context).getFontTypeface();
        // Loaded from the app's assets and used only for the glyph shown on categories that have
        // children.
        iconTypeface = Typeface.createFromAsset(context.getAssets(), "font/" + "fontawesome-webfont.ttf");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_cat, null);
            holder = new CategoryHolder();
            holder.title = (TextView) view.findViewById(R.id.textView_cat_title);
            holder.indicator = (TextView) view.findViewById(R.id.textView_indicator);
            holder.title.setTypeface(typeface);


            view.setTag(holder);
        } else {
            holder = (CategoryHolder) view.getTag();
        }
        // Opened and closed inside each bind, so every getView call costs one database query for
        // its row.
        DatabaseHelper db = new DatabaseHelper(context);
        db.open();
        boolean hasChildren = db.hasChildren(categories.get(position).getId());
        db.close();
        if (hasChildren) {
            holder.indicator.setTypeface(iconTypeface);
            holder.indicator.setText(context.getString(R.string.fa_angle_double_left));
        } else {
            holder.indicator.setTypeface(typeface);
            holder.indicator.setText(R.string.select);
            holder.indicator.setTextColor(context.getResources().getColor(R.color.fab_material_red_900));
        }

        holder.title.setText(categories.get(position).getTitle());
        return view;
    }

    static class CategoryHolder {
        TextView title;
        TextView indicator;
    }
}
