// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.utils;

public final class ResourceIds {
    private ResourceIds() {}

    /** Id of the FrameLayout in the reward page that holds the playable end card. */
    public static int endCardContainerId = 0x7f0b0001;
}
