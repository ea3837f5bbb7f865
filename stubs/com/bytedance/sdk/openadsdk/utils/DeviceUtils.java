// Stand-in for a Pangle SDK internal that RewardBaseController stands on (not rebuilt): a plain
// class that keeps what the controller sets, so that a caller can see it.
package com.bytedance.sdk.openadsdk.utils;

import com.bytedance.sdk.openadsdk.callback.CountdownListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class DeviceUtils {
    private DeviceUtils() {}

    /** Keeps the listeners that follow the device's audio (volume) changes. */
    public static final class AudioInfoReceiver {
        public static final List<CountdownListener> LISTENERS = new CopyOnWriteArrayList<>();

        private AudioInfoReceiver() {}

        public static void register(CountdownListener listener) {
            LISTENERS.add(listener);
        }

        public static void unregister(CountdownListener listener) {
            LISTENERS.remove(listener);
        }
    }
}
