/*
 * Single-method interface that hands a result of type T to complete.
 */
package com.pridanix.client.util;

public interface Callback<T> {
	public void complete(T v);
}
