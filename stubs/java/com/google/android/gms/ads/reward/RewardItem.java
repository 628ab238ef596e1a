// Stand-in for the AdMob SDK: a test-mode ad network with no network use.
package com.google.android.gms.ads.reward;

/**
 * What a watched rewarded video grants, handed to RewardedVideoAdListener.onRewarded.
 */
public class RewardItem {
}
