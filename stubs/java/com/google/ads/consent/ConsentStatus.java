// Stand-in for the ads consent SDK: keeps the status on the device. No network use.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
