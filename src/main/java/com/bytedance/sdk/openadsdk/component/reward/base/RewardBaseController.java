/*
 * Runs a rewarded ad's playable end card from window focus, activity lifecycle, countdown ticks
 * and end-card clicks, and does its work only when the ad model enables playables. All shared
 * state lives in the RewardControllerConfig: handler, skip controller, top bar, video manager and
 * the muted flag. A window-focus event puts a new PlayableAdPresenter in the end card container. A
 * resume event then pushes the mute state to the presenter and schedules skip handling, and
 * whether the presenter exists and is ready at that moment changes the result. Countdown ticks
 * mute or unmute both the video and the playable. The first end-card click runs the close
 * sequence, and any later click closes through the top bar.
 */
package com.bytedance.sdk.openadsdk.component.reward.base;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.callback.CountdownListener;
import com.bytedance.sdk.openadsdk.callback.EndCardActionCallback;
import com.bytedance.sdk.openadsdk.core.interaction.AdInteractionData;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.core.model.AdModelUtils;
import com.bytedance.sdk.openadsdk.playable.endcard.PlayableAdPresenter;
import com.bytedance.sdk.openadsdk.utils.DeviceUtils;
import com.bytedance.sdk.openadsdk.utils.ResourceIds;

import java.util.concurrent.atomic.AtomicBoolean;

public class RewardBaseController implements CountdownListener {
    protected final Activity activity;
    protected final String materialId;
    protected final AdModel adModel;
    protected final RewardControllerConfig config;

    protected FrameLayout endCardContainer;
    protected PlayableAdPresenter playablePresenter;

    /**
     * Volatile so other threads can read it through isPageShowing(); it is set by onResume and
     * blocks setPlayableMuted until the page has resumed once.
     */
    protected volatile boolean isPageShowing;
    protected boolean hasReceiverRegistered;
    protected boolean isEndCardClosed;
    protected boolean isEnabled;
    protected boolean hasEndCardShown;
    /**
     * The first end-card click flips this, and from then on onPause and onStop stop forwarding to
     * the presenter.
     */
    protected AtomicBoolean isClosing = new AtomicBoolean(false);

    public RewardBaseController(RewardControllerConfig config) {
        this.config = config;
        this.activity = config.activity;
        this.materialId = config.materialId;
        this.adModel = config.adModel;
        // Worked out once; every hook that checks it returns early when false, but onCountdownTick
        // and onEndCardClick do not check it.
        this.isEnabled = AdModelUtils.isPlayableEnabled(adModel);
    }

    public boolean isSkipEnabled() { return false; }

    public void registerAudioReceiver() {
        // The flag keeps a second call from registering this listener twice.
        if (!isEnabled || hasReceiverRegistered) return;
        hasReceiverRegistered = true;
        DeviceUtils.AudioInfoReceiver.register(this);
    }

    public void onWindowFocus(boolean hasFocus) {
        if (!isEnabled || !config.isEndCardEnabled) return;
        // Looked up again on each focus change; if the root view lacks the id, showEndCard returns
        // without building a presenter.
        endCardContainer = config.rootView.findViewById(ResourceIds.endCardContainerId);
        showEndCard(hasFocus);
    }

    /**
     * Each call builds a new presenter in place of the previous one, which is destroyed, and the
     * window focus value is passed as firstShow.
     */
    protected void showEndCard(boolean firstShow) {
        if (endCardContainer == null) return;

        if (playablePresenter != null) {
            playablePresenter.destroy();
        }
        playablePresenter = new PlayableAdPresenter(
                config.hostActivity, adModel, config.sourceTag,
                firstShow, endCardContainer
        );
        playablePresenter.setEndCardListener(config.endCardListener);
        playablePresenter.show(true, createEndCardCallback());
    }

    protected EndCardActionCallback createEndCardCallback() {
        return new EndCardActionCallback() {
            @Override
            public void onEndCardAction() {
                // Reports the end card state as false to the shared listener.
                config.endCardListener.onEndCardStateChanged(false);
            }
        };
    }

    public void onResume() {
        if (!isEnabled) return;

        isPageShowing = true;
        // Must come after isPageShowing is set, because setPlayableMuted returns early while it is
        // false.
        setPlayableMuted(config.isMuted);
        if (playablePresenter != null) {
            playablePresenter.onResume();
        }

        handleCountdown();

        if (AdModelUtils.isCloseButtonRequired(adModel)) {
            config.topBarManager.showCloseButton();
        }
    }

