/*
 * Holds an item reference and five short values, with no behavior of its own.
 */
package com.pridanix.server.entity;

public class Modifier {
    public Entity item;
    public short health;
    public short stamina;
    public short speed;
    public short count;
    public short amount;
}
