/*
 * Builds the client's game content from C.gameXML: terrain settings, particle controllers,
 * footstep effects, the environment, equipment sprites and per-DNA entity controllers. It then
 * serves lookups from an entity or Dna to its controller or icon. The constructor runs the loaders
 * in a fixed order and, as side effects, creates C.terrain, C.particles and C.environment and sets
 * shared EntityAssets sprites. Any throwable while loading is logged and reported as an
 * asset-loading device error rather than thrown, so sections after the failure stay unloaded.
 * Controllers sit in an array indexed by Dna id, and lookups fall back to a dummy controller when
 * a slot is empty.
 */
package com.pridanix.client.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.XmlReader;
import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;
import com.pridanix.client.controller.BulletController;
import com.pridanix.client.controller.CastController;
import com.pridanix.client.controller.CharEntityController;
import com.pridanix.client.controller.ContainerController;
import com.pridanix.client.controller.DummyController;
import com.pridanix.client.controller.DynamicController;
import com.pridanix.client.controller.Effect;
import com.pridanix.client.controller.Emission;
import com.pridanix.client.controller.EntityController;
import com.pridanix.client.controller.FlyerController;
import com.pridanix.client.controller.PlayerEntityController;
import com.pridanix.client.controller.StaticController;
import com.pridanix.client.controller.StaticRotatedController;
import com.pridanix.client.controller.StaticTriggerController;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.renderer.Terrain;
import com.pridanix.client.particle.ParticleController;
import com.pridanix.client.particle.Particles;
import com.pridanix.types.Constants;
import com.pridanix.types.Reaction;
import com.pridanix.types.Selection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GameContext {

    /**
     * Keyed by the raw dna attribute string, not a resolved Dna; each value holds the character
     * frames drawn for that equipment.
     */
    public Map<String, Sprite[][]> equip;

    /**
     * Keyed by the resolved terrain Dna; footstep names unknown to DnaMap are logged and skipped.
     */
    public Map<Dna, Effect> footsteps = new HashMap<Dna, Effect>();

    /**
     * Indexed by Dna.id, so every mapped id must be below 2000 or the store throws
     * ArrayIndexOutOfBoundsException.
     */
    public EntityController[] entitiyControllers = new EntityController[2000];

    /**
     * Returned or used for icons whenever a Dna has no mapped controller; built after loading, so
     * it exists even if loading failed.
     */
    public EntityController fallbackController;

    public GameContext() {

        try {

            XmlReader.Element root = C.gameXML;

            // Only loadTerrain tolerates a missing section. For the others, libGDX getChildByName
            // returns null for an absent element, and the resulting exception skips every loader
            // after it.
            loadTerrain(root);
            loadParticles(root);
            loadFootSteps(root);
            loadEnvironment(root);
            loadEquipments(root);
            loadItems(root);

        } catch (Throwable e) {

            Ge.log.e("Unable to read game xml", e);
            e.printStackTrace();

            C.events.onDeviceError(Constants.ERROR_LOADING_ASSETS);
        }

        fallbackController = new DummyController();
        // The arguments follow the parameter order of the item setup call in loadItems. They give
        // a sprite at 900,100 of size 50, white, scale 1, and layer 5, which is the middle of the
        // inverted 0–10 range. It has one frame, frame rate 0, snap on, no offset, and craft icon
        // at 450,50. It is off the map, at priority 0, floating, without blood, and uses selection
        // Never.
        fallbackController.setup(
                900, 100,
                50,
                1, 1, 1, 1,
                1,
                5, 450,
                50,
                1,
                0,
                true,
                false,
                0, 0,
                450,
                50,
                false,
                0,
                0,
                true,
                false,
                Selection.Never
        );
    }

    /**
     * Each equipment child yields a frame set keyed by its dna attribute; a repeated dna
     * overwrites the earlier one.
     */
    private void loadEquipments(XmlReader.Element root) {
        equip = new HashMap<String, Sprite[][]>();

        XmlReader.Element items = root.getChildByName("equipments");

        for (int i = 0; i < items.getChildCount(); i++) {

            XmlReader.Element child = items.getChild(i);

            Sprite[][] sprites = EntityAssets.charFrames(
                    child.getIntAttribute("x", 0),
                    child.getIntAttribute("y", 0), 4, child.getIntAttribute("size", 64));

            equip.put(child.getAttribute("dna"), sprites);
        }
    }

    /**
     * The element name chooses the controller class; selection, targetArrow, shadow and blood
     * instead set shared EntityAssets sprites, and any other name is ignored.
     */
    private void loadItems(XmlReader.Element root) {

        XmlReader.Element items = root.getChildByName("items");

        for (int i = 0; i < items.getChildCount(); i++) {

            XmlReader.Element child = items.getChild(i);

            int layer = child.getIntAttribute("layer", 0);

            // Layers outside 0–10 are logged and treated as 0. After inversion, layer 2 becomes 8
            // and an invalid 12 becomes 10.
            if (layer < 0 || layer > 10) {
                Ge.log.e("Invalid Layer value: " + layer);
                layer = 0;
            }

            // Invert layer
            layer = 10 - layer;

            EntityController controller = null;


            if ("dynamic".equals(child.getName())) {
                controller = new DynamicController();
            } else if ("player".equals(child.getName())) {
                controller = new PlayerEntityController();
            } else if ("char".equals(child.getName())) {
                controller = new CharEntityController();
            } else if ("static".equals(child.getName())) {
                controller = new StaticController();
            } else if ("rotated".equals(child.getName())) {
                controller = new StaticRotatedController();
            } else if ("container".equals(child.getName())) {
                controller = new ContainerController();
            } else if ("flyer".equals(child.getName())) {
                controller = new FlyerController();
            } else if ("trigger".equals(child.getName())) {
                controller = new StaticTriggerController();
            } else if ("cast".equals(child.getName())) {
                controller = new CastController();
            } else if ("bullet".equals(child.getName())) {
                controller = new BulletController();
            } else if ("selection".equals(child.getName())) {
                EntityAssets.selection = loadItemSprite(child);
            } else if ("targetArrow".equals(child.getName())) {
                EntityAssets.targetArrow = loadItemSprite(child);
            } else if ("shadow".equals(child.getName())) {
                EntityAssets.shadow = loadItemSprite(child);
            } else if ("blood".equals(child.getName())) {
                EntityAssets.blood = loadItemSprite(child);
            }

            if (controller != null) {

                // Only the presence of offsetX turns the offset on; an offsetY given alone is read
                // but hasOffset stays false.
                boolean hasOffset = child.getAttributes().containsKey("offsetX");

                controller.setup(
                        child.getIntAttribute("x", 0), child.getIntAttribute("y", 0),
                        child.getIntAttribute("size", 100),
                        child.getFloatAttribute("r", 1), child.getFloatAttribute("g", 1), child.getFloatAttribute("b", 1), child.getFloatAttribute("a", 1),
                        child.getFloatAttribute("scale", 1),
                        layer, child.getIntAttribute("iconX", 0), child.getIntAttribute("iconY", 0),
                        child.getIntAttribute("frames", 1),
                        child.getFloatAttribute("frameRate", 0.1f),
                        child.getBooleanAttribute("snap", false),
                        hasOffset,
                        child.getFloatAttribute("offsetX", 0),
                        child.getFloatAttribute("offsetY", 0),
                        child.getIntAttribute("craftIconX", 400),
                        child.getIntAttribute("craftIconY", 0),
                        child.getBooleanAttribute("map", false),
                        child.getIntAttribute("pickPriority", 0),
                        child.getIntAttribute("recipePriority", 0),
                        child.getBooleanAttribute("floating", false),
                        child.getBooleanAttribute("blood", false),
                        Selection.parse(child.getAttribute("selection", "Near"))
                );

                // Child elements attach behaviour: react adds an effect per action, emit adds a
                // periodic emission, and cause adds a timed emission per action.
                for (int j = 0; j < child.getChildCount(); j++) {

                    XmlReader.Element c = child.getChild(j);

                    if ("react".equals(c.getName())) {

                        ArrayList<Byte> actions = Reaction.parseActions(c.getAttribute("on", ""));

                        for (Byte action : actions) {

                            // A separate Effect is built for each action listed in the on
                            // attribute, all from the same attributes.
                            Effect effect = new Effect(
                                    c.getAttribute("sounds", null),
                                    c.getAttribute("particles", null),
                                    c.getIntAttribute("vibrate", 0),
                                    c.getIntAttribute("shake", 0)
                            );

                            controller.addReaction(action, effect);
                        }
                    }

                    if ("emit".equals(c.getName())) {

                        float soundRate = c.getFloatAttribute("rate", 1);
                        // particleRate defaults to the sound rate when not given.
                        float particleRate = c.getFloatAttribute("particleRate", soundRate);

                        Effect effect = new Effect(
                                c.getAttribute("sounds", null),
                                c.getAttribute("particles", null),
                                c.getIntAttribute("vibrate", 0),
                                c.getIntAttribute("shake", 0)
                        );

                        controller.addEmission(soundRate, particleRate, effect);
                    }

                    if ("cause".equals(c.getName())) {

                        float rate = c.getFloatAttribute("rate", 1);
                        float time = c.getFloatAttribute("time", 1);

                        Effect effect = new Effect(
                                c.getAttribute("sounds", null),
                                c.getAttribute("particles", null),
                                c.getIntAttribute("vibrate", 0),
                                c.getIntAttribute("shake", 0)
                        );

                        // One Emission instance is shared by every action listed in on.
                        Emission cause = new Emission(rate, time, effect);

                        for (Byte b : Reaction.parseActions(c.getAttribute("on", ""))) {
                            controller.addCause(b, cause);
                        }
                    }
                }

                // Controllers whose dna is unknown to DnaMap are not stored anywhere.
                mapEntityController(child.getAttribute("dna"), controller);
            }
        }
    }

    /**
     * Builds a sprite from x, y and size, with defaults 0, 0 and 100.
     */
    private Sprite loadItemSprite(XmlReader.Element el) {
        int x = el.getIntAttribute("x", 0);
        int y = el.getIntAttribute("y", 0);
        int size = el.getIntAttribute("size", 100);

        return EntityAssets.getSprite(x, y, size);
    }

    /**
     * Replaces C.environment with a fresh instance. Each child needs an on attribute, since
     * addEmission upper-cases it; missing sounds or music pass through as null.
     */
    private void loadEnvironment(XmlReader.Element root) {

        XmlReader.Element environmentEl = root.getChildByName("environment");

        C.environment = new Environment();

        for (int i = 0; i < environmentEl.getChildCount(); i++) {

            XmlReader.Element el = environmentEl.getChild(i);

            C.environment.addEmission(el.getAttribute("on"), el.getAttribute("sounds", null), el.getAttribute("music", null));
        }
    }

    private void loadFootSteps(XmlReader.Element root) {

        XmlReader.Element footstepsEl = root.getChildByName("footsteps");

        for (int i = 0; i < footstepsEl.getChildCount(); i++) {

            XmlReader.Element footstepEl = footstepsEl.getChild(i);

            String dna = footstepEl.getAttribute("dna");

            // Footstep effects carry no vibration or shake.
            Effect fx = new Effect(footstepEl.getAttribute("sounds", null), footstepEl.getAttribute("particles", null), 0, 0);

            Dna terrainDna = DnaMap.get(dna);

            if (terrainDna == null) {
                Ge.log.e("Unable to find DNA with name " + dna + " in <footsteps>");
            } else {
                footsteps.put(terrainDna, fx);
            }
        }
    }

    /**
     * Creates C.particles and registers one controller per child under its name attribute.
     * Malformed vector or color strings throw IllegalStateException, which the constructor's catch
     * handles.
     */
    private void loadParticles(XmlReader.Element root) {

        C.particles = new Particles();

        XmlReader.Element particles = root.getChildByName("particles");

        for (int i = 0; i < particles.getChildCount(); i++) {

            XmlReader.Element child = particles.getChild(i);

            ParticleController controller = new ParticleController();

            controller.amount = child.getIntAttribute("amount", 1);
            controller.time = child.getFloatAttribute("time", 1);
            controller.fadeInTime = child.getFloatAttribute("fadeInTime", 0);
            controller.startSize = child.getFloatAttribute("startSize", 1f);
            controller.endSize = child.getFloatAttribute("endSize", 1f);
            controller.minSpeed = child.getFloatAttribute("minSpeed", 0f);
            controller.maxSpeed = child.getFloatAttribute("maxSpeed", 0f);
            controller.minOffset = parseVector2(child.getAttribute("minOffset", "0 0"));
            controller.maxOffset = parseVector2(child.getAttribute("maxOffset", "0 0"));
            controller.minDirection = parseVector2(child.getAttribute("minDirection", "0 0"));
            controller.maxDirection = parseVector2(child.getAttribute("maxDirection", "0 0"));
            controller.startColor = parseColor(child.getAttribute("startColor", "1 1 1 1"));
            controller.endColor = parseColor(child.getAttribute("endColor", "1 1 1 0"));
            controller.light = child.getFloatAttribute("light", 0);
            controller.sprite = EntityAssets.getSprite(
                    child.getIntAttribute("spriteX", 0),
                    child.getIntAttribute("spriteY", 0),
                    child.getIntAttribute("spriteSize", 50)
            );

            C.particles.addController(child.getAttribute("name"), controller);
        }
    }

    /**
     * Creates C.terrain; with no terrain element the same defaults as the attribute defaults are
     * applied.
     */
    private void loadTerrain(XmlReader.Element root) {

        XmlReader.Element terrainEl = root.getChildByName("terrain");

        C.terrain = new Terrain();

        if (terrainEl != null) {
            C.terrain.textureSize = terrainEl.getIntAttribute("textureSize", 1024);
            C.terrain.cellScale = terrainEl.getIntAttribute("cellScale", 1);
            C.terrain.tile = terrainEl.getIntAttribute("tile", 8);
        } else {
            C.terrain.textureSize = 1024;
            C.terrain.cellScale = 1;
            C.terrain.tile = 8;

        }
    }

    /**
     * Expects "x y" separated by single spaces; extra values are ignored, while fewer than two or
     * non-numeric parts throw IllegalStateException wrapping the cause.
     */
    private Vector2 parseVector2(String value) {
        try {
            String[] values = value.split(" ");
            return new Vector2(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to parse vector: " + value, e);
        }
    }

    /**
     * Expects four space-separated floats in r g b a order, e.g. "1 1 1 0" for transparent white.
     */
    private Color parseColor(String value) {
        try {
            String[] values = value.split(" ");
            return new Color(Float.parseFloat(values[0]), Float.parseFloat(values[1]), Float.parseFloat(values[2]), Float.parseFloat(values[3]));
        } catch (Throwable e) {
            throw new IllegalStateException("Unable to parse color: " + value, e);
        }
    }

    /**
     * Ignores names unknown to DnaMap; mapping the same dna again replaces the earlier controller.
     */
    public void mapEntityController(String dna, EntityController controller) {
        if (DnaMap.contains(dna)) {
            entitiyControllers[DnaMap.get(dna).id] = controller;
        }
    }

    /**
     * Logs on every miss, then returns the shared fallback controller.
     */
    public EntityController getEntityController(Entity entity) {
        EntityController entityController = entitiyControllers[entity.dnaState.dna.id];
        if (entityController == null) {
            Ge.log.e("No controller mapped in game.xml for dna " + entity.dnaState.dna.name);
            entityController = fallbackController;
        }
        return entityController;
    }

    public TextureRegion getEntityIcon(Entity entity) {
        TextureRegion region;
        EntityController entityController = entitiyControllers[entity.dnaState.dna.id];
        if (entityController == null) {
            Ge.log.e("No controller mapped in game.xml for dna " + entity.dnaState.dna.name);
            region = fallbackController.icon(entity);
        } else {
            region = entityController.icon(entity);
        }
        return region;
    }

    /**
     * Icons looked up by Dna alone pass a null entity to the controller's icon method.
     */
    public TextureRegion getEntityIcon(Dna dna) {
        TextureRegion region;
        EntityController entityController = entitiyControllers[dna.id];
        if (entityController == null) {
            Ge.log.e("No controller mapped in game.xml for dna " + dna.name);
            region = fallbackController.icon(null);
        } else {
            region = entityController.icon(null);
        }
        return region;
    }
}
