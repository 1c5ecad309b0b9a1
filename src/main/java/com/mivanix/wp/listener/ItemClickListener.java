package com.mivanix.wp.listener;

import android.content.Context;
import android.view.View;

import com.mivanix.wp.model.Banner2;

/**
 * Forwards a view click to the callback together with the Banner2 item given at construction; the
 * Context argument is never stored.
 */
public class ItemClickListener implements View.OnClickListener {

    private ItemClickCallback listener;
    Banner2 item;

    public interface ItemClickCallback {
        void onItemClick(View v, Banner2 item);
    }


    public ItemClickListener(Context context, ItemClickCallback callback, Banner2 item) {

        listener = callback;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        listener.onItemClick(view, item);
    }
}
