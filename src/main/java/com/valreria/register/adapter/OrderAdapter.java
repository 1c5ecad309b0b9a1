/*
 * Lists VipStatus.Payment records, one row per record with three text lines: title, description
 * and a payment status. Each line joins a fixed prefix and a value with " : ". The status text
 * comes from statusText, which maps the record's integer. The typeface is static, so holders use
 * the font loaded by the latest adapter built.
 */
package com.valreria.register.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivanix.wp.R;
import com.mivanix.wp.api.AppConfig;
import com.valreria.register.data.VipStatus;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderHolder> {

    AppConfig helper;
    /**
     * Static, so it is shared across instances and set by each constructor before any holder is
     * created.
     */
    static Typeface typeface;
    private List<VipStatus.Payment> items;
    Context context;

    int layoutId;

    public OrderAdapter(Context _context,int layoutId, List<VipStatus.Payment> items) {


        this.items= items;
        context = _context;
        helper = new AppConfig(context);
        typeface =helper.getFontTypeface();

        this.layoutId=layoutId;


    }

    @Override
    public void onBindViewHolder(OrderHolder holder, final int position) {

        // String.format prints a null title or description as the text "null" instead of throwing.
        holder.productView.setText(String.format("%s : %s","\u0646\u0627\u0645 \u0645\u062d\u0635\u0648\u0644",items.get(position).getTitle()));
        holder.descView.setText(String.format("%s : %s","\u062a\u0648\u0636\u06cc\u062d\u0627\u062a",items.get(position).getDescription()));
        holder.stateView.setText(String.format("%s : %s","\u0648\u0636\u0639\u06cc\u062a",statusText(items.get(position).getPayed())));

    }

    @Override
    public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new OrderHolder(v);
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {

        super.onAttachedToRecyclerView(recyclerView);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only 0 and 1 map to fixed labels; any other code returns an empty string. For example, payed
     * = 2 makes the status line the prefix followed by " : " and nothing after it.
     */
    String statusText(int payed){
        switch (payed){
            case 0 :
                return "\u067e\u0631\u062f\u0627\u062e\u062a \u0646\u0634\u062f\u0647";

            case 1:
                return "\u067e\u0631\u062f\u0627\u062e\u062a \u0634\u062f\u0647";

            default:
                return  "";
        }
    }

    public static class OrderHolder extends RecyclerView.ViewHolder {

        TextView productView;
        TextView descView;
        TextView stateView;
        OrderHolder(View itemView) {
            super(itemView);
            // The row layout must contain all three ids, or findViewById returns null and
            // setTypeface throws.
            productView = (TextView) itemView.findViewById(R.id.cell_adp_orders_product);
            productView.setTypeface(typeface);

            descView = (TextView) itemView.findViewById(R.id.cell_adp_orders_des);
            descView.setTypeface(typeface);

            stateView = (TextView) itemView.findViewById(R.id.cell_adp_orders_state);
            stateView.setTypeface(typeface);


        }
    }


}
