package com.pridanix.client.game.hud;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.FadeIn;
import com.badlogic.gdx.scenes.scene2d.actions.MoveTo;
import com.badlogic.gdx.scenes.scene2d.actions.Parallel;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ClickListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.game.action.ModifyAction;
import com.pridanix.client.game.action.PlayerAction;
import com.pridanix.client.game.action.RecipesAction;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.sound.Sounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the focused entity of a selection: title, icon, health and stamina bars, one button per
 * action, and a row of buttons to switch between stacked entities.
 */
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
	private Map<Entity, List<PlayerAction>> selection;
	private boolean dirty;
	public final Map<PlayerAction, ActionButton> actionMap;
	public Entity focused;
	private boolean near;
	private long lastClickTime;
	
	public ActionsPanel(final Hud hud, float width, float height) {
		this.hud = hud;
		actionMap = new HashMap<PlayerAction, ActionsPanel.ActionButton>();
		
		// group of action buttons
		this.width = 200;
		this.height = hud.hudLayer.height;

		actionGroup = new Group("Action");
		actionGroup.width = this.width;
		addActor(actionGroup);

		// background
		bg = new Image(HudAssets.skinButtonUp) {
			// Touching the background moves the focus to the next entity in the selection.
			@Override
			public boolean touchDown(float x, float y, int pointer) {
				super.touchDown(x, y, pointer);
				ActionsPanel.this.cycle();
				return true;
			}
		};
		bg.height = height;
		bg.color.set(0.7f, 0.9f, 0.5f, 1f);
		addActor(bg);
		
		stackGroup = new Group(); // for stacked selected entities 
		addActor(stackGroup);

		titleLabel = new Label("", HudAssets.labelLightStyle);
		addActor(titleLabel);
		
		icon = new Image();
		addActor(icon);
		
		healthBarBg = new Image(HudAssets.white);
		healthBarBg.color.a = 0.25f;
		addActor(healthBarBg);
		
		healthBar = new Image(HudAssets.white);
		healthBar.color.set(.9f, .3f, .2f, .9f);
		addActor(healthBar);
		
		staminaBarBg = new Image(HudAssets.white);
		staminaBarBg.color.a = 0.25f;
		addActor(staminaBarBg);
		
		staminaBar = new Image(HudAssets.white);
		staminaBar.color.set(.3f, .6f, .9f, .9f);
		addActor(staminaBar);
	}

	/**
	 * Returns null rather than this, so touches on empty panel area fall through to whatever lies
	 * below.
	 */
	@Override
	public Actor hit(float x, float y) {
		Actor actor = null;

		// only children are hit, and only while the hud layer has no last entity
		if (hud.hudLayer.lastEntity == null) {
			Actor hit = super.hit(x, y);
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
		y = 0;
		// Width follows the title. A text width of 120 gives a panel 205 wide, and any width below
		// 170 is raised to 170.
		width = 85+ titleLabel.getTextBounds().width;
		if(width<170) {
			width = 170;
		}
		height = hud.hudLayer.height;
		
		bg.width = width;
		bg.y = height - bg.height;
		bg.layout();

		stackGroup.height = bg.height;
		stackGroup.x = width;
		stackGroup.y = bg.y; 
		
		icon.width = 50;
		icon.height = 50;
		icon.x = 10;
		icon.y = height - icon.height -15;
		
		titleLabel.height = 22;
		titleLabel.x = icon.x + icon.width+5;
		titleLabel.y = height - titleLabel.height - 15;
		
		healthBarBg.x = titleLabel.x-1;
		healthBarBg.y = titleLabel.y - titleLabel.height+5;
		healthBarBg.width = width - healthBarBg.x -20;
		healthBarBg.height = 11;
		
		healthBar.width = healthBarBg.width-2;
		healthBar.height = 8;
		healthBar.x = healthBarBg.x+2;
		healthBar.y = healthBarBg.y+1;
		
		healthBarBg.layout();
		
		staminaBarBg.x = titleLabel.x-1;
		staminaBarBg.y = healthBarBg.y - healthBarBg.height;
		staminaBarBg.width = width - staminaBarBg.x -20;
		staminaBarBg.height = 11;

		staminaBar.width = staminaBarBg.width-2;
		staminaBar.height = 8;
		staminaBar.x = staminaBarBg.x+2;
		staminaBar.y = staminaBarBg.y+1;

		staminaBarBg.layout();
	}

	/**
	 * Nulls the entity's cached action list so that update() rebuilds it from
	 * PlayerAction.listActions. An entity outside the selection clears the selection. Nothing
	 * happens when either the selection or the entity is null.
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
	 * Focuses the entry after C.selected in the selection's key order, wrapping to the first, or
	 * the first entry when nothing is selected. Nothing is rebuilt when the focus would not
	 * change, as with a single entry. Requires a non-null selection.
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
		
		if((focused==null || C.selected==focused)&&!selection.isEmpty()) {
			focused = selection.keySet().iterator().next();
		}
		
		if(focused!=null && focused!=C.selected) {
			C.selected = focused;
			dirty = true;
			update();
		}
	}

	/**
	 * Buttons and the stack row are rebuilt only while dirty, and that requires a focused entity.
	 * The bars are refreshed on every call.
	 */
	public void update() {
		
		
		PlayerAction openRecipes = null;
		
		if(dirty) {
			dirty = false;
			
			titleLabel.setText(focused.name);
			
			icon.setRegion(C.context.getEntityIcon(focused));
			
			// rebuild action buttons
			actionGroup.clear();

			actionMap.clear();
			
			List<PlayerAction> actions = null;
			
			if(selection!=null) {
				actions = selection.get(focused);
			}
			
			if(actions==null) {
				actions = PlayerAction.listActions(focused);
			}
			
			
			int count = actions.size();
			// Each button is 80 high. With 3 actions the group is 240 high and the buttons move to
			// y 240, 160 and 80.
			actionGroup.height = count * 80;

			// setup of animation
			float y = actionGroup.height;

			boolean helperOn = false;
			
			for(int i =0; i<count; ++i) {
				
				PlayerAction action = actions.get(i);
				
				// Only a RecipesAction in first position is remembered. It is opened at the end of
				// this call when near.
				if(i==0 && action instanceof RecipesAction) {
					openRecipes = action;
				}
				
				// helper feature the button belongs to, 0 for none
				byte feature = 0;
				
				if(C.hud.helper!=null) {
					
					if(action instanceof ModifyAction) {
						feature = 3;
					}
					else {
						if(action==Hud.VIEW) {
							feature = 6;
						}
						else if(action==Hud.RECIPES) {
							feature = 5;
						}
						else if(action==Hud.PICK) {
							feature = 4;
						}
					}
				}
				
				action.prepare(focused);
				
				ActionButton button = new ActionButton(action);
				button.feature = feature;
				button.width = 120;
				button.height = 80;
				button.x = -10;
				button.y = height;
				button.color.a = 0;
				
				// Buttons start at the panel top, fully transparent, and arrive staggered. The
				// third one moves for 0.075 s and fades in over 0.15 s.
				float duration = 0.025f * (i + 1);
				button.action(Parallel.$(MoveTo.$(-10, y, duration), FadeIn.$(2 * duration)));
				y -= 80;
				actionGroup.addActor(button);
				
				
				// Once helperOn returns true, later buttons with a feature get no helper marker.
				if(feature>0) {
					if(!helperOn) {
						helperOn = C.hud.helperOn(button, feature, focused.dna);
					}
				}
				
				actionMap.put(action, button);
				
			}
			
			stackGroup.clear();
			
			// The stack row appears only when more than one entity is selected. The first three
			// buttons are 60 wide and the rest 48, so four entities sit at x 0, 60, 120 and 180.
			if(selection.size()>1) {
				
				float sx = 0;
				int index = 0;
				
				for(final Entity entity: selection.keySet()) {
					
					Button button = new Button(HudAssets.skinButtonUp, HudAssets.skinButtonDown, HudAssets.skinButtonDown);
					button.setChecked(entity==focused);
					button.color.set(bg.color);
					button.width = (index<3) ? 60: 48;
					button.height = button.width;
					button.x = sx;
					button.y = bg.height - button.height;
					
					button.setClickListener(new ClickListener() {
						@Override
						public void click(Actor actor, float x, float y) {
							
							ActionsPanel.this.focused = entity;
							C.selected = entity;
							dirty = true;
							update();
						}
					});
					
					Image icon = new Image(C.context.getEntityIcon(entity));
					
					if(index<3) {
						icon.width = entity==focused? 50: 45;
					}
					else {
						icon.width = entity==focused? 46: 40;
					}
					
					icon.height = icon.width;
					icon.x = (button.width - icon.width)/2;
					icon.y = (button.height - icon.height)/2;
					button.addActor(icon);
					
					stackGroup.addActor(button);
					
					sx += button.width;
					
					index++;
				}
				
			}
			
			actionGroup.x = 0;
			// The action group is placed two background heights below the top of its own height.
			actionGroup.y = height - actionGroup.height - bg.height - bg.height;
			
			layout();
		}
		
		if(focused!=null && focused.dnaState.dna!=null) {
			
			// Health is scaled to the bar width minus 1 and capped there. Health above maxHealth
			// therefore never overflows the background.
			float value = (float)focused.lifeState.health/focused.dnaState.dna.maxHealth;
			healthBar.width = (healthBarBg.width-1)*value;
			if(healthBar.width>healthBarBg.width-1) {
				healthBar.width = healthBarBg.width-1;
			}
			healthBar.layout();
			
			if(focused.dnaState.dna.starve) {
				value = (float)focused.lifeState.stamina/focused.dnaState.dna.maxStamina;
				staminaBar.width = (staminaBarBg.width-1)*value;
				if(staminaBar.width>staminaBarBg.width-1) {
					staminaBar.width = staminaBarBg.width-1;
				}
				staminaBar.visible = true;
				staminaBarBg.visible = true;
				staminaBar.layout();
			}
			else {
				staminaBar.visible = false;
				staminaBarBg.visible = false;
			}
		}
		
		// openRecipes is set only on a rebuilding pass, so recipes open right after a rebuild and
		// not on every refresh.
		if(near && openRecipes!=null) {
			openRecipes.execute();
		}
	}

	protected void highlight(Actor button) {
		for (Actor actor : actionGroup.getActors()) {
			((ActionButton)actor).select(actor == button);
		}
	}

	public void highlight(PlayerAction action) {
		if(action!=null) {
			ActionButton button = actionMap.get(action);
			highlight(button);
		}
		else {
			for (Actor actor : actionGroup.getActors()) {
				((ActionButton)actor).select(false);
			}
		}
	}
	
	/**
	 * Hiding only marks the panel for removal. isVisible() reports whether it is still attached,
	 * and show() attaches it again when detached.
	 */
	public void hide() {
		focused = null;
		markToRemove(true);
	}

	public void show() {
		markToRemove(false);
		if (parent == null) {
			hud.hudLayer.addActor(this);
		}
	}

	public boolean isVisible() {
		return parent != null;
	}

	/**
	 * removes the entity from the selection and focuses the next one, or hides the panel
	 * 
	 * @param entity
	 */
	public void remove(Entity entity) {
		// Assumes a selection has been set.
		selection.remove(entity);
		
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
	 * Picks the highlighted button when it is in the group, otherwise the first one, and skips a
	 * button that is already selected. Requires at least one action button.
	 */
	public boolean executeFirstOrHighlightedAction() {
		
		boolean executed = false;
		
		ActionButton first = null;
		
		for(Actor actor : actionGroup.getActors()) {
		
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

			touchable = true;

			bg = new Image(HudAssets.buttonActionOff);
			bg.x = 15;
			bg.width = 80;
			bg.height = 80;
			addActor(bg);

			Image icon = new Image(action.getIcon());
			icon.width = 50;
			icon.height = 50;
			icon.x = 30;
			icon.y = 30;
			addActor(icon);
		}

		public void execute() {

			long time = System.currentTimeMillis();

			// PICK ignores the 500 ms gap. Any other action within 500 ms of the last accepted one
			// plays the denied sound. The time is shared by all buttons of the panel.
			if (action == Hud.PICK || time - lastClickTime >= 500) {
				
				lastClickTime = time;

				if(focused!=null) {
					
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
				Sounds.play("Denied1");
			}
		}

		/**
		 * Claiming every touch-down is what delivers the touch-up that executes the action.
		 */
		@Override
		public boolean touchDown(float x, float y, int pointer) {
			return true;
		}

		@Override
		public void touchUp(float x, float y, int pointer) {
			super.touchUp(x, y, pointer);
			execute();
		}
		
		public void select(boolean clicked) {
			this.clicked = clicked;
			bg.setRegion(this.clicked? HudAssets.buttonActionOn: HudAssets.buttonActionOff);
		}
	}
}
