/*
 * Stores a new inbox message. Each saveMessage call opens a StorageHelper, inserts the message
 * through PackageItemDao and closes the helper; the message's id is not written, because the
 * table's autoincrement key assigns one.
 */
package com.mivanix.wp.inbox;

import android.content.Context;

import com.mivanix.wp.storage.StorageHelper;

public class InboxRepository {
    Context context;

    public InboxRepository(Context context) {
        this.context = context;
    }

    public void saveMessage(InboxMessage message) {
        StorageHelper storageHelper = new StorageHelper(context);
        storageHelper.open();
        storageHelper.getPackageItemDao().insertMessage(message);
        storageHelper.close();
    }
}
