/*
 * Exercises the ShowAds Cordova plugin inside a Robolectric-built MainActivity, whose WebView is
 * shadowed so that every loaded URL is recorded. Before each test, ShowAds' mutable static fields
 * are reset and the recorded URLs are cleared. Tests send plugin actions through the Cordova
 * plugin manager, let the main looper run the ad answers it posted, and then check either the
 * document events the page received or the view layout around the banner.
 */
package tbs.vertix.io;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.NativeToJsMessageQueue;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RecordingWebView.class)
public class AppTest {
    static final String EVENT = "javascript:cordova.fireDocumentEvent('";
    static final String LOADED = EVENT + "onAdLoaded')";
    static final String OPENED = EVENT + "onAdOpened')";
    static final String CLOSED = EVENT + "onAdClosed')";
    static final String AD = "{adId: 'ca-app-pub-123/456'";

    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Static so the shadow and the tests share one list; start() clears it, so each test sees
         * only its own URLs.
         */
        static final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            // Passing the URL on keeps getLastLoadedUrl working, which startLoadsTheLaunchPage
            // relies on.
            super.loadUrl(url);
        }
    }

    ViewGroup parent;
    SystemWebView page;

    /** Starts the app, with ShowAds' static state as in a new process. */
    @Before
    public void start() throws Exception {
        for (Field f : ShowAds.class.getDeclaredFields())
            if (!Modifier.isFinal(f.getModifiers())) {
                f.setAccessible(true);
                // Booleans become false, ints 0 and every other field null.
                f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
            }
        parent = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content);
        page = (SystemWebView) parent.getChildAt(0);
        // As cordova.js may: the page gets Cordova's answers as loaded URLs.
        ReflectionHelpers.<NativeToJsMessageQueue>getField(page.getCordovaWebView(), "nativeToJsMessageQueue").setBridgeMode(1);
        RecordingWebView.urls.clear();
    }

    /** Calls ShowAds as Cordova's bridge does. */
    void call(String action, String options) {
        // The callback id is fixed, and the options are wrapped as a one-element JSON argument
        // array, so an empty string sends "[]".
        page.getCordovaWebView().getPluginManager().exec("ShowAds", action, "1", "[" + options + "]");
    }

    void exec(String action, String options) {
        call(action, options);
        // Ad loads answer through tasks posted to the main thread, so no load or failure event
        // exists until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void assertEvents(String... urls) {
        assertEquals(List.of(urls), RecordingWebView.urls);
    }

    @Test
    public void startLoadsTheLaunchPage() {
        assertEquals("https://localhost/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void bannerLoadsForAWellFormedIdOnly() {
        // A two-letter id yields no event at all, while an id lacking the "/digits" part reaches
        // the ad request and fails.
        exec("initBannerAd", "{adId: 'ca'}");
        assertEvents();
        exec("initBannerAd", "{adId: 'ca-app-pub-123'}");
        assertEvents(EVENT + "onAdLoadFailed', 'Invalid request')");
        // Clearing keeps the failure event out of the next assertion.
        RecordingWebView.urls.clear();
        exec("initBannerAd", AD + "}");
        assertEvents(LOADED);
    }

    @Test
    public void interstitialOpensClosesAndLoadsTheNext() {
        exec("initInterstitialAd", AD + "}");
        exec("showInterstitialAd", "");
        // Init loads at once, the ad opens and closes during show, and another load follows the
        // close.
        assertEvents(LOADED, OPENED, CLOSED, LOADED);
    }

    @Test
    public void interstitialWithoutAutoLoadLoadsOnlyWhenAsked() {
        exec("initInterstitialAd", AD + ", autoLoad: false}");
        assertEvents();
        exec("loadInterstitialAd", "");
        exec("showInterstitialAd", "");
        assertEvents(LOADED, OPENED, CLOSED);
    }

    @Test
    public void bannerShowsWhereAskedOnceAndHides() {
        exec("initBannerAd", AD + ", position: 1}");
        exec("showBannerAd", "");
        // Showing twice must not add a second banner, as the child count of two shows.
        exec("showBannerAd", "");
        View banner = parent.getChildAt(1);
        assertEquals(2, parent.getChildCount());
        assertEquals(0, banner.getTop());
        assertEquals(parent.getHeight() - banner.getHeight(), page.getMeasuredHeight());
        // With position 1 the banner sits at the top and the page is pushed below it by a matching
        // top margin.
        assertEquals(banner.getBottom(), ((ViewGroup.MarginLayoutParams) page.getLayoutParams()).topMargin);
        exec("hideBannerAd", "");
        assertEquals(1, parent.getChildCount());
        assertEquals(parent.getHeight(), page.getMeasuredHeight());
        exec("showBannerAd", "");
        // The same banner view comes back after hiding.
        assertEquals(banner, parent.getChildAt(1));
        exec("initBannerAd", AD + ", overlap: true}");
        exec("showBannerAd", "");
        // With overlap the banner ends at the parent's bottom and the page keeps the full height.
        assertEquals(parent.getHeight(), parent.getChildAt(1).getBottom());
        assertEquals(parent.getHeight(), page.getMeasuredHeight());
    }

    @Test
    public void showBeforeInitIsSurvivedAndAShowRightBehindAnInitShows() throws Exception {
        // Calls come off the main thread, as from the bridge: the shows before any init must not
        // throw, and the show right after init must add the banner.
        Thread bridge = new Thread(() -> {
            call("showInterstitialAd", "");
            call("showBannerAd", "");
            call("initBannerAd", AD + "}");
            call("showBannerAd", "");
        });
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, parent.getChildCount());
    }
}
