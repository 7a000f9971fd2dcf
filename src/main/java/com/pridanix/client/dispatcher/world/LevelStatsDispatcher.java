/*
 * Passes received level statistics to the HUD for display.
 */
package com.pridanix.client.dispatcher.world;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.api.world.LevelStats;
import com.pridanix.client.C;

public class LevelStatsDispatcher implements Dispatcher<LevelStats> {

	@Override
	public void dispatch(Messenger msg, int type, LevelStats data) {
		// Statistics that arrive while no HUD is set are dropped, not queued.
		if (C.hud != null) {
			C.hud.showLevelStats(data);
		}
	}

}
