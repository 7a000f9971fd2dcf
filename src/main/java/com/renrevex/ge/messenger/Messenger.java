package com.renrevex.ge.messenger;

import com.renrevex.ge.data.Serializers;

/** 
 * This is the base class of a communication channel. This can either go over a typical socket, or just locally.
 * Dispatch received data (i.e. packets, messages or whatever you like to call it) to the dispatcher registered for that type.
 */
public abstract class Messenger {
	
	/** If connected and ready to send and receive data */
	public boolean active;
	/** Mapping from type to dispatcher */
	protected Dispatchers dispatchers;
	/** Mapping from type to serializer */
	protected Serializers serializers;

	/**
	 * Held for the caller and never read by this class.
	 */
	private Object userData;


	public Messenger() {
		// A new messenger starts active.
		active = true;
	}

	/** Set the dispatchers this information channel will dispatch data to. */
	public void setDispatchers(Dispatchers dispatchers) {
		this.dispatchers = dispatchers;
	}
	
	/** Set the serializers (and types) allowed to be send and received using this messenger. */
	public void setSerializers(Serializers serializers) {
		this.serializers = serializers;
	}
	
	public void setUserData(Object userData) {
		this.userData = userData;
	}
	
	public Object getUserData() {
		return userData;
	}

	/** Send data of the given type to the other end. */
	public abstract void send(int dataType, Object data);
	
	protected void dispatch(int dataType, Object data) {
		// With no dispatchers set, received data is dropped silently. When dispatchers are set but
		// none matches the type, dispatch throws.
		if (dispatchers != null) {
			Dispatcher<Object> dispatcher = dispatchers.get(dataType);
			if (dispatcher == null) {
				throw new IllegalStateException("No dispatcher registered for data type " + dataType + " (" + data.getClass().getName() + ")");
			}
			// Runs synchronously on the thread that called dispatch.
			dispatcher.dispatch(this, dataType, data);
		}
	}
	
	public abstract void close();
	
	/** Render changes - whatever is needed (receive data or send data?) */
	public abstract void render();
}
