package com.renrevex.ge.data;

/** Mapping from data type (0..127) to the serializer that writes and reads it. */
public class Serializers {

	private final Serializer<?>[] serializers = new Serializer<?>[128];

	public void add(int type, Serializer<?> serializer) {
		serializer.setDataType(type);
		serializers[type] = serializer;
	}

	/** Null when no serializer is registered for the type. */
	@SuppressWarnings("unchecked")
	public Serializer<Object> get(int type) {
		return type < 0 || type >= serializers.length ? null : (Serializer<Object>) serializers[type];
	}
}
