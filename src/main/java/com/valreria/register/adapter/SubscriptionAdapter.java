/*
 * Lists VIP plans as single-choice radio-button rows whose label combines fixed words with the
 * plan's time and price. As in the payment-method list, the public selectedPosition decides which
 * row is checked, and -1 means none. The holder uses the same cell ids as PayMethodAdapter but
 * hides the image view, since plans carry no icon.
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
import com.valreria.register.data.VipPlan;

import java.util.List;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionHolder> {

    /**
     * Set by callers; the adapter must be notified after a change for visible rows to redraw.
     */
    public int selectedPosition = -1;

    AppConfig helper;
    static Typeface typeface;
    private List<VipPlan> items;
    Context context;

    int layoutId;

    public SubscriptionAdapter(Context _context,int layoutId, List<VipPlan> items) {


        this.items= items;
        context = _context;
        helper = new AppConfig(context);
        typeface =helper.getFontTypeface();

        this.layoutId=layoutId;
    }

    @Override
    public void onBindViewHolder(SubscriptionHolder holder, final int position) {

        // The five %s slots take, in order: a fixed word, getTime(), a fixed word, getPrice() and
        // a fixed word, with the last two inside parentheses and no space between them. With time
        // 30 and price 5000 this gives "w1 30 w2 (5000w3)".
        holder.radioButton.setText(String.format("%s %s %s (%s%s)","\u0627\u0634\u062a\u0631\u0627\u06a9",items.get(position).getTime(),"\u0631\u0648\u0632\u0647",items.get(position).getPrice(),"\u062a\u0648\u0645\u0627\u0646"));
        if(position==selectedPosition) {
            holder.radioButton.setChecked(true);
        }
        else {
            holder.radioButton.setChecked(false);
        }

    }

    @Override
    public SubscriptionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new SubscriptionHolder(v);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class SubscriptionHolder extends RecyclerView.ViewHolder {

        AppCompatImageView icon;
        RadioButton radioButton;
        SubscriptionHolder(View itemView) {
            super(itemView);

            icon=itemView.findViewById(R.id.cell_adp_pay_img);
            // The icon is hidden once, when the holder is created. No bind shows it again, so it
            // stays hidden across recycling.
            icon.setVisibility(View.GONE);
            radioButton = (RadioButton) itemView.findViewById(R.id.cell_adp_pay_ch);
            radioButton.setTypeface(typeface);



        }
    }


}
