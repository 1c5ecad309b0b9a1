// Stand-in for the Tapsell Plus SDK's ad request (not served by any registry): the fields the
// AdColony adapter reads.
package ir.tapsell.plus;

import ir.tapsell.plus.model.AdTypeEnum;

public class AdRequest {
    public String adId;
    public AdTypeEnum adType;

    public AdRequest(String adId, AdTypeEnum adType) {
        this.adId = adId;
        this.adType = adType;
    }
}
