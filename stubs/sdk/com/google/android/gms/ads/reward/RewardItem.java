/* Stand-in for the AdMob SDK's RewardItem: the reward passed to onRewarded (no members are read). */
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
