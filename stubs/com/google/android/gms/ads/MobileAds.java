/** Stand-in for Google Mobile Ads: there is no service to configure. */
package com.google.android.gms.ads;

public class MobileAds {
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