    /**
     * A skip time of -1 makes skip available at once, unless the ad needs a ready playable that is
     * not yet ready, in which case skip is disabled and nothing is reported. A value of 0 or more
     * hides the countdown and posts handler message 600 (or 1 when a needed playable is not ready)
     * after that many milliseconds. For example, 5000 with a ready presenter posts 600 after 5000
     * ms and reports 5000 to the listener. Any other negative value does nothing.
     */
    private void handleCountdown() {
        int showSkipTime = adModel.getSkipTime();
        if (showSkipTime == -1) {
            if (AdModelUtils.requiresPlayableReady(adModel)) {
                if (playablePresenter != null && playablePresenter.isReady()) {
                    config.canSkip.set(true);
                    config.skipController.enableSkip();
                } else {
                    config.skipController.disableSkip();
                    return;
                }
            } else {
                config.canSkip.set(true);
                config.skipController.enableSkip();
            }
        } else if (showSkipTime >= 0) {
            config.videoManager.setCountdownVisible(false);
            if (AdModelUtils.requiresPlayableReady(adModel)) {
                if (playablePresenter != null && playablePresenter.isReady()) {
                    config.handler.sendEmptyMessageDelayed(600, showSkipTime);
                } else {
                    config.handler.sendEmptyMessageDelayed(1, showSkipTime);
                    return;
                }
            } else {
                config.handler.sendEmptyMessageDelayed(600, showSkipTime);
            }
        } else {
            return;
        }
        // Only reached on the paths that did not return early; the not-ready paths skip this
        // report.
        if (config.adEventListener != null) {
            config.adEventListener.onSkipTimeSet(showSkipTime);
        }
    }

    public void onPause() {
        if (!isEnabled || isClosing.get()) return;
        if (playablePresenter != null) {
            playablePresenter.onPause();
        }
    }

    public void onStop() {
        if (!isEnabled || isClosing.get()) return;
        if (playablePresenter != null) {
            playablePresenter.onStop();
        }
    }

    public void unregisterAudioReceiver() {
        // Runs its teardown once: it destroys the presenter and hides the container as well as
        // unregistering the audio receiver.
        if (!isEnabled || isEndCardClosed) return;
        isEndCardClosed = true;

        if (playablePresenter != null) {
            playablePresenter.destroy();
        }
        if (endCardContainer != null) {
            endCardContainer.setVisibility(View.GONE);
        }

        DeviceUtils.AudioInfoReceiver.unregister(this);
    }

    public void setInteractionData(AdInteractionData data) {
        if (!isEnabled || playablePresenter == null) return;
        playablePresenter.setInteractionData(data);
    }

    public void onAdClose() {
    }

    public void setPlayableMuted(boolean isMuted) {
        // A mute change is dropped when playables are off, no presenter exists yet, or the page
        // has not resumed.
        if (!isEnabled || playablePresenter == null || !isPageShowing) return;
        playablePresenter.setMuted(isMuted);
    }


    @Override
    public void onCountdownTick(int remainingTime) {
        // A manual volume change only syncs the video and the playable: muted at zero, unmuted
        // otherwise. config.isMuted is left as it is.
        boolean isManualVolumeChange = config.volumeChangeTracker.isManualChange();
        if (isManualVolumeChange) {
            config.volumeChangeTracker.reset();

            if (remainingTime == 0) {
                config.videoManager.setMuted(true);
                setPlayableMuted(true);
            } else {
                config.videoManager.setMuted(false);
                setPlayableMuted(false);
            }
            return;
        }

        // The automatic path clears the tracked volume and changes the mute state only when volume
        // sync is on, and then it also records the state in config.isMuted.
        config.volumeChangeTracker.setLastVolume(-1);

        config.volumeChangeTracker.reset();
        if (config.isVolumeSyncEnabled) {
            if (remainingTime == 0) {
                config.isMuted = true;
                config.videoManager.setMuted(true);
                setPlayableMuted(true);
            } else {
                config.isMuted = false;
                config.videoManager.setMuted(false);
                setPlayableMuted(false);
            }
        }
    }

    public void onEndCardClick() {
        // compareAndSet lets only the first click run the close sequence, even with clicks racing.
        if (isClosing.compareAndSet(false, true)) {
            if (playablePresenter != null) {
                playablePresenter.setMuted(true);
            }
            config.topBarManager.setCloseButtonEnabled(true);
            config.closeStateManager.onClose(true, config.skipController);
            // When the close manager says to finish, the ad is reported closed and pending message
            // 600 stays queued. Otherwise the sound and skip buttons are shown and message 600 is
            // removed, so the delayed skip does not fire.
            if (config.closeStateManager.shouldFinish()) {
                config.adEventListener.onAdClosed(config.closeInfo);
                return;
            } else {
                config.topBarManager.updateSoundButton(config.isMuted,true);
                config.topBarManager.setSoundButtonVisible(true);
                config.topBarManager.setSkipButtonVisible(true);
            }
            config.handler.removeMessages(600);
        } else {
            config.topBarManager.performClose();
        }
    }

    /**
     * Does nothing in this class.
     */
    public void onVideoStatusChange(int status) {
    }

    /**
     * Stays false until the first onResume with playables enabled.
     */
    public boolean isPageShowing() {
        return isPageShowing;
    }

    public void onProgressUpdate(long progress) {
    }
}
