package com.renrevex.ge.data;

/** Hands out instances and takes them back. */
public interface DataSource<T> {

	T alloc();

	void free(T data);
}
