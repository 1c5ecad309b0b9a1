// Stand-in for the Tapsell Plus SDK's ad types (not served by any registry): the ones used.
package ir.tapsell.plus.model;

public enum AdTypeEnum {
    REWARDED_VIDEO,
    INTERSTITIAL
}
