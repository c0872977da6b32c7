/*
 * Bridges JavaScript calls to AdMob banner and interstitial ads and reports ad events back to the
 * page. Cordova passes an action name to execute, which routes it to prepare, load, show or hide
 * methods. Those methods queue Runnables on the UI thread, which read and replace static fields
 * shared by every instance of the plugin. Ad callbacks go through one shared listener that fires
 * document events by loading javascript: URLs into the web view. An init action must run before
 * its show action, and initialize must run before either, because every method needs the captured
 * activity.
 */
package tbs.vertix.io;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowAds extends CordovaPlugin {
	/**
	 * Set in initialize. Every runOnUiThread call depends on it.
	 */
	private static Activity activity;
	private static AdView adView;
	private static InterstitialAd interstitialAd;
	private static String interstitialAdID;
	private static String bannerAdID;
	private static boolean bannerOverlap;
	private static int bannerPosition;
	/**
	 * Holds the inverse of the "autoLoad" option. When true, an interstitial is not loaded after
	 * it is prepared or closed.
	 */
	private static boolean disableAutoLoad = false;
	/**
	 * Built once, then reused each time a banner is rebuilt. Interstitial loads build a fresh
	 * request instead.
	 */
	private static AdRequest adRequest;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// call when Cordova is initialized
		activity = cordova.getActivity();
		super.initialize(cordova, webView);
	}

	/**
	 * Attached to both the banner and the interstitial. Each callback forwards to a trigger that
	 * fires the matching page event.
	 */
	private final AdListener adListener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {

			// Any code other than these four leaves the reason empty.
			String errorReason = "";
			switch (errorCode) {
			case AdRequest.ERROR_CODE_INTERNAL_ERROR:
				errorReason = "Internal error";
				break;
			case AdRequest.ERROR_CODE_INVALID_REQUEST:
				errorReason = "Invalid request";
				break;
			case AdRequest.ERROR_CODE_NETWORK_ERROR:
				errorReason = "Network Error";
				break;
			case AdRequest.ERROR_CODE_NO_FILL:
				errorReason = "No fill";
				break;
			}
			onAdFailedToLoadTrigger(errorReason);
			super.onAdFailedToLoad(errorCode);
		}

		@Override
		public void onAdOpened() {
			onAdOpenedTrigger();
		}

		public void onAdLoaded() {
			onAdLoadedTrigger();
		}

		// Starts loading the next interstitial as soon as one closes, so a later show can find a
		// loaded ad.
		public void onAdClosed() {
			onAdClosedTrigger();
			if (!disableAutoLoad)
				loadInterstitialAd();
		}
	};

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// optJSONObject returns null when there is no first argument or it is not an object.
		JSONObject dataObj = args.optJSONObject(0);

		// Actions are matched with contains, not equality, and tested in this order. The first
		// branch whose name appears in the action handles it. Unmatched actions go to the base
		// plugin.
		if (action.contains("initBannerAd")) {
			// BANNER

			String adId = null;
			// These defaults mean no ID (so prepareBannerAd logs and returns), no overlap, and
			// position 0, which shows at the bottom.
			boolean overlap = false;
			int position = 0;
			if (dataObj != null) {
				if (dataObj.has("adId")) {
					adId = dataObj.getString("adId");
				}
				if (dataObj.has("overlap")) {
					overlap = dataObj.getBoolean("overlap");
				}
				if (dataObj.has("position")) {
					position = dataObj.getInt("position");
				}
			}
			prepareBannerAd(adId, overlap, position);

		} else if (action.contains("initInterstitialAd")) {
			// INTERSTITIAL
			if (dataObj != null) {
				// autoLoad is recorded even when adId is missing, which only logs an error.
				if (dataObj.has("autoLoad")) {
					disableAutoLoad = !dataObj.getBoolean("autoLoad");
				}
				if (dataObj.has("adId")) {
					prepareInterstitialAd(dataObj.getString("adId"));
				} else
					Log.e("AdmobLib", "please addAdId");
			}
		} else if (action.contains("showInterstitialAd")) {
			showInterstitialAd();
		} else if (action.contains("loadInterstitialAd")) {
			loadInterstitialAd();
		} else if (action.contains("showBannerAd")) {
			showBannerAd();
		} else if (action.contains("hideBannerAd")) {
			hideBannerAd();
		} else
			return super.execute(action, args, callbackContext);

		return true;
	}

	public void prepareInterstitialAd(final String adID) {
		// Rejects null IDs and IDs under five characters, for example "abcd".
		if (adID == null || adID.length() < 5) {
			Log.e("AdmobLib", "Failed to prepapre interstitial ad, adId null:"
					+ (adID == null) + " or ID too short: " + adID);
			return;
		}
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// The fields are assigned inside the Runnable, so they change only when the UI
				// thread runs it.
				interstitialAdID = adID;
				interstitialAd = new InterstitialAd(activity);
				interstitialAd.setAdUnitId(adID);
				interstitialAd.setAdListener(adListener);
				if (!disableAutoLoad)
					loadInterstitialAd();
			}
		});
	}

	public void prepareBannerAd(final String adID, final boolean overlap,
			int position) {
		if (adID == null || adID.length() < 5) {
			Log.e("AdmobLib",
					"Failed to prepapre banner ad, adId null or ID too short");
			return;
		}
		// Removes any banner on screen and clears the page margins before the AdView is replaced.
		hideBannerAd();

		Runnable prepareBannerAd = new Runnable() {

			@Override
			public void run() {
				bannerAdID = adID;
				bannerOverlap = overlap;
				bannerPosition = position;
				// Destroys the previous AdView so that calling init again leaves only one live
				// banner.
				if (adView != null)
					adView.destroy();
				adView = new AdView(activity);
				adView.setAdUnitId(adID);
				adView.setAdSize(AdSize.SMART_BANNER);
				adView.setAdListener(adListener);

				// Create an ad request once and reuse it.
				if (adRequest == null)
					adRequest = new AdRequest.Builder().build();

				// Start loading the ad in the background.
				adView.loadAd(adRequest);

			}
		};
		activity.runOnUiThread(prepareBannerAd);
	}

	public void onAdClosedTrigger() {
		webView.loadUrl(AD_CLOSED_JS);
	}

	public void onAdOpenedTrigger() {
		webView.loadUrl(AD_OPENED_JS);
	}

	public void onAdFailedToLoadTrigger(String errorReason) {
		// The reason fills the single-quoted %s argument of the JavaScript call.
		webView.loadUrl(String.format(AD_LOAD_FAILED_JS, errorReason));
	}

	public void showBannerAd() {
		// Logs only and does not return. The Runnable below exits when no AdView exists.
		if (bannerAdID == null)
			Log.e("AdmobLib",
					"Banner ad ID null, please call initBannerAd(adId, overlap, position)");
		// The hide Runnable is queued ahead of the show Runnable, so the removal and margin reset
		// happen before the banner is added again.
		hideBannerAd();

		if (showBannerAd == null) {
			// Created once and cached in a static field. It reads the current fields on each run,
			// so it follows the latest init.
			showBannerAd = new Runnable() {

				@Override
				public void run() {
					if (adView == null)
						return;
					// Position 1 is the top, any other the bottom.
					boolean top = bannerPosition == 1;
					View page = webView.getView();
					ViewGroup parent = (ViewGroup) page.getParent();
					// Detaching first avoids adding a view that already has a parent, which
					// Android rejects.
					parent.removeView(adView);
					parent.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, top ? Gravity.TOP : Gravity.BOTTOM));
					if (!bannerOverlap) {
						// Measures with unspecified sizes to get the banner height for the page
						// margin. For example, a 50px bottom banner gives margins (0,0,0,50).
						adView.measure(0, 0);
						int height = adView.getMeasuredHeight();
						((MarginLayoutParams) page.getLayoutParams()).setMargins(0, top ? height : 0, 0, top ? 0 : height);
						page.requestLayout();
					}
				}
			};
		}
		activity.runOnUiThread(showBannerAd);
	}

	public void hideBannerAd() {
		// Does nothing if no banner was ever prepared.
		if (adView != null) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					View page = webView.getView();
					((ViewGroup) page.getParent()).removeView(adView);
					((MarginLayoutParams) page.getLayoutParams()).setMargins(0, 0, 0, 0);
					page.requestLayout();
				}
			});
		}
	}

	public void onAdLoadedTrigger() {
		webView.loadUrl(AD_LOADED_JS);
	}

	public void loadInterstitialAd() {
		try {
			// If no interstitial has been prepared yet, the null reference throws, and the
			// exception is only printed.
			interstitialAd.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showInterstitialAd() {
		if (interstitialAdID == null) {
			Log.e("AdmobLib",
					"Interstitial ad ID null, please call initInterstitialAd(adId)");
		}
		if (interstitialAd == null) {
			// Prepares from the stored ID. A null ID makes prepareInterstitialAd log and return.
			prepareInterstitialAd(interstitialAdID);
		}

		if (showInterstitialAd == null) {
			showInterstitialAd = new Runnable() {

				@Override
				public void run() {
					if (interstitialAd == null)
						return;
					// Shows the ad if it is loaded. Otherwise it starts a load unless one is
					// running, so an early call may only load and a later call shows.
					if (interstitialAd.isLoaded())
						interstitialAd.show();
					else if (!interstitialAd.isLoading())
						loadInterstitialAd();
				}
			};
		}

		activity.runOnUiThread(showInterstitialAd);
	}

	private static Runnable showInterstitialAd;
	private static Runnable showBannerAd;

	/**
	 * Loading a javascript: URL runs this script in the page, which fires the named Cordova
	 * document event.
	 */
	private static final String AD_LOAD_FAILED_JS = "javascript:cordova.fireDocumentEvent('onAdLoadFailed', '%s')";
	private static final String AD_LOADED_JS = "javascript:cordova.fireDocumentEvent('onAdLoaded')";
	private static final String AD_OPENED_JS = "javascript:cordova.fireDocumentEvent('onAdOpened')";
	private static final String AD_CLOSED_JS = "javascript:cordova.fireDocumentEvent('onAdClosed')";
}
