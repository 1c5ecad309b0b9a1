// Stand-in for the AdColony SDK's app options (not served by any registry): the GDPR setters called.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    boolean gdprRequired;
    String gdprConsentString;

    public AdColonyAppOptions setGDPRConsentString(String consent) {
        gdprConsentString = consent;
        return this;
    }

    public AdColonyAppOptions setGDPRRequired(boolean required) {
        gdprRequired = required;
        return this;
    }
}
