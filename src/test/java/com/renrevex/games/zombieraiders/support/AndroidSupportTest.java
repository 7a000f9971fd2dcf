/*
 * Starts ZombieRaidersActivity under Robolectric and checks the Android support it installs. That
 * support is the libGDX app and game listener, the Ge file and log backends, and the custom sound
 * manager. It also covers in-app billing, which restores transactions and sets C.comprado only
 * when the upgrade is purchased. The shadow lets AndroidGraphics see OpenGL ES 2, and the backend
 * package is instrumented so that the shadow applies. Each test begins with C.comprado cleared and
 * a newly created activity.
 */
package com.renrevex.games.zombieraiders.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.StreamUtils;
import com.pridanix.client.C;
import com.pridanix.client.sound.Sounds;
import com.renrevex.games.zombieraiders.ZombieRaidersActivity;
import com.renrevex.games.zombieraiders.support.audio.CustomSoundManager;
import com.renrevex.games.zombieraiders.support.audio.CustomSoundPlayer;
import com.renrevex.ge.Ge;
import com.renrevex.ge.files.File;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.model.Transaction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidSupportTest.ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidSupportTest {

	/** The device: it offers OpenGL ES 2, which AndroidGraphics checks through EGL. */
	@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
	public static class ShadowAndroidGraphics {
		@Implementation
		protected boolean checkGL20() {
			return true;
		}
	}

	private ZombieRaidersActivity activity;

	@Before
	public void startActivity() {
		// C.comprado is static and outlives a test, so it is cleared before the activity starts
		// and restores purchases.
		C.comprado = false;
		// Only create() is driven, which these tests show is enough to set up the game, the
		// backends and the billing restore.
		activity = Robolectric.buildActivity(ZombieRaidersActivity.class).create().get();
	}

	@Test
	public void activityStartsTheGameAndRestoresTransactions() {
		assertEquals("com.renrevex.games.zombieraiders", activity.getPackageName());
		assertSame(activity, Gdx.app);
		assertSame(C.game, activity.getApplicationListener());
		assertTrue(Ge.files instanceof GdxFiles);
		assertTrue(Ge.log instanceof AndroidLogger);
		assertTrue(Sounds.soundManager instanceof CustomSoundManager);
		// Transactions are restored at start, and with no purchase among them C.comprado stays
		// false.
		assertTrue(activity.mBillingObserver.isTransactionsRestored());
		assertFalse(C.comprado);
	}

	@Test
	public void upgradeStaysUnpaidUntilTheStoreReportsAPurchase() {
		final List<String> upgraded = new ArrayList<String>();
		// Registers an upgrade callback whose runs are recorded in the list, though this test
		// asserts only C.comprado.
		C.events.onUpgrade(new Runnable() {
			@Override
			public void run() {
				upgraded.add("done");
			}
		});
		assertFalse(C.comprado);

		// Neither a purchase of another item nor a cancelled upgrade marks the game as bought.
		BillingController.onPurchaseStateChanged("other-item", Transaction.PurchaseState.PURCHASED);
		BillingController.onPurchaseStateChanged(ZombieRaidersActivity.UPGRADE_ITEM, Transaction.PurchaseState.CANCELLED);
		assertFalse(C.comprado);

		BillingController.onPurchaseStateChanged(ZombieRaidersActivity.UPGRADE_ITEM, Transaction.PurchaseState.PURCHASED);
		assertTrue(C.comprado);
	}

	@Test
	public void loggerWritesEachLevelToTheAndroidLog() {
		ShadowLog.clear();
		Ge.log.i("info");
		Ge.log.v("verbose");
		Ge.log.s("status");
		Ge.log.e("error", new IllegalStateException("cause"));
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Ge.TAG);
		// All four calls reach the log under Ge.TAG; the status call at index 1 is counted but its
		// level is not checked.
		assertEquals(4, logs.size());
		assertEquals(Log.INFO, logs.get(0).type);
		assertEquals(Log.VERBOSE, logs.get(2).type);
		assertEquals(Log.ERROR, logs.get(3).type);
		assertEquals("cause", logs.get(3).throwable.getMessage());
	}

	@Test
	public void filesReadInternalAndWriteExternal() throws Exception {
		// internal reads packaged assets, and the translation file holds keys ending in .en.
		assertTrue(new String(StreamUtils.copyStreamToByteArray(Ge.files.internal("data/translation.properties").read()), "UTF-8")
				.contains(".en"));
		// external writes to device storage: the text is written, read back through a new handle,
		// then deleted.
		File saved = Ge.files.external("pridanix-test/saved.txt");
		OutputStream out = saved.write(false);
		new PrintStream(out).print("level 3");
		out.close();
		assertTrue(saved.exists());
		assertEquals("level 3", new String(StreamUtils.copyStreamToByteArray(Ge.files.external("pridanix-test/saved.txt").read()), "UTF-8"));
		assertTrue(saved.delete());
	}

	@Test
	public void oggSoundPlaysThroughAnAudioTrack() {
		Sound sound = Sounds.soundManager.newSound("data/sounds/Chop.ogg");
		// The first play of a new sound is expected to return 0, and dispose is called afterwards
		// on the manager.
		assertEquals(0, sound.play(0.5f));
		Sounds.soundManager.dispose();
	}

	@Test
	public void aSoundStopsWhenItsTrackIsReleased() throws Exception {
		// Disposing before the loop starts must make run() return at once, instead of playing the
		// 4410 zero samples, a tenth of a second at 44100 Hz.
		CustomSoundPlayer player = new CustomSoundPlayer(44100, true);
		player.prepare(new short[4410], 0.5f);
		player.dispose();
		Thread worker = new Thread(player);
		// A daemon thread cannot keep the JVM alive if the player never stops, and join waits at
		// most one second.
		worker.setDaemon(true);
		worker.start();
		worker.join(1000);
		assertFalse(worker.isAlive());
		assertFalse(player.isPlaying);
	}
}
