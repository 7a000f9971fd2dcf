/*
 * Side panel for the entity the player selected. It shows the entity's name, icon, health and
 * stamina bars, and a vertical column of animated action buttons. When several entities are
 * selected at once, it adds a row of stack buttons to switch between them. showSelected, cycle,
 * forceUpdate, remove and the stack buttons each pick focused, set dirty and call update. update
 * rebuilds the buttons and layout only while dirty but refreshes the bars on every call. An
 * ActionButton runs its PlayerAction on the focused entity, behind a 500 ms guard shared through
 * lastClickTime. The panel is shown by attaching it to the hud layer and hidden by detaching it.
 */
package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RecipesAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.tutorial.Helper;
import com.pridanix.client.sound.Sounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActionsPanel extends Group {

	private final Group actionGroup;
	private final Hud hud;
	private Image bg;
	private Group stackGroup;
	private Label titleLabel;
	private Image icon;
	private Image healthBarBg;
	private Image healthBar;
	private Image staminaBarBg;
	private Image staminaBar;
	/**
	 * Maps each selected entity to its precomputed actions. A null value makes update fall back to
	 * PlayerAction.listActions.
	 */
	private Map<Entity, List<PlayerAction>> selection;
	private boolean dirty;
	public final Map<PlayerAction, ActionButton> actionMap;
	public Entity focused;
	/**
	 * When true, a rebuild whose first action is a RecipesAction runs that action immediately.
	 */
	private boolean near;
	/**
	 * Shared by every ActionButton, so the 500 ms guard applies across buttons, not per button.
	 */
	private long lastClickTime;
	
	public ActionsPanel(final Hud hud, float width, float height) {
		this.hud = hud;
		actionMap = new HashMap<PlayerAction, ActionsPanel.ActionButton>();
		
		// group of action buttons
		setWidth(200);
		// Temporary size; layout later resets the width from the title and the height from the hud
		// layer.
		setHeight(hud.hudLayer.getHeight());

		actionGroup = new Group();
		actionGroup.setName("Action");
		actionGroup.setWidth(getWidth());
		addActor(actionGroup);

		// background
		bg = new Image(HudAssets.skinButtonUp);
		// Touching the panel background cycles focus to the next entity in the selection.
		bg.addListener(new InputListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				ActionsPanel.this.cycle();
				return true;
			}
		});
		bg.setHeight(height);
		bg.getColor().set(0.7f, 0.9f, 0.5f, 1f);
		addActor(bg);
		
		stackGroup = new Group(); // for stacked selected entities 
		addActor(stackGroup);

		titleLabel = new Label("", HudAssets.labelLightStyle);
		addActor(titleLabel);
		
		icon = new Image();
		addActor(icon);
		
		healthBarBg = new Image(HudAssets.white);
		healthBarBg.getColor().a = 0.25f;
		addActor(healthBarBg);
		
		healthBar = new Image(HudAssets.white);
		healthBar.getColor().set(.9f, .3f, .2f, .9f);
		addActor(healthBar);
		
		staminaBarBg = new Image(HudAssets.white);
		staminaBarBg.getColor().a = 0.25f;
		addActor(staminaBarBg);
		
		staminaBar = new Image(HudAssets.white);
		staminaBar.getColor().set(.3f, .6f, .9f, .9f);
		addActor(staminaBar);
	}

	@Override
	public Actor hit(float x, float y, boolean touchable) {
		Actor actor = null;

		// only children are hit, and only while the hud layer has no last entity
		if (hud.hudLayer.lastEntity == null) {
			// Returning null instead of the panel itself lets touches on empty parts of the group
			// reach whatever lies behind it.
			Actor hit = super.hit(x, y, touchable);
			if (hit != this) {
				actor = hit;
			}
		}
		return actor;
	}

	/**
	 * positions the background, stack, icon, title and bars
	 */
	private void layout() {
		setY(0);
		// The width follows the title, with a 170 px minimum. A 60 px title gives 145, raised to
		// 170; a 120 px title gives 205.
		setWidth(85+ titleLabel.getPrefWidth());
		if(getWidth()<170) {
			setWidth(170);
		}
		setHeight(hud.hudLayer.getHeight());
		
		bg.setWidth(getWidth());
		bg.setY(getHeight() - bg.getHeight());
		bg.layout();

		stackGroup.setHeight(bg.getHeight());
		// The stack row starts at the panel's right edge, with its top aligned to the background.
		stackGroup.setX(getWidth());
		stackGroup.setY(bg.getY()); 
		
		icon.setWidth(50);
		icon.setHeight(50);
		icon.setX(10);
		icon.setY(getHeight() - icon.getHeight() -15);
		
		titleLabel.setHeight(22);
		titleLabel.setX(icon.getX() + icon.getWidth()+5);
		titleLabel.setY(getHeight() - titleLabel.getHeight() - 15);
		
		healthBarBg.setX(titleLabel.getX()-1);
		// The health bar sits just under the title and stretches to 20 px from the right edge. The
		// fill is inset by 2 px horizontally and 1 px vertically inside its frame.
		healthBarBg.setY(titleLabel.getY() - titleLabel.getHeight()+5);
		healthBarBg.setWidth(getWidth() - healthBarBg.getX() -20);
		healthBarBg.setHeight(11);
		
		healthBar.setWidth(healthBarBg.getWidth()-2);
		healthBar.setHeight(8);
		healthBar.setX(healthBarBg.getX()+2);
		healthBar.setY(healthBarBg.getY()+1);
		
		healthBarBg.layout();
		
		staminaBarBg.setX(titleLabel.getX()-1);
		// The stamina bar is placed directly under the health bar frame.
		staminaBarBg.setY(healthBarBg.getY() - healthBarBg.getHeight());
		staminaBarBg.setWidth(getWidth() - staminaBarBg.getX() -20);
		staminaBarBg.setHeight(11);

		staminaBar.setWidth(staminaBarBg.getWidth()-2);
		staminaBar.setHeight(8);
		staminaBar.setX(staminaBarBg.getX()+2);
		staminaBar.setY(staminaBarBg.getY()+1);

		staminaBarBg.layout();
	}

	/**
	 * Does nothing until showSelected has set a selection, or when entity is null. A selected
	 * entity only loses its cached actions, so they are recomputed. Any other entity clears the
	 * whole selection, so the rebuild shows no stack row. C.selected is not changed here.
	 */
	public void forceUpdate(Entity entity) {
		if(selection!=null && entity!=null) {
			if(selection.containsKey(entity)) {
				selection.put(entity, null);
			}
			else {
				selection.clear();
			}
			focused = entity;
			dirty = true;
			update();
		}
	}
	
	/**
	 * select the entity and show actions panel
	 * 
	 * @param selection
	 * @param near
	 */
	public void showSelected(Map<Entity, List<PlayerAction>> selection, boolean near) {
		
		
		this.near = near;
		this.selection = selection;
		
		// The first entity whose DNA the helper lists is chosen. If none matches, the first key is
		// used. "First" follows the map's iteration order.
		if(hud.helper!=null) { // if in help mode - select the entity the helper refers to, even if there are several entities at the point
			
			focused = null;
			
			for (Entity entity : selection.keySet()) {
				if (hud.helper.hasDna(entity.dna)) {
					focused = entity;
					break;
				}
			}
			
			if(focused==null) {
				// An empty selection hides the panel and leaves C.selected untouched.
				if(!selection.keySet().iterator().hasNext()) {
					hide();
					return;
				}
				focused = selection.keySet().iterator().next();
			}
		}
		else {
			
			focused = null;
			
			// if no help mode - select first
			if(!selection.keySet().iterator().hasNext()) {
				hide();
				return;
			}
			focused = selection.keySet().iterator().next();
		}
		
		C.selected = focused;
		
		dirty = true;
		
		update();
		
	}

	/**
	 * Moves focus to the entry after C.selected, or to the first entry when nothing is selected.
	 * Example with {A, B, C}: selected B gives C. Selected C finds no next entry, so the
	 * wrap-around check picks A, provided focused still equals C.
	 */
	protected void cycle() {
		
		boolean found = false;
		
		for(Entity entity :selection.keySet()) {
			if(C.selected==null) {
				focused = entity;
				break;
			}
			if(entity == C.selected) {
				found = true;
				continue;
			}
			if(found) {
				focused = entity;
				break;
			}
		}
		
		// Wraps to the first key when no later entry was found. This check also decides the
		// outcome when C.selected is not in the selection at all.
		if((focused==null || C.selected==focused)&&!selection.isEmpty()) {
			focused = selection.keySet().iterator().next();
		}
		
		// With a single entity the wrap lands on C.selected again, so nothing is rebuilt.
		if(focused!=null && focused!=C.selected) {
			C.selected = focused;
			dirty = true;
			update();
		}
	}

	public void update() {
		
		
		PlayerAction openRecipes = null;
		
		if(dirty) {
			dirty = false;
			
			// The rebuild assumes focused is set; every caller sets it before marking dirty.
			titleLabel.setText(focused.name);
			
			icon.setDrawable(new TextureRegionDrawable(C.context.getEntityIcon(focused)));
			
			// rebuild action buttons
			actionGroup.clearChildren();

			actionMap.clear();
			
			List<PlayerAction> actions = null;
			
			if(selection!=null) {
				actions = selection.get(focused);
			}
			
			if(actions==null) {
				actions = PlayerAction.listActions(focused);
			}
			
			
			// Each button takes an 80 px slot. Slot y starts at the group height and drops by 80
			// per button.
			int count = actions.size();
			actionGroup.setHeight(count * 80);

			// setup of animation
			float y = actionGroup.getHeight();

			boolean helperOn = false;
			
			for(int i =0; i<count; ++i) {
				
				PlayerAction action = actions.get(i);
				
				// Only a RecipesAction in the first position is remembered, for the near auto-open
				// at the end.
				if(i==0 && action instanceof RecipesAction) {
					openRecipes = action;
				}
				
				// helper feature the button belongs to, 0 for none
				byte feature = 0;
				
				// Helper features are assigned only while a helper is active; otherwise every
				// button keeps feature 0.
				if(C.hud.helper!=null) {
					
					if(action instanceof ModifyAction) {
						feature = Helper.MODIFY;
					}
					else {
						if(action==Hud.VIEW) {
							feature = Helper.VIEW;
						}
						else if(action==Hud.RECIPES) {
							feature = Helper.RECIPES;
						}
						else if(action==Hud.PICK) {
							feature = Helper.PICK;
						}
					}
				}
				
				action.prepare(focused);
				
				ActionButton button = new ActionButton(action);
				button.feature = feature;
				button.setWidth(120);
				button.setHeight(80);
				button.setX(-10);
				// Buttons start at the panel top, fully transparent, then slide to their slot. The
				// third button moves in 0.075 s and fades in over 0.15 s, giving a staggered
				// cascade.
				button.setY(getHeight());
				button.getColor().a = 0;
				
				float duration = 0.025f * (i + 1);
				button.addAction(Actions.parallel(Actions.moveTo(-10, y, duration), Actions.fadeIn(2 * duration)));
				y -= 80;
				actionGroup.addActor(button);
				
				
				if(feature>0) {
					// Once helperOn returns true, later buttons in the same rebuild are not
					// offered to the helper.
					if(!helperOn) {
						helperOn = C.hud.helperOn(button, feature, focused.dna);
					}
				}
				
				actionMap.put(action, button);
				
			}
			
			stackGroup.clearChildren();
			
			// The first three stack buttons are 60 px and the rest 48, placed left to right. Four
			// entities sit at x 0, 60, 120 and 180. The focused entity's icon is drawn slightly
			// larger.
			if(selection.size()>1) {
				
				float sx = 0;
				int index = 0;
				
				for(final Entity entity: selection.keySet()) {
					
					Button button = new Button(new NinePatchDrawable(HudAssets.skinButtonUp), new NinePatchDrawable(HudAssets.skinButtonDown), new NinePatchDrawable(HudAssets.skinButtonDown));
					button.setChecked(entity==focused);
					button.getColor().set(bg.getColor());
					button.setWidth((index<3) ? 60: 48);
					button.setHeight(button.getWidth());
					button.setX(sx);
					button.setY(bg.getHeight() - button.getHeight());
					
					button.addListener(new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							
							// Choosing a stack entry focuses it directly and rebuilds, without
							// going through cycle.
							ActionsPanel.this.focused = entity;
							C.selected = entity;
							dirty = true;
							update();
						}
					});
					
					Image icon = new Image(C.context.getEntityIcon(entity));
					
					if(index<3) {
						icon.setWidth(entity==focused? 50: 45);
					}
					else {
						icon.setWidth(entity==focused? 46: 40);
					}
					
					icon.setHeight(icon.getWidth());
					icon.setX((button.getWidth() - icon.getWidth())/2);
					icon.setY((button.getHeight() - icon.getHeight())/2);
					button.addActor(icon);
					
					stackGroup.addActor(button);
					
					sx += button.getWidth();
					
					index++;
				}
				
			}
			
			actionGroup.setX(0);
			// Places the action column below the top by its own height plus two background
			// heights.
			actionGroup.setY(getHeight() - actionGroup.getHeight() - bg.getHeight() - bg.getHeight());
			
			layout();
		}
		
		if(focused!=null && focused.dnaState.dna!=null) {
			
			// The fill is the health fraction of the frame width minus 1, capped at that width.
			// For health 30 of 100 and a 120 px frame, it is 119 × 0.3 = 35.7 px.
			float value = (float)focused.lifeState.health/focused.dnaState.dna.maxHealth;
			healthBar.setWidth((healthBarBg.getWidth()-1)*value);
			if(healthBar.getWidth()>healthBarBg.getWidth()-1) {
				healthBar.setWidth(healthBarBg.getWidth()-1);
			}
			healthBar.layout();
			
			// The stamina bar is shown only for entities whose DNA has starve set.
			if(focused.dnaState.dna.starve) {
				value = (float)focused.lifeState.stamina/focused.dnaState.dna.maxStamina;
				staminaBar.setWidth((staminaBarBg.getWidth()-1)*value);
				if(staminaBar.getWidth()>staminaBarBg.getWidth()-1) {
					staminaBar.setWidth(staminaBarBg.getWidth()-1);
				}
				staminaBar.setVisible(true);
				staminaBarBg.setVisible(true);
				staminaBar.layout();
			}
			else {
				staminaBar.setVisible(false);
				staminaBarBg.setVisible(false);
			}
		}
		
		// openRecipes is set only during a rebuild, so this fires once per rebuild, not on every
		// frame.
		if(near && openRecipes!=null) {
			openRecipes.execute();
		}
	}

	protected void highlight(Actor button) {
		for (Actor actor : actionGroup.getChildren()) {
			((ActionButton)actor).select(actor == button);
		}
	}

	/**
	 * An action with no button looks up null, which matches no child, so every button ends up
	 * deselected.
	 */
	public void highlight(PlayerAction action) {
		if(action!=null) {
			ActionButton button = actionMap.get(action);
			highlight(button);
		}
		else {
			for (Actor actor : actionGroup.getChildren()) {
				((ActionButton)actor).select(false);
			}
		}
	}
	
	public void hide() {
		focused = null;
		remove();
	}

	public void show() {
		if (getParent() == null) {
			hud.hudLayer.addActor(this);
		}
	}

	/**
	 * Overrides Actor.isVisible, so scene2d's own visibility checks also test attachment to a
	 * parent rather than the visible flag.
	 */
	public boolean isVisible() {
		return getParent() != null;
	}

	/**
	 * removes the entity from the selection and focuses the next one, or hides the panel
	 * 
	 * @param entity
	 */
	public void remove(Entity entity) {
		selection.remove(entity);
		
		// When the last entity is removed, the global selection is cleared along with the panel.
		// Otherwise focus moves to the first remaining key.
		if (selection.isEmpty()) {
			hide();
			C.selected = null;
		} else {
			focused = selection.keySet().iterator().next();
			C.selected = focused;
			dirty = true;
			update();
		}
	}

	/**
	 * Picks the first button, or a later button equal to hud.highlighted. If highlighted is the
	 * first button or is not found, the first button stays. The button runs only when it is not
	 * already marked clicked, and the return value says whether it ran.
	 */
	public boolean executeFirstOrHighlightedAction() {
		
		boolean executed = false;
		
		ActionButton first = null;
		
		for(Actor actor : actionGroup.getChildren()) {
		
			ActionButton button = (ActionButton)actor;
			
			if(first==null) {
				first = button;
				if(hud.highlighted==null) {
					break;
				}
			}
			else {
				if(button==hud.highlighted) {
					first = button;
					break;
				}
			}
		}
		
		if(!first.clicked) {
			first.execute();
			executed = true;
		}
		
		return executed;
	}
	
	class ActionButton extends Group {

		public final PlayerAction action;
		private final Image bg;
		public byte feature;
		public boolean clicked;

		public ActionButton(PlayerAction action) {
			this.action = action;

			// touchDown returns true so the button receives the matching touchUp, which executes
			// no matter where the touch ends.
			setTouchable(Touchable.enabled);

			bg = new Image(HudAssets.buttonActionOff);
			bg.setX(15);
			bg.setWidth(80);
			bg.setHeight(80);
			addActor(bg);

			Image icon = new Image(action.getIcon());
			icon.setWidth(50);
			icon.setHeight(50);
			icon.setX(30);
			icon.setY(30);
			addActor(icon);

			addListener(new InputListener() {
				@Override
				public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
					return ActionButton.this.touchDown(x, y, pointer);
				}

				@Override
				public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
					ActionButton.this.touchUp(x, y, pointer);
				}
			});
		}

		public void execute() {

			long time = System.currentTimeMillis();

			// PICK skips the 500 ms guard but still updates lastClickTime. Any other action within
			// 500 ms of the last execution plays the denied sound instead of running.
			if (action == Hud.PICK || time - lastClickTime >= 500) {
				
				lastClickTime = time;

				if(focused!=null) {
					
					// Using a helper-marked button switches that helper feature off for the
					// entity's DNA.
					if(feature>0) {
						hud.helperOff(feature, focused.dna);
					}
					
					// head towards the focused entity
					C.playerDestination.x = focused.pos.x;
					C.playerDestination.y = focused.pos.y; 

					action.execute(focused);

					highlight(this);
				}
			} else {
				Sounds.play(Sounds.DENIED);
			}
		}

		public boolean touchDown(float x, float y, int pointer) {
			return true;
		}

		public void touchUp(float x, float y, int pointer) {
			execute();
		}
		
		public void select(boolean clicked) {
			this.clicked = clicked;
			// Swaps the background between the on and off textures to match the flag.
			bg.setDrawable(new TextureRegionDrawable(this.clicked? HudAssets.buttonActionOn: HudAssets.buttonActionOff));
		}
	}
}
