// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.callback;

public interface CountdownListener {
    void onCountdownTick(int remainingTime);
}
