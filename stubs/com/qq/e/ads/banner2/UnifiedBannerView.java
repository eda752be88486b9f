// Stand-in for the ad SDK's banner: a plain view that receives its ad while the device has a network.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Activity activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    public void loadAD() {
        AdError error = AdError.ifNoNetwork(getContext());
        if (error != null) {
            listener.onNoAD(error);
        } else {
            listener.onADReceive();
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
