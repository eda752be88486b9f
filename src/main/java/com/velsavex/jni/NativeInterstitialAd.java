/*
 * Shows a full-screen native ad overlay above an Activity's content, and calls
 * JNIHelper.showInterstitialAd() instead when no ad arrives or loading fails. The constructor
 * builds a hidden overlay, creates the NativeAD with a listener and requests one ad. onADLoaded
 * makes the overlay visible, loads the image through Picasso with RoundedCornerTransform, binds
 * text and click handlers with AQuery, and schedules the close button. The loaded ad sits in
 * adItem, which the click handlers and getADButtonText read. Later requests go through
 * loadNativeAd(), and the click and close handlers only hide the overlay, so the same views are
 * reused.
 */
package com.velsavex.jni;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.velsavex.axefight.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NativeInterstitialAd
{

    private Activity mActivity;
    private RelativeLayout nativeAdView;
    /**
     * Found by R.id.native_layout and handed to onExposured for exposure counting; it is looked up
     * again on each no-arg loadNativeAd() call.
     */
    private ViewGroup mAppDownloadAdView;
    private NativeAD nativeAD;
    /**
     * First ad of the most recent load; null until onADLoaded first runs with a non-empty list.
     */
    private NativeADDataRef adItem;
    private AQuery mAQuery;
    private String posid;

    private int closeDelay;

    protected AQuery $;

    /**
     * Null until the first ad loads, which is why loadNativeAd() checks it before hiding it.
     */
    private ImageView closeView;

    /**
     * closeDelay is the delay in milliseconds before the close button appears. The overlay is
     * added to the activity before the first load request is sent.
     */
    public NativeInterstitialAd(Activity activity, String posid, int closeDelay)
    {
        mActivity = activity;
        this.closeDelay = closeDelay;

        mAQuery = new AQuery(activity);
        // Must run before the findViewById below, so that the inflated layout is already in the
        // activity and its native_layout view can be found.
        initNativeAdView();
        mAppDownloadAdView = mActivity.findViewById(R.id.native_layout);
        // A new instance always has a null nativeAD, so the constructor always takes this branch.
        if (nativeAD == null)
        {
            this.posid = posid;
            nativeAD = new NativeAD(mActivity, "1109440369", this.posid, new NativeAD.NativeAdListener()
            {
                @Override
                public void onADLoaded(List<NativeADDataRef> list)
                {
                    // loadAD(1) asks for a single ad, so only the first entry is used; an empty
                    // list falls back to the interstitial like onNoAD.
                    if (list.size() > 0)
                    {
                        adItem = list.get(0);
                        // The overlay starts INVISIBLE from initNativeAdView(), and this is the
                        // point where it first shows.
                        if(nativeAdView != null && nativeAdView.getVisibility() != View.VISIBLE){
                            nativeAdView.setVisibility(View.VISIBLE);
                        }

                        // Pattern types other than 1, 3 and 4 leave the URL null, so Picasso gets
                        // no image to load.
                        String portrait = null;
                        if (adItem.getAdPatternType() == 3)
                        {
                            portrait = adItem.getImgList().get(0);
                        } else if (adItem.getAdPatternType() == 1)
                        {
                            portrait = adItem.getImgUrl();
                        }else if(adItem.getAdPatternType() == 4){
                            portrait = adItem.getImgUrl();
                        }

                        // The radius of 15 is applied in the decoded bitmap's own pixels, not in
                        // dp, so how round the corners look depends on the image size.
                        Picasso.with(mActivity).load(portrait).transform(new RoundedCornerTransform(15)).into((ImageView)nativeAdView.findViewById(R.id.native_icon));
                        closeView = nativeAdView.findViewById(R.id.native_close);
                        // Show the close button after the configured delay
                        final Timer timer = new Timer();
                        // Each loaded ad starts its own Timer, and loadNativeAd() hides the button
                        // again first. The task cancels its Timer after one run, so the delay fires
                        // only once per load and the Timer's thread ends.
                        timer.schedule(new TimerTask()
                        {
                            @Override
                            public void run()
                            {
                                mActivity.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        closeView.setVisibility(View.VISIBLE);
                                    }
                                });
                                timer.cancel();
                            }
                        }, closeDelay);

                        // Use AQuery to bind the ad data to the views
                        mAQuery.id(R.id.appdesc).text(adItem.getDesc() == null ? "" : adItem.getDesc());
                        mAQuery.id(R.id.apptitle).text(adItem.getTitle() == null ? "" : adItem.getTitle());
                        // The label is computed once per load; onADStatusChanged does nothing, so
                        // download progress shown here does not change until the next load.
                        mAQuery.id(R.id.native_but).text(getADButtonText());

            /* 将广告面板和数据绑定后，可以使用adItem.onExposured，通知SDK进行曝光计数
             */
                        mAQuery.id(R.id.native_layout).clicked(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                adItem.onClicked(v);
                                //点击广告按钮隐藏广告
                                hideNativeAd();
                            }
                        });
                        mAQuery.id(R.id.native_icon).clicked(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                adItem.onClicked(v);
                                //点击广告按钮隐藏广告
                                hideNativeAd();
                            }
                        });
                        mAQuery.id(R.id.native_but).clicked(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                adItem.onClicked(v);
                                //点击广告按钮隐藏广告
                                hideNativeAd();
                            }
                        });

                        // Closing only hides the overlay; the ad stays in adItem until the next
                        // load replaces it.
                        mAQuery.id(R.id.native_close).clicked(adCloseListener);

                        // 当绑定AD后，可以使用adItem.onExposured(mAppDownloadAdView)方法通知SDK进行原生信息流广告曝光计数;
                        adItem.onExposured(mAppDownloadAdView);
                    }else
                    {
                        //如果没有返回广告，直接显示插屏
                        JNIHelper.showInterstitialAd();
                        // Logged after the fallback has already been requested.
                        Log.i("AD_DEMO", "NOADReturn");
                    }
                }

                // No ad for this request: the interstitial is shown in place of the overlay, which
                // stays hidden.
                @Override
                public void onNoAD(AdError adError)
                {
                    //没有广告时直接显示插屏
                    JNIHelper.showInterstitialAd();
                }

                @Override
                public void onADStatusChanged(NativeADDataRef nativeADDataRef)
                {
                }

                // An error on a loaded ad also falls back to the interstitial, leaving the
                // overlay's visibility unchanged.
                @Override
                public void onADError(NativeADDataRef nativeADDataRef, AdError adError)
                {
                    //出错时直接显示插屏
                    JNIHelper.showInterstitialAd();
                }
            });
        }
        // An empty category list is set before every constructor request, whichever branch ran
        // above.
        ArrayList<String> categories = new ArrayList<>();
        nativeAD.setCategories(categories);
        nativeAD.loadAD(1);

    }

    /**
     * A full-screen RelativeLayout is added with addContentView so it stacks above the activity's
     * existing content. The ad layout is centered inside it and starts INVISIBLE until an ad
     * loads.
     */
    private void initNativeAdView(){
        RelativeLayout adLayout = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams adLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        adLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adLayout.setGravity(Gravity.CENTER);
        mActivity.addContentView(adLayout,adLayoutParams);

        // Inflating with a null root drops the layout root's own params, so params are set
        // explicitly below. The same params object is shared with the wrapper.
        nativeAdView = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.native_interstitial_layout, null);
        nativeAdView.setVisibility(View.INVISIBLE);
        nativeAdView.setGravity(Gravity.CENTER);
        nativeAdView.setLayoutParams(adLayoutParams);
        adLayout.addView(nativeAdView);
    }


    /**
     * Maps the ad to its button label: non-app ads and unknown status values get "查看详情". For
     * example, status 4 with progress 37 returns "下载中37%", while progress 0 gives "下载中" with no
     * percentage.
     */
    private String getADButtonText()
    {
        if (adItem == null)
        {
            return  "……";
        }

        if (!adItem.isAPP())
        {
            return "查看详情";
        }
        int appStatus = adItem.getAPPStatus();
        switch (appStatus)
        {
            case 0:
                return "点击下载";
            case 1:
                return "点击启动";
            case 2:
                return "点击更新";
            case 4:
                if (adItem.getProgress() > 0)
                {
                    return "下载中" + adItem.getProgress() + "%";
                }
                return "下载中";
            case 8:
                return "下载完成";
            case 16:
                return "下载失败,点击重试";
            default:
                return "查看详情";
        }
    }

    /**
     * Hides the close button before the request so that the new load's timer reveals it again
     * after closeDelay. The overlay itself is left as is until onADLoaded sets it visible.
     */
    public void loadNativeAd()
    {
        if (closeView != null)
        {
            closeView.setVisibility(View.INVISIBLE);
        }
        mAppDownloadAdView = mActivity.findViewById(R.id.native_layout);
        if (nativeAD != null)
        {
            nativeAD.loadAD(1);
        }

    }

    /**
     * 加载原生广告
     */
    public void loadNativeAd(RelativeLayout.LayoutParams params) {
        // Swaps the overlay's layout params before requesting. Unlike the no-arg overload, it
        // neither hides the close button nor refreshes mAppDownloadAdView.
        if (nativeAD != null) {
            nativeAdView.setLayoutParams(params);
            nativeAD.loadAD(1);
        }
    }

    /**
     * Only changes visibility; the views stay attached so later loads reuse them.
     */
    public void hideNativeAd()
    {
        if (nativeAdView != null)
        {
            nativeAdView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A field initializer, so it already exists when the constructor's listener attaches it to
     * native_close.
     */
    View.OnClickListener adCloseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            if (nativeAdView != null)
            {
                nativeAdView.setVisibility(View.INVISIBLE);
            }
        }
    };


    /**
     * Writes msg at info level under this class's name as the tag.
     */
    private static void logOut(String msg){
        Log.i("NativeInterstitialAd",msg);
    }


    /**
     * Picasso transformation that returns a copy of the image with rounded corners.
     */
    public class RoundedCornerTransform implements Transformation {

        private int radius;

        /**
         * @param radius 圆角半径
         */
        public RoundedCornerTransform(int radius) {
            this.radius = radius;
        }

        @Override
        public Bitmap transform(Bitmap source) {
            int width = source.getWidth();
            int height = source.getHeight();
            Bitmap bitmap = Bitmap.createBitmap(width, height, source.getConfig());
            Paint paint = new Paint();
            Canvas canvas = new Canvas(bitmap);
            paint.setAntiAlias(true);
            // The first pass fills a rounded rectangle using the source as a clamped shader, which
            // gives the target bitmap its rounded shape.
            paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(new Rect(0, 0, width, height)), radius, radius, paint);
            paint.setFilterBitmap(true);
            // SRC_IN keeps the source only where the rounded shape was drawn, so the corner areas
            // stay as they were in the newly created bitmap.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(source, 0, 0, paint);
            // Picasso's Transformation contract expects the input to be recycled when a different
            // bitmap is returned.
            source.recycle();
            return bitmap;
        }

        @Override
        public String key() {
            // Picasso uses this key when caching, and including the radius keeps images rounded
            // with different radii apart.
            return "round : radius = " + radius;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive results to the nearest pixel. For example,
        // 15 dp at density 1.5 gives 22.5 + 0.5 = 23, and at density 2.0 gives 30.5, which becomes
        // 30.
        return (int) (dpValue * scale + 0.5f);

    }

}
