/*
 * Tests the JNIHelper script bridge under Robolectric against the ad SDK stubs, whose ads arrive
 * while a network is active and fail with an AdError once takeNetworkAway clears it. Before each
 * test JNIHelper's static ad fields and flag are reset and a fresh AppActivity is built, so no ad
 * object or activity from an earlier test is held. Helpers call bridge methods by reflection and
 * drain the main looper. Assertions then read ShadowLog entries, the recorded analytics events,
 * toasts and the activity's views.
 */
package com.velsavex.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.umeng.analytics.MobclickAgent;
import com.velsavex.axefight.AppActivity;
import com.velsavex.axefight.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The shadow replaces MobclickAgent.onEvent. instrumentedPackages makes Robolectric instrument the
 * com.umeng.analytics classes, which the shadow needs in order to take effect.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JNIHelperTest.ShadowMobclickAgent.class, instrumentedPackages = "com.umeng.analytics")
public class JNIHelperTest {
    /**
     * JNIHelper logs its ad callbacks, such as onADOpened and onADExposure, under its full class
     * name, so they are counted under this tag.
     */
    private static final String TAG = "com.velsavex.jni.JNIHelper";
    private AppActivity activity;

    @Implements(MobclickAgent.class)
    public static class ShadowMobclickAgent {
        /**
         * Each onEvent call is stored as {context, eventName, map}. The list is static, so launch
         * clears it before every test.
         */
        static final List<Object[]> events = new ArrayList<>();

        @Implementation
        protected static void onEvent(Context context, String eventName, Map<String, String> map) {
            events.add(new Object[] {context, eventName, map});
        }
    }

