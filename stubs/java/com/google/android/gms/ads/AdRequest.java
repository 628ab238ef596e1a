// Stand-in for the AdMob SDK: a test-mode ad network with no network use.
package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * An ad request. The test network serves the same ad either way, so extras are not kept.
 */
public class AdRequest {

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
