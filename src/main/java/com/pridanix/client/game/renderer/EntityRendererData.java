/*
 * Collects quads for EntityRenderer in growable arrays. Each draw writes four vertices of six
 * floats (x, y, z, packed color, u, v), rotated 45 degrees about the y axis. count tracks quads
 * written and length tracks floats. capacityChanged tells the renderer to rebuild its mesh.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.renrevex.ge.Ge;
import com.pridanix.client.entity.Entity;
import com.pridanix.client.entity.Sprite;

public class EntityRendererData {

	static float HPI = 45 * MathUtils.degreesToRadians;
	static float cos = MathUtils.cos(HPI);
	static float sin = MathUtils.sin(HPI);

	private int capacity;
	public int count;
	public int length;
	public float[] vertices;
	public short[] indices;
	public int maxVertices, maxIndices;
	public int vertexSize, indexSize;
	public boolean capacityChanged;
	
	private final Vector3 v1, v2, v3, v4;
	
	public EntityRendererData() {
		// increaseCapacity adds 50 at once, so the first capacity is 250 quads.
		capacity = 200;
		capacityChanged = true;
		increaseCapacity();
		// These are scratch vectors that every draw overwrites.
		v1 = offset(-0.5f, 0, 0.5f, new Vector3());
		v2 = offset(0.5f, 0, 0.5f, new Vector3());
		v3 = offset(-0.5f, 0, -0.5f, new Vector3());
		v4 = offset(0.5f, 0, -0.5f, new Vector3());
	}
	
	/**
	 * Rotates about y and scales y by cos; for example (1, 0, 0) becomes about (0.707, 0, 0.707).
	 */
	private static Vector3 offset(float x, float y, float z, Vector3 v) {
		v.x = (cos * x - sin * z);
		v.y = cos * y;
		v.z = (sin * x + cos * z);
		return v;
	}
	
	private void increaseCapacity() {
		capacityChanged = true;
		capacity += 50;
		maxVertices = capacity * 4;
		maxIndices = capacity * 6;
		vertexSize = 6;
		indexSize = 6;
		float[] nv = new float[vertexSize * maxVertices];
		if (vertices != null) {
			// Copying keeps quads already written this frame when growth happens mid-frame.
			System.arraycopy(vertices, 0, nv, 0, vertices.length);
		}
		vertices = nv;
		// two triangles per quad
		indices = new short[maxIndices];
		int v = 0;
		// Quad k uses vertices 4k to 4k+3 as triangles (0, 2, 1) and (1, 2, 3).
		for (int i=0; i<indices.length; i += indexSize, v += 4) {
			indices[i + 0] = (short)(v + 0);
			indices[i + 1] = (short)(v + 2);
			indices[i + 2] = (short)(v + 1);
			indices[i + 3] = (short)(v + 1);
			indices[i + 4] = (short)(v + 2);
			indices[i + 5] = (short)(v + 3);
		}
		Ge.log.v("Render capacity increased to " + capacity);
	}
	
	public void reset() {
		count = 0;
		length = 0;
	}
	
	public void draw(Entity entity, float color) {
		draw(entity, entity.sprite, color);
	}
	
	public void draw(Entity entity, Sprite sprite, float color) {
		// Growth happens before writing, so a draw never overruns the arrays.
		if (count >= capacity) increaseCapacity();
		float sx = entity.scale.x * 0.5f;
		float sy = entity.scale.y;
		float hsy = sy * 0.5f;
		// With non-negative y scale, v1 and v3 form the base edge at zero height; a negative scale
		// moves the base to v2 and v4, flipping the sprite vertically.
		if (sy >= 0) {
			offset(sx, 0, 0, v1);
			offset(sx, hsy, -sy, v2);
			offset(-sx, 0, 0, v3);
			offset(-sx, hsy, -sy, v4);
		} else {
			offset(sx, -hsy, sy, v1);
			offset(sx, 0, 0, v2);
			offset(-sx, -hsy, sy, v3);
			offset(-sx, 0, 0, v4);
		}
		// Height shifts the quad by +height in x and −height in z.
		float x = entity.pos.x + entity.height;
		float z = entity.pos.y - entity.height;
		vertices[length++] = v1.x + x; vertices[length++] = v1.y + 0; vertices[length++] = v1.z + z; vertices[length++] = color; vertices[length++] = sprite.u2; vertices[length++] = sprite.v2;
		vertices[length++] = v2.x + x; vertices[length++] = v2.y + 0; vertices[length++] = v2.z + z; vertices[length++] = color; vertices[length++] = sprite.u2; vertices[length++] = sprite.v;
		vertices[length++] = v3.x + x; vertices[length++] = v3.y + 0; vertices[length++] = v3.z + z; vertices[length++] = color; vertices[length++] = sprite.u; vertices[length++] = sprite.v2;
		vertices[length++] = v4.x + x; vertices[length++] = v4.y + 0; vertices[length++] = v4.z + z; vertices[length++] = color; vertices[length++] = sprite.u; vertices[length++] = sprite.v;
		count++;
	}
}
