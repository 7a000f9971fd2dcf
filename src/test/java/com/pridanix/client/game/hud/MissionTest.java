package com.pridanix.client.game.hud;

import static com.pridanix.client.ClientTestSupport.*;
import static com.pridanix.client.game.hud.InGameTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.screen.HighScoreScreen;
import com.pridanix.server.S;
import com.pridanix.server.entity.Entity;

import org.junit.Test;

/** The tutorial level played through: its tips, a wave that kills the player, then the mission's end. */
public class MissionTest {

	static Entity find(String dna) {
		for (int i = 0; i < S.world.entities.size; i++) {
			Entity e = S.world.entities.items[i];
			if (e != null && e.active && e.dna.name.equals(dna)) {
				return e;
			}
		}
		throw new AssertionError("no " + dna);
	}

	/** Test set-up: the map's entity is brought beside the player. */
	static Entity bring(String dna) {
		Entity e = find(dna);
		int[] at = spot();
		e.positionState.set(at[0], at[1]);
		e.updatePosition(at[0], at[1]);
		e.requestBroadcastStates = true;
		frames(5);
		return e;
	}

	static com.pridanix.client.entity.Entity zombie() {
		for (int i = 0; i < C.entities.size; i++) {
			com.pridanix.client.entity.Entity e = C.entities.items[i];
			if (e != null && e.active && e.dna != null && e.dna.name.equals("Zombie")) {
				return e;
			}
		}
		return null;
	}

	static boolean shown(String key) {
		return shows(stage().getRoot(), Ge.translate(key));
	}

	@Test
	public void tutorialTipsThenAWaveKillsThePlayerThenTheMissionEnds() throws Exception {
		play("mission");
		until(() -> shown("achievement.PickSticks"), 10);
		for (int i = 0; i < 2; i++) {
			Entity stick = make("Stick");
			act(stick, Hud.PICK.getClass());
			until(() -> stick.pickState.parentId == C.playerId, 10);
		}
		until(() -> shown("achievement.PickStone"), 20);

		// Lighting the pyre starts the wave; its enemy comes out of the portal and kills the
		// weakened player, who is brought back.
		Entity pyre = bring("InactiveWaveStarter");
		bring("InactivePortal");
		act(pyre, Hud.SWITCH.getClass());
		until(() -> C.vision.worldState.waveState > 0, 10);
		until(() -> zombie() != null, 30);
		player().lifeState.health = 5;
		until(() -> shown("hud.DeadMessage"), 30);
		until(() -> player().lifeState.health == 100, 10);

		// All waves survived: the objectives show the score and the mission can end.
		S.world.worldState.wave = S.world.worldState.waveCount - 1;
		S.world.worldState.waveState = -1;
		for (Actor actor : C.hud.hudLayer.getChildren()) {
			if (actor instanceof Button && ((Button) actor).getStyle().up instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Button) actor).getStyle().up).getRegion() == HudAssets.iconObjective) {
				click(actor);
			}
		}
		until(() -> shown("stats.Score"), 10);
		click("hud.EndMission");
		untilScreen(HighScoreScreen.class);
		assertEquals(500, C.scoreManager.score, 0);
		assertTrue(C.settings.isLevelCompleted("map1"));
	}
}
