// Stand-in for the Adad ad SDK's video ad listener (not served by any registry).
package ir.talriza.client;

public interface VideoAdListener extends AdListener {

    void onVideoAdOpened();

    void onVideoAdInvalidated();

    void onVideoAdFinishedPlaying();

    void onVideoSkipped();
}
