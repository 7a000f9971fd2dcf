/*
 * Converts an Entity to bytes and back with a fixed header (id, created and controlled flags, the
 * states bitmask, position) and then an optional block for each state bit that is set. The order
 * is dna (1), position (4), life (16), pick (32), char (2), and readContent must read in exactly
 * the order writeContent writes. Sub-states are handled by their own serializers. On reading, the
 * dna id is looked up in DnaMap and each block is passed to the entity through its setter.
 */
package com.pridanix.server.entity;

import com.renrevex.ge.Ge;
import com.renrevex.ge.data.Serializer;
import com.pridanix.DnaMap;
import com.pridanix.api.state.CharState;
import com.pridanix.api.state.DnaState;
import com.pridanix.api.state.LifeState;
import com.pridanix.api.state.PickState;
import com.pridanix.api.state.PositionState;
import com.pridanix.serializer.state.CharStateSerializer;
import com.pridanix.serializer.state.LifeStateSerializer;
import com.pridanix.serializer.state.PickStateSerializer;
import com.pridanix.serializer.state.PositionStateSerializer;

import java.nio.ByteBuffer;

public class EntitySerializer extends Serializer<Entity> {

    private CharStateSerializer charStateSerializer = new CharStateSerializer();
    private PositionStateSerializer positionStateSerializer = new PositionStateSerializer();
    private LifeStateSerializer lifeStateSerializer = new LifeStateSerializer();
    private PickStateSerializer pickStateSerializer = new PickStateSerializer();

    /**
     * Scratch state objects reused for every read and passed to the entity's setters.
     */
    DnaState dnaState = new DnaState();
    PositionState positionState = new PositionState();
    LifeState lifeState = new LifeState();
    CharState charState = new CharState();
    PickState pickState = new PickState();


    @Override public Entity alloc() { return new Entity(); }

    @Override public void free(Entity data) {}

    @Override
    protected int size() {
        return 0;
    }

    @Override
    protected void writeContent(Entity data, ByteBuffer buffer) {
        // Booleans are written as one byte each, 1 for true and 0 for false; reading treats any
        // value other than 1 as false.
        buffer.putInt(data.id);
        buffer.put((byte)(data.created ? 1 : 0));
        buffer.put((byte)(data.controlled ? 1 : 0));
        buffer.putInt(data.states);
        buffer.putInt(data.posX);
        buffer.putInt(data.posY);

        // Only the dna's id is stored, as a short, so dna ids must fit in 16 bits.
        if (data.hasState(1)) {
            buffer.putShort((short)data.dnaState.dna.id);
        }

        if (data.hasState(4)) {
            positionStateSerializer.writeContent(data.positionState, buffer);
        }
        if (data.hasState(16)) {
            lifeStateSerializer.writeContent(data.lifeState, buffer);
        }
        if (data.hasState(32)) {
            pickStateSerializer.writeContent(data.pickState, buffer);
        }
        if (data.hasState(2)) {
            charStateSerializer.writeContent(data.charState, buffer);
        }
    }

    @Override
    protected void readContent(Entity data, ByteBuffer buffer) {
        data.id = buffer.getInt();
        data.created = (buffer.get() == 1);
        data.controlled = (buffer.get() == 1);
        // The states bitmask is read before the optional blocks, because it decides which of them
        // follow in the buffer.
        data.states = buffer.getInt();
        data.posX = buffer.getInt();
        data.posY = buffer.getInt();

        if (data.hasState(1)) {
            // The short id is resolved to a full dna through DnaMap before it is set on the
            // entity.
            dnaState.dna = DnaMap.get(buffer.getShort());
            data.setDnaState(dnaState);
        }

        if (data.hasState(4)) {
            positionStateSerializer.readContent(positionState, buffer);
            data.setPositionState(positionState);
        }
        if (data.hasState(16)) {
            lifeStateSerializer.readContent(lifeState, buffer);
            data.setLifeState(lifeState);
        }
        if (data.hasState(32)) {
            pickStateSerializer.readContent(pickState, buffer);
            data.setPickState(pickState);
        }
        if (data.hasState(2)) {
            charStateSerializer.readContent(charState, buffer);
            data.setCharState(charState);
        }

        // 53 = dna (1) | position (4) | life (16) | pick (32)
        if (!data.hasState(53)) {
            Ge.log.e(data + " didn't loaded all required states: " + data.active + " (" + data.states + ")");
        }
    }
}
