// Stand-in for the Adad ad SDK's banner (not served by any registry): see AdView.
package ir.talriza.client;

import android.content.Context;

public class Banner extends AdView {

    public Banner(Context context) {
        super(context);
    }

    @Override
    String getRole() {
        return "banner";
    }
}
