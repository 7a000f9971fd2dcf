package com.renrevex.ge.messenger;

/** Handles data of one type received by a messenger. */
public interface Dispatcher<T> {

	void dispatch(Messenger messenger, int type, T data);
}
