// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.core.interaction;

public class AdInteractionData {
    public final String clickArea;

    public AdInteractionData(String clickArea) {
        this.clickArea = clickArea;
    }
}
