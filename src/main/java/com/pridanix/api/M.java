/*
 * Defines the message type codes, and no two messages may share a code. Most codes are bytes,
 * while MOTD, SUDO and PAUSE are declared as ints.
 */
package com.pridanix.api;

public interface M
{
    //ALERT - NEVER use same number for different messages.


    byte JOIN = 1;
    byte LEAVE = 2;
    byte JOIN_RESPONSE = 3;
    byte CHAT = 4;


    byte DNA = 5;
    byte QUERY_TERRAIN = 6;
    byte TERRAIN_CHUNK = 7;
    byte QUERY_ENTITY = 8;


    byte DNA_STATE = 9;
    byte CHAR_STATE = 10;
    byte POSITION_STATE = 11;
    byte MOTION_STATE = 12;
    byte LIFE_STATE = 13;
    byte PICK_STATE = 14;
    byte CONTAINER_STATE = 15;
    byte WORLD_STATE = 16;

    byte WORLD_INFO = 17;
    byte JOIN_COMPLETED = 18;

    /**
     * Code 19 is not used between JOIN_COMPLETED and MOVE.
     */
    byte MOVE = 20;
    byte ACT = 21;
    byte RECIPES = 22;
    byte CRAFT = 23;
    byte EQUIP = 24;
    byte DROP = 25;
    byte DRAG = 26;
    byte TRANSFER = 27;

    byte EXTRACT = 28;


    /**
     * Access denial takes code 0, below every other message.
     */
    byte ACCESS_DENIED = 0;


    /**
     * Code 29 belongs to MODIFY, which is declared at the end of the interface.
     */
    byte LEVEL_STATS_REQUEST = 30;
    byte LEVEL_STATS = 31;



    int MOTD = 99;


    int SUDO = 100;
    int PAUSE = 101;


    //ALERT - NEVER use same number for different messages.


    byte MODIFY = 29;
}
