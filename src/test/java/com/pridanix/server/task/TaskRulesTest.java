/*
 * Checks that the task manager refuses a pick or a craft the rules forbid. A refused request must
 * leave no current task, no change of owner and no change in the entity count. Before each test,
 * world() builds a fresh server in a temporary folder and a flat world, then creates a player at
 * 10,10.
 */
package com.pridanix.server.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.pridanix.DnaMap;
import com.pridanix.api.player.Act;
import com.pridanix.api.player.Craft;
import com.pridanix.server.S;
import com.pridanix.server.TestServer;
import com.pridanix.server.entity.Entity;
import com.pridanix.types.Action;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TaskRulesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Entity player;

	@Before
	public void world() {
		// The server root is the temporary folder, so each test starts from empty data.
		TestServer.setUp(folder.getRoot());
		TestServer.flatWorld("tasks");
		player = TestServer.create("Player1", 10, 10);
	}

	@Test
	public void pickIsRefusedForWhatCannotBePicked() {
		Entity tree = TestServer.create("Tree", 11, 10);
		Act act = new Act();
		act.id = player.id;
		act.targetId = tree.id;
		act.action = Action.PICK;

		player.taskManager.pick(act);

		// A tree cannot be picked, so the request must start no task and leave the tree without an
		// owner.
		assertNull(player.taskManager.currentTask());
		assertNull(tree.owner);
	}

	@Test
	public void craftIsRefusedWithoutEveryIngredient() {
		Entity workbench = TestServer.create("Workbench", 11, 10);
		Entity stick1 = TestServer.create("Stick", 10, 10);
		Entity stick2 = TestServer.create("Stick", 10, 10);
		player.pick(stick1);
		player.pick(stick2);
		// Counted after both sticks are picked, so a refused craft must leave exactly this many
		// entities, with none made and none consumed.
		int entities = S.world.entities.count();
		Craft craft = new Craft();
		craft.id = player.id;
		craft.crafterId = workbench.id;
		craft.dnaToCraftId = (short) DnaMap.get("Axe").id;
		craft.pick = true;
		craft.amount = 1;

		player.taskManager.craft(craft);
		// One tick gives a queued craft the chance to run, so the asserts hold after an update and
		// not only after the request.
		player.taskManager.update(0.1f);

		// the recipe also needs a stone: nothing is made and nothing is used up
		assertNull(player.taskManager.currentTask());
		assertEquals(entities, S.world.entities.count());
		assertSame(player, stick1.owner);
		assertSame(player, stick2.owner);
	}
}
