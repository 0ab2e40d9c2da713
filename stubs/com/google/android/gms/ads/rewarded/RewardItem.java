// Stand-in for Google Mobile Ads SDK: com.google.android.gms.ads.rewarded.RewardItem (what a rewarded ad earns).
package com.google.android.gms.ads.rewarded;

public interface RewardItem {

    String getType();

    int getAmount();
}