    @Before
    public void launch() {
        // These names must match JNIHelper's static fields; if one is renamed, setStaticField
        // throws and every test fails in setup.
        for (String field : new String[] {"mActivity", "rewardVideoAD", "nativeInterstitialAd", "mBannerView",
                "mInterstitialAD", "rootContainer", "bannerContainerView"}) {
            ReflectionHelpers.setStaticField(JNIHelper.class, field, null);
        }
        // Reset with the ad fields so that no test starts with it already set.
        ReflectionHelpers.setStaticField(JNIHelper.class, "adLoaded", false);
        ShadowMobclickAgent.events.clear();
        // setup() runs onCreate, which hands this new activity to JNIHelper.init.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Invokes a one-argument static JNIHelper method. It then idles the main looper so that
     * anything posted through runOnUiThread or runOnGLThread has run before the assertions.
     */
    private void call(String method, Object arg, Class<?> type) {
        ReflectionHelpers.callStaticMethod(JNIHelper.class, method, ReflectionHelpers.ClassParameter.from(type, arg));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void showAd(String location) {
        call("showAd", location, String.class);
    }

    private void storeGameParam(String json) {
        activity.getSharedPreferences("game_sdk", 0).edit().putString("game_param", json).commit();
    }

    private void takeNetworkAway() {
        // With no active network, every stub's load reports AdError 5004 instead of an ad.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static int count(String tag, String msg) {
        // Counts exact message matches under the tag. ShadowLog keeps entries until it is cleared.
        return Collections.frequency(ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).toList(), msg);
    }

    /**
     * Clearing the log makes each call return only the opens since the previous call. It also
     * empties every other tag, so counts taken afterwards start from zero.
     */
    private static int interstitialsOpened() {
        int opened = count(TAG, "onADOpened");
        ShadowLog.clear();
        return opened;
    }

    private static boolean bannerShown() {
        // A banner view can exist while detached; having a parent means it is shown.
        return JNIHelper.mBannerView != null && JNIHelper.mBannerView.getParent() != null;
    }

    @Test
    public void startHandsTheActivityToJNIHelper() {
        showAd("Home");
        ViewGroup holder = (ViewGroup) JNIHelper.mBannerView.getParent();
        // Passes only if the banner went into this activity's content view, two levels above its
        // holder, so init received this activity.
        assertSame(activity.findViewById(android.R.id.content), holder.getParent().getParent());
    }

    @Test
    public void showAdWithoutParametersShowsBannersAndOnlyTheMainInterstitial() {
        // No parameters are stored, so getParam falls back and every switch keeps its default.
        showAd("Home");
        assertTrue(bannerShown());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ((View) JNIHelper.mBannerView.getParent()).getLayoutParams();
        // The banner holder is 130 px tall and pinned to the bottom of its parent.
        assertEquals(130, params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(0, interstitialsOpened());
        // With the defaults, Main opens an interstitial and SelectMap and SafeScene open none.
        showAd("Main");
        assertEquals(1, interstitialsOpened());
        showAd("SelectMap");
        showAd("SafeScene");
        assertEquals(0, interstitialsOpened());
        // Pause and Over open one each, counted together as 2.
        showAd("Pause");
        showAd("Over");
        assertEquals(2, interstitialsOpened());
        showAd("Elsewhere");
        assertEquals(0, interstitialsOpened());
    }

    @Test
    public void showAdFollowsTheStoredSwitches() {
        // A value of 1 switches an ad off. home_banner 1 keeps Home without a banner and main_cp 1
        // stops Main's interstitial, while ss_cp 0 lets SafeScene open one.
        storeGameParam("{\"home_banner\":1,\"main_banner\":1,\"game_banner\":1,\"over_banner\":1,\"main_cp\":1,\"map_cp\":0,\"ss_cp\":0}");
        showAd("Home");
        assertNull(JNIHelper.mBannerView);
        // GameBack shows a banner even though every banner switch is 1.
        showAd("GameBack");
        assertTrue(bannerShown());
        View banner = JNIHelper.mBannerView;
        // Main detaches the banner but keeps the view, which is reused later.
        showAd("Main");
        assertFalse(bannerShown());
        assertEquals(0, interstitialsOpened());
        showAd("SelectCharacter");
        assertEquals(1, interstitialsOpened());
        showAd("SafeScene");
        assertFalse(bannerShown());
        assertEquals(1, interstitialsOpened());
        showAd("Over");
        assertFalse(bannerShown());
        assertEquals(1, interstitialsOpened());
        // Two Interstitial calls reattach that same banner view once: its holder ends with a
        // single child, and two interstitials open.
        showAd("Interstitial");
        showAd("Interstitial");
        assertSame(banner, JNIHelper.mBannerView);
        assertEquals(1, ((ViewGroup) banner.getParent()).getChildCount());
        assertEquals(2, interstitialsOpened());
    }

    @Test
    public void showAdKeepsSwitchesReadBeforeTheFirstBadKey() {
        // The string value makes main_banner a bad key. home_banner, read before it, still
        // applies, while main_banner and map_cp keep their defaults.
        storeGameParam("{\"home_banner\":1,\"main_banner\":\"off\",\"map_cp\":0}");
        showAd("Home");
        assertNull(JNIHelper.mBannerView);
        showAd("Main");
        assertTrue(bannerShown());
        assertEquals(1, interstitialsOpened());
        showAd("SelectMap");
        assertEquals(0, interstitialsOpened());
    }

    @Test
    public void showInterstitialAdShowsOnceReceived() {
        // With a network the stub receives the ad at once, and JNIHelper shows it, which logs an
        // exposure and an open.
        JNIHelper.showInterstitialAd();
        assertEquals(1, count(TAG, "onADExposure"));
        assertEquals(1, interstitialsOpened());
        takeNetworkAway();
        // Without a network the load fails and nothing opens.
        JNIHelper.showInterstitialAd();
        assertEquals(0, interstitialsOpened());
    }

    @Test
    public void showVideoPlaysTheVideoLoadedByShowAdAndCallsTheScripts() {
        String bridge = "Cocos2dxJavascriptJavaBridge";
        // Before any showAd no video is loaded, and nothing reaches the scripts.
        call("showVideo", "Home", String.class);
        assertTrue(ShadowLog.getLogsForTag(bridge).isEmpty());
        // showAd at any location, even an unknown one, loads the reward video.
        showAd("Elsewhere");
        call("showVideo", "Home", String.class);
        assertEquals(1, count(bridge, "evalString: cc.NativeCallBack.videoCallBack(1)"));
        assertEquals(1, count(bridge, "evalString: cc.NativeCallBack.videoCallBack(2)"));
        // Loads again, then a load fails without a network. showVideo still plays, so the earlier
        // loaded video survives the failed load and callback 1 is counted twice.
        showAd("Elsewhere");
        takeNetworkAway();
        showAd("Elsewhere");
        call("showVideo", "Home", String.class);
        assertEquals(2, count(bridge, "evalString: cc.NativeCallBack.videoCallBack(1)"));
        // This load also fails, and the scripts are told 3 once.
        showAd("Elsewhere");
        assertEquals(1, count(bridge, "evalString: cc.NativeCallBack.videoCallBack(3)"));
    }

    @Test
    public void eventSendsTheModelKeyedToTheWholeJson() {
        // Only the first call is sent, as {model value: whole JSON}. The text that is not JSON and
        // the object without a model send nothing.
        String data = "{\"model\":\"m1\",\"level\":3}";
        JNIHelper.event("level", data);
        JNIHelper.event("level", "not json");
        JNIHelper.event("level", "{\"level\":3}");
        assertEquals(1, ShadowMobclickAgent.events.size());
        Object[] sent = ShadowMobclickAgent.events.get(0);
        assertSame(activity, sent[0]);
        assertEquals("level", sent[1]);
        assertEquals(Collections.singletonMap("m1", data), sent[2]);
    }

    @Test
    public void showToastWorksFromAnyThread() throws Exception {
        // The toast appears only after the main looper is idled, so showToast posts it to the UI
        // thread from the calling thread.
        Thread thread = new Thread(() -> JNIHelper.showToast("hello"));
        thread.start();
        thread.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void gameExitLogs() {
        JNIHelper.gameExit();
        assertEquals(1, count(TAG, "gameExit"));
    }

    private NativeInterstitialAd showNativeAd(int ms) {
        // Passes the int delay by reflection, then reads the created ad back from JNIHelper's
        // static field.
        call("shownativeInterstitialAd", ms, int.class);
        return ReflectionHelpers.getStaticField(JNIHelper.class, "nativeInterstitialAd");
    }

    @Test
    public void nativeInterstitialShowsTheAdWithADelayedCloseButton() throws Exception {
        List<Uri> requested = new ArrayList<>();
        Bitmap served = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        // Swaps Picasso's singleton for one whose handler answers every request with the 40x40
        // bitmap and records the URI, so the icon loads without a network.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", new Picasso.Builder(activity).addRequestHandler(new RequestHandler() {
            @Override
            public boolean canHandleRequest(Request data) {
                return true;
            }

            @Override
            public Result load(Request request, int networkPolicy) {
                requested.add(request.uri);
                return new Result(served, Picasso.LoadedFrom.NETWORK);
            }
        }).build());
        // Judging by the loop below, the 500 is the delay in ms before the close button turns
        // visible.
        NativeInterstitialAd ad = showNativeAd(500);
        // native_layout's parent is the overlay whose visibility shows or hides the whole ad.
        View overlay = (View) activity.findViewById(R.id.native_layout).getParent();
        View close = activity.findViewById(R.id.native_close);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The texts come from the first ad the stub delivers.
        assertEquals("Native ad 1", ((TextView) activity.findViewById(R.id.apptitle)).getText().toString());
        assertEquals("An ad for position YOUR_NATIVE_POS_ID", ((TextView) activity.findViewById(R.id.appdesc)).getText().toString());
        assertEquals("查看详情", ((TextView) activity.findViewById(R.id.native_but)).getText().toString());
        assertTrue(count("NativeADDataRef", "onExposured Native ad 1") > 0);
        assertEquals(View.INVISIBLE, close.getVisibility());
        ImageView icon = activity.findViewById(R.id.native_icon);
        // Polls at most 250 times at 20 ms each, about 5 s, advancing both real time and the
        // looper clock so the delayed close and Picasso's background load can finish.
        for (int i = 0; i < 250 && (close.getVisibility() != View.VISIBLE || icon.getDrawable() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(Uri.parse("http://localhost/YOUR_NATIVE_POS_ID/1.png"), requested.get(0));
        assertTrue(served.isRecycled());
        assertNotNull(icon.getDrawable());
        close.performClick();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
        // Reloading shows the overlay again with the close button hidden.
        ad.loadNativeAd();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(View.INVISIBLE, close.getVisibility());
        ad.hideNativeAd();
        assertEquals(View.INVISIBLE, overlay.getVisibility());
    }

    @Test
    public void nativeInterstitialClicksReportAndHide() {
        NativeInterstitialAd ad = showNativeAd(1000);
        View overlay = (View) activity.findViewById(R.id.native_layout).getParent();
        // Each of the three views reports a click and hides the overlay, so three clicks are
        // logged.
        for (int id : new int[] {R.id.native_layout, R.id.native_icon, R.id.native_but}) {
            ad.loadNativeAd();
            activity.findViewById(id).performClick();
            assertEquals(View.INVISIBLE, overlay.getVisibility());
        }
        assertEquals(3, count("NativeADDataRef", "onClicked Native ad 1"));
        // loadNativeAd(params) sets the given params object on the overlay itself.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(200, 300);
        ad.loadNativeAd(params);
        assertSame(params, overlay.getLayoutParams());
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void nativeInterstitialFallsBackToThePlainInterstitialWithoutAnAd() {
        // Without a network the native load fails, and the ad falls back to the plain
        // interstitial.
        takeNetworkAway();
        showNativeAd(1000);
        assertEquals(2, count(TAG, "showInterstitialAd"));
        assertNotNull(JNIHelper.mInterstitialAD);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void dip2pxRoundsToTheNearestPixel() {
        assertEquals(15, NativeInterstitialAd.dip2px(activity, 10));
        assertEquals(2, NativeInterstitialAd.dip2px(activity, 1));
        assertEquals(0, NativeInterstitialAd.dip2px(activity, 0.3f));
    }
}
