// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.core.model;

public class AdModel {
    /** -1: skip at once; 0 or more: skip after that many milliseconds. */
    public int skipTime;
    public boolean playableEnabled;
    public boolean closeButtonRequired;
    public boolean playableReadyRequired;

    public int getSkipTime() {
        return skipTime;
    }
}
