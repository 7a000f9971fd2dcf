/*
 * Builds the game's table of message serializers by registering each one under an integer key
 * through the inherited add method. The keys are not added in numeric order, and 99, 100 and 101
 * sit apart from the 0 to 31 range. Several serializer classes appear under more than one key, and
 * each of those registrations creates a separate new instance.
 */
package com.pridanix.serializer;

import com.renrevex.ge.data.Serializers;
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
	 * All registration happens in this constructor, so a GameSerializers holds its full set as
	 * soon as it is built. A new message type needs a key that is not already used in this list,
	 * paired with its serializer.
	 */
	public GameSerializers() {
		add(0, new AccessDeniedSerializer());
		add(1, new JoinRequestSerializer());
		add(2, new LeaveSerializer());
		add(101, new PauseSerializer());
		add(3, new JoinResponseSerializer());
		add(18, new IdentifiableSerializer());
		add(4, new ChatSerializer());
		// ChatSerializer is registered a second time under 100, so keys 4 and 100 share one wire
		// layout.
		add(100, new ChatSerializer());
		add(5, new DnaSerializer());
		add(7, new TerrainChunkSerializer());
		add(6, new TerrainQuerySerializer());
		add(8, new EntityQuerySerializer());
		add(9, new DnaStateSerializer());
		add(10, new CharStateSerializer());
		add(11, new PositionStateSerializer());
		add(12, new MotionStateSerializer());
		add(13, new LifeStateSerializer());
		add(14, new PickStateSerializer());
		add(20, new MoveSerializer());
		add(21, new ActSerializer());
		add(29, new ModifySerializer());
		add(22, new RecipesSerializer());
		add(23, new CraftSerializer());
		add(24, new EquipSerializer());
		add(25, new DropSerializer());
		// DropSerializer serves keys 25, 26 and 28. Each DropSerializer instance keeps its own
		// Drop, so these keys do not decode into the same object.
		add(26, new DropSerializer());
		add(27, new TransferSerializer());
		add(28, new DropSerializer());
		add(16, new WorldStateSerializer());
		add(17, new WorldInfoSerializer());
		add(30, new IdentifiableSerializer());
		add(31, new LevelStatsSerializer());
		// IdentifiableSerializer covers keys 18, 30 and 99, all of which carry only the four-byte
		// id.
		add(99, new IdentifiableSerializer());
	}

}
