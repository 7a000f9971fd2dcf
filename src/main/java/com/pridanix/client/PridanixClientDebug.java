/*
 * Starts the game as a desktop debug build. It puts file access and a command handler into Ge,
 * registering an extra "mk" command, forces the English default locale, sets the C flags for debug
 * mode and sends logging to a new Console. It then tries to look up the broadcast address for S.
 * Next it builds the game and an Events implementation whose link actions open the desktop browser
 * or mail client. Finally it hands the game to an LWJGL window.
 */
package com.pridanix.client;

import com.badlogic.gdx.backends.lwjgl.LwjglApplication;
import com.renrevex.ge.Ge;
import com.renrevex.ge.discovery.DiscoveryServer;
import com.pridanix.client.command.MkCommand;
import com.pridanix.client.console.Console;
import com.pridanix.client.files.GdxFiles;
import com.pridanix.server.S;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class PridanixClientDebug {
	public static void main (String[] arg) {
		Ge.files = new GdxFiles();
		Ge.commander = new ClientCommander();
		// The "mk" command is registered only in this debug entry point; the desktop launcher
		// builds its commander without it.
		Ge.commander.addCommand("mk", new MkCommand());
		
		// Forces English as the JVM default locale, so locale-sensitive formatting does not follow
		// the host machine's settings.
		Locale.setDefault(new Locale("en"));
		
		C.debug = true;
		C.comprado = false;
		C.highDefinition = true;
		
		C.console = new Console();
		// Ge.log has to point at the console before the broadcast lookup below, which logs through
		// it.
		Ge.log = C.console;
		
		// A failed lookup only prints the stack trace; startup goes on and S.broadcastAddress is
		// not assigned.
		try {
			S.broadcastAddress = DiscoveryServer.getBroadcastAddress();
			Ge.log.v("Broadcast address: "+S.broadcastAddress);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		C.game = new AfterlifeApplication();
		C.events = new Events() {
			
			@Override
			public void onOpenHelp() {
				// Each link handler does nothing where java.awt.Desktop is unsupported; URI and
				// launch errors are printed and swallowed, so the game keeps running.
				if (Desktop.isDesktopSupported()) {
					 try {
						Desktop.getDesktop().browse(new URI("http://www.studio.example/zombie-raiders-forum/"));
					} catch (IOException e) {
						e.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}				
			}
			
			@Override
			public void onOpenContribute() {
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
			public void onOpenFeedback() {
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
			
			// App rating, banner ads, fullscreen ads, exit and purchase checks are empty handlers
			// in this build.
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

			// Upgrading sets C.comprado at once, with no purchase step, then runs the callback if
			// one was given.
			@Override
			public void onUpgrade(Runnable callback) {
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
				
			}
			
			// Unlike the release launcher, this also forwards the message to C.session, which is
			// dereferenced here and so must be assigned before any device error is reported.
			@Override
			public void onDeviceError(String errorMsg) {
				System.err.println("ERROR: "+errorMsg);
				C.session.onError(errorMsg);
			}

			@Override
			public void onCheckForPurchase() {
				
			}
		};
		
		// Opens a 1024 by 680 window with a fixed title; from here on the LWJGL backend drives
		// C.game.
		new LwjglApplication(C.game, "Pridanix (Debug mode)", 1024, 680);
	}
}
