// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.playable.endcard;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.callback.EndCardActionCallback;
import com.bytedance.sdk.openadsdk.component.reward.base.RewardControllerConfig;
import com.bytedance.sdk.openadsdk.core.interaction.AdInteractionData;
import com.bytedance.sdk.openadsdk.core.model.AdModel;

public class PlayableAdPresenter {
    public final Activity hostActivity;
    public final AdModel adModel;
    public final String sourceTag;
    public final boolean firstShow;
    public final FrameLayout container;

    public RewardControllerConfig.EndCardListener endCardListener;
    public EndCardActionCallback actionCallback;
    public View endCardView;
    public AdInteractionData interactionData;
    /** Set once the playable content has loaded. */
    public boolean ready;
    public boolean muted;
    public boolean resumed;
    public boolean paused;
    public boolean stopped;
    public boolean destroyed;

    public PlayableAdPresenter(Activity hostActivity, AdModel adModel, String sourceTag,
                               boolean firstShow, FrameLayout container) {
        this.hostActivity = hostActivity;
        this.adModel = adModel;
        this.sourceTag = sourceTag;
        this.firstShow = firstShow;
        this.container = container;
    }

    public void setEndCardListener(RewardControllerConfig.EndCardListener listener) {
        endCardListener = listener;
    }

    /** Puts the end card's view into the container. */
    public void show(boolean visible, EndCardActionCallback callback) {
        actionCallback = callback;
        endCardView = new View(container.getContext());
        endCardView.setVisibility(visible ? View.VISIBLE : View.GONE);
        container.addView(endCardView);
    }

    public boolean isReady() {
        return ready;
    }

    public void onResume() {
        resumed = true;
        paused = false;
    }

    public void onPause() {
        paused = true;
        resumed = false;
    }

    public void onStop() {
        stopped = true;
    }

    public void destroy() {
        destroyed = true;
        if (endCardView != null) container.removeView(endCardView);
    }

    public void setInteractionData(AdInteractionData data) {
        interactionData = data;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
