/*
 * Pool whose arrays and new elements are made by reflection from the given class, so that class
 * needs an accessible no-argument constructor.
 */
package com.renrevex.ge.data;

import java.lang.reflect.Array;

public class DataPool<T> extends Pool<T>{
	
	private Class<T> clazz;
	
	public DataPool(Class<T> clazz){
		this.clazz = clazz;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected T[] createArray(int size) {
	    return (T[]) Array.newInstance(clazz, size);
	}

	@Override
	protected T create() {
		try {
			return clazz.newInstance();
		} catch (Exception e) {
			// Any instantiation failure surfaces unchecked.
			throw new IllegalStateException(e);
		}
	}
}
