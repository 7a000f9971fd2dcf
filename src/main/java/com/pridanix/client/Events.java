/*
 * Lets the shared game code reach the platform for help, feedback, the site, ads, upgrades, exit,
 * device errors and purchase checks.
 */
package com.pridanix.client;

/**
 * Platform hooks; each launcher implements them.
 */
public interface Events {
	void onOpenHelp();

	void onOpenContribute();

	void onOpenFeedback();

	void onOpenAppRater();

	void onOpenSite();

	void onShowBannerAds();

	void onHideBannerAds();

	void onUpgrade(Runnable callback);

	void onShowFullscreenAds();

	void onExit();

	void onDeviceError(String errorMsg);

	void onCheckForPurchase();
}
