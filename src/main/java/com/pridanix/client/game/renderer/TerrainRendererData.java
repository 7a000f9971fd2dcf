/*
 * Builds the CPU-side geometry for the terrain around the view: a square grid of four-float
 * vertices sampled from C.vision, the fixed index list that joins them into triangles, and a flat
 * water quad over the same area. The constructor sizes the arrays and fills the indices and random
 * per-cell jitter once. update() must be called whenever the view moves; it refills the vertices
 * and water corners and sets hasData to report whether they are valid.
 */
package com.pridanix.client.game.renderer;

import com.badlogic.gdx.math.MathUtils;
import com.pridanix.api.dna.Dna;
import com.pridanix.client.C;

public class TerrainRendererData {

    public static final int CHUNK_SIZE = 32;

	/**
	 * Further divides the height of raised cells, so a height of 50 ends up as 0.005.
	 */
	private static final float SCALE = 1f / 100f;
	private static final float WATER_HEIGHT = -.16f; 
	
    public boolean hasData;
	public int originX;
	public int originY;
	public final int worldSize;
	public final int vertexSize = 4;
	
	public final int size;
	
	private final int scaledSize;
	
	private final byte heights[][];
	
	public final float vertices[];
	public final short indices[];

	public final float waterVertices[] = new float[3 * 4];
	public final short waterIndices[] = {0, 1, 2, 2, 3, 0};
	
	public TerrainRendererData() {
		this.worldSize = C.vision.size;
		// Cells per side; with cellScale 1 this is 64, giving 65 by 65 vertices, 16900 floats and
		// 24576 indices.
		this.size = (int) (CHUNK_SIZE * 2 * C.terrain.cellScale);
		// World units spanned by the grid; cellScale cancels out, so it stays 64 whatever the
		// sampling density.
		this.scaledSize = (int) (this.size / C.terrain.cellScale);
		this.heights = new byte[this.worldSize][this.worldSize];
		
		final int verticesSize = (this.size + 1) * (this.size + 1);
		vertices = new float[verticesSize * this.vertexSize];
		indices = new short[this.size * this.size * 6];
		
		buildIndices();
		buildHeights();
	}

    public void buildHeights() {
        for (int z = 0; z < worldSize; z++) {
            for (int x = 0; x < worldSize; x++) {
            	// Fixed jitter from -5 to 5, added to heights and bounds; the array is square, so
            	// update() reading it as [y][x] stays in range.
            	this.heights[x][z] = (byte) MathUtils.random(-5, 5);
			}
		}
    }

	public void update() {
        this.hasData = false;
        if (C.vision.isLoading) {
            return;
        }
        this.hasData = true;

        // Centres the grid on the view: a view position of 100 with scaledSize 64 gives an origin
        // of 68.
        this.originX = C.vision.viewPositionX - (this.scaledSize / 2);
		this.originY = C.vision.viewPositionY - (this.scaledSize / 2);
		
		int vidx = 0;
		for (int y = 0; y <= this.size; y++) {
			for (int x = 0; x <= this.size; x++) {
				final float wx = this.originX + (x / C.terrain.cellScale);
				final float wy = this.originY + (y / C.terrain.cellScale);
				final int iwx = (int) wx;
				final int iwy = (int) wy;
				final Dna dna;
                // Samples outside the world become flat vertices at height -0.91 with a fourth
                // component of 0.
                if (iwx >= 0 && iwy >= 0 && iwx < this.worldSize && iwy < this.worldSize) {
                    dna = C.vision.terrainAt(iwx, iwy);
				}
				else {
					dna = null;
				}
                // Each vertex is shifted half a unit forward in x and half a unit back in y; the
                // third float holds the ground-plane y, because the second holds height.
                float vx = wx + .5f;
                float vy = wy - .5f;
                if (dna == null) {
                    this.vertices[vidx++] = vx;
                    this.vertices[vidx++] = -.91f;
                    this.vertices[vidx++] = vy;
                    this.vertices[vidx++] = 0;
                }
                else {
                    this.vertices[vidx++] = vx;
                    // Heights above 45 land just above WATER_HEIGHT (50 with jitter 3 gives
                    // 0.0053). Heights of 45 and below end at most at -0.25 (45 plus 5, over 100,
                    // minus 0.75), under the water plane.
                    if (dna.height > 45) {
                        this.vertices[vidx++] = (dna.height + this.heights[iwy][iwx]) / 100f * SCALE;
                    } else {
                        this.vertices[vidx++] = -3f / 4f + (dna.height + this.heights[iwy][iwx]) / 100f;
                    }
                    this.vertices[vidx++] = vy;
                    // Bounds of 50 with jitter 4 gives 0.5 plus 0.02, so 0.52.
                    this.vertices[vidx++] = dna.bounds / 100f + this.heights[iwy][iwx] / 200f;
                }
            }
		}

        // water vertices
        this.waterVertices[0] = this.originX;
        this.waterVertices[1] = WATER_HEIGHT;
        this.waterVertices[2] = this.originY;

        this.waterVertices[3] = this.originX;
        this.waterVertices[4] = WATER_HEIGHT;
        this.waterVertices[5] = this.originY + this.scaledSize;

        this.waterVertices[6] = this.originX + this.scaledSize;
        this.waterVertices[7] = WATER_HEIGHT;
        this.waterVertices[8] = this.originY + this.scaledSize;

        this.waterVertices[9] = this.originX + this.scaledSize;
        this.waterVertices[10] = WATER_HEIGHT;
        this.waterVertices[11] = this.originY;
    }

	private void buildIndices() {
		int idx = 0;
		// Row stride of the vertex grid; indices are stored as shorts, so (size+1) squared must
		// fit in 16 bits.
		short pitch = (short) (this.size + 1);
		short i1 = 0;
		short i2 = 1;
		short i3 = (short) (pitch + 1);
		short i4 = pitch;
		short tri = 0;
		for (int t = 0; t < this.size; t++) {
			for (int s = 0; s < this.size; s++) {
				// Each cell gives two triangles over its corners: top-left, top-right,
				// bottom-right, then bottom-right, bottom-left, top-left.
				this.indices[idx++] = i1;
				this.indices[idx++] = i2;
				this.indices[idx++] = i3;
				this.indices[idx++] = i3;
				this.indices[idx++] = i4;
				this.indices[idx++] = i1;
				i1++;
				i2++;
				i3++;
				i4++;
			}
			// Restarts from the first vertex of the next row, since the last vertex of a row has
			// no cell to its right; with size 2 and pitch 3, the second row begins 3, 4, 7, 7, 6,
			// 3.
			tri += pitch;
			i1 = tri;
			i2 = (short) (tri + 1);
			i3 = (short) (i2 + pitch);
			i4 = (short) (tri + pitch);
		}
	}

}
