/*
 * Adapts AdColony's reward listener interface by passing each reward to the rewarded-video handler
 * that created it, which decides whether the reward counts.
 */
package ir.tapsell.plus.adcolony;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

public final class AdColonyRewardForwarder implements AdColonyRewardListener {
    private final AdColonyRewardedVideoHandler handler;

    public AdColonyRewardForwarder(AdColonyRewardedVideoHandler aVideoHandler) {
        handler = aVideoHandler;
    }

    @Override
    public void onReward(AdColonyReward reward) {
        handler.onRewarded(reward);
    }

}
