/*
 * Checks the services that adInit starts besides banners: Tapjoy, PlayHaven, Pushwoosh and Flurry.
 * It reads their library classes' recorded state, such as sent, requests, events and actions.
 * connect gives every service its ids and runs adInit. Each test then plays native by calling
 * AdManager's ad* entry points and reads ShadowAdManager.heard to see what native was told. Most
 * calls are posted, so Game.idle comes before each check.
 */
package org.libsdl.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.arellomobile.android.push.PushManager;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.InterstitialAd;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.metadata.PHNotificationView;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;
import com.playhaven.src.publishersdk.purchases.PHPublisherIAPTrackingRequest;
import com.tapjoy.TapjoyConnect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	static SDLActivity connect() {
		SDLActivity activity = Game.start();
		// Key, value pairs; uuid becomes the Tapjoy user id, as asserted below.
		String[] ids = {"tapjoy_id_android", "tjid", "tapjoy_key_android", "tjkey", "uuid", "player-7",
				"playhaven_id_android", "phtoken", "playhaven_key_android", "phsecret", "pushwoosh_app_id", "pwapp",
				"pushwoosh_sender_id_android", "pwsender", "flurry_key_android", "flurrykey"};
		for (int i = 0; i < ids.length; i += 2) {
			AdManager.adSetConfigParam(ids[i], ids[i + 1]);
		}
		AdManager.adInit();
		Game.idle();
		return activity;
	}

	static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	@Test
	public void initConnectsEachServiceOnlyWithItsIds() {
		// A first adInit runs with no ids at all. No service may start, which shows as the same
		// Tapjoy instance, an unchanged open-request count and the same push manager.
		Game.start();
		TapjoyConnect tapjoy = TapjoyConnect.getTapjoyConnectInstance();
		int opens = PHPublisherOpenRequest.sent.size();
		PushManager push = PushManager.started;
		AdManager.adInit();
		Game.idle();
		assertSame(tapjoy, TapjoyConnect.getTapjoyConnectInstance());
		assertEquals(opens, PHPublisherOpenRequest.sent.size());
		assertSame(push, PushManager.started);

		// connect starts a fresh activity, and with the ids set each service starts.
		connect();
		assertEquals("tjid", TapjoyConnect.getTapjoyConnectInstance().appID);
		assertEquals("player-7", TapjoyConnect.getTapjoyConnectInstance().userID);
		assertEquals("phtoken", last(PHPublisherOpenRequest.sent));
		assertEquals("pwsender", PushManager.started.senderId);
	}

	@Test
	public void admobContentShowsAnInterstitialOtherNamesPlayhavenContent() {
		connect();
		AdManager.adSetConfigParam("admob_interstitial_id_android", "inter");
		// Content named admob_ goes to an AdMob interstitial. admob_level is prepared here, so
		// showing it shows that loaded interstitial. admob_now was never prepared, so showing it
		// makes and shows a new one.
		AdManager.adPrepareContent("admob_level");
		Game.idle();
		InterstitialAd prepared = InterstitialAd.last;
		assertTrue(prepared.isLoaded());
		assertFalse(prepared.shown);
		AdManager.adShowContent("admob_level");
		Game.idle();
		assertTrue(prepared.shown);
		AdManager.adShowContent("admob_now");
		Game.idle();
		assertNotSame(prepared, InterstitialAd.last);
		assertTrue(InterstitialAd.last.shown);

		// Preparing a PlayHaven placement twice preloads once. Showing twice sends the prepared
		// request once, then sends a new request for the same placement, also once.
		AdManager.adPrepareContent("level_end");
		AdManager.adPrepareContent("level_end");
		Game.idle();
		PHPublisherContentRequest request = last(PHPublisherContentRequest.requests);
		assertEquals(1, request.preloads);
		AdManager.adShowContent("level_end");
		AdManager.adShowContent("level_end");
		Game.idle();
		assertEquals(1, request.sends);
		assertEquals("level_end", last(PHPublisherContentRequest.requests).placement);
		assertEquals(1, last(PHPublisherContentRequest.requests).sends);
		assertNotSame(request, last(PHPublisherContentRequest.requests));
	}

	static PHPurchase purchase(String product) {
		PHPublisherContentRequest request = last(PHPublisherContentRequest.requests);
		PHPurchase purchase = new PHPurchase();
		purchase.product = product;
		((PHPublisherContentRequest.PurchaseDelegate) request.delegates).shouldMakePurchase(request, purchase);
		return purchase;
	}

	@Test
	public void playhavenPurchaseReachesNativeAndItsResultIsReportedOnce() {
		connect();
		AdManager.adShowContent("store");
		Game.idle();
		PHPurchase gems = purchase("gems");
		String asked = last(ShadowAdManager.heard);
		// Native is asked with playhavenpurchase:<id>:<product>, and adSetIAPResult must send back
		// that id as id:buy or id:cancel.
		assertTrue(asked, asked.matches("playhavenpurchase:\\d+:gems"));
		String id = asked.split(":")[1];
		AdManager.adSetIAPResult(id + ":buy");
		Game.idle();
		assertEquals(PHPurchase.Resolution.Buy, gems.resolution);
		assertSame(gems, last(PHPublisherIAPTrackingRequest.sent));
		int tracked = PHPublisherIAPTrackingRequest.sent.size();
		// A second result for the same id changes nothing and tracks nothing again.
		AdManager.adSetIAPResult(id + ":cancel");
		Game.idle();
		assertEquals(PHPurchase.Resolution.Buy, gems.resolution);
		assertEquals(tracked, PHPublisherIAPTrackingRequest.sent.size());
	}

	@Test
	public void resolutionWordsOtherThanBuyAndCancelAreErrors() {
		connect();
		AdManager.adShowContent("store");
		Game.idle();
		PHPurchase coins = purchase("coins");
		// CANCEL in capitals still cancels, while any other word, such as later, gives Error.
		AdManager.adSetIAPResult(last(ShadowAdManager.heard).split(":")[1] + ":CANCEL");
		// A second purchase is asked before either result runs, so two ids are pending at once and
		// each result reaches only its own purchase.
		PHPurchase hat = purchase("hat");
		AdManager.adSetIAPResult(last(ShadowAdManager.heard).split(":")[1] + ":later");
		Game.idle();
		assertEquals(PHPurchase.Resolution.Cancel, coins.resolution);
		assertEquals(PHPurchase.Resolution.Error, hat.resolution);
	}

	@Test
	public void analyticsReachFlurryAndTapjoyAndOfferwallShowsOffers() {
		connect();
		// 1 starts the Flurry session with the Flurry key, and 0 ends it.
		AdManager.adSetActiveStatus(1);
		// The last argument picks the target: 1 is a Flurry event with parameters, 2 a timed
		// Flurry event, 0 a Tapjoy action, and 3 reaches neither. Parameters split on | and then
		// on colons, keeping key:value entries up to any second colon. So stage:3|hard|time:12:30
		// gives stage=3 and time=12, and hard is dropped.
		AdManager.adLogActionStart("level", "stage:3|hard|time:12:30", 1);
		AdManager.adLogActionStart("boss", "stage:9", 2);
		AdManager.adLogActionStart("tutorial", "", 0);
		AdManager.adLogActionStart("ignored", "", 3);
		AdManager.adShowOfferwall();
		Game.idle();
		assertTrue(FlurryAgent.sessionActive);
		assertEquals("flurrykey", FlurryAgent.sessionKey);
		// Copied into a TreeMap so the text is ordered by key.
		assertEquals("{stage=3, time=12}", new TreeMap<>(FlurryAgent.events.get("level")).toString());
		assertEquals(Collections.singleton("boss"), FlurryAgent.timedEvents);
		assertEquals(Collections.singletonList("tutorial"), TapjoyConnect.getTapjoyConnectInstance().actions);
		assertFalse(FlurryAgent.events.containsKey("ignored"));
		assertEquals(1, TapjoyConnect.getTapjoyConnectInstance().offersShown);
		// Stopping a timed event removes it from the timed set.
		AdManager.adLogActionStop("boss");
		AdManager.adSetActiveStatus(0);
		Game.idle();
		assertTrue(FlurryAgent.timedEvents.isEmpty());
		assertFalse(FlurryAgent.sessionActive);
	}

	@Test
	public void notificationBadgeIsCentredHiddenClearedAndTerminated() {
		FrameLayout layout = Game.layout(connect());
		// The x and y given are the badge's centre: each margin plus half the box's size gives 100
		// and 50.
		AdManager.adPlaceNotificationBadge("more", 100, 50, 1);
		Game.idle();
		// The badge holder is added as the layout's last child.
		RelativeLayout holder = (RelativeLayout) layout.getChildAt(layout.getChildCount() - 1);
		FrameLayout centre = (FrameLayout) holder.getChildAt(0);
		PHNotificationView badge = (PHNotificationView) centre.getChildAt(0);
		RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) centre.getLayoutParams();
		assertEquals(100, box.leftMargin + box.width / 2);
		assertEquals(50, box.topMargin + box.height / 2);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("more", badge.placement);
		// 0 hides the badge, and the clear: prefix on the placement clears the same badge.
		AdManager.adPlaceNotificationBadge("more", 0, 0, 0);
		AdManager.adPlaceNotificationBadge("clear:more", 0, 0, 0);
		Game.idle();
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(badge.cleared);
		// terminate detaches the holder from the layout.
		AdManager.terminate();
		assertNull(holder.getParent());
	}

	@Test
	public void receivedPushIsShownAndItsExtraRemoved() {
		SDLActivity activity = connect();
		Intent push = new Intent().putExtra(PushManager.PUSH_RECEIVE_EVENT, "Double coins today");
		// Calling onNewIntent directly plays a push arriving while the game runs. The text is
		// toasted, and the extra is removed from the intent itself.
		activity.onNewIntent(push);
		assertEquals("Double coins today", ShadowToast.getTextOfLatestToast());
		assertFalse(push.hasExtra(PushManager.PUSH_RECEIVE_EVENT));
	}
}
