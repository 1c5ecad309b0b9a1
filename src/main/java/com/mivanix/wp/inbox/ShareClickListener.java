/*
 * Handles the share button in a row's long-press menu. It first closes the menu and clears opened,
 * then shares text built from the message with an empty subject. An HTML message shares its title,
 * a newline and its content. A LINK message shares its title, a newline and its metadata URL. PRD,
 * POST and any other type share nothing.
 */
package com.mivanix.wp.inbox;

import android.view.View;

class ShareClickListener implements View.OnClickListener {
    final LongPressListener longPressListener;

    ShareClickListener(LongPressListener longPressListener) {
        this.longPressListener = longPressListener;
    }

    @Override
    public void onClick(View v) {
        longPressListener.holder.menuLayout.setVisibility(View.GONE);
        longPressListener.holder.dateView.setVisibility(View.VISIBLE);
        longPressListener.message.setOpened(false);
        String type = longPressListener.message.getType();
        switch (type) {
            case "PRD":
                break;
            case "HTML":
                String content = longPressListener.message.getTitle() + "\n" + longPressListener.message.getContent();
                longPressListener.adapter.shareText("", content);
                break;
            case "LINK":
                longPressListener.adapter.shareText("", longPressListener.message.getTitle() + "\n" +
                        longPressListener.message.getMetaData());
                break;
            case "POST":
                break;
        }
    }
}
