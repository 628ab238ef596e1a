// Stand-in for the AdMob SDK: a test-mode ad network with no network use.
package com.google.android.gms.ads.reward;

/**
 * What a watched rewarded video grants.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}
