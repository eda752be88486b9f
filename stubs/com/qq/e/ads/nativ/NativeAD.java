// Stand-in for the ad SDK's native ads: while the device has a network, a load delivers image ads.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    private final Context context;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.listener = listener;
    }

    /** The stand-in's ads belong to every category, so the list changes nothing. */
    public void setCategories(List<String> categories) {
    }

    public void loadAD(int count) {
        AdError error = AdError.ifNoNetwork(context);
        if (error != null) {
            listener.onNoAD(error);
            return;
        }
        List<NativeADDataRef> ads = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            ads.add(new NativeADDataRef(1, "http://localhost/" + posId + "/" + i + ".png",
                    "Native ad " + i, "An ad for position " + posId));
        }
        listener.onADLoaded(ads);
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError adError);

        void onADStatusChanged(NativeADDataRef nativeADDataRef);

        void onADError(NativeADDataRef nativeADDataRef, AdError adError);
    }
}
