/*
 * Opens a row's action menu on a long press and wires up its share and delete buttons. It carries
 * the adapter, message, holder and bind-time position, which ShareClickListener and
 * DeleteClickListener read from it.
 */
package com.mivanix.wp.inbox;

import android.view.View;

class LongPressListener implements View.OnLongClickListener {
    final InboxAdapter adapter;
    final InboxMessage message;
    final InboxAdapter.InboxViewHolder holder;
    final int position;

    LongPressListener(InboxAdapter adapter, InboxMessage message, InboxAdapter.InboxViewHolder holder, int position) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
        this.position = position;
    }

    /**
     * Every long press hides the date, shows the menu and sets opened. POST_CAT and PRD_CAT
     * messages also get the delete button shown and the share button hidden; other types keep
     * whatever button visibility the row already has. Returning true consumes the press, so no
     * click follows it.
     */
    @Override
    public boolean onLongClick(View v) {
        if (message.getType().equals("POST_CAT")) {
            holder.dateView.setVisibility(View.GONE);
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.GONE);
            message.setOpened(true);
        }
        if (message.getType().equals("PRD_CAT")) {
            holder.dateView.setVisibility(View.GONE);
            holder.menuLayout.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.shareButton.setVisibility(View.GONE);
            message.setOpened(true);
        } else {
            holder.dateView.setVisibility(View.GONE);
            holder.menuLayout.setVisibility(View.VISIBLE);
            message.setOpened(true);
        }

        // New listeners are set on each long press so that the buttons act on this row's message.
        holder.shareButton.setOnClickListener(new ShareClickListener(this));
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this));

        return true;
    }
}
