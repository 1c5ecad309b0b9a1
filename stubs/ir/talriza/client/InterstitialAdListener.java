// Stand-in for the Adad ad SDK's interstitial listener (not served by any registry).
package ir.talriza.client;

public interface InterstitialAdListener extends AdListener {

    void onInterstitialAdDisplayed();

    void onInterstitialClosed();
}
