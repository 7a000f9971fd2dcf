/*
 * Android activity that points the engine and client globals at Android implementations and then
 * starts the game application. Event callbacks from the game open links with a view intent, finish
 * the activity, log device errors, or pass purchase and restore requests to the billing base
 * class. A purchase of the upgrade item sets C.comprado and posts any pending upgrade callback
 * once.
 */
package com.renrevex.games.zombieraiders;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.pridanix.client.AfterlifeApplication;
import com.pridanix.client.C;
import com.pridanix.client.ClientCommander;
import com.pridanix.client.Events;
import com.pridanix.client.sound.Sounds;
import com.renrevex.games.zombieraiders.support.AndroidLogger;
import com.renrevex.games.zombieraiders.support.BillingApplication;
import com.renrevex.games.zombieraiders.support.GdxFiles;
import com.renrevex.games.zombieraiders.support.audio.CustomSoundManager;
import com.renrevex.ge.Ge;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * The Android start: sets the game going as the desktop launcher does. The game starts unbought;
 * the upgrade is bought through the store.
 */
public class ZombieRaidersActivity extends BillingApplication {
	/** The store item that upgrades the game. */
	public static final String UPGRADE_ITEM = "upgrade";

	/**
	 * Set by onUpgrade and cleared once posted, so each pending callback runs at most once; a
	 * later onUpgrade replaces one still waiting.
	 */
	private Runnable upgradeCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Ge.files = new GdxFiles();
		Ge.log = new AndroidLogger();
		Ge.commander = new ClientCommander();

		C.events = new Events() {
			@Override
			public void onOpenHelp() {
				open("http://bbs.publisher.example");
			}

			@Override
			public void onOpenContribute() {
				open("http://bbs.publisher.example");
			}

			@Override
			public void onOpenFeedback() {
				open("mailto:feedback@studio.example");
			}

			// The rater and the three ad events are empty, so those requests do nothing on this
			// platform.
			@Override
			public void onOpenAppRater() {
			}

			@Override
			public void onOpenSite() {
				open("http://studio.example");
			}

			@Override
			public void onShowBannerAds() {
			}

			@Override
			public void onHideBannerAds() {
			}

			@Override
			public void onUpgrade(Runnable callback) {
				upgradeCallback = callback;
				requestPurchase(UPGRADE_ITEM);
			}

			@Override
			public void onShowFullscreenAds() {
			}

			@Override
			public void onExit() {
				finish();
			}

			@Override
			public void onDeviceError(String errorMsg) {
				Ge.log.e(errorMsg);
			}

			@Override
			public void onCheckForPurchase() {
				restoreTransactions();
			}
		};
		Sounds.soundManager = new CustomSoundManager();

		C.game = new AfterlifeApplication();
		initialize(C.game, new AndroidApplicationConfiguration());
	}

	private void open(String uri) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	@Override
	public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		// Any other item or purchase state leaves C.comprado and the pending callback unchanged.
		if (UPGRADE_ITEM.equals(itemId) && state == Transaction.PurchaseState.PURCHASED) {
			C.comprado = true;
			if (upgradeCallback != null) {
				// postRunnable runs the callback on the libGDX render thread rather than on the
				// thread that delivers the billing result.
				Gdx.app.postRunnable(upgradeCallback);
				upgradeCallback = null;
			}
		}
	}

	@Override
	public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
		Ge.log.v("Purchase request for " + itemId + ": " + response);
	}

	@Override
	public void onBillingChecked(boolean supported) {
		Ge.log.v("Billing supported: " + supported);
	}
}
