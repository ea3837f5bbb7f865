/*
 * Robolectric tests that drive one RewardBaseController through the calls a page makes and read
 * the results back from a shared RewardControllerConfig. The calls are audio receiver
 * registration, window focus, resume, countdown ticks and end-card clicks. Each test sets model
 * flags, builds a controller and calls focus before resume, so an end card exists when resume
 * runs. The flags are playableEnabled, playableReadyRequired, skipTime and closeButtonRequired.
 * The test then checks the presenter, the handler's queued messages, the skip controller, the top
 * bar and the ad event listener. One config object serves every controller in a test, so each call
 * sees state left by the calls before it.
 */
package com.bytedance.sdk.openadsdk.component.reward.base

import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.core.model.AdModel
import com.bytedance.sdk.openadsdk.utils.DeviceUtils
import com.bytedance.sdk.openadsdk.utils.ResourceIds
import com.teldevel.testing.newActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RewardBaseControllerTest {
    private val activity = newActivity()
    /**
     * The container carries the end-card container id so the controller can find it inside
     * rootView; the first test asserts that the presenter attaches to this exact view.
     */
    private val container = FrameLayout(activity).apply { id = ResourceIds.endCardContainerId }
    /**
     * playableEnabled must stay true for any call to act, as the last test shows. skipTime -1
     * reaches adEventListener.skipTime unchanged when skipping is allowed.
     */
    private val model = AdModel().apply { playableEnabled = true; skipTime = -1 }
    /**
     * Every controller in a test shares this config, with its handler, listener, managers and
     * flags. The skip test therefore clears handler messages and skipTime by hand between rounds.
     */
    private val config = RewardControllerConfig().apply {
        activity = this@RewardBaseControllerTest.activity
        hostActivity = this@RewardBaseControllerTest.activity
        adModel = model
        rootView = FrameLayout(activity).apply { addView(container) }
        handler = Handler(Looper.getMainLooper())
        isEndCardEnabled = true
        isMuted = true
    }

    /** A controller whose end card is showing and whose page has resumed. */
    private fun resumed(ready: Boolean = false, edit: AdModel.() -> Unit = {}) = RewardBaseController(config.apply { model.edit() }).apply {
        // edit runs on the shared model before construction, so it also changes the model for
        // later calls. ready is set on the presenter that this focus call just created, before
        // onResume reads it.
        onWindowFocus(true)
        playablePresenter.ready = ready
        onResume()
    }

    @Test
    fun `the end card shows in its container, resumes, and is torn down once`() {
        model.closeButtonRequired = true
        val controller = RewardBaseController(config)
        controller.registerAudioReceiver()
        controller.registerAudioReceiver()
        // A second register adds no second listener entry, so registering is idempotent.
        assertEquals(1, DeviceUtils.AudioInfoReceiver.LISTENERS.count { it === controller })

        controller.onWindowFocus(true)
        val presenter = controller.playablePresenter
        assertSame(container, presenter.container)
        assertEquals(1, container.childCount)
        // A presenter created by the first focus-in reports firstShow true and has put one view
        // into the container.
        assertTrue(presenter.firstShow)

        controller.onResume()
        assertTrue(controller.isPageShowing() && presenter.resumed && presenter.muted)
        // Nothing here requires a ready playable, so resume enables skipping at once and passes
        // the model's skipTime of -1 through to the listener.
        assertTrue(config.canSkip.get())
        assertEquals(true, config.skipController.skipEnabled)
        assertEquals(-1, config.adEventListener.skipTime)
        assertTrue(config.topBarManager.closeButtonShown)

        // Unregistering also destroys the presenter and hides the container.
        controller.unregisterAudioReceiver()
        assertTrue(presenter.destroyed)
        assertEquals(View.GONE, container.visibility)
        assertFalse(DeviceUtils.AudioInfoReceiver.LISTENERS.contains(controller))
        // The container is made visible again so the second unregister shows whether teardown runs
        // twice; it stays visible, so it does not.
        container.visibility = View.VISIBLE
        controller.unregisterAudioReceiver()
        assertEquals(View.VISIBLE, container.visibility)
    }

    @Test
    fun `a resume before any end card still runs, and a new end card destroys the previous one`() {
        val controller = RewardBaseController(config)
        // Resume needs no presenter: the page is marked showing and skipping enabled even before
        // any focus.
        controller.onResume()
        assertTrue(controller.isPageShowing() && config.canSkip.get())

        controller.onWindowFocus(true)
        val first = controller.playablePresenter
        // A later focus change builds a new presenter and destroys the previous one. The new one
        // reports firstShow false, and the container still holds one child, so the old view was
        // replaced rather than added to.
        controller.onWindowFocus(false)
        assertTrue(first.destroyed)
        assertFalse(controller.playablePresenter.destroyed || controller.playablePresenter.firstShow)
        assertEquals(1, container.childCount)
    }

    @Test
    fun `skip waits for a playable that must be ready`() {
        // With a ready playable required and the presenter not ready, resume turns skip off,
        // leaves canSkip false and reports no skip time.
        resumed { playableReadyRequired = true }
        assertEquals(false, config.skipController.skipEnabled)
        assertFalse(config.canSkip.get())
        assertNull(config.adEventListener.skipTime)

        // Without that requirement and with skipTime 500, resume queues a handler message whose
        // what is 600, hides the video countdown and reports 500.
        resumed { playableReadyRequired = false; skipTime = 500 }
        assertTrue(config.handler.hasMessages(600))
        assertFalse(config.videoManager.countdownVisible)
        assertEquals(500, config.adEventListener.skipTime)

        // The handler and listener outlive each controller, so the previous round's message and
        // skip time are cleared first.
        config.handler.removeMessages(600)
        config.adEventListener.skipTime = null
        resumed { playableReadyRequired = true }
        // Requiring readiness from an unready presenter queues message 1 and not 600; resuming
        // with ready true at the next step queues 600.
        assertTrue(config.handler.hasMessages(1) && !config.handler.hasMessages(600))
        assertNull(config.adEventListener.skipTime)
        resumed(ready = true)
        assertTrue(config.handler.hasMessages(600))
    }

    @Test
    fun `countdown ticks sync the mute state, a manual volume change only for this tick`() {
        val controller = resumed()
        config.volumeChangeTracker.manualChange = true
        // A pending manual volume change makes this tick unmute the video manager and presenter
        // while config.isMuted stays true. The tick consumes the manual flag.
        controller.onCountdownTick(3)
        assertEquals(false, config.videoManager.muted)
        assertFalse(controller.playablePresenter.muted)
        assertTrue(config.isMuted)
        assertFalse(config.volumeChangeTracker.isManualChange())

        config.isVolumeSyncEnabled = true
        // With volume sync on, tick 0 mutes the config, the video manager and the presenter and
        // sets lastVolume to -1; the tick with 2 at the next step unmutes the config and video
        // manager.
        controller.onCountdownTick(0)
        assertTrue(config.isMuted && config.videoManager.muted!! && controller.playablePresenter.muted)
        assertEquals(-1, config.volumeChangeTracker.lastVolume)
        controller.onCountdownTick(2)
        assertFalse(config.isMuted || config.videoManager.muted!!)
    }

    @Test
    fun `the first end-card click closes, later ones perform the close`() {
        var controller = resumed { skipTime = 100 }
        // The first click with skipTime 100 mutes the presenter and enables the close button. It
        // hands the skip controller to closeStateManager, shows the sound and skip buttons and
        // removes any queued 600 message, but closes nothing yet.
        controller.onEndCardClick()
        assertTrue(controller.playablePresenter.muted && config.topBarManager.closeButtonEnabled)
        assertSame(config.skipController, config.closeStateManager.closedSkip)
        assertTrue(config.topBarManager.soundButtonVisible && config.topBarManager.skipButtonVisible)
        assertFalse(config.handler.hasMessages(600))
        assertNull(config.adEventListener.closedWith)
        controller.onEndCardClick()
        // The second click performs one close on the top bar.
        assertEquals(1, config.topBarManager.closeCount)

        config.closeStateManager.finishOnClose = true
        controller = resumed()
        // With finishOnClose set, even the first click on a fresh controller closes through the
        // listener with config.closeInfo.
        controller.onEndCardClick()
        assertSame(config.closeInfo, config.adEventListener.closedWith)
    }

    @Test
    fun `nothing acts when the playable is not enabled`() {
        // With the playable disabled, every lifecycle call does nothing: no listener is left, no
        // view is attached and the page is not showing.
        model.playableEnabled = false
        val controller = RewardBaseController(config)
        controller.registerAudioReceiver()
        controller.onWindowFocus(true)
        controller.onResume()
        controller.unregisterAudioReceiver()
        assertTrue(DeviceUtils.AudioInfoReceiver.LISTENERS.isEmpty())
        assertEquals(0, container.childCount)
        assertFalse(controller.isPageShowing())
    }
}
