/*
 * Connects a Cocos2d-x game's script side to native Android ads, analytics and toasts through
 * static methods that all share one activity reference set by init. showAd reads a JSON config
 * string from GameSdk, turns it into per-scene banner and interstitial switches, and calls the
 * banner, interstitial and reward-video helpers. Ad SDK callbacks can arrive off the main thread,
 * so view work is posted to the UI thread and script callbacks go to the GL thread through
 * videoCallBack. init has to run first, because methods such as showBanner and videoCallBack call
 * into mActivity directly.
 */
package com.velsavex.jni;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.game.sdk.GameSdk;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIHelper {
    private static String TAG = JNIHelper.class.getCanonicalName();
    /**
     * Assigned only by init. Until then it is null, and any helper that calls a method on it
     * throws NullPointerException.
     */
    private static Cocos2dxActivity mActivity;
    /**
     * Only logOut checks this flag. The direct Log.i calls in the listeners always log.
     */
    private static boolean isLog = true;

    public static void init(Cocos2dxActivity a) {
        mActivity = a;
    }

    /**
     * @param location 位置
     */
    public static void showAd(String location) {
        // A flag value of 0 means show. With no config, banners and the Main interstitial are on,
        // and the map and safe-scene interstitials are off. The getInt calls run in order and stop
        // at the first missing key, which throws. Example: with {"home_banner":1,"main_banner":0},
        // homeBanner becomes 1 and mainBanner 0. The lookup of "game_banner" then throws, so
        // gameBanner, overBanner and mainCp stay 0, and mapCp and ssCp stay 1.
        int homeBanner = 0, mainBanner = 0,
                gameBanner = 0,
                overBanner = 0,
                mainCp = 0, mapCp = 1, ssCp = 1;
        String gameParam = GameSdk.getGameParam(mActivity);
        // A null or empty config skips parsing entirely, so every flag keeps its default.
        if (gameParam != null && !gameParam.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(gameParam);
                homeBanner = jsonObject.getInt("home_banner");
                mainBanner = jsonObject.getInt("main_banner");
                gameBanner = jsonObject.getInt("game_banner");
                overBanner = jsonObject.getInt("over_banner");
                mainCp = jsonObject.getInt("main_cp");
                mapCp = jsonObject.getInt("map_cp");
                ssCp = jsonObject.getInt("ss_cp");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        logOut("showAd location=" + location + "#GameParam=" + gameParam);
        // A reward video is created and loaded on showAd calls until one has loaded; a loaded one
        // is kept for showVideo.
        if (!adLoaded)
            initVideo();
        // A null location throws here, because a String switch calls hashCode. An unrecognised
        // location matches no case, so the call only does the reward-video load above.
        switch (location) {
            case "Home":
                // Home never hides the banner. If its flag is nonzero, a banner shown by an
                // earlier scene stays on screen.
                if (homeBanner == 0) {
                    showBanner("");
                }
                break;
            case "Main":
                if (mainBanner == 0) {
                    showBanner("");
                } else {
                    hideBanner();
                }
                if (mainCp == 0)
                    showInterstitialAd(homeInterstitialId);
                break;
            case "SelectCharacter":
            case "SelectMap":
                if (mapCp == 0)
                    showInterstitialAd(characterMapInterstitialId);
                break;
            case "Game":
                if (gameBanner == 0)
                    showBanner("game");
                else hideBanner();

                break;
            case "Over":
                if (overBanner == 0)
                    showBanner("over");
                else hideBanner();
                // Over and Pause show the over/pause interstitial every time. No config flag
                // controls it.
                showInterstitialAd(overPauseInterstitialId);
                break;
            case "Pause":
                showInterstitialAd(overPauseInterstitialId);
                break;
            case "GameBack":
                // GameBack shows the banner no matter what the config flags say.
                showBanner("");
                break;
            case "SafeScene":
                // The number is joined straight onto the text, so for example ssCp 1 logs
                // "1showSafeScene".
                logOut(ssCp + "show" + location);
                if (gameBanner == 0)
                    showBanner("game");
                else
                    hideBanner();
                if (ssCp == 0)
                    showInterstitialAd(safeSceneInterstitialId);
                break;
            case "Interstitial":
                // Shows the banner and the no-argument interstitial with no flag checks.
                showBanner("game");
                showInterstitialAd();
                break;

        }

    }

    /**
     * @param eventName 事件名称
     * @param data      JSON 字符串，含 model 字段
     */
    public static void event(String eventName, String data) {
        // data must be a JSON object with a string "model". The map gets one entry: the key is the
        // model value and the value is the whole data string. Example: {"model":"shop","id":3}
        // gives "shop" mapped to that full string. If the JSON is invalid or has no model, the
        // exception is caught and no event is sent.
        HashMap<String, String> map = new HashMap<String, String>();
        //第一步：实例化一个Map对象
        try {
            JSONObject jsonObject = new JSONObject(data);
            String m = jsonObject.getString("model");
            //第二步：往Map对象中添加键值对信息
            map.put(m, data);
            //第三步：调用MobclickAgent中的onEvent方法完成自定义事件统计
            MobclickAgent.onEvent(mActivity, eventName, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void showVideo(String location) {
        // Does nothing when no reward video has been created yet; once one is shown, the next
        // showAd loads a new one.
        if (rewardVideoAD != null) {
            // Clearing the flag before showing means the next showAd call creates and loads a
            // fresh reward video.
            adLoaded = false;
            rewardVideoAD.showAD();
        }

    }

    private static RewardVideoAD rewardVideoAD;
    /**
     * adLoaded is set by the onADLoad callback and cleared by showVideo. showAd reads it to decide
     * whether to load a new reward video.
     */
    private static boolean adLoaded, videoCached;

    public static void initVideo() {
        // Each call replaces rewardVideoAD. Every showAd call before a load succeeds creates
        // another instance, and only the newest one stays referenced.
        rewardVideoAD = new RewardVideoAD(mActivity, appId, "YOUR_REWARD_VIDEO_POS_ID", new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                adLoaded = true;
                Log.i(TAG, "onADLoad");
            }

            @Override
            public void onVideoCached() {
                videoCached = true;
                Log.i(TAG, "onVideoCached");
            }

            @Override
            public void onADShow() {
                Log.i(TAG, "onADShow");
            }

            @Override
            public void onADExpose() {
                Log.i(TAG, "onADExpose");
            }

            @Override
            public void onReward() {
                // The script receives 1 when the reward is granted, 2 when the ad closes and 3
                // from onError.
                videoCallBack(1);
                Log.i(TAG, "onReward");
            }

            @Override
            public void onADClick() {
                Log.i(TAG, "onADClick");
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "onVideoComplete");
            }

            @Override
            public void onADClose() {
                videoCallBack(2);
                Log.i(TAG, "onADClose");
            }

            @Override
            public void onError(AdError adError) {
                videoCallBack(3);
                Log.i(TAG, "adError");
            }
        });
        rewardVideoAD.loadAD();
    }

    public static void videoCallBack(final int value) {
        // The evalString call is queued onto the GL thread with runOnGLThread. For example, value
        // 2 evaluates "cc.NativeCallBack.videoCallBack(2)".
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.NativeCallBack.videoCallBack(" + value + ")");
            }
        });
    }

    /**
     * Created lazily on the UI thread and then reused, so later calls only load again.
     */
    private static NativeInterstitialAd nativeInterstitialAd;

    /**
     * The ad object is created once, so closeDelay only takes effect on the first call; later calls
     * just load again.
     */
    private static void shownativeInterstitialAd(final int closeDelay) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (nativeInterstitialAd == null)
                    nativeInterstitialAd = new NativeInterstitialAd(mActivity, nativeId, closeDelay);
                nativeInterstitialAd.loadNativeAd();
            }
        });
    }

    private static String bannerId = "YOUR_BANNER_POS_ID";
    private static String appId = "YOUR_APP_ID";
    private static String homeInterstitialId = "YOUR_INTERSTITIAL_POS_ID";
    private static String characterMapInterstitialId = "YOUR_INTERSTITIAL_POS_ID";
    private static String overPauseInterstitialId = "YOUR_INTERSTITIAL_POS_ID";
    private static String safeSceneInterstitialId = "YOUR_INTERSTITIAL_POS_ID";
    private static String nativeId = "YOUR_NATIVE_POS_ID";
    /**
     * Public and static. mBannerView goes back to null after hideBanner(true), which makes
     * showBanner build and load a new banner.
     */
    public static UnifiedBannerView mBannerView;
    public static UnifiedInterstitialAD mInterstitialAD;


    public static void showInterstitialAd() {
        showInterstitialAd(overPauseInterstitialId);
    }

    /**
     * A new interstitial is built per call and replaces mInterstitialAD; each is shown only once
     * its own loading succeeds.
     */
    private static void showInterstitialAd(final String adId) {
        logOut("showInterstitialAd");
        // The listener is created before the constructor returns, so it cannot refer to the result
        // as a local variable. The one-element array gives it a holder that is filled right after
        // construction. onADReceive shows that particular instance even if a later call has
        // replaced mInterstitialAD.
        final UnifiedInterstitialAD[] interstitialAD = new UnifiedInterstitialAD[1];
        mInterstitialAD = interstitialAD[0] = new UnifiedInterstitialAD(mActivity, appId, adId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                interstitialAD[0].show();
            }

            @Override
            public void onNoAD(AdError adError) {
                String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {
                Log.i(TAG, "onADOpened");
            }

            @Override
            public void onADExposure() {
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                Log.i(TAG, "onADLeftApplication");
            }

            @Override
            public void onADClosed() {
                Log.i(TAG, "onADClosed");

            }

        });
        // The load starts on the caller's thread. Unlike the banner and native paths, it is not
        // posted to the UI thread.
        mInterstitialAD.loadAD();
    }

    private static RelativeLayout rootContainer;
    private static RelativeLayout bannerContainerView;

    /**
     * Adds a full-screen layer over the activity content, with a bottom-aligned banner slot inside
     * it. The slot is 130 pixels tall and wraps its content in width. showBanner calls this once,
     * on the UI thread, when the slot is still null.
     */
    private static void initBannerContainerView() {
        rootContainer = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams relativeLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mActivity.addContentView(rootContainer, relativeLayoutParams);

        bannerContainerView = new RelativeLayout(mActivity);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 130);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerContainerView.setLayoutParams(layoutParams);
        rootContainer.addView(bannerContainerView);
    }

    private static void initBannerView() {
        // Creating the view and calling loadAD starts the banner request. Attaching the view to
        // the screen is left to showBanner.
        mBannerView = new UnifiedBannerView(mActivity, appId, bannerId, new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                String msg = String.format(Locale.getDefault(), "onNoAD, error code: %d, error msg: %s",
                        adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                Log.i(TAG, "onADReceive");
            }

            @Override
            public void onADExposure() {
                Log.i(TAG, "onADExposure");
            }

            @Override
            public void onADClosed() {
                Log.i(TAG, "onADClosed");
            }

            @Override
            public void onADClicked() {
                Log.i(TAG, "onADClicked");
            }

            @Override
            public void onADLeftApplication() {
                Log.i(TAG, "onADLeftApplication");
            }

            @Override
            public void onADOpenOverlay() {
                Log.i(TAG, "onADOpenOverlay");
            }

            @Override
            public void onADCloseOverlay() {
                Log.i(TAG, "onADCloseOverlay");
            }
        });
        mBannerView.loadAD();
    }

    /**
     * location is used only in the log line. Every call ends up in the same single banner slot.
     */
    private static void showBanner(final String location) {
        logOut("showBanner  location=" + location);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainerView == null)
                    initBannerContainerView();
                // If a banner is already attached, the call returns early so the same view is not
                // added twice.
                if (bannerContainerView.getChildCount() > 0 && mBannerView != null) {
                    return;
                }
                // After hideBanner(false), the view still exists, so it is re-attached without a
                // new load.
                if (mBannerView == null) {
                    initBannerView();
                }
                // Adding only to an empty slot means the slot never holds more than one banner
                // view.
                if (bannerContainerView != null && bannerContainerView.getChildCount() < 1) {
                    bannerContainerView.addView(mBannerView);
                }

            }
        });
    }

    private static void hideBanner() {
        hideBanner(false);
    }

    /**
     * hideBanner() passes false, which detaches the banner but keeps it for reuse. Passing true
     * also destroys the banner and clears the field.
     */
    private static void hideBanner(final boolean isDestroy) {
        logOut("hideBanner");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerContainerView != null) {
                    bannerContainerView.removeAllViews();
                }

                if (mBannerView != null && isDestroy) {
                    mBannerView.destroy();
                    mBannerView = null;
                }
            }
        });
    }


    public static void gameExit() {
        logOut("gameExit");
    }

    private EditText posId;
    private CheckBox posIdCheckBox;

    public static void showToast(final String str) {
        logOut("showToast=" + str);
        // The Handler is tied to the main looper, so the toast runs on the UI thread whichever
        // thread calls this. The empty message only serves to trigger handleMessage.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Toast.makeText(mActivity, str, Toast.LENGTH_SHORT).show();
                super.handleMessage(msg);
            }
        };
        handler.sendEmptyMessage(0);

    }

    /**
     * Log output is tagged with the class's canonical name and is skipped when isLog is false.
     */
    private static void logOut(final String s) {
        if (isLog)
            Log.i(TAG, s);
    }
}
