/*
 * Draws every entity of each visible layer, plus shadows, blood marks, equipment, particles, a
 * dropped crafting item, a destination arrow and a pulsing selection ring, as one textured,
 * blended mesh each frame. render queues each quad into EntityRendererData, which is reset at the
 * start of each call. When anything was queued, it rebuilds the mesh whenever the data's capacity
 * grew, uploads the vertices and draws them with the entity shader, then restores depth writes and
 * blending.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Disposable;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Layer;
import com.pridanix.client.game.assets.EntityAssets;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.util.QuickSortEntitiesByDistance;
import com.pridanix.client.util.ShaderReader;

public class EntityRenderer implements Disposable {
	
	/**
	 * Colors are packed to floats once, because each draw takes a packed color; BLOOD is 70% grey
	 * at half alpha.
	 */
	private static final float WHITE = Color.WHITE.toFloatBits();
	private static final float BLOOD = new Color(0.7f, 0.7f, 0.7f, 0.5f).toFloatBits();
	private static final float HIGHLIGHT = new Color(1f, 1f, 1f, 1f).toFloatBits();
	
	/**
	 * Frame-delta accumulators that drive sine pulses; each one only advances while its effect is
	 * on screen.
	 */
	private float selectionTime;
	private float targetArrowTime;
	private float helperTimer;

	/**
	 * Reusable overlay entities that get moved onto a target before each draw instead of being
	 * allocated per frame.
	 */
	private final Entity selection = new Entity();
	private final Entity targetArrow;
	private final Entity shadow;
	private final Entity blood;
	
	private final EntityRendererData data;
	private final ShaderProgram shader;
	
	private Mesh mesh;
	
	public EntityRenderer() {
		selection.active = true;
		selection.scale.set(1f,1f);
		selection.setColor(1f,1f,1f,1f);
		selection.sprite = EntityAssets.selection;
		targetArrow = new Entity();
		targetArrow.active = true;
		targetArrow.scale.set(0.5f,0.5f);
		targetArrow.setColor(1f,1f,1f,0.6f);
		targetArrow.sprite = EntityAssets.targetArrow;
		shadow = new Entity();
		shadow.active = true;
		shadow.scale.set(1f,1f);
		shadow.sprite = EntityAssets.shadow;
		blood = new Entity();
		blood.active = true;
		blood.scale.set(1f,1f);
		blood.sprite = EntityAssets.blood;
		data = new EntityRendererData();
		String vertexShader = ShaderReader.read(getClass(), "entity.vs");
		String fragmentShader = ShaderReader.read(getClass(), "entity.fs");
		shader = new ShaderProgram(vertexShader, fragmentShader);
		// A failed compile is turned into an exception carrying the shader log, so the renderer
		// can never exist with an unusable shader.
		if (!shader.isCompiled()) {
			throw new IllegalArgumentException("couldn't compile shader: " + shader.getLog());
		}
	}
	
	public void render(Layer[] layers, LightMap lightMap) {
		data.reset();
		// Read once per frame so the ground marker and the bobbing arrow agree.
		boolean walking;
		if (C.player != null && C.player.walking) {
			walking = true;
		} else {
			walking = false;
		}
		if (C.hud.helper != null) {
			helperTimer += Gdx.graphics.getDeltaTime();
		}
		for (int l=0; l<layers.length; l++) {
			final Entity[] entities = layers[l].entities;
			final int count = layers[l].count;
			if (l == 0) {
				// draw shadows
				for (int i = count-1; i >= 0; i--) {
					Entity entity = entities[i];
					if (entity.shadowed) {
						shadow.scale.x = entity.scale.x;
						shadow.scale.y = entity.scale.y;
						shadow.pos.x = entity.pos.x;
						shadow.pos.y = entity.pos.y;
						data.draw(shadow, WHITE);
					}
				}
				if (walking) {
					targetArrow.pos.x = C.playerDestination.x;
					targetArrow.pos.y = C.playerDestination.y;
					// The shadow sprite is drawn at the destination as a ground marker under the
					// arrow.
					data.draw(targetArrow, shadow.sprite, WHITE);
				}
			}
			if (l == 8) {
				if (walking) {
					targetArrowTime += Gdx.graphics.getDeltaTime();
					// The sine period is 0.5 s; at targetArrowTime 0.125 the offset is 0.4 + 1 ×
					// 0.2 = 0.6, so the arrow sits at x + 0.6, y − 0.6.
					float offset = 0.4f + MathUtils.sin(targetArrowTime * MathUtils.PI * 4) * 0.2f;
					targetArrow.pos.x = C.playerDestination.x + offset;
					targetArrow.pos.y = C.playerDestination.y - offset;
					data.draw(targetArrow, targetArrow.color.toFloatBits());
				}
			}
			if (count > 1) {
				// Sorts the layer's own array in place, so the order persists into later frames.
				QuickSortEntitiesByDistance.quickSort(entities, 0, count-1);
			}
			// Walks from the last index down, so draw order is the reverse of the sorted order.
			for (int i = count-1; i >= 0; i--) {
				Entity entity = entities[i];
				float color;
				if (C.selected == entity) {
					color = HIGHLIGHT;
				} else if (C.hud.helper != null && C.hud.helper.hasDna(entity.dna)) {
					// m swings between 0.2 and 1.0 every 2/3 s; selection.color is only a scratch
					// here, packed at once and overwritten later by the ring pulse.
					float m = 0.6f + MathUtils.sin(helperTimer * MathUtils.PI * 3) * 0.4f;
					selection.color.set(m, m, m, 1);
					color = selection.color.toFloatBits();
				} else {
					color = lightMap.apply(entity);
				}
				// Blood is queued before its entity so it shows underneath.
				if (entity.blood) {
					blood.scale.x = entity.scale.x;
					blood.scale.y = entity.scale.y;
					blood.pos.x = entity.pos.x;
					blood.pos.y = entity.pos.y;
					data.draw(blood, BLOOD);
				}
				data.draw(entity, color);
				if (entity.equipSprite != null) {
					// Equipment reuses the entity's placement and tint, layered on top.
					data.draw(entity, entity.equipSprite, color);
				}
			}
		}
		// Particles go after all layers, each with its own color and without light.
		for (int i=0; i<C.vision.particleLayer.count; i++) {
			final Entity entity = C.vision.particleLayer.entities[i];
			data.draw(entity, entity.color.toFloatBits());
		}
		if (C.crafting != null && C.crafting.dropping) {
			data.draw(C.crafting, WHITE);
		}
		if (C.selected != null && C.selected != C.player) {
			final Entity entity = C.selected;
			selectionTime += Gdx.graphics.getDeltaTime();
			// abs keeps the ring positive for a mirrored entity; scale.x −1 gives a 1.1 ring.
			float scale = Math.abs(entity.scale.x) + 0.1f;
			selection.scale.set(scale,scale);
			selection.pos.x = entity.pos.x;
			selection.pos.y = entity.pos.y;
			// Alpha swings between 0.2 and 1.0 with a period of 1/3 s.
			selection.color.set(1, 1, 1, 0.6f + MathUtils.sin(selectionTime * MathUtils.PI * 6) * 0.4f);
			data.draw(selection, selection.color.toFloatBits());
		}
		
		// Nothing queued means no mesh upload and no GL state changes.
		if (data.count != 0) {
			// The mesh is only recreated when the buffers grew, and indices are uploaded only
			// then, since they are fixed per capacity.
			if (data.capacityChanged) {
				data.capacityChanged = false;
				C.dispose(mesh);
				mesh = new Mesh(false, data.maxVertices, data.maxIndices,
					new VertexAttribute(Usage.Position, 3, "a_position"),
					new VertexAttribute(Usage.ColorPacked, 4, "a_color"),
					new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord"));
				mesh.setIndices(data.indices);
			}
			
			mesh.setVertices(data.vertices, 0, data.length);
			
			GL20 gl = Gdx.gl; 
			// Depth writes are off so overlapping translucent quads blend in queue order.
			gl.glDepthMask(false);
			gl.glEnable(GL20.GL_BLEND);
			gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
	
			// Unit 0 matches the u_texture uniform set below.
			EntityAssets.texture.bind(0);
			
			shader.begin();
			{
				shader.setUniformi("u_texture", 0);
				shader.setUniformf("desaturation", C.environment.desaturation);
				shader.setUniformMatrix("u_projectionViewMatrix", C.hud.camera.combined);
	
				mesh.render(shader, GL20.GL_TRIANGLES, 0, data.count * data.indexSize);

			} shader.end();
			
			// Restores the GL state changed above for whatever renders next.
			gl.glDepthMask(true);
			gl.glDisable(GL20.GL_BLEND);
			gl.glActiveTexture(GL20.GL_TEXTURE0);
		}
	}
	
	@Override
	public void dispose() {
		shader.dispose();
		mesh = C.dispose(mesh);
	}
}
