/*
 * Bridges native game code to Android ad, analytics and offer SDKs through a single command queue.
 * Public static entry points and SDK callbacks turn each request into a text command posted to
 * commandHandler, and getMessage dispatches it on the handler's thread, so all view and SDK work
 * runs there in queue order. Banner display is a state machine in adstate: a house ad page from
 * the configured ad server is tried first, with fallbacks to AdMob, AdWhirl or a bundled offline
 * page, while showstatus and slide animations decide when the chosen view appears. Every setting
 * lives in configmap, filled by adSetConfigParam or the ads/ads.json asset, and results go back to
 * native code through messageToNative. initVariables must run before any other call because it
 * creates configmap and the request tables.
 */
package org.libsdl.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlManager;
import com.adwhirl.AdWhirlTargeting;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.metadata.PHNotificationView;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;
import com.playhaven.src.publishersdk.purchases.PHPublisherIAPTrackingRequest;
import com.tapjoy.TapjoyConnect;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements the AdWhirl and PlayHaven purchase callbacks through the one object kept in instance;
 * all other state is static and shared by the whole process.
 */
public class AdManager implements AdWhirlLayout.AdWhirlInterface, PHPublisherContentRequest.PurchaseDelegate {

	private static Context context = null;
	private static FrameLayout mainLayout = null;

	// Command message queue
	static final int COMMAND_ADMANAGER_MESSAGE = 3;
	/**
	 * Created by initVariables and cleared by terminate; it is the delegate handed to AdWhirl and
	 * PlayHaven requests and the outer object needed to create notificationdata entries.
	 */
	static private AdManager instance = null;
	/**
	 * Created with no explicit Looper, so it runs on the looper of the thread that first loads
	 * this class; commands are handled there one at a time, delayed ones once their delay passes.
	 * Only messages whose arg1 is COMMAND_ADMANAGER_MESSAGE reach getMessage.
	 */
	static Handler commandHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case COMMAND_ADMANAGER_MESSAGE:
					getMessage((String) msg.obj);
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Implemented in native code; initialise calls it after initVariables, while
	 * initialiseFromJava does not.
	 */
	public native static void initAdManagerFunctionPointers();

	/**
	 * Sends events back to native code, such as banner_close_clicked and
	 * playhavenpurchase:<id>:<product>.
	 */
	public native static void messageToNative(String message);

	/**
	 * Banner views for each provider; every request command calls clearSubViews first, so only one
	 * provider's views exist at a time, and view points to whichever one is animated and shown.
	 */
	static private AdView adView = null;
	/**
	 * Wraps adView with a frame image and close button when show_close_button is set; when present
	 * it, not adView, is the view added to the layout.
	 */
	static private RelativeLayout adViewFrame = null;
	static private IAdWhirlLayout adwhirlView = null;
	static private IWebView webView = null;
	static private View view = null;

	/**
	 * All settings as strings keyed by name; numeric ones are parsed when read.
	 */
	static private HashMap<String, String> configmap;
	/**
	 * Preloaded PlayHaven content requests by placement name, each removed once it is sent.
	 */
	static private HashMap<String, PHPublisherContentRequest> playhavenrequests;
	/**
	 * AdMob interstitials by content name, present from the start of a load until it is shown or
	 * fails, which lets showcontent tell a pending or ready load from none.
	 */
	static private HashMap<String, InterstitialAd> admobinterstitialrequests;
	/**
	 * Purchases waiting for the native result, keyed by the id sent in playhavenpurchase; guarded
	 * by mutex.
	 */
	static private HashMap<Integer, PHPurchase> playhavenPurchases;

	/**
	 * WAITING_* states wait for a provider to deliver; WEBVIEW, ADMOB, ADWHIRL and OFFLINE mean a
	 * banner is ready. REQUEST_OFFLINE makes the next requestwebview load the bundled offline page
	 * instead of the ad server, and UNINITIALISED makes show start a fresh request.
	 */
	private enum AdState {
		UNINITIALISED,
		WAITING_FOR_ADSERVER,
		WEBVIEW,
		WAITING_FOR_ADMOB,
		ADMOB,
		WAITING_FOR_ADWHIRL,
		ADWHIRL,
		REQUEST_OFFLINE,
		WAITING_FOR_OFFLINE,
		OFFLINE,
	}

	/**
	 * Set from the enable config value; while false every ad* entry point that posts a command
	 * does nothing.
	 */
	private static boolean enabled = false;

	/**
	 * Milliseconds to wait for the ad server page before falling back; config key timeout.
	 */
	private static long timeoutDelay = 5000;
	/**
	 * Length in milliseconds of the slide in and slide out animations.
	 */
	private static int transitionduration = 1000;
	/**
	 * Number of one-second polls for an AdWhirl ad before giving up; config key
	 * adwhirl_check_timeout.
	 */
	private static int adwhirltimeout = 20;
	private static AdState adstate = AdState.UNINITIALISED;
	/**
	 * The visibility last asked for; animation listeners re-read it when a slide ends, so a show
	 * or hide requested mid-animation still takes effect.
	 */
	private static boolean showstatus = false;
	/**
	 * Counts adwhirlcheck polls and is reset by each requestadwhirl.
	 */
	private static int adwhirlcheckcounter = 0;
	/**
	 * Not reset by initVariables, so the offlinebehaviour fallback is tried only once while the
	 * class stays loaded; later failures just clear the views.
	 */
	private static boolean firstofflinecheck = true;
	/**
	 * Each flag is set when the matching SDK was started; commands for an SDK that was not started
	 * are ignored.
	 */
	private static boolean tapjoyconnected = false;
	private static boolean playhavenconnected = false;
	private static boolean flurryconnected = true;
	/**
	 * Source of purchase ids; the first id handed out is 1.
	 */
	private static AtomicInteger purchaseIDCounter = new AtomicInteger(0);

	/**
	 * Listener for one interstitial load. When showonload is set, a finished load posts
	 * showcontent, which finds the entry in admobinterstitialrequests and moves on to
	 * checkadmobinterstitial to show it.
	 */
	static class AdmobAdListener extends AdListener {
		public boolean showonload = false;
		public String contentname = null;

		@Override
		public void onAdLoaded() {
			if (showonload) {
				sendCommand("showcontent|" + (contentname != null ? contentname : ""), 0);
			}
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			// Dropping the failed entry lets a later preload or show start a new load, and it ends
			// any checkadmobinterstitial polling for this name.
			if (contentname != null) {
				admobinterstitialrequests.remove(contentname);
			}
		}
	}

