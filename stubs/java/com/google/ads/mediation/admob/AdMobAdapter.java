// Stand-in for the AdMob mediation adapter: only the key for network extras. No network use.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
