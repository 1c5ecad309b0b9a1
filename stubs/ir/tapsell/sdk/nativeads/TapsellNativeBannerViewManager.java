// Stand-in for the Tapsell SDK's native banner view manager (not served by any registry): holds the
// ad template inflated into its parent, hidden until an ad is bound to it.
package ir.tapsell.sdk.nativeads;

import android.view.View;

public class TapsellNativeBannerViewManager {

    final View templateView;

    TapsellNativeBannerViewManager(View templateView) {
        this.templateView = templateView;
    }
}
