package com.pridanix.api.dna;

/** Hours of the day, 0..23. */
public class ActiveHours {

	public byte start;
	public byte end;
}
