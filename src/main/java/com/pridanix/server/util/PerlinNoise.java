/*
 * Seeded 2D gradient noise. The constructor shuffles 0..255 into a permutation table; noise2
 * hashes the four corners of the unit cell around (x, y) through that table and blends the corner
 * gradients with a smooth fade curve.
 */
package com.pridanix.server.util;

import java.util.Random;

/**
 * Two-dimensional gradient noise, about -1..1, the same for the same seed.
 */
public class PerlinNoise {

	/**
	 * The 256 entries are stored twice, so p[p[xi] + yi + 1] reaches at most 255 + 255 + 1 = 511
	 * and stays in bounds.
	 */
	private final int[] p = new int[512];

	public PerlinNoise() {
		this(100);
	}

	public PerlinNoise(int seed) {
		Random random = new Random(seed);
		int[] permutation = new int[256];
		for (int i = 0; i < 256; i++) {
			permutation[i] = i;
		}
		// Fisher-Yates shuffle; the same seed always gives the same table.
		for (int i = 255; i > 0; i--) {
			int j = random.nextInt(i + 1);
			int t = permutation[i];
			permutation[i] = permutation[j];
			permutation[j] = t;
		}
		for (int i = 0; i < 512; i++) {
			p[i] = permutation[i & 255];
		}
	}

	public float noise2(float x, float y) {
		// Masking with 255 wraps the lattice, so the noise repeats every 256 units.
		int xi = (int) Math.floor(x) & 255;
		int yi = (int) Math.floor(y) & 255;
		float xf = x - (float) Math.floor(x);
		float yf = y - (float) Math.floor(y);
		float u = fade(xf);
		float v = fade(yf);

		int aa = p[p[xi] + yi];
		int ab = p[p[xi] + yi + 1];
		int ba = p[p[xi + 1] + yi];
		int bb = p[p[xi + 1] + yi + 1];

		float x1 = lerp(u, grad(aa, xf, yf), grad(ba, xf - 1, yf));
		float x2 = lerp(u, grad(ab, xf, yf - 1), grad(bb, xf - 1, yf - 1));
		return lerp(v, x1, x2);
	}

	private static float fade(float t) {
		return t * t * t * (t * (t * 6 - 15) + 10);
	}

	private static float lerp(float t, float a, float b) {
		return a + t * (b - a);
	}

	private static float grad(int hash, float x, float y) {
		switch (hash & 3) {
			case 0: return x + y;
			case 1: return -x + y;
			case 2: return x - y;
			default: return -x - y;
		}
	}
}
