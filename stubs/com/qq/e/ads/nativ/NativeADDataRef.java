// Stand-in for the ad SDK's native ad data: an image ad that is not an app; clicks and exposures are logged.
package com.qq.e.ads.nativ;

import android.util.Log;
import android.view.View;

import java.util.Collections;
import java.util.List;

public class NativeADDataRef {
    private final int adPatternType;
    private final String imgUrl;
    private final String title;
    private final String desc;

    public NativeADDataRef(int adPatternType, String imgUrl, String title, String desc) {
        this.adPatternType = adPatternType;
        this.imgUrl = imgUrl;
        this.title = title;
        this.desc = desc;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public List<String> getImgList() {
        return Collections.singletonList(imgUrl);
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    /**
     * Fixed at false here, and the status and progress below are fixed at 0, whereas the SDK's
     * data reports these for each ad.
     */
    public boolean isAPP() {
        return false;
    }

    public int getAPPStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public void onClicked(View view) {
        Log.i("NativeADDataRef", "onClicked " + title);
    }

    public void onExposured(View view) {
        Log.i("NativeADDataRef", "onExposured " + title);
    }
}
