// Stand-in for the Tapsell Plus SDK's ad network names (not served by any registry): the one used.
package ir.tapsell.plus.model;

public enum AdNetworkEnum {
    AD_COLONY
}
