/*
 * Draws the terrain in two passes. refresh uploads the vertex arrays held by a TerrainRendererData
 * and blends four ground textures into FrameBuffers.terrain. render then draws the same mesh in
 * world space, sampling that baked texture with the lights frame buffer and the LightMap ambient
 * colour, and lays a water quad over it with alpha blending. render draws nothing until a refresh
 * has found data, and both methods leave texture unit 0 active.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;
import com.renrevex.ge.Ge;
import com.pridanix.client.C;
import com.pridanix.client.game.assets.FrameBuffers;
import com.pridanix.client.game.assets.TerrainAssets;
import com.pridanix.client.game.light.LightMap;
import com.pridanix.client.util.ShaderReader;

public class TerrainRenderer implements Disposable {
	
	/**
	 * Frame time scaled by 0.2 and passed to the water shader as u_time; it only ever grows.
	 */
	private float time;
	
	/**
	 * Draws the mesh in world space from the baked texture; terrainShader only fills the frame
	 * buffer, and waterShader only draws the water quad.
	 */
	private final ShaderProgram shader;
	private final ShaderProgram terrainShader;
	private final ShaderProgram waterShader;

	private final TerrainRendererData terrainData;

	private final Mesh mesh;
	private final Mesh waterMesh;
	
	public TerrainRenderer() {
		
		String vertexShader = ShaderReader.read(getClass(), "terrain.vs");
		String fragmentShader = ShaderReader.read(getClass(), "terrain.fs");
		
		shader = new ShaderProgram(vertexShader, fragmentShader);
		// Each program is checked right after compiling. On failure its log is written and the
		// process exits, so no later code runs with an uncompiled program.
		if (!shader.isCompiled()) {
		    Gdx.app.log("ShaderTest", shader.getLog());
		    System.exit(0);
		}

		String terrainVertexShader = ShaderReader.read(getClass(), "terrain-tile.vs");
		String terrainFragmentShader = ShaderReader.read(getClass(), "terrain-tile.fs");
		
		terrainShader = new ShaderProgram(terrainVertexShader, terrainFragmentShader);
		if (!terrainShader.isCompiled()) {
		    Gdx.app.log("ShaderTest", terrainShader.getLog());
		    System.exit(0);
		}
		
		String waterVertexShader = ShaderReader.read(getClass(), "water.vs");
		String waterFragmentShader = ShaderReader.read(getClass(), "water.fs");		
		waterShader = new ShaderProgram(waterVertexShader, waterFragmentShader);
		if (!waterShader.isCompiled()) {
		    Gdx.app.log("ShaderTest", waterShader.getLog());
		    System.exit(0);
		}
		
		this.terrainData = new TerrainRendererData();

		// attribute usage 0 = position
		mesh = new Mesh(false,
                        terrainData.vertices.length / 3,
                        terrainData.indices.length,
                        new VertexAttribute(0, 4, "a_position"));
		// refresh only replaces vertices, so the indices set here are used for every draw.
		mesh.setIndices(terrainData.indices);

		// A static mesh of 4 vertices and 6 indices, so the water is one quad made of two
		// triangles.
		waterMesh = new Mesh(true, 4, 6, new VertexAttribute(0, 3, "a_position"));
		waterMesh.setIndices(terrainData.waterIndices);
	}
	
	public void refresh() {
		terrainData.update();
		
		// With no data, the previous vertices and baked texture are kept unchanged.
		if (!terrainData.hasData) {
			return;
		}
		
		this.mesh.setVertices(terrainData.vertices);
		this.waterMesh.setVertices(terrainData.waterVertices);
		
		// Everything drawn until end goes into the terrain frame buffer. It is cleared to opaque
		// black first, so any area the mesh misses stays black.
		FrameBuffers.terrain.begin();
		Gdx.graphics.getGL20().glClearColor(0, 0, 0, 1);
		Gdx.graphics.getGL20().glClear(GL20.GL_COLOR_BUFFER_BIT);

		Ge.log.v("Rendering terrain texture...");
		
		// Each bind(unit) makes that unit active; the four samplers below point at units 0 to 3 in
		// the same order.
		TerrainAssets.wetSandTexture.bind(0);
		TerrainAssets.sandTexture.bind(1);
		TerrainAssets.dirtTexture.bind(2);
		TerrainAssets.grassTexture.bind(3);

		terrainShader.begin();
		terrainShader.setUniformf("u_origin", terrainData.originX, terrainData.originY);
		terrainShader.setUniformf("u_tile", C.terrain.tile);
		terrainShader.setUniformf("u_cell", 32);
		terrainShader.setUniformi("s_texture1", 0);
		terrainShader.setUniformi("s_texture2", 1);
		terrainShader.setUniformi("s_texture3", 2);
		terrainShader.setUniformi("s_texture4", 3);
		
		this.mesh.render(terrainShader, GL20.GL_TRIANGLES);
		
		terrainShader.end();
		
		Ge.log.v("Rendering terrain texture - Done");
		
		FrameBuffers.terrain.end();
		
		// Unit 3 is still active after the binds, so unit 0 is made active again for later binds
		// that name no unit.
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
	}
	
	public void render(Matrix4 worldViewMatrix, LightMap lightMap) {
		if (!terrainData.hasData) {
			Ge.log.v("TerrainRenderer has no data");
			return;
		}
		final Color ambientColor = lightMap.ambientColor;
		
		// Depth test stays on for both draws. It is switched off at the end, along with blending.
		Gdx.gl.glEnable(GL20.GL_DEPTH_TEST);
		
		// Unit 0 holds the baked ground and unit 1 the light map, matching s_texture and
		// s_lightMap.
		FrameBuffers.terrain.getColorBufferTexture().bind(0);
		FrameBuffers.lights.getColorBufferTexture().bind(1);

		this.shader.begin();
		this.shader.setUniformMatrix("u_worldView", worldViewMatrix);
		this.shader.setUniformi("s_texture", 0);
		this.shader.setUniformi("s_lightMap", 1);
		this.shader.setUniformf("u_ambientColor", ambientColor.r, ambientColor.g, ambientColor.b, ambientColor.a );
		this.shader.setUniformf("u_light", lightMap.originX, lightMap.originY, 16f);
		this.shader.setUniformf("u_origin", terrainData.originX, terrainData.originY);
		this.shader.setUniformf("desaturation", C.environment.desaturation);
		this.shader.setUniformf("u_texScale", 64);
		
		this.mesh.render(this.shader, GL20.GL_TRIANGLES);
		
		this.shader.end();

		Gdx.gl.glEnable(GL20.GL_BLEND);
		
		// Advanced once per call, so at any frame rate time grows by about 0.2 per second.
		this.time += Gdx.graphics.getDeltaTime() * 0.2f;
		
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		TerrainAssets.waterTexture.bind(0);
		
		this.waterShader.begin();
		this.waterShader.setUniformMatrix("u_worldView", worldViewMatrix);
		this.waterShader.setUniformi("s_texture", 0);
		this.waterShader.setUniformf("u_time", this.time);
		this.waterShader.setUniformf("u_ambientColor", ambientColor.r, ambientColor.g, ambientColor.b, ambientColor.a );
		this.waterShader.setUniformf("desaturation", C.environment.desaturation);
		
		this.waterMesh.render(this.waterShader, GL20.GL_TRIANGLES);
		
		this.waterShader.end();

		Gdx.gl.glDisable(GL20.GL_BLEND);
		Gdx.gl.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
	}

	/**
	 * Frees both meshes and all three programs; none may be used afterwards.
	 */
	@Override
	public void dispose() {
		mesh.dispose();
		waterMesh.dispose();
		shader.dispose();
		terrainShader.dispose();
		waterShader.dispose();
	}

}
