/*
 * Growable entity list that appends in insertion order, enlarging its array by 32 slots whenever
 * it is full.
 */
package com.pridanix.client.entity;

public class Layer {
	public int count;
	public Entity[] entities = new Entity[32];
	
	public void add(Entity entity) {
		if (count >= entities.length) {
			Entity[] newItems = new Entity[entities.length + 32];
			System.arraycopy(entities, 0, newItems, 0, entities.length);
			entities = newItems;
		}
		
		entities[count] = entity;
		
		count ++;
	}
}
