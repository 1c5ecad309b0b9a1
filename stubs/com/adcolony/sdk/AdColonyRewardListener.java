// Stand-in for the AdColony SDK's reward listener (not served by any registry).
package com.adcolony.sdk;

public interface AdColonyRewardListener {

    void onReward(AdColonyReward reward);
}
