package com.pridanix.api;

/** Anything known by an int id; also the payload of messages that carry only an id. */
public class Identifiable
{
	public int id;

	public Identifiable()
	{
	}

	public Identifiable(int id)
	{
		this.id = id;
	}
}
