/*
 * Holds a respawn block's starting DNA id and its list of DNA ids.
 */
package com.pridanix.api.dna;

public class Respawn {

	public short[] dnas;
	public short start;
}
