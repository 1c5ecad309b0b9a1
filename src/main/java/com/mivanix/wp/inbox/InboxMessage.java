/*
 * Holds one inbox message as read from or written to storage, plus an opened flag that is kept
 * only in memory. Every field except opened maps to a column that PackageItemDao reads and writes.
 * The adapter treats seen as 0 for unseen and 1 for seen.
 */
package com.mivanix.wp.inbox;

import com.mivanix.wp.api.PersianDateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class InboxMessage {
    private int id;
    private String title;
    private String content;
    private String type;
    private Long receiveTime;
    private int seen;
    private String metaData;
    /**
     * True while the row's long-press menu is showing; taps and the menu buttons set it back to
     * false.
     */
    private boolean opened = false;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Builds the local hours, minutes and seconds without zero padding, followed by the
     * Persian-calendar date from PersianDateUtils. For example, a time of 09:05:03 gives "9:5:3 -
     * " and then that date. receiveTime must be set first, because unboxing a null Long throws
     * NullPointerException.
     */
    public String getDateText() {
        Long time = receiveTime;

        Date date = new Date(time);

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        return calendar.getTime().getHours() + ":" + calendar.getTime().getMinutes() + ":" + calendar.getTime().getSeconds() + " - " + PersianDateUtils.formatPersianDate(date);
    }

    public Long getReceiveTime() {
        return receiveTime;
    }

    public int getSeen() {
        return seen;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isOpened() {
        return opened;
    }

    public String getMetaData() {
        return metaData;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public void setReceiveTime(Long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }
}
