/*
 * Runs the in-game frame. Each render needs an active session. It advances vision, lights,
 * entities, particles, environment, sound and HUD, eases the zoom and follows the camera target.
 * It then rebuilds the terrain texture and draws the world, then the HUD stage. The constructor
 * installs the shared context, frame buffers, HUD, renderer and lights on C, and dispose releases
 * them. A session missing or inactive for over 5 seconds returns to the main menu.
 */
package com.pridanix.client.game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.GameContext;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.HudAssets;
import com.pridanix.client.game.hud.Hud;
import com.pridanix.client.game.hud.MiniMapTexture;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.game.renderer.Renderer;
import com.pridanix.client.sound.Sounds;

public class GameScreen implements Screen {

	/**
	 * Seconds between banner events.
	 */
	private static final float BT = 120;
	
    public static final float MAX_ZOOM = 1f;
    public static final float MIN_ZOOM = .65f;

    public static final float UNIT_TO_PIXEL = 50;

    /**
     * Offset from the followed point. Since render adds 1 to x and subtracts 1 from z, the camera
     * sits 6 units along -x, 10 up and 6 along +z.
     */
    private static final Vector3 CAM_DIST = new Vector3(-7, 10, 7);
    
    /**
     * Set by resume; the next render handles it by calling show.
     */
    boolean resumed = false;
    
	private float sessionTimeout = 0;

	public final Stage stage;
	
	public OrthographicCamera camera;

    public Renderer renderer;
    
    private boolean showBanner;
    
    private float bannerTimer;

    public GameScreen() {
		float w = Gdx.graphics.getWidth();
		float h = Gdx.graphics.getHeight();

		boolean stretch = false;
		
        if (h < 480) {
            final float s = (w / h) / (800f / 480f);
            w = 800 * s;
            h = 480;
			stretch = true;
        } else if (h >= 600) {
            final float s = (w / h) / (1280f / 750f);
            w = 1024 * s;
            h = 600;
			stretch = true;
        }
		
		this.stage = new Stage(new StretchViewport(w, h));

        // The view is 16 by 9.6 world units before zoom, looking down toward +x and -z, the
        // opposite of the camera's offset.
        camera = new OrthographicCamera(16, 9.6f);
        camera.position.set(CAM_DIST);
        camera.direction.set(.5f, -.75f, -.5f);
        
        camera.near = .5f;
        camera.far = 300f;
        camera.zoom = 1f;

        C.context = new GameContext();
        
        FrameBuffers.create();

        C.hud = new Hud(this.stage, camera);
        
        renderer = new Renderer(camera);
        
        C.lights = new LightMap();
        
        // The banner countdown runs only while C.comprado() is false.
        this.showBanner = !C.comprado();
        this.bannerTimer = BT;
        
        HudAssets.disposeBackgroundTexture();
    }
	
	public void prepare(float delta) {
		C.session.render(delta);
	}
	
	@Override
	public void render(float delta) {
		
	    if (C.session == null) {
	        this.sessionTimeout += delta;
	        if (this.sessionTimeout > 5) {
	        	Ge.log.e("Session is not active!");
                C.stopSession(false);
                C.backToMainMenu();
	        }
	        return;
	    }
	    
        // After a resume, the first frame returns early if C.userPresent was false. show then runs
        // on a later frame and marks vision dirty.
        if (this.resumed) {
            if (!C.userPresent) {
                Ge.log.v("Resumed: User not present");
                C.userPresent = true;
                return;
            }
            Ge.log.v("GameScreen resumed");
            this.show();
            C.vision.isDirty = true;
            this.resumed = false;
        }
        
		// The session gets the raw delta; only the updates below see the clamped value.
		C.session.render(delta);

		// A long stall advances the world by at most 0.115 s.
		if (delta > .115f) {
            delta = .115f;
        }

        if (!C.session.active) {
            this.sessionTimeout += delta;
            if (this.sessionTimeout > 5) {
            	Ge.log.e("Session is not active!");
                C.stopSession(false);
                C.backToMainMenu();
            }
            return;
        }
        this.sessionTimeout = 0;
        
        // With zoom 1, the range is 15 * 1.3 = 19.5, and 380.25 is stored.
        final float range = 15 * C.settings.zoom * 1.3f;
        C.LOCAL_VISION_RANGE2 = range * range;

        C.vision.clear();
        C.vision.update(delta, C.player.posX, C.player.posY);

        // Entity and particle updates run between begin and end of the light map, centred on the
        // player.
        C.lights.begin(C.player.pos.x, C.player.pos.y);
        
        C.entities.update(delta);
        C.particles.update(delta);
        
        C.lights.end();
        
        C.environment.update(delta);
        
        Sounds.update(delta);
        
        if (!C.paused) {
            C.hud.update(delta);
        }

        // Each frame closes a fraction delta * 5 of the gap. For example, going from 1 toward 0.65
        // with delta 0.1 gives 1 - 0.35 * 0.5 = 0.825.
        if (camera.zoom != C.settings.zoom) {
        	if (C.settings.zoom < MIN_ZOOM) {
        		C.settings.zoom = MIN_ZOOM;
        	}
        	else if (C.settings.zoom > MAX_ZOOM) {
        		C.settings.zoom = MAX_ZOOM;
        	}
            camera.zoom += (C.settings.zoom - camera.zoom) * delta * 5;
        }
        
        // C.cameraPosition.y drives the world z axis, and the height stays fixed.
        camera.position.x = C.cameraPosition.x + CAM_DIST.x + 1;
        camera.position.y = CAM_DIST.y;
        camera.position.z = C.cameraPosition.y + CAM_DIST.z - 1;
        camera.update();

        renderer.updateTerrainTexture();
        
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_COLOR_BUFFER_BIT);

        renderer.render();
        
        this.stage.act(delta);
        this.stage.draw();

        // When the timer runs out, the banner stops if C.comprado() is now true; otherwise the
        // event fires and the countdown restarts.
        if (this.showBanner) {
        	this.bannerTimer -= delta;
        	if (this.bannerTimer <= 0) {
        		if (C.comprado()) {
        			this.showBanner = false;
        		}
        		else {
        			this.bannerTimer = BT;
                	C.events.onShowBannerAds();
        		}
        	}
        }

	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
		// Pausing saves through the game manager and drops input before C.options is called.
		if (C.gameManager != null) {
		    C.gameManager.pause();
	        C.gameManager.save();
		}
        Gdx.input.setInputProcessor(null);
        C.options();
	}

	@Override
	public void resume() {
        this.resumed = true;
	}

	@Override
	public void hide() {
		if (C.gameManager != null) {
		    C.gameManager.pause();
		}
		Gdx.input.setInputProcessor(null);
	}

	@Override
	public void show() {
		Gdx.input.setInputProcessor(C.hud);
        Sounds.stopMusic(true);
        
		if (C.gameManager != null) {
		    C.gameManager.resume();
		}
	}

	@Override
	public void dispose() {
        // Each shared object is replaced by what C.dispose returns, before the renderer, stage and
        // assets are released.
        C.vision = C.dispose(C.vision);
        C.entities = C.dispose(C.entities);
        C.lights = C.dispose(C.lights);
        C.hud = C.dispose(C.hud);
        renderer.dispose();
        this.stage.dispose();
        EntityAssets.dispose();
        MiniMapTexture.dispose();
        Ge.log.v("Game disposed");
	}

}