	/**
	 * True only after the push manager was built and started by reflection; onNewIntent does
	 * nothing until then.
	 */
	private static boolean pw_initialised = false;
	/**
	 * Intent extra keys; init replaces them with the push manager's static field values read by
	 * reflection.
	 */
	private static String PW_PUSH_RECEIVE_EVENT = "<UNDEFINED>";
	private static String PW_REGISTER_EVENT = "<UNDEFINED>";
	private static String PW_UNREGISTER_EVENT = "<UNDEFINED>";
	private static String PW_REGISTER_ERROR_EVENT = "<UNDEFINED>";
	private static String PW_UNREGISTER_ERROR_EVENT = "<UNDEFINED>";

	/**
	 * Guards playhavenPurchases, which shouldMakePurchase fills and the iapesult command drains.
	 */
	private static Object mutex;

	/**
	 * Each of these entry points only posts a text command; the work happens later in getMessage
	 * on the handler's thread, and nothing is posted while ads are disabled.
	 */
	static public void adInit() {
		if (enabled) {
			sendCommand("init", 0);
		}
	}

	static public void adTerminate() {
		if (enabled) {
			sendCommand("terminate", 0);
		}
	}

	static public void adSetVisibility(boolean status) {
		if (enabled) {
			sendCommand(status ? "show" : "hide", 0);
		}
	}

	/**
	 * Ends a Flurry timed event begun with mode 2 of adLogActionStart.
	 */
	static public void adLogActionStop(String actionid) {
		if (enabled) {
			sendCommand("logactionstop|" + actionid, 0);
		}
	}

	/**
	 * Mode 0 reports the action to Tapjoy, mode 1 logs a Flurry event with params, mode 2 logs it
	 * as a timed event ended by adLogActionStop; any other mode is ignored. params holds
	 * name:value pairs joined by '|', such as "score:10|lives:2".
	 */
	static public void adLogActionStart(String actionid, String params, int mode) {
		if (enabled) {
			switch (mode) {
				case 0:
					sendCommand("reportaction|" + actionid, 0);
					break;
				case 1:
					sendCommand("logaction|" + actionid + "|" + params, 0);
					break;
				case 2:
					sendCommand("logaction|" + actionid + "|" + params + "|starttimer:1", 0);
					break;
			}
		}
	}

	/**
	 * Names beginning with admob show an AdMob interstitial; any other name is a PlayHaven
	 * placement.
	 */
	static public void adShowContent(String contentname) {
		if (enabled) {
			sendCommand("showcontent|" + contentname, 0);
		}
	}

	static public void adPrepareContent(String contentname) {
		if (enabled) {
			sendCommand("preloadcontent|" + contentname, 0);
		}
	}

	/**
	 * Stores the value even while disabled. configmap exists only after initVariables, so this
	 * must follow initialisation, and the four numeric keys must parse as int or parseInt throws
	 * NumberFormatException. Example: ("enable", "1") sets enabled, ("timeout", "3000") waits 3 s
	 * for the ad server.
	 */
	static public void adSetConfigParam(String key, String val) {
		configmap.put(key, val);
		if (key.equals("enable")) {
			enabled = Integer.parseInt(val) != 0;
		}
		if (key.equals("timeout")) {
			timeoutDelay = Integer.parseInt(val);
		}
		if (key.equals("transitionduration")) {
			transitionduration = Integer.parseInt(val);
		}
		if (key.equals("adwhirl_check_timeout")) {
			adwhirltimeout = Integer.parseInt(val);
		}
	}

	/**
	 * A nonzero status starts a Flurry session, zero ends it.
	 */
	static public void adSetActiveStatus(int status) {
		if (enabled) {
			if (status != 0) {
				sendCommand("activated", 0);
			} else {
				sendCommand("deactivated", 0);
			}
		}
	}

	/**
	 * result is "<purchase id>:<resolution>", matching the id sent to native in playhavenpurchase,
	 * for example "3:buy".
	 */
	static public void adSetIAPResult(String result) {
		if (enabled) {
			sendCommand("iapesult:" + result, 0);
		}
	}

	static public void adShowOfferwall() {
		if (enabled) {
			sendCommand("showofferwall", 0);
		}
	}

	/**
	 * posx and posy give the badge centre in layout pixels; visible 0 hides it, and a content name
	 * prefixed with clear: clears the badge for that placement.
	 */
	static public void adPlaceNotificationBadge(String content, int posx, int posy, int visible) {
		if (enabled) {
			sendCommand("placenotificationbadge|" + content + "|" + posx + "|" + posy + "|" + visible, 0);
		}
	}

	// Initialising functions
	static public void initVariables(Context cont, FrameLayout mainLay) {
		// Resets shared state for a new context: fresh maps drop earlier settings and pending
		// requests, and every SDK connection flag starts false until init or activated sets it.
		// firstofflinecheck and the push keys keep their values.
		showstatus = false;
		adstate = AdState.UNINITIALISED;
		context = cont;
		mainLayout = mainLay;

		configmap = new HashMap<>();
		playhavenrequests = new HashMap<>();
		admobinterstitialrequests = new HashMap<>();
		playhavenPurchases = new HashMap<>();
		playhavenNotifications = new HashMap<>();

		// Must exist before init runs, since it is the delegate for AdWhirl and PlayHaven and the
		// gate for push setup.
		instance = new AdManager();

		tapjoyconnected = false;
		playhavenconnected = false;
		flurryconnected = false;

		mutex = new Object();
	}

	/**
	 * Leaves configmap empty, so settings must then arrive through adSetConfigParam before other
	 * calls have an effect.
	 */
	public static void initialise(Context cont, FrameLayout mainLay) {
		initVariables(cont, mainLay);
		initAdManagerFunctionPointers();
	}

