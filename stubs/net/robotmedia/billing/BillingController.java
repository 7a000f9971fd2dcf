/*
 * Stand-in for the billing library's BillingController (the library and the store behind it can't
 * be had): called members only. Billing is reported supported, nothing is ever purchased, and a
 * purchase request answers that the user cancelled. Only a test's own call to
 * onPurchaseStateChanged can report an item purchased.
 */
package net.robotmedia.billing;

import android.content.Context;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import java.util.ArrayList;
import java.util.List;

public class BillingController {

	public enum BillingStatus {
		UNKNOWN, SUPPORTED, UNSUPPORTED
	}

	public interface IConfiguration {
	}

	private static final List<AbstractBillingObserver> observers = new ArrayList<AbstractBillingObserver>();
	private static IConfiguration configuration;

	public static void setDebug(boolean debug) {
	}

	public static void setConfiguration(IConfiguration config) {
		configuration = config;
	}

	public static void registerObserver(AbstractBillingObserver observer) {
		observers.add(observer);
	}

	public static void unregisterObserver(AbstractBillingObserver observer) {
		observers.remove(observer);
	}

	public static BillingStatus checkBillingSupported(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onBillingChecked(true);
		}
		return BillingStatus.SUPPORTED;
	}

	/** No purchase was ever made, so there is nothing to restore. */
	public static void restoreTransactions(Context context) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onTransactionsRestored();
		}
	}

	public static void requestPurchase(Context context, String itemId) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_USER_CANCELED);
		}
	}

	/** What the store reports when a purchase changes state; nothing but a test calls it. */
	public static void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state) {
		for (AbstractBillingObserver observer : new ArrayList<AbstractBillingObserver>(observers)) {
			observer.onPurchaseStateChanged(itemId, state);
		}
	}
}
