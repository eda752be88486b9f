// Stand-in for the ad SDK's reward video: loads while the device has a network, and plays through at once.
package com.qq.e.ads.rewardvideo;

import android.content.Context;

import com.qq.e.comm.util.AdError;

public class RewardVideoAD {
    private final Context context;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = AdError.ifNoNetwork(context);
        if (error != null) {
            listener.onError(error);
            return;
        }
        loaded = true;
        listener.onADLoad();
        listener.onVideoCached();
    }

    /** A loaded video plays once; showing one that is not loaded is an error. */
    public void showAD() {
        if (!loaded) {
            listener.onError(new AdError(4014, "video not loaded"));
            return;
        }
        loaded = false;
        listener.onADShow();
        listener.onADExpose();
        listener.onReward();
        listener.onVideoComplete();
        listener.onADClose();
    }
}