	/**
	 * Java-only setup: tears down an earlier context if a different one is given, loads settings
	 * from the ads/ads.json asset and posts init if that file enabled ads.
	 */
	public static void initialiseFromJava(Context cont, FrameLayout mainLay) {
		if (context != null && context != cont) {
			terminate();
		}

		initVariables(cont, mainLay);

		try {
			InputStream is = cont.getAssets().open("ads/ads.json");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				// Reads one "key": value pair per line rather than full JSON. For "banner_pos":
				// "top", the value is the next quoted string, top. For "timeout": 3000, there is
				// no further quote, so all non-digits after the key are stripped, giving 3000;
				// this also drops a minus sign or decimal point, and an unquoted true or false
				// leaves nothing.
				int keyStart = line.indexOf('\"');
				if (keyStart >= 0) {
					int keyEnd = line.indexOf('\"', keyStart + 1);
					if (keyEnd > 0) {
						String key = line.substring(keyStart + 1, keyEnd);
						String val = "";
						int valueStart = line.indexOf('\"', keyEnd + 1);
						if (valueStart > 0) {
							int valueEnd = line.indexOf('\"', valueStart + 1);
							if (valueEnd > 0) {
								val = line.substring(valueStart + 1, valueEnd);
							}
						} else {
							val = line.substring(keyEnd + 1).replaceAll("\\D+", "");
						}
						// Empty values are skipped, so a key with "" keeps any earlier value.
						if (val.length() > 0) {
							adSetConfigParam(key, val);
						}
					}
				}
			}
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			// A missing or unreadable asset is only logged; adInit still runs and posts nothing
			// unless enable was set.
			e.printStackTrace();
		}
		adInit();
	}

	// Static functions & message queue
	static void clearSubViews() {
		// Remove and release all ad views
		if (adView != null) {
			// Every request command calls this first. Each view is detached from its parent,
			// emptied and stopped; AdMob and web views are destroyed, while the AdWhirl layout is
			// only unhooked from instance and hidden.
			removeView(adView);
			adView.removeAllViews();
			adView.clearAnimation();
			adView.destroy();
			adView = null;
		}
		if (webView != null) {
			removeView(webView);
			webView.removeAllViews();
			webView.clearAnimation();
			webView.destroy();
			webView = null;
		}
		if (adwhirlView != null) {
			removeView(adwhirlView);
			adwhirlView.removeAllViews();
			adwhirlView.clearAnimation();
			adwhirlView.setAdWhirlInterface(null);
			adwhirlView.setVisibility(View.GONE);
			adwhirlView = null;
		}
		if (adViewFrame != null) {
			removeView(adViewFrame);
			adViewFrame.removeAllViews();
			adViewFrame.clearAnimation();
			adViewFrame = null;
		}
		// With view null, show, hide and animation commands do nothing until a new request sets
		// it.
		view = null;
	}

	public static void terminate() {
		while (commandHandler.hasMessages(COMMAND_ADMANAGER_MESSAGE)) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException ignored) {
			}
		}

		// Clears views and drops the context, layout and instance, then detaches every PlayHaven
		// badge holder from its parent; configmap and the request tables stay until the next
		// initVariables replaces them.
		clearSubViews();

		context = null;
		mainLayout = null;
		instance = null;

		for (Map.Entry<String, notificationdata> nval : playhavenNotifications.entrySet()) {
			notificationdata nd = nval.getValue();
			if (nd != null) {
				if (nd.holderlayout != null) {
					if (nd.centerlayout != null) {
						nd.centerlayout.removeAllViews();
					}
					nd.holderlayout.removeAllViews();
					ViewParent vp = nd.holderlayout.getParent();
					if (vp != null && vp instanceof ViewGroup) {
						ViewGroup vg = (ViewGroup) vp;
						vg.removeView(nd.holderlayout);
					}
				}
			}
		}
		playhavenNotifications.clear();
	}

	/**
	 * A delay of 0 or less posts at once; otherwise the command runs after delay milliseconds.
	 * Immediate commands run in posting order.
	 */
	static void sendCommand(String message, long delay) {
		Message msg = commandHandler.obtainMessage();
		msg.arg1 = COMMAND_ADMANAGER_MESSAGE;
		msg.obj = message;
		if (delay > 0) {
			commandHandler.sendMessageDelayed(msg, delay);
		} else {
			commandHandler.sendMessage(msg);
		}
	}

	/**
	 * Adds v only if it has no parent, so repeated calls are harmless; banner_pos top puts it top
	 * centre, any other value or none puts it bottom centre.
	 */
	static void addView(View v) {
		if (mainLayout != null) {
			if (v.getParent() == null) {
				String bannerpos = configmap.get("banner_pos");
				if (bannerpos != null && bannerpos.equals("top")) {
					mainLayout.addView(v, new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							Gravity.CENTER_HORIZONTAL | Gravity.TOP));
				} else {
					mainLayout.addView(v, new LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT,
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM));
				}
			}
		}
	}

	static void removeView(View v) {
		ViewParent vp = v.getParent();
		if (vp != null && vp instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) vp;
			vg.removeView(v);
		}
	}

	/**
	 * renderstatus says whether the banner should draw, visiblestatus whether it is in the layout.
	 * Requests call this with (false, true) so the view is laid out but not drawn until loaded,
	 * showanim with (true, true) and removeview with (false, false). Only the branch for the
	 * current view runs.
	 */
	static void setViewShowStatus(boolean renderstatus, boolean visiblestatus) {
		if (webView != null && view == webView) {
			webView.enabledraw = renderstatus;
			webView.setVisibility(visiblestatus ? View.VISIBLE : View.GONE);
		} else if (adView != null && (view == adView || (adViewFrame != null && view == adViewFrame))) {
			adView.setVisibility(visiblestatus ? View.VISIBLE : View.GONE);
			if (adViewFrame != null) {
				adViewFrame.setVisibility(renderstatus && visiblestatus ? View.VISIBLE : View.GONE);
			}
			if (visiblestatus) {
				addView(adViewFrame != null ? adViewFrame : adView);
			} else {
				removeView(adViewFrame != null ? adViewFrame : adView);
			}
		} else if (adwhirlView != null && view == adwhirlView) {
			adwhirlView.enabledraw = renderstatus;
			adwhirlView.setVisibility(visiblestatus ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * False before layout, when width and height are both 0.
	 */
	static boolean IsLandscape() {
		return mainLayout != null && mainLayout.getWidth() > mainLayout.getHeight();
	}

	/**
	 * Builds the query string sent to the ad server, e.g.
	 * platform=google&app=<package>&ver=1.2&lang=en&loc=US&dev=<model>&osver=<release>&sw=1280&sh=720.
	 * It is empty when no context or layout is set, and ver stays 0.0 if the package lookup fails.
	 */
	static String getAdInfo() {
		String response = "";
		if (context != null && mainLayout != null) {
			String platformHolder = "google";
			String projectname = context.getPackageName();
			String projectver = "0.0";

			try {
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(projectname, 0);
				projectver = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException ignored) {
			}

			String language = Locale.getDefault().getLanguage();
			String country = Locale.getDefault().getCountry();

			String model = Build.MODEL;
			String systemVersion = Build.VERSION.RELEASE;
			int screenx = mainLayout.getWidth();
			int screeny = mainLayout.getHeight();

			response = String.format("platform=%s&app=%s&ver=%s&lang=%s&loc=%s&dev=%s&osver=%s&sw=%d&sh=%d",
					platformHolder, projectname, projectver, language, country, model, systemVersion, screenx, screeny);
		}
		return response;
	}

	/**
	 * Only spaces are escaped, as %20; every other character passes through unchanged.
	 */
	static String EncodeUrl(String url) {
		return url.replace(" ", "%20");
	}

	/**
	 * One PlayHaven badge: phview sits centred in centerlayout, which is positioned by margins
	 * inside holderlayout, which is added to mainLayout. As an inner class, creating one needs
	 * instance.
	 */
	class notificationdata {
		public PHNotificationView phview;
		public RelativeLayout holderlayout;
		public FrameLayout centerlayout;
	}

	/**
	 * Badges by placement name, created on first placement and reused after; terminate removes
	 * them all.
	 */
	static private HashMap<String, notificationdata> playhavenNotifications;

	/**
	 * Shows a push payload carried by intent as a toast, then strips push extras from the
	 * activity's own intent.
	 */
	private void checkMessage(Intent intent) {
		if (intent != null) {
			if (intent.hasExtra(PW_PUSH_RECEIVE_EVENT)) {
				showMessage(intent.getStringExtra(PW_PUSH_RECEIVE_EVENT));
			}
			resetIntentValues();
		}
	}

	/**
	 * Removes at most one extra, the first of the push keys found in this order, and stores the
	 * intent back on the activity.
	 */
	private void resetIntentValues() {
		if (context != null && context instanceof Activity) {
			Activity act = (Activity) context;
			Intent mainAppIntent = act.getIntent();

			if (mainAppIntent.hasExtra(PW_PUSH_RECEIVE_EVENT)) {
				mainAppIntent.removeExtra(PW_PUSH_RECEIVE_EVENT);
			} else if (mainAppIntent.hasExtra(PW_REGISTER_EVENT)) {
				mainAppIntent.removeExtra(PW_REGISTER_EVENT);
			} else if (mainAppIntent.hasExtra(PW_UNREGISTER_EVENT)) {
				mainAppIntent.removeExtra(PW_UNREGISTER_EVENT);
			} else if (mainAppIntent.hasExtra(PW_REGISTER_ERROR_EVENT)) {
				mainAppIntent.removeExtra(PW_REGISTER_ERROR_EVENT);
			} else if (mainAppIntent.hasExtra(PW_UNREGISTER_ERROR_EVENT)) {
				mainAppIntent.removeExtra(PW_UNREGISTER_ERROR_EVENT);
			}
			act.setIntent(mainAppIntent);
		}
	}

	private void showMessage(String message) {
		if (context != null) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	static String GetConfigString(String key, String defval) {
		String val = configmap.get(key);
		return val != null ? val : defval;
	}

	/**
	 * Integer.valueOf throws NumberFormatException for a stored non-numeric value; only a missing
	 * key gives defval.
	 */
	static int GetConfigInt(String key, int defval) {
		String val = configmap.get(key);
		return val != null ? Integer.valueOf(val) : defval;
	}

	/**
	 * Platform-specific key first, then the shared one; an empty string when neither is set, which
	 * callers treat as no id.
	 */
	static public String getAdmobID() {
		String admobid = configmap.get("admob_id_android");
		if (admobid == null) {
			admobid = configmap.get("admob_id");
		}
		return admobid != null ? admobid : "";
	}

	/**
	 * Falls back to the banner id when no interstitial id is set.
	 */
	static public String getAdmobInterstitialID() {
		String admobid = configmap.get("admob_interstitial_id_android");
		if (admobid == null) {
			admobid = configmap.get("admob_interstitial_id");
		}
		return admobid != null ? admobid : getAdmobID();
	}

	static void loadInterstitial(Context cont, String contentname, boolean showonload) {
		// Starts at most one load per content name: while an entry exists, further calls do
		// nothing, and nothing loads with an empty id. The entry is stored before loading so a
		// show during the load can poll it.
		if (!admobinterstitialrequests.containsKey(contentname)) {
			String admobid = getAdmobInterstitialID();
			if (admobid.length() > 0) {
				InterstitialAd interstitial = new InterstitialAd(cont);
				admobinterstitialrequests.put(contentname, interstitial);
				AdmobAdListener listener = new AdmobAdListener();
				listener.showonload = showonload;
				listener.contentname = contentname;
				interstitial.setAdUnitId(admobid);
				interstitial.setAdListener(listener);
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitial.loadAd(adRequest);
			}
		}
	}

	/**
	 * Handles every command on the handler's thread and ignores all of them once terminate has
	 * cleared context. Fixed commands are matched by reference with ==, which works because each
	 * is posted as a string literal and literals are interned; commands carrying data are matched
	 * with startsWith.
	 */
	public static void getMessage(String msg) {
		if (context != null) {
			if (msg == "init") {
				if (context != null) {
					// Tapjoy starts only with both id and key; the uuid setting, if present,
					// becomes its user id.
					String tapjoyid = configmap.get("tapjoy_id_android");
					String tapjoysecret = configmap.get("tapjoy_key_android");
					if (tapjoyid != null && tapjoysecret != null && tapjoyid.length() > 0 && tapjoysecret.length() > 0) {
						TapjoyConnect.requestTapjoyConnect(context, tapjoyid, tapjoysecret);
						tapjoyconnected = true;
						String uuid = configmap.get("uuid");
						if (uuid != null) {
							TapjoyConnect.getTapjoyConnectInstance().setUserID(uuid);
						}
					}
					// PlayHaven settings go into PHConfig even when missing; the open request is
					// sent only when both are present.
					PHConfig.token = configmap.get("playhaven_id_android");
					PHConfig.secret = configmap.get("playhaven_key_android");
					if (PHConfig.token != null && PHConfig.secret != null && PHConfig.token.length() > 0 && PHConfig.secret.length() > 0) {
						new PHPublisherOpenRequest(context).send();
						playhavenconnected = true;
					}

					pw_initialised = false;
					if (instance != null && context instanceof Activity) {
						String appid = configmap.get("pushwoosh_app_id");
						String senderid = configmap.get("pushwoosh_sender_id_android");
						if (appid != null && appid.length() > 0 && senderid != null && senderid.length() > 0) {
							try {
								// The push library is reached only by reflection; if the class or
								// any member is missing the exception is logged and pw_initialised
								// stays false, but the launch intent is still checked.
								Class<?> pmclass = Class.forName("com.arellomobile.android.push.PushManager");
								PW_PUSH_RECEIVE_EVENT = (String) pmclass.getDeclaredField("PUSH_RECEIVE_EVENT").get(null);
								PW_REGISTER_EVENT = (String) pmclass.getDeclaredField("REGISTER_EVENT").get(null);
								PW_UNREGISTER_EVENT = (String) pmclass.getDeclaredField("UNREGISTER_EVENT").get(null);
								PW_REGISTER_ERROR_EVENT = (String) pmclass.getDeclaredField("REGISTER_ERROR_EVENT").get(null);
								PW_UNREGISTER_ERROR_EVENT = (String) pmclass.getDeclaredField("UNREGISTER_ERROR_EVENT").get(null);
								Constructor<?> constructor = pmclass.getDeclaredConstructor(Context.class, String.class, String.class);
								Object pm = constructor.newInstance(context, appid, senderid);
								Method method = pmclass.getMethod("onStartup", Context.class);
								method.invoke(pm, context);
								pw_initialised = true;
							} catch (Exception e) {
								e.printStackTrace();
							}
							instance.checkMessage(((Activity) context).getIntent());
						}
					}
				}
			} else if (msg == "terminate") {

			} else if (msg == "hide") {
				// Hide clears the flag first; hideanim reads it, and a show arriving mid-slide is
				// picked up when the slide ends.
				if (showstatus) {
					showstatus = false;
					sendCommand("hideanim", 0);
				}
			} else if (msg == "hideanim") {
				if (view != null) {
					// A running animation is not restarted; its listener re-reads showstatus at
					// the end and posts the next step.
					if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
						view.clearAnimation();
						String bannerpos = configmap.get("banner_pos");
						boolean top = bannerpos != null && bannerpos.equals("top");
						// Slides by one full own height towards the nearest edge: down for bottom
						// banners, up for top ones. setFillAfter keeps it off screen until
						// removeview takes it down.
						float diffy = top ? -1.0f : 1.0f;
						Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, diffy);
						animation.setDuration(transitionduration);
						animation.setInterpolator(new AccelerateInterpolator());
						animation.setFillAfter(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if (showstatus) {
									sendCommand("showanim", 0);
								} else {
									sendCommand("removeview", 0);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						view.startAnimation(animation);
					}
				}
			} else if (msg == "show") {
				if (!showstatus) {
					showstatus = true;
					// The first show starts a request: defaultprovider_android picks house (the ad
					// server page, also the default), admob, adwhirl or offline, which sets
					// REQUEST_OFFLINE so requestwebview loads the bundled page. Once a request has
					// started, show only slides the current view in.
					if (adstate == AdState.UNINITIALISED) {
						String command = "requestwebview";
						String defprov = configmap.get("defaultprovider_android");
						if (defprov != null) {
							if (defprov.equals("house")) {
								command = "requestwebview";
							} else if (defprov.equals("admob")) {
								command = "requestadmob";
							} else if (defprov.equals("adwhirl")) {
								command = "requestadwhirl";
							} else if (defprov.equals("offline")) {
								adstate = AdState.REQUEST_OFFLINE;
								command = "requestwebview";
							}
						}
						sendCommand(command, 0);
					} else {
						sendCommand("showanim", 0);
					}
				}
			} else if (msg == "showanim") {
				if (view != null) {
					if (view.getAnimation() == null || view.getAnimation().hasEnded()) {
						String bannerpos = configmap.get("banner_pos");
						boolean top = bannerpos != null && bannerpos.equals("top");
						// Starts one own height off screen on the banner's edge and decelerates
						// into place; setFillBefore with setFillEnabled holds the off-screen start
						// position.
						float fromYDelta = top ? -1.0f : 1.0f;
						Animation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, fromYDelta, TranslateAnimation.RELATIVE_TO_SELF, 0);
						animation.setDuration(transitionduration);
						animation.setInterpolator(new DecelerateInterpolator());
						animation.setFillAfter(true);
						animation.setFillEnabled(true);
						animation.setFillBefore(true);
						animation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// A hide requested during the slide runs once it ends.
								if (!showstatus) {
									sendCommand("hideanim", 0);
								}
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}
						});
						view.startAnimation(animation);
						// The view starts drawing as the slide begins.
						setViewShowStatus(true, true);
					}
				}
			} else if (msg == "removeview") {
				// Reached from hideanim's end when no show came in meanwhile; detaches the AdMob
				// banner, or stops drawing and hides the others.
				setViewShowStatus(false, false);
			} else if (msg == "requestadwhirl") {
				clearSubViews();
				// Needs an Activity and a layout; otherwise views are cleared and adstate is left
				// unchanged.
				if (context != null && context instanceof Activity && mainLayout != null) {
					adstate = AdState.WAITING_FOR_ADWHIRL;
					// AdWhirl config is cached for five minutes. The layout may be up to twice the
					// screen width and 15% of its height, e.g. 108 px for a 720 px tall layout.
					AdWhirlManager.setConfigExpireTimeout(5 * 60 * 1000);
					AdWhirlTargeting.setKeywords(configmap.get("adwhirl_keywords_android"));
					String adwhirltest = configmap.get("adwhirl_test");
					AdWhirlTargeting.setTestMode(adwhirltest != null && adwhirltest.equals("1"));
					adwhirlView = new IAdWhirlLayout((Activity) context, configmap.get("adwhirl_key_android"));
					adwhirlView.setAdWhirlInterface(instance);
					adwhirlView.setMaxWidth(mainLayout.getWidth() * 2);
					adwhirlView.setMaxHeight((int) (mainLayout.getHeight() * 0.15f));
					view = adwhirlView;
					addView(view);
					setViewShowStatus(false, true);
					// Polling starts one second later; see adwhirlcheck.
					adwhirlcheckcounter = 0;
					sendCommand("adwhirlcheck", 1000);
				}
			} else if (msg == "requestadmob") {
				clearSubViews();
				if (context != null && context instanceof Activity && mainLayout != null) {
					adstate = AdState.WAITING_FOR_ADMOB;
					// show_close_button defaults to off, and the frame is built only if both the
					// bannerframe and the close drawable exist in the app's resources.
					boolean showclosebutton = GetConfigInt("show_close_button", 0) != 0;
					boolean bannertop = GetConfigString("banner_pos", "bottom").equals("top");
					String admobid = getAdmobID();
					String admobsize = configmap.get("admob_size_android");
					if (admobsize == null) {
						admobsize = "";
					}
					// banner and smart_banner apply on any device; iab_mrect, iab_banner and
					// iab_leaderboard apply only when PlatformUtils.isTablet() is nonzero, the
					// leaderboard also only in landscape. Anything else gives BANNER.
					AdSize size = AdSize.BANNER;
					if (admobsize.equalsIgnoreCase("banner")) {
						size = AdSize.BANNER;
					} else if (admobsize.equalsIgnoreCase("smart_banner")) {
						size = AdSize.SMART_BANNER;
					} else if (PlatformUtils.isTablet() != 0) {
						if (admobsize.equalsIgnoreCase("iab_mrect")) {
							size = AdSize.MEDIUM_RECTANGLE;
						} else if (admobsize.equalsIgnoreCase("iab_banner")) {
							size = AdSize.BANNER;
						} else if (admobsize.equalsIgnoreCase("iab_leaderboard") && IsLandscape()) {
							size = AdSize.LEADERBOARD;
						}
					}

					adView = new AdView((Activity) context);
					adView.setAdSize(size);
					adView.setAdUnitId(admobid);

					int bfid = context.getResources().getIdentifier("bannerframe", "drawable", context.getPackageName());
					// Bottom banners use bannerclose2, top banners bannerclose.
					int cbid = context.getResources().getIdentifier(bannertop ? "bannerclose" : "bannerclose2", "drawable", context.getPackageName());
					if (showclosebutton && bfid != 0 && cbid != 0) {
						int framemargin = GetConfigInt("banner_frame_margin", 4);
						int closebuttonsize = GetConfigInt("close_button_size", 20);
						boolean rightside = GetConfigString("close_button_side", "right").equals("right");
						// The frame image is stretched over the banner frame (id 111). For a
						// bottom banner the frame sits below the close image (id 112); for a top
						// banner the close image sits below the frame, so the button always faces
						// the screen centre. It aligns with the frame's right or left edge per
						// close_button_side.
						view = adViewFrame = new RelativeLayout(context);
						FrameLayout bannerframe = new FrameLayout(context);
						bannerframe.setId(111);
						ImageView frameimage = new ImageView(context);
						ImageView closeimage = new ImageView(context);
						frameimage.setImageResource(bfid);
						frameimage.setScaleType(ImageView.ScaleType.FIT_XY);
						closeimage.setImageResource(cbid);
						closeimage.setId(112);
						RelativeLayout.LayoutParams filp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						filp.addRule(RelativeLayout.ALIGN_TOP, 111);
						filp.addRule(RelativeLayout.ALIGN_BOTTOM, 111);
						filp.addRule(RelativeLayout.ALIGN_LEFT, 111);
						filp.addRule(RelativeLayout.ALIGN_RIGHT, 111);
						adViewFrame.addView(frameimage, filp);
						RelativeLayout.LayoutParams bflp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						if (!bannertop) {
							bflp.addRule(RelativeLayout.BELOW, 112);
						}
						adViewFrame.addView(bannerframe, bflp);
						FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
						// Converts the dp margin to pixels, e.g. 4 dp at density 2.0 gives 8 px on
						// every side of the banner.
						int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, framemargin, context.getResources().getDisplayMetrics());
						flp.setMargins(px, px, px, px);
						bannerframe.addView(adView, flp);
						RelativeLayout.LayoutParams cblp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						cblp.addRule(rightside ? RelativeLayout.ALIGN_RIGHT : RelativeLayout.ALIGN_LEFT, 111);
						if (bannertop) {
							cblp.addRule(RelativeLayout.BELOW, 111);
						}
						closeimage.setAdjustViewBounds(true);
						// The close image keeps its aspect ratio and is capped at
						// close_button_size dp tall.
						px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, closebuttonsize, context.getResources().getDisplayMetrics());
						closeimage.setMaxHeight(px);
						adViewFrame.addView(closeimage, cblp);
						closeimage.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								messageToNative("banner_close_clicked");
							}
						});
					} else {
						view = adView;
					}

					addView(view);
					AdRequest adRequest = null;
					// Any nonempty UserGender other than male, in any case, counts as female;
					// absent or empty leaves 0.
					int genderint = 0;
					String gender = configmap.get("UserGender");
					if (gender != null && gender.length() > 0) {
						genderint = gender.equalsIgnoreCase("male") ? AdRequest.GENDER_MALE : AdRequest.GENDER_FEMALE;
					}
					// UserBirthday is month/day/year: "7/4/1990" gives year 1990, month index 6,
					// day 4. With fewer than three parts only gender is sent.
					String birthday = configmap.get("UserBirthday");
					if (birthday != null && birthday.length() > 0) {
						String[] elements;
						elements = birthday.split("/");
						if (elements.length >= 3) {
							Calendar cal = Calendar.getInstance();
							// Calendar months are zero-based
							cal.set(Integer.parseInt(elements[2]), Integer.parseInt(elements[0]) - 1, Integer.parseInt(elements[1]));
							adRequest = new AdRequest.Builder().setGender(genderint).setBirthday(cal.getTime()).build();
						}
					}
					if (adRequest == null) {
						adRequest = new AdRequest.Builder().setGender(genderint).build();
					}
					// Laid out but not drawn until onAdLoaded moves the state on and, if showing,
					// slides it in; a failed load leaves the state at WAITING_FOR_ADMOB.
					setViewShowStatus(false, true);
					adView.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							adstate = AdState.ADMOB;
							if (showstatus) {
								sendCommand("showanim", 0);
							}
						}

						@Override
						public void onAdFailedToLoad(int errorCode) {
						}
					});
					adView.loadAd(adRequest);
				}
			} else if (msg == "requestwebview") {
				// Serves both the ad server page and the bundled offline page; adstate decides
				// which loads, and in any other state nothing is loaded into the new view.
				clearSubViews();
				webView = new IWebView(context);

				// Webview properties
				webView.getSettings().setJavaScriptEnabled(true);
				webView.setHorizontalScrollBarEnabled(false);
				webView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Consumes every drag, so the page never scrolls, and every touch while
						// not drawing; taps on a shown ad pass through to the page.
						return !((IWebView) v).enabledraw || event.getAction() == MotionEvent.ACTION_MOVE;
					}
				});

				// Use software rendering when setLayerType is available
				try {
					// Looked up by reflection so the call is skipped where the method does not
					// exist; any failure is ignored.
					Method setLayerTypeMethod = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
					setLayerTypeMethod.invoke(webView, View.LAYER_TYPE_SOFTWARE, null);
				} catch (NoSuchMethodException ignored) {
				} catch (IllegalArgumentException ignored) {
				} catch (IllegalAccessException ignored) {
				} catch (InvocationTargetException ignored) {
				}

				webView.setWebViewClient(new WebViewClient() {

					@Override
					public void onPageFinished(WebView view, String url) {
						super.onPageFinished(view, url);
						sendCommand("pagefinished", 0);
					}

					@SuppressWarnings("deprecation")
					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						sendCommand("pageerror", 0);
					}

					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Every navigation from the page opens in an external activity, and
						// returning true keeps the web view on the ad.
						Uri uri = Uri.parse(url);
						context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
						return true;
					}

				});
				view = webView;
				setViewShowStatus(false, true);
				// Posted in every case but acts only while still WAITING_FOR_ADSERVER.
				sendCommand("timeout", timeoutDelay);
				if (adstate == AdState.UNINITIALISED) {
					// The adserver setting gets '?' and getAdInfo appended.
					String url = EncodeUrl(configmap.get("adserver") + "?" + AdManager.getAdInfo());
					webView.loadUrl(url);
					adstate = AdState.WAITING_FOR_ADSERVER;
				} else if (adstate == AdState.REQUEST_OFFLINE) {
					webView.loadUrl("file:///android_asset/" + configmap.get("offlinecontent"));
					adstate = AdState.WAITING_FOR_OFFLINE;
				}
				webView.setInitialScale(100);
				addView(webView);
			} else if (msg == "pagefinished") {
				if (webView != null) {
					String title = webView.getTitle();
					if (title == null) {
						title = "";
					}
					Log.v("SDL", "Ad received (" + title + ")");
					// The title is read as "<tag> <W>x<H>": "ps 320x50" sets the width to 320; the
					// height is ignored. A non-numeric width leaves the width as it is.
					int delim = title.indexOf(' ');
					if (delim >= 0) {
						String sizestr = title.substring(delim + 1);
						int xs = sizestr.indexOf('x');
						if (xs >= 0) {
							try {
								int sizex = Integer.parseInt(sizestr.substring(0, xs));
								ViewGroup.LayoutParams params = webView.getLayoutParams();
								if (params != null) {
									params.width = sizex;
								}
							} catch (NumberFormatException ignored) {
							}
						}
					}
					// The ad server answers through the page title: a title starting ps is a house
					// ad to show, redirect: names another provider or no ad, and anything else
					// counts as a failure that falls back via requestoffline.
					if (adstate == AdState.WAITING_FOR_ADSERVER) {
						boolean handled = false;
						if (title.startsWith("ps")) {
							handled = true;
							adstate = AdState.WEBVIEW;
							if (showstatus) {
								sendCommand("showanim", 0);
							}
						} else if (title.startsWith("redirect:")) {
							// redirect:adwhirl, ext1 and ext2 are all routed to requestadmob here,
							// as redirect:admob is.
							if (title.startsWith("redirect:adwhirl") || title.startsWith("redirect:ext1") || title.startsWith("redirect:ext2")) {
								handled = true;
								sendCommand("requestadmob", 0);
							} else if (title.startsWith("redirect:admob")) {
								handled = true;
								sendCommand("requestadmob", 0);
							} else if (title.startsWith("redirect:noad")) {
								// noad removes the banner without trying any fallback.
								handled = true;
								clearSubViews();
							} else if (title.startsWith("redirect:offline")) {
								handled = true;
								adstate = AdState.REQUEST_OFFLINE;
								sendCommand("requestwebview", 0);
							}
						}
						if (!handled && adstate == AdState.WAITING_FOR_ADSERVER) {
							sendCommand("requestoffline", 0);
						}
					} else if (adstate == AdState.WAITING_FOR_OFFLINE) {
						// Any finished load of the offline page marks it ready.
						adstate = AdState.OFFLINE;
						if (showstatus) {
							sendCommand("showanim", 0);
						}
					}
				}
			} else if (msg == "pageerror") {
				// Errors and timeouts count only while waiting for the ad server; once a page has
				// been accepted they are ignored.
				if (adstate == AdState.WAITING_FOR_ADSERVER) {
					sendCommand("requestoffline", 0);
				}
			} else if (msg == "timeout") {
				if (adstate == AdState.WAITING_FOR_ADSERVER) {
					sendCommand("requestoffline", 0);
				}
			} else if (msg == "requestoffline") {
				// offlinebehaviour picks the first fallback: offline loads the bundled page, admob
				// or adwhirl requests that provider, anything else removes the banner.
				if (firstofflinecheck) {
					firstofflinecheck = false;
					String offlinebehav = configmap.get("offlinebehaviour");
					if ("offline".equals(offlinebehav)) {
						adstate = AdState.REQUEST_OFFLINE;
						sendCommand("requestwebview", 0);
					} else if ("admob".equals(offlinebehav)) {
						sendCommand("requestadmob", 0);
					} else if ("adwhirl".equals(offlinebehav)) {
						sendCommand("requestadwhirl", 0);
					} else {
						clearSubViews();
					}
				} else {
					clearSubViews();
				}
			} else if (msg == "adwhirlcheck") {
				// Polls once a second while the AdWhirl layout has no child. With the default of
				// 20, the check about 21 s after the request falls back to requestoffline; a found
				// ad moves to ADWHIRL and slides in if shown.
				if (adstate == AdState.WAITING_FOR_ADWHIRL) {
					if (adwhirlView != null) {
						if (adwhirlView.getChildCount() > 0) {
							adstate = AdState.ADWHIRL;
							if (showstatus) {
								sendCommand("showanim", 0);
							}
						} else {
							if (adwhirlcheckcounter++ < adwhirltimeout) {
								sendCommand("adwhirlcheck", 1000);
							} else {
								sendCommand("requestoffline", 0);
							}
						}
					}
				}
			} else if (msg == "activated") {
				// A Flurry session starts only when flurry_key_android is set.
				String flurrykey = configmap.get("flurry_key_android");
				if (flurrykey != null && flurrykey.length() > 0) {
					FlurryAgent.onStartSession(context, flurrykey);
					flurryconnected = true;
				}
			} else if (msg == "deactivated") {
				if (flurryconnected) {
					FlurryAgent.onEndSession(context);
				}
			} else if (msg.startsWith("reportaction|")) {
				if (tapjoyconnected) {
					// The Tapjoy action id is the text after the first '|'.
					String[] elements = msg.split("\\|");
					if (elements.length > 1) {
						TapjoyConnect.getTapjoyConnectInstance().actionComplete(elements[1]);
					}
				}
			} else if (msg.startsWith("logaction|")) {
				if (flurryconnected) {
					// Example: logaction|level_done|score:10|lives:2|starttimer:1 logs level_done
					// with {score=10, lives=2} as a timed event. Pairs without ':' are dropped and
					// a value stops at a second ':'. Mode 1 with empty params ends in '|', which
					// split drops, so a plain event is logged.
					String[] elements = msg.split("\\|");
					if (elements.length > 1) {
						String actionid = elements[1];
						if (elements.length > 2) {
							Map<String, String> actionParams = new HashMap<>();
							boolean starttimer = false;
							for (int i = 2; i < elements.length; ++i) {
								if (elements[i].equals("starttimer:1")) {
									starttimer = true;
								} else {
									String[] params = elements[i].split(":");
									if (params.length > 1) {
										actionParams.put(params[0], params[1]);
									}
								}
							}
							if (starttimer) {
								FlurryAgent.logEvent(actionid, actionParams, true);
							} else {
								FlurryAgent.logEvent(actionid, actionParams);
							}
						} else {
							FlurryAgent.logEvent(actionid);
						}
					}
				}
			} else if (msg.startsWith("logactionstop|")) {
				if (flurryconnected) {
					String[] elements = msg.split("\\|");
					if (elements.length > 1) {
						FlurryAgent.endTimedEvent(elements[1]);
					}
				}
			} else if (msg.startsWith("preloadcontent|")) {
				if (context != null && context instanceof Activity) {
					// 15 is the length of "preloadcontent|".
					String contentname = msg.substring(15);
					if (contentname.startsWith("admob")) {
						loadInterstitial(context, contentname, false);
					} else if (playhavenconnected && !playhavenrequests.containsKey(contentname)) {
						PHPublisherContentRequest request = new PHPublisherContentRequest((Activity) context, contentname);
						request.setDelegates(instance);
						request.preload();
						playhavenrequests.put(contentname, request);
					}
				}
			} else if (msg.startsWith("showcontent|")) {
				if (context != null && context instanceof Activity) {
					// 12 is the length of "showcontent|". An admob name with a load under way or
					// done is shown by polling; otherwise a load starts and shows on completion. A
					// preloaded PlayHaven request is sent and forgotten, any other is sent fresh.
					String contentname = msg.substring(12);
					if (contentname.startsWith("admob")) {
						if (admobinterstitialrequests.containsKey(contentname)) {
							sendCommand("checkadmobinterstitial:" + contentname, 0);
						} else {
							loadInterstitial(context, contentname, true);
						}
					} else if (playhavenconnected) {
						if (playhavenrequests.containsKey(contentname)) {
							playhavenrequests.get(contentname).send();
							playhavenrequests.remove(contentname);
						} else {
							PHPublisherContentRequest request = new PHPublisherContentRequest((Activity) context, contentname);
							request.setDelegates(instance);
							request.send();
						}
					}
				}
			} else if (msg.startsWith("checkadmobinterstitial:")) {
				// 23 is the length of "checkadmobinterstitial:". Polls once a second until the ad
				// is loaded, then shows it once and drops the entry; polling stops if the entry
				// was removed after a failed load.
				String contentname = msg.substring(23);
				if (admobinterstitialrequests.containsKey(contentname)) {
					InterstitialAd interstitial = admobinterstitialrequests.get(contentname);
					if (interstitial != null) {
						if (interstitial.isLoaded()) {
							interstitial.show();
							admobinterstitialrequests.remove(contentname);
						} else {
							sendCommand("checkadmobinterstitial:" + contentname, 1000);
						}
					}
				}
			} else if (msg.startsWith("iapesult:")) {
				if (playhavenconnected && context != null && context instanceof Activity) {
					// Format iapesult:<id>:<result>, e.g. iapesult:3:buy; a non-numeric id makes
					// parseInt throw. The purchase is taken out of the map under mutex, so each id
					// resolves once and unknown ids are ignored. buy and cancel map to their
					// resolutions in any case, anything else to Error, and the outcome is then
					// tracked.
					String[] params = msg.split(":");
					if (params.length >= 3) {
						int purchaseid = Integer.parseInt(params[1]);
						PHPurchase purchaseobj = null;
						synchronized (mutex) {
							if (playhavenPurchases.containsKey(purchaseid)) {
								purchaseobj = playhavenPurchases.get(purchaseid);
								playhavenPurchases.remove(purchaseid);
							}
						}
						if (purchaseobj != null) {
							PHPurchase.Resolution r = PHPurchase.Resolution.Error;
							if (params[2].equalsIgnoreCase("buy")) {
								r = PHPurchase.Resolution.Buy;
							}
							if (params[2].equalsIgnoreCase("cancel")) {
								r = PHPurchase.Resolution.Cancel;
							}
							purchaseobj.reportResolution(r, (Activity) context);
							new PHPublisherIAPTrackingRequest((Activity) context, purchaseobj).send();
						}
					}
				}
			} else if (msg.equalsIgnoreCase("showofferwall")) {
				if (tapjoyconnected) {
					TapjoyConnect.getTapjoyConnectInstance().showOffers();
				}
			} else if (msg.startsWith("placenotificationbadge|")) {
				if (playhavenconnected && context != null && context instanceof Activity && instance != null && mainLayout != null) {
					Log.v("SDL", "notification placement: " + msg);
					// Format placenotificationbadge|<name>|<x>|<y>|<visible>.
					String[] elements = msg.split("\\|");
					if (elements.length >= 5) {
						String contentname = elements[1];
						int posx = Integer.parseInt(elements[2]);
						int posy = Integer.parseInt(elements[3]);
						int visible = Integer.parseInt(elements[4]);
						boolean clear = contentname.startsWith("clear:");
						String placement = clear ? contentname.substring(6) : contentname;
						notificationdata nd = playhavenNotifications.get(placement);
						if (clear) {
							if (nd != null) {
								Log.v("SDL", "notification cleared: " + placement);
								nd.phview.clear();
							}
						} else {
							if (nd == null) {
								nd = instance.new notificationdata();
								nd.phview = new PHNotificationView(context, placement);
								if (nd.phview != null) {
									nd.holderlayout = new RelativeLayout(context);
									nd.centerlayout = new FrameLayout(context);
									mainLayout.addView(nd.holderlayout);
									nd.holderlayout.addView(nd.centerlayout);
									nd.centerlayout.addView(nd.phview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
									playhavenNotifications.put(placement, nd);
								} else {
									nd = null;
								}
							}
							if (nd != null) {
								if (visible != 0) {
									// The badge area is centred on (posx, posy) and as large as
									// fits on screen around it: for an 800 px wide layout and posx
									// 100, width is min(700, 100) * 2 = 200 and the left margin
									// 100 - 200 / 2 = 0.
									int width = Math.min(mainLayout.getWidth() - posx, posx) * 2;
									int height = Math.min(mainLayout.getHeight() - posy, posy) * 2;
									RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
									params.leftMargin = posx - width / 2;
									params.topMargin = posy - height / 2;
									nd.centerlayout.setLayoutParams(params);
									nd.phview.refresh();
									nd.phview.setVisibility(View.VISIBLE);
								} else {
									nd.phview.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Required by the AdWhirl interface; it does nothing.
	 */
	@Override
	public void adWhirlGeneric() {
		// AdWhirl call back
	}

	// PlayHaven purchase call back
	@Override
	public void shouldMakePurchase(PHPublisherContentRequest request, PHPurchase purchase) {
		// Each call takes the next id, starting at 1; the purchase waits in the map until native
		// code answers through adSetIAPResult with the same id.
		int purchaseid = purchaseIDCounter.incrementAndGet();
		synchronized (mutex) {
			playhavenPurchases.put(purchaseid, purchase);
		}
		messageToNative("playhavenpurchase:" + purchaseid + ":" + purchase.product);
	}

	// Handle the new intent, then reset the activity intent
	static void onNewIntent(Intent intent) {
		// The new intent is set on the activity so resetIntentValues, which reads the activity's
		// intent, strips its push extra; afterwards an empty intent replaces it. Does nothing
		// until push setup has succeeded.
		if (pw_initialised && instance != null && context != null && context instanceof Activity) {
			((Activity)context).setIntent(intent);
			instance.checkMessage(intent);
			((Activity)context).setIntent(new Intent());
		}
	}

	static void onPause() {
		// Pauses the AdMob banner along with the activity, and onResume resumes it; both do
		// nothing when no banner exists.
		if (adView != null) {
			adView.pause();
		}
	}

	static void onResume() {
		if (adView != null) {
			adView.resume();
		}
	}
}
