// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.core.model;

public final class AdModelUtils {
    private AdModelUtils() {}

    public static boolean isPlayableEnabled(AdModel model) {
        return model != null && model.playableEnabled;
    }

    public static boolean isCloseButtonRequired(AdModel model) {
        return model != null && model.closeButtonRequired;
    }

    public static boolean requiresPlayableReady(AdModel model) {
        return model != null && model.playableReadyRequired;
    }
}
