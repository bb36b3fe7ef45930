// Stand-in for the Facebook Audience Network SDK's AdSize: an ad service is not rebuilt here.
package com.facebook.ads;

/** Banner sizes; the stand-in AdView takes its height from here. */
public enum AdSize {
    BANNER_HEIGHT_50(50);

    final int heightDp;

    AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
