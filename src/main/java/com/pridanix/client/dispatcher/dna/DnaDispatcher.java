package com.pridanix.client.dispatcher.dna;

import com.renrevex.ge.messenger.Dispatcher;
import com.renrevex.ge.messenger.Messenger;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;

/**
 * Stores DNA definitions; with no game manager they are always stored, and after initialization
 * they are dropped.
 */
public class DnaDispatcher implements Dispatcher<Dna> {
	@Override
	public void dispatch(Messenger messenger, int type, Dna dna) {
		if (C.gameManager == null || !C.gameManager.initialized) {
			// only register DNA while the game is not yet initialized
			DnaMap.put(dna);
		}
	}
}
