/*
 * Desktop launcher that installs the file, command and logging implementations, forces the default
 * locale and sets startup flags. It then looks up the broadcast address, supplies a desktop Events
 * implementation, and finally starts a fixed 1024x680, non-resizable, vsynced LWJGL window. Every
 * static is assigned before the LwjglApplication is built, so the game already finds them set when
 * it starts.
 */
package com.pridanix.client;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.badlogic.gdx.backends.lwjgl.LwjglApplicationConfiguration;
import com.renrevex.ge.Ge;
import com.renrevex.ge.discovery.DiscoveryServer;
import com.pridanix.client.console.Console;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.server.S;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class ZombieRaidersDesktop {
	public static void main (String[] arg) {
		Ge.files = new GdxFiles();
		Ge.commander = new ClientCommander();
		
		// Forcing English as the default makes locale-sensitive formatting and parsing behave the
		// same whatever the host locale is.
		Locale.setDefault(new Locale("en"));
		
		C.debug = false;
		C.comprado = true;
		C.highDefinition = true;
		
		C.console = new Console();
		// This must come before the broadcast lookup below, which logs through Ge.log.
		Ge.log = C.console;
		
		// A failed lookup only prints the stack trace, and startup continues with whatever
		// S.broadcastAddress already held.
		try {
			S.broadcastAddress = DiscoveryServer.getBroadcastAddress();
			Ge.log.v("Broadcast address: "+S.broadcastAddress);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		C.events = new Events() {
			
			@Override
			public void onOpenHelp() {
				// Help, contribute and exit all open the same page through openForum.
				openForum();				
			}
			
			@Override
			public void onOpenContribute() {
				openForum();
			}

			@Override
			public void onOpenFeedback() {
				// Where java.awt.Desktop is unsupported the request does nothing, and a failure to
				// launch the mail client is only printed.
				if (Desktop.isDesktopSupported()) {
					 try {
						Desktop.getDesktop().mail(new URI("mailto:feedback@studio.example"));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void onOpenAppRater() {
				
			}
			
			@Override
			public void onOpenSite() {
				if (Desktop.isDesktopSupported()) {
					 try {
						Desktop.getDesktop().browse(new URI("http://studio.example"));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onShowBannerAds() {
				
			}

			@Override
			public void onHideBannerAds() {
				
			}

			@Override
			public void onUpgrade(Runnable callback) {
				// There is no purchase flow here: the upgrade succeeds at once by setting
				// C.comprado, and the optional callback runs synchronously on the caller's thread.
				C.comprado = true;
				if (callback != null) {
					callback.run();
				}
			}
			
			@Override
			public void onShowFullscreenAds() {
				
			}
			
			@Override
			public void onExit() {
				openForum();
			}
			
			@Override
			public void onDeviceError(String errorMsg) {
				System.err.println("ERROR: "+errorMsg);
			}

			@Override
			public void onCheckForPurchase() {
				
			}
		};
		
		C.game = new AfterlifeApplication();
		
		LwjglApplicationConfiguration config = new LwjglApplicationConfiguration();
		config.resizable = false;
		config.title = "Zombie Raiders";
		config.width = 1024;
		config.height = 680;
		config.vSyncEnabled = true;
		
		// Starts libGDX with C.game as the application listener, so the Events and console set
		// above must already be in place.
		new LwjglApplication(C.game, config);
	}
	
	private static void openForum() {
		if (Desktop.isDesktopSupported()) {
			 try {
				Desktop.getDesktop().browse(new URI("http://bbs.publisher.example"));
			} catch (IOException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
}
