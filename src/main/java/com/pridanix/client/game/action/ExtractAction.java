/*
 * Sends EXTRACT for the prepared target at a grid cell rounded from the given coordinates; for
 * example (3.6, 2.4) becomes (4, 2). prepare picks the icon: the full-container icon when the
 * target's controller is a ContainerController, otherwise the icon of the controller for the dna
 * the target extracts into.
 */
package com.pridanix.client.game.action;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.pridanix.api.player.Drop;
import com.pridanix.client.C;
import com.pridanix.client.controller.ContainerController;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.entity.Entity;
import com.pridanix.api.M;

public class ExtractAction extends PlayerAction {

	private final Drop extract = new Drop();
	private TextureRegion icon;

	public ExtractAction(float x, float y) {
		extract.x = MathUtils.round(x);
		extract.y = MathUtils.round(y);
	}

	@Override
	public void execute() {
		extract.id = C.playerId;
		extract.targetId = target.id;

		C.messenger.send(M.EXTRACT, extract);
	}

	@Override
	public void prepare(Entity target) {

		EntityController targetController = C.context.getEntityController(target);

		if (targetController instanceof ContainerController) {
			ContainerController containerController = (ContainerController) targetController;
			icon = containerController.iconFull();
		}
		else {
			// The controller array is indexed by the extract dna id, and icon is asked with null.
			icon = C.context.entitiyControllers[target.dnaState.dna.extract.dna].icon(null);
		}
		super.prepare(target);
	}

	@Override
	public TextureRegion getIcon() {
		return icon;
	}
}
