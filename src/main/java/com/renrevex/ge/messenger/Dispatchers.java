package com.renrevex.ge.messenger;

/** Mapping from data type (0..127) to its dispatcher. */
public class Dispatchers {

	private final Dispatcher<?>[] dispatchers = new Dispatcher<?>[128];

	public void add(int type, Dispatcher<?> dispatcher) {
		dispatchers[type] = dispatcher;
	}

	/** Null when no dispatcher is registered for the type. */
	@SuppressWarnings("unchecked")
	public Dispatcher<Object> get(int type) {
		return type < 0 || type >= dispatchers.length ? null : (Dispatcher<Object>) dispatchers[type];
	}
}
