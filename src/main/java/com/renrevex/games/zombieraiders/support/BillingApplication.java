/*
 * Base activity that connects a libGDX Android application to the in-app billing controller. On
 * creation it registers an observer whose callbacks forward to the three abstract methods,
 * installs itself as the billing configuration, checks billing support and restores past
 * transactions if the observer has not done so. On destruction it unregisters the observer and
 * clears the configuration, so the controller holds no reference to a destroyed activity.
 * Subclasses only implement the callbacks and call requestPurchase or restoreTransactions.
 */
package com.renrevex.games.zombieraiders.support;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public abstract class BillingApplication extends AndroidApplication
		implements BillingController.IConfiguration {

	protected AbstractBillingObserver mBillingObserver;

	public BillingController.BillingStatus checkBillingSupported() {
		return BillingController.checkBillingSupported(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The anonymous observer passes every callback straight to this activity's abstract
		// methods, so subclasses never deal with the observer type.
		mBillingObserver = new AbstractBillingObserver(this) {
			@Override
			public void onBillingChecked(boolean supported) {
				BillingApplication.this.onBillingChecked(supported);
			}

			@Override
			public void onPurchaseStateChanged(String itemId,
					Transaction.PurchaseState state) {
				BillingApplication.this.onPurchaseStateChanged(itemId, state);
			}

			@Override
			public void onRequestPurchaseResponse(String itemId,
					BillingRequest.ResponseCode response) {
				BillingApplication.this.onRequestPurchaseResponse(itemId,
						response);
			}
		};
		BillingController.setDebug(false);
		BillingController.registerObserver(mBillingObserver);
		// Registration and configuration come before the support check and restore, so any
		// response from those calls can already reach the observer.
		BillingController.setConfiguration(this);
		checkBillingSupported();
		// Restoring only when the observer reports no prior restore avoids repeating the request
		// each time the activity is recreated.
		if (!mBillingObserver.isTransactionsRestored()) {
			BillingController.restoreTransactions(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations from onCreate; leaving them would keep a destroyed activity
		// reachable from the static controller.
		BillingController.unregisterObserver(mBillingObserver);
		BillingController.setConfiguration(null);
	}

	public abstract void onPurchaseStateChanged(String itemId,
			Transaction.PurchaseState state);

	public abstract void onRequestPurchaseResponse(String itemId,
			BillingRequest.ResponseCode response);

	public abstract void onBillingChecked(boolean supported);

	public void requestPurchase(String resourceId) {
		BillingController.requestPurchase(this, resourceId);
	}

	public void restoreTransactions() {
		BillingController.restoreTransactions(this);
	}

}
