/*
 * Callback interface that takes one item per visit call.
 */
package com.renrevex.ge.data;

public interface Visitor<T> {

	void visit(T item);
}
