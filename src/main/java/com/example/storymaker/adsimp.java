package com.example.storymaker;

/**
 * Firebase nodes whose values, "network:unitId", choose the ad network of the share screen.
 */
public class adsimp {

    /**
     * Full database URLs, not node paths: the interstitial's node here, the banner's below.
     */
    public static final String ShareActivityInterstitial = "https://storymaker-ads.firebaseio.com/ads/share_interstitial";
    public static final String Banner = "https://storymaker-ads.firebaseio.com/ads/share_banner";
}
