/*
 * Turns taps and drags on the screen into player commands. Each screen point becomes a camera ray
 * cast onto the ground plane y = 0, whose x and z serve as world x and y. handleClick collects the
 * actions of the entities picked at that spot. It shows them in the HUD when the player is in
 * range, and otherwise sends a move and keeps them pending until showPendingActions finds the
 * player close enough. The selection map, the last sent move and the double-click clock carry over
 * between calls, so each click builds on the one before.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Extract;
import com.pridanix.api.player.Move;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ConsumeAction;
import com.pridanix.client.game.action.ExtractAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.types.Action;
import com.pridanix.types.Selection;
import com.pridanix.types.Surface;
import com.pridanix.api.M;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

public class InputActions
{
	/**
	 * Ground plane with normal +Y at distance 0, which every screen ray is intersected with.
	 */
	final Plane xzPlane = new Plane(new Vector3(0, 1, 0), 0);
	/**
	 * Scratch vector that every ray cast in this class overwrites.
	 */
	final Vector3 intersection = new Vector3();
	
	private final Hud hud;
	private final Camera camera;
	private final Picker picker;
	/**
	 * The last grid cell sent. A new MOVE goes out only when the rounded target differs from it.
	 */
	private final Move move = new Move();
	
	/**
	 * Set when actions were shown, so the next empty click keeps an Always-mode selection once
	 * before clearing it.
	 */
	private boolean deselecting;
	private long lastClicked;
	/**
	 * First floor entity picked by the previous click, used by a following double click.
	 */
	private Entity lastGroundEntity;
	/**
	 * Insertion order is kept, so entities reach the HUD in the order they were picked.
	 */
	private final Map<Entity, List<PlayerAction>> selection = new LinkedHashMap<Entity, List<PlayerAction>>();
	
	private boolean pendingActions;
	private final List<PlayerAction> consumeActions = new ArrayList<PlayerAction>();
	
	public InputActions(Hud hud, Camera camera)
	{
		this.hud = hud;
		this.camera = camera;
		this.picker = new Picker();
		lastClicked = System.currentTimeMillis();
	}
	
	public void click(float screenX, float screenY)
	{
		if (camera == null || C.vision == null || C.paused)
		{
			// Not yet ready
			return;
		}
		
		// Get world coordinates
		final Ray mouseRay = camera.getPickRay(screenX, screenY);
		Intersector.intersectRayPlane(mouseRay, xzPlane, intersection);
		handleClick(intersection.x, intersection.z);
	}
	
	/** @return {@code true} if the screen coordinates "intersect" with entity position. */
	public boolean isAt(Entity entity, float screenX, float screenY)
	{
		boolean at = false;
		if (camera != null)
		{
			final Ray mouseRay = camera.getPickRay(screenX, screenY);
			Intersector.intersectRayPlane(mouseRay, xzPlane, intersection);
			// A hit needs the ground point within 0.6 world units of the entity. For example, an
			// entity at (2, 3) and a point at (2.5, 3.2) are about 0.54 apart, which counts.
			if (entity.pos.dst(intersection.x, intersection.z) < 0.6f)
			{
				at = true;
			}
		}
		
		return at;
	}
	
	public void toWorldCoords(float screenX, float screenY, boolean round, Vector2 coords)
	{
		if (camera != null)
		{
			final Ray mouseRay = camera.getPickRay(screenX, screenY);
			Intersector.intersectRayPlane(mouseRay, xzPlane, intersection);

			if (round)
			{
				// Rounded to the nearest grid cell, so (3.4, 7.6) becomes (3, 8).
				coords.x = MathUtils.round(intersection.x);
				coords.y = MathUtils.round(intersection.z);
			}
			else
			{
				coords.x = intersection.x;
				coords.y = intersection.z;
			}
		}
	}
	
	private void handleClick(float x, float y)
	{
		// Handle double clicks
		long now = System.currentTimeMillis();
		// Two clicks within 400 ms count as a double click. lastClicked is then zeroed so a third
		// quick click starts over instead of chaining.
		boolean doubleClick = (now - lastClicked < 400);
		lastClicked = now;
		
		// Find intersecting entities
		boolean mustShowActions = false;
		selection.clear();
		pendingActions = false;
		
		if (doubleClick)
		{
			lastClicked = 0;
			
			// With something selected, or with no floor entity from the previous click, a double
			// click first tries an extract with the equipped item. Failing that, it runs the
			// highlighted or first action of the selection and returns. Otherwise the floor entity
			// becomes the selection and picking continues below.
			if (lastGroundEntity == null || C.selected != null)
			{
				if (canExtract(x, y))
				{
					C.selected = C.player.equipped;
					new ExtractAction(x, y).execute(C.selected);
					return;
				}
				else if (C.selected != null)
				{
					if (C.hud.actionWindow.isVisible())
					{
						C.hud.actionWindow.executeFirstOrHighlightedAction();
						return;
					}
					else
					{
						List<PlayerAction> actions = PlayerAction.listActions(C.selected);
						if (!actions.isEmpty())
						{
							PlayerAction action = actions.get(0);
							action.execute(C.selected);
							C.hud.actionWindow.highlight(action);
						}
						return;
					}
				}
				return;
			}
			else
			{
				List<PlayerAction> actions = PlayerAction.listActions(lastGroundEntity);
				if (!actions.isEmpty())
				{
					C.selected = lastGroundEntity;
					hud.hideAll();
					selection.clear();
					selection.put(lastGroundEntity, actions);
				}
			}
		}
		
		lastGroundEntity = null;
		
		// List possible actions
		TreeSet<Picker.Pickable> picked = picker.pick(x, y, C.vision);
		if (!picked.isEmpty())
		{
			// Limit how many actions are possible
			int maxStack = 10;

			for (Picker.Pickable pickable : picked)
			{
				Dna pickedDna = pickable.entity.dnaState.dna;
				// For floor entities only the first one is recorded, for double clicks, and they
				// never offer actions themselves.
				if (pickedDna.surface == Surface.FLOOR)
				{
					if (lastGroundEntity == null)
					{
						lastGroundEntity = pickable.entity;
					}
					continue;
				}

				// Only entities with at least one action count toward maxStack, so at most ten are
				// added.
				List<PlayerAction> actions = PlayerAction.listActions(pickable.entity);
				if (!actions.isEmpty())
				{
					selection.put(pickable.entity, actions);
					
					if (pickable.entity.selectionMode == Selection.Always)
					{
						mustShowActions = true;
					}

					// No more than 'maxStack' actions possible 
					if (--maxStack <= 0)
					{
						break;
					}
				}
			}
		}
		else if (canExtract(x, y))
		{
			// When nothing was picked, an extract with the equipped item is offered if it can work
			// this terrain.
			ExtractAction extract = new ExtractAction(x, y);
			extract.prepare(C.player.equipped);
			
			ArrayList<PlayerAction> actions = new ArrayList<PlayerAction>();
			actions.add(extract);
			selection.put(C.player.equipped, actions);
		}
		
		// Initiate walk
		int gx = Math.round(x);
		int gy = Math.round(y);
		// A move is sent only when the rounded cell changed, so repeated clicks on the same tile
		// send nothing new.
		boolean send = !(gx == move.x && gy == move.y);
		move.x = gx;
		move.y = gy;
		move.id = C.playerId;
		C.viewing = null;
		C.crafterSelected = null;
		C.crafting = null;
		pendingActions = false;
		
		if (!selection.isEmpty())
		{
			// Show available actions
			boolean inRange = C.player.inActionRange(move.x, move.y, C.player.dna.actionRange);
			// When no Always-mode entity was hit and the target is out of range, the actions wait
			// as pending while the player walks there. Otherwise they show at once and no move is
			// sent.
			if (!mustShowActions && !inRange)
			{
				deselecting = false;
				C.selected = null;
				hud.hideAll();
				pendingActions = true;
			}
			else
			{
				deselecting = true;
				hud.showActions(selection, true);
			}
			
			if (!mustShowActions && !inRange)
			{
				if (send)
				{
					C.movePlayer(gx, gy);
					C.messenger.send(M.MOVE, move);
				}
			}
		}
		else
		{
			// An empty click right after actions were shown keeps an Always-mode selection and
			// only clears deselecting, so the next empty click clears it.
			if (deselecting && C.selected != null && C.selected.selectionMode == Selection.Always)
			{
				deselecting = false;
			}
			else
			{
				// Clear selection
				deselecting = false;
				C.selected = null;
				hud.hideAll();
				showConsumeAction();
			}
			
			if (send)
			{
				C.movePlayer(gx, gy);
				C.messenger.send(M.MOVE, move);
			}
		}
	}
	
	public void showPendingActions()
	{
		// The range check here allows one more unit than the one in handleClick.
		if (pendingActions && C.player.inActionRange(move.x, move.y, C.player.dna.actionRange + 1))
		{
			pendingActions = false;
			hud.showActions(selection, false);
		}
	}
	
	public boolean canExtract(float x, float y)
	{
		boolean accept = false;
		Entity entity = C.player.equipped;
		if (entity != null)
		{
			Extract extract = entity.dnaState.dna.extract;
			if (extract != null)
			{
				Dna terrain = C.vision.terrainAt(x, y);
				if (terrain != null)
				{
					// Returns true only when the player has an equipped item with extract data
					// whose surfaces match the terrain at the point. Any missing piece gives
					// false.
					accept = Surface.match(extract.surfaces, terrain.surface);
				}
			}
		}
		
		return accept;
	}

	public void move(int screenX, int screenY)
	{
		if (camera == null || C.vision == null)
		{
			// Not ready
			return;
		}
		
		final Ray mouseRay = camera.getPickRay(screenX, screenY);
		Intersector.intersectRayPlane(mouseRay, xzPlane, intersection);

		// Send new movement data to server
		int gx = Math.round(intersection.x);
		int gy = Math.round(intersection.z);
		// Unlike handleClick, the local move uses the unrounded point while the message carries
		// the rounded cell.
		if (!(gx == move.x && gy == move.y))
		{
			move.x = gx;
			move.y = gy;
			move.id = C.playerId;
			
			C.messenger.send(M.MOVE, move);
			C.movePlayer(intersection.x, intersection.z);
		}
	}
	
	private void showConsumeAction()
	{
		// The consume action is offered only when no other actions were found and life or stamina
		// is at or below the danger level.
		if (!selection.isEmpty() || C.player.life > Entity.DANGER_LIFE_LEVEL && C.player.stamina > Entity.DANGER_LIFE_LEVEL)
		{
			// Ignore this
			return;
		}

		// Find a convenient food inside the player container
		Entity suggestedLife = null;
		consumeActions.clear();
		ArrayList<Entity> container = C.player.getContainer();

		if (container != null)
		{
			int size = container.size();
			for (int n = 0; n < size; n++)
			{
				Entity item = container.get(n);
				Dna itemDna = item.dnaState.dna;
				
				// A candidate needs positive accumulate and health modifiers and must allow
				// CONSUME. The highest modifyHealth wins, and on a tie the earlier item is kept.
				if (itemDna.modifyAccumulate > 0 && itemDna.modifyHealth > 0 && Action.match(itemDna.actions, Action.CONSUME))
				{
					if (suggestedLife == null || itemDna.modifyHealth > suggestedLife.dnaState.dna.modifyHealth)
					{
						suggestedLife = item;
					}
				}
			}
		}
		
		if (suggestedLife != null)
		{
			consumeActions.add(new ConsumeAction(suggestedLife));
		}
		
		if (!consumeActions.isEmpty())
		{
			selection.put(C.player, consumeActions);
			C.hud.showActions(selection, false);
		}
	}
}
