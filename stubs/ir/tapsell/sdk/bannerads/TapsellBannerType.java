// Stand-in for the Tapsell SDK's banner sizes (not served by any registry): the size the app uses.
package ir.tapsell.sdk.bannerads;

public enum TapsellBannerType {
    BANNER_320x50(320, 50);

    /**
     * Size in dp.
     */
    final int width;
    final int height;

    TapsellBannerType(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
