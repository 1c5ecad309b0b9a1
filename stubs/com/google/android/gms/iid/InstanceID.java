// Stand-in for Google's com.google.android.gms.iid.InstanceID (play-services-iid), which no Maven
// registry serves. Only the members the app calls; no Google server is asked: the token is made
// on the device from an id kept for this install.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private static final String PREFS = "com.google.android.gms.iid.stand-in";
    private static final String KEY_ID = "instance_id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    /**
     * A token for this install, the sender (authorizedEntity) and scope; the same arguments give
     * the same token until the app's data is cleared.
     */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        // Unlike the real API, whose call blocks on the network and must not run on the main
        // thread, this one may run on the main thread.
        if (authorizedEntity == null || scope == null)
            throw new IOException("INVALID_PARAMETERS");
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id;
        synchronized (InstanceID.class) {
            id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
        }
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
