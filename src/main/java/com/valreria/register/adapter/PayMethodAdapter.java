/*
 * Lists payment methods as radio-button rows, each with a label and an icon that Picasso loads
 * from the method's icon address. Single choice is driven by the public selectedPosition: binding
 * checks only the row at that position and unchecks every other row. A caller that changes it must
 * notify the adapter so visible rows rebind. The initial value of -1 matches no row, so nothing
 * starts checked.
 */
package com.valreria.register.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.mivanix.wp.model.Post2;
import com.valreria.register.data.PaymentMethod;

import com.squareup.picasso.Picasso;

import java.util.List;

public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.PayMethodHolder> {

    /**
     * Updated by callers, not by this adapter. Any value outside 0..getItemCount()-1 leaves every
     * row unchecked.
     */
    public int selectedPosition = -1;
    AppConfig helper;
    static Typeface typeface;
    private List<PaymentMethod> items;
    Context context;

    int layoutId;

    public PayMethodAdapter(Context _context,int layoutId, List<PaymentMethod> items) {


        this.items= items;
        context = _context;

        helper = new AppConfig(context);
        typeface =helper.getFontTypeface();

        this.layoutId=layoutId;
    }

    @Override
    public void onBindViewHolder(PayMethodHolder holder, final int position) {
        holder.radioButton.setText(items.get(position).getLabel());
        // Both branches are needed because holders are recycled; setting only the true case would
        // leave stale checks on reused rows.
        if(position==selectedPosition) {
            holder.radioButton.setChecked(true);
        }
        else {
            holder.radioButton.setChecked(false);
        }

        // Visibility is reset before each load because a recycled holder may have had its icon
        // hidden by an earlier failed bind.
        holder.icon.setVisibility(View.VISIBLE);
        try
        {
            // Only exceptions thrown while this request is built reach the catch. into() loads
            // asynchronously, so a download that fails later leaves the icon visible.
            Picasso.with(context).load(Post2.normalizeUrl(
items.get(position).getIcon()))
                    .into(holder.icon);

        }catch (Exception e)
        {
            holder.icon.setVisibility(View.GONE);

        }

    }

    @Override
    public PayMethodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new PayMethodHolder(v);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class PayMethodHolder extends RecyclerView.ViewHolder {

        AppCompatImageView icon;
        RadioButton radioButton;
        PayMethodHolder(View itemView) {
            super(itemView);

            icon=itemView.findViewById(R.id.cell_adp_pay_img);
            // The typeface read here is the static one, set by the most recent constructor of this
            // adapter.
            radioButton = (RadioButton) itemView.findViewById(R.id.cell_adp_pay_ch);
            radioButton.setTypeface(typeface);



        }
    }


}
