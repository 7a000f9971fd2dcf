/*
 * Builds the game's table of message serializers. The constructor registers one serializer
 * instance against each message constant in M, so code holding a GameSerializers can encode or
 * decode any listed message by its constant. Several constants share a payload layout and
 * therefore a serializer class, but each registration still gets its own new instance.
 */
package com.pridanix.serializer;

import com.renrevex.ge.data.Serializers;
import com.pridanix.api.M;
import com.pridanix.serializer.game.ActSerializer;
import com.pridanix.serializer.game.ChatSerializer;
import com.pridanix.serializer.game.CraftSerializer;
import com.pridanix.serializer.game.DnaSerializer;
import com.pridanix.serializer.game.DropSerializer;
import com.pridanix.serializer.game.EntityQuerySerializer;
import com.pridanix.serializer.game.EquipSerializer;
import com.pridanix.serializer.game.LevelStatsSerializer;
import com.pridanix.serializer.game.ModifySerializer;
import com.pridanix.serializer.game.MoveSerializer;
import com.pridanix.serializer.game.RecipesSerializer;
import com.pridanix.serializer.game.TerrainChunkSerializer;
import com.pridanix.serializer.game.TerrainQuerySerializer;
import com.pridanix.serializer.game.TransferSerializer;
import com.pridanix.serializer.game.WorldInfoSerializer;
import com.pridanix.serializer.game.WorldStateSerializer;
import com.pridanix.serializer.security.AccessDeniedSerializer;
import com.pridanix.serializer.security.JoinRequestSerializer;
import com.pridanix.serializer.security.JoinResponseSerializer;
import com.pridanix.serializer.security.LeaveSerializer;
import com.pridanix.serializer.security.PauseSerializer;
import com.pridanix.serializer.state.CharStateSerializer;
import com.pridanix.serializer.state.DnaStateSerializer;
import com.pridanix.serializer.state.LifeStateSerializer;
import com.pridanix.serializer.state.MotionStateSerializer;
import com.pridanix.serializer.state.PickStateSerializer;
import com.pridanix.serializer.state.PositionStateSerializer;

public class GameSerializers extends Serializers {

	/**
	 * Each add pairs a message constant with a fresh serializer. A new message kind needs a line
	 * here, with a serializer whose data class matches what that message carries.
	 */
	public GameSerializers() {
		add(M.ACCESS_DENIED, new AccessDeniedSerializer());
		add(M.JOIN, new JoinRequestSerializer());
		add(M.LEAVE, new LeaveSerializer());
		add(M.PAUSE, new PauseSerializer());
		add(M.JOIN_RESPONSE, new JoinResponseSerializer());
		// JOIN_COMPLETED, like LEVEL_STATS_REQUEST and MOTD below, uses IdentifiableSerializer, so
		// its payload is only a four-byte id and needs no class of its own.
		add(M.JOIN_COMPLETED, new IdentifiableSerializer());
		add(M.CHAT, new ChatSerializer());
		// SUDO reuses the chat layout, an int id followed by a text string, so it is read back as
		// a ChatMessage.
		add(M.SUDO, new ChatSerializer());
		add(M.DNA, new DnaSerializer());
		add(M.TERRAIN_CHUNK, new TerrainChunkSerializer());
		add(M.QUERY_TERRAIN, new TerrainQuerySerializer());
		add(M.QUERY_ENTITY, new EntityQuerySerializer());
		add(M.DNA_STATE, new DnaStateSerializer());
		add(M.CHAR_STATE, new CharStateSerializer());
		add(M.POSITION_STATE, new PositionStateSerializer());
		add(M.MOTION_STATE, new MotionStateSerializer());
		add(M.LIFE_STATE, new LifeStateSerializer());
		add(M.PICK_STATE, new PickStateSerializer());
		add(M.MOVE, new MoveSerializer());
		add(M.ACT, new ActSerializer());
		add(M.MODIFY, new ModifySerializer());
		add(M.RECIPES, new RecipesSerializer());
		add(M.CRAFT, new CraftSerializer());
		add(M.EQUIP, new EquipSerializer());
		add(M.DROP, new DropSerializer());
		// DRAG, like EXTRACT below, shares the payload layout of DROP through the same serializer
		// class.
		add(M.DRAG, new DropSerializer());
		add(M.TRANSFER, new TransferSerializer());
		add(M.EXTRACT, new DropSerializer());
		add(M.WORLD_STATE, new WorldStateSerializer());
		add(M.WORLD_INFO, new WorldInfoSerializer());
		add(M.LEVEL_STATS_REQUEST, new IdentifiableSerializer());
		add(M.LEVEL_STATS, new LevelStatsSerializer());
		add(M.MOTD, new IdentifiableSerializer());
	}

}
