/*
 * Removes a message when the delete button in its row's long-press menu is tapped. It closes the
 * menu and clears opened, removes the message from the adapter's list at the position captured at
 * bind time, deletes the stored row by id, and then has the adapter redraw.
 */
package com.mivanix.wp.inbox;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {
    final LongPressListener longPressListener;

    DeleteClickListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public void onClick(View v) {
        longPressListener.holder.menuLayout.setVisibility(View.GONE);
        longPressListener.holder.dateView.setVisibility(View.VISIBLE);
        longPressListener.message.setOpened(false);
        // The in-memory list shrinks before notifyDataSetChanged, so getItemCount and the rebound
        // rows, each given a fresh position, reflect the removal.
        longPressListener.adapter.messages.remove(longPressListener.position);
        longPressListener.adapter.deleteMessage(longPressListener.message.getId());
        longPressListener.adapter.notifyDataSetChanged();
    }
}
