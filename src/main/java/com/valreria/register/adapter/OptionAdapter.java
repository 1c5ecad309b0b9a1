/*
 * Binds a list of strings to rows that each hold both a check box and a radio button. The type
 * string given at construction picks which control is made visible: "chack_box" or "radio_button".
 * Whether a row is checked comes from the public selected list, which callers fill and the adapter
 * only reads. The helper, typeface and activity fields are static, so every adapter built later
 * replaces them for all adapters and holders.
 */
package com.valreria.register.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.OptionHolder> {
    static AppConfig helper;
    public String type;
    /**
     * Holds item texts compared with equals. Callers change it and then rebind the rows to update
     * their checked state.
     */
    public List<String> selected = new ArrayList<>();
    static Typeface typeface;
    private List<String> items;
    static FragmentActivity activity;

    int layoutId;

    public OptionAdapter(Context _context,int layoutId, List<String> items,String tag_type) {


        this.items= items;
        // The context must be a FragmentActivity; any other Context makes this cast throw
        // ClassCastException.
        activity= (FragmentActivity) _context;
        helper = new AppConfig(_context);
        typeface =helper.getFontTypeface();
        Typeface.createFromAsset(_context.getAssets(), "font/fontawesome-webfont.ttf");
        this.layoutId=layoutId;
        this.type=tag_type;
    }

    @Override
    public void onBindViewHolder(OptionHolder holder, final int position) {

        // Both controls get the item text on every bind, and the row container gets it as its tag,
        // so whichever control is shown has the same label.
        holder.container.setTag(items.get(position));
        holder.checkBox.setText(items.get(position));
        holder.radioButton.setText(items.get(position));
        // A switch on a String throws NullPointerException when type is null, so the constructor
        // must receive a non-null tag.
        switch (type)
        {
            case "chack_box":
                holder.checkBox.setVisibility(View.VISIBLE);
                if (isSelected(items.get(position)))
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
                break;
            case "radio_button":
                holder.radioButton.setVisibility(View.VISIBLE);
                // Each pass overwrites the checked state, so the last entry of selected decides
                // the result. With selected = [A, B], the row for B ends checked and the row for A
                // ends unchecked, because the B pass runs after it. An empty selected list leaves
                // the state unchanged.
                for (int b=0;b<selected.size();b++)
                {
                    if (selected.get(b).equals(items.get(position)))
                        holder.radioButton.setChecked(true);
                    else
                        holder.radioButton.setChecked(false);
                }
                break;
            default:

                break;

        }



    }

    @Override
    public OptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This inflates through the static activity, which belongs to the most recently built
        // adapter and not necessarily to this one.
        View v = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        return new OptionHolder(v);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class OptionHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        RadioButton radioButton;
        RelativeLayout container;

        OptionHolder(View itemView) {
            super(itemView);
            // The layout passed as layoutId must contain all three ids. Otherwise findViewById
            // returns null and the setTypeface call that follows throws.
            checkBox = (CheckBox) itemView.findViewById(R.id.cell_dropdown_ch);
            checkBox.setTypeface(typeface);

            radioButton = (RadioButton) itemView.findViewById(R.id.cell_dropdown_rd);
            radioButton.setTypeface(typeface);

            container = (RelativeLayout) itemView.findViewById(R.id.cell_dropdown_rl);



        }
    }
    /**
     * Linear scan over selected that stops at the first match. Duplicate entries are harmless, and
     * a null value returns false.
     */
    public Boolean isSelected(String value)
    {
        for (String item:selected)
        {
            if (item.equals(value))
            {
                return  true;
            }
        }
        return  false;
    }


}
