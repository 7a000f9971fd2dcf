/*
 * Checks that after poll hands back an object, alloc does not return an object that is still in
 * use.
 */
package com.renrevex.ge.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PoolTest {

	@Test
	public void allocAfterPollGivesAnObjectNotInUse() {
		Pool<StringBuilder> pool = new Pool<StringBuilder>() {
			@Override
			protected StringBuilder[] createArray(int size) {
				return new StringBuilder[size];
			}

			@Override
			protected StringBuilder create() {
				return new StringBuilder();
			}
		};
		StringBuilder first = pool.alloc();
		StringBuilder second = pool.alloc();

		// After poll returns first, the next alloc must not return second, which is still held,
		// and size stays at 2.
		assertSame(first, pool.poll());
		assertNotSame(second, pool.alloc());
		assertEquals(2, pool.size);
	}
}
