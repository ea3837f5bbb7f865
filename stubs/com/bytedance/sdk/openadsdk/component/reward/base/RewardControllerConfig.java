// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.component.reward.base;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import java.util.concurrent.atomic.AtomicBoolean;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** What a reward page hands its end-card controller. */
public class RewardControllerConfig {
    public Activity activity;
    public Activity hostActivity;
    public String materialId;
    public String sourceTag;
    public AdModel adModel;
    public View rootView;
    public Handler handler;
    public boolean isEndCardEnabled;
    public boolean isMuted;
    public boolean isVolumeSyncEnabled;
    public AtomicBoolean canSkip = new AtomicBoolean(false);
    public EndCardListener endCardListener = new EndCardListener();
    public TopBarManager topBarManager = new TopBarManager();
    public SkipController skipController = new SkipController();
    public VideoManager videoManager = new VideoManager();
    public AdEventListener adEventListener = new AdEventListener();
    public VolumeChangeTracker volumeChangeTracker = new VolumeChangeTracker();
    public CloseStateManager closeStateManager = new CloseStateManager();
    public CloseInfo closeInfo = new CloseInfo();

    public static class EndCardListener {
        public Boolean endCardShowing;

        public void onEndCardStateChanged(boolean showing) {
            endCardShowing = showing;
        }
    }

    public static class TopBarManager {
        public boolean closeButtonShown;
        public boolean closeButtonEnabled;
        public boolean soundMuted;
        public boolean soundButtonVisible;
        public boolean skipButtonVisible;
        public int closeCount;

        public void showCloseButton() {
            closeButtonShown = true;
        }

        public void setCloseButtonEnabled(boolean enabled) {
            closeButtonEnabled = enabled;
        }

        public void updateSoundButton(boolean muted, boolean animate) {
            soundMuted = muted;
        }

        public void setSoundButtonVisible(boolean visible) {
            soundButtonVisible = visible;
        }

        public void setSkipButtonVisible(boolean visible) {
            skipButtonVisible = visible;
        }

        public void performClose() {
            closeCount++;
        }
    }

    public static class SkipController {
        public Boolean skipEnabled;

        public void enableSkip() {
            skipEnabled = true;
        }

        public void disableSkip() {
            skipEnabled = false;
        }
    }

    public static class VideoManager {
        public boolean countdownVisible = true;
        public Boolean muted;

        public void setCountdownVisible(boolean visible) {
            countdownVisible = visible;
        }

        public void setMuted(boolean muted) {
            this.muted = muted;
        }
    }

    public static class AdEventListener {
        public Integer skipTime;
        public CloseInfo closedWith;

        public void onSkipTimeSet(int skipTime) {
            this.skipTime = skipTime;
        }

        public void onAdClosed(CloseInfo info) {
            closedWith = info;
        }
    }

    /** Follows the device volume: a change the user made by hand is a manual change. */
    public static class VolumeChangeTracker {
        public boolean manualChange;
        public int lastVolume;

        public boolean isManualChange() {
            return manualChange;
        }

        public void reset() {
            manualChange = false;
        }

        public void setLastVolume(int volume) {
            lastVolume = volume;
        }
    }

    public static class CloseStateManager {
        /** Whether closing the end card also finishes the ad (the video is already over). */
        public boolean finishOnClose;
        public boolean closing;
        public SkipController closedSkip;

        public void onClose(boolean closing, SkipController skipController) {
            this.closing = closing;
            closedSkip = skipController;
        }

        public boolean shouldFinish() {
            return finishOnClose;
        }
    }

    public static class CloseInfo {
        public String reason = "end_card";
    }
}
