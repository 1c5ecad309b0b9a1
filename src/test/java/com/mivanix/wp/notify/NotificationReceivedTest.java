package com.mivanix.wp.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mivanix.wp.inbox.InboxMessage;
import com.mivanix.wp.storage.StorageHelper;
import com.onesignal.OneSignal;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** NotificationReceivedListener, registered at start too: a received notification is kept in the inbox. */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceivedTest {

    /**
     * Reads every stored message through a helper that is opened and closed here.
     */
    static List<InboxMessage> inbox() {
        StorageHelper storage = new StorageHelper(RuntimeEnvironment.getApplication());
        storage.open();
        List<InboxMessage> messages = storage.getPackageItemDao().getAllMessages();
        storage.close();
        return messages;
    }

    static JSONObject data(String action, String value, long time) throws Exception {
        return new JSONObject().put("value", value).put("action", action).put("time", time);
    }

    @Test
    public void receivedNotificationsAreStoredUnseenWithTheirType() throws Exception {
        // Actions 1, 2 and 3 are stored as LINK, POST and POST_CAT, with the value as metadata and
        // the time unchanged.
        assertTrue(OneSignal.receiveNotification("یک پیوند", data("1", "http://127.0.0.1/?p=14", 1715000000000L)));
        OneSignal.receiveNotification("یک نوشته", data("2", "13", 1715000001000L));
        OneSignal.receiveNotification("یک دسته", data("3", "", 1715000002000L));

        // The times are one second apart, and the rows come back in that order.
        List<InboxMessage> messages = inbox();
        assertEquals(3, messages.size());
        assertEquals("یک پیوند", messages.get(0).getTitle());
        assertEquals("LINK", messages.get(0).getType());
        assertEquals("http://127.0.0.1/?p=14", messages.get(0).getMetaData());
        assertEquals(1715000000000L, (long) messages.get(0).getReceiveTime());
        assertEquals("POST", messages.get(1).getType());
        assertEquals("13", messages.get(1).getMetaData());
        // An empty category is kept as "0".
        assertEquals("POST_CAT", messages.get(2).getType());
        assertEquals("0", messages.get(2).getMetaData());
        // Every newly received message starts unseen (0).
        for (InboxMessage m : messages)
            assertEquals(0, m.getSeen());
    }

    @Test
    public void aNotificationWithoutTimeOrDataIsNotStored() throws Exception {
        // Without a time, the message is dropped.
        OneSignal.receiveNotification("بی زمان", new JSONObject().put("value", "13").put("action", "2"));
        // Null data is dropped without an exception.
        OneSignal.receiveNotification("بی داده", null);
        assertEquals(0, inbox().size());
    }
}
